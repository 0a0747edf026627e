/*
 * Holds one site plan tree node: its node id, the id, type and version of the object it points to,
 * a second version taken at attachment, and a display name. The overloaded constructors fill
 * different subsets of these fields and leave the rest null. toString joins them into a single
 * debug line.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

/**
 * {@linkplain SitePlanNodeBean} represents site plan tree node properties.
 */
@Exported
public class SitePlanNodeBean extends BaseBean {

	private static final long serialVersionUID = -8704812169222271513L;

	/**
	 * All fields are boxed, so any of them can be null, which means not yet set.
	 */
	private Long nid;
	private Long oid;
	private String otype;
	private Integer oversion;
	private Integer cversion;
	private String name;

	/**
	 * Leaves every field null, for callers to fill through the setters.
	 */
	public SitePlanNodeBean() {
	}

	/**
	 * The object version, cversion and name stay null.
	 */
	public SitePlanNodeBean(Long nid, Long oid, String otype) {
		this.nid = nid;
		this.oid = oid;
		this.otype = otype;
	}

	public SitePlanNodeBean(Long nid, Long oid, String otype, Integer oversion) {
		this.nid = nid;
		this.oid = oid;
		this.otype = otype;
		this.oversion = oversion;
	}

	/**
	 * Sets only the node id and object version, so oid, otype, cversion and name stay null.
	 */
	public SitePlanNodeBean(Long nid, Integer oversion) {
		this.nid = nid;
		this.oversion = oversion;
	}

	/**
	 * Sets the tree node object ID.
	 * 
	 * @param oid
	 *            the tree node object ID to set
	 */
	public void setOid(Long oid) {
		this.oid = oid;
	}

	/**
	 * Gets tree node object ID.
	 * 
	 * @return the tree node object ID
	 */
	public Long getOid() {
		return oid;
	}

	/**
	 * Sets the tree node object type.
	 * 
	 * @param otype
	 *            the tree node object type to set
	 */
	public void setOtype(String otype) {
		this.otype = otype;
	}

	/**
	 * Gets the tree node object type.
	 * 
	 * @return the tree node object type
	 */
	public String getOtype() {
		return otype;
	}

	/**
	 * Sets the tree node object version.
	 * 
	 * @param oversion
	 *            the tree node object version to set
	 */
	public void setOversion(Integer oversion) {
		this.oversion = oversion;
	}

	/**
	 * Gets the tree node object version.
	 * 
	 * @return the tree node object version
	 */
	public Integer getOversion() {
		return oversion;
	}

	/**
	 * Sets the tree node ID.
	 * 
	 * @param nid
	 *            the tree node ID to set
	 */
	public void setNid(Long nid) {
		this.nid = nid;
	}

	/**
	 * Gets the tree node ID.
	 * 
	 * @return the tree node ID
	 */
	public Long getNid() {
		return nid;
	}

	/**
	 * Sets the tree node version when the child node is attached to the parent.
	 * 
	 * @param cversion
	 *            the tree node version to set
	 */
	public void setCversion(Integer cversion) {
		this.cversion = cversion;
	}

	/**
	 * Gets the tree node version when the child node is attached to the parent.
	 * 
	 * @return tree node version
	 */
	public Integer getCversion() {
		return cversion;
	}

	/**
	 * Sets the tree node name.
	 * 
	 * @param name
	 *            the tree node name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the tree node name.
	 * 
	 * @return the tree node name
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Nulls print as the word null. For example, name Home, otype Page, nid 5, oversion 2 and
		// no cversion give @Home@Page@5 ,Oversion=2 <> Cversion=null.
		return "@" + name + "@" + otype + "@" + nid + " ,Oversion="
				+ oversion + " <> Cversion=" + cversion;
	}
}
