/*
 * Exports two of the core plug-in's preference keys through the helper and, on import, asks the
 * helper to load what was saved for the core plug-in's id.
 */
package com.obvelin.huawei.platform.example;

import com.obvelin.huawei.platform.api.IPreferenceStorageHelper;
import com.obvelin.huawei.platform.api.IToolPreferenceStorage;
import com.obvelin.huawei.platform.core.internal.PreferenceUtils;

import java.util.Arrays;

/**
 * Saves and loads the core plug-in's PreferenceUtils keys, as a tool plug-in's storage would.
 */
public class ExampleStorage implements IToolPreferenceStorage {

	private static final String CORE = "com.obvelin.huawei.platform.core"; //$NON-NLS-1$

	@Override
	public void exportPreferences(IPreferenceStorageHelper helper) {
		// Only these two keys are saved under the core id, so no other core preference goes into
		// the exported file.
		helper.savePreferencesDataToFile(CORE,
				Arrays.asList(PreferenceUtils.Chips_File_Created, PreferenceUtils.Last_Perspectives_Order));
	}

	@Override
	public void importPreferences(IPreferenceStorageHelper helper) throws Exception {
		helper.loadPreferencesDataFromFile(CORE);
	}
}
