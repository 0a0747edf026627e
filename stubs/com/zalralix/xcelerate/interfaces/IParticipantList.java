/*
 * Stand-in for the host content server's participants a start menu item names (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IParticipantList {

	IParticipants getRequired();
}
