/*
 * Stand-in for the credential store's common credential type (the library is not here): the
 * description and expiry time every stored credential carries.
 */
package oracle.security.jps.service.credstore;

import java.io.Serializable;
import java.util.Calendar;

public abstract class Credential implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;

	private Calendar expiryTime;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Calendar getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Calendar expiryTime) {
		this.expiryTime = expiryTime;
	}
}
