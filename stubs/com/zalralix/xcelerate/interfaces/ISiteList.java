/*
 * Stand-in for the host content server's site list (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface ISiteList {

	Long[] getAllSites();
}
