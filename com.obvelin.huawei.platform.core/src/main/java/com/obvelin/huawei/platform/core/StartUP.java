/*
 * Registers with workbench startup through IStartup, but earlyStartup does nothing.
 */
package com.obvelin.huawei.platform.core;

import org.eclipse.ui.IStartup;

public class StartUP implements IStartup {

	@Override
	public void earlyStartup() {
	}
}
