/*
 * Points the p2 provisioning profile at the running installation's folder, and reads that profile
 * back. updateProfile takes the profile id from a bundle context property and falls back to a
 * fixed id, then gets the profile from the agent's profile registry. If the profile's cache
 * property already equals the install location path, ignoring case, nothing changes. Otherwise it
 * deletes a directory under the profile data directory, locks the profile, rewrites the install
 * folder, cache and roaming properties, saves the profile and unlocks it. getProfile repeats the
 * id lookup without changing anything, and getInstallDestination returns the install location's
 * absolute path.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.core.PlatformCoreActivator;

import java.io.File;

import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.p2.engine.EngineActivator;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.osgi.service.datalocation.Location;

public class P2Utils {
	/**
	 * Name of the directory that updateProfile deletes under the profile data directory.
	 */
	private static String DEFAULT_PREFERENCES_DIRNAME = StringConstants.decode("856865407720982734707");
	/**
	 * Fallback profile id, used when the property below is unset.
	 */
	private static String BUCKMINSTER = StringConstants.decode("80343454941683828890297714");
	/**
	 * Property key that is read from the bundle context and also set as a system property.
	 */
	private static String ECLIPSE_P2_PROFILE = StringConstants.decode("8832172937528445164687600416771833374272613");

	/**
	 * Any exception from service lookup, agent creation or the update is logged through
	 * HisiErrorLog and not rethrown, so callers get no sign of failure.
	 */
	public static void updateProfile() {
		try {
			PlatformCoreActivator activator = PlatformCoreActivator.getDefault();

			IProvisioningAgentProvider agentProvider = activator.getService(IProvisioningAgentProvider.class);

			// A null location asks the provider for its default agent location.
			IProvisioningAgent agent = agentProvider.createAgent(null);

			String profileId = activator.getBundle().getBundleContext().getProperty(ECLIPSE_P2_PROFILE);

			// Setting the system property as well means later bundle-context lookups of this key
			// return the same fallback id.
			if (null == profileId) {
				profileId = BUCKMINSTER;
				System.setProperty(ECLIPSE_P2_PROFILE, profileId);
			}

			updateProfile(agent, profileId);
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
	}

	private static void updateProfile(IProvisioningAgent agent, String profileId) {
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);

		IProfile profile = profileRegistry.getProfile(profileId);

		Location installLocation = (Location) ServiceHelper.getService(EngineActivator.getContext(),
				Location.class.getName(), Location.INSTALL_FILTER);

		// Only the URL path is used, so the install location is treated as a file location; its
		// absolute form is what gets compared and stored below.
		final File location = new File(installLocation.getURL().getPath());

		String propCache = profile.getProperty(IProfile.PROP_CACHE);

		// Example: a cache of "/OPT/tool" and a location of "/opt/tool" match, so the profile is
		// left as it is. A null cache property always goes on to the rewrite.
		if (propCache != null && propCache.equalsIgnoreCase(location.getAbsolutePath())) {
			return;
		}

		// Locking and property setters exist only on these internal types, so any other registry
		// or profile implementation is left unchanged.
		if (profile instanceof Profile && profileRegistry instanceof SimpleProfileRegistry) {
			SimpleProfileRegistry reg = (SimpleProfileRegistry) profileRegistry;
			Profile p = (Profile) profile;
			File profileDataDirectory = reg.getProfileDataDirectory(profileId);
			FileUtils.deleteAll(new File(profileDataDirectory, DEFAULT_PREFERENCES_DIRNAME));
			// The lock is held while the properties change and the registry saves them; the
			// finally block releases it even if updateProfile throws.
			reg.lockProfile(p);
			p.setProperty(IProfile.PROP_INSTALL_FOLDER, location.getAbsolutePath());
			p.setProperty(IProfile.PROP_CACHE, location.getAbsolutePath());
			p.setProperty(IProfile.PROP_ROAMING, Boolean.toString(true));
			try {
				reg.updateProfile(p);
			} finally {
				reg.unlockProfile(p);
			}
		}
	}
	
	public static IProfile getProfile() throws Exception{
		PlatformCoreActivator activator = PlatformCoreActivator.getDefault();

		IProvisioningAgentProvider agentProvider = activator.getService(IProvisioningAgentProvider.class);

		IProvisioningAgent agent = agentProvider.createAgent(null);

		String profileId = activator.getBundle().getBundleContext().getProperty(ECLIPSE_P2_PROFILE);

		if (null == profileId) {
			profileId = BUCKMINSTER;
			System.setProperty(ECLIPSE_P2_PROFILE, profileId);
		}
		
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);

		return profileRegistry.getProfile(profileId);
	}
	
	/**
	 * Looks up the install Location through the platform core bundle context, not the engine
	 * context used above, and converts the path the same way.
	 */
	public static String getInstallDestination(){
		Location installLocation = (Location) ServiceHelper.getService(PlatformCoreActivator.getBundleContext(),
				Location.class.getName(), Location.INSTALL_FILTER);
		File location = new File(installLocation.getURL().getPath());
		return location.getAbsolutePath();
	}
}
