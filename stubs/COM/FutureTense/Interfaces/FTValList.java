/*
 * Stand-in for the host content server's argument list (the host is not here): names to values,
 * text, bytes or objects.
 */
package COM.FutureTense.Interfaces;

import java.util.Hashtable;

public class FTValList extends Hashtable<Object, Object> {

	private static final long serialVersionUID = 1L;

	public void setValString(String name, String value) {
		if (value == null)
			remove(name);
		else
			put(name, value);
	}

	public void setValBLOB(String name, byte[] value) {
		put(name, value);
	}

	/** The text of the value under that name, null when there is none or it is bytes. */
	public String getValString(String name) {
		FTVAL v = getVal(name);
		return v == null ? null : v.GetString();
	}

	public FTVAL getVal(String name) {
		Object v = get(name);
		return v == null || v instanceof FTVAL ? (FTVAL) v : new FTVAL(v);
	}
}
