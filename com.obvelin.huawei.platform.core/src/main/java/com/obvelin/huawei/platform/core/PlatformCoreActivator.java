package com.obvelin.huawei.platform.core;

import com.obvelin.huawei.platform.api.IHisiLogManager;
import com.obvelin.huawei.platform.core.internal.HisiErrorLog;
import com.obvelin.huawei.platform.core.internal.HisiLogManager;
import com.obvelin.huawei.platform.core.internal.ToolManager;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The core plug-in: registers the log manager service and hands out the tool manager and the
 * services that its p2 calls use.
 */
public class PlatformCoreActivator extends AbstractUIPlugin {

	private static final String TEMP_FILE = "chips.xml"; //$NON-NLS-1$

	private static PlatformCoreActivator plugin;

	private static BundleContext context;

	/**
	 * The reference behind each service handed out by getService, so ungetService releases it. A
	 * service got twice keeps its one reference, which the framework counts.
	 */
	private final Map<Object, ServiceReference<?>> services = new IdentityHashMap<Object, ServiceReference<?>>();

	private IToolManager toolManager;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		plugin = this;
		context = bundleContext;
		bundleContext.registerService(IHisiLogManager.class, new HisiLogManager(), null);
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		plugin = null;
		context = null;
		super.stop(bundleContext);
	}

	public static PlatformCoreActivator getDefault() {
		return plugin;
	}

	public static BundleContext getBundleContext() {
		return context;
	}

	/**
	 * Gets a service through this bundle's context; release it with ungetService.
	 */
	public <T> T getService(Class<T> clazz) {
		ServiceReference<T> reference = context.getServiceReference(clazz);
		T service = reference == null ? null : context.getService(reference);
		if (service == null) {
			throw new IllegalStateException(NLS.bind(Messages.PlatformCoreActivator_0, clazz.getName()));
		}
		synchronized (services) {
			services.put(service, reference);
		}
		return service;
	}

	public void ungetService(Object service) {
		ServiceReference<?> reference;
		synchronized (services) {
			reference = services.get(service);
		}
		if (reference == null) {
			HisiErrorLog.getInstance(this).logWarning(NLS.bind(Messages.PlatformCoreActivator_1, service));
			return;
		}
		context.ungetService(reference);
	}

	/**
	 * The file in the plug-in's state location that an imported chip list is decrypted into.
	 */
	public File getTempFile() {
		return getStateLocation().append(TEMP_FILE).toFile();
	}

	public synchronized IToolManager getToolManager() {
		if (toolManager == null) {
			toolManager = new ToolManager();
		}
		return toolManager;
	}
}
