/*
 * Wraps the content UI's publishing work for one publish destination. It approves assets after a
 * per-asset permission check, queues assets together with their dependencies as pending publish
 * sessions, and starts a batch job that works through that queue. The constructors fetch the
 * authorization and approval services once. Most instance methods then read destinationId, which
 * stays 0 when the one-argument constructor is used. A typical path is approve, then
 * createQueuedPubSession, then startBatchProcess, which dispatches a batch page that calls the
 * static processPublishQueue. Reporting methods turn queued sessions into UI beans with localized
 * status text and durations.
 */
package com.ralbevex.services.ui;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.realtime.messaging.PubsessionStatusFacade;
import com.ralbevex.services.ApprovalService;
import com.ralbevex.services.AuthorizationService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.DestinationBean;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.ui.beans.UIApprovalBean;
import com.ralbevex.services.ui.beans.UIDestinationBean;
import com.ralbevex.services.ui.beans.UIPublishSessionBean;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.Batch.IClient;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.commands.PublishClientDispatcher;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.publish.AssetPublishList;
import com.zalralix.xcelerate.publish.QueuedPubSession;
import com.zalralix.xcelerate.publish.QueuedPubSessionAssetTable;
import com.zalralix.xcelerate.publish.QueuedPubSessionTable;
import com.zalralix.xcelerate.publish.SessionTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides services specific to publish functionality of the UI. For asset type
 * agnostic publishing services, see ApprovalService.
 *
 */
public class PublishService {

    /**
     * Static, so every instance writes to one shared log category, and the static
     * processPublishQueue can use it too.
     */
    private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

    private ICS ics;
    private AuthorizationService authService;
    private ApprovalService approvalService;
    /**
     * Publish target id used for approval, dependency lookup, the batch job id and the target id
     * of new pending sessions. It is 0 unless the two-argument constructor set it.
     */
    private long destinationId;

    /**
     * Page passed as PAGENAME to the dispatcher for each queued session in processPublishQueue.
     */
    public static final String PAGENAME_BATCH_PUBLISH = "OpenMarket/Xcelerate/Actions/BatchPublish";
    /**
     * Page dispatched as a batch job by startBatchProcess, once per destination.
     */
    public static final String PAGENAME_BATCH_PUBLISH_QUEUE = "OpenMarket/Xcelerate/Actions/BatchPublishQueue";
    /**
     * The prefix is joined with the destination id to form the batch job id, so destination 42
     * gives "_WCSPubQueue_42" and each destination has its own job.
     */
    public static final String BATCH_JOB_PREFIX = "_WCSPubQueue_";
    /**
     * startBatchProcess sends this key lowercased as "targetid", and processPublishQueue reads it
     * back under that lowercase name.
     */
    public static final String BATCH_PARAM_TARGETID = "TARGETID";
    public static final String BATCH_PARAM_PAGENAME = "PAGENAME";
    public static final String BATCH_PARAM_PUBSESSIONID = "PUBSESSIONID";
    public static final String BATCH_PARAM_ONDEMANDQUEUE = "ONDEMANDQUEUE";
    /**
     * Name under which processPublishQueue stores the flattened asset list as an ICS object before
     * each publish.
     */
    public static final String BATCH_PARAM_ONDEMANDASSETIDS = "OnDemandAssetIds";

    /**
     * Every session created by createQueuedPubSession gets this priority.
     */
    public static final int DEFAULT_PRIORITY = 100;

    /**
     * Translates publish status integers to one of the keys from the SLS with
     * an appropriate translation for status.
     */
    private enum PublishStatus {
        /**
         * Integer codes mirror the status values returned by publish sessions; UNKNOWN(-1) catches
         * any code not listed.
         */
        DONE(0), RUNNING(1), FAILED(2), INITIALIZED(3), WAITING_FOR_USER_ACTION(
                4), CANCELLED(5), PENDING(6), UNKNOWN(-1);

        private int statusCode;

