/*
 * JAXB binds one tool element of a chip into this object: id, name and param come from its
 * attributes. containingPlugin is marked transient, so binding neither reads nor writes it and it
 * stays unset until other code fills it after loading.
 */
package com.obvelin.huawei.platform.api.chips;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A tool of a chip. The containing plug-ins come from the installed tools, not from the file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tool {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String param;

	/**
	 * ToolManagerTest shows this holding the plug-in ids of the installed tool whose build.id
	 * equals this tool's id, e.g. T1.
	 */
	@XmlTransient
	private List<String> containingPlugin;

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

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public List<String> getContainingPlugin() {
		return containingPlugin;
	}

	public void setContainingPlugin(List<String> containingPlugin) {
		this.containingPlugin = containingPlugin;
	}
}
