/*
 * Stand-in for the asset API's asset data (the host is not here): attribute values, parents and
 * associations of one asset, held in memory.
 */
package com.ralbevex.assetapi.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.system.SessionFactory;

public class AssetDataImpl implements MutableAssetData {

	private final AssetTypeDef def;
	private AssetId id;
	private final Map<String, AttributeData> attributes = new LinkedHashMap<String, AttributeData>();
	private final Map<String, List<AssetId>> parents = new LinkedHashMap<String, List<AssetId>>();
	private final Map<String, List<AssetId>> associations = new LinkedHashMap<String, List<AssetId>>();

	public AssetDataImpl(AssetTypeDef def, AssetId id) {
		this.def = def;
		this.id = id;
	}

	/** An asset of that id with the definition of its type, from the current session (none when unknown). */
	public AssetDataImpl(AssetId id) {
		this(definition(id), id);
	}

	private static AssetTypeDef definition(AssetId id) {
		try {
			return ((AssetTypeDefManager) SessionFactory.getSession().getManager(AssetTypeDefManager.class.getName()))
					.findByName(id.getType(), null);
		} catch (AssetAccessException e) {
			return null;
		}
	}

	public AssetId getAssetId() {
		return id;
	}

	public void setAssetId(AssetId id) {
		this.id = id;
	}

	public AssetTypeDef getAssetTypeDef() {
		return def;
	}

	public List<AttributeData> getAttributeData() {
		return new ArrayList<AttributeData>(attributes.values());
	}

	/** Names match regardless of case: the database gives the columns in upper case. */
	public AttributeData getAttributeData(String name) {
		return attributes.get(name.toLowerCase(Locale.ROOT));
	}

	public AttributeData getAttributeData(String name, boolean meta) {
		AttributeData data = getAttributeData(name);
		if (data == null || data.getAttributeDef() == null)
			return data;
		return data.getAttributeDef().isMetaDataAttribute() == meta ? data : null;
	}

	public void addAttributeData(AttributeData data) {
		attributes.put(data.getAttributeName().toLowerCase(Locale.ROOT), data);
	}

	/** All parents, of every parent attribute. */
	public List<AssetId> getParents() {
		return getImmediateParents();
	}

	/** The first parent, or null. */
	public AssetId getTreeNodeParentAssetId() {
		List<AssetId> all = getImmediateParents();
		return all.isEmpty() ? null : all.get(0);
	}

	public List<AssetId> getImmediateParents() {
		List<AssetId> all = new ArrayList<AssetId>();
		for (List<AssetId> p : parents.values())
			all.addAll(p);
		return all;
	}

	public List<AssetId> getImmediateParents(String parentName) {
		return parents.computeIfAbsent(parentName, n -> new ArrayList<AssetId>());
	}

	/** Sets the parents, kept under the first parent attribute of the type ("-" without one). */
	public void setParents(List<AssetId> list) {
		parents.clear();
		String name = "-";
		if (def != null && !def.getParentDefs().isEmpty()) {
			AttributeDef first = def.getParentDefs().get(0);
			name = first.getName();
		}
		getImmediateParents(name).addAll(list);
	}

	public List<AssetId> getAssociatedAssets(String name) {
		return associations.computeIfAbsent(name, n -> new ArrayList<AssetId>());
	}

	public void addAssociation(String name, AssetId asset) {
		getAssociatedAssets(name).add(asset);
	}

	public void addAssociation(String name, List<AssetId> assets) {
		getAssociatedAssets(name).addAll(assets);
	}
}
