package com.obvelin.huawei.platform.core;

import java.util.Map;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * An installed tool or platform feature.
 */
public class ToolDescriptor {

	private final IInstallableUnit unit;

	public ToolDescriptor(IInstallableUnit unit) {
		this.unit = unit;
	}

	public String getName() {
		return unit.getProperty(IInstallableUnit.PROP_NAME, null);
	}

	public Map<String, String> getProperties() {
		return unit.getProperties();
	}

	/**
	 * The plug-ins that the unit lists, as IToolManager.getToolPlugins reads them.
	 */
	public String[] getPluginIds() {
		return PlatformCoreActivator.getDefault().getToolManager().getToolPlugins(unit).toArray(new String[0]);
	}
}
