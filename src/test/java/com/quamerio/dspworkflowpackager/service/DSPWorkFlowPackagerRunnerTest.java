/*
 * Drives DSPWorkFlowPackagerRunner end to end from a properties file that names the workflow XML,
 * the action/JS mapping XML, the JS folder and the version pattern. The success case runs main in
 * this JVM after pointing the static propertiesFilePath at a temporary file, while the failure
 * case starts a separate JVM so its exit value can be read.
 */
package com.quamerio.dspworkflowpackager.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two ways a run ends: the workflow rewritten with a backup beside it, or a fatal stop that
 * leaves the workflow untouched.
 */
class DSPWorkFlowPackagerRunnerTest {

	/**
	 * Three actions cover the outcomes: Stamped has a mapping entry and a JS file, Unmapped has no
	 * mapping entry, and NoFile maps to a JS file that is never created.
	 */
	private static final String WORKFLOW = "<DispatchSystem>"
			+ "<Action><Name>Stamped</Name><Script>old stamped</Script></Action>"
			+ "<Action><Name>Unmapped</Name><Script>old unmapped</Script></Action>"
			+ "<Action><Name>NoFile</Name><Script>old nofile</Script></Action>"
			+ "</DispatchSystem>";
	private static final String MAPPING = "<Configuration><ActionNameAndJSFileNameMapping>"
			+ "<Action><Name>Stamped</Name><JSFileName>stamped.js</JSFileName><Version>3.0</Version></Action>"
			+ "<Action><Name>NoFile</Name><JSFileName>absent.js</JSFileName><Version>3.0</Version></Action>"
			+ "</ActionNameAndJSFileNameMapping></Configuration>";

	@TempDir
	Path dir;

	private void writeProperties(Path file, String workflow, String mapping, String jsFolder) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("StandardDispatchWorkflow.File.Path", workflow);
		properties.setProperty("ActionNameNJSFileNameMapping.File.Path", mapping);
		properties.setProperty("JSFiles.Folder.Path", jsFolder);
		// Group 2 is the version token, while groups 1 and 3 keep the marker and the whitespace
		// after it: in "// Version: 1.0" followed by a carriage return, group 1 is "// Version: ",
		// group 2 is "1.0" and group 3 is the carriage return.
		properties.setProperty("Version.String.Pattern", "(//\\s*Version:\\s*)(\\S+)(\\s)");
		try (OutputStream out = Files.newOutputStream(file)) {
			properties.store(out, null);
		}
	}

	@Test
	void mainStampsMappedScriptsAndLeavesABackup() throws Exception {
		Path jsFolder = Files.createDirectory(dir.resolve("js"));
		Files.write(jsFolder.resolve("stamped.js"), "// Version: 1.0\r\nrun();\r\n".getBytes(UTF_8));
		Path workflow = Files.write(dir.resolve("workflow.xml"), WORKFLOW.getBytes(UTF_8));
		Path mapping = Files.write(dir.resolve("mapping.xml"), MAPPING.getBytes(UTF_8));
		Path properties = dir.resolve("DSPWorkFlowPackager.properties");
		writeProperties(properties, workflow.toString(), mapping.toString(), jsFolder.toString());
		// main reads this static field, so it must be set before the call.
		DSPWorkFlowPackagerRunner.propertiesFilePath = properties.toString();

		DSPWorkFlowPackagerRunner.main(new String[0]);

		String xml = new String(Files.readAllBytes(workflow), UTF_8);
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), xml);
		assertTrue(xml.contains("\n    <Action>\n        <Name>Stamped</Name>\n"), xml);
		// The CRLF line endings of stamped.js are expected as LF in the written script.
		assertTrue(xml.contains("<Script>// Version: 3.0\nrun();\n</Script>"), xml);
		assertTrue(xml.contains("<Script>old unmapped</Script>"), xml);
		// A mapped JS file that does not exist leaves the old script in place.
		assertTrue(xml.contains("<Script>old nofile</Script>"), xml);
		try (Stream<Path> files = Files.list(dir)) {
			Path backup = files.filter(file -> file.getFileName().toString()
					.matches("workflow_Backup_\\d{8}-\\d{6}\\.xml")).findFirst().get();
			// The backup must hold the workflow exactly as it was before rewriting.
			assertEquals(WORKFLOW, new String(Files.readAllBytes(backup), UTF_8));
		}
	}

	@Test
	void mainExitsWithMinusOneOnAMalformedMappingFile() throws Exception {
		Files.write(dir.resolve("workflow.xml"), WORKFLOW.getBytes(UTF_8));
		Path conf = Files.createDirectory(dir.resolve("conf"));
		Files.write(conf.resolve("mapping.xml"), "<Configuration>".getBytes(UTF_8));
		// A bare workflow file name: its backup goes beside it in the working folder
		writeProperties(conf.resolve("DSPWorkFlowPackager.properties"), "workflow.xml", "conf/mapping.xml", "js");
		Path console = dir.resolve("console.txt");

		// Uses the same JDK and class path as the test and starts in dir, so the relative paths in
		// the properties resolve there; stderr is merged into the console file.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), DSPWorkFlowPackagerRunner.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(console.toFile()).start();

		// An exit value of -1 reaches the parent as 255, its low eight bits.
		assertEquals(255, process.waitFor());
		String output = new String(Files.readAllBytes(console), UTF_8);
		assertTrue(output.contains("Some ERROR occured"), output);
		// A failure on the mapping file must leave the workflow bytes unchanged.
		assertArrayEquals(WORKFLOW.getBytes(UTF_8), Files.readAllBytes(dir.resolve("workflow.xml")));
	}
}
