/*
 * Stand-in for the host content server's argument value holder (the host is not here): one value
 * of an FTValList, text, bytes or an object.
 */
package COM.FutureTense.Interfaces;

public class FTVAL {

	private final Object value;

	public FTVAL(Object value) {
		this.value = value;
	}

	public Object GetObj() {
		return value;
	}

	/** The text of the value; null for bytes. */
	public String GetString() {
		return value == null || value instanceof byte[] ? null : String.valueOf(value);
	}
}
