package com.obvelin.huawei.platform.api;

import com.obvelin.huawei.platform.api.chips.Chip;

/**
 * Told when the selected device is set.
 */
public interface IDeviceChangedListener {

	/**
	 * @param chip the selected chip, or null when no listed chip has the selected name
	 */
	void deviceChanged(Chip chip);
}
