/*
 * Runs check-out, check-in and undo-check-out for assets whose type has revision tracking on, and
 * reads lock and version details from the asset's revision history. Each state-changing method
 * first checks isTracked and the current lock. If it cannot go on, it adds a localized reason to
 * the optional collector and returns null. Otherwise it dispatches the command and returns a new
 * VersionBean built by getRevision. Lock state always comes from the "lockedby" value of the
 * history list, where a blank name or DefaultReader means unlocked. Check-in and undo also
 * require, through userIntegrity, that the lock holder maps back to the calling user id.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class VersioningDaoImpl extends AbstractDataAccessObject implements VersioningDao {

	VersioningDaoImpl(ICS ics) {
		super(ics);
	}

	public VersioningDaoImpl() {

	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#checkout(com.ralbevex.assetapi.data.AssetId,
	 *      String, com.ralbevex.services.beans.response.MessageCollectors.VersioningMessageCollector)
	 */
	public VersionBean checkout(AssetId assetId, String userId, MessageCollectors.VersioningMessageCollector collector) throws DataAccessException {

		final ICS ics = getICS();
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("Attempting checkout on : " + assetId);
		}

		// Asset must be tracked (versioning must be turned on)
		if (isTracked(assetId.getType())) {

			// An asset that already has a real lock holder cannot be checked out again; the caller
			// only sees null, plus the reason if a collector was passed.
			if (isCheckedOut(ics, assetId)) {
				if (collector != null) {
					collector.addMessage(assetId, LocalizedMessages.alreadyCheckedOut.getLocalizedValue(ics));
				}
				return null;
			}

		} else {
			if (collector != null) {
				collector.addMessage(assetId, LocalizedMessages.notTracked.getLocalizedValue(ics));
			}
			return null;
		}

		try {
			// Loads the asset type so CheckOut gets the asset class name and the type's assettype
			// value along with the type and id; an AssetException here or in CheckOut is wrapped
			// as a DataAccessException.
			AssetType aType = AssetType.Load(ics, assetId.getType());
			FTValList args = new FTValList();
			args.setValString("OBJECTTYPE", assetId.getType());
			args.setValString("OBJECTID", String.valueOf(assetId.getId()));
			args.setValString("CLASS", aType.getAssetClass().getName());
			args.setValString("ARG1", aType.Get("assettype"));
			ObjectDispatcher.CheckOut(ics, args);

			// Records the checkout with the implicit checkout manager; a null or empty userId
			// falls back to the logged-in user's id.
			ImplicitCheckoutManagerFactory.make(ics).logImplicitCheckout(assetId.getType(), assetId.getId(), "Checkout",
					StringUtils.defaultIfEmpty(userId, GenericUtil.getLoggedInUserId(ics)));

			// History is read after CheckOut, so the returned bean shows the lock and date as they
			// stand after the command.
			return getRevision(ics, assetId);
		} catch (AssetException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#undoCheckout(com.ralbevex.assetapi.data.AssetId,
	 *      String,
	 *      com.ralbevex.services.beans.response.MessageCollectors.VersioningMessageCollector)
	 */
	public VersionBean undoCheckout(AssetId assetId, String userId, MessageCollectors.VersioningMessageCollector collector) throws DataAccessException {

		final ICS ics = getICS();
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("Attempting undoCheckout on : " + assetId);
		}

		// Asset must be tracked (versioning must be turned on)
		if (isTracked(assetId.getType())) {

			// Unlike checkout, undo needs an existing lock; an unlocked asset gives null and a
			// notCheckedOut message.
			if (!isCheckedOut(ics, assetId)) {
				if (collector != null) {
					collector.addMessage(assetId, LocalizedMessages.notCheckedOut.getLocalizedValue(ics));
				}
				return null;
			}

		} else {
			if (collector != null) {
				collector.addMessage(assetId, LocalizedMessages.notTracked.getLocalizedValue(ics));
			}
			return null;
		}

		try {
			// A non-null result is the name of another user holding the lock; the message reuses
			// the check-in refusal text with that name in the lockedby variable.
			String lockingUserName = userIntegrity(ics, assetId, userId);

			if (lockingUserName != null) {
				if (collector != null) {
					Map<String, String> icsVars = new HashMap<String, String>();
					icsVars.put("lockedby", lockingUserName);
					collector.addMessage(assetId, LocalizedMessages.cantCheckinCheckedOutAsset.getLocalizedValue(ics, icsVars));
				}
				return null;
			}
			// The asset is loaded under this name, and UndoCheckOut refers to it by NAME alone, so
			// the Load must run first in the same ICS.
			final String assetReference = "Release-Asset";
			FTValList args = new FTValList();
			args.setValString("NAME", assetReference);
			args.setValString("TYPE", assetId.getType());
			args.setValString("OBJECTID", String.valueOf(assetId.getId()));
			AssetDispatcher.Load(ics, args);

			args = new FTValList();
			args.setValString("NAME", assetReference);

			ObjectDispatcher.UndoCheckOut(ics, args);

			// Drops the implicit checkout record made in checkout once the lock is released.
			ImplicitCheckoutManagerFactory.make(ics).clearCheckout(assetId.getType(), assetId.getId());

			return getRevision(ics, assetId);
		} catch (AssetException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#checkin(com.ralbevex.assetapi.data.AssetId,
	 *      String, String, boolean,
	 *      com.ralbevex.services.beans.response.MessageCollectors.VersioningMessageCollector)
	 */
	public VersionBean checkin(AssetId assetId, String userId, String comment, boolean keepAssetCheckedOut, MessageCollectors.VersioningMessageCollector collector)
			throws DataAccessException {

		final ICS ics = getICS();
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("Attempting checkin on : " + assetId);
		}

		// Asset must be tracked (versioning must be turned on)
		if (isTracked(assetId.getType())) {

			if (!isCheckedOut(ics, assetId)) {
				if (collector != null) {
					collector.addMessage(assetId, LocalizedMessages.notCheckedOut.getLocalizedValue(ics));
				}
				return null;
			}

		} else {
			if (collector != null) {
				collector.addMessage(assetId, LocalizedMessages.notTracked.getLocalizedValue(ics));
			}
			return null;
		}

		try {
			// Same ownership rule as undoCheckout: only the user whose id maps from the lock
			// holder's name may check in.
			String lockingUserName = userIntegrity(ics, assetId, userId);

			if (lockingUserName != null) {
				if (collector != null) {
					Map<String, String> icsVars = new HashMap<String, String>();
					icsVars.put("lockedby", lockingUserName);
					collector.addMessage(assetId, LocalizedMessages.cantCheckinCheckedOutAsset.getLocalizedValue(ics, icsVars));
				}
				return null;
			}
			final String assetReference = "Release-Asset";
			FTValList args = new FTValList();
			args.setValString("NAME", assetReference);
			args.setValString("TYPE", assetId.getType());
			args.setValString("OBJECTID", String.valueOf(assetId.getId()));
			// The asset is loaded with EDITABLE set to true, which the undo path does not set.
			args.setValString("EDITABLE", "true");
			AssetDispatcher.Load(ics, args);

			args = new FTValList();
			args.setValString("NAME", assetReference);
			args.setValString("ANNOTATION", comment);
			// keepAssetCheckedOut goes to CHECKIN as the text true or false; when true the lock
			// stays after check-in, so the implicit checkout record below is kept.
			args.setValString("CHECKOUT", String.valueOf(keepAssetCheckedOut));
			args.setValString("FLUSH", "true");
			ObjectDispatcher.CheckIn(ics, args);

			if (!keepAssetCheckedOut) {
				ImplicitCheckoutManagerFactory.make(ics).clearCheckout(assetId.getType(), assetId.getId());
			}

			return getRevision(ics, assetId);
		} catch (AssetException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#getCheckedoutAssets(String, long)
	 */
	public List<AssetId> getCheckedoutAssets(String userId, long siteId) throws DataAccessException {
		final ICS ics = getICS();
		final List<AssetId> checkedoutAssets = new ArrayList<AssetId>();
		// Matches lock rows stored under either the user id or that user's name, and keeps only
		// assets in the given site or with pubid 0.
		final String sql = "select cs_assetid,cs_assettype,cs_checkoutdate "
				+ " from CheckOutInfo, AssetPublication "
				+ " where (CheckOutInfo.cs_username = ? or CheckOutInfo.cs_username = ?) "
				+ " and AssetPublication.assetid = CheckOutInfo.cs_assetid "
				+ " and AssetPublication.assettype = CheckOutInfo.cs_assettype "
				+ " and (AssetPublication.pubid = ? or AssetPublication.pubid = 0)";
		// Each placeholder is typed by index from a table column, in the order the question marks
		// appear in the SQL.
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList("CheckOutInfo", "AssetPublication"));
		stmt.setElement(0, "CheckOutInfo", "cs_username");
		stmt.setElement(1, "CheckOutInfo", "cs_username");
		stmt.setElement(2, "AssetPublication", "pubid");
		StatementParam param = stmt.newParam();
		// The name lookup can fail with AssetException, which is wrapped the same way as in the
		// other methods.
		try {
			param.setString(0, userId);
			param.setString(1, GenericUtil.getUserNameFromId(ics, userId));
		} catch (AssetException e) {
			throw new DataAccessException(e);
		}
		param.setLong(2, siteId);

		final IList allCheckedOutAssets = ics.SQL(stmt, param, true);

		if (GenericUtil.isNotEmpty(allCheckedOutAssets)) {

			int i = 0;
			// IList rows start at 1, so the pre-increment begins at row 1 and the loop ends when
			// moveTo reports no such row.
			while (allCheckedOutAssets.moveTo(++i)) {
				String type = GenericUtil.getValue(allCheckedOutAssets, "cs_assettype");
				// A missing or non-numeric id becomes 0 through NumberUtils.toLong; isValidAssetId
				// then decides whether the row is kept.
				long id = NumberUtils.toLong(GenericUtil.getValue(allCheckedOutAssets, "cs_assetid"));
				AssetId a = new AssetIdImpl(type, id);
				if (GenericUtil.isValidAssetId(a)) {
					checkedoutAssets.add(a);
				}
			}
		}

		return checkedoutAssets;
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#getCheckedoutAssetsWithDates(String,
	 *      long)
	 */
	public List<VersionBean> getCheckedoutAssetsWithDates(String userId, long siteId) throws DataAccessException {
		final ICS ics = getICS();
		final List<VersionBean> checkedoutAssets = new ArrayList<VersionBean>();
		// Same query and binding as getCheckedoutAssets; only the per-row result differs.
		final String sql = "select cs_assetid,cs_assettype,cs_checkoutdate "
				+ " from CheckOutInfo, AssetPublication "
				+ " where (CheckOutInfo.cs_username = ? or CheckOutInfo.cs_username = ?) "
				+ " and AssetPublication.assetid = CheckOutInfo.cs_assetid "
				+ " and AssetPublication.assettype = CheckOutInfo.cs_assettype "
				+ " and (AssetPublication.pubid = ? or AssetPublication.pubid = 0)";
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList("CheckOutInfo", "AssetPublication"));
		stmt.setElement(0, "CheckOutInfo", "cs_username");
		stmt.setElement(1, "CheckOutInfo", "cs_username");
		stmt.setElement(2, "AssetPublication", "pubid");
		StatementParam param = stmt.newParam();
		try {
			param.setString(0, userId);
			param.setString(1, GenericUtil.getUserNameFromId(ics, userId));
		} catch (AssetException e) {
			throw new DataAccessException(e);
		}
		param.setLong(2, siteId);

		final IList allCheckedOutAssets = ics.SQL(stmt, param, true);

		if (GenericUtil.isNotEmpty(allCheckedOutAssets)) {

			int i = 0;
			while (allCheckedOutAssets.moveTo(++i)) {

				VersionBean versionBean = new VersionBean();

				String type = GenericUtil.getValue(allCheckedOutAssets, "cs_assettype");
				long id = NumberUtils.toLong(GenericUtil.getValue(allCheckedOutAssets, "cs_assetid"));
				// The checkout date uses the same yyyy-MM-dd HH:mm:ss pattern as versiondate in
				// getRevision.
				Date checkoutDate = GenericUtil.parseDate(GenericUtil.getValue(allCheckedOutAssets, "cs_checkoutdate"),
						"yyyy-MM-dd HH:mm:ss");

				AssetId a = new AssetIdImpl(type, id);
				try {
					// Every row gets the queried user, since the query matched only that user's id
					// or name; the name lookup runs again for each row.
					UserBean checkedOutBy = new UserBean();
					checkedOutBy.setId(userId);
					checkedOutBy.setName(GenericUtil.getUserNameFromId(ics, userId));
					if (GenericUtil.isValidAssetId(a)) {

						versionBean.setAsset(a);
						versionBean.setCheckedOutDate(checkoutDate);
						versionBean.setCheckedOutBy(checkedOutBy);

						checkedoutAssets.add(versionBean);
					}
				} catch (AssetException e) {
					throw new DataAccessException(e);
				}
			}
		}

		return checkedoutAssets;
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#isTracked(String)
	 */
	public boolean isTracked(String assetType) throws DataAccessException {
		ICS ics = getICS();
		// A type counts as tracked when RTInfo gives a non-empty list; the list name TempList is
		// the same one getRTHistory uses.
		return GenericUtil.isNotEmpty(ics.RTInfo(assetType, "TempList"));
	}

	/**
	 * @see com.ralbevex.services.dao.VersioningDao#getCurrentRevision(com.ralbevex.assetapi.data.AssetId)
	 */
	public VersionBean getCurrentRevision(AssetId assetId) throws DataAccessException {
		final ICS ics = getICS();
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("Attempting checkout on : " + assetId);
		}

		// Asset must be tracked (versioning must be turned on)
		if (isTracked(assetId.getType())) {
			// Untracked types return null rather than an empty bean.
			return getRevision(ics, assetId);
		}
		return null;
	}

	/**
	 * Reads the revision tracking history of the asset.
	 * 
	 * @param ics ICS
	 * @param assetId AssetId
	 * @return Version details of the asset
	 * @throws DataAccessException
	 */
	private VersionBean getRevision(ICS ics, AssetId assetId) throws DataAccessException {
		// The bean always carries the asset; lock, version and comment are filled only when the
		// history list has rows.
		final VersionBean versionBean = new VersionBean();
		versionBean.setAsset(assetId);
		final IList rtHistory = getRTHistory(ics, assetId);

		if (GenericUtil.isNotEmpty(rtHistory)) {
			try {
				String checkedOutUserName = checkedOutBy(rtHistory);
				if (isCheckedOut(checkedOutUserName)) {
					try {
						// The lock holder name is resolved to a full user bean; a failed lookup is
						// handled by the errno check below.
						versionBean.setCheckedOutBy(GenericUtil.getUserByName(ics, checkedOutUserName));
					} catch (AssetException e) {
						// The locking user no longer exists
						if (ics.GetErrno() == -2000) {
							final UserBean notExistingUser = new UserBean();
							notExistingUser.setName(checkedOutUserName);
							versionBean.setCheckedOutBy(notExistingUser);
							ics.ClearErrno();
						} else {
							throw e;
						}
					}

					// The lock date is the versiondate value of the history row, set only when the
					// asset is locked.
					versionBean.setCheckedOutDate(GenericUtil.parseDate(GenericUtil.getValue(rtHistory, "versiondate"), "yyyy-MM-dd HH:mm:ss"));
				}

			} catch (AssetException e) {
				throw new DataAccessException(e);
			}

			// A missing or non-numeric versionnum becomes 0 through NumberUtils.toInt.
			versionBean.setVersion(NumberUtils.toInt(GenericUtil.getValue(rtHistory, "versionnum")));
			versionBean.setComment(GenericUtil.getValue(rtHistory, "annotation"));
		}
		return versionBean;
	}

	private boolean isCheckedOut(ICS ics, AssetId a) throws DataAccessException {
		// Runs a fresh history lookup each call, so checkout, check-in and undo each read the lock
		// again before acting.
		return isCheckedOut(checkedOutBy(ics, a));
	}

	private boolean isCheckedOut(String username) {
		// A null, blank or DefaultReader name in any case means unlocked; for example
		// "defaultreader" gives false and "editor" gives true.
		return StringUtils.isNotBlank(username) && !"DefaultReader".equalsIgnoreCase(username);
	}

	/**
	 * 
	 * @param ics ICS
	 * @param a AssetId
	 * @return User name that has asset locked
	 * @throws DataAccessException
	 */
	private String checkedOutBy(ICS ics, AssetId a) throws DataAccessException {
		IList rtHistory = getRTHistory(ics, a);
		return checkedOutBy(rtHistory);
	}

	/**
	 * 
	 * @param rtHistory IList
	 * @return User name that has asset locked
	 * @throws DataAccessException
	 */
	private String checkedOutBy(IList rtHistory) throws DataAccessException {
		// Reads lockedby from the row the list is currently on.
		return GenericUtil.getValue(rtHistory, "lockedby");
	}

	private IList getRTHistory(ICS ics, AssetId assetId) {
		// The four nulls add no filter beyond type and id; the list name TempList is shared with
		// isTracked.
		return ics.RTHistory(assetId.getType(), String.valueOf(assetId.getId()), null, null, null, null, "TempList");
	}

	/**
	 * 
	 * @param ics ICS
	 * @param assetId AssetId
	 * @param attemptingUserId String
	 * @return lockedByUsername if integrity is violated, null if fine
	 * @throws DataAccessException
	 * @throws AssetException
	 */
	private String userIntegrity(ICS ics, AssetId assetId, String attemptingUserId) throws DataAccessException, AssetException {
		// Reads the lock fresh from history rather than trusting the caller's earlier check.
		String checkedOutUserName = checkedOutBy(ics, assetId);
		// The holder's name is mapped back to an id and compared exactly with the caller's id; for
		// example, a lock by editor whose id is 7 gives null for caller 7 and "editor" for caller
		// 8. A null attemptingUserId matches only when that lookup also gives null.
		if (isCheckedOut(checkedOutUserName)) {
			// This only matters if the asset is check out, being checked out by
			// no one is also fine to checkin.
			if (StringUtils.equals(GenericUtil.getUserIdFromName(ics, checkedOutUserName), attemptingUserId)) {
				// The locking user name maps to the attempting user id,
				// let the checkin occur.
				return null;
			}

			// Returning the holder's name lets the caller put it in the refusal message.
			return checkedOutUserName;
		}
		// The user asset is not checked out, let the checkin occur
		return null;
	}
}
