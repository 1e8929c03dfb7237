/*
 * Runs as an Eclipse application that turns its command-line arguments into one call on a core
 * service, then prints the result to standard output. The device manager, the tool manager and a
 * shared no-op progress monitor are fetched on every run. The first two arguments choose the
 * command, and later arguments are passed to the service as file paths, ids or names. Any
 * exception ends the run with a printed message and exit code 1.
 */
package com.obvelin.huawei.platform.example;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.IHisiLogManager;
import com.obvelin.huawei.platform.api.chips.Chip;
import com.obvelin.huawei.platform.api.chips.Tool;
import com.obvelin.huawei.platform.core.IToolManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.ToolDescriptor;
import com.obvelin.huawei.platform.core.externaltools.ToolsLoader;
import com.obvelin.huawei.platform.core.externaltools.model.ExternalTool;
import com.obvelin.huawei.platform.core.internal.DeviceManager;
import com.obvelin.huawei.platform.core.internal.PreferenceStorageManager;
import com.obvelin.huawei.platform.core.internal.PreferenceUtils;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.osgi.framework.BundleContext;

/**
 * The caller's part: one command per service of the core plug-in, each a thin call and a print of
 * what came back.
 */
public class ExampleApplication implements IApplication {

	/**
	 * Printed for any first and second arguments that match no command; each form gives the exact
	 * argument order the run method reads.
	 */
	private static final String USAGE = "devices import <file> [replace] | devices list | devices select <name> | "
			+ "devices popup <true|false> | devices add-tool <toolBuildID> <entries> | "
			+ "devices add-test-tool <toolBuildID> <chipId>... | tools list | tools find <repository> | "
			+ "tools platform <repository> | tools install <repository> | tools uninstall <id> [version] | "
			+ "prefs export <file> <pluginId>... | prefs import <file> <pluginId>... | external [subPath] | log <message>";

	@Override
	public Object start(IApplicationContext context) {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		try {
			run(args);
			return EXIT_OK;
		} catch (Exception e) {
			System.out.println("error: " + e.getMessage());
			// Only the exception message is printed, with no stack trace, so a missing argument
			// shows up as an index message.
			return Integer.valueOf(1);
		}
	}

