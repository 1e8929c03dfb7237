/*
 * Hands out loggers by passing each request to HisiErrorLog.getInstance for the given plugin.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.api.IHisiLog;
import com.obvelin.huawei.platform.api.IHisiLogManager;

import org.eclipse.core.runtime.Plugin;

public class HisiLogManager implements IHisiLogManager {

	public IHisiLog getHisiLog(Plugin plugin) {
		return HisiErrorLog.getInstance(plugin);
	}

}
