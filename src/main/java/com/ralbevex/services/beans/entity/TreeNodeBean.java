/*
 * Carries what a client-side tree needs to render and act on one node: identifiers, asset type and
 * subtype, display text, several URLs and callback names, paging values and site plan ids. All of
 * these are plain fields set and read through accessors. Apart from the three-argument
 * constructor, which seeds related fields together, no accessor touches more than its own field.
 * Equality is decided by nodeId alone, so two beans with the same nodeId are equal however much
 * else differs, and that field must be set before equals is called on this bean.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

/**
 * {@linkplain TreeNodeBean} represents site plan tree node properties.
 */
@Exported
public class TreeNodeBean extends BaseBean {

	private static final long serialVersionUID = -8704812169222271513L;

	/**
	 * The only field equals reads. It is separate from id, treeNodeId and nid, and setId does not
	 * update it.
	 */
	private String nodeId;
	private String assetType;
	private String type;
	private String id;
	private String name;
	private String refreshKey;
	private String description;
	private String loadUrl;
	private String browseUrl;
	private String executeUrl;
	private String opUrl;
	private String parentId;
	private String iconUrl;
	private String treeNodeId;
	private String okAction;
	private String subtype;
	private String children;
	/**
	 * Primitive ints default to 0 when never set, unlike the String fields, which default to null.
	 */
	private int index;
	private int startQpnt;
	private String nodeType;
	/**
	 * Node counts are kept as strings and never parsed here, so any text, including non-numeric
	 * text, is held as given.
	 */
	private String maxNodes;
	private String totalNodes;
	private String executeFunction;
	private String okFunctions;
	/**
	 * Site plan identifiers are strings here, whereas SitePlanNodeBean holds the same kinds of
	 * values as Long and Integer, so values moving between the two need converting.
	 */
	private String nid;
	private String oid;
	private String otype;
	private String oversion;

	/**
	 * Leaves nodeId null, so calling equals on this bean throws NullPointerException until
	 * setNodeId is used.
	 */
	public TreeNodeBean() {
	}

	/**
	 * Seeds id and nodeId with the same value, and assetType and type with the same value. For
	 * example, ("123", "Page", "Home") gives id and nodeId 123 and both type fields Page. Each
	 * pair is independent afterwards.
	 */
	public TreeNodeBean(String id, String assetType, String name) {
		this.id = id;
		this.name = name;
		this.assetType = assetType;
		this.type = assetType;
		this.nodeId = id;
	}

	/**
	 * Sets asset type.
	 * 
	 * @param assetType
	 *            asset type
	 */
	public void setAssetType(String assetType) {
		// Changes only assetType; type keeps whatever the constructor or setType gave it.
		this.assetType = assetType;
	}

	/**
	 * Gets asset type.
	 * 
	 * @return asset type
	 */
	public String getAssetType() {
		return this.assetType;
	}

