/*
 * Single-constant factory that returns a new SecureProperties subclass instance on each call,
 * chosen by SecurePropertiesType.
 */
package oracle.fatwire.security.common;

/**
 * Factory that holds different variants of Secure Properties instance creation.
 * 
 */
public enum SecurePropertiesFactory {

	INSTANCE;

	/**
	 * Type of secure properties 
	 */
	public enum SecurePropertiesType {
		READ_ONLY, MODIFIABLE
	}

	/**
	 * Factory method to create specific secure properties based on to the specified type
	 * 
	 * @param spt
	 * @return SecureProperties
	 */
	public SecureProperties createSecureProperties(
			final SecurePropertiesType spt) {
		SecureProperties sp;
		switch (spt) {
		case MODIFIABLE:
			sp = new SecureModifiableProperties();
			break;
		case READ_ONLY:
		// READ_ONLY and any unlisted constant both give the read-only variant; a null type fails
		// in the switch with NullPointerException.
		default:
			sp = new SecureReadOnlyProperties();
		}
		return sp;
	}

}