	private void run(String[] args) throws Exception {
		// Missing words become empty strings, so a run with no arguments builds the key " " and
		// falls through to the usage line.
		String command = args.length > 0 ? args[0] : "";
		String subcommand = args.length > 1 ? args[1] : "";
		IDeviceManager devices = DeviceManager.getInstance();
		IToolManager tools = PlatformCoreActivator.getDefault().getToolManager();
		NullProgressMonitor monitor = new NullProgressMonitor();
		// The two words are joined with one space, so "devices list" matches a case, while
		// "external" or "log" followed by anything else matches none and is handled in the default
		// branch.
		switch (command + " " + subcommand) {
		case "devices import":
			// Replace mode is on only when the fourth argument is exactly "replace"; any other
			// word or none passes false.
			devices.updateDevices(new File(args[2]), args.length > 3 && "replace".equals(args[3]), false);
			// The imported-chip-list flag is set after every import, so "devices list" and "prefs
			// import" report true afterwards.
			PreferenceUtils.updateAlsoImportedChipListFile(true);
			System.out.println("imported: " + devices.getAllDevices());
			break;
		case "devices list":
			System.out.println("devices: " + devices.getAllDevices());
			for (Chip chip : devices.initChipsData().getChips()) {
				System.out.println("chip " + chip.getId() + " " + chip.getName() + " " + chip.getProductionLine());
				for (Tool tool : chip.getToolList()) {
					System.out.println("  tool " + tool.getId() + " " + tool.getName() + " param=" + tool.getParam()
							+ " plug-ins=" + tool.getContainingPlugin());
				}
			}
			// Shows the current device together with the manager's check that it is among the
			// listed chips.
			System.out.println("current: " + devices.getCurrentDevice() + " (listed: " + devices.ifContainCurrentChip() + ")");
			System.out.println("chip list imported: " + PreferenceUtils.isAlsoImportedChipListFile());
			break;
		case "devices select":
			IDeviceChangedListener listener = chip -> System.out
					.println("device changed: " + (chip == null ? null : chip.getId() + " " + chip.getName()));
			// The listener is registered only around setCurrentDevice and removed right after, so
			// it prints only change notifications delivered during that call.
			devices.addDeviceChangedListener(listener);
			devices.setCurrentDevice(args[2]);
			devices.removeDeviceChangedListener(listener);
			System.out.println("current: " + devices.getCurrentDevice());
			break;
		case "devices popup":
			devices.updateDevicePopup(Boolean.parseBoolean(args[2]));
			System.out.println("need popup: " + devices.needPopupDevice() + ", set: " + devices.isSetPopupDevice());
			break;
		case "devices add-tool":
			devices.combinedNewToolSuiltableChips(args[2], args[3]);
			System.out.println("devices: " + devices.getAllDevices());
			break;
		case "devices add-test-tool":
			// The argument order differs from add-tool: "devices add-test-tool B1 c1 c2" passes
			// the array [c1, c2] first and B1 second.
			devices.combinedNewTestToolSuiltableChips(Arrays.copyOfRange(args, 3, args.length), args[2]);
			System.out.println("devices: " + devices.getAllDevices());
			break;
		case "tools list":
			for (IInstallableUnit unit : tools.getInstalledToolAndPlatformIUs()) {
				System.out.println((tools.isPlatformUnit(unit) ? "platform " : "tool ") + unit.getId() + " "
						+ unit.getVersion() + " plug-ins=" + tools.getToolPlugins(unit) + " info=" + tools.getToolInfo(unit));
			}
			ToolDescriptor platform = tools.findPlatformTool();
			System.out.println("tool names: " + Arrays.toString(tools.getToolNames(tools.collectFeatureTools(null))));
			System.out.println("platform: " + (platform == null ? null : platform.getName()));
			break;
		case "tools find":
			print(tools.findToolUnit(args[2], monitor));
			break;
		case "tools platform":
			print(tools.findPlatformUpdatableUnit(args[2], monitor));
			break;
		case "tools install":
			// The same repository argument is used both to look up the unit and to install it, and
			// the unit is printed before the install result.
			IInstallableUnit unit = tools.findToolUnit(args[2], monitor);
			print(unit);
			System.out.println("install: " + tools.installIU(args[2], unit, monitor));
			break;
		case "tools uninstall":
			// The version is optional and is passed as null when only the id is given.
			IInstallableUnit installed = tools.findInstallIU(args[2], args.length > 3 ? args[3] : null);
			print(installed);
			System.out.println("uninstall: " + tools.uninstallIU(installed, monitor));
			break;
		case "prefs export":
			// Plug-in ids run from the fourth argument to the end, so "prefs export out.xml a b"
			// exports ids a and b to out.xml.
			System.out.println("exported: " + PreferenceStorageManager.getInstance()
					.exportPreferences(Arrays.copyOfRange(args, 3, args.length), new File(args[2])));
			break;
		case "prefs import":
			System.out.println("imported: " + PreferenceStorageManager.getInstance()
					.importPreferences(Arrays.copyOfRange(args, 3, args.length), new File(args[2])));
			System.out.println("chip list imported: " + PreferenceUtils.isAlsoImportedChipListFile());
			break;
		default:
			// For "external" the second word is the optional sub-path searched in the external
			// folder, not a subcommand.
			if ("external".equals(command)) {
				for (ExternalTool tool : ToolsLoader.instance.getExternalTools()) {
					System.out.println("tool " + tool.getNameENAttr() + " (" + tool.getNameCNAttr() + ") exe="
							+ tool.getExePath() + " chip=" + tool.getChipName() + " doc=" + tool.getDocEN());
				}
				if (args.length > 1) {
					System.out.println("file: " + ToolsLoader.instance.findsubfilesInExternalFolder(args[1]));
				}
			} else if ("log".equals(command)) {
				BundleContext context = PlatformCoreActivator.getBundleContext();
				// Fetches the log manager from the OSGi service registry through the core
				// plug-in's bundle context.
				IHisiLogManager logs = context.getService(context.getServiceReference(IHisiLogManager.class));
				// Every word after "log" is joined with single spaces, so "log disk full" logs
				// "disk full" under the example plug-in.
				logs.getHisiLog(Activator.getDefault()).logInfo(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
				System.out.println("logged to " + Platform.getLogFileLocation().toFile());
			} else {
				System.out.println("usage: " + USAGE);
			}
		}
	}

	private static void print(IInstallableUnit unit) {
		// A null unit prints as "unit: null", because string concatenation turns the null into
		// that text.
		System.out.println("unit: " + (unit == null ? null : unit.getId() + " " + unit.getVersion()));
	}

	@Override
	public void stop() {
	}
}
