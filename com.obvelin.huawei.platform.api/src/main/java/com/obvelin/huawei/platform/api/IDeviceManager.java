package com.obvelin.huawei.platform.api;

import com.obvelin.huawei.platform.api.chips.Chip;
import com.obvelin.huawei.platform.api.chips.Chips;

import java.io.File;
import java.util.List;

import org.osgi.service.prefs.BackingStoreException;

/**
 * The chip list, the selected device and the device pop-up flag.
 */
public interface IDeviceManager {

	void addDeviceChangedListener(IDeviceChangedListener listener);

	void removeDeviceChangedListener(IDeviceChangedListener listener);

	String getCurrentDevice();

	void setCurrentDevice(String device);

	List<String> getAllDevices();

	/**
	 * Imports an encrypted chip list; restarts the workbench when the selected device is gone.
	 */
	void updateDevices(File file, boolean replace) throws Exception;

	void updateDevices(File file, boolean replace, boolean restart) throws Exception;

	Chip findChipByName(String device);

	Chips initChipsData();

	boolean ifContainCurrentChip();

	void updateDevicePopup(boolean state);

	boolean needPopupDevice();

	boolean isSetPopupDevice();

	void combinedNewToolSuiltableChips(String toolBuildID, String chipStr) throws BackingStoreException;

	void combinedNewTestToolSuiltableChips(String[] selectChips, String toolBuildID) throws BackingStoreException;
}
