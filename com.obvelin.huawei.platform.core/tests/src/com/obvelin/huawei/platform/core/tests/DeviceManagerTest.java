package com.obvelin.huawei.platform.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.chips.Chip;
import com.obvelin.huawei.platform.api.chips.Tool;
import com.obvelin.huawei.platform.core.Messages;
import com.obvelin.huawei.platform.core.PlatformCoreActivator;
import com.obvelin.huawei.platform.core.internal.DeviceManager;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.junit.Before;
import org.junit.Test;

public class DeviceManagerTest {

	static final String LIST = "<chips><chip id='c1' name='A' productionLine='p1'><tool id='t1' name='T1'/></chip>"
			+ "<chip id='c2' name='B' productionLine='p2'/></chips>";

	private final IDeviceManager manager = DeviceManager.getInstance();

	@Before
	public void importList() throws Exception {
		manager.updateDevices(ChipLists.encrypt(LIST), true, false);
	}

	@Test
	public void importReplacesTheList() {
		assertEquals(Arrays.asList("c1@A@p1:t1@T1@", "c2@B@p2"), manager.getAllDevices());
		List<Chip> chips = DeviceManager.getCurrentChips().getChips();
		assertEquals(2, chips.size());
		assertEquals("t1", chips.get(0).getToolList().get(0).getId());
		assertTrue(chips.get(1).getToolList().isEmpty());
	}

	@Test
	public void mergeKeepsStoredChipsAndAddsOnlyMissingTools() throws Exception {
		manager.updateDevices(ChipLists.encrypt("<chips><chip id='c1' name='A' productionLine='p1'>"
				+ "<tool id='t2' name='T2' param='x'/></chip>"
				+ "<chip id='c3' name='C' productionLine='p3'/></chips>"), false, false);
		assertEquals(Arrays.asList("c1@A@p1:t2@T2@x:t1@T1@", "c3@C@p3", "c2@B@p2"), manager.getAllDevices());
	}

	@Test
	public void invalidListThrowsAndKeepsTheStoredList() throws Exception {
		String pattern = NLS.bind(Messages.JaxbUtils_1,
				new Object[] { PlatformCoreActivator.getDefault().getTempFile().getName(), "\u0000", "" });
		try {
			manager.updateDevices(ChipLists.encrypt("<chips><chip id='c9'/></chips>"), true, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(pattern.substring(0, pattern.indexOf('\u0000'))));
		}
		assertEquals(Arrays.asList("c1@A@p1:t1@T1@", "c2@B@p2"), manager.getAllDevices());
	}

	@Test
	public void listEncryptedWithAnotherKeyThrows() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		try {
			manager.updateDevices(ChipLists.encrypt(LIST, generator.generateKeyPair().getPublic()), true, false);
			fail();
		} catch (Exception e) {
			assertEquals(Arrays.asList("c1@A@p1:t1@T1@", "c2@B@p2"), manager.getAllDevices());
		}
	}

	@Test
	public void selectingADeviceTellsTheListeners() {
		List<Chip> heard = new ArrayList<Chip>();
		IDeviceChangedListener listener = heard::add;
		manager.addDeviceChangedListener(listener);
		try {
			manager.setCurrentDevice("B");
			assertEquals("B", manager.getCurrentDevice());
			assertTrue(manager.ifContainCurrentChip());
			assertEquals("c2", heard.get(0).getId());

			manager.setCurrentDevice("unknown");
			assertFalse(manager.ifContainCurrentChip());
			assertNull(heard.get(1));
		} finally {
			manager.removeDeviceChangedListener(listener);
		}
		manager.setCurrentDevice("A");
		assertEquals(2, heard.size());
	}

	@Test
	public void popupFlagFollowsUpdates() {
		assertTrue(manager.needPopupDevice());
		assertFalse(manager.isSetPopupDevice());
		manager.updateDevicePopup(false);
		assertFalse(manager.needPopupDevice());
		assertFalse(manager.isSetPopupDevice());
		manager.updateDevicePopup(true);
		assertTrue(manager.needPopupDevice());
		assertTrue(manager.isSetPopupDevice());
	}

	@Test
	public void newToolGoesOnlyToTheNamedChips() throws Exception {
		manager.combinedNewToolSuiltableChips("nt", "c1#NT#p;c9#NT");
		manager.combinedNewToolSuiltableChips("nt", "c1#NT#p;c9#NT");
		assertEquals(Arrays.asList("c1@A@p1:t1@T1@:nt@NT@p", "c2@B@p2"), manager.getAllDevices());
		// an entry that matches a present tool does not stop the next entry for the same chip
		manager.combinedNewToolSuiltableChips("nt", "c1#NT#p;c1#NT#q");
		assertEquals(Arrays.asList("c1@A@p1:t1@T1@:nt@NT@p:nt@NT@q", "c2@B@p2"), manager.getAllDevices());
		Tool tool = manager.initChipsData().getChips().get(0).getToolList().get(1);
		assertEquals("p", tool.getParam());
	}

	@Test
	public void newTestToolGoesOnlyToTheChosenChips() throws Exception {
		manager.combinedNewTestToolSuiltableChips(new String[] { "c2" }, "tt");
		manager.combinedNewTestToolSuiltableChips(new String[] { "c2" }, "tt");
		assertEquals(Arrays.asList("c1@A@p1:t1@T1@", "c2@B@p2:tt@tt@"), manager.getAllDevices());
	}
}
