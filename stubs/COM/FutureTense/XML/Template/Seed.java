/*
 * Stand-in for the host content server's template seed interface (the host is not here): Java
 * code a template calls with its arguments, the page context under _ICS.
 */
package COM.FutureTense.XML.Template;

import COM.FutureTense.Interfaces.FTValList;

public interface Seed {

	String Execute(FTValList vIn, FTValList vOut);
}
