package com.obvelin.huawei.platform.api;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Given to a storage contributor to save its preferences into, or load them from, one file.
 */
public interface IPreferenceStorageHelper {

	IPreferenceStore getPreferenceStore(String pluginId);

	void savePreferencesDataToFile(String pluginId, Collection<String> keys);

	Map<String, String> loadPreferencesDataFromFile(String pluginId) throws FileNotFoundException, Exception;

	Map<String, String> getPreferenceValues(IPreferenceStore store, Collection<String> keys);

	void close();
}
