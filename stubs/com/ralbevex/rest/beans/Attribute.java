/*
 * Stand-in for the host content server's REST bean of an asset attribute (the host is not here):
 * a name and its string value.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute {
	private String name;
	private Data data;

	public void setName(String name) {
		this.name = name;
	}

	public void setData(Data data) {
		this.data = data;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Data {
		private String stringValue;

		public void setStringValue(String stringValue) {
			this.stringValue = stringValue;
		}
	}
}
