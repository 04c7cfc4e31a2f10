package com.quamerio.dspworkflowpackager.datamodel.dspworkflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element of the dispatch workflow XML file, holding its actions in document order.
 */
@XmlRootElement(name = "DispatchSystem")
@XmlAccessorType(XmlAccessType.FIELD)
public class DispatchSystem {

	@XmlElement(name = "Action")
	protected List<ActionType> action;

	/**
	 * Returns the live list that JAXB fills and marshals, so changes made through it are written.
	 */
	public List<ActionType> getAction() {
		if (action == null) {
			action = new ArrayList<ActionType>();
		}
		return this.action;
	}
}
