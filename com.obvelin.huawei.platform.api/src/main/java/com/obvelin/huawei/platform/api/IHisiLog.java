package com.obvelin.huawei.platform.api;

/**
 * Writes entries to one plug-in's Eclipse log.
 */
public interface IHisiLog {

	void logCancel(String message);

	void logError(String message, Throwable exception);

	void logInfo(String message);

	void logOk(String message);

	void logWarning(String message);
}
