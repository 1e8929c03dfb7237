/*
 * Wraps Eclipse p2 provisioning to find, list, install and uninstall units that their properties
 * mark as tools or as the platform. Installed units are read from the profile given by P2Utils,
 * sorted into tool and platform groups, and kept in four instance lists; the getters fill these
 * lazily whenever they find a list empty. installIU and uninstallIU each create a fresh
 * provisioning agent, build a profile change request and pass it to planAndExecute, which maps
 * planner and engine results to exit codes. Both clear the cached lists afterwards, so the next
 * read reloads them. Repository addresses pass through normalizeToURI before p2 loads them.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.core.IToolManager;
import com.obvelin.huawei.platform.core.Messages;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.ToolDescriptor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.internal.p2.director.ProfileChangeRequest;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IPhaseSet;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.query.Collector;
import org.eclipse.equinox.p2.query.ExpressionMatchQuery;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.util.NLS;

public class ToolManager implements IToolManager {
	/**
	 * The decoded values below serve as map keys, property names, id suffixes, the profile-id
	 * property name and a fallback profile id in the methods that follow.
	 */
	private static String COPYRIGHT = StringConstants.decode("1834257714965148821620");
	private static String TRUE = StringConstants.decode("1953658213");
	private static String ID_FEATURE_GROUP = StringConstants.decode("10094463917596447559979757208760261063223131799725371439");
	private static String BUCKMINSTER = StringConstants.decode("80343454941683828890297714");
	private static String COM_OBVELIN_HUAWEI_PLATFORM_CORE = StringConstants.decode("44975845576599891314511085142816151461019359216123777208932144120131455251045");
	public static final String Platform_Updatble_Feature = "com.obvelin.huawei.platform.update.feature";
	public static final String Platform_Updatble_Feature_Group = "com.obvelin.huawei.platform.update.feature.feature.group";
	private static String ID = StringConstants.decode("26980");
	private static String ZIP = StringConstants.decode("779774320");
	private static String TOOL_PLUGINS = StringConstants.decode("36034978083527504076355497587");
	public static String FEATURE_GROUP = StringConstants.decode("941103490146189284522303861781872");
	private static String ECLIPSE_P2_PROFILE = StringConstants.decode("8832172937528445164687600416771833374272613");
	private static String LICENSE = StringConstants.decode("30515173109166949");
	private static String PLATFORM_PROPERTY = StringConstants.decode("341953090008327039971949");
	private static String JAR = StringConstants.decode("778723698");
	private static String TOOL_PROPERTY = StringConstants.decode("79617225355116");
	private static String VERSION = StringConstants.decode("33325589488824174");
	/**
	 * Return codes of planAndExecute, and so of installIU and uninstallIU. EXIT_FORCED means the
	 * plan or the run was cancelled and EXIT_OK means it completed; errors are thrown as
	 * CoreException instead.
	 */
	public static final int EXIT_FORCED = 2;
	public static final int EXIT_FAIL = 1;
	public static final int EXIT_OK = 0;
	/**
	 * Caches of the current profile. The IU lists hold every matching unit, while the descriptor
	 * lists hold only feature-group units. An empty list counts as not yet loaded, so a profile
	 * with no tools is reread on every call.
	 */
	private final List<IInstallableUnit> installedToolIUs = new ArrayList<IInstallableUnit>();
	private final List<IInstallableUnit> installedPlatformIUs = new ArrayList<IInstallableUnit>();
	private final List<ToolDescriptor> installedTools = new ArrayList<ToolDescriptor>();
	private final List<ToolDescriptor> installedPlatforms = new ArrayList<ToolDescriptor>();

	/**
	 * Empties all four caches so that the lazy getters reload from the profile on their next use;
	 * install and uninstall call this in their finally blocks.
	 */
	public void clearInstalledInformation() {
		installedToolIUs.clear();
		installedPlatformIUs.clear();
		installedTools.clear();
		installedPlatforms.clear();
	}

	/**
	 * Rebuilds the caches from every unit available in the profile. Because of the continue, a
	 * unit found to be a tool is never tested as a platform, so a unit carrying both markers lands
	 * only in the tool lists. A failure on one unit is logged and the loop moves on. A failure of
	 * the whole query is logged and leaves the lists as far as they got.
	 */
	private void initInstalledInformation() {
		clearInstalledInformation();
		try {
			IProfile profile = P2Utils.getProfile();
			// With no profile, all caches stay empty.
			if (profile == null)
				return;
			IQueryResult result = profile.available(
					QueryUtil.createIUAnyQuery(), null);
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				IInstallableUnit unit = (IInstallableUnit) iter.next();
				try {
					if(isToolUnit(unit)) {
						installedToolIUs.add(unit);
						if(unit.getId().endsWith(FEATURE_GROUP)) {
							installedTools.add(new ToolDescriptor(unit));
						}
						continue;
					}
					if(isPlatformUnit(unit)) {
						installedPlatformIUs.add(unit);
						if(unit.getId().endsWith(FEATURE_GROUP)) {
							installedPlatforms.add(new ToolDescriptor(unit));
						}
						continue;
					}
				} catch (Exception e) {
					HisiErrorLog.getInstance(
							PlatformCoreActivator.getDefault()).logError(
							e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault())
					.logError(e.getMessage(), e);
		}
	}

	public Map<String, String> getToolInfo(IInstallableUnit iu) {
		Map<String, String> map = new HashMap<String, String>();
		String id = iu.getId();
		if(id.endsWith(FEATURE_GROUP)) {
			// Cuts a fixed 14 characters from the end; findPlatformUpdatableUnit trims ids the
			// same way.
			id = id.substring(0, id.length() - 14);
		}
		map.put(ID, id);
		if (iu.getVersion() != null)
			map.put(VERSION, iu.getVersion().toString());
		if (iu.getCopyright() != null)
			map.put(COPYRIGHT, iu.getCopyright().getBody());
		if ((iu.getLicenses() != null) && (iu.getLicenses().size() > 0)) {
			// only the first license is recorded
			for (Iterator itor = iu.getLicenses().iterator(); itor.hasNext();) {
				map.put(LICENSE, ((ILicense) itor.next()).getBody());
				break;
			}
		}
		Map<String, String> props = iu.getProperties();
		if (props != null) {
			for (String key: props.keySet()) {
				map.put(key, props.get(key));
			}
		}
		return map;
	}

	/**
	 * Returns the first platform feature descriptor in the profile's query order, loading the
	 * cache if it is empty, or null when the profile has none.
	 */
	public ToolDescriptor findPlatformTool() throws Exception {
		if(installedPlatforms.size() == 0) {
			initInstalledInformation();
		}
		if(installedPlatforms.size() == 0) {
			return null;
		}
		return installedPlatforms.get(0);
	}

	/**
	 * Looks up an installed unit by id and version in the P2Utils profile. When Version.create
	 * returns null, the id-only query is wrapped so that the latest matching unit is picked;
	 * otherwise the first match is returned, or null if there is none.
	 */
	public IInstallableUnit findInstallIU(String id, String ver)
			throws Exception {
		IProfile profile = P2Utils.getProfile();
		Version version = Version.create(ver);
		IQuery<IInstallableUnit> query = QueryUtil.createIUQuery(id, version);
		if (version == null) {
			query = QueryUtil.createLatestQuery(query);
		}
		IQueryResult<IInstallableUnit> roots = profile.query(query, null);
		if (!roots.isEmpty())
			return roots.iterator().next();

		return null;
	}

	/**
	 * Installs iu from the repository at url into the profile named by the ECLIPSE_P2_PROFILE
	 * property. The unit is marked as a profile root, and both the install folder and the cache
	 * point at P2Utils.getInstallDestination.
	 */
	public int installIU(String url, IInstallableUnit iu,
			IProgressMonitor monitor) throws Exception {
		P2Utils.updateProfile();
		URI site = getSite(url);
		PlatformCoreActivator activator = PlatformCoreActivator.getDefault();
		IProvisioningAgentProvider agentProvider = activator
				.getService(IProvisioningAgentProvider.class);
		IProvisioningAgent agent = agentProvider.createAgent(null);
		String profileId = activator.getBundle().getBundleContext().getProperty(
				ECLIPSE_P2_PROFILE);
		// Without the property, a fixed fallback id is used and written to the system properties,
		// so later lookups of the same key in this JVM get the same id.
		if (profileId == null) {
			profileId = BUCKMINSTER;
			System.setProperty(ECLIPSE_P2_PROFILE, profileId);
		}
		IProfileRegistry profileRegistry = (IProfileRegistry) agent
				.getService(IProfileRegistry.SERVICE_NAME);
		try {
			IProfile profile = profileRegistry.getProfile(profileId);
			ProfileChangeRequest request = new ProfileChangeRequest(profile);
			request.setInstallableUnitProfileProperty(iu,
					IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
			request.setProfileProperty(
					IProfile.PROP_INSTALL_FOLDER, P2Utils
							.getInstallDestination());
			request.setProfileProperty(
					IProfile.PROP_CACHE, P2Utils
							.getInstallDestination());

			request.add(iu);
			// The provisioning context lists the site and the local install destination as
			// artifact repositories.
			return planAndExecute(agent, profile, request, createContext(agent,
					site), monitor);
		} finally {
			// The agent is stopped and the provider service released even when planning throws.
			// The caches are cleared because the profile may have changed.
			agent.stop();
			activator.ungetService(agentProvider);
			clearInstalledInformation();
		}
	}

	/**
	 * Creates an agent with a null location, which p2 treats as the running system. Errors are
	 * printed and null is returned, so callers must check for null and stop the agent themselves.
	 */
	public IProvisioningAgent getAgent() {
		P2Utils.updateProfile();
		PlatformCoreActivator activator = PlatformCoreActivator.getDefault();
		IProvisioningAgent agent = null;
		try {
			IProvisioningAgentProvider agentProvider = activator
					.getService(IProvisioningAgentProvider.class);
			agent = agentProvider.createAgent(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return agent;
	}

	/**
	 * Throws IllegalArgumentException when the string can be read neither as a URL nor as a file
	 * path.
	 */
	public URI getSite(String url) {
		return normalizeToURI(url);
	}

	/**
	 * Removes iu from the profile. Unlike installIU, it passes a null provisioning context to the
	 * planner and does not call P2Utils.updateProfile first.
	 */
	public int uninstallIU(IInstallableUnit iu, IProgressMonitor monitor)
			throws Exception {
		PlatformCoreActivator activator = PlatformCoreActivator.getDefault();
		IProvisioningAgentProvider agentProvider = activator
				.getService(IProvisioningAgentProvider.class);
		IProvisioningAgent agent = agentProvider.createAgent(null);

		String profileId = activator.getBundle().getBundleContext().getProperty(
				ECLIPSE_P2_PROFILE);
		if (profileId == null) {
			profileId = BUCKMINSTER;
			System.setProperty(ECLIPSE_P2_PROFILE, profileId);
		}
		IProfileRegistry profileRegistry = (IProfileRegistry) agent
				.getService(IProfileRegistry.SERVICE_NAME);
		try {
			IProfile profile = profileRegistry.getProfile(profileId);
			ProfileChangeRequest request = new ProfileChangeRequest(profile);
			request.setInstallableUnitProfileProperty(iu,
					IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());

			request.remove(iu);
			return planAndExecute(agent, profile, request, null, monitor);
		} finally {
			agent.stop();
			activator.ungetService(agentProvider);
			clearInstalledInformation();
		}
	}

	/**
	 * Returns the live cache list, so later clears show through and any change a caller makes
	 * alters the cache.
	 */
	public List<IInstallableUnit> getInstalledToolIUs() {
		if(installedToolIUs.size() == 0) {
			initInstalledInformation();
		}
		return installedToolIUs;
	}

	/**
	 * Reloads when either list is empty, so a profile with tools but no platform is reread on
	 * every call. Returns a new list with tools first.
	 */
	public List<IInstallableUnit> getInstalledToolAndPlatformIUs() {
		if(installedToolIUs.size() == 0 || installedPlatformIUs.size() == 0) {
			initInstalledInformation();
		}
		List<IInstallableUnit> list = new ArrayList<IInstallableUnit>();
		list.addAll(installedToolIUs);
		list.addAll(installedPlatformIUs);
		return list;
	}

	/**
	 * Gets a plan from the planner and runs it through the engine with the collect, unconfigure,
	 * uninstall, property, install and configure phases. Each status is checked before going on,
	 * so a failed plan never reaches the engine.
	 */
	static int planAndExecute(IProvisioningAgent agent, IProfile profile,
			ProfileChangeRequest request, ProvisioningContext context,
			IProgressMonitor monitor) throws CoreException {
		IPlanner planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
		IProvisioningPlan plan = planner.getProvisioningPlan(request, context, monitor);
		IStatus status = plan.getStatus();
		// A cancelled plan maps to EXIT_FORCED and an error is thrown. Warnings and info go on to
		// execution.
		if (status.getSeverity() == IStatus.CANCEL) {
			return EXIT_FORCED;
		}
		if (status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		}
		IPhaseSet set = PhaseSetFactory.createPhaseSetIncluding(new String[] {
				PhaseSetFactory.PHASE_COLLECT, PhaseSetFactory.PHASE_UNCONFIGURE,
				PhaseSetFactory.PHASE_UNINSTALL, PhaseSetFactory.PHASE_PROPERTY,
				PhaseSetFactory.PHASE_INSTALL, PhaseSetFactory.PHASE_CONFIGURE });
		IEngine engine = (IEngine) agent.getService(IEngine.SERVICE_NAME);
		status = engine.perform(plan, set, monitor);
		// The same mapping applies to the engine result, and anything else returns EXIT_OK.
		if (status.getSeverity() == IStatus.CANCEL) {
			return EXIT_FORCED;
		}
		if (status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		}
		return EXIT_OK;
	}

	/**
	 * Artifact repositories are the remote site first and the local install destination second; no
	 * metadata repositories are set here.
	 */
	static ProvisioningContext createContext(IProvisioningAgent agent, URI site)
	throws URISyntaxException {
		URI dest = new File(P2Utils.getInstallDestination()).toURI();
		URI[] repoLocations = new URI[] { site, dest };
		ProvisioningContext context = new ProvisioningContext(agent);
		context.setArtifactRepositories(repoLocations);
		return context;
	}

	/**
	 * Finds the unit named iuName, with FEATURE_GROUP appended if it is missing, at the given
	 * version. It takes the latest match from the repository at site, or from every repository the
	 * manager knows when site is null. If that finds nothing it falls back to the profile, and it
	 * throws when the profile has no match either. Progress is split as 80 ticks for loading and
	 * 10 for each query.
	 */
	@SuppressWarnings("restriction")
	static IQueryResult<IInstallableUnit> getRootIUs(
			IProvisioningAgent agent,
			URI site,
			IProfile profile,
			String iuName,
			Version version,
			IProgressMonitor monitor) throws Exception {
		if(!iuName.endsWith(FEATURE_GROUP)) {
			iuName = iuName + FEATURE_GROUP;
		}
		IQuery<IInstallableUnit> query = QueryUtil.createIUQuery(iuName, version);
		SubMonitor subMon = SubMonitor.convert(monitor, 100);
		IMetadataRepositoryManager repoManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IQueryable<IInstallableUnit> source;
		if (site == null) {
			source = repoManager;
			// Counts the loading share as done when nothing is loaded, so the monitor's total of
			// 100 still adds up.
			subMon.worked(80);
		} else {
			source = repoManager.loadRepository(site, subMon.newChild(80));
		}
		IQueryResult<IInstallableUnit> roots = source.query(QueryUtil
				.createLatestQuery(query), subMon.newChild(10));
		if (roots.isEmpty()) {
			roots = profile.query(query, subMon.newChild(10));
		}
		if (roots.isEmpty()) {
			throw new Exception(Messages.ToolManager_1);
		}
		return roots;
	}

	/**
	 * Encodes spaces as %20, lets makeLocalURIString rewrite local locations, and parses the
	 * result as a URL. A string that still is not a valid URL is read as a file path instead.
	 */
	static URI normalizeToURI(String surl) {
		URL url;
		try {
			surl = surl.replace(" ", "%20");
			surl = makeLocalURIString(surl);
			url = new URL(surl);
		} catch (MalformedURLException e) {
			try {
				url = new File(surl).toURI().toURL();
			} catch (MalformedURLException e2) {
				throw new IllegalArgumentException(NLS.bind(Messages.ToolManager_0, surl));
			}
		}
		return URI.create(url.toString());
	}

	/**
	 * Lists the root features at url and returns the first one marked as a tool. If none is a tool
	 * it returns the first feature, and it returns null when the site has none.
	 */
	public IInstallableUnit findToolUnit(String url, IProgressMonitor monitor) throws Exception {
		IInstallableUnit[] units = listRootIUs(url, monitor);
		if(units == null || units.length == 0) {
			return null;
		}
		for(IInstallableUnit iu: units) {
			if(isToolUnit(iu)) {
				return iu;
			}
		}
		return units[0];
	}

	/**
	 * Lists the latest version of each feature group, taken from the running profile when site is
	 * null and from the repository at url otherwise. A fresh agent is created for each call and
	 * stopped in finally.
	 */
	IInstallableUnit[] listRootIUs(String url, IProgressMonitor monitor) throws Exception {
		URI site = getSite(url);
		PlatformCoreActivator activator = PlatformCoreActivator.getDefault();
		IProvisioningAgentProvider agentProvider = activator
				.getService(IProvisioningAgentProvider.class);
		IProvisioningAgent agent = agentProvider.createAgent(null);

		IQueryResult<IInstallableUnit> roots = null;
		SubMonitor subMon = SubMonitor.convert(monitor, 10);
		try {
			if (site == null) {
				IProfileRegistry registry = (IProfileRegistry) agent
						.getService(IProfileRegistry.SERVICE_NAME);
				// SELF names the profile of the running instance. Without it the result is
				// empty.
				IProfile runningInstanceProfile = registry.getProfile(IProfileRegistry.SELF);
				if (runningInstanceProfile != null) {
					roots = runningInstanceProfile.query(QueryUtil
							.createLatestQuery(new FeatureQuery()),
							subMon.newChild(10));
				} else {
					roots = Collector.emptyCollector();
				}
			}else{
				roots = getRoots(agent, subMon, site);
			}
			return roots.toArray(IInstallableUnit.class);
		} finally {
			agent.stop();
			activator.ungetService(agentProvider);
			subMon.done();
		}
	}

	/**
	 * Loads the repository using 8 of the caller's 10 ticks and runs the query with the remaining
	 * 2.
	 */
	static IQueryResult<IInstallableUnit> getRoots(
			IProvisioningAgent agent,
			final SubMonitor subMon,
			URI site) throws Exception {
		IMetadataRepositoryManager repoManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IQueryable<IInstallableUnit> queriable = repoManager.loadRepository(site, subMon.newChild(8));
		return queriable.query(QueryUtil.createLatestQuery(new FeatureQuery()),
				subMon.newChild(2));
	}

	/**
	 * Returns s unchanged when it does not parse as a URI.
	 */
	static String makeLocalURIString(String s) {
		try {
			URI uri = URIUtil.fromString(s);
			return URIUtil.toUnencodedString(localRepoURIHelper(uri));
		} catch (URISyntaxException e) {
		}
		return s;
	}

	/**
	 * Turns a location into a URI that p2 can load. With no scheme, the path is resolved against
	 * the working directory into an absolute file URI. A one-letter scheme, such as "c" in
	 * "c:/repo", is taken as a drive letter and read as a file. Any other non-file scheme passes
	 * through untouched.
	 */
	static URI localRepoURIHelper(URI location) {
		if (location == null) {
			return null;
		}
		if (location.getScheme() == null) {
			location = new File(location.getPath()).getAbsoluteFile().toURI();
		} else if (location.getScheme().length() == 1) {
			location = new File(URIUtil.toUnencodedString(location)).toURI();
		} else if (!(FILE_SCHEME.equalsIgnoreCase(location.getScheme()))) {
			return location;
		}
		// Only a file URI whose lower-cased form ends with the JAR or ZIP constant is wrapped by
		// toJarURI; every other file URI is returned as it is.
		String lowerCaseForm = location.toString().toLowerCase();
		if (!lowerCaseForm.endsWith(JAR)
				&& !lowerCaseForm.endsWith(ZIP)) {
			return location;
		}
		return URIUtil.toJarURI(location, null);
	}

	/**
	 * Compared, ignoring case, against URI schemes in localRepoURIHelper.
	 */
	static protected final String FILE_SCHEME = "file";

	/**
	 * Matches units against the ID_FEATURE_GROUP expression with no parameters. Callers wrap it in
	 * createLatestQuery, so only the newest version of each id is kept.
	 */
	static class FeatureQuery extends ExpressionMatchQuery<IInstallableUnit> {
		public FeatureQuery() {
			super(IInstallableUnit.class, ID_FEATURE_GROUP,
					new Object[0]);
		}
	}

	/**
	 * A tool unit has TOOL_PROPERTY equal to TRUE, ignoring case, and an id that ToolFilter does
	 * not exclude.
	 */
	public boolean isToolUnit(IInstallableUnit unit) {
		String p = unit.getProperty(TOOL_PROPERTY);
		if (TRUE.equalsIgnoreCase(p) && !ToolFilter.isHiToolFilterIU(unit.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * A platform unit needs only PLATFORM_PROPERTY equal to TRUE, ignoring case; no filter
	 * applies.
	 */
	public boolean isPlatformUnit(IInstallableUnit unit) {
		String p = unit.getProperty(PLATFORM_PROPERTY);
		if (TRUE.equalsIgnoreCase(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Splits the TOOL_PLUGINS property on semicolons into a set, so duplicates collapse: "a;b;a"
	 * gives {a, b}, while "a;;b" also keeps an empty string. A missing property gives an empty
	 * set.
	 */
	public Set<String> getToolPlugins(IInstallableUnit iu) {
		Set<String> list = new HashSet<String>();
		String plugins = iu.getProperty(TOOL_PLUGINS);
		if(plugins != null) {
			String[] arr = plugins.split(";");
			for(String p: arr) {
				list.add(p);
			}
		}
		return list;
	}

	public String[] getToolNames(List<ToolDescriptor> tools) {
		List<String> names = new ArrayList<String>();
		for(ToolDescriptor t : tools) {
			names.add(t.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Returns the live cached tool descriptor list, loading it first when it is empty.
	 */
	public List<ToolDescriptor> collectFeatureTools(List<IInstallableUnit> installIUs) {
		if(installedTools.size() == 0) {
			initInstalledInformation();
		}
		return installedTools;
	}

	/**
	 * Builds a new list of tool descriptors followed by platform descriptors, reloading when
	 * either cache is empty.
	 */
	public List<ToolDescriptor> collectFeatureToolsAndPlatform(
			List<IInstallableUnit> installIUs) {
		if(installedTools.size() == 0 || installedPlatforms.size() == 0) {
			initInstalledInformation();
		}
		List<ToolDescriptor> list = new ArrayList<ToolDescriptor>();
		list.addAll(installedTools);
		list.addAll(installedPlatforms);
		return list;
	}

	/**
	 * Returns the listed feature whose trimmed id equals Platform_Updatble_Feature. If none
	 * matches it falls back to the first listed feature, and it returns null when nothing is
	 * listed.
	 */
	public IInstallableUnit findPlatformUpdatableUnit(String url,
			IProgressMonitor monitor) throws Exception {

		IInstallableUnit[] units = listRootIUs(url, monitor);
		if(units == null || units.length == 0) {
			return null;
		}
		for(IInstallableUnit iu: units) {
			String id = iu.getId();
			if(id.endsWith(FEATURE_GROUP)) {
				id = id.substring(0, id.length() - 14);
			}
			if(id.equals(Platform_Updatble_Feature)) {
				return iu;
			}
		}
		return units[0];
	}
}
