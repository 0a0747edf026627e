/*
 * Holds the map key names for manual recommendation data and a small value holder for one
 * recommendation. The holder carries asset type, asset id, bucket and confidence, and orders
 * itself by confidence alone.
 */
package com.ralbevex.services.util;

import com.ralbevex.assetapi.data.AssetId;

public class RecommendationUtil {

	public static final String MANUALREC_ASSETID = "assetid";
	public static final String MANUALREC_CONFIDENCE = "confidence";
	public static final String MANUALREC_ASSETTYPE = "assettype";
	public static final String MANUALREC_BUCKET = "bucket";

	/**
	 * Raw Comparable, so compareTo takes any Object; sorting a list of these puts the lowest
	 * confidence first.
	 */
	public static class ManualRecData implements Comparable {
		private String assetype;
		private AssetId assetid;
		private String bucket;
		private double confidence;

		public ManualRecData(String assetype, AssetId assetid, String bucket,
				double confidence) {
			this.assetype = assetype;
			this.assetid = assetid;
			this.bucket = bucket;
			this.confidence = confidence;
		}

		public String getAsseType() {
			return this.assetype;
		}

		public AssetId getAssetId() {
			return this.assetid;
		}

		public String getBucket() {
			return this.bucket;
		}

		public double getConfidence() {
			return this.confidence;
		}

		/**
		 * A non-ManualRecData argument counts as equal (0) rather than throwing, and a null
		 * argument also fails the instanceof test and returns 0.
		 */
		public int compareTo(Object o) {
			if (!(o instanceof ManualRecData)) {
				return 0;
			}
			ManualRecData compareData = (ManualRecData) o;
			// Double.compare gives a total order, so NaN sorts above every other confidence and
			// 0.0 above -0.0.
			return Double.compare(this.getConfidence(),
					compareData.getConfidence());
		}
	}
}
