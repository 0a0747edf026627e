/*
 * Stand-in for the host content server's binary value of one A/B test variant (the host is not
 * here): which variant, asset, field and value position it belongs to, and the value; stored as
 * its text and the value's bytes.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;

public class WCS_ABTestBlob {

	private long assetid;
	private String variant;
	private String assettype;
	private String fieldname;
	private int fieldindex;
	private BlobObject blobvalue;

	public void setAssetid(long assetid) {
		this.assetid = assetid;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public void setFieldindex(int fieldindex) {
		this.fieldindex = fieldindex;
	}

	public void setBlobvalue(BlobObject blobvalue) {
		this.blobvalue = blobvalue;
	}

	/** Whether this is the value of that variant, asset, field and position. */
	public boolean matches(String variant, String type, String id, String field, String index) {
		return this.variant.equals(variant) && assettype.equals(type) && String.valueOf(assetid).equals(id)
				&& fieldname.equals(field) && String.valueOf(fieldindex).equals(index);
	}

	public BlobObject getBlobObject(ICS ics) {
		return blobvalue;
	}

	/** The row as stored: variant, asset type, asset id, field, position and file name, separated by tabs. */
	@Override
	public String toString() {
		return String.join("\t", variant, assettype, String.valueOf(assetid), fieldname, String.valueOf(fieldindex),
				blobvalue.getFilename());
	}

	/** The row stored as that text with the bytes of its file. */
	public static WCS_ABTestBlob valueOf(String text, byte[] bytes) {
		String[] f = text.split("\t", 6);
		WCS_ABTestBlob row = new WCS_ABTestBlob();
		row.variant = f[0];
		row.assettype = f[1];
		row.assetid = Long.parseLong(f[2]);
		row.fieldname = f[3];
		row.fieldindex = Integer.parseInt(f[4]);
		row.blobvalue = new BlobObjectImpl(f[5], null, bytes);
		return row;
	}
}
