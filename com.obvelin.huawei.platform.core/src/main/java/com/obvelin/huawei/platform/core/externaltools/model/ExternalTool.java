/*
 * Plain data record for one tools.xml entry: CN and EN variants of name, description and doc text,
 * plus an icon path, an executable path and a chip name. Each is a string with a getter and a
 * setter, and ToolsLoader fills them.
 */
package com.obvelin.huawei.platform.core.externaltools.model;

public class ExternalTool {
	/**
	 * Each field starts as an empty string, so getters return empty rather than null until a
	 * setter stores some other value.
	 */
	private String nameCNAttr = ""; //$NON-NLS-1$
	private String nameENAttr = ""; //$NON-NLS-1$
	private String descEN = ""; //$NON-NLS-1$
	private String descCN = ""; //$NON-NLS-1$
	private String iconPath = ""; //$NON-NLS-1$
	/**
	 * Stored exactly as read from the XML; this class does no path resolution or checking.
	 */
	private String exePath = ""; //$NON-NLS-1$
	private String docEN = ""; //$NON-NLS-1$
	private String docCN = ""; //$NON-NLS-1$
	private String chipName = ""; //$NON-NLS-1$

	public String getNameCNAttr() {
		return nameCNAttr;
	}

	public void setNameCNAttr(String nameCNAttr) {
		this.nameCNAttr = nameCNAttr;
	}

	public String getNameENAttr() {
		return nameENAttr;
	}

	public void setNameENAttr(String nameENAttr) {
		this.nameENAttr = nameENAttr;
	}

	public String getDescEN() {
		return descEN;
	}

	public void setDescEN(String descEN) {
		this.descEN = descEN;
	}

	public String getDescCN() {
		return descCN;
	}

	public void setDescCN(String descCN) {
		this.descCN = descCN;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getExePath() {
		return exePath;
	}

	public void setExePath(String exePath) {
		this.exePath = exePath;
	}

	public String getChipName() {
		return chipName;
	}

	public void setChipName(String chipName) {
		this.chipName = chipName;
	}

	public String getDocEN() {
		return docEN;
	}

	public void setDocEN(String docEN) {
		this.docEN = docEN;
	}

	public String getDocCN() {
		return docCN;
	}

	public void setDocCN(String docCN) {
		this.docCN = docCN;
	}

}
