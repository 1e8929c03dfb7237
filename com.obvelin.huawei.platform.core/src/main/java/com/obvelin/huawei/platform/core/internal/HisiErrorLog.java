/*
 * Wraps an Eclipse plugin's log so callers can record cancel, error, info, ok and warning entries
 * tagged with the plugin's bundle symbolic name. getInstance looks the plugin up in a static map
 * and builds a new wrapper when the map has no entry for it.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.api.IHisiLog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class HisiErrorLog implements IHisiLog {

	private static Map<String, HisiErrorLog> map = new HashMap<String, HisiErrorLog>();

	private ILog logger = null;

	private String pluginID = null;

	/**
	 * A failure here leaves logger or pluginID null, and every log method then returns without
	 * logging.
	 */
	private HisiErrorLog(Plugin plugin) {
		try {
			logger = plugin.getLog();
			pluginID = plugin.getBundle().getSymbolicName();
		} catch (Exception e) {
		}
	}

	public static IHisiLog getInstance(Plugin plugin) {
		IHisiLog hisiErrorLog = map.get(plugin);
		if (hisiErrorLog == null) {
			hisiErrorLog = new HisiErrorLog(plugin);
		}

		return hisiErrorLog;
	}

	public void logCancel(String message) {
		if (logger == null || pluginID == null) {
			return;
		}
		logger.log(new Status(IStatus.CANCEL, pluginID, message));

	}

	@Override
	public void logError(String message, Throwable exception) {
		if (logger == null || pluginID == null) {
			return;
		}
		// Uses IStatus.OK as the status code and attaches the exception to the log entry.
		logger.log(new Status(IStatus.ERROR, pluginID, IStatus.OK, message, exception));
	}

	public void logInfo(String message) {
		if (logger == null || pluginID == null) {
			return;
		}
		logger.log(new Status(IStatus.INFO, pluginID, message));

	}

	public void logOk(String message) {
		if (logger == null || pluginID == null) {
			return;
		}
		logger.log(new Status(IStatus.OK, pluginID, message));
	}

	public void logWarning(String message) {
		if (logger == null || pluginID == null) {
			return;
		}
		logger.log(new Status(IStatus.WARNING, pluginID, message));
	}

}
