/*
 * Keeps the chip (device) catalogue and the selected device name in one preferences node, and
 * stores the catalogue as a single delimited string. updateDevices decrypts an XML file into a
 * temp file and reads it through loadFile, which can merge the stored chips into it. It then
 * serializes the result, refreshes the static currentChips cache, and either restarts the
 * workbench or fires the current selection again. initChipsData parses the string back into Chip
 * and Tool objects and attaches the plugin ids of installed tools by build id. setCurrentDevice
 * saves a name and passes the cached chip with that name to the registered listeners.
 */
package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.chips.Chip;
import com.obvelin.huawei.platform.api.chips.Chips;
import com.obvelin.huawei.platform.api.chips.Tool;
import com.obvelin.huawei.platform.core.IToolManager;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.ToolDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.util.ValidationEventCollector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class DeviceManager implements IDeviceManager {

	/**
	 * Preference key holding the serialized chip list; getAllDevices and initChipsData read it,
	 * and the update methods write it.
	 */
	private static String LIST = StringConstants.decode("1818850164");

	/**
	 * Resource name, resolved relative to the Chips class, used to locate the schema for reading
	 * chip XML.
	 */
	private static String CONFIG_MODEL_SCHEMA_FILE = StringConstants.decode("544905895732323196367716");

	/**
	 * Name of the preferences child node that holds every key used by this class.
	 */
	private static String DEVICE_NODE = StringConstants.decode("110386941092709");

	/**
	 * Preference key holding the selected device name; "" means no device is selected.
	 */
	private static String CURRENT_DEVICE = StringConstants.decode("27995157100326516");

	private static String DEVICE_POPUP = "device.popup";

	/**
	 * Parsed chip list shared by all callers; getCurrentChips loads it on first use and
	 * updateDevices replaces it.
	 */
	private static Chips currentChips = null;

	private static IDeviceManager instance = new DeviceManager();

	/**
	 * Guarded by synchronizing on the list itself; fireDeviceChanged iterates over a copy.
	 */
	private List<IDeviceChangedListener> listeners = new ArrayList<IDeviceChangedListener>();

	// Returns the shared instance.
	public static IDeviceManager getInstance() {
		return instance;
	}

	public void addDeviceChangedListener(IDeviceChangedListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeDeviceChangedListener(IDeviceChangedListener listener) {
		synchronized (listeners) {
			// Removes every entry that is the same object as listener, so a listener added twice
			// is fully removed; equals is not used.
			Iterator<IDeviceChangedListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				IDeviceChangedListener next = iterator.next();
				if (next == listener) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Returns "" when the node is missing, the key is unset or reading fails, so callers never get
	 * null here.
	 */
	public String getCurrentDevice() {
		Preferences node = getPreferences();
		try {
			if (node == null) {
				return "";
			}
			return node.get(CURRENT_DEVICE, "");
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
		return "";
	}

	public List<String> getAllDevices() {
		Preferences node = getPreferences();
		try {
			if (node != null) {
				String list = node.get(LIST, "");
				list = decrypt(list);
				// Each element is a whole chip record such as "c1@N@P:t1@T1@", not a bare name. An
				// empty stored list gives a single "" element, and the returned list has a fixed
				// size.
				return Arrays.asList(list.split(";"));
			}
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
		// Reached when the node is missing or reading fails.
		return Collections.EMPTY_LIST;
	}

	/**
	 *
	 * Updates the device list from the specified file.
	 */
	public void updateDevices(File file, boolean replace) throws Exception {
		// Passes restart as true, so a new list that drops the current device restarts the
		// workbench.
		updateDevices(file, replace, true);
	}

	public void updateDevices(File file, boolean replace, boolean restart) throws Exception {
		Preferences node = getPreferences();
		try {
			// RSA解密
			File tempFile = PlatformCoreActivator.getDefault().getTempFile();
			// Deleted first so the decrypt step writes into a fresh file.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			RSAUtil.decrypt(file, tempFile);

			// 加载芯片列表
			String res = loadFile(replace, tempFile);

			// Saved and flushed before the cache reload, so initChipsData parses the new string.
			node.put(LIST, encrypt(res));
			node.flush();

			// reload chips data from preference store
			currentChips = initChipsData();

			// If the selected device is not in the new list and restart is allowed, the popup flag
			// is reset, the selection is cleared and the workbench restarts. Otherwise the
			// unchanged name is written again only so listeners receive the chip from the new
			// list.
			if (!ifContainCurrentChip() && restart) {
				// reset popup device option
				resetDevicePopupIfNotSetTrue();
				// reset chip info
				setCurrentDevice("");
				PlatformUI.getWorkbench().restart();
			} else {
				// force device changed event to update other app modules
				setCurrentDevice(getCurrentDevice());
			}
		} catch (Exception e) {
			// Exceptions from decrypting, parsing or flushing reach the caller unchanged.
			throw e;
		}
	}

	private String loadFile(boolean replace, File file) throws Exception {
		// load new chips
		Chips combinedChips = new Chips();
		String rs = "";

		try {
			// The file is read as UTF-8 with the schema from getConfigModelSchemaFile; any
			// exception thrown here propagates out of updateDevices.
			Chips newChips = (Chips) JaxbUtils.readObject(Chips.class,
					new InputStreamReader(new FileInputStream(file), "UTF-8"),
					getConfigModelSchemaFile(), new ValidationEventCollector(), file.getName());
			// Entries from the file come first. In merge mode each stored chip is then folded into
			// them, so a matching chip keeps the file's fields and only gains stored tools it
			// lacks.
			combinedChips.setChips(newChips.getChips());

			// load original chips
			if (!replace) {
				Chips originalChips = initChipsData();
				if (originalChips != null) {
					ArrayList<Chip> chips = originalChips.getChips();
					if (chips != null && chips.size() > 0) {
						for (int i = 0; i < chips.size(); i++) {
							Chip chip = chips.get(i);
							combinedChips(combinedChips, chip);
						}
					}
				}
			}

			// construct new chips preference string
			rs = constructChipsPreferenceString(combinedChips);
		} catch (Exception e) {
			throw e;
		}
		return rs;
	}

	/**
	 * Appends newAdded unless a chip with equal id, name and production line exists. In that case
	 * the two tool lists merge, and a tool counts as present when both its id and name match.
	 * Example: existing tools [a/A] and newAdded tools [a/A, b/B] give [a/A, b/B]. A chip with the
	 * same id but another name is appended as a separate chip.
	 */
	private void combinedChips(Chips combinedChips, Chip newAdded) {
		// Without a target list, nothing is merged and newAdded is dropped.
		if (null == combinedChips || null == combinedChips.getChips()) {
			return;
		}
		ArrayList<Chip> chips = combinedChips.getChips();
		if (chips.size() == 0) {
			chips.add(newAdded);
			return;
		}

		boolean duplicate = false;
		for (int i = 0; i < chips.size(); i++) {
			Chip current = chips.get(i);
			if (current.getId().equals(newAdded.getId())) {
				if (!current.getName().equals(newAdded.getName())) {
					continue;
				}
				if (!current.getProductionLine().equals(newAdded.getProductionLine())) {
					continue;
				}

				duplicate = true;
				// Chip exist
				// merge toolList
				ArrayList<Tool> newAddedToolList = newAdded.getToolList();

				// no tools added, keep the current tools
				if (newAddedToolList == null || newAddedToolList.size() == 0) {
					// newAdded has no tools, so the existing chip is left unchanged.
					break;
				}

				ArrayList<Tool> currentToolList = current.getToolList();
				if (currentToolList == null || currentToolList.size() == 0) {
					// The existing chip has no tools, so it takes newAdded's list object directly.
					current.setToolList(newAddedToolList);
					break;
				}

				// both have tools, combine the difference tools
				for (int k = 0; k < newAddedToolList.size(); k++) {
					boolean find = false;
					Tool newAddedTool = newAddedToolList.get(k);
					for (int j = 0; j < currentToolList.size(); j++) {
						Tool currentTool = currentToolList.get(j);
						if (currentTool.getId().equals(newAddedTool.getId())) {
							if (currentTool.getName().equals(newAddedTool.getName())) {
								find = true;
								break;
							}
						}
					}
					if (!find) {
						currentToolList.add(newAddedTool);
					}
				}

				break;
			}
		}

		if (!duplicate) {
			chips.add(newAdded);
		}
	}

	/**
	 * Builds "id@name@line" for each chip, appends ":toolId@toolName@param" for each tool, and
	 * joins the chips with ";". Example: chip c1/N/P with tools t1/T1/null and t2/T2/x gives
	 * "c1@N@P:t1@T1@:t2@T2@x", because a null param is written as "".
	 */
	private String constructChipsPreferenceString(Chips chips) {
		String rs = "";
		// Null or empty input gives "", which initChipsData reads back as an empty list.
		if (chips == null || chips.getChips().size() <= 0) {
			return rs;
		}
		for (int i = 0; i < chips.getChips().size(); i++) {
			// chip
			Chip chip = chips.getChips().get(i);
			String chipID = chip.getId();
			String chipName = chip.getName();
			String productionLine = chip.getProductionLine();

			String record = chipID + "@" + chipName + "@" + productionLine;

			// chip tool
			ArrayList<Tool> toolList = chip.getToolList();
			if (toolList != null && toolList.size() > 0) {
				record = record + ":";
				// tool
				for (int j = 0; j < toolList.size(); j++) {
					Tool tool = toolList.get(j);
					String toolID = tool.getId();
					String toolName = tool.getName();
					String toolparam = tool.getParam() == null ? "" : tool.getParam();

					record = record + toolID + "@" + toolName + "@" + toolparam
							+ ":";
				}
				// Drops the trailing ':' left after the last tool.
				record = record.substring(0, record.length() - 1);
			}

			rs = rs + record + ";";
		}

		if (rs.length() > 0) {
			// Drops the trailing ';' left after the last chip.
			rs = rs.substring(0, rs.length() - 1);
		}
		return rs;
	}

	private String encrypt(String str) {
		return str;
	}

	private String decrypt(String str) {
		return str;
	}

	/**
	 * Writes and flushes the name before notifying, so listeners that call getCurrentDevice see
	 * the new value. Nothing is fired when the node is missing or the write fails.
	 */
	public synchronized void setCurrentDevice(String device) {
		Preferences node = getPreferences();
		try {
			if (node != null) {
				node.put(CURRENT_DEVICE, device);
				node.flush();
				fireDeviceChanged(device);
			}
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
	}

	private synchronized void fireDeviceChanged(String device) {
		// chip is null when no cached chip has this name, for example after setCurrentDevice("").
		Chip chip = findChipByName(device);
		List<IDeviceChangedListener> list;
		synchronized (listeners) {
			// Listeners are called on a copy, so they can add or remove listeners during the
			// callback without breaking the loop.
			list = new ArrayList<IDeviceChangedListener>(listeners);
		}
		for (int i = 0; i < list.size(); i++) {
			try {
				list.get(i).deviceChanged(chip);
			} catch (Exception e) {
				// A failing listener is logged, and the remaining listeners are still called.
				HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the first cached chip whose name equals device, loading the cache if needed. Returns
	 * null when no chip matches or the list is empty.
	 */
	public Chip findChipByName(String device) {
		// Find chip by name
		if (getCurrentChips() == null) {
			return null;
		}
		ArrayList<Chip> children = currentChips.getChips();
		if (children == null || children.size() <= 0) {
			return null;
		}
		for (int i = 0; i < children.size(); i++) {
			Chip chip = children.get(i);
			if (chip.getName().equals(device)) {
				return chip;
			}
		}

		return null;
	}

	/**
	 * DeviceManager gets data from Preference.
	 *
	 * @return preferences
	 */
	private Preferences getPreferences() {
		return PreferenceUtils.getPreferenceNode("com.obvelin.huawei.platform.core", DEVICE_NODE);
	}

	/**
	 * Resolves the schema resource to a local file. FileLocator.toFileURL gives a file URL; if
	 * converting it to a URI fails, its raw path is used instead. An IOException leaves the result
	 * null.
	 */
	public static File getConfigModelSchemaFile() {
		File schemaFile = null;
		URL url = Chips.class.getResource(CONFIG_MODEL_SCHEMA_FILE);
		try {
			try {
				schemaFile = new File(FileLocator.toFileURL(url).toURI());
			} catch (Exception e) {
				schemaFile = new File(FileLocator.toFileURL(url).getFile());
			}
		} catch (IOException e) {
		}
		return schemaFile;
	}

	/**
	 * Always returns a non-null Chips. Each ';'-separated record is split on ':'; the first part
	 * gives id, name and production line, and the other parts give tools. A failure is logged, and
	 * result is returned without its chip list set.
	 */
	public Chips initChipsData() {
		Chips result = new Chips();

		Preferences node = getPreferences();
		if (node != null) {
			try {
				ArrayList<Chip> chips = new ArrayList<Chip>();

				String res = node.get(LIST, "");
				res = decrypt(res);
				if (res == null || res.length() <= 0) {
					result.setChips(chips);
					return result;
				}

				String[] chipArr = res.split(";");
				if (chipArr != null && chipArr.length > 0) {

					IToolManager toolManager = PlatformCoreActivator.getDefault().getToolManager();
					List<IInstallableUnit> installIUs = toolManager.getInstalledToolIUs();
					List<ToolDescriptor> featureTools = toolManager.collectFeatureTools(installIUs);
					Map<String, List<String>> map = findPluginsByToolBuildID(installIUs, featureTools);

					for (String chipDetail : chipArr) {
						// chip
						Chip chip = new Chip();
						String[] detail = chipDetail.split(":");
						if (detail != null && detail.length > 0) {

							ArrayList<Tool> tools = new ArrayList<Tool>();
							for (int i = 0; i < detail.length; i++) {
								String content = detail[i];
								if (i == 0) {
									// chip id@name@productionLine
									String[] idArry = content.split("@");
									// A head without exactly three '@' fields leaves the chip's
									// id, name and production line unset, but the chip is still
									// added.
									if (idArry != null && idArry.length == 3) {
										// id
										chip.setId(idArry[0]);
										// name
										chip.setName(idArry[1]);
										// productionLine
										chip.setProductionLine(idArry[2]);
									}
								} else {
									// tool id@name@param
									String[] idArry = content.split("@");
									if (idArry != null) {
										Tool tool = new Tool();
										// split drops trailing empty strings, so "t1@T1@", written
										// for an empty param, yields two fields, while "t2@T2@x"
										// yields three. Any other field count still adds a tool,
										// with its id and name unset.
										if (idArry.length == 2) {
											tool.setId(idArry[0]);
											tool.setName(idArry[1]);
											tool.setParam("");
										} else if (idArry.length == 3) {
											tool.setId(idArry[0]);
											tool.setName(idArry[1]);
											tool.setParam(idArry[2]);
										}
										// Finds the plugin ids of the installed tool whose
										// build.id equals this tool id; the result is null when
										// none matches.
										tool.setContainingPlugin(map.get(tool.getId()));
										tools.add(tool);
									}
								}
							}

							chip.setToolList(tools);
						}
						chips.add(chip);
					}
				}

				result.setChips(chips);
			} catch (Exception e) {
				HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
			}
		}

		return result;
	}

	/**
	 * Maps each descriptor's build.id property to its plugin ids. A descriptor that throws is
	 * skipped, and a later descriptor with the same build.id replaces an earlier one.
	 */
	private Map<String, List<String>> findPluginsByToolBuildID(List<IInstallableUnit> installIUs,
			List<ToolDescriptor> tools) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		if (tools == null || tools.size() <= 0) {
			return map;
		}
		for (int i = 0; i < tools.size(); i++) {
			ToolDescriptor descriptor = tools.get(i);
			try {
				map.put(descriptor.getProperties().get("build.id"),
						Arrays.asList(descriptor.getPluginIds()));
			} catch (Exception e) {
				continue;
			}
		}
		return map;
	}

	/**
	 * Loads from preferences only on first use; later calls return the same object until
	 * updateDevices replaces it.
	 */
	public static Chips getCurrentChips() {
		if (null == currentChips) {
			currentChips = instance.initChipsData();
		}

		return currentChips;
	}

	/**
	 * True only when a cached chip's name equals the stored current device; an empty list gives
	 * false.
	 */
	public boolean ifContainCurrentChip() {
		if (getCurrentChips() == null || currentChips.getChips().size() <= 0) {
			return false;
		}
		ArrayList<Chip> chips = currentChips.getChips();
		for (int i = 0; i < chips.size(); i++) {
			Chip chip = chips.get(i);
			if (chip.getName().equals(getCurrentDevice())) {
				return true;
			}
		}
		return false;
	}

	public void updateDevicePopup(boolean state) {
		Preferences node = getPreferences();
		try {
			if (node != null) {
				node.putBoolean(DEVICE_POPUP, state);
				node.flush();
			}
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
	}

	/**
	 * Removes the popup key only when it is stored as false, so needPopupDevice falls back to its
	 * default of true.
	 */
	private void resetDevicePopupIfNotSetTrue() {
		if (!needPopupDevice()) {
			Preferences node = getPreferences();
			try {
				if (node != null) {
					node.remove(DEVICE_POPUP);
					node.flush();
				}
			} catch (Exception e) {
				HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
			}

		}
	}

	/**
	 * Defaults to true when the key is unset or the node is missing. isSetPopupDevice defaults to
	 * false, so together they tell an unset key apart from one stored as true.
	 */
	public boolean needPopupDevice() {
		Preferences node = getPreferences();
		try {
			if (node == null) {
				return true;
			}
			return node.getBoolean(DEVICE_POPUP, true);
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
		return true;
	}

	public boolean isSetPopupDevice() {
		Preferences node = getPreferences();
		try {
			if (node == null) {
				return false;
			}
			return node.getBoolean(DEVICE_POPUP, false);
		} catch (Exception e) {
			HisiErrorLog.getInstance(PlatformCoreActivator.getDefault()).logError(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Each ';'-separated entry has the form "chipID#toolBuildName[#toolParam]". Every stored chip
	 * whose id matches an entry gains a tool with id toolBuildID, unless it already has one with
	 * that id and param. Example: with toolBuildID t, "c1#Tool#p;c2#Tool" adds t/Tool/p to c1 and
	 * t/Tool/"" to c2.
	 */
	public void combinedNewToolSuiltableChips(String toolBuildID, String chipStr) throws BackingStoreException {
		// A string whose first ';' is missing or at index 0 is ignored, so a single entry must end
		// with ';', as in "c1#Tool;", to be applied.
		if (chipStr == null || chipStr.length() <= 0 || chipStr.indexOf(";") <= 0) {
			return;
		}
		String[] chipArr = chipStr.split(";");
		List<String> newToolSuiltableChips = Arrays.asList(chipArr);

		// Works on a freshly parsed copy, so this method leaves the static currentChips cache
		// unchanged.
		Chips chips = initChipsData();
		ArrayList<Chip> currentInstallChips = chips.getChips();
		boolean hasChanged = false;
		if (currentInstallChips != null && currentInstallChips.size() > 0) {
			for (int i = 0; i < currentInstallChips.size(); i++) {
				Chip chip = currentInstallChips.get(i);
				for (int k = 0; k < newToolSuiltableChips.size(); k++) {
					boolean alreadyContain = false;
					String info = newToolSuiltableChips.get(k);
					// chipID#toolBuildName[#toolParam]
					if (info != null && info.length() > 0) {
						// Entries without a '#' are skipped.
						if (info.split("#").length > 1) {
							String[] split = info.split("#");
							String chipID = split[0];
							String toolBuildName = split[1];
							String toolParam = "";
							if (split.length > 2) {
								toolParam = split[2];
							}

							if (chipID.equals(chip.getId())) {
								// same chip, check whether tool already exist
								ArrayList<Tool> toolList = chip.getToolList();
								for (int j = 0; j < toolList.size(); j++) {
									Tool tool = toolList.get(j);
									String param = tool.getParam() == null ? "" : tool.getParam();
									if (tool.getId().equals(toolBuildID) && param.equals(toolParam)) {
										alreadyContain = true;
										break;
									}
								}

								if (!alreadyContain) {
									Tool tool = new Tool();
									tool.setId(toolBuildID);
									tool.setName(toolBuildName);
									tool.setParam(toolParam);
									chip.getToolList().add(tool);
									hasChanged = true;
								}
							}
						}
					}
				}
			}
		}

		// Writes the list only when a tool was added.
		if (hasChanged) {
			// persist the updated chip list
			Preferences node = getPreferences();
			node.put(LIST, encrypt(constructChipsPreferenceString(chips)));
			node.flush();

		}

	}

	/**
	 * Here selectChips holds plain chip ids. A matching chip gains a tool whose id and name are
	 * both toolBuildID, unless it already has a tool with that id, whatever its param. The new
	 * tool's param is left unset.
	 */
	public void combinedNewTestToolSuiltableChips(String[] selectChips, String toolBuildID)
	        throws BackingStoreException {
		if (selectChips == null || selectChips.length <= 0 || toolBuildID == null || toolBuildID.length() <= 0) {
			return;
		}
		List<String> newToolSuiltableChips = Arrays.asList(selectChips);

		Chips chips = initChipsData();
		ArrayList<Chip> currentInstallChips = chips.getChips();
		boolean hasChanged = false;
		if (currentInstallChips != null && currentInstallChips.size() > 0) {
			for (int i = 0; i < currentInstallChips.size(); i++) {
				boolean alreadyContain = false;
				Chip chip = currentInstallChips.get(i);
				for (int k = 0; k < newToolSuiltableChips.size(); k++) {
					String chipID = newToolSuiltableChips.get(k);
					if (chipID.equals(chip.getId())) {
						// same chip, check whether tool already exist
						ArrayList<Tool> toolList = chip.getToolList();
						for (int j = 0; j < toolList.size(); j++) {
							Tool tool = toolList.get(j);
							if (tool.getId().equals(toolBuildID)) {
								alreadyContain = true;
								break;
							}
						}

						if (!alreadyContain) {
							Tool tool = new Tool();
							tool.setId(toolBuildID);
							tool.setName(toolBuildID);
							chip.getToolList().add(tool);
							hasChanged = true;
						}
					}
				}
			}
		}

		if (hasChanged) {
			// persist the updated chip list
			Preferences node = getPreferences();
			node.put(LIST, encrypt(constructChipsPreferenceString(chips)));
			node.flush();

		}
	}

}
