/*
 * Asks the device-detection plug-in, as the host does, about user agents of the shipped repository
 * file src/main/resources/wurfl/wurfl.xml.
 */
package com.ralbevex.mobility.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import COM.FutureTense.Mobility.Device.SitesDeviceManagerException;

public class SitesWURFLManagerTest {
	private static final String REPOSITORY = "src/main/resources/wurfl/wurfl.xml";
	private static final String IPHONE = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) "
			+ "AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
	private static final String GALAXY_S = "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; GT-I9000 Build/ECLAIR) "
			+ "AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";

	private static SitesWURFLManager manager;

	static {
		// The WURFL API asserts that a model device defines each capability asked of it; the host runs
		// without -ea, gets null for the generic devices without model_name, as getAllDeviceNames expects.
		SitesWURFLManagerTest.class.getClassLoader().setPackageAssertionStatus("net.sourceforge.wurfl", false);
	}

	@BeforeAll
	public static void createManager() throws Exception {
		manager = new SitesWURFLManager(REPOSITORY);
	}

	@Test
	public void capabilitiesOfAUserAgent() {
		DeviceCapabilities capabilities = manager.getDeviceCapabilities(IPHONE);
		assertEquals("Apple", capabilities.getCapability("brand_name"));
		assertEquals("iPhone", capabilities.getCapability("model_name"));
		assertEquals("320", capabilities.getCapability("resolution_width"));
	}

	@Test
	public void deviceOfAUserAgentInAGroup() {
		DeviceGroup smartphones = new DeviceGroup("Smartphone");
		// Not the repository's user agent itself (another locale): the matcher finds the nearest one.
		Device device = manager.getDevice(GALAXY_S, smartphones);
		assertEquals("samsung_gt_i9000_ver1", device.getId());
		assertSame(smartphones, device.getDeviceGroup());
		assertEquals("GT-I9000", device.getCapability("model_name"));
		assertEquals("Samsung", device.getDeviceCapabilities().getCapability("brand_name"));
	}

	@Test
	public void allDeviceNamesSorted() {
		// The generic root's empty model name is listed as well.
		assertArrayEquals(new String[] { "", "GT-I9000", "iPad", "iPhone", "N95" }, manager.getAllDeviceNames());
	}

	@Test
	public void allUserAgents() {
		String[] userAgents = manager.getAllUserAgents();
		assertEquals(6, userAgents.length);
		assertTrue(Arrays.asList(userAgents).contains(IPHONE));
	}

	@Test
	public void unknownUserAgentsGiveNoDevice() {
		// A desktop browser falls back on a generic device; a newer Android phone on generic_android,
		// which the repository does not define.
		for (String userAgent : new String[] { "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0",
				"Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36" }) {
			assertNull(manager.getDeviceCapabilities(userAgent).getCapability("model_name"), userAgent);
			assertNull(manager.getDevice(userAgent, new DeviceGroup("Smartphone")), userAgent);
		}
	}

	@Test
	public void missingRepositoryFailsInitialization() {
		assertThrows(SitesDeviceManagerException.class, () -> new SitesWURFLManager("no/such/wurfl.xml"));
	}
}
