/*
 * Adapts a WURFL engine to the Sites device-manager interface. Construction builds the engine,
 * passing patch files only when some are given, and keeps its lookup manager. Per-request calls
 * then resolve a user-agent string either to a capability map or to a WURFLDevice tied to a group,
 * and repository-wide calls list model names and user agents. The manager field is static, so
 * every construction replaces it and all instances resolve requests through the most recently
 * built engine. Each instance keeps its own engine and its own cached arrays, and lookups return
 * null when no manager was ever set.
 */
package com.ralbevex.mobility.device;

import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.Device.DeviceCapabilitiesImpl;
import COM.FutureTense.Mobility.Device.SitesDeviceManager;
import COM.FutureTense.Mobility.Device.SitesDeviceManagerException;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.scientiamobile.reloader.ReloadableWURFLEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.wurfl.core.Device;
import net.sourceforge.wurfl.core.GeneralWURFLEngine;
import net.sourceforge.wurfl.core.WURFLManager;
import net.sourceforge.wurfl.core.exc.DeviceNotDefinedException;
import net.sourceforge.wurfl.core.resource.ModelDevice;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SitesWURFLManager implements SitesDeviceManager{

	/**
	 * Engine built by _init; it supplies both the lookup manager and the listing of all model
	 * devices.
	 */
	private ReloadableWURFLEngine holder = null;
	/**
	 * Shared by all instances and overwritten by each successful construction; null until one
	 * succeeds.
	 */
	private static WURFLManager manager = null;	
	
	private static Log log = LogFactory.getLog("oracle.wcsites.mobility");
	
	/**
	 * Sorted model names, built lazily by getAllDeviceNames and returned as is on every later
	 * call.
	 */
	private volatile String[] deviceNamesArr = null;
	/**
	 * Lazily filled by getAllUserAgents; stays null while no engine exists.
	 */
	private volatile String[] userAgents = null;
	
	/**
	 * Static lock, so across all instances only one thread builds a name listing at a time.
	 */
	private static final Object lockObj = new Object();
	
	/**
	 * Constructor
	 * 
	 * @param wurflRootPath The path of the WURFL repository
	 */
	public SitesWURFLManager(String wurflRootPath) throws SitesDeviceManagerException{
		
		_init(wurflRootPath, null);
	}

	/**
	 * Constructor
	 * 
	 * @param wurflRootPath The path of the WURFL repository
	 * @param wurflPatches The WURFL patch files
	 */	
	public SitesWURFLManager(String wurflRootPath, String[] wurflPatches) throws SitesDeviceManagerException{
		
		_init(wurflRootPath, wurflPatches);		
	}

	
	/**
	 * Initialize the WURFL Manager.
	 * 
	 * @param wurflRootPath The path of the WURFL repository
	 * @param wurflPatches The WURFL patch files
	 * @throws SitesDeviceManagerException
	 */
	private void _init(String wurflRootPath, String[] wurflPatches) throws SitesDeviceManagerException{
		try {	
			// An empty patch array is treated like null, and the engine is built from the root
			// path alone.
			if (null != wurflPatches && wurflPatches.length > 0)			
				holder = (ReloadableWURFLEngine) new GeneralWURFLEngine(wurflRootPath, wurflPatches);
			else
				holder = (ReloadableWURFLEngine) new GeneralWURFLEngine(wurflRootPath);
			
			manager = holder.getWURFLManager();		

		} catch (Throwable e) {
			// Any failure, including an engine that is not of the reloadable type, is logged with
			// its cause and rethrown as SitesDeviceManagerException, so the caller gets no
			// instance.
			log.warn("Error looking for WURFL API, Sites will not be able to identify the mobile request", e);
			throw new SitesDeviceManagerException("Initialization Failed");
		}
	}

	/**
	 * Get device capabilities
	 * 
	 * @param userAgent	The requesting device's userAgent string
	 * @return DeviceCapabilities the device capabilities are in a hashMap 
	 */
	public DeviceCapabilities getDeviceCapabilities(String userAgent) {
		DeviceCapabilities dcaplities = null;
		Device wurflDevice = null;
		// Starts empty so that an unidentified or unknown user agent still yields a non-null
		// capabilities object with no entries; null is returned only when no manager exists.
		Map<String, String> capabilities = new HashMap<String, String>();
		
		if (manager != null){
			try {
				wurflDevice = manager.getDeviceForRequest(userAgent);
				// Capabilities of a generic fallback match are dropped rather than reported.
				if (isDeviceIdentified(wurflDevice)) {
					capabilities = wurflDevice.getCapabilities();				
				} 
			} catch (DeviceNotDefinedException e) {
				log.warn("No device found in repository for user-agent: " + userAgent);
			}
			dcaplities = new DeviceCapabilitiesImpl(capabilities);
		}
		return dcaplities;
	}

	/**
	 * Get device
	 * 
	 * @param userAgent The requesting device's userAgent string
	 * @param group The deviceGroup the requesting device belong to
	 * @return either a Device configured with the given group, 
	 * 			or NULL if the device is not identified
	 */
	public com.ralbevex.cs.core.mobility.device.Device getDevice(String userAgent, DeviceGroup group) {
		Device wurflDevice = null;
		
		if (manager != null){
			try {
				wurflDevice = manager.getDeviceForRequest(userAgent);
				if (isDeviceIdentified(wurflDevice)) {
					return new WURFLDevice(wurflDevice, group);
				} else {
					return null;
				}		
			} catch (DeviceNotDefinedException e) {
				// An unknown user agent is logged and falls through to the null result, the same
				// outcome as a generic match.
				log.warn("No device found in repository for user-agent: " + userAgent);
			}		
		}		
		return null;
	}

	private boolean isDeviceIdentified(Device device) {
		// A match whose id contains "generic", for example "generic_xhtml", counts as
		// unidentified, so only specific devices are reported.
		return device != null && !device.getId().contains("generic");
	}

	/**
	 * Get all device model names inside the underlying device repository
	 */
	public String[] getAllDeviceNames() {
		Set<String> deviceNames = null;
		String modelName = null;
		Set<ModelDevice> modelDevices = null;
		// Computed once and cached
		if (deviceNamesArr == null){
			synchronized(lockObj){
				if (deviceNamesArr == null){
					// Case-insensitive ordering both sorts the names and merges ones that differ
					// only in case, so "Nexus" and "nexus" give one entry.
					deviceNames = new TreeSet<String>(Utilities.getCaseInSensitiveStringComparator());
					// Without an engine the array stays null, so null is returned and the build is
					// retried on every call.
					if (holder != null){
						modelDevices = holder.getWURFLUtils().getAllModelDevices();
						for (ModelDevice modelDevice : modelDevices) {									
							modelName = modelDevice.getCapability("model_name");
							// Models that have no model_name capability are skipped.
							if (modelName != null){
								deviceNames.add(modelName);
							}
						}
						modelDevices.clear();
						modelDevices = null;
						deviceNamesArr = deviceNames.toArray(new String[deviceNames.size()]);
					}
				}
			}
		}
		return deviceNamesArr;
	}

	/**
	 * Get all user agents inside the underlying device repository
	 */
	public String[] getAllUserAgents() {
		// The cached array is reused; unlike getAllDeviceNames this build takes no lock, so
		// concurrent first calls may each build it.
		if (userAgents != null) return userAgents;

		Set<ModelDevice> modelDevices = null;
		Set<String> userAgentsSet = null;
		
		if (holder != null) {
			userAgentsSet = new HashSet<String>();
			modelDevices = holder.getWURFLUtils().getAllModelDevices();
			for (ModelDevice modelDevice : modelDevices) {
				// User agents that are null or only whitespace are left out; the HashSet drops
				// duplicates and keeps no particular order.
				if (modelDevice.getUserAgent() != null && !modelDevice.getUserAgent().trim().isEmpty())
					userAgentsSet.add(modelDevice.getUserAgent());
			}
			modelDevices.clear();
			modelDevices = null;
		}
				
		if (userAgentsSet != null)
			userAgents = userAgentsSet.toArray(new String[userAgentsSet.size()]);
		
		return userAgents;		
	}

}
