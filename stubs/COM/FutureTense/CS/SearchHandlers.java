/*
 * Stand-in for the host element the search paths call (the host is not here):
 * OpenMarket/Xcelerate/Util/CheckAssetTypeSupport leaves isSupported ("true" when the asset type
 * is a row of AssetType) and isSearchable ("true" when it is supported and an index of its own or
 * the Global index is configured in SearchIndexConfig and not DISABLED).
 */
package COM.FutureTense.CS;

public final class SearchHandlers {

	private SearchHandlers() {
	}

	public static void register() {
		LocalICS.registerElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport", (ics, args) -> {
			String type = args.getValString("assettype");
			boolean supported = LocalICS.sql(ics, "SELECT 1 FROM AssetType WHERE assettype=?", type).hasData();
			ics.SetVar("isSupported", String.valueOf(supported));
			ics.SetVar("isSearchable", String.valueOf(supported && LocalICS.sql(ics, "SELECT 1 FROM SearchIndexConfig "
					+ "WHERE indexname IN (?, 'Global') AND status<>'DISABLED'", type).hasData()));
			return null;
		});
	}
}
