/*
 * Stand-in for the host content server's device group (the host is not here): the named group a
 * request's device is shown as, such as "Smartphone".
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;

public class DeviceGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;

	public DeviceGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
