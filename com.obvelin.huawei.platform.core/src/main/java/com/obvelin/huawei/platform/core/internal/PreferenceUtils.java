/*
 * Reads and writes small preference values: a child node of a plugin's instance-scope preferences,
 * and a boolean flag kept in the platform core bundle's preference store.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.core.PlatformCoreActivator;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.service.prefs.Preferences;

public class PreferenceUtils {
	public static final String Last_Perspectives_Order = "last.perspectives.order"; //$NON-NLS-1$
	public static final String Chips_File_Created = "chips.file.created";
	private static String propertiesFileName = StringConstants.decode("2340509929834395783091961183954789");

	/**
	 * Returns null instead of throwing when the node cannot be obtained, so callers must check for
	 * null.
	 */
	public static Preferences getPreferenceNode(String pluginID, String nodeID) {
		try {
			IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(pluginID);
			return preferences.node(nodeID);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stays false until updateAlsoImportedChipListFile(true) stores the flag, because getBoolean
	 * returns false for unset keys.
	 */
	public static boolean isAlsoImportedChipListFile() {
		IPreferenceStore preferenceStore = PlatformCoreActivator.getDefault().getPreferenceStore();
		 return preferenceStore.getBoolean(Chips_File_Created);
	}

	public static void updateAlsoImportedChipListFile(boolean b) {
		IPreferenceStore preferenceStore = PlatformCoreActivator.getDefault().getPreferenceStore();
		preferenceStore.setValue(Chips_File_Created, b);
	}

}
