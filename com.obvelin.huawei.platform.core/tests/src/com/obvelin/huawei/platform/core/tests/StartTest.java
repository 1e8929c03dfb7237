/*
 * Checks that the core bundle is active, that its activator has run and registered the log manager
 * service, and that the bundle contributes StartUP through org.eclipse.ui.startup.
 */
package com.obvelin.huawei.platform.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obvelin.huawei.platform.api.IHisiLogManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.StartUP;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class StartTest {

	@Test
	public void bundleStartsAndRegistersItsParts() {
		Bundle bundle = Platform.getBundle("com.obvelin.huawei.platform.core");
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(PlatformCoreActivator.getDefault());
		assertNotNull(PlatformCoreActivator.getBundleContext().getServiceReference(IHisiLogManager.class));

		String startup = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.startup")) {
			// Only elements the core bundle contributes count; were there several, the last one's
			// class would be the one compared.
			if (bundle.getSymbolicName().equals(element.getContributor().getName())) {
				startup = element.getAttribute("class");
			}
		}
		assertEquals(StartUP.class.getName(), startup);
	}
}