	/**
	 * Sets tree node name.
	 * 
	 * @param name
	 *            tree node name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets tree node name.
	 * 
	 * @return tree node name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets tree node description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets tree node description.
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param nodeId
	 *            the nodeId to set
	 */
	public void setNodeId(String nodeId) {
		// Changing nodeId changes which beans this one equals.
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeId
	 */
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		// Updates id only, so nodeId, and with it equality, is unaffected.
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets tree node load URL.
	 * 
	 * @param loadUrl
	 *            the loadUrl to set
	 */
	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	/**
	 * Gets tree node load URL.
	 * 
	 * @return the loadUrl
	 */
	public String getLoadUrl() {
		return loadUrl;
	}

	/**
	 * Gets tree node operation URL.
	 * 
	 * @return the opUrl
	 */
	public String getOpUrl() {
		return opUrl;
	}

	/**
	 * Sets tree node operation URL.
	 * 
	 * @param opUrl
	 *            the opUrl to set
	 */
	public void setOpUrl(String opUrl) {
		this.opUrl = opUrl;
	}

	/**
	 * 
	 * @return okAction
	 */
	public String getOkAction() {
		return okAction;
	}

	/**
	 * okAction
	 * 
	 * @param okAction
	 *            the okAction to set
	 */
	public void setOkAction(String okAction) {
		this.okAction = okAction;
	}

	/**
	 * 
	 * @param children
	 */
	public void setChildren(String children) {
		this.children = children;
	}

	/**
	 * 
	 * @return children
	 */
	public String getChildren() {
		// Children are held as one string rather than a collection, and no parsing happens here.
		return this.children;
	}

	/**
	 * Gets tree node subtype.
	 * 
	 * @return the subtype
	 */
	public String getSubtype() {
		return subtype;
	}

	/**
	 * Sets tree node subtype
	 * 
	 * @param subtype
	 *            the subtype to set
	 */
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	/**
	 * @return the refreshKey
	 */
	public String getRefreshKey() {
		return refreshKey;
	}

	/**
	 * @param refreshKey
	 *            the refreshKey to set
	 */
	public void setRefreshKey(String refreshKey) {
		this.refreshKey = refreshKey;
	}

	/**
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		// No range check, so negative values are stored as given.
		this.index = index;
	}

	/**
	 * 
	 * @return index
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * 
	 * @param startQpnt
	 */
	public void setStartQpnt(int startQpnt) {
		this.startQpnt = startQpnt;

	}

	/**
	 * 
	 * @return startQpnt
	 */
	public int getStartQpnt() {
		return this.startQpnt;
	}

	/**
	 * 
	 * @param nodeType
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * 
	 * @return nodeType
	 */
	public String getNodeType() {
		return this.nodeType;
	}

	/**
	 * 
	 * @param type
	 */
	public void setType(String type) {
		// Independent of assetType after construction; setting one leaves the other as it was.
		this.type = type;
	}

	/**
	 * 
	 * @return type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * 
	 * @param executeFunction
	 */
	public void setExecuteFunction(String executeFunction) {
		this.executeFunction = executeFunction;
	}

	/**
	 * 
	 * @return executeFunction
	 */
	public String getExecuteFunction() {
		return this.executeFunction;
	}

	/**
	 * 
	 * @param okFunctions
	 */
	public void setOkFunctions(String okFunctions) {
		// okFunctions, executeFunction and okAction are stored as opaque strings and never invoked
		// here.
		this.okFunctions = okFunctions;
	}

	/**
	 * 
	 * @return okFunctions
	 */
	public String getOkFunctions() {
		return this.okFunctions;
	}

	/**
	 * Gets tree node execution URL.
	 * 
	 * @return the executeUrl
	 */
	public String getExecuteUrl() {
		return executeUrl;
	}

	/**
	 * Sets tree node execution URL.
	 * 
	 * @param executeUrl
	 *            the execute Url to set
	 */
	public void setExecuteUrl(String executeUrl) {
		this.executeUrl = executeUrl;
	}

	/**
	 * Sets icon URL.
	 * 
	 * @param iconUrl
	 *            icon URL to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Gets icon URL.
	 * 
	 * @return iconUrl the icon URL
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Gets site plan tree node id.
	 * 
	 * @return the site plan tree node id
	 */
	public String getTreeNodeId() {
		return treeNodeId;
	}

	/**
	 * Sets site plan tree node id.
	 * 
	 * @param treeNodeId
	 *            the site plan tree node id
	 */
	public void setTreeNodeId(String treeNodeId) {
		// Distinct from nodeId and nid, and equals ignores it.
		this.treeNodeId = treeNodeId;
	}

	/**
	 * Sets parent ID.
	 * 
	 * @param parentId
	 *            the parent ID to set
	 */
	public void setParentId(String parentId) {
		// The parent link is a plain string, and nothing here checks that it names an existing
		// node.
		this.parentId = parentId;
	}

	/**
	 * Gets parent ID.
	 * 
	 * @return the parent ID
	 */
	public String getParentId() {
		return this.parentId;
	}

	/**
	 * sets max nodes
	 * 
	 * @param maxNodes
	 *            maxNodes to set on
	 * 
	 */
	public void setMaxNodes(String maxNodes) {
		// No parsing or check against totalNodes happens here.
		this.maxNodes = maxNodes;
	}

	/**
	 * @return the maxNodes
	 */
	public String getMaxNodes() {
		return maxNodes;
	}

	/**
	 * sets total nodes
	 * 
	 * @param totalNodes
	 *            total nodes to set on
	 * 
	 */
	public void setTotalNodes(String totalNodes) {
		this.totalNodes = totalNodes;
	}

	/**
	 * @return the totalNodes
	 */
	public String getTotalNodes() {
		return totalNodes;
	}

	/**
	 * Sets tree node browse URL.
	 * 
	 * @param browseUrl
	 *            the browseUrl to set
	 */
	public void setBrowseUrl(String browseUrl) {
		this.browseUrl = browseUrl;
	}

	/**
	 * Gets tree node browse URL.
	 * 
	 * @return the browseUrl
	 */
	public String getBrowseUrl() {
		return browseUrl;
	}

	/**
	 * Sets object version ID.
	 * 
	 * @param oversion
	 *            the object version ID to set
	 */
	public void setOversion(String oversion) {
		this.oversion = oversion;
	}

	/**
	 * Gets object version ID.
	 * 
	 * @return the object version ID
	 */
	public String getOversion() {
		return oversion;
	}

	/**
	 * Sets node ID.
	 * 
	 * @param nid
	 *            the node ID to set
	 */
	public void setNid(String nid) {
		// nid, oid, otype and oversion are not consulted by equals.
		this.nid = nid;
	}

	/**
	 * Gets node ID.
	 * 
	 * @return the node ID
	 */
	public String getNid() {
		return nid;
	}

	/**
	 * Sets object ID.
	 * 
	 * @param oid
	 *            the object ID to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * Gets object ID;
	 * 
	 * @return the object ID
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * Sets object type ID.
	 * 
	 * @param otype
	 *            the object type ID to set
	 */
	public void setOtype(String otype) {
		this.otype = otype;
	}

	/**
	 * Gets the object type ID.
	 * 
	 * @return the object type ID
	 */
	public String getOtype() {
		return otype;
	}

	/**
	 * Checks if two tree nodes have the same node ID.
	 * 
	 * @return true if the node IDs are equal, false otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		// Using instanceof lets subclass instances compare equal and makes a null argument return
		// false without dereferencing it. A null nodeId on this bean throws NullPointerException,
		// while a null nodeId on the argument just gives false.
		return ((obj instanceof TreeNodeBean) && getNodeId()
				.equals(((TreeNodeBean) obj).getNodeId()));
	}

	@Override
	public int hashCode() {
		return nodeId == null ? 0 : nodeId.hashCode();
	}
}
