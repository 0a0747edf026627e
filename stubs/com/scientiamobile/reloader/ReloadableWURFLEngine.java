/*
 * Stand-in for the reloadable WURFL engine type of WURFL APIs newer than the one served on Maven
 * Central (1.3.1.1): the served WURFLHolder's members are all the project calls.
 */
package com.scientiamobile.reloader;

import net.sourceforge.wurfl.core.WURFLHolder;

public interface ReloadableWURFLEngine extends WURFLHolder {
}