        PublishStatus(final int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Picks a localization key by numeric code; INITIALIZED (3) has no case, so it and UNKNOWN
         * both fall through to the "Unknown" key.
         */
        String getSLSKey() {
            String key = null;
            switch (this.statusCode) {
                case 0:
                    key = "dvin/Common/Success";
                    break;
                case 1:
                    key = "dvin/Common/Running";
                    break;
                case 2:
                    key = "dvin/Common/Failed";
                    break;
                case 4:
                    key = "dvin/Common/NotStarted";
                    break;
                case 5:
                    key = "dvin/Common/Cancelled";
                    break;
                case 6:
                    key = "dvin/Common/Pending";
                    break;
                default:
                    key = "dvin/Common/Unknown";
            }
            return key;
        }

        int getStatusCode() {
            return statusCode;
        }

        /**
         * Linear scan over the constants by code; an unlisted code such as 7 yields UNKNOWN rather
         * than an exception. This overloads the built-in valueOf(String) by parameter type.
         */
        static PublishStatus valueOf(final int statusCode) {
            for (PublishStatus status : PublishStatus.values()) {
                if (status.getStatusCode() == statusCode) {
                    return status;
                }
            }
            return PublishStatus.UNKNOWN;
        }
    }

    /**
     * Constructs a new PublishService object.
     *
     * @param ics
     *            ICS context object
     */
    public PublishService(final ICS ics) {
        // Looks up the ServicesManager registered under its class name in the ICS session; both
        // services are fetched once here and reused by every later call.
        this.ics = ics;
        Session ses = SessionFactory.getSession(ics);
        ServicesManager servicesManager = (ServicesManager) ses
                .getManager(ServicesManager.class.getName());
        authService = servicesManager.getAuthorizationService();
        approvalService = servicesManager.getApprovalService();
    }

    /**
     * Constructs a new PublishService object.
     *
     * @param ics
     *            ICS context object
     * @param destinationId
     *            publish target id
     */
    public PublishService(final ICS ics, final long destinationId) {
        // Runs the one-argument constructor first, so the services are in place before the target
        // is set.
        this(ics);
        this.destinationId = destinationId;
    }

