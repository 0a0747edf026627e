/*
 * Stand-in for the host content server's request processing state (the host is not here): it
 * gives the page context of the request.
 */
package COM.FutureTense.Interfaces;

public interface IPS {

	ICS GetICSObject();
}
