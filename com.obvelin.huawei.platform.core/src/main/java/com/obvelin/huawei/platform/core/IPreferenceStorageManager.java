package com.obvelin.huawei.platform.core;

import java.io.File;

/**
 * Storage the preference of ADT.
 * 
 */
public interface IPreferenceStorageManager {
	
	/**
	 * Export the IDE preference of ADT.
	 * @param preferenceIds
	 * @param file
	 * @return
	 */
	boolean exportPreferences(String[] preferenceIds, File file);
	
	/**
	 * Import the IDE preference of ADT.
	 * @param preferenceIds
	 * @param file
	 * @return
	 */
	boolean importPreferences(String[] preferenceIds, File file);
}
