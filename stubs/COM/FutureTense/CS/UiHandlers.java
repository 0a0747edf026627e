/*
 * Stand-in for the host content server's elements that the UI helpers call (the host is not here):
 * whether an asset type is supported by the editing UI (it is a row of AssetType) and searchable
 * (its search index, a row of SearchIndexConfig named after it, is ENABLED).
 */
package COM.FutureTense.CS;

public class UiHandlers {

	public static void register() {
		LocalICS.registerElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport", (ics, args) -> {
			String type = args.getValString("assettype");
			boolean supported = LocalICS.sql(ics, "SELECT assettype FROM AssetType WHERE assettype=?", type).hasData();
			ics.SetVar("isSupported", String.valueOf(supported));
			ics.SetVar("isSearchable", String.valueOf(supported && LocalICS.sql(ics,
					"SELECT indexname FROM SearchIndexConfig WHERE indexname=? AND status='ENABLED'", type).hasData()));
			ics.ClearErrno();
			return null;
		});
	}
}
