/*
 * Reads tools.xml from the ExternalTools folder under the Eclipse install location and turns it
 * into a list of ExternalTool records. This happens once, when the singleton instance is built.
 * Any exception from parsing is stored and rethrown on every call to getExternalTools, so callers
 * get either the parsed list or that failure. Each child element of the XML root becomes one
 * record. Its nameCN and nameEN attributes and seven child-element texts are copied, and anything
 * absent becomes an empty string.
 */
package com.obvelin.huawei.platform.core.externaltools;

import com.obvelin.huawei.platform.core.externaltools.model.ExternalTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class ToolsLoader {

	private static final String EXTERNAL_FOLDER = "ExternalTools"; //$NON-NLS-1$
	private static final String TOOLS_XML = "tools.xml"; //$NON-NLS-1$
	/**
	 * Built when the class initializes, so the parse runs on first use of ToolsLoader and never
	 * again.
	 */
	public final static ToolsLoader instance = new ToolsLoader();
	private List<ExternalTool> externalTools = null;
	/**
	 * Holds the exception from the constructor's parse; when it is set, externalTools stays null.
	 */
	private Exception e = null;

	private ToolsLoader() {
		try {
			externalTools = parseTools();
		} catch (Exception e) {
			this.e = e;
		}
	}

	public List<ExternalTool> getExternalTools() throws Exception {
		if (e != null) {
			throw e;
		}
		return externalTools;
	}

	/**
	 * Only resolves subPath against the ExternalTools folder; it does not check that the file
	 * exists.
	 */
	public File findsubfilesInExternalFolder(String subPath) {
		return new File(findExternalFolder(), subPath);
	}

	private File findExternalFolder() {
		Location installLocation = Platform.getInstallLocation();
		// Uses the URL's path part as a file path, so an install URL of file:/opt/ide/ gives the
		// folder /opt/ide/ExternalTools.
		String file = installLocation.getURL().getFile();
		File installFolder = new File(file);
		return new File(installFolder, EXTERNAL_FOLDER);
	}

	@SuppressWarnings("unchecked")
	private List<ExternalTool> parseTools() throws Exception {
		List<ExternalTool> list = new ArrayList<ExternalTool>();
		File toolsXML = findsubfilesInExternalFolder(TOOLS_XML);
		if (toolsXML == null) {
			return list;
		}
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		Document document = null;
		// A missing tools.xml throws here, and the exception ends up in the field e.
		// Try-with-resources closes the stream even when read fails.
		try (InputStream in = new FileInputStream(toolsXML)) {
			document = reader.read(in);
		}
		Element root = document.getRootElement();
		// 获取tools下的所有子元素

		Iterator<Element> iterator = root.elementIterator();
		while (iterator.hasNext()) { // 对tool
			Element toolElement = iterator.next();
			// 获取tool下的所有子元素
			String nameCNAttr = toolElement.attributeValue("nameCN");
			if (nameCNAttr == null || nameCNAttr.length() == 0) {
				nameCNAttr = ""; //$NON-NLS-1$
			}
			String nameENAttr = toolElement.attributeValue("nameEN");
			if (nameENAttr == null || nameENAttr.length() == 0) {
				nameENAttr = ""; //$NON-NLS-1$
			}
			String exePath = getChildText(toolElement, "exePath");
			String descEN = getChildText(toolElement, "descEN");
			String descCN = getChildText(toolElement, "descCN");
			String iconPath = getChildText(toolElement, "iconPath");
			String docEN = getChildText(toolElement, "docEN");
			String docCN = getChildText(toolElement, "docCN");
			String chipName = getChildText(toolElement, "chipName");

			ExternalTool tool = new ExternalTool();
			tool.setNameCNAttr(nameCNAttr);
			tool.setNameENAttr(nameENAttr);
			tool.setDescCN(descCN);
			tool.setDescEN(descEN);
			tool.setIconPath(iconPath);
			tool.setExePath(exePath);
			tool.setDocCN(docCN);
			tool.setDocEN(docEN);
			tool.setChipName(chipName);
			list.add(tool);
		}
		return list;
	}

	/**
	 * dom4j's element returns null for a missing child, and the NullPointerException from getText
	 * is swallowed, so a missing element yields an empty string.
	 */
	private String getChildText(Element toolElement, String elementName) {
		try {
			return toolElement.element(elementName).getText();
		} catch (Exception e) {
		}
		return ""; //$NON-NLS-1$
	}
}
