/*
 * Decides whether an asset may be deleted, starting from the accesscheck handler's result and
 * applying further checks while it stays permitted. First, the asset type's optional CheckDelete
 * element may veto. Then the asset must not be a publish start point of any publish target. It
 * must not be shared with other sites unless its type is a proxy type. For tracked non-proxy
 * types, it must not be checked out by another user. Each denial attaches a
 * DeleteAuthorizationBean describing the cause (destination, sharing or lock holder) plus a
 * localized message; references from other assets are reported the same way.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.authorization.DeleteAuthorizationBean;
import com.ralbevex.services.beans.entity.DestinationBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.util.CallElementObject;
import com.ralbevex.services.util.CallElementUtil;
import com.ralbevex.ui.util.GenericUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Delete extends AbstractService implements
		AuthorizationHandler<DeleteAuthorizationBean> {

	@Override
	public PermissionBean<DeleteAuthorizationBean> getPermission(
			final AuthorizationRequestBean accessRequest)
					throws ServiceException {
		final ICS ics = getICS();
		final ServicesManager mgr = getManager();
		// does the caller have access to the asset?
		final PermissionBean<DeleteAuthorizationBean> perm = getManager()
				.getAuthorizationHandler(DeleteAuthorizationBean.class,
						Function.accesscheck)
				            .getPermission(accessRequest);

		if (perm.isPermitted()) {

			// check if the asset can be deleted?
			final String checkDeleteElement = "OpenMarket/Xcelerate/AssetType/"
					+ accessRequest.getAsset().getType() + "/CheckDelete";
			// The element is optional per asset type; when it is absent, the access check result
			// stands.
			final boolean hasCheckDelete = ics.IsElement(checkDeleteElement);
			if (hasCheckDelete) {
				// load the asset and let its "CheckDelete" element decide
				try {
					// The asset is loaded into the ICS object "theAsset" first because the element
					// receives that object as an input, read back with ics.GetObj below.
					Tags.assetLoad(ics, "theAsset", accessRequest.getAsset()
							.getType(), String.valueOf(accessRequest.getAsset()
									.getId()), false);
				} catch (final TagsException e2) {
					throw new ServiceException(e2);
				}
				final FTValList args = new FTValList();
				args.put("id", String.valueOf(accessRequest.getAsset().getId()));
				args.put("assettype", accessRequest.getAsset().getType());
				final CallElementObject callElementObject = new CallElementObject(
						checkDeleteElement);
				callElementObject.setArgs(args);
				final Map<String, Object> objectMap = new HashMap<String, Object>();
				objectMap.put("theAsset", ics.GetObj("theAsset"));
				callElementObject.setInIcsObjects(objectMap);
				final Map<String, String> outObjectMap = new HashMap<String, String>();
				// Asks for the element's "candelete" variable to be copied back after the call,
				// where getOutIcsArgs exposes it.
				outObjectMap.put("candelete", "var");
				callElementObject.setOutIcsArgs(outObjectMap);

				String errorMessage = null;
				try {
					CallElementUtil.callElement(ics, callElementObject);
					errorMessage = callElementObject.getErrorMessage();
				} catch (final ServiceException e1) {
					// A failing element call becomes a denial carrying its message instead of
					// propagating, so a broken CheckDelete element blocks deletion rather than
					// raising an error.
					errorMessage = e1.getMessage();
				}
				if (StringUtils.isNotBlank(errorMessage)) {
					perm.setPermitted(false);
					perm.addMessage(errorMessage);
					// only an explicit "false" denies; any other value permits
				} else if (StringUtils.equals((CharSequence) callElementObject
						.getOutIcsArgs().get("candelete"), "false")) {
					perm.setPermitted(false);
				} else {
					perm.setPermitted(true);
				}
			}
			// A CheckDelete veto skips all remaining checks; an explicit "false" denies without
			// adding any message.
			if (perm.isPermitted()) {

				// check if the asset is defined as a publish start points.
				boolean notPublishStartPoint = true;
				// name of the target reported when the asset is a publish point
				String targetName = null;
				// Reads the id and name of every PubTarget row; a null or empty list means there
				// are no targets, so the asset is treated as not a publish point.
				final IList destList = ics.SelectTo("PubTarget", "id,name",
						null, null, -1, "dest", false, null);
				if (GenericUtil.isNotEmpty(destList)) {
					// IList rows are 1-based, and the loop stops at the first target listing the
					// asset as a start point, leaving targetName set to that target. With targets
					// A, B and C and the asset a start point of B, the loop ends after B and C is
					// never queried.
					for (int i = 1; (i <= destList.numRows())
							&& notPublishStartPoint; i++) {
						destList.moveTo(i);
						String targetId = null;
						try {
							targetId = GenericUtil.getValue(destList, "id");
							targetName = GenericUtil.getValue(destList, "name");
						} catch (final DataAccessException e) {
							throw new ServiceException(e);
						}
						try {
							// Loads the asset's publish points for this target into
							// "publishPoints", then lists them into "refs"; refsTotal is read
							// afterwards as their count.
							Tags.approvedAssetsGetPerm(ics, targetId, String
									.valueOf(accessRequest.getAsset().getId()),
									"publishPoints");
							Tags.publishPointsGetAll(ics, "publishPoints",
									"refs");
						} catch (final TagsException e) {
							throw new ServiceException(e);
						}
						// A missing or non-numeric refsTotal parses as -1 and counts as not a
						// start point; only a count of 1 or more denies.
						notPublishStartPoint = NumberUtils.toInt(
								ics.GetVar("refsTotal"), -1) < 1;
						perm.setPermitted(notPublishStartPoint);
					}
				}
				// not a publish start point.
				if (notPublishStartPoint) {
					final AssetService assetService = getManager()
							.getAssetService();
					// is it shared across sites?
					final AssetId assetId = accessRequest.getAsset();
					// Proxy asset types skip both the sharing check and the checkout check and are
					// permitted outright at this stage.
					boolean isProxy = false;
					try {
						isProxy = AssetUtil.isProxyAssetType(ics,
								assetId.getType());
					} catch (final AssetAccessException e) {
						throw new ServiceException(e);
					}

					if (isProxy) {
						perm.setPermitted(true);
					} else {
						final List<SiteBean> sites = assetService
								.getSitesInWhichShared(assetId);

						final boolean notSharedWithSites = !GenericUtil
								.isShared(ics, sites, accessRequest.getSite());
						// Sharing with any other site denies deletion; that case is described by
						// the sharedWithAllsites branch below.
						perm.setPermitted(notSharedWithSites);

					}

					if (perm.isPermitted()) {
						if (!isProxy) {
							// check if the asset is currently checked out.
							final VersioningService versioningService = mgr
									.getVersioningService();
							final boolean tracked = versioningService
									.isTracked(accessRequest.getAsset()
											.getType());

							if (tracked) {
								final DeleteAuthorizationBean deleteBean = new DeleteAuthorizationBean();
								deleteBean.setTracked(true);
								final VersionBean rev = versioningService
										.getCurrentRevision(accessRequest
												.getAsset());
								final boolean checkedOut = rev.isCheckedOut();
								perm.setPermitted(!checkedOut);

								if (checkedOut) {
									// Deletion is still allowed when the requesting user holds the
									// lock; ObjectUtils.equals also treats two nulls as equal.
									final boolean locked = ObjectUtils.equals(
											rev.getCheckedOutBy(),
											accessRequest.getUser());
									perm.setPermitted(locked);

									if (!locked) {
										deleteBean.setCheckedOutBy(rev
												.getCheckedOutBy());
										perm.setEntity(deleteBean);
										final Map<String, String> icsVars = new HashMap<String, String>();
										icsVars.put("lockedby", rev
												.getCheckedOutBy().getName());
										perm.addMessage(LocalizedMessages.cantDeleteCheckedOutAsset
												.getLocalizedValue(ics,
														icsVars));
									}
								}
							}
						}

						if (perm.isPermitted()) {
							// check if the asset is referenced by any other
							// asset.
							final List<AssetId> referencedBy = assetService
									.getReferences(accessRequest.getAsset());
							// CollectionUtils.isEmpty treats a null list like an empty one, so
							// either result means no references.
							final boolean notReferenced = CollectionUtils.isEmpty(referencedBy);
							// Referencing assets are listed on the entity with a message, while
							// the permitted flag is left as set above.
							if (!notReferenced) {
								final DeleteAuthorizationBean deleteBean = new DeleteAuthorizationBean();
								deleteBean.getReferences().addAll(referencedBy);
								perm.setEntity(deleteBean);
								perm.addMessage(LocalizedMessages.stageReferenceByAsset
										.getLocalizedValue(ics));
							}
						}

						// shared with all sites?
					} else {
						// Reached only when the sharing check denied, because the proxy branch
						// always permits.
						final DeleteAuthorizationBean deleteBean = new DeleteAuthorizationBean();
						deleteBean.setSharedWithAllsites(true);
						perm.setEntity(deleteBean);
						perm.addMessage(LocalizedMessages.belongsToOtherSites
								.getLocalizedValue(ics));
					}
					// is a publish start point.
				} else {
					// Reached when some publish target lists the asset as a start point; the
					// destination carries the name of the first such target found by the loop
					// above.
					final DeleteAuthorizationBean deleteBean = new DeleteAuthorizationBean();

					final DestinationBean destinationbean = new DestinationBean();
					destinationbean.setName(targetName);

					deleteBean.getDestinations().add(destinationbean);

					perm.setEntity(deleteBean);

					perm.addMessage(LocalizedMessages.cantDeleteAssetIsDefinedAsPublishPoint
							.getLocalizedValue(ics));
				}

			}
		}

		return perm;
	}

}
