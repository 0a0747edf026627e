/*
 * A publishing destination: id, name and its delivery type.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class DestinationBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Delivery type of a destination; the code is the delivery type's dtype, the name its display
	 * name.
	 */
	@Exported
	public enum Type {
		DYNAMIC("Mirror to Server"), STATIC("Export to Disk"), REALTIME("RealTime");

		private final String code;
		private String name;

		private Type(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/** The constant of that code, or null when no constant has it. */
		public static Type toEnum(String code) {
			for (Type t : values()) {
				if (t.code.equals(code))
					return t;
			}
			return null;
		}
	}

	private long id;
	private String name;
	private Type type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
