/*
 * Finds each contributing plugin's extension at the storage extension point and runs its export or
 * import against one shared PreferenceStorageHelper. getInstance creates the singleton, fills a
 * map from contributor name to extension, and registers a registry listener. That listener
 * rebuilds the map whenever extensions of the point change. exportPreferences and
 * importPreferences look up each requested plugin id, instantiate the extension's class and call
 * it with the helper. They close the helper at the end, so an export reaches the file in a single
 * write.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.api.IToolPreferenceStorage;
import com.obvelin.huawei.platform.core.IPreferenceStorageManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public class PreferenceStorageManager implements IPreferenceStorageManager {
	static PreferenceStorageManager instance;

	/**
	 * Created lazily; init() runs before the listener is added, so the map is already filled on
	 * the first return.
	 */
	public static IPreferenceStorageManager getInstance() {
		if (instance == null) {
			instance = new PreferenceStorageManager();
			instance.init();
			Platform.getExtensionRegistry().addRegistryChangeListener(new IRegistryChangeListener() {
				@Override
				public void registryChanged(IRegistryChangeEvent event) {
					try {
						IExtensionDelta[] extensionDeltas = event.getExtensionDeltas("com.obvelin.huawei.platform.api",
								"storage");
						// Any delta that has configuration elements, added or removed, triggers a
						// full rebuild rather than an update of that one extension.
						if (extensionDeltas != null && extensionDeltas.length > 0) {
							for (IExtensionDelta extensionDelta : extensionDeltas) {
								IExtension addedExtension = extensionDelta.getExtension();
								IConfigurationElement[] configurationElements = addedExtension.getConfigurationElements();
								if (configurationElements != null && configurationElements.length > 0) {
									PreferenceStorageManager.instance.init();
								}
							}
						}
					} catch (InvalidRegistryObjectException e) {
						HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
					}
				}
			});
		}
		return instance;
	}

	/**
	 * Returns null when the extension point is not registered, which init treats as having no
	 * extensions.
	 */
	static IExtension[] getExtensions(String id) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(id);
		if (point == null)
			return null;
		return point.getExtensions();
	}

	Map<String, IExtension> pluginExtensions = new HashMap<String, IExtension>();

	void init() {
		// Clearing first drops removed extensions on a rebuild; if one contributor declares
		// several extensions, the last one put wins.
		pluginExtensions.clear();
		IExtension[] extensions = getExtensions("com.obvelin.huawei.platform.api.storage");
		if (extensions != null) {
			for (IExtension e : extensions) {
				String pluginId = e.getContributor().getName();
				pluginExtensions.put(pluginId, e);
			}
		}
	}

	/**
	 * Creates a new instance of the first configuration element's class attribute on every call.
	 * It returns null when the plugin has no extension or no elements, or when instantiation
	 * fails, which is logged.
	 */
	IToolPreferenceStorage getToolPreferenceStorageImpl(String id) {
		IExtension ext = pluginExtensions.get(id);
		if (ext != null) {
			IConfigurationElement[] configs = ext.getConfigurationElements();
			if (configs.length != 0) {
				try {
					return (IToolPreferenceStorage) configs[0]
							.createExecutableExtension("class");
				} catch (CoreException e) {
					HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
				}
			}
		}

		return null;
	}

	@Override
	public boolean exportPreferences(String[] plugins, File file) {
		// True if at least one requested plugin had a storage implementation and none of them threw.
		boolean success = false;
		boolean failed = false;
		PreferenceStorageHelper helper = new PreferenceStorageHelper(file);
		// Plugins without a storage implementation are skipped and do not affect the result.
		// Example: for plugins {a, b} where only a has storage and it succeeds, the result is
		// true; if none has storage, it is false.
		for (String id : plugins) {
			IToolPreferenceStorage storage = getToolPreferenceStorageImpl(id);
			if (storage != null) {
				try {
					storage.exportPreferences(helper);
				} catch (Exception e) {
					HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
					failed = true;
				}
				success = true;
			}
		}
		// close() writes the file only if some storage saved data through the helper.
		helper.close();
		return success && !failed;
	}

	@Override
	public boolean importPreferences(String[] plugins, File file) {
		// Same result rules as export; the shared helper parses the file once, on the first load
		// call.
		boolean success = false;
		boolean failed = false;
		PreferenceStorageHelper helper = new PreferenceStorageHelper(file);
		for (String id : plugins) {
			IToolPreferenceStorage storage = getToolPreferenceStorageImpl(id);
			if (storage != null) {
				try {
					storage.importPreferences(helper);
				} catch (Exception e) {
					HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
					failed = true;
				}
				success = true;
			}
		}
		helper.close();
		return success && !failed;
	}

}
