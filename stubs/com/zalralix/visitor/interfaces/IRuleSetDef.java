/*
 * Stand-in for the host content server's rule set of a recommendation (the host is not here).
 */
package com.zalralix.visitor.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IRuleSetDef {

	/** Reads the rule set's XML; answers the parse error, or null. */
	String fromXML(String xml, ICS ics);

	/** The rule set's settings in name/value text (see NVObject). */
	String getEncoding();
}
