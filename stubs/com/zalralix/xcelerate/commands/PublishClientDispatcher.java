/*
 * Stand-in for the host content server's publishing commands and batch client (the host is not
 * here). A batch job runs its page (a page registered with LocalICS) on a thread of its own, in a
 * page context whose variables are the job's arguments; the job is known by its id while it runs.
 * Publish marks the session running with the assets it publishes (rows of PubSessionAssets) and
 * dispatches the page PAGENAME as the job that completes it.
 */
package com.zalralix.xcelerate.commands;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.Batch.IClient;

public class PublishClientDispatcher {

	private static final Map<String, Thread> JOBS = new ConcurrentHashMap<String, Thread>();

	public static IClient GetClient(ICS ics) {
		return new IClient() {
			private ftStatusCode status;

			public void dispatch(final String page, final String jobId, FTValList arguments, String unused) {
				final FTValList args = (FTValList) arguments.clone();
				Thread job = new Thread(() -> {
					try {
						LocalICS context = new LocalICS();
						for (Object name : args.keySet())
							context.SetVar(name.toString(), args.getValString(name.toString()));
						context.ReadPage(page, args);
					} finally {
						JOBS.remove(jobId);
					}
				}, jobId);
				if (JOBS.putIfAbsent(jobId, job) == null)
					job.start();
			}

			/** Always answers; the status says "Running." while the job runs, else "Not found.". */
			public boolean getStatus(String jobId, String unused, boolean b) {
				status = new ftStatusCode(JOBS.containsKey(jobId) ? "Running." : "Not found.", 0);
				return true;
			}

			public ftStatusCode getStatusCode() {
				return status;
			}
		};
	}

	/** Publishes the assets of the object OnDemandAssetIds as the session PUBSESSIONID to TARGETID. */
	@SuppressWarnings("unchecked")
	public static void Publish(ICS ics, FTValList args) {
		Long session = Long.valueOf(args.getValString("PUBSESSIONID"));
		for (AssetId a : (List<AssetId>) ics.GetObj("OnDemandAssetIds"))
			LocalICS.sql(ics, "INSERT INTO PubSessionAssets VALUES (?, ?, ?)", session, a.getType(), a.getId());
		LocalICS.sql(ics, "UPDATE PubSession SET status=1, targetid=? WHERE id=?", Long.valueOf(args.getValString("TARGETID")),
				session);
		GetClient(ics).dispatch(args.getValString("PAGENAME"), "_WCSPublish_" + session, args, null);
	}
}
