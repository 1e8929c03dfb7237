/*
 * Runs IToolManager against real p2: a class-level fixture makes sure the installation has a
 * profile, then builds a temporary repository with a platform-update unit, a tool unit and the
 * bundle the tool requires. The tests find the tool in the folder and inside a zip, install and
 * query it, pass its build id to DeviceManager through a chip list, uninstall it, map paths to
 * repository URIs and expect a missing repository to throw.
 */
package com.obvelin.huawei.platform.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelin.huawei.platform.api.chips.Tool;
import com.obvelin.huawei.platform.core.IToolManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.internal.DeviceManager;
import com.obvelin.huawei.platform.core.internal.P2Utils;
import com.obvelin.huawei.platform.core.internal.StringConstants;
import com.obvelin.huawei.platform.core.internal.ToolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

public class ToolManagerTest {

	/**
	 * getToolInfo later reports one entry equal to this id without the suffix.
	 */
	static final String TOOL = "com.example.tool" + ToolManager.FEATURE_GROUP;

	static final String BUNDLE = "com.example.a";

	/**
	 * Absolute path of the repository folder, set once by the fixture and shared by every test.
	 */
	static String repository;

	private final IToolManager manager = PlatformCoreActivator.getDefault().getToolManager();

	/**
	 * The host's part: names the installation's profile as a p2-installed Eclipse does and creates
	 * it; then a repository with one platform unit and one tool that requires a bundle with its jar.
	 */
	@BeforeClass
	public static void createProfileAndRepository() throws Exception {
		BundleContext context = PlatformCoreActivator.getBundleContext();
		// If the framework lacks this property, the system property set below supplies it, because
		// BundleContext.getProperty falls back to system properties.
		String key = StringConstants.decode("8832172937528445164687600416771833374272613");
		String profileId = context.getProperty(key);
		if (profileId == null) {
			profileId = "TestProfile";
			System.setProperty(key, profileId);
		}
		// A null location gives an agent for the running system, so it sees the same profile
		// registry and repository managers as the installation.
		IProvisioningAgent agent = context.getService(context.getServiceReference(IProvisioningAgentProvider.class))
				.createAgent(null);
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		// Created only when missing, so reruns and an installation that already has a profile keep
		// theirs; install folder and cache both point where the manager installs.
		if (registry.getProfile(profileId) == null) {
			Map<String, String> properties = new HashMap<String, String>();
			properties.put(IProfile.PROP_INSTALL_FOLDER, P2Utils.getInstallDestination());
			properties.put(IProfile.PROP_CACHE, P2Utils.getInstallDestination());
			registry.addProfile(profileId, properties);
		}
		// Metadata and artifact repositories share one folder, so one path serves as the whole
		// repository.
		File folder = Files.createTempDirectory("repo").toFile();
		IMetadataRepository repo = ((IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME))
				.createRepository(folder.toURI(), "tools", IMetadataRepositoryManager.TYPE_SIMPLE_REPOSITORY, null);
		IArtifactRepository artifacts = ((IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME))
				.createRepository(folder.toURI(), "tools", IArtifactRepositoryManager.TYPE_SIMPLE_REPOSITORY, null);
		// The artifact is a jar holding only a manifest that names the bundle, enough for the
		// install to place plugins/com.example.a_1.0.0.jar.
		IArtifactKey artifact = artifacts.createArtifactKey("osgi.bundle", BUNDLE, Version.create("1.0.0"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", BUNDLE);
		manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		try (OutputStream out = artifacts.getOutputStream(artifacts.createArtifactDescriptor(artifact))) {
			new JarOutputStream(out, manifest).finish();
		}
		InstallableUnitDescription bundle = new InstallableUnitDescription();
		bundle.setId(BUNDLE);
		bundle.setVersion(Version.create("1.0.0"));
		// Providing its own id in the IU namespace is what lets the tool's requirement below be
		// met.
		bundle.setCapabilities(new IProvidedCapability[] { MetadataFactory
				.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, BUNDLE, Version.create("1.0.0")) });
		bundle.setTouchpointType(MetadataFactory.createTouchpointType("org.eclipse.equinox.p2.osgi", Version.create("1.0.0")));
		bundle.setArtifacts(new IArtifactKey[] { artifact });
		// The tool requires exactly version 1.0.0 of the bundle, so installing it must also bring
		// the bundle; the two feature units are marked by different decoded flag keys.
		repo.addInstallableUnits(Arrays.asList(unit(ToolManager.Platform_Updatble_Feature_Group, "341953090008327039971949"),
				unit(TOOL, "79617225355116", MetadataFactory.createRequirement(IInstallableUnit.NAMESPACE_IU_ID, BUNDLE,
						new VersionRange("[1.0.0,1.0.0]"), null, false, false)),
				MetadataFactory.createInstallableUnit(bundle)));
		agent.stop();
		repository = folder.getAbsolutePath();
	}

	/**
	 * Builds a feature unit with name id plus " name", the given flag as a decoded property key,
	 * com.example.a;com.example.b under another decoded key, and build.id T1.
	 */
	private static IInstallableUnit unit(String id, String flag, IRequirement... requirements) {
		InstallableUnitDescription description = new InstallableUnitDescription();
		description.setId(id);
		description.setVersion(Version.create("1.0.0"));
		description.setProperty(IInstallableUnit.PROP_NAME, id + " name");
		description.setProperty(StringConstants.decode(flag), StringConstants.decode("1953658213"));
		description.setProperty(StringConstants.decode("36034978083527504076355497587"), "com.example.a;com.example.b");
		description.setProperty("build.id", "T1");
		description.setCapabilities(new IProvidedCapability[] { MetadataFactory
				.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, id, Version.create("1.0.0")) });
		description.setRequirements(requirements);
		return MetadataFactory.createInstallableUnit(description);
	}

