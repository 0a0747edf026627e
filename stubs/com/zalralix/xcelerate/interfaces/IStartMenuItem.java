/*
 * Stand-in for the host content server's start menu item (the host is not here): what it creates
 * or finds, the arguments it presets and the workflows it may start.
 */
package com.zalralix.xcelerate.interfaces;

public interface IStartMenuItem {

	/** The item's arguments. */
	interface Arguments {
		IArgument[] getAll();
	}

	/** The workflow processes the item may start. */
	interface WorkflowChoices {
		String[] getAllProcessIDs();
	}

	String getID();

	String getName();

	String getDescription();

	/** "ContentForm" or "Search". */
	String getItemType();

	String getAssetType();

	String getAssetSubtype();

	Arguments getArguments();

	/** Null when the item starts no workflow. */
	WorkflowChoices getWorkflowChoices();
}
