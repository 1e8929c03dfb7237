/*
 * Tells whether an installable unit id belongs to a fixed set of platform ids, treating a feature
 * group id the same as its base id.
 */
package com.obvelin.huawei.platform.core.internal;

import java.util.ArrayList;
import java.util.List;

public class ToolFilter {

	private static final String FEATURE_GROUP = ".feature.group";
	public static final List<String> filterHiToolIU = new ArrayList<String>();

	static {
		filterHiToolIU.add("com.obvelin.huawei.platform.api");
		filterHiToolIU.add("com.obvelin.huawei.platform.core");
		filterHiToolIU.add("com.obvelin.huawei.platform.doc");
		filterHiToolIU.add("com.obvelin.huawei.platform.ui");
		filterHiToolIU.add("com.obvelin.huawei.platform.update.feature");
	}

	/**
	 * Example: "com.obvelin.huawei.platform.ui.feature.group" loses its suffix and matches; a null
	 * id throws NullPointerException.
	 */
	public static boolean isHiToolFilterIU(String id) {
		if (id.endsWith(FEATURE_GROUP)) {
			id = id.substring(0, id.length() - FEATURE_GROUP.length());
		}
		if (filterHiToolIU.contains(id))
			return true;
		return false;
	}
}
