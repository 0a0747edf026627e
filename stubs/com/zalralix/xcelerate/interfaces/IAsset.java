/*
 * Stand-in for the host content server's loaded asset (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAsset {

	int Void(ICS ics);

	int touch(ICS ics, boolean updateDate, boolean updateUser);
}
