/*
 * Stand-in for the host content server's object catalog of revision-tracked rows (the host is not
 * here). A tracked table is a row of RevisionTracked; the revisions of an asset are rows of
 * RevisionHistory. A check-out adds a row locked by the logged-in user (carrying the version it was
 * taken from) and a CheckOutInfo row; a check-in turns the locked row into the next version, an
 * undo drops it. Each answers errno: 0 done, -10011 not tracked, -10012 not checked out, -10013
 * checked out by another user (or nobody logged in), -10014 already checked out by this user.
 */
package com.zalralix.framework.objects;

import java.sql.Timestamp;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

public class ObjectCatalog {

	public static final int NOT_TRACKED = -10011;
	public static final int NOT_CHECKED_OUT = -10012;
	public static final int LOCKED_BY_OTHER = -10013;
	public static final int ALREADY_CHECKED_OUT = -10014;

	/** Commits (checks in) the object; answers errno. */
	public static int Commit(ICS ics, String type, String id, String annotation, boolean keepCheckedOut) {
		String user = loginUserName(ics);
		int errno = lockCheck(ics, type, Long.parseLong(id), user);
		if (errno == ALREADY_CHECKED_OUT) {
			LocalICS.sql(ics, "UPDATE RevisionHistory SET versionnum=versionnum+1, versiondate=?, lockedby=NULL, "
					+ "annotation=? WHERE assettype=? AND assetid=? AND lockedby IS NOT NULL", now(), annotation, type,
					Long.valueOf(id));
			LocalICS.sql(ics, "DELETE FROM CheckOutInfo WHERE cs_assettype=? AND cs_assetid=?", type, Long.valueOf(id));
			errno = keepCheckedOut ? CheckOut(ics, type, Long.parseLong(id)) : 0;
		}
		return done(ics, errno);
	}

	/** Checks the object out to the logged-in user; answers errno. */
	public static int CheckOut(ICS ics, String type, long id) {
		String user = loginUserName(ics);
		int errno = lockCheck(ics, type, id, user);
		if (errno == NOT_CHECKED_OUT) {
			IList top = history(ics, type, id);
			Object version = top.hasData() ? LocalICS.column(top, "versionnum").get(0) : "0";
			Timestamp now = now();
			LocalICS.sql(ics, "INSERT INTO RevisionHistory (assettype, assetid, versionnum, versiondate, lockedby) "
					+ "VALUES (?, ?, ?, ?, ?)", type, id, version, now, user);
			LocalICS.sql(ics, "INSERT INTO CheckOutInfo (cs_assetid, cs_assettype, cs_username, cs_checkoutdate) "
					+ "VALUES (?, ?, ?, ?)", id, type, user, now);
			errno = 0;
		}
		return done(ics, errno);
	}

	/** Drops the logged-in user's check-out of the object; answers errno. */
	public static int UndoCheckOut(ICS ics, String type, long id) {
		int errno = lockCheck(ics, type, id, loginUserName(ics));
		if (errno == ALREADY_CHECKED_OUT) {
			LocalICS.sql(ics, "DELETE FROM RevisionHistory WHERE assettype=? AND assetid=? AND lockedby IS NOT NULL", type, id);
			LocalICS.sql(ics, "DELETE FROM CheckOutInfo WHERE cs_assettype=? AND cs_assetid=?", type, id);
			errno = 0;
		}
		return done(ics, errno);
	}

	/** Throws an AssetException naming the errno unless it is 0. */
	public static void check(int errno, String what) throws AssetException {
		if (errno != 0)
			throw new AssetException(what + " failed with error number " + errno);
	}

	/**
	 * How the object's lock stands for the logged-in user: NOT_TRACKED, NOT_CHECKED_OUT,
	 * LOCKED_BY_OTHER or ALREADY_CHECKED_OUT (by that user).
	 */
	public static int lockState(ICS ics, String type, long id) {
		return lockCheck(ics, type, id, loginUserName(ics));
	}

	private static int lockCheck(ICS ics, String type, long id, String user) {
		if (!ics.IsTracked(type))
			return NOT_TRACKED;
		List<String> locks = LocalICS.column(history(ics, type, id), "lockedby");
		String lockedBy = locks.isEmpty() ? null : locks.get(0);
		if (lockedBy == null)
			return user == null ? LOCKED_BY_OTHER : NOT_CHECKED_OUT;
		return lockedBy.equals(user) ? ALREADY_CHECKED_OUT : LOCKED_BY_OTHER;
	}

	private static IList history(ICS ics, String type, long id) {
		return ics.RTHistory(type, String.valueOf(id), null, null, null, null, null);
	}

	private static String loginUserName(ICS ics) {
		try {
			IUser u = UserManagerFactory.make(ics).getUser(ics.GetSSVar("currentUser"));
			return u == null ? null : u.getLoginUserName();
		} catch (AssetException e) {
			return null;
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private static int done(ICS ics, int errno) {
		ics.SetErrno(errno);
		return errno;
	}
}
