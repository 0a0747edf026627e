/*
 * Stand-in for the host content server's value checks (the host is not here): a value must be
 * no longer than the given length and hold no control characters.
 */
package COM.FutureTense.Util;

public class Utils {

	public static void evaluateRegex(String value, String propName, int maxLen) throws Exception {
		if (value == null) {
			return;
		}
		if (value.length() > maxLen) {
			throw new IllegalArgumentException(propName + ": value longer than " + maxLen);
		}
		if (!value.matches("[^\\p{Cntrl}]*")) {
			throw new IllegalArgumentException(propName + ": value holds control characters");
		}
	}
}
