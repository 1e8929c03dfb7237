package com.obvelin.huawei.platform.api;

/**
 * Contributed through the storage extension point: saves and loads a tool's preferences.
 */
public interface IToolPreferenceStorage {

	void exportPreferences(IPreferenceStorageHelper helper) throws Exception;

	void importPreferences(IPreferenceStorageHelper helper) throws Exception;
}
