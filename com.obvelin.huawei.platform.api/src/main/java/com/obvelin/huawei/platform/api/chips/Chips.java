/*
 * Root of the chip list: JAXB binds a chips element and its repeated chip children, in order, into
 * the list field.
 */
package com.obvelin.huawei.platform.api.chips;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The chip list.
 */
@XmlRootElement(name = "chips")
@XmlAccessorType(XmlAccessType.FIELD)
public class Chips {

	@XmlElement(name = "chip")
	private ArrayList<Chip> chips;

	public ArrayList<Chip> getChips() {
		return chips;
	}

	public void setChips(ArrayList<Chip> chips) {
		this.chips = chips;
	}
}