    /**
     * Approves the specified list of assets for the current publish
     * destination for the user.
     * <p>
     * The method first checks if the user has the approve permission for the
     * assets. If the user does not have the approve permission, the specified
     * assets are not approved for the user, and a non-empty list of beans is
     * returned, each bean containing the status information for each asset
     * that could not be approved.
     * <p>
     * Else if the user has the approve permission for all of the assets, the
     * assets are approved. In this case the method returns a list of beans
     * that contains information for all assets whether they were approved or
     * not.
     *
     * @param assetIds
     *            a list of assets that need to be approved
     * @return a list of approval beans containing information for all of the
     *         specified assets, where the specific bean contains status
     *         information for each asset
     * @throws ServiceException
     *             if there is a failure to either authorize the assets or
     *             approve them
     */
    public List<UIApprovalBean> approve(final List<AssetId> assetIds)
            throws ServiceException {
        // A null list returns null rather than an empty list, so callers must check for both.
        if (assetIds == null) {
            return null;
        }

        log.debug("Starting approval of " + assetIds.size() + " asset(s)");
        // The result holds beans only for assets the user may not approve. If any are denied,
        // nothing is approved and only those denial beans come back.
        List<UIApprovalBean> beans = checkPermissions(assetIds);
        if (beans.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("User is allowed to approve all selected assets..."
                        + "going ahead with approval");
            }
            // The whole list is approved in one call. Afterwards each asset's state is read back,
            // because approval can still leave an asset unapproved or held.
            approvalService.approve(destinationId, assetIds, true);
            if (log.isDebugEnabled()) {
                log.debug("Approval complete:");
            }

            for (AssetId assetId : assetIds) {
                ApprovalBean state = approvalService.getState(destinationId, assetId);
                String name = AssetUtil.getAssetName(assetId);
                String type = AssetUtil.getAssetTypeDescription(assetId);
                UIApprovalBean bean = new UIApprovalBean(ics, name, type, state);

                // will be set based on whether asset was approved or not
                boolean success = state.isApproved();
                if (log.isDebugEnabled()) {
                    log.debug("    Asset "
                            + bean.getAsset()
                            + ": "
                            + (success ? (bean.isHeld() ? "approved but held"
                                    : "approved") : "not approved"));
                }
                // Success mirrors isApproved only, so an approved but held asset counts as a
                // success here. getBeansNotApproved still treats it as not approved.
                bean.setSuccess(success);

                if (!success) {
                    bean.setDetail(LocalizedMessages.ApproveFailed
                            .getLocalizedValue(ics));
                }

                // Beans are added to the list from checkPermissions, which is empty on this path,
                // so the result has one bean per input asset in input order.
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Creates a new QueuedPubSession, and associates the user and specified
     * publish target to the queued session. Also associates the specified list
     * of assets and dependencies to the queued session. Then persists the
     * session information <bold>without</bold> a name to the database.
     *
     * @param assets
     *            list of asset ids to associate to the object
     * @return the newly create session object
     * @throws AssetException
     *             when there is an error in creating the publish session
     */
    public QueuedPubSession createQueuedPubSession(
            final List<AssetId> assets) throws AssetException {
        // Delegates with a null name; the pending session and queue record are otherwise
        // identical.
        return createQueuedPubSession(null, assets);
    }

    /**
     * Creates a new QueuedPubSession, and associates the user and specified
     * publish target to the queued session. Also associates the specified list
     * of assets and dependencies to the queued session. Then persists the
     * session information to the database.
     *
     * @param name
     *            name of the publish session
     * @param assets
     *            list of asset ids to associate to the object
     * @return the newly create session object
     * @throws AssetException
     *             when there is an error in creating the publish session
     */
    public QueuedPubSession createQueuedPubSession(final String name,
            final List<AssetId> assets) throws AssetException {

        // The queued record stores the name from GenericUtil, while the pending session below is
        // created under the "username" session variable.
        String username = GenericUtil.getLoggedInUserName(ics);
        long siteId = GenericUtil.getLoggedInSite(ics);
        String target = String.valueOf(destinationId);

        IPubSessionManager pubSessionMgr = PubSessionManagerFactory.make(ics);
        // The pending publish session is created first because its id becomes the queued record's
        // sessionId. That id is parsed with Long.valueOf, so a non-numeric id would throw
        // NumberFormatException.
        String pubSessionId = pubSessionMgr.createPendingSession("Publish",
                ics.GetSSVar("username"), target);

        log.debug("created pending pub session with id " + pubSessionId
                + " on behalf of user: " + username);

        // Dependencies are resolved now, when the session is queued, and stored with it;
        // processPublishQueue later publishes exactly this set.
        Map<AssetId, List<AssetId>> assetAndDeps = getAssetsAndDependencies(assets);

        QueuedPubSession queuedSession = new QueuedPubSession();
        queuedSession.setName(name);
        queuedSession.setUsername(username);
        queuedSession.setSiteId(siteId);
        queuedSession.setCreatedDate(new Date());
        queuedSession.setPriority(DEFAULT_PRIORITY);
        queuedSession.setSessionId(Long.valueOf(pubSessionId));
        queuedSession.setAssets(assetAndDeps);

        QueuedPubSessionTable qst = new QueuedPubSessionTable(ics);
        // insert returns the generated queue id, which is copied onto the object so callers can
        // pass it to getQueuedPubSession.
        Long sessId = qst.insert(queuedSession);
        queuedSession.setId(sessId);

        log.debug("Created queued pub session id: " + sessId + " - "
                + assets.size() + " asset(s) queued");

        return queuedSession;
    }

    /**
     * Builds a map of assets and their dependencies. First fetches the
     * dependencies from the PubsessionStatusFacade and then attempts to build
     * the map from the original list of assets passed in.
     *
     * @param assets
     *            the asset list to build the map from
     * @return map of assets and associated dependencies
     */
    private Map<AssetId, List<AssetId>> getAssetsAndDependencies(
            final List<AssetId> assets) {
        Map<AssetId, List<AssetId>> assetsAndDeps = new HashMap<AssetId, List<AssetId>>();

        try {
            // The facade fills this map keyed by each asset id's string form; the loop below looks
            // entries up one asset at a time.
            HashMap<String, List<AssetId>> depMap = new LinkedHashMap<String, List<AssetId>>();
            PubsessionStatusFacade f = new PubsessionStatusFacade(ics);
            f.getPublishableAssetGroups(String.valueOf(destinationId), assets,
                    true, depMap);

            for (AssetId assetId : assets) {
                // The lookup uses AssetId.toString, so it only matches if the facade keys its map
                // with that same string form.
                List<AssetId> deps = depMap.get(assetId.toString());
                if (deps != null) {
                    assetsAndDeps.put(assetId, deps);
                    if (log.isDebugEnabled()) {
                        log.debug("added " + deps.size()
                                + " dependencies for asset " + assetId);
                        StringBuilder buf = new StringBuilder();
                        for (AssetId depId : deps) {
                            buf.append(depId).append(" - ");
                        }
                        // Trace output sits inside the debug check, so the dependency list is
                        // built and logged only when debug is enabled.
                        log.trace("    " + buf.toString());
                    }
                } else {
                    // Assets with no entry get an empty list rather than null, so
                    // processPublishQueue can addAll every value without a null check.
                    List<AssetId> emptyList = Collections.emptyList();
                    assetsAndDeps.put(assetId, emptyList);
                }
            }
        } catch (Exception e) {
            log.error(e);
            throw new IllegalStateException("Unable to resolve asset dependencies", e);
        }

        return assetsAndDeps;
    }

    /**
     * Invokes the process to kick off the BatchPublishQueue job. This will
     * return immediately after the job is dispatched.
     */
    public void startBatchProcess() {
        // Skips dispatch when a job with this destination's id is already reported, so a running
        // queue is not started twice for one target.
        if (!isQueueBeingProcessed()) {
            FTValList args = new FTValList();
            // The key is lowercased to "targetid" because processPublishQueue reads it with
            // ics.GetVar("targetid").
            args.setValString(BATCH_PARAM_TARGETID.toLowerCase(),
                    String.valueOf(destinationId));

            IClient client = PublishClientDispatcher.GetClient(ics);
            // Dispatch returns at once; the job runs under getBatchJobId(), the same id that
            // isQueueBeingProcessed queries.
            client.dispatch(PAGENAME_BATCH_PUBLISH_QUEUE, getBatchJobId(), args,
                    null);
        } else {
            log.debug("Ignoring request to start processing pending publish "
                    + "sessions, as batch job dispatcher indicates that queue is "
                    + "already being processed.");
        }
    }

    /**
     * Gets the batch job id. A simple prefix, plus the destination id yields
     * the batch job id specific to this destination.
     *
     * @return the unique batch job id for the specific destination
     */
    private String getBatchJobId() {
        return BATCH_JOB_PREFIX + String.valueOf(destinationId);
    }

    /**
     * Checks to see whether the batch job that processes the publish queue is
     * running. This check is specific to a single target.
     *
     * @return true if the queue is currently being processed, false otherwise
     */
    public boolean isQueueBeingProcessed() {
        // Reports not running only when getStatus returns false, or when the status text, with one
        // trailing period removed, equals "Not found". For example, "Not found." becomes "Not
        // found" and gives false; any other text, including a null result, counts as running.
        IClient client = PublishClientDispatcher.GetClient(ics);
        final String NOT_FOUND = "Not found";

        String output;
        String batchId = getBatchJobId();
        log.debug("Getting status for batch job: " + batchId);
        if (client.getStatus(batchId, null, false)) {
            ftStatusCode status = client.getStatusCode();
            log.debug("Received batch status: '" + status.getStrResult()
                    + "' (error code: " + status.getErrorID() + ")");
            output = client.getStatusCode().getStrResult();
            if ((output != null) && output.endsWith(".")) {
                output = output.substring(0, output.length() - 1);
            }
        } else {
            log.debug("Did not receive a proper answer from batch client..."
                    + "assuming batch job is not running");
            output = NOT_FOUND;
        }

        boolean isRunning = !NOT_FOUND.equals(output);

        return isRunning;
    }

    /**
     * Constructs a new list of beans that are in a state of pending. In other
     * words, they are not yet approved.
     *
     * @param beans
     *            the list of beans to filter out the non-pending ones
     * @return the filtered down list of beans; note that if all of the assets
     *         represented by the beans are approved, then this list is empty
     */
    public List<UIApprovalBean> getBeansNotApproved(
            final List<UIApprovalBean> beans) {
        List<UIApprovalBean> beansNotApproved = new ArrayList<UIApprovalBean>();
        for (UIApprovalBean bean : beans) {
            // Keeps a bean unless it is approved and not held. An approved but held bean is kept;
            // an approved, unheld bean is dropped.
            if (!(bean.isApproved() && !bean.isHeld())) {
                beansNotApproved.add(bean);
            }
        }
        return beansNotApproved;
    }

    /**
     * Checks to see if all of the approve beans were actually approved. Helper
     * method to convey intent.
     *
     * @param beans
     *            list of approve beans to filter
     * @return true if no beans were filtered out, false otherwise
     */
    public boolean areAllApproved(final List<UIApprovalBean> beans) {
        // An empty input list has nothing left after filtering, so it counts as all approved.
        return getBeansNotApproved(beans).isEmpty();
    }

    /**
     * Check if the user has the permission to approve the given assets.
     * <p>
     * If the user does not have permission to approve the specified assets a
     * non-empty list of asset beans is returned, each bean containing the
     * status information for each asset on whether the asset cannot be
     * approved.
     * <p>
     * Note that the returned beans do not specify the success of the this
     * permission check but rather whether the approve attempt was successful or
     * not.
     *
     * @return A list of asset beans reflecting the status of the approve
     *         operation
     * @param assetIds
     *            List of asset ids for which permission is to be checked
     */
    private List<UIApprovalBean> checkPermissions(
            final List<AssetId> assetIds) throws ServiceException {
        // Only denied assets produce a bean; permitted ones add nothing, so an empty result means
        // every asset may be approved.
        List<UIApprovalBean> beans = new ArrayList<UIApprovalBean>();

        for (AssetId assetId : assetIds) {
            // authorize user
            PermissionBean<VersioningAuthorizationBean> permission = authService.canApprove(assetId);
            if (!permission.isPermitted()) {
                // not authorized
                String name = AssetUtil.getAssetName(assetId);
                String type = AssetUtil.getAssetTypeDescription(assetId);
                UIApprovalBean bean = new UIApprovalBean(ics, name, type, assetId);
                bean.setSuccess(false);
                bean.setStatus(LocalizedMessages.NeedsApproval.getLocalizedValue(ics));
                bean.setDetail(permission.getMessage());
                // get last published date
                bean.setLastPublishedDate(approvalService.getLastPublishDate(destinationId, bean.getAsset()));
                beans.add(bean);
            }
        }

        return beans;
    }

    /**
     * Processes the publish queue. This method should only be called from the
     * batch process via the tag. Will run until no more pending sessions are
     * found.
     *
     * @param ics Context object
     * @throws AssetException
     */
    public static synchronized void processPublishQueue(final ICS ics)
            throws AssetException {
        // Static synchronized, so calls in one JVM are serialized on the class lock. It runs
        // inside the batch page that startBatchProcess dispatched and takes its target from that
        // page's "targetid" variable.
        log.debug("Starting to process queued publish sessions");

        QueuedPubSessionTable qst = new QueuedPubSessionTable(ics);
        SessionTable sessionTable = new SessionTable(ics);
        String targetId = ics.GetVar("targetid");

        QueuedPubSession sess = null;
        // Takes the next pending queued session from the table each pass and stops when the table
        // returns null.
        while ((sess = qst.getNextPendingSession()) != null) {
            log.debug("Batch publish queue is now processing: " + sess);
            Long pubSessionId = sess.getSessionId();
            Map<AssetId, List<AssetId>> assetsAndDeps = sess.getAssets();
            // Flattens each asset and its stored dependencies into one set, so shared entries
            // collapse. For example, A with deps {C} and B with deps {C} give {A, B, C}.
            Set<AssetId> assets = new HashSet<AssetId>();
            for (AssetId id : assetsAndDeps.keySet()) {
                assets.add(id);
                assets.addAll(assetsAndDeps.get(id));
            }

            log.debug("# of queued assets: " + assets.size());

            // mark the session as initialized and record its start date
            String _pubSessionId = pubSessionId.toString();
            // The status is changed and the start date set before dispatch, so the session leaves
            // the pending state as soon as work on it begins.
            sessionTable.changeSessionStatus(_pubSessionId,
                    SessionTable.intToStatus(3));
            sessionTable.changeSessionStartDate(_pubSessionId);

            FTValList args = new FTValList();
            args.setValString(BATCH_PARAM_PUBSESSIONID, _pubSessionId);
            args.setValString(BATCH_PARAM_TARGETID, targetId);
            args.setValString(BATCH_PARAM_ONDEMANDQUEUE, "true");
            args.setValString(BATCH_PARAM_PAGENAME, PAGENAME_BATCH_PUBLISH);

            List<AssetId> onDemandAssetIds = new ArrayList<AssetId>(assets);
            // The asset list goes in as an ICS object because FTValList carries only the string
            // arguments set above.
            ics.SetObj(BATCH_PARAM_ONDEMANDASSETIDS, onDemandAssetIds);
            log.debug("Invoking PublishClientDispatcher...PUBSESSIONID: "
                    + pubSessionId + ", TARGETID: " + targetId
                    + ", OnDemandAssetIds: " + assets);
            // The publish is started here, and the loop below waits for it, so queued sessions run
            // one at a time.
            PublishClientDispatcher.Publish(ics, args);

            args.clear();
            args.setValString("ID", _pubSessionId);
            args.setValString("OUTPUT", "status");

            log.debug("Waiting for session to complete");

            try {
                // Polls once a second. The do-while sleeps before the first check, and waiting
                // ends once the status is neither 1 nor 3, such as done, failed or
                // cancelled.
                int status;
                do {
                    Thread.sleep(1000);
                    status = sessionTable.getSessionStatus(_pubSessionId);
                } while (status == 1 || status == 3); // 1 == running, 3 == initialized

                log.debug("Session is not running...moving on to next queued session");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.debug("Interrupted while waiting for session to complete: batch process now stopping.");
                break;
            }
        }

        log.debug("Processing of queued publish sessions completed: batch process now stopping.");
    }

    /**
     * Returns the queued publish session with the specified id.
     *
     * @param queuedSessionId the queued session id
     * @return the publish session
     */
    public QueuedPubSession getQueuedPubSession(final long queuedSessionId) {
        // Uses a new table object per call and returns whatever getSession finds for that queue
        // id.
        QueuedPubSessionTable qst = new QueuedPubSessionTable(ics);
        return qst.getSession(queuedSessionId);
    }

    /**
     * Gets all queued publish sessions for current user and site.
     *
     * @return all queued sessions for user and site
     */
    public List<UIPublishSessionBean> getQueuedPubSessionsForCurrentUserAndSite() {
        List<UIPublishSessionBean> pubSessionBeans = new ArrayList<UIPublishSessionBean>();

        // An AssetException anywhere in the loop ends it, and the beans built so far are returned,
        // so the list can be partial or empty.
        try {
            String username = GenericUtil.getLoggedInUserName(ics);
            long siteId = GenericUtil.getLoggedInSite(ics);
            QueuedPubSessionTable qst = new QueuedPubSessionTable(ics);
            List<QueuedPubSession> queuedPubSessions = qst.getSessions(username, siteId);

            IPubSessionManager pubSessionMgr = PubSessionManagerFactory.make(ics);

            for (QueuedPubSession queuedPubSession : queuedPubSessions) {

                // decorateSessions takes an array, so the single session is wrapped in one, and
                // the decorated element replaces the original.
                IPubSession pubSession = pubSessionMgr.getSession(String.valueOf(queuedPubSession.getSessionId()));
                IPubSession[] pubSessionArray = {pubSession};
                pubSessionArray = pubSessionMgr.decorateSessions(pubSessionArray);
                pubSession = pubSessionArray[0];

                UIPublishSessionBean pubSessionBean = new UIPublishSessionBean();

                // Both counts are keyed by the queue record id, not the publish session id.
                int assetCount = getAssetCount(queuedPubSession.getId());
                int assetDepsCount = getAssetDepsCount(queuedPubSession.getId());
                // Start and end dates come back as strings; fromString turns a null or unparseable
                // value into a null Date.
                Date completedDate = fromString(pubSession.getEndDate());
                Date createdDate = queuedPubSession.getCreatedDate();
                Date startedDate = fromString(pubSession.getStartDate());
                String name = queuedPubSession.getName();
                int priority = queuedPubSession.getPriority();
                long id = queuedPubSession.getId();
                PublishStatus pubStatus = PublishStatus.valueOf(pubSession.getStatus());

                // Whole seconds by integer division. For example, a start of 10:00:00.000 and an
                // end of 10:01:30.500 differ by 90500 ms, giving 90. The value stays 0 if either
                // date is null.
                long duration = 0;
                if ((startedDate != null) && (completedDate != null)) {
                    duration = (completedDate.getTime() - startedDate.getTime())/1000;
                }

                // populate publish session bean
                pubSessionBean.setStartedDate(startedDate);
                pubSessionBean.setAssetCount(assetCount);
                pubSessionBean.setCompletedDate(completedDate);
                pubSessionBean.setAssetDepsCount(assetDepsCount);
                pubSessionBean.setCreatedDate(createdDate);
                pubSessionBean.setId(id);
                pubSessionBean.setName(name);
                pubSessionBean.setPriority(priority);
                pubSessionBean.setSiteId(siteId);
                // Only RUNNING and PENDING count as pending; INITIALIZED and
                // WAITING_FOR_USER_ACTION do not.
                pubSessionBean.setPending((pubStatus==PublishStatus.RUNNING) || (pubStatus==PublishStatus.PENDING));
                pubSessionBean.setStatusMessage(LocalizedMessages.getString(ics, pubStatus.getSLSKey()));
                pubSessionBean.setStatusCode(pubStatus.getStatusCode());
                // The displayed session id comes from the publish session's own ID, parsed to a
                // Long, not from the queue record.
                pubSessionBean.setSessionId(Long.valueOf(pubSession.getID()));
                pubSessionBean.setTargetName(pubSession.getTargetName());
                pubSessionBean.setDuration(duration);
                pubSessionBeans.add(pubSessionBean);
            }
        } catch (AssetException ae) {
        }

        return pubSessionBeans;
    }

    /**
     * Gets the number of assets for the specified queued session.
     *
     * @param sessionId
     *            queued session id
     * @return number of assets for the session
     */
    private int getAssetCount(final long sessionId) {
        QueuedPubSessionAssetTable qpsat = new QueuedPubSessionAssetTable(ics);
        return qpsat.getAssetCount(sessionId);
    }

    /**
     * Gets the number of asset deps for the specified queued session.
     *
     * @param sessionId
     *            queued session id
     * @return number of asset deps for the session
     */
    private int getAssetDepsCount(final long sessionId) {
        QueuedPubSessionAssetTable qpsat = new QueuedPubSessionAssetTable(ics);
        return qpsat.getAssetDepsCount(sessionId);
    }

    /**
     * Converts a date string into a java.util.Date object.
     *
     * @param date
     *            String to convert in the format yyyy-MM-dd HH:mm:ss.SSS
     * @return Date object
     */
    private Date fromString(final String date) {
        // A new SimpleDateFormat is made per call because instances of that class keep state while
        // parsing. Input must match the pattern, or the ParseException is swallowed and null is
        // returned.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date result = null;
        if (date != null) {
            try {
                result = df.parse(date);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    public UIDestinationBean getDestination() throws ServiceException {
        // Converts the destination's type to text with toString and copies its name and id into a
        // UI bean for this target.
        DestinationBean destination = approvalService.getDestination(destinationId);
        UIDestinationBean uiDestinationBean = new UIDestinationBean(ics, destination.getName(), destination.getType(). toString(), destination.getId());
        return uiDestinationBean;
    }

    /**
     * Checks if an asset is scheduled for a publish session
     *
     * @param id ID of asset
     * @return true if asset is scheduled to be published; false otherwise
     */
    public boolean isScheduledForPublish(final AssetId id) {
        QueuedPubSessionTable qst = new QueuedPubSessionTable(ics);
        // An asset counts as scheduled when at least one pending queued session contains it.
        List<QueuedPubSession> pendingSessionsContainingAsset = qst.getPendingSessions(id);
        boolean isScheduled = !pendingSessionsContainingAsset.isEmpty();

        return isScheduled;
    }

    /**
     * Checks if an asset is in the process of being published.
     *
     * @param id asset ID
     * @return true if asset is being published
     * @throws AssetException
     */
    public boolean isBeingPublished(final AssetId id) throws AssetException {
        AssetPublishList apl = new AssetPublishList(ics);
        // Delegates using the asset's type and numeric id.
        return apl.isBeingPublished(id.getType(), id.getId());
    }


    /**
     * Formats the seconds between two dates into a localized phrase and returns an empty string if
     * either date is null. A difference of 0 gives the not-applicable abbreviation. Under 60, for
     * example 45, gives the seconds key, and a negative difference also lands there.
     */
    private String getFormattedDuration (final Date start, final Date end) {
        String result = "";
        if ((start!=null) && (end!=null)) {
            long duration = ((end.getTime()-start.getTime())/1000);
            if (duration==0) {
                result = LocalizedMessages.getString(ics, "dvin/UI/Common/NotApplicableAbbrev");
            }
            else if (duration < 60) {
                result = getLocalizedDurationString("UI/Publish/DurationSecs", 0, 0, (int)duration);
            }
            else if (duration < (60*60)) {
                // Minutes and leftover seconds. For example, 125 s gives 2 minutes 5 seconds with
                // the plural key, and 90 s gives 1 minute with the singular key, which receives
                // only the 30 seconds.
                int mins = (int)duration / 60;
                int secs = (int)(duration - (mins * 60));
                if (mins==1) {
                    result = getLocalizedDurationString("UI/Publish/DurationMinSecs", 0, 0, secs);
                }
                else {
                    result = getLocalizedDurationString("UI/Publish/DurationMinsSecs", 0, mins, secs);
                }
            }
            else {
                // Whole hours, with the remainder kept in duration; the singular key is used when
                // hours is 1, and otherwise the remainder decides between the keys with and
                // without minutes.
                int hours = (int)duration / (60 * 60);
                duration = duration - (hours * (60 * 60));
                if (hours==1) {
                    result = getLocalizedDurationString("UI/Publish/DurationHourMins", 0, (int)duration, 0);
                }
                else if (duration > 1) {
                    result = getLocalizedDurationString("UI/Publish/DurationHoursMins", hours, (int)duration, 0);
                }
                else {
                    result = getLocalizedDurationString("UI/Publish/DurationHours", hours, 0, 0);
                }
            }
        }
        return result;
    }

    /**
     * All three placeholders are always filled, with 0 for unused parts, so each key's text can
     * reference whichever of hours, minutes and seconds it needs.
     */
    private String getLocalizedDurationString (final String key, final int hours, final int mins, final int secs) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("hours", String.valueOf(hours));
        values.put("minutes", String.valueOf(mins));
        values.put("seconds", String.valueOf(secs));
        return LocalizedMessages.getLocalizedString(ics, key, values);
    }
}
