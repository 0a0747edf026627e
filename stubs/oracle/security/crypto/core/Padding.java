/*
 * Stand-in for the crypto library's padding schemes (the library is not here), by JCE name.
 */
package oracle.security.crypto.core;

public class Padding {

	public static final Padding PKCS5 = new Padding("PKCS5Padding");

	final String name;

	private Padding(String name) {
		this.name = name;
	}
}