	@Test
	public void toolIsFoundInstalledAndUninstalled() throws Exception {
		IInstallableUnit unit = manager.findToolUnit(repository, new NullProgressMonitor());
		assertEquals(TOOL, unit.getId());

		// 0 means success; the jar under plugins/ shows the required bundle was installed along
		// with the tool.
		assertEquals(0, manager.installIU(repository, unit, new NullProgressMonitor()));
		assertTrue(new File(P2Utils.getInstallDestination(), "plugins/" + BUNDLE + "_1.0.0.jar").isFile());
		assertTrue(manager.getInstalledToolIUs().contains(unit));
		assertTrue(manager.getInstalledToolAndPlatformIUs().contains(unit));
		assertEquals(Arrays.asList(TOOL + " name"),
				Arrays.asList(manager.getToolNames(manager.collectFeatureTools(manager.getInstalledToolIUs()))));
		assertEquals("com.example.tool", manager.getToolInfo(unit).get(StringConstants.decode("26980")));
		Set<String> plugins = new HashSet<String>(Arrays.asList("com.example.a", "com.example.b"));
		// The semicolon-separated property becomes a set of two plug-in ids.
		assertEquals(plugins, manager.getToolPlugins(unit));
		assertEquals(unit, manager.findInstallIU(TOOL, "1.0.0"));

		// chips list the plug-ins of the installed tool whose build.id they name
		DeviceManager.getInstance().updateDevices(ChipLists.encrypt(
				"<chips><chip id='c1' name='A' productionLine='p'><tool id='T1' name='Tool'/></chip></chips>"), true, false);
		// Tool id T1 equals the fixture's build.id T1, so initChipsData fills containingPlugin
		// with that tool's two plug-ins.
		Tool tool = DeviceManager.getInstance().initChipsData().getChips().get(0).getToolList().get(0);
		assertEquals(plugins, new HashSet<String>(tool.getContainingPlugin()));

		assertEquals(0, manager.uninstallIU(unit, new NullProgressMonitor()));
		// Uninstall also returns 0, and the unit then drops out of the installed tools.
		assertFalse(manager.getInstalledToolIUs().contains(unit));
	}

	@Test
	public void toolIsFoundInAZippedRepository() throws Exception {
		File zip = File.createTempFile("repo", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only the top-level metadata files go in; the bundle jar under plugins/ is left out,
			// and finding the unit does not need it.
			for (File file : new File(repository).listFiles(File::isFile)) {
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
			}
		}
		// getSite turns the .zip path into a jar: URI, so the same search runs inside the archive.
		assertEquals(TOOL, manager.findToolUnit(zip.getAbsolutePath(), new NullProgressMonitor()).getId());
	}

	@Test
	public void platformUpdateIsFoundInTheRepository() throws Exception {
		IInstallableUnit unit = manager.findPlatformUpdatableUnit(repository, new NullProgressMonitor());
		assertEquals(ToolManager.Platform_Updatble_Feature_Group, unit.getId());
	}

	@Test
	public void siteMapsPathsAndArchives() {
		// A plain path maps to its file URI whether or not it exists; a .zip path is wrapped as
		// jar:file:/tmp/no-repo.zip!/.
		assertEquals(new File("/tmp/no-repo").toURI(), manager.getSite("/tmp/no-repo"));
		assertEquals(URI.create("jar:" + new File("/tmp/no-repo.zip").toURI() + "!/"), manager.getSite("/tmp/no-repo.zip"));
	}

	@Test(expected = ProvisionException.class)
	public void missingRepositoryThrows() throws Exception {
		manager.findToolUnit("/tmp/no-repo", new NullProgressMonitor());
	}
}
