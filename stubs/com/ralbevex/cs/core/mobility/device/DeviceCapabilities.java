/*
 * Stand-in for the host content server's capabilities of a device (the host is not here).
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;

public interface DeviceCapabilities extends Serializable {

	/** The value of the named capability, or null if the device has none. */
	String getCapability(String name);
}
