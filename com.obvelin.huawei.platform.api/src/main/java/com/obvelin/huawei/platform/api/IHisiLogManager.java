package com.obvelin.huawei.platform.api;

import org.eclipse.core.runtime.Plugin;

/**
 * The service that hands out a plug-in's log.
 */
public interface IHisiLogManager {

	IHisiLog getHisiLog(Plugin plugin);
}
