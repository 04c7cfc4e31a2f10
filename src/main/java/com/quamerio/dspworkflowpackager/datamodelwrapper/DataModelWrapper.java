/*
 * Loads the dispatch workflow XML and the action-to-JS mapping XML with JAXB, edits action scripts
 * in memory, and writes the workflow back over its file. The constructor does all the loading: it
 * unmarshals the mapping, then the workflow, indexes the mapping entries by action name, and lists
 * the workflow's action names. updateActionjs and updateWorkFlowXML use fields that only the
 * constructor fills.
 */
package com.quamerio.dspworkflowpackager.datamodelwrapper;

import com.quamerio.dspworkflowpackager.datamodel.actionjsmapconfig.Configuration;
import com.quamerio.dspworkflowpackager.datamodel.dspworkflow.ActionType;
import com.quamerio.dspworkflowpackager.datamodel.dspworkflow.DispatchSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Loads the workflow XML file and the action/JS file mapping XML file, and
 * writes the updated workflow back.
 */

public class DataModelWrapper {
	/**
	 * Both the file that is read and the file that updateWorkFlowXML overwrites.
	 */
	private File workflowFile;
	private File configurationFile;
	
	/**
	 * Created in getWorkFlowConfig and reused by updateWorkFlowXML, so writing uses the same
	 * DispatchSystem binding as reading.
	 */
	private JAXBContext workflowFilejaxbContext;
	private JAXBContext confFilejaxbContext;
	
	/**
	 * Keyed by action name, with Action entries stored as Object; if a name repeats, HashMap.put
	 * keeps the last entry in file order.
	 */
	private Map<String, Object> mapConfig = new HashMap<String, Object>();
	private List<String> workFlowActionsName = new ArrayList<String>();
	/**
	 * Taken from the same DispatchSystem root that updateWorkFlowXML marshals.
	 */
	private List<ActionType> actions;
	
	private Object xmlActionObj;
	private Object xmlConfigurationObj;
	
	
	public DataModelWrapper(File workFlowFile, File configurationFile) throws Exception {
		this.workflowFile = workFlowFile;
		this.configurationFile = configurationFile;
		
		// The mapping is unmarshalled before the workflow; any parse failure propagates and no
		// instance is created.
		this.xmlConfigurationObj = this.getXMLConfig(this.configurationFile);
		this.xmlActionObj = this.getWorkFlowConfig(workFlowFile);
		
		this.createMapConfig(this.xmlConfigurationObj);
		this.getActionsName(this.xmlActionObj);
	}
	
	public Map<String, Object> getMapConfig() {
		return mapConfig;
	}
	
	public List<String> getWorkFlowActionsName(){
		return this.workFlowActionsName;
	}
	
	/**
	 * Sets the script on every action whose name exactly equals name, so duplicate names all
	 * change; with no match nothing changes and nothing is thrown.
	 */
	public void updateActionjs(String name, String value) throws JAXBException {
		for(ActionType action : this.actions) {			
			if(action.getName().contentEquals(name)) {	
				action.setScript(value);
			}
		}
	}
	
	public void updateWorkFlowXML() throws JAXBException {		
		// Output is UTF-8 and indented, and it replaces the whole workflow file.
		Marshaller marshaller = this.workflowFilejaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		
		marshaller.marshal(this.xmlActionObj, workflowFile);
	}

	/**
	 * Unmarshals the action/JS file mapping configuration file.
	 * 
	 * @param configFile
	 * @return Object
	 * @throws Exception
	 */
	private Object getXMLConfig(File configFile) throws Exception {
		confFilejaxbContext = JAXBContext.newInstance(Configuration.class);
		Unmarshaller unmarshaller = confFilejaxbContext.createUnmarshaller();		
		return unmarshaller.unmarshal(configFile);
	}
	
	/**
	 * Unmarshals the workflow file.
	 * 
	 * @param workFlowFile
	 * @return Object
	 * @throws Exception
	 */
	private Object getWorkFlowConfig(File workFlowFile) throws Exception {
		workflowFilejaxbContext = JAXBContext.newInstance(DispatchSystem.class);
		Unmarshaller unmarshaller = workflowFilejaxbContext.createUnmarshaller();		
		return unmarshaller.unmarshal(workFlowFile);
	}
	
	private void createMapConfig(Object xmlConfigurationObj) {
		// The cast throws ClassCastException if the file's root is not Configuration.
		Configuration mapConf = (Configuration) xmlConfigurationObj;
		List<Configuration.ActionNameAndJSFileNameMapping.Action> actions = mapConf.getActionNameAndJSFileNameMapping()
				.getAction();
		
		for(Configuration.ActionNameAndJSFileNameMapping.Action action : actions) {
			this.mapConfig.put(action.getName(), action);
		}		
	}
	
	/**
	 * Names are added in document order, including repeats.
	 */
	private void getActionsName(Object xmlActionObj) {
		DispatchSystem dispatchSystem = (DispatchSystem) xmlActionObj;
		this.actions = dispatchSystem.getAction();
		
		for(ActionType action : this.actions) {
			this.workFlowActionsName.add(action.getName());
		}	
	}
}
