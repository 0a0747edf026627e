/*
 * Stand-in for the host content server's batch job client (the host is not here).
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;

public interface IClient {

	/** Starts the page as the batch job of that id. */
	void dispatch(String page, String jobId, FTValList args, String unused);

	/** Asks for the job's status; false when no answer came. */
	boolean getStatus(String jobId, String unused, boolean b);

	ftStatusCode getStatusCode();
}
