/*
 * Stand-in for the host content server's start menu factory (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.startmenu.StartMenu;

public class StartMenuFactory {

	public static IStartMenu make(ICS ics) {
		return new StartMenu(ics);
	}
}
