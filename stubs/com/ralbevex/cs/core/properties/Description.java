/*
 * Stand-in for the host content server's description of one property (the host is not here): its
 * name, help text, default value and group.
 */
package com.ralbevex.cs.core.properties;

public class Description {

	private final String name;
	private final String text;
	private final String defaultValue;
	private final String group;

	public Description(String name, String text, String defaultValue, String group) {
		this.name = name;
		this.text = text;
		this.defaultValue = defaultValue;
		this.group = group;
	}

	@Override
	public String toString() {
		return group + "/" + name + "=" + defaultValue + ": " + text;
	}
}
