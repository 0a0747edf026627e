/*
 * Exposes versioning operations on assets (checkout, undo checkout, checkin, listing checked-out
 * assets, tracking and revision lookups) by handing each one to the injected VersioningDao. Where
 * the operation depends on who is acting, the logged-in user id, and for listings also the
 * logged-in site, is read from the current ICS at call time rather than taken from the caller.
 * Every DataAccessException or AssetException from the DAO or those lookups is rethrown wrapped in
 * a ServiceException. setVersioningDao must run before any other method.
 */
package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.dao.VersioningDao;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;

import java.util.List;

public class VersioningServiceImpl extends AbstractService implements VersioningService {

	/**
	 * Set only through setVersioningDao; every operation dereferences it, so calling one before
	 * injection throws NullPointerException.
	 */
	private VersioningDao versioningDao;

	/**
	 * @param versioningDao the versioningDao to set
	 */
	public void setVersioningDao(VersioningDao versioningDao) {
		this.versioningDao = versioningDao;
		// Gives the DAO a back-reference to this service; passing null throws NullPointerException
		// on this line.
		this.versioningDao.setService(this);
	}

	/**
	 * @return the versioningDao
	 */
	public VersioningDao getVersioningDao() {
		return versioningDao;
	}

	@Override
	public VersionBean checkout(AssetId assetId, MessageCollectors.VersioningMessageCollector collector) throws ServiceException {
		try {
			// The user is always the one logged in on the current ICS, so a caller cannot check
			// out on another user's behalf.
			return versioningDao.checkout(assetId, GenericUtil.getLoggedInUserId(getICS()), collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
	}
	
	public VersionBean undoCheckout(AssetId assetId, MessageCollectors.VersioningMessageCollector collector) throws ServiceException {
		try {
			// Like checkout, the user id is resolved from the ICS here, so only the logged-in
			// user's checkout is undone.
			return versioningDao.undoCheckout(assetId, GenericUtil.getLoggedInUserId(getICS()), collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}

	}
	
	@Override
	public VersionBean checkin(AssetId assetId, String comment, boolean keepCheckedOut, MessageCollectors.VersioningMessageCollector collector) throws ServiceException {
		try {
			// The comment and keepCheckedOut flag pass through unchanged; only the user id is
			// added.
			return versioningDao.checkin(assetId, GenericUtil.getLoggedInUserId(getICS()), comment, keepCheckedOut, collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
	}

	public List<AssetId> getCheckedoutAssets() throws ServiceException {
		try {
			// Scoped to both the logged-in user and the logged-in site, so assets checked out in
			// other sites are not listed.
			return versioningDao.getCheckedoutAssets(GenericUtil.getLoggedInUserId(getICS()), GenericUtil.getLoggedInSite(getICS()));
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
	}

	public List<VersionBean> getCheckedoutAssetsWithDates() throws ServiceException {
		try {
			return versioningDao.getCheckedoutAssetsWithDates(GenericUtil.getLoggedInUserId(getICS()), GenericUtil.getLoggedInSite(getICS()));
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public boolean isTracked(String assetType) throws ServiceException {
		try {
			// No user or site lookup happens here, so only a DataAccessException can arise.
			return versioningDao.isTracked(assetType);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public VersionBean getCurrentRevision(AssetId assetId) throws ServiceException {
		try {
			// The revision is looked up by asset alone, independent of the logged-in user.
			return versioningDao.getCurrentRevision(assetId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
}
