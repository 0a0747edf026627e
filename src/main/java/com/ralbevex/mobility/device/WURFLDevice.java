/*
 * Wraps a WURFL device together with the device group it was matched to. Calls for the id, user
 * agent, single capability and capability map pass through to the wrapped device, and each returns
 * null when no device is held.
 */
package com.ralbevex.mobility.device;

import COM.FutureTense.Mobility.Device.DeviceCapabilitiesImpl;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

public class WURFLDevice implements Device {	
    private static final long serialVersionUID = 7261823726151298066L;

	private net.sourceforge.wurfl.core.Device device;
	private DeviceGroup group;
	
	public WURFLDevice(net.sourceforge.wurfl.core.Device device, DeviceGroup group) {
		this.device = device;
		this.group = group;
	}
	
	public String getId() {
		return (device!= null)? device.getId() : null;
	}

	public DeviceGroup getDeviceGroup() {
		return group;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		// Builds a new capabilities object from the wrapped device's map on every call.
		return (device == null)? null: new DeviceCapabilitiesImpl(device.getCapabilities());
	}

	public String getUserAgent() {
		return (device != null)? device.getUserAgent() : null;
	}

	/**
	 * Get the capability value of a device.
	 * 
     * @param capabilityName the name of the capability
     * @return the capability value
	 */
	public String getCapability(String capabilityName) {
		return (device != null)? device.getCapability(capabilityName) : null;
	}
}
