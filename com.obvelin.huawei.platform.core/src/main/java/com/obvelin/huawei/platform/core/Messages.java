/*
 * Holds translated strings that NLS fills from the bundle named by BUNDLE_NAME when the class
 * loads, one public static field per message key.
 */
package com.obvelin.huawei.platform.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obvelin.huawei.platform.core.messages";//$NON-NLS-1$
	public static String JaxbUtils_1;
	public static String JaxbUtils_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instances are made; only the static fields are used.
	 */
	private Messages() {
	}

	public static String AllChips;

	public static String PlatformCoreActivator_0;

	public static String PlatformCoreActivator_1;

	public static String ToolManager_0;

	public static String ToolManager_1;

}
