package com.quamerio.dspworkflowpackager.datamodel.actionjsmapconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element of the action/JS file mapping XML file: one ActionNameAndJSFileNameMapping that
 * lists, for each workflow action name, the JS file holding its script and the version to stamp.
 */
@XmlRootElement(name = "Configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class Configuration {

	@XmlElement(name = "ActionNameAndJSFileNameMapping")
	protected ActionNameAndJSFileNameMapping actionNameAndJSFileNameMapping;

	public ActionNameAndJSFileNameMapping getActionNameAndJSFileNameMapping() {
		return actionNameAndJSFileNameMapping;
	}

	/**
	 * The list of Action entries of the mapping file.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ActionNameAndJSFileNameMapping {

		@XmlElement(name = "Action")
		protected List<Action> action;

		public List<Action> getAction() {
			if (action == null) {
				action = new ArrayList<Action>();
			}
			return this.action;
		}

		/**
		 * One mapping entry: the workflow action name, its JS file name and its version.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class Action {

			@XmlElement(name = "Name")
			protected String name;
			@XmlElement(name = "JSFileName")
			protected String jsFileName;
			@XmlElement(name = "Version")
			protected String version;

			public String getName() {
				return name;
			}

			public String getJSFileName() {
				return jsFileName;
			}

			public String getVersion() {
				return version;
			}
		}
	}
}
