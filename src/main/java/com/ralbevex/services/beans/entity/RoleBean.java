/*
 * A role, identified by its name.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import java.util.Objects;

import oracle.javatools.annotations.Exported;

@Exported
public class RoleBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Roles are equal by name alone; two beans whose names are both null are equal too.
		return o instanceof RoleBean && Objects.equals(name, ((RoleBean) o).name);
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the name; a null name gives 0.
		return Objects.hashCode(name);
	}
}
