/*
 * openCheck returns a constant false and reads no state or input.
 */
package com.obvelin.huawei.platform.core;

/**
 * 停用款项检查
 * 
 */
public class StopLicenceCheck {

	public static boolean openCheck() {
		return false;
	}
}
