/*
 * Stand-in for the host content server's start menu (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IStartMenu {

	IStartMenuItem getMenuItem(String id) throws AssetException;
}
