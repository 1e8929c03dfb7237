/*
 * Exercises PreferenceStorageManager end to end with TestStorage as the contributed storage,
 * writing values straight into instance-scope preference nodes. Export writes one file holding the
 * key of both plug-ins and import restores them after removal. An unknown plug-in writes no file,
 * and a truncated file leaves stored values untouched.
 */
package com.obvelin.huawei.platform.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelin.huawei.platform.core.IPreferenceStorageManager;
import com.obvelin.huawei.platform.core.internal.PreferenceStorageManager;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.service.prefs.Preferences;

public class PreferenceStorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IPreferenceStorageManager manager = PreferenceStorageManager.getInstance();

	/**
	 * Index 0 is the core plug-in's node, index 1 the api plug-in's, as ordered in
	 * TestStorage.PLUGINS.
	 */
	private static Preferences node(int plugin) {
		return InstanceScope.INSTANCE.getNode(TestStorage.PLUGINS[plugin]);
	}

	@Test
	public void exportedPreferencesComeBackOnImport() throws Exception {
		node(0).put(TestStorage.KEY, "one");
		node(1).put(TestStorage.KEY, "two");
		File file = new File(folder.getRoot(), "prefs.xml");
		// Only the core plug-in is named, yet the file gets both values, because TestStorage saves
		// both.
		assertTrue(manager.exportPreferences(new String[] { TestStorage.PLUGINS[0] }, file));
		String xml = Files.readString(file.toPath());
		assertTrue(xml, xml.contains("one") && xml.contains("two"));

		// Removing the keys first means the asserts below can pass only if the values came from
		// the file.
		node(0).remove(TestStorage.KEY);
		node(1).remove(TestStorage.KEY);
		assertTrue(manager.importPreferences(new String[] { TestStorage.PLUGINS[0] }, file));
		assertEquals("one", node(0).get(TestStorage.KEY, null));
		assertEquals("two", node(1).get(TestStorage.KEY, null));
	}

	@Test
	public void pluginWithoutStorageWritesNothing() {
		File file = new File(folder.getRoot(), "none.xml");
		// No storage answers for this id, so export reports false and never creates the file.
		assertFalse(manager.exportPreferences(new String[] { "no.such.plugin" }, file));
		assertFalse(file.exists());
	}

	@Test
	public void garbledFileLeavesTheStore() throws Exception {
		node(0).put(TestStorage.KEY, "kept");
		File file = folder.newFile("garbled.xml");
		Files.writeString(file.toPath(), "<Preferences><PropertySet");
		// The result is not checked; the test only requires that the stored value survives the
		// failed parse.
		manager.importPreferences(new String[] { TestStorage.PLUGINS[0] }, file);
		assertEquals("kept", node(0).get(TestStorage.KEY, null));
	}
}
