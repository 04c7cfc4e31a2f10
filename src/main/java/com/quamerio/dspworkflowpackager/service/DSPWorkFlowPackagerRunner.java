/*
 * Command-line run that injects versioned JS scripts into a dispatch workflow XML. It reads
 * settings from conf/DSPWorkFlowPackager.properties under the working directory, loads the
 * workflow file, backs it up and then loads the mapping file. It then builds a DataModelWrapper
 * and, for each workflow action that has a mapping, reads the JS file, replaces its version text
 * and stores it as that action's script. Finally it writes the workflow once. Most failures go to
 * initiateShutDown, which exits the JVM. A missing mapping or a bad JS path only skips that
 * action.
 */
package com.quamerio.dspworkflowpackager.service;

import com.quamerio.dspworkflowpackager.datamodel.actionjsmapconfig.Configuration;
import com.quamerio.dspworkflowpackager.datamodelwrapper.DataModelWrapper;
import com.quamerio.dspworkflowpackager.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class DSPWorkFlowPackagerRunner {

	private static final Logger logger = LoggerFactory.getLogger(DSPWorkFlowPackagerRunner.class);
	/**
	 * Progress and error messages carry this marker, while stack traces and debug dumps are logged
	 * without it, so logging configuration can route the two groups apart.
	 */
	public static final Marker PRINTONCONSOLE = MarkerFactory.getMarker("PrintOnConsole");

	public static String path_separator;
	public static String userDir;
	public static String propertiesFilePath;

	static {
		path_separator = File.separator;
		userDir = System.getProperty("user.dir");
		// For example, a working directory of /opt/app gives
		// /opt/app/conf/DSPWorkFlowPackager.properties.
		propertiesFilePath = userDir + path_separator + "conf" + path_separator + "DSPWorkFlowPackager.properties";
	}

	/**
	 * Logs and rethrows instead of handling the error, so each caller decides to shut down.
	 */
	private static File loadFile(String fileName, String filePath) throws Exception {
		File file;
		try {
			logger.info(PRINTONCONSOLE, "Loading {} file from path: {}", fileName, filePath);
			file = new File(filePath);
			Utility.validateFileObject(file);
			logger.info(PRINTONCONSOLE, "{} File loaded successfully", fileName);
		} catch (Exception exp) {
			logger.error(PRINTONCONSOLE, "Failed to load {} file. Details: {}", fileName, exp.getMessage());
			throw exp;
		}

		return file;
	}

	/**
	 * Never returns because System.exit ends the JVM, so callers may treat variables assigned in a
	 * failed try block as set afterward. The full stack trace is logged without the marker, and
	 * the marked message points the user to the log file.
	 */
	private static void initiateShutDown(Exception exp) {
		logger.error("Exception: ", exp);
		logger.error(PRINTONCONSOLE, "Some ERROR occured.Kindly Refer DSPWorkFlowPackager.log for more details");

		// Pause for 10 seconds before exiting
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}

		System.exit(-1);
	}

	public static void main(String[] args) {
		logger.info(PRINTONCONSOLE, "Starting DSPWorkFlowPackager.....");

		File propertiesFile = null;
		Properties properties = null;

		// Reading properties file from conf folder and load it
		try {
			logger.info(PRINTONCONSOLE, "Loading Properties file from path: {}", propertiesFilePath);
			propertiesFile = new File(propertiesFilePath);
			Utility.validateFileObject(propertiesFile);
			properties = Utility.getProperties(propertiesFile);
			logger.info(PRINTONCONSOLE, "Properties file loaded successfully");
		} catch (Exception exp) {
			logger.error(PRINTONCONSOLE, "Failed to load Properties file. Details: {}", exp.getMessage());
			initiateShutDown(exp);
		}

		// Loading StandardDispatchWorkflowFile
		File standardDispatchWorkflowFile = null;
		try {
			// properties is non-null here because a failed load above has already exited.
			standardDispatchWorkflowFile = loadFile("StandardDispatchWorkflowFile",
					properties.getProperty("StandardDispatchWorkflow.File.Path"));
		} catch (Exception exp) {
			initiateShutDown(exp);
		}

		try {
			logger.info(PRINTONCONSOLE, "Creating back of StandardDispatchWorkflowFile file");
			// The backup is taken before the mapping file or any XML is touched, and the original
			// is overwritten only at the final write.
			Path backupFile = Utility.createBackup(standardDispatchWorkflowFile.toPath());
			logger.info(PRINTONCONSOLE, "Back of StandardDispatchWorkflowFile file created successfully at path: {}", backupFile.toString());
		} catch (IOException exp) {
			logger.error(PRINTONCONSOLE, "Failed to create back of StandardDispatchWorkflowFile file. Details: {}", exp.getMessage());
			initiateShutDown(exp);
		}

		// Loading ActionNameAndJSFileNameMapping file
		File actionNameNJSFileNameMappingFile = null;
		try {
			actionNameNJSFileNameMappingFile = loadFile("ActionNameNJSFileNameMapping",
					properties.getProperty("ActionNameNJSFileNameMapping.File.Path"));
		} catch (Exception exp) {
			initiateShutDown(exp);
		}

		// Compiled once and reused for every action's version replacement.
		Pattern pattern = Pattern.compile(properties.getProperty("Version.String.Pattern"));
		logger.info(PRINTONCONSOLE, "Script version replacement pattern: {}", pattern.toString());

		DataModelWrapper processdatModel = null;
		try {
			logger.info(PRINTONCONSOLE, "Processing XML files");
			processdatModel = new DataModelWrapper(standardDispatchWorkflowFile, actionNameNJSFileNameMappingFile);
			logger.info(PRINTONCONSOLE, "Successfully processed XML files");
		} catch (Exception exp) {
			logger.error(PRINTONCONSOLE, "Failed to process XML files. Details: {}", exp.getMessage());
			initiateShutDown(exp);
		}

		// The separator is appended once so each JS file name can be concatenated directly, for
		// example "scripts" + "/" + "Notify.js".
		String jsFilesFolderPath = properties.getProperty("JSFiles.Folder.Path").concat(path_separator);
		Map<String, Object> mapConfig = processdatModel.getMapConfig();
		logger.debug("Actions configured in ActionNameNJSFileNameMapping file: {}", mapConfig.keySet());

		List<String> actionsName = processdatModel.getWorkFlowActionsName();
		logger.debug("List of actions present in StandardDispatchWorkflowFile: {}", actionsName);

		// Actions are handled in workflow order, so a name that repeats in the workflow is
		// processed again and every matching action is rewritten each time.
		for (String actionName : actionsName) {
			if (mapConfig.containsKey(actionName)) {
				logger.info(PRINTONCONSOLE, "Mapping for action \"{}\" found in ActionNameNJSFileNameMapping file", actionName);
				Path jsFilePath = null;
				Configuration.ActionNameAndJSFileNameMapping.Action actionObj = null;
				String fileContent = null;
				try {
					// The value is the Action entry that createMapConfig stored as Object.
					actionObj = (Configuration.ActionNameAndJSFileNameMapping.Action) mapConfig.get(actionName);

					logger.info(PRINTONCONSOLE, "Getting js file path for action \"{}\"", actionName);
					jsFilePath = Paths.get(jsFilesFolderPath.concat(actionObj.getJSFileName()));
					Utility.validateFileObject(jsFilePath.toFile());
					logger.info(PRINTONCONSOLE, "Js file path for action \"{}\": {}", actionName, jsFilePath.toString());
				} catch (Exception exp) {
					logger.warn(PRINTONCONSOLE, "Failed to get js file path for action \"{}\". Details: {}.Skipping it", actionName, exp.getMessage());
					// Only this action is skipped; the loop continues with the next name.
					continue;
				}

				try {
					logger.info(PRINTONCONSOLE, "Reading content form file: {} ", jsFilePath.getFileName());
					fileContent = Utility.getFileContentFromJs(jsFilePath);
					logger.info(PRINTONCONSOLE, "Successfully read content form file: {} ", jsFilePath.getFileName());
					logger.debug("File content: {}", fileContent);
				} catch (IOException exp) {
					logger.error(PRINTONCONSOLE, "Failed to read content form file: {}. Details: {}", jsFilePath.getFileName(), exp.getMessage());
					// Unlike a bad path, a read failure stops the whole run before the workflow is
					// written, so the original file stays unchanged.
					initiateShutDown(exp);
				}

				try {
					logger.info(PRINTONCONSOLE, "Updating Script version to \"{}\" in file content", actionObj.getVersion());
					// The action's version from the mapping entry replaces the text that the
					// configured pattern matches; the rules live in Utility.
					fileContent = Utility.replaceVersionInJs(fileContent, actionObj.getVersion(), pattern);
					logger.info(PRINTONCONSOLE, "Updated Script version to \"{}\" in file content", actionObj.getVersion());
					logger.debug("File content after updating script version: {}", fileContent);
				} catch (Exception exp) {
					logger.error(PRINTONCONSOLE, "Failed to update script version to \"{}\" in file content. Details: {}", actionObj.getVersion(), exp.getMessage());
					initiateShutDown(exp);
				}

				try {
					logger.info(PRINTONCONSOLE, "Updating action \"{}\" script tag value in cache XML", actionName);
					// Changes only the in-memory tree; nothing reaches disk until
					// updateWorkFlowXML.
					processdatModel.updateActionjs(actionName, fileContent);
					logger.info(PRINTONCONSOLE, "Updated action \"{}\" script tag value in cache XML", actionName);
				} catch (Exception exp) {
					logger.error(PRINTONCONSOLE, "Failed to update action \"{}\" script tag value in cache XML. Details: {}", actionName, exp.getMessage());
					initiateShutDown(exp);
				}
			} else
				logger.warn(PRINTONCONSOLE, "Mapping for action \"{}\" not found in ActionNameNJSFileNameMapping file.Skipping it", actionName);
		}

		try {
			logger.info(PRINTONCONSOLE, "Writing content of cache XML in StandardDispatchWorkflowFile");
			// This single write persists every script update at once; the backup made earlier
			// keeps the prior content.
			processdatModel.updateWorkFlowXML();
			logger.info(PRINTONCONSOLE, "StandardDispatchWorkflowFile updated successfully");
		} catch (JAXBException exp) {
			logger.error(PRINTONCONSOLE, "Failed to write content of cache XML in StandardDispatchWorkflowFile. Details: {}", exp.getMessage());
			initiateShutDown(exp);
		}

		logger.info(PRINTONCONSOLE, "DSPWorkFlowPackager execution SUCCESSFULLY completed.....");
		// Pause for 10 seconds before finishing
		try {
			// Same 10-second pause as initiateShutDown; an interrupt just ends it early.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}
	}
}
