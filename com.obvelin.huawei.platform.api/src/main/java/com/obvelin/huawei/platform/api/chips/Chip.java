/*
 * JAXB binds one chip element of the chip list into this object by field: the id, name and
 * productionLine attributes, and each nested tool element as one Tool.
 */
package com.obvelin.huawei.platform.api.chips;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A chip and the tools that suit it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Chip {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String productionLine;

	/**
	 * Filled from the repeated tool children in document order; getToolList hands back this same
	 * list, so changes made through it change the chip.
	 */
	@XmlElement(name = "tool")
	private ArrayList<Tool> toolList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductionLine() {
		return productionLine;
	}

	public void setProductionLine(String productionLine) {
		this.productionLine = productionLine;
	}

	public ArrayList<Tool> getToolList() {
		return toolList;
	}

	public void setToolList(ArrayList<Tool> toolList) {
		this.toolList = toolList;
	}
}
