/*
 * Stand-in for the host content server's asset type registry (the host is not here): the rows of
 * the AssetType table; a type's manager is an instance of the class its row names, made with the
 * page context and the type name.
 */
package com.zalralix.assetframework.interfaces;

import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class AssetTypeManagerFactory {

	public static IAssetTypeManager getATM(final ICS ics) {
		return new IAssetTypeManager() {
			public IAssetManager locateAssetManager(String type) throws AssetException {
				List<String> classes = LocalICS.column(getAsset(type), "classname");
				if (classes.isEmpty() || classes.get(0) == null)
					return null;
				try {
					return (IAssetManager) Class.forName(classes.get(0)).getConstructor(ICS.class, String.class)
							.newInstance(ics, type);
				} catch (ReflectiveOperationException e) {
					throw new AssetException("No manager for " + type + ": " + e);
				}
			}

			public IList getAsset(String type) {
				return LocalICS.sql(ics, "SELECT * FROM AssetType WHERE assettype=?", type);
			}
		};
	}
}
