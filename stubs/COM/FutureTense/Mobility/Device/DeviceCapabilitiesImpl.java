/*
 * Stand-in for the host content server's capability set of a device (the host is not here): the
 * capability map it is given, by name.
 */
package COM.FutureTense.Mobility.Device;

import java.util.HashMap;
import java.util.Map;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;

public class DeviceCapabilitiesImpl implements DeviceCapabilities {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> capabilities;

	public DeviceCapabilitiesImpl(Map<String, String> capabilities) {
		this.capabilities = new HashMap<String, String>(capabilities);
	}

	public String getCapability(String name) {
		return capabilities.get(name);
	}
}
