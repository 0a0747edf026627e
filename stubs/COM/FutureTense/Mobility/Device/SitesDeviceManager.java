/*
 * Stand-in for the host content server's device-manager plug-in interface (the host is not here):
 * what the host asks a device manager about a request's user agent.
 */
package COM.FutureTense.Mobility.Device;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

public interface SitesDeviceManager {

	DeviceCapabilities getDeviceCapabilities(String userAgent);

	Device getDevice(String userAgent, DeviceGroup group);

	String[] getAllDeviceNames();

	String[] getAllUserAgents();
}
