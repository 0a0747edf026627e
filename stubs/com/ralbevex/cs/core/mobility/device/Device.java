/*
 * Stand-in for the host content server's view of a detected device (the host is not here).
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;

public interface Device extends Serializable {

	String getId();

	DeviceGroup getDeviceGroup();

	DeviceCapabilities getDeviceCapabilities();

	String getUserAgent();

	String getCapability(String capabilityName);
}
