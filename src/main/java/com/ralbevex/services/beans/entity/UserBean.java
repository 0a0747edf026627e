/*
 * A user: id and login name. Two beans are equal by id when both have one, else by name, so a
 * stored user compares equal to the logged-in user whichever of the two was filled in.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import java.util.Objects;

import oracle.javatools.annotations.Exported;

@Exported
public class UserBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserBean))
			return false;
		UserBean other = (UserBean) o;
		if (id != null && other.id != null)
			return id.equals(other.id);
		return Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		// equality rests on the id or on the name, so every bean shares one hash
		return 0;
	}
}
