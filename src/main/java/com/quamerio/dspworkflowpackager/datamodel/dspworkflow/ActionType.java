package com.quamerio.dspworkflowpackager.datamodel.dspworkflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One action of the dispatch workflow: its name and its script.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionType {

	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Script")
	protected String script;

	public String getName() {
		return name;
	}

	public void setScript(String value) {
		this.script = value;
	}
}
