/*
 * Test contributor of the storage extension: it saves and loads one key of both the core and the
 * api plug-ins, so a single export covers two preference nodes.
 */
package com.obvelin.huawei.platform.core.tests;

import com.obvelin.huawei.platform.api.IPreferenceStorageHelper;
import com.obvelin.huawei.platform.api.IToolPreferenceStorage;

import java.util.Collections;

/**
 * Saves one key of two plug-ins, as a tool plug-in's storage would.
 */
public class TestStorage implements IToolPreferenceStorage {

	static final String KEY = "test.key";
	static final String[] PLUGINS = { "com.obvelin.huawei.platform.core", "com.obvelin.huawei.platform.api" };

	@Override
	public void exportPreferences(IPreferenceStorageHelper helper) {
		for (String plugin : PLUGINS) {
			// Both plug-ins are saved through the same helper, so their values end up in one file.
			helper.savePreferencesDataToFile(plugin, Collections.singleton(KEY));
		}
	}

	@Override
	public void importPreferences(IPreferenceStorageHelper helper) throws Exception {
		for (String plugin : PLUGINS) {
			// The returned map goes unused; the values reach the nodes only through the helper, as
			// PreferenceStorageTest then checks.
			helper.loadPreferencesDataFromFile(plugin);
		}
	}
}
