/*
 * Stand-in for the "device not defined" failure of WURFL APIs newer than the one served on Maven
 * Central (1.3.1.1), which throws net.sourceforge.wurfl.core.DeviceNotDefinedException instead.
 */
package net.sourceforge.wurfl.core.exc;

import net.sourceforge.wurfl.core.WURFLRuntimeException;

public class DeviceNotDefinedException extends WURFLRuntimeException {
	private static final long serialVersionUID = 1L;

	public DeviceNotDefinedException(String message) {
		super(message);
	}
}
