/*
 * A site (publication): id, name and description. Two beans are equal by id when both have one,
 * else by name.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import java.util.Objects;

import oracle.javatools.annotations.Exported;

@Exported
public class SiteBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String description;

	public SiteBean() {
	}

	public SiteBean(long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SiteBean))
			return false;
		SiteBean other = (SiteBean) o;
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
