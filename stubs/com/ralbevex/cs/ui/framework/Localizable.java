/*
 * Stand-in for the host UI framework's localizable text (the host is not here).
 */
package com.ralbevex.cs.ui.framework;

import COM.FutureTense.Interfaces.ICS;

public interface Localizable {

	String getLocalizedValue(ICS ics);
}
