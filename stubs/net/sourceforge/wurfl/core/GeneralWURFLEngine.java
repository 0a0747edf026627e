/*
 * Stand-in for the engine of WURFL APIs newer than the one served on Maven Central (1.3.1.1): the
 * served CustomWURFLHolder loads the repository file and its patches and does the matching; its
 * manager's "device not defined" failure is handed on as the newer API's exc.DeviceNotDefinedException.
 */
package net.sourceforge.wurfl.core;

import javax.servlet.http.HttpServletRequest;

import com.scientiamobile.reloader.ReloadableWURFLEngine;

import net.sourceforge.wurfl.core.request.WURFLRequest;

public class GeneralWURFLEngine extends CustomWURFLHolder implements ReloadableWURFLEngine {

	public GeneralWURFLEngine(String root) {
		super(root);
	}

	public GeneralWURFLEngine(String root, String[] patches) {
		super(root, patches);
	}

	public WURFLManager getWURFLManager() {
		final WURFLManager manager = super.getWURFLManager();
		return new WURFLManager() {
			public Device getDeviceForRequest(HttpServletRequest request) {
				try {
					return manager.getDeviceForRequest(request);
				} catch (DeviceNotDefinedException e) {
					throw new net.sourceforge.wurfl.core.exc.DeviceNotDefinedException(e.getMessage());
				}
			}

			public Device getDeviceForRequest(WURFLRequest request) {
				try {
					return manager.getDeviceForRequest(request);
				} catch (DeviceNotDefinedException e) {
					throw new net.sourceforge.wurfl.core.exc.DeviceNotDefinedException(e.getMessage());
				}
			}

			public Device getDeviceForRequest(String userAgent) {
				try {
					return manager.getDeviceForRequest(userAgent);
				} catch (DeviceNotDefinedException e) {
					throw new net.sourceforge.wurfl.core.exc.DeviceNotDefinedException(e.getMessage());
				}
			}
		};
	}
}
