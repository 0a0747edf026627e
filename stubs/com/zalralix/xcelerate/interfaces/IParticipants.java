/*
 * Stand-in for the host content server's participants of a workflow step, by role (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IParticipants {
}
