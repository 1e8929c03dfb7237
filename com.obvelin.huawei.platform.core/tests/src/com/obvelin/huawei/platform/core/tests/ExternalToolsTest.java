/*
 * Integration tests, run inside the platform, for three core pieces: ToolsLoader reading
 * ExternalTools/tools.xml under the install location, the registered IHisiLogManager service
 * writing to a plug-in's log, and the chip-list import flag in PreferenceUtils.
 */
package com.obvelin.huawei.platform.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelin.huawei.platform.api.IHisiLogManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.externaltools.ToolsLoader;
import com.obvelin.huawei.platform.core.externaltools.model.ExternalTool;
import com.obvelin.huawei.platform.core.internal.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.BundleContext;

public class ExternalToolsTest {

	@Test
	public void toolsXmlIsReadWithMissingFieldsEmpty() throws Exception {
		// the loader reads once, when its class loads: the file goes in place first
		File folder = new File(Platform.getInstallLocation().getURL().getFile(), "ExternalTools");
		// mkdirs does nothing when the folder already exists, so a rerun simply overwrites
		// tools.xml.
		folder.mkdirs();
		Files.writeString(new File(folder, "tools.xml").toPath(),
				"<tools><tool nameCN='cn' nameEN='en'><exePath>bin/a</exePath><descEN>d</descEN>"
						+ "<descCN>dc</descCN><iconPath>i.png</iconPath><docEN>e.pdf</docEN><docCN>c.pdf</docCN>"
						+ "<chipName>A</chipName></tool><tool nameEN='b'><exePath>bin/b</exePath></tool></tools>");

		List<ExternalTool> tools = ToolsLoader.instance.getExternalTools();
		assertEquals(2, tools.size());
		ExternalTool first = tools.get(0);
		assertEquals("cn|en|bin/a|d|dc|i.png|e.pdf|c.pdf|A", String.join("|", first.getNameCNAttr(),
				first.getNameENAttr(), first.getExePath(), first.getDescEN(), first.getDescCN(),
				first.getIconPath(), first.getDocEN(), first.getDocCN(), first.getChipName()));
		ExternalTool second = tools.get(1);
		// A missing attribute or element comes back as an empty string, not null (String.join
		// would show "null"), so seven of the nine fields here are empty.
		assertEquals("|b|bin/b||||||", String.join("|", second.getNameCNAttr(), second.getNameENAttr(),
				second.getExePath(), second.getDescEN(), second.getDescCN(), second.getIconPath(),
				second.getDocEN(), second.getDocCN(), second.getChipName()));
		// bin/b is never created, so the result shows the path is resolved against the
		// ExternalTools folder without any existence check.
		assertEquals(new File(folder, "bin/b"), ToolsLoader.instance.findsubfilesInExternalFolder("bin/b"));
	}

	@Test
	public void logServiceWritesToThePluginLog() {
		PlatformCoreActivator plugin = PlatformCoreActivator.getDefault();
		List<IStatus> logged = new ArrayList<IStatus>();
		// Records every status the plug-in log receives while attached; removing it in finally
		// keeps later tests' logging out.
		ILogListener listener = (status, id) -> logged.add(status);
		plugin.getLog().addLogListener(listener);
		try {
			BundleContext context = PlatformCoreActivator.getBundleContext();
			// Fetched straight through the bundle context, as another bundle would, not through
			// the activator's getService.
			IHisiLogManager manager = context.getService(context.getServiceReference(IHisiLogManager.class));
			manager.getHisiLog(plugin).logWarning("careful");
		} finally {
			plugin.getLog().removeLogListener(listener);
		}
		// One entry proves logWarning writes once, with WARNING severity, the core plug-in's id
		// and the message unchanged.
		assertEquals(1, logged.size());
		assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
		assertEquals("com.obvelin.huawei.platform.core", logged.get(0).getPlugin());
		assertEquals("careful", logged.get(0).getMessage());
	}

	@Test
	public void chipListFlagIsFalseUntilSet() {
		assertFalse(PreferenceUtils.isAlsoImportedChipListFile());
		PreferenceUtils.updateAlsoImportedChipListFile(true);
		assertTrue(PreferenceUtils.isAlsoImportedChipListFile());
	}
}
