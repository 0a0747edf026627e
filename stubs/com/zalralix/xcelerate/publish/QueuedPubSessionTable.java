/*
 * Stand-in for the host content server's queue of publish sessions (the host is not here): rows of
 * QueuedPubSession and their assets, rows of QueuedPubSessionAsset (a dependency names the queued
 * asset it came with as its parent). A queued session is pending while its publish session is.
 */
package com.zalralix.xcelerate.publish;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.xcelerate.asset.AssetIdImpl;

public class QueuedPubSessionTable {

	private static final String PENDING = " q.sessionid IN (SELECT id FROM PubSession WHERE status=6) ";

	private final ICS ics;

	public QueuedPubSessionTable(ICS ics) {
		this.ics = ics;
	}

	/** Queues the session; answers its queue id. */
	public Long insert(QueuedPubSession session) {
		Long id = Long.valueOf(ics.genID(true));
		LocalICS.sql(ics, "INSERT INTO QueuedPubSession (id, name, username, siteid, createddate, priority, sessionid) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", id, session.getName(), session.getUsername(), session.getSiteId(),
				new Timestamp(session.getCreatedDate().getTime()), session.getPriority(), session.getSessionId());
		for (Map.Entry<AssetId, List<AssetId>> a : session.getAssets().entrySet()) {
			LocalICS.sql(ics, "INSERT INTO QueuedPubSessionAsset (queueid, assettype, assetid) VALUES (?, ?, ?)", id,
					a.getKey().getType(), a.getKey().getId());
			for (AssetId d : a.getValue())
				LocalICS.sql(ics, "INSERT INTO QueuedPubSessionAsset VALUES (?, ?, ?, ?, ?)", id, d.getType(), d.getId(),
						a.getKey().getType(), a.getKey().getId());
		}
		return id;
	}

	/** The pending session of highest priority, oldest first, or null. */
	public QueuedPubSession getNextPendingSession() {
		List<QueuedPubSession> s = sessions("WHERE" + PENDING + "ORDER BY q.priority DESC, q.createddate, q.id");
		return s.isEmpty() ? null : s.get(0);
	}

	public QueuedPubSession getSession(long id) {
		List<QueuedPubSession> s = sessions("WHERE q.id=?", id);
		return s.isEmpty() ? null : s.get(0);
	}

	public List<QueuedPubSession> getSessions(String username, long siteId) {
		return sessions("WHERE q.username=? AND q.siteid=? ORDER BY q.createddate, q.id", username, siteId);
	}

	/** The pending sessions that publish the asset, queued or as a dependency. */
	public List<QueuedPubSession> getPendingSessions(AssetId asset) {
		return sessions("WHERE" + PENDING + "AND q.id IN (SELECT queueid FROM QueuedPubSessionAsset WHERE assettype=? "
				+ "AND assetid=?) ORDER BY q.id", asset.getType(), asset.getId());
	}

	private List<QueuedPubSession> sessions(String where, Object... values) {
		IList rows = LocalICS.sql(ics, "SELECT q.* FROM QueuedPubSession q " + where, values);
		List<QueuedPubSession> sessions = new ArrayList<QueuedPubSession>();
		for (int row = 0; row < LocalICS.column(rows, "id").size(); row++) {
			QueuedPubSession s = new QueuedPubSession();
			s.setId(Long.valueOf(LocalICS.column(rows, "id").get(row)));
			s.setName(LocalICS.column(rows, "name").get(row));
			s.setUsername(LocalICS.column(rows, "username").get(row));
			s.setSiteId(Long.parseLong(LocalICS.column(rows, "siteid").get(row)));
			s.setCreatedDate(Timestamp.valueOf(LocalICS.column(rows, "createddate").get(row)));
			s.setPriority(Integer.parseInt(LocalICS.column(rows, "priority").get(row)));
			s.setSessionId(Long.valueOf(LocalICS.column(rows, "sessionid").get(row)));
			s.setAssets(assets(s.getId()));
			sessions.add(s);
		}
		return sessions;
	}

	private Map<AssetId, List<AssetId>> assets(Long queueId) {
		IList rows = LocalICS.sql(ics, "SELECT * FROM QueuedPubSessionAsset WHERE queueid=? ORDER BY parentid NULLS FIRST",
				queueId);
		Map<AssetId, List<AssetId>> assets = new LinkedHashMap<AssetId, List<AssetId>>();
		List<String> types = LocalICS.column(rows, "assettype"), ids = LocalICS.column(rows, "assetid");
		List<String> parentTypes = LocalICS.column(rows, "parenttype"), parentIds = LocalICS.column(rows, "parentid");
		for (int i = 0; i < ids.size(); i++) {
			AssetId a = new AssetIdImpl(types.get(i), Long.parseLong(ids.get(i)));
			if (parentIds.get(i) == null)
				assets.put(a, new ArrayList<AssetId>());
			else
				assets.get(new AssetIdImpl(parentTypes.get(i), Long.parseLong(parentIds.get(i)))).add(a);
		}
		return assets;
	}
}
