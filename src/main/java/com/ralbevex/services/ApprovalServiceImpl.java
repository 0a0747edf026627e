/*
 * Reads publishing destinations and manages asset approval against a destination by driving tags,
 * elements and xcelerate factories through the ICS inherited from AbstractService. loadDestination
 * passes data through ICS variables: it scatters the target into pubtgt: variables and reads
 * delivery type fields into dt: variables, so each call overwrites the previous call's values.
 * approve and unapprove run their work inside a ServiceWrapper callback, while the read methods
 * call the ICS directly. A non-positive destination or site id, or an invalid asset id, gives null
 * or a no-op rather than an exception.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.DestinationBean;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.common.DoubleDynamicStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.publish.DeliveryType;
import com.zalralix.xcelerate.publish.SessionTable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ApprovalServiceImpl extends AbstractService implements ApprovalService {

	/**
	 * Turns one publishing target into a bean, or returns null when its delivery type code maps to
	 * no DestinationBean.Type. The order matters: scatter fills pubtgt:type, which object.load
	 * needs to load the DeliveryType named dt, and both object.get calls then read from that
	 * loaded object into dt:dtype and dt:name.
	 */
	private DestinationBean loadDestination(final ICS ics, final IPubTarget pubtgt) {
		pubtgt.scatter(ics, "pubtgt:");
		{
			FTValList args = new FTValList();
			args.setValString("OBJECTID", ics.GetVar("pubtgt:type"));
			args.setValString("NAME", "dt");
			args.setValString("CLASS", DeliveryType.class.getName());
			ics.runTag("object.load", args);
		}
		{
			FTValList args = new FTValList();
			args.setValString("FIELD", "dtype");
			args.setValString("OUTPUT", "dt:dtype");
			args.setValString("NAME", "dt");
			ics.runTag("object.get", args);
		}
		{
			FTValList args = new FTValList();
			args.setValString("FIELD", "name");
			args.setValString("OUTPUT", "dt:name");
			args.setValString("NAME", "dt");
			ics.runTag("object.get", args);
		}
		// A missing dtype becomes an empty string before conversion, so toEnum never receives
		// null. The id becomes 0 when pubtgt:id is missing or not numeric.
		final DestinationBean.Type type = DestinationBean.Type.toEnum(StringUtils.defaultString(ics.GetVar("dt:dtype")));
		DestinationBean d = null;
		if (type != null) {
			d = new DestinationBean();
			d.setId(NumberUtils.toLong(ics.GetVar("pubtgt:id")));
			d.setName(StringUtils.defaultString(ics.GetVar("pubtgt:name")));
			type.setName(StringUtils.defaultString(ics.GetVar("dt:name")));
			d.setType(type);
		}
		return d;
	}

	@Override
	public DestinationBean getDestination(final long destinationId) throws ServiceException {
		final ICS ics = getICS();
		DestinationBean d = null;
		// An id of zero or below returns null without touching the ICS.
		if (destinationId > 0) {
			try {
				IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
				IPubTarget pubtgt = pubtgtmgr.loadID(String.valueOf(destinationId));
				ics.SetObj("objVarName", pubtgt);
				// Resets the ICS error number after the target is loaded, so the tags run by
				// loadDestination start with no error code recorded.
				ics.ClearErrno();
				String saddress = InetAddress.getLocalHost().getHostAddress();
				ics.SetVar("serverAddress", saddress);

				d = loadDestination(ics, pubtgt);
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		}
		return d;
	}

	/**
	 * Same as passing a null type, which means no delivery type is loaded and a null type id goes
	 * to findMatching.
	 */
	public List<DestinationBean> getDestinations(final long siteId) throws ServiceException {
		return this.getDestinations(siteId, null);
	}

	/**
	 * A siteId of zero or below returns null, not an empty list. When a type is given, its code is
	 * loaded into a DeliveryType first, and that object's id filters the search.
	 */
	public List<DestinationBean> getDestinations(final long siteId, final DestinationBean.Type type) throws ServiceException {

		DeliveryType deliveryType = null;
		if (null != type) {
			deliveryType = DeliveryType.Load(this.getICS(), "dtype", type.getCode());
		}
		final String deliveryTypeId = (null != deliveryType) ? deliveryType.Get("id") : null;
		List<DestinationBean> destinations = null;
		if (siteId > 0) {
			ServiceWrapper<List<DestinationBean>> wrapper = new ServiceWrapper<List<DestinationBean>>(
					new WrapperService<List<DestinationBean>>() {
						public List<DestinationBean> run(final ICS ics) throws ServiceException {

							final List<DestinationBean> destinations = new ArrayList<DestinationBean>();
							try {
								IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
								IPubTarget[] ts = null;

								ts = pubtgtmgr.findMatching(String.valueOf(siteId), deliveryTypeId, true, false);

								for (IPubTarget t : ts) {
									// Targets whose delivery type has no Type are skipped, so the
									// result can be shorter than ts.
									final DestinationBean d = ApprovalServiceImpl.this.loadDestination(ics, t);
									if (d != null) {
										destinations.add(d);
									}
								}

							} catch (AssetException e) {
								throw new ServiceException(e);
							}

							// Sorts by name with String.compareTo, so ordering is case-sensitive:
							// "Zeta" sorts before "alpha". Names are never null because
							// loadDestination defaults them to an empty string.
							Collections.sort(destinations, new Comparator<DestinationBean>() {

								@Override
								public int compare(DestinationBean destination1, DestinationBean destination2) {
									return destination1.getName().compareTo(destination2.getName());
								}
							});
							return destinations;
						}
					}, getICS());

			destinations = wrapper.run();
		}

		return destinations;
	}

	/**
	 * Does nothing when the list is empty or the destination id is not positive. Without
	 * recursion, a single ApproveAssets call handles the request.
	 */
	public void approve(final long destinationId, final List<AssetId> assetsToApprove, final boolean recursive)
			throws ServiceException {

		ServiceWrapper<Void> wrapper = new ServiceWrapper<Void>(new WrapperService<Void>() {

			public Void run(final ICS ics) throws ServiceException {

				if (CollectionUtils.isNotEmpty(assetsToApprove) && destinationId > 0) {
					final DoubleDynamicStringList iList = new DoubleDynamicStringList("assetid", "assettype");
					for (final AssetId assetId : assetsToApprove) {
						// Invalid ids are dropped without error, so an all-invalid list still
						// calls the element with an empty list.
						if (GenericUtil.isValidAssetId(assetId)) {
							iList.addRow(String.valueOf(assetId.getId()), assetId.getType());
						}
					}

					ics.RegisterList("listToApprove", iList);			
					FTValList args = new FTValList();
					args.setValString("list", "listToApprove");
					args.setValString("target", String.valueOf(destinationId));
					args.setValString("force", "false");
					args.setValString("recursive", Boolean.toString(recursive));					
					
					try {  
						// dryrun always equals recursive. A non-recursive request therefore runs
						// the element once for real, while a recursive one makes this call a dry
						// run ahead of the second call below.
						args.setValString("dryrun", String.valueOf(recursive));	
						Tags.callElement(ics, "OpenMarket/Xcelerate/Actions/ApproveAssets", args);  
						if(recursive){
							//if recursive true,all dependent assets has been added in HashSet
							//Traverse over the list of dependent assets and check if the user has permission to approve each
							//If permission exists, then approve else proceed to the next dependant asset
							Set<AssetId> listOfAssetIds = new HashSet<AssetId>();
							// A missing object becomes an empty set, and the set removes
							// duplicates between the dependencies and the requested assets. The
							// raw HashSet cast expects the element to have stored AssetId values.
							listOfAssetIds.addAll(GenericUtil.emptyIfNull((HashSet) ics.GetObj("myUnapprovedDependencies")));
							listOfAssetIds.addAll(assetsToApprove);
							DoubleDynamicStringList dependantList = new DoubleDynamicStringList("assetid", "assettype");
							FTValList dependantargs = new FTValList();
							// Registers the new list while it is still empty. Rows are added to
							// the same object afterwards, and the element reads it only at the
							// call below.
							ics.RegisterList("listToApprove", dependantList);	
							dependantargs.setValString("list", "listToApprove");
							dependantargs.setValString("target", String.valueOf(destinationId));
							dependantargs.setValString("force", "false");
							dependantargs.setValString("recursive", "false");
							dependantargs.setValString("dryrun", "false");
							AuthorizationService authService = ApprovalServiceImpl.this.getManager().getAuthorizationService();
							// Each asset costs one canApprove check. Assets the user may not
							// approve are left out, and if none pass, the element still runs with
							// an empty list.
							for(AssetId assetId : listOfAssetIds){
								PermissionBean<VersioningAuthorizationBean> permissionBean = authService.canApprove(assetId);
								if (permissionBean.isPermitted()) {										    
										dependantList.addRow(String.valueOf(assetId.getId()), assetId.getType());									
								}
							}
							Tags.callElement(ics, "OpenMarket/Xcelerate/Actions/ApproveAssets", dependantargs);  
						}
					} catch (TagsException e) {
						throw new ServiceException(e);
					}	
				}	
				return null;
			}
		}, getICS());

		wrapper.run();
	}

	/**
	 * Loops over each asset; an empty list or a non-positive destination does nothing. For each
	 * asset, updateddate is listed into resultList and passed to noteAssetCommitted for the
	 * destination. Asset ids are not validated here.
	 */
	public void unapprove(final long destinationId, final List<AssetId> assetIds) throws ServiceException {
		ServiceWrapper<Void> wrapper = new ServiceWrapper<Void>(new WrapperService<Void>() {

			public Void run(final ICS ics) throws ServiceException {
				if (CollectionUtils.isNotEmpty(assetIds) && destinationId > 0) {
				for (final AssetId assetId : assetIds) {
					final String id = String.valueOf(assetId.getId());
					String assetType = assetId.getType();

					try {
						FTValList args = new FTValList();
						args.setValString("TYPE", assetType);
						args.setValString("LIST", "resultList");
						args.setValString("FIELD1", "id");
						args.setValString("VALUE1", id);
						ics.runTag("ASSET.LIST", args);
						AssetDispatcher.List(ics, args);

						IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
						approvalsystem.noteAssetCommitted(String.valueOf(destinationId), assetType, assetId.getId(), new Integer(0),
								GenericUtil.getValue(ics, "resultList", "updateddate"), false);

						// Clears errno for each asset, so the next iteration's tags start without
						// an error code from this one.
						ics.ClearErrno();
					} catch (DataAccessException e) {
						throw new ServiceException(e);
					} catch (AssetException e) {
						throw new ServiceException(e);
					}
				}
				}
				return null;
			}
		}, getICS());

		wrapper.run();
	}

	public void unapprove(final long destinationId, final AssetId assetId) throws ServiceException {
		unapprove(destinationId, Collections.singletonList(assetId));
	}

	/**
	 * Returns null, not an empty list, for invalid input or when the factory list is empty.
	 * getState wraps the result in emptyIfNull for that reason.
	 */
	public List<AssetId> getBlockingAssets(final long destinationId, final AssetId assetId) throws ServiceException {
		final ICS ics = getICS();
		List<AssetId> blockingAssets = null;
		if (destinationId > 0 && GenericUtil.isValidAssetId(assetId)) {
			IList list;

			try {
				IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
				list = aa.getBlockingAssets(destinationId, assetId.getType(), assetId.getId());

			} catch (AssetException e) {
				throw new ServiceException(e);
			}

			if (GenericUtil.isNotEmpty(list)) {
				blockingAssets = new ArrayList<AssetId>();
				// IList rows are one-based, so i runs from 1 to numRows inclusive. A missing type
				// becomes an empty string, and a missing or non-numeric id becomes 0.
				for (int i = 1; i <= list.numRows(); i++) {
					list.moveTo(i);
					AssetId depAssetId = null;
					try {
						depAssetId =
								new AssetIdImpl(StringUtils.defaultString(GenericUtil.getValue(list, "assettype")), NumberUtils.toLong(GenericUtil.getValue(
										list, "assetid")));

					} catch (DataAccessException e) {
						throw new ServiceException(e);
					}
					blockingAssets.add(depAssetId);
				}
			}
		}
		return blockingAssets;
	}

	/**
	 * Builds the bean only for a positive destination and a valid asset; otherwise it returns
	 * null. ASSET.LOAD must run first because ApprovalStatus receives the loaded asset under the
	 * name theAsset. The approved and approvalDetails variables are read right after that element
	 * call.
	 */
	@Override
	public ApprovalBean getState(final long destinationId, final AssetId assetId) throws ServiceException {

		final ICS ics = getICS();
		ApprovalBean approvalState = null;

		if (destinationId > 0 && GenericUtil.isValidAssetId(assetId)) {
			final String assetType = assetId.getType();
			final long id = assetId.getId();

			approvalState = new ApprovalBean();
			approvalState.setTargetId(destinationId);
			approvalState.setAsset(assetId);

			FTValList loadArgs = new FTValList();
			loadArgs.setValString("NAME", "theAsset");
			loadArgs.setValString("TYPE", assetType);
			loadArgs.setValString("OBJECTID", String.valueOf(id));
			loadArgs.setValString("FIELD", "updateddate");
			loadArgs.setValString("OUTPUT", "updateddate");
			ics.runTag("ASSET.LOAD", loadArgs);

			FTValList args = new FTValList();
			args.setValString("assetid", String.valueOf(id));
			args.setValString("assettype", assetType);
			args.setValString("target", String.valueOf(destinationId));
			args.setValString("assetname", "theAsset");
			ics.CallElement("OpenMarket/Xcelerate/Actions/AssetMgt/ApprovalStatus", args);
			// BooleanUtils.toBoolean maps "true", "yes" or "on" (any case) to true, and anything
			// else, including null, to false.
			approvalState.setApproved(BooleanUtils.toBoolean(ics.GetVar("approved")));
			approvalState.setLastPublished(getLastPublishDate(destinationId, assetId));
			approvalState.getBlockingAssets().addAll(GenericUtil.emptyIfNull(getBlockingAssets(destinationId, assetId)));
			approvalState.setDetails(ics.GetVar("approvalDetails"));
		}
		return approvalState;
	}

	/**
	 * Returns null for invalid input. Otherwise it parses the session table's text with the
	 * pattern yyyy-MM-dd HH:mm:ss.
	 */
	@Override
	public Date getLastPublishDate(long destinationId, AssetId assetId) throws ServiceException {
		Date lpDate = null;
		if (destinationId > 0 && GenericUtil.isValidAssetId(assetId)) {
			SessionTable sessionTable = new SessionTable(this.getICS());
			String strLastPubDate =
					sessionTable.getLastPublishDate(String.valueOf(destinationId), assetId.getType(), String.valueOf(assetId.getId()));
			lpDate = GenericUtil.parseDate(strLastPubDate, "yyyy-MM-dd HH:mm:ss");
		}
		return lpDate;
	}
}
