/*
 * Stand-in for the host content server's device-manager failure (the host is not here).
 */
package COM.FutureTense.Mobility.Device;

public class SitesDeviceManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public SitesDeviceManagerException(String message) {
		super(message);
	}
}
