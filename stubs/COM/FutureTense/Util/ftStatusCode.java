/*
 * Stand-in for the host content server's status of a batch request (the host is not here): the
 * result text and error number.
 */
package COM.FutureTense.Util;

public class ftStatusCode {

	private final String result;
	private final int errorId;

	public ftStatusCode(String result, int errorId) {
		this.result = result;
		this.errorId = errorId;
	}

	public String getStrResult() {
		return result;
	}

	public int getErrorID() {
		return errorId;
	}
}
