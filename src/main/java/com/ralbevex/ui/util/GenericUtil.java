/*
 * Static helpers for the UI layer: list and map utilities (filter, match, transform, join) driven
 * by small callback interfaces, plus date arithmetic, parsing of strings into beans, SQL IN-clause
 * building, sort-order parsing and lookups against the content server through ICS. Most list
 * helpers share one shape: skip null or empty input, test each element with an optional predicate
 * where null means pass, and collect what passes. Two static maps cache per-asset-type answers
 * from a content server element, so the first call for a type runs that element and later calls
 * reuse the stored Boolean. The user, site and workflow helpers keep no state of their own and
 * resolve everything through the ICS they are given.
 */
package com.ralbevex.ui.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.ui.framework.Localizable;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.ui.beans.KeyValuePair;
import com.ralbevex.services.ui.beans.UIApprovalBean;
import com.ralbevex.services.util.AssetUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericUtil {

    /**
     * Shared logger; parseDate, isFunctionLegal and cleanString log errors here before they
     * rethrow or fall back.
     */
    private static final Log log = LogFactory.getLog("oracle.wcsites.services");


    /**
     * Cache of isSupported answers keyed by asset type name; entries are only ever added, so an
     * answer stays for as long as the class is loaded.
     */
    private static Map<String, Boolean> supportedAssetTypesMap =
            Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Cache of isSearchable answers, kept apart from the supported cache even though both are
     * filled by calling the same element.
     */
    private static Map<String, Boolean> searchableAssetTypesMap =
            Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * GMT has no offset and no daylight saving, so calendars in this zone report a DST_OFFSET of
     * zero; toUTC relies on that.
     */
    private static TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("GMT");


    public static final String JSON = "Json";

    public static final String HTML = "Html";

    public static final String XML = "Xml";


    /**
     * The constructor is package-private, so only code in this package can create an instance,
     * which getComplexAssetClass needs because it is not static.
     */
    GenericUtil() {}


    /**
     * Receives each key and value that passes the filters in forEachMapEntry; it is an abstract
     * class, so callers subclass it rather than implement it.
     */
    public abstract static class MapCallback<K, V> {

        protected abstract void invoke(K source, V target);
    }


    public interface Callback {

        public void invoke(Object... obj);
    }


    /**
     * Compares two elements; retainDistinctElements passes an already kept element first and the
     * candidate second, and a true result marks the candidate as a duplicate.
     */
    public interface Evaluator<T> {

        public boolean evaluate(T targetIP, T targetP);
    }


    /**
     * Every method in this class treats a null Predicate as one that always returns true.
     */
    public interface Predicate<T> {

        public boolean evaluate(T input);
    }


    /**
     * transformList drops null results from a Transformer, but transform returns them to the
     * caller.
     */
    public interface Transformer<T1, T2> {

        public T2 transform(T1 source);
    }


    /**
     * Returns null, not an empty list, when sources is null or empty; otherwise it returns a new
     * mutable list of the passing elements in their original order, which may be empty. A null
     * predicate keeps every element, so the result is a copy.
     */
    public static <T> List<T> filter(List<T> sources, Predicate<T> predicate) {
        List<T> target = null;

        if (CollectionUtils.isNotEmpty(sources)) {
            target = new ArrayList<T>();

            for (T source : sources) {
                boolean sourcePredicatePass = (predicate == null) ? true : predicate.evaluate(source);

                if (sourcePredicatePass) {
                    target.add(source);
                }
            }
        }

        return target;
    }


    /**
     * Returns the first element in list order that passes, or null when nothing passes or the list
     * is empty; a null element that passes also yields null, so the two cases look the same. With
     * a null predicate it returns the first element.
     */
    public static <T> T firstMatch(List<T> sources, Predicate<T> predicate) {

        if (CollectionUtils.isNotEmpty(sources)) {

            for (T source : sources) {
                boolean sourcePredicatePass = (predicate == null) ? true : predicate.evaluate(source);

                if (sourcePredicatePass) {
                    return source;
                }
            }
        }

        return null;
    }


    /**
     * Stops at the first passing element; null or empty input gives false, and a null predicate
     * gives true for any non-empty collection.
     */
    public static <T> boolean some(Collection<T> sources, Predicate<T> predicate) {

        if (CollectionUtils.isNotEmpty(sources)) {

            for (T source : sources) {
                boolean sourcePredicatePass = (predicate == null) ? true : predicate.evaluate(source);

                if (sourcePredicatePass) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns {@code true} if and only if each element in the input satisfies the specified predicate.
     */
    public static <T> boolean every(Collection<T> sources, Predicate<T> predicate) {

        // Null or empty input gives true, because no element fails; the loop stops at the first
        // element that fails.
        if (CollectionUtils.isNotEmpty(sources)) {

            for (T source : sources) {
                boolean sourcePredicatePass = (predicate == null) ? true : predicate.evaluate(source);

                if (!sourcePredicatePass) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Removes objects from the given input list if they are equal and also preserves the insertion order. For a
     * conditional evaluation use the other method.
     */
    public static <T> List<T> retainDistinctElements(List<T> input) {
        // A null evaluator selects the LinkedHashSet path, so duplicates are found through equals
        // and hashCode and the first occurrence is kept.
        return retainDistinctElements(input, null);
    }

    /**
     * Removes objects from the given input list if they match a criteria other than equals.
     */
    public static <T> List<T> retainDistinctElements(List<T> source, final Evaluator<T> distinctLogic) {
        List<T> target = null;

        if (distinctLogic == null) {
            // The LinkedHashSet keeps the first of each group of equal elements in insertion
            // order, e.g. [a, b, a, c] becomes [a, b, c]; source must not be null on either path.
            target = new ArrayList<T>(new LinkedHashSet<T>(source));
        } else {
            target = new ArrayList<T>();

            for (final T inputElement : source) {

                // Each candidate is tested against every element kept so far, so the work grows
                // with the square of the list size. For example, with an evaluator that compares
                // strings ignoring case, ["A", "a", "B"] gives ["A", "B"].
                if (!some(target, new GenericUtil.Predicate<T>() {

                    @Override
                    public boolean evaluate(T targetElement) {
                        return distinctLogic.evaluate(targetElement, inputElement);
                    }
                })) {
                    target.add(inputElement);
                }
            }
        }

        // The result is unmodifiable, so callers that need to add or remove must copy it first.
        return Collections.unmodifiableList(target);
    }


    /**
     * For each entry given in the Map, the input callback instance {@link MapCallback} is invoked. This method
     * also provides a way to test if a particular key should be passed on to the callback based on the predicate passed
     * in.
     */
    public static <K, V> void forEachMapEntryKey(Map<K, V> source, MapCallback<K, V> callback,
            Predicate<K> keyPredicate) {
        // Passes a null value predicate, so every entry whose key passes reaches the callback.
        forEachMapEntry(source, callback, keyPredicate, null);
    }


    /**
     * For each value given in the Map, the input callback instance {@link MapCallback} is invoked. This method
     * also provides a way to test if a particular value should be passed on to the callback based on the predicate
     * passed in.
     */
    public static <K, V> void forEachMapEntryValue(Map<K, V> source, MapCallback<K, V> callback,
            Predicate<V> valuePredicate) {
        // Passes a null key predicate, so only the value decides whether an entry reaches the
        // callback.
        forEachMapEntry(source, callback, null, valuePredicate);
    }


    /**
     * For each entry given in the Map, the input callback instance {@link MapCallback} is invoked. If you want
     * to do a conditional invocation of the callback based on the key, value or both of them, use the other method.
     */
    public static <K, V> void forEachMapEntry(Map<K, V> source, MapCallback<K, V> callback) {
        forEachMapEntry(source, callback, null, null);
    }


    /**
     * For each entry given in the Map, the input callback instance {@link MapCallback} is invoked. This method
     * also provides a way to test if a particular KeyValuePair (both key and value) should be passed on to the callback
     * based on the predicates passed in.
     */
    public static <K, V> void forEachMapEntry(Map<K, V> source, MapCallback<K, V> callback, Predicate<K> keyPredicate,
            Predicate<V> valuePredicate) {

        Set<K> keySet = null;
        // The key set is read inside the condition only when source is non-null, so a null or
        // empty map does nothing and the callback is never called.
        if ((source != null) && (CollectionUtils.isNotEmpty((keySet = source.keySet())))) {

            for (K key : keySet) {
                boolean keyPredicatePass = (keyPredicate == null) ? true : keyPredicate.evaluate(key);
                if (keyPredicatePass) {
                    // The value is fetched and tested only after the key passes, so the value
                    // predicate never sees entries the key predicate rejected; callback must be
                    // non-null once any entry passes.
                    V value = source.get(key);
                    boolean valuePredicatePass = (valuePredicate == null) ? true : valuePredicate.evaluate(value);

                    if (valuePredicatePass) {
                        callback.invoke(key, value);
                    }
                }
            }
        }
    }


    /**
     * Transforms an input list of P objects to a C objects. Should you need to apply a conditional test of the source
     * (the P object) before the transformation, then use {@link #transformSourceList(List, Transformer, Predicate)}. To
     * be applied on the destination list use {@link #transformTargetList(List, Transformer, Predicate)}.
     * 
     * @param sources the list of objects to be transformed.
     * @param transformer the logic that transforms the P objects to the C objects.
     * @return list of transformed objects.
     */
    public static <T1, T2> List<T2> transformList(List<T1> sources, Transformer<T1, T2> transformer) {
        // With both predicates null, every element is transformed and only null results are left
        // out.
        return transformList(sources, transformer, null, null);
    }


    /**
     * A more generic version of the {@link #transformList(List, Transformer)} method. This also provides an ability to
     * filter out child objects based on a criteria of output T2 object. If you want to filter out objects even before
     * the transformation happens then use the {@link #transformSourceList(List, Transformer, Predicate)} method instead.
     * 
     * <br>
     * <br>
     * Ex: for a given List(Apple, Orange, Mango, HardTomato) if you want to return{SugarRich(Apple), SugarRich(Orange),
     * Acidic(Tomato)} use either of the following methods.
     * 
     * <pre>
     * <i>approach 1:</i> filter on a transformed object.
     * List&lt;Fruit&gt; fruits = Api.getFruits();
     * List&lt;Fruit&gt; sugarRichList = GenericUtil.<b>transformList</b>(fruits, new Transformer&lt;FruitAssets.Fruit, Fruit&gt;() {
     *     public Fruit transform(Fruit input) 
     *     {
     *         return new SugarRich(input.getName());
     *     }
     * }, null/ <i>predicate to filter the input list of fruits</i> /, new Predicate&lt;Fruit&gt; () {
     *     public boolean evaluate(Fruit input) 
     *     {
     *         return input instanceof SugarRich || input instanceof Acidic;
     *     }
     * });
     * 
     * <i>approach 2:</i> filter on an input list.
     * List&lt;Fruit&gt; fruits = Api.getFruits();
     * List&lt;Fruit&gt; sugarRichList = GenericUtil.<b>transformList</b>(fruits, new Transformer&lt;FruitAssets.Fruit, Fruit&gt;() {
     *     public Fruit transform(Fruit input) 
     *     {
     *         return new SugarRich(input.getName());
     *     }
     * }, new Predicate&lt;Fruit&gt; () {
     *     public boolean evaluate(Fruit input) 
     *     {
     *         return !(input instanceof HardTomato);
     *     }
     * }, null /<i>predicate to filter the transformed objects</i>/);
     * </pre>
     * 
     * Conditional predicate evaluators (test) if the input is instance of SugarRich or Acidic
     * 
     * @param sources the list of objects to be transformed.
     * @param transformer the logic that transforms the P objects to the C objects.
     * @param targetPredicate to evaluate the transformed object and evaluates to true then the transformed object is
     *        added to the target list otherwise its rejected as part of the list. If you don't want to perform this
     *        check then pass null to this parameter.
     * @return list of transformed objects.
     */
    public static <T1, T2> List<T2> transformList(List<T1> sources, Transformer<T1, T2> transformer,
            Predicate<T1> sourcePredicate, Predicate<T2> targetPredicate) {
        // Like filter, returns null rather than an empty list when sources is null or empty.
        List<T2> target = null;

        if (CollectionUtils.isNotEmpty(sources)) {
            target = new ArrayList<T2>();

            for (T1 source : sources) {
                boolean sourcePredicatePass = (sourcePredicate == null) ? true : sourcePredicate.evaluate(source);

                if (sourcePredicatePass) {
                    // The transformer runs only for elements that pass the source predicate, so it
                    // never sees rejected inputs.
                    T2 temp = transformer.transform(source);
                    // The target predicate also runs on a null result, so it must accept null. The
                    // null check below drops nulls anyway, e.g. sources [1, 2, 3], source
                    // predicate "odd", transformer x to x*10 and target predicate "greater than
                    // 15" give [30].
                    boolean targetPredicatePass = (targetPredicate == null) ? true : targetPredicate.evaluate(temp);

                    if ((temp != null) && targetPredicatePass) {
                        target.add(temp);
                    }
                }
            }
        }

        return target;
    }


    public static <T1, T2> T2 transform(T1 source, Transformer<T1, T2> transformer) {
        return transform(source, transformer, null, null);
    }


    public static <T1, T2> T2 transform(T1 source, Transformer<T1, T2> transformer, Predicate<T1> sourcePredicate,
            Predicate<T2> targetPredicate) {
        // Returns null both when a predicate rejects and when the transformer itself returns null,
        // so callers cannot tell these apart.
        T2 target = null;

        boolean sourcePredicatePass = (sourcePredicate == null) ? true : sourcePredicate.evaluate(source);

        if (sourcePredicatePass) {
            T2 temp = transformer.transform(source);
            boolean targetPredicatePass = (targetPredicate == null) ? true : targetPredicate.evaluate(temp);

            if (targetPredicatePass) {
                target = temp;
            }
        }

        return target;
    }


    public static <T1, T2> List<T2> transformSourceList(List<T1> source, Transformer<T1, T2> transformer,
            Predicate<T1> sourcePredicate) {
        // The target predicate is null, so only the source predicate filters; null results are
        // still dropped by transformList.
        return transformList(source, transformer, sourcePredicate, null);
    }


    public static <T1, T2> List<T2> transformTargetList(List<T1> source, Transformer<T1, T2> transformer,
            Predicate<T2> targetPredicate) {
        // Filters only on the transformed value; every source element is transformed.
        return transformList(source, transformer, null, targetPredicate);
    }


    public static <T1, T2> T2 transformSource(T1 source, Transformer<T1, T2> transformer, Predicate<T1> sourcePredicate) {
        return transform(source, transformer, sourcePredicate, null);
    }


    public static <T1, T2> T2 transformTarget(T1 source, Transformer<T1, T2> transformer, Predicate<T2> targetPredicate) {
        return transform(source, transformer, null, targetPredicate);
    }


    /**
     * Writes results from index 0 in list order; targetArray must be at least as long as
     * sourceList, any slots past the list size are left as they were, and null results are stored
     * as they come.
     */
    public static <T1, T2> void toArray(List<T1> sourceList, T2[] targetArray, Transformer<T1, T2> transformer) {

        if (CollectionUtils.isNotEmpty(sourceList)) {
            int i = 0;

            for (T1 source : sourceList) {
                T2 target = transformer.transform(source);
                targetArray[i++] = target;
            }
        }
    }


    public static List<String> filterSupportedTypes(List<String> atList, final ICS ics) {
        // Each type goes through isSupported, so the first sighting of a type calls an element and
        // later sightings hit the cache; a null or empty list returns null through filter.
        return GenericUtil.filter(atList, new Predicate<String>() {

            @Override
            public boolean evaluate(String assetType) {
                return GenericUtil.isSupported(ics, assetType);
            }
        });
    }


    public static List<StartMenuBean> filterStartMenuItems(List<StartMenuBean> smList, final ICS ics,
            final boolean isSearch) {
        return GenericUtil.filter(smList, new Predicate<StartMenuBean>() {

            @Override
            public boolean evaluate(StartMenuBean sm) {
                // isSearch chooses between the searchable and supported checks, each keyed by the
                // asset type name of the start menu item.
                if (isSearch) {
                    return GenericUtil.isSearchable(ics, sm.getAssetType().getType());
                }
                return GenericUtil.isSupported(ics, sm.getAssetType().getType());
            }
        });
    }


    /**
     * Elements that fail the predicate or that transform to a blank string are skipped, and no
     * separator is written for them, e.g. ["a", " ", "b"] with "," gives "a,b". The first flag
     * puts separators only between kept items, and null or empty input gives "".
     */
    public static <E> String appendSeparator(Collection<E> list, Transformer<E, String> transformer, String separator,
            Predicate<E> predicate) {
        StringBuilder b = new StringBuilder();

        boolean first = true;

        if (CollectionUtils.isNotEmpty(list)) {

            for (E elm : list) {
                if ((predicate == null ? true : predicate.evaluate(elm))) {
                    String strElm = transformer.transform(elm);
                    if (StringUtils.isNotBlank(strElm)) {
                        if (first) {
                            first = false;
                        } else {
                            b.append(separator);
                        }

                        b.append(strElm);
                    }
                }
            }
        }

        return String.valueOf(b);
    }


    /**
     * Drains the iterator, so results is used up afterwards; a null results gives an empty list,
     * and the returned list is unmodifiable.
     */
    public static List<ResultRow> asList(final SearchResult<ResultRow> results) {

        List<ResultRow> rowList = new ArrayList<ResultRow>();

        while ((null != results) && (results.hasNext())) {
            ResultRow r = results.next();
            rowList.add(r);
        }

        return Collections.unmodifiableList(rowList);
    }


    public static <E> String appendSeparator(List<String> list, String separator) {
        // The identity transformer means only blank strings are left out of the joined text.
        return appendSeparator(list, new Transformer<String, String>() {

            @Override
            public String transform(String str) {
                return str;
            }
        }, separator, null);
    }


    public static boolean isSearchable(ICS ics, String assetType) {
        // A cached answer is returned without calling the element, so a type is checked against
        // the content server at most once for this flag.
        if (searchableAssetTypesMap.get(assetType) != null) {
            return searchableAssetTypesMap.get(assetType);
        }

        FTValList args = new FTValList();
        args.setValString("assettype", assetType);
        args.setValString("cs_environment", "ucform");
        // The element is given the asset type and a cs_environment value, and its answer is read
        // back from an ICS variable once it returns.
        ics.CallElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport", args);

        // Boolean.parseBoolean gives false for a missing variable or for any text other than
        // "true" in any case, and that false is cached like a real answer.
        searchableAssetTypesMap.put(assetType, Boolean.parseBoolean(ics.GetVar("isSearchable")));

        return searchableAssetTypesMap.get(assetType);
    }


    public static boolean isSupported(ICS ics, String assetType) {
        // isSupported keeps its own cache and reads a different variable, so a type seen by both
        // methods may cause one element call for each.
        if (supportedAssetTypesMap.get(assetType) != null) {
            return supportedAssetTypesMap.get(assetType);
        }

        FTValList args = new FTValList();
        args.setValString("assettype", assetType);
        args.setValString("cs_environment", "ucform");
        ics.CallElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport", args);

        // A missing or non-"true" isSupported variable is cached as false.
        supportedAssetTypesMap.put(assetType, Boolean.parseBoolean(ics.GetVar("isSupported")));

        return supportedAssetTypesMap.get(assetType);
    }


    public static <T> List<T> buildPaginationList(int start, int count, List<T> dataList) {
        // A negative start becomes 0, and the end is capped at the list size, e.g. start 10, count
        // 5 on 12 items gives items 10 and 11. start must not exceed the list size and count must
        // not be negative, or subList throws. The result is a view backed by dataList.
        int from = Math.max(start, 0);
        int to = Math.min(from + count, CollectionUtils.isEmpty(dataList) ? 0 : dataList.size());

        return (dataList.subList(from, to));
    }


    /**
     * Splits the values into groups joined by OR, each rendered as "columnName IN ( ... )". For
     * example [a, b, c] with batchSize 2, column t and quoted false give "t IN ( a , b )  OR t IN
     * ( c ) ". A blank column or an empty list gives "".
     */
    public static String makeBatchQuery(List<String> source, int batchSize, String columnName, boolean quoted) {
        StringBuilder sb = new StringBuilder();
        // Caps each group at 1000 values even when batchSize is larger, and at the list size
        // below.
        int maxSize = Math.min(batchSize, 1000);
        if (StringUtils.isNotBlank(columnName) && CollectionUtils.isNotEmpty(source)) {
            int index = 0, count = 0;
            boolean first = true;
            final int sz = source.size();
            maxSize = Math.min(maxSize, sz);
            for (String item : source) {
                // quotes inside a quoted value are doubled to keep the SQL literal intact
                String itemName = quoted ? "'" + StringUtils.replace(item, "'", "''") + "'" : item;
                // index counts values in the current group and restarts at 0 after each closing
                // bracket, which opens the next group; count tracks values used across all groups.
                if (index == 0) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" OR ");
                    }
                    sb.append(columnName).append(" IN ( ").append(itemName);
                    ++index;
                    ++count;
                } else if (index < maxSize && count < sz) {
                    sb.append(" , ").append(itemName);
                    ++index;
                    ++count;
                }
                // A group closes when it is full or when the last value is used, so a final short
                // group is still closed.
                if ((index == maxSize) || count == sz) {
                    sb.append(" ) ");
                    index = 0;
                }
            }
        }
        return sb.toString();
    }


    public static <T> List<T> asList(T[] array) {

        // A null array gives an immutable empty list; otherwise Arrays.asList gives a fixed-size
        // list backed by the array, so writes go through to it.
        return array == null ? Collections.<T> emptyList() : Arrays.<T> asList(array);
    }


    public static <T> List<T> emptyIfNull(final List<T> input) {
        // An empty input, not just null, is swapped for the immutable empty list, so callers must
        // not add to the result; a non-empty input comes back as the same instance.
        if (CollectionUtils.isEmpty(input)) {
            return Collections.emptyList();
        }
        return input;
    }


    public static <T> Set<T> emptyIfNull(final Set<T> input) {
        if (CollectionUtils.isEmpty(input)) {
            return Collections.emptySet();
        }
        return input;
    }


    public static <K, V> Map<K, V> emptyIfNull(final Map<K, V> input) {
        if (MapUtils.isEmpty(input)) {
            return Collections.emptyMap();
        }
        return input;
    }


    /**
     * Reads role-to-user data with regular expressions rather than a parser. The input looks like
     * "role":[{"name":"u1","id":"7"}, ...] for each role. Role names and values must not contain
     * quotes, braces or ']', and the input is read in match order into a LinkedHashMap, so roles
     * keep their order.
     */
    public static Map<RoleBean, List<UserBean>> toRoleUserMapping(String input) {
        Map<RoleBean, List<UserBean>> roleUserMapping = new LinkedHashMap<RoleBean, List<UserBean>>();

        // pEntry runs from a quote to the first ']', so each match spans one role name and its
        // whole user array.
        Pattern pEntry = Pattern.compile("\\\".*?\\]");
        // pKey takes the quoted role name up to ":[". Cutting off the last two characters and
        // removing the quotes turns "role":[ into role.
        Pattern pKey = Pattern.compile("\\\".*?\\\":\\[");
        // pValue matches one {...} user object at a time, which pUser then splits into its quoted
        // strings.
        Pattern pValue = Pattern.compile("\\{.*?\\}");
        Pattern pUser = Pattern.compile("\\\".*?\\\"");

        Matcher mEntry = pEntry.matcher(input);

        while (mEntry.find()) {
            RoleBean roleBean = new RoleBean();
            String entry = mEntry.group();
            Matcher mKey = pKey.matcher(entry); // Role
            Matcher mValue = pValue.matcher(entry); // Users

            while (mKey.find()) {
                String key = mKey.group();
                key = key.substring(0, key.length() - 2);
                roleBean.setName(key.replace("\"", ""));
            }

            List<UserBean> userList = new ArrayList<UserBean>();

            while (mValue.find()) {
                String value = mValue.group();
                Matcher mUser = pUser.matcher(value);
                // Each user object must hold exactly four quoted strings, key-value-key-value: the
                // second is read as the user name and the fourth as the id. For example
                // {"name":"u1","id":"7"} gives name u1 and id 7, so the name pair must come before
                // the id pair.
                String[] userInfo = new String[4];
                int i = 0;
                while (mUser.find()) {
                    userInfo[i++] = mUser.group();
                }

                String uName = userInfo[1];
                String uId = userInfo[3];
                UserBean userBean = new UserBean();
                userBean.setId(uId.replace("\"", ""));
                userBean.setName(uName.replace("\"", ""));
                userList.add(userBean);
            }

            roleUserMapping.put(roleBean, userList);
        }

        return roleUserMapping;
    }


    public static int dayDiff(Calendar startDate, Calendar endDate) {
        Calendar now = Calendar.getInstance(); // always pick local system's time

        // Both defaults use the same now instance, so passing two nulls gives exactly 0.
        long startTime = (startDate == null ? now : startDate).getTimeInMillis(); // default start date as now
        long endTime = (endDate == null ? now : endDate).getTimeInMillis(); // default end date as now

        long timeDiff = endTime - startTime;

        if (timeDiff > 0) {
            // case 1: if difference is less than a day then return -2
            if (timeDiff < 86400000) {
                return -2;
            } else
                // case 2: if difference is at least a day then return difference in days
            {
                // Integer division rounds down to whole days, e.g. a 47-hour gap gives 1 and a
                // 49-hour gap gives 2.
                return (int) (timeDiff / (1000 * 60 * 60 * 24));
            }
        } else if (timeDiff < 0) {
            // case 3: if start date is after the end date; then return -1.
            return -1;
        } else {
            // case 4: if no difference exists; then return 0.
            return 0;
        }
    }


    /**
     * Wraps each non-null Date in a Calendar and passes nulls through, so nulls still default to
     * now; only the millisecond values are compared.
     */
    public static int dayDiff(Date startDate, Date endDate) {
        Calendar startDateCal = null;
        if (startDate != null) {
            startDateCal = Calendar.getInstance();
            startDateCal.setTime(startDate);
        }
        Calendar endDateCal = null;
        if (endDate != null) {
            endDateCal = Calendar.getInstance();
            endDateCal.setTime(endDate);
        }
        return dayDiff(startDateCal, endDateCal);
    }


    public static int dayDiffSince(Calendar startDate) {
        // Counts from startDate to now; a startDate in the future gives -1.
        return dayDiff(startDate, null);
    }


    public static int dayDiffTill(Calendar endDate) {
        // Counts from now to endDate; a past endDate gives -1.
        return dayDiff(null, endDate);
    }


    public static int dayDiffSince(Date startDate) {
        return dayDiff(startDate, null);
    }


    public static int dayDiffTill(Date endDate) {
        return dayDiff(null, endDate);
    }


    public static Calendar toUTC(Calendar cal) {

        Calendar utcCal = Calendar.getInstance(UTC_TIME_ZONE);

        // The input calendar's zone and daylight offsets are added together; the GMT calendar's
        // DST_OFFSET is always zero, so only the input calendar's offsets count.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
                - utcCal.get(Calendar.DST_OFFSET);

        long timeMillis = cal.getTimeInMillis();

        // The input instant is shifted back by that offset rather than copied, e.g. a calendar in
        // a zone 5h30m ahead of GMT with no daylight saving gives a GMT calendar 5h30m earlier
        // than the input instant.
        utcCal.setTimeInMillis(timeMillis - offset);

        return utcCal;
    }


    public static Calendar toUTCCalendar(Date utcDate) {
        // Keeps the same instant and only makes fields read in GMT; utcDate must not be null.
        Calendar utcCal = Calendar.getInstance(UTC_TIME_ZONE);
        utcCal.setTimeInMillis(utcDate.getTime());
        return utcCal;
    }


    public static boolean isValidAssetId(AssetId assetId) {
        // Valid means non-null, with an id above zero and a non-blank type.
        return assetId != null && assetId.getId() > 0L && StringUtils.isNotBlank(assetId.getType());
    }


    public static Date parseDate(String date, String format) {
        Date parsedDate = null;
        if (StringUtils.isNotBlank(date)) {
            // A new SimpleDateFormat is built for each call, because instances of that class must
            // not be shared between threads. A blank date returns null without parsing.
            SimpleDateFormat sformat = new SimpleDateFormat(format);

            try {
                // DateFormat.parse reads from the start of the text and ignores anything after a
                // valid prefix.
                parsedDate = sformat.parse(date);
            } catch (ParseException e) {
                // The checked ParseException is wrapped in an unchecked IllegalArgumentException,
                // logged, and then thrown, so callers need no throws clause.
                IllegalArgumentException ie = new IllegalArgumentException(e);
                log.error(ie);
                throw ie;
            }
        }

        return parsedDate;
    }


    public static boolean isEmpty(IList ilist) {
        return (ilist == null) || (!ilist.hasData());
    }


    public static boolean isNotEmpty(IList ilist) {
        return !(isEmpty(ilist));
    }


    public static String getValue(ICS ics, String iListName, String columnName) throws DataAccessException {
        // Looks up the named list on ics and reads the column from its current row.
        return getValue(ics.GetList(iListName), columnName);
    }


    public static String getValue(IList iList, String columnName) throws DataAccessException {
        String value = null;
        try {
            // An empty list returns null without touching columns; a missing column on a non-empty
            // list becomes a DataAccessException.
            value = isNotEmpty(iList) ? iList.getValue(columnName) : null;
        } catch (NoSuchFieldException e) {
            throw new DataAccessException(e);
        }
        return value;
    }


    public static Date parseDate(String date, String timezone, String format) throws ParseException {
        // Unlike the other parseDate, a null date gives the current time, an empty string goes on
        // to parse and throws ParseException, and an unknown timezone id falls back to GMT through
        // TimeZone.getTimeZone.
        if (date != null) {
            SimpleDateFormat sformat = new SimpleDateFormat(format);
            sformat.setTimeZone(TimeZone.getTimeZone(timezone));
            return sformat.parse(date);
        }
        return new Date();
    }


    public static String getRequestUrl(ICS ics) {

        HttpServletRequest request = ics.getIServlet().getServletRequest();

        StringBuilder sb = new StringBuilder();

        sb.append(request.getScheme()).append("://");

        sb.append(request.getServerName()).append(":");

        sb.append(request.getServerPort());

        return sb.toString();
    }


    public static boolean isFunctionLegal(ICS ics, AuthorizationRequestBean request, boolean assignInWorkflow) {
        boolean isLegal = false;
        try {
            // Asks the workflow engine whether the request's function may be done on its asset
            // within its site; the site id is passed as a string.
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            IWorkflowableObject iObject =
                    WorkflowAssetFactory.make(ics, request.getAsset().getType(), request.getAsset().getId());

            IResultReason rval =
                    we.checkLegalFunction(String.valueOf(request.getSite().getId()), iObject, request.getFunction()
                            .toString(), assignInWorkflow);

            // The engine's result decides the return value; the reason of a refusal is left in the
            // ICS variable accessErrorMsg for callers to read.
            isLegal = rval.getResult();

            if (!isLegal) {
                ics.SetVar("accessErrorMsg", rval.getReason());
            }

            return isLegal;
        } catch (AssetException ae) {
            // AssetException becomes an unchecked IllegalArgumentException carrying the function
            // name, and is logged before it is thrown.
            IllegalArgumentException e =
                    new IllegalArgumentException("Cannot validate function " + request.getFunction(), ae);
            log.error(e);
            throw e;
        }
    }


    /**
     * Parse the input values into roles where the supported role delimiter is ",".
     *
     * @param csvRoles rolenames separated by comma (,).
     * @return List of roles (can be empty but not null).
     */
    public static final List<RoleBean> parseRoles(final String csvRoles) {

        // Splits on commas, trims each part and drops blank parts, e.g. " a, ,b " gives roles a
        // and b; duplicates are kept, and null input gives an empty list.
        List<RoleBean> roles = new ArrayList<RoleBean>();
        if (csvRoles != null) {
            for (String value : csvRoles.split(",")) { // only supported delimiter
                value = value.trim();
                if (StringUtils.isNotEmpty(value)) {
                    RoleBean r = new RoleBean();
                    r.setName(value);
                    roles.add(r);
                }
            }
        }

        return roles;
    }


    @Deprecated
    public static <T extends Enum<T>> T toEnum(Class<T> klass, String value) {
        // Enum.valueOf needs an exact, case-sensitive name match; null arguments and unknown names
        // both give null instead of an exception.
        T t = null;
        try {
            if (klass != null && value != null) {
                t = Enum.valueOf(klass, value);
            }
        } catch (IllegalArgumentException e) {
            t = null; // if the enum is not found then we bury it quietly.
        }
        return t;
    }


    /*
     * User Utility methods.
     */

    /**
     * Convenience method that returns the logged in user.
     *
     * @param ics - used internally to get the current logged in user info.
     * @return {@link IUser} object of the current logged in user.
     * @throws AssetException
     */
    public static final IUser getLoggedInIUser(ICS ics) throws AssetException {

        // A new user manager is made on each call, first to read the login user id and then to
        // load that user.
        IUserManager um = UserManagerFactory.make(ics);
        String userId = um.getLoginUserID();
        return um.getUser(userId);
    }


    public static final UserBean getLoggedInUser(ICS ics) throws AssetException {
        // Only the id and login name of the logged-in user are copied into the bean.
        return toUserBean(getLoggedInIUser(ics));
    }


    public static final String getLoggedInUserId(ICS ics) throws AssetException {
        return getLoggedInIUser(ics).getID();
    }


    public static final String getLoggedInUserName(ICS ics) throws AssetException {
        return getLoggedInIUser(ics).getLoginUserName();
    }


    private static IUser getIUserById(ICS ics, String userId) throws AssetException {
        return UserManagerFactory.make(ics).getUser(userId);
    }


    private static IUser getIUserByName(ICS ics, String userName) throws AssetException {
        return UserManagerFactory.make(ics).getUserFromName(userName);
    }


    public static final UserBean getUserByName(ICS ics, String userName) throws AssetException {
        // A missing user sets errno -2000 on ics before the exception is thrown, so the failure
        // shows on ics as well as through the exception.
        IUser user = getIUserByName(ics, userName);
        if (null != user) {
            return toUserBean(user);
        }
        ics.SetErrno(-2000);
        throw new AssetException("User name:'" + userName + "' does not exist");
    }


    public static final UserBean getUserById(ICS ics, String userId) throws AssetException {
        return toUserBean(getIUserById(ics, userId));
    }


    public static String getUserNameFromId(ICS ics, String userId) throws AssetException {
        return getIUserById(ics, userId).getLoginUserName();
    }


    public static String getUserIdFromName(ICS ics, String userName) throws AssetException {
        return getIUserByName(ics, userName).getID();
    }


    public static final UserBean toUserBean(IUser u) {
        // Copies only the id and the login user name; u must not be null.
        UserBean ub = new UserBean();
        ub.setId(u.getID());
        ub.setName(u.getLoginUserName());
        return ub;
    }


    /*
     * Site Utility methods.
     */

    public static final long getLoggedInSite(ICS ics) {
        // Reads the pubid session variable as a long; a missing or non-numeric value gives -1.
        return NumberUtils.toLong(ics.GetSSVar("pubid"), -1);
    }


    public static Map<String, String> toParamMap(String queryString) {
        Map<String, String> paramMap = null;

        // Splits on '&' and then on '='; parts without exactly one '=' and a non-empty value are
        // dropped, e.g. "a=1&b&c=x=y&d=" gives {a=1}. Values are not URL-decoded, a later repeat
        // of a key overwrites the earlier one, and blank input returns null.
        if (StringUtils.isNotBlank(queryString)) {
            paramMap = new HashMap<String, String>();

            List<String> browseParams = GenericUtil.asList(queryString.split("&"));

            for (String param : browseParams) {
                String[] values = param.split("=");

                if (values.length == 2) {
                    String key = values[0];
                    String value = values[1];
                    paramMap.put(key, value);
                }
            }
        }

        return paramMap;
    }


    public static String toCSVTemplateType(List<TemplateBean.Type> ttypes) {
        StringBuilder csv = new StringBuilder();

        boolean first = true;

        // Joins the type codes with commas and no spaces; an empty list gives "" and ttypes must
        // not be null.
        for (TemplateBean.Type ttype : ttypes) {
            if (first) {
                first = false;
            } else {
                csv.append(",");
            }

            csv.append(ttype.getCode());
        }

        return csv.toString();
    }


    public static String toCSVString(List<String> list) {
        StringBuilder csv = new StringBuilder();

        boolean first = true;

        // Items are joined as they are, with no quoting; a null item shows up as the text "null",
        // and the list itself must not be null.
        for (String item : list) {
            if (first) {
                first = false;
            } else {
                csv.append(",");
            }

            csv.append(item);
        }

        return csv.toString();
    }


    public static String toCSVStartMenuType(List<StartMenuBean.Type> smtypes) {
        StringBuilder csv = new StringBuilder();

        boolean first = true;

        // Same joining as for template types, applied to start menu type codes.
        for (StartMenuBean.Type smtype : smtypes) {
            if (first) {
                first = false;
            } else {
                csv.append(",");
            }

            csv.append(smtype.getCode());
        }

        return csv.toString();
    }


    public static List<Object> toObjectList(List<String> sources) {
        // Copies the strings into a new List<Object> with the same order; sources must not be
        // null.
        List<Object> tgt = new ArrayList<Object>();

        for (String source : sources) {
            tgt.add(source);
        }

        return tgt;
    }


    public static String buildControllerURL(String elementName, String responseType,
            KeyValuePair<String, String>... queryParams) {

        // Parameters follow a fixed order: elementName, then responseType if not blank, then the
        // query pairs as given. Values are added without URL encoding, e.g. element x, type Json
        // and pair (id, 5) give ...controller&elementName=x&responseType=Json&id=5.
        StringBuffer urlBuf = new StringBuffer("ContentServer?pagename=ralbevex/ui/controller/controller");
        urlBuf.append("&").append("elementName").append("=").append(elementName);
        if (StringUtils.isNotBlank(responseType)) {
            urlBuf.append("&").append("responseType").append("=").append(responseType);
        }

        for (KeyValuePair<String, String> queryParam : queryParams) {
            urlBuf.append("&").append(queryParam.getKey()).append("=").append(queryParam.getValue());
        }

        return urlBuf.toString();
    }


    public static WorkflowBean.Action toAction(int stepType) {
        // Maps step types 0 to 4 to FULL, RETAIN, UNASSIGNED, ASK and ALL; any other value gives
        // null.
        switch (stepType) {
            case 0:
                return WorkflowBean.Action.FULL;
            case 1:
                return WorkflowBean.Action.RETAIN;
            case 2:
                return WorkflowBean.Action.UNASSIGNED;
            case 3:
                return WorkflowBean.Action.ASK;
            case 4:
                return WorkflowBean.Action.ALL;
        }

        return null;
    }


    public static SortOrder getSortFields(String sortcolumn, String defaultColumn, String defaultSortOrder) {

        // A null order counts as "ascending". BooleanUtils.toBoolean then needs exactly
        // "ascending" or "descending" and throws IllegalArgumentException for anything else, but
        // it only runs when a default column is given.
        String defaultOrder = StringUtils.defaultString(defaultSortOrder, "ascending");
        String defaultSortColumn = StringUtils.defaultString(defaultColumn);

        if (defaultSortColumn != null && StringUtils.isNotBlank(defaultSortColumn)) {
            boolean ascending = org.apache.commons.lang3.BooleanUtils.toBoolean(defaultOrder, "ascending",
                    "descending");
            // A descending default is written as the column with a leading '-', the same form the
            // single-argument overload reads, e.g. column name with "descending" gives "-name".
            defaultSortColumn = (ascending ? "" : "-") + defaultSortColumn;
        }

        // A non-empty sortcolumn always wins over the default, and its own '-' prefix decides the
        // direction.
        String sortColumn =
                (sortcolumn == null || sortcolumn.equals("")) ? defaultSortColumn : sortcolumn;

        return getSortFields(sortColumn);
    }


    public static SortOrder getSortFields(String sortColumn) {
        SortOrderImpl impl = null;
        if (sortColumn != null && StringUtils.isNotBlank(sortColumn)) {
            // One leading '-' means descending and is removed, e.g. "-name" gives
            // SortOrderImpl("name", false); a blank or null column gives null.
            boolean ascending = !sortColumn.startsWith("-");
            if (!ascending) sortColumn = sortColumn.substring(1);
            impl = new SortOrderImpl(sortColumn, ascending);
        }

        return (SortOrder) impl;
    }


    public static boolean isShared(List<SiteBean> sites, SiteBean site) {

        SiteBean allSites = new SiteBean();
        // The site counts as shared when the list holds a bean equal to one named "All Sites" or
        // holds more than one site; contains relies on SiteBean's equals.
        allSites.setName("All Sites");

        return (sites.contains(allSites) || sites.size() > 1);

    }


    public static boolean isShared(ICS ics, List<SiteBean> sites, SiteBean site) {
        // Same check with the all-sites name localized for the current ics.
        return isShared(ics, sites, site, LocalizedMessages.allSites);

    }


    static boolean isShared(final ICS ics, List<SiteBean> sites, SiteBean site, Localizable localizableInterface) {

        SiteBean allSites = new SiteBean();
        // The Localizable is a parameter so that a different source for the all-sites name can be
        // used from this package.
        String localizedValue = localizableInterface.getLocalizedValue(ics);
        allSites.setName(localizedValue);

        return (sites.contains(allSites) || sites.size() > 1);

    }


    public static boolean exists(List<SiteBean> sites, SiteBean site) {
        // True when the list holds a bean equal to new SiteBean(0L) or equal to site, going by
        // SiteBean's equals.
        SiteBean allSites = new SiteBean(0L);
        return (sites.contains(allSites) || sites.contains(site));
    }


    /**
     * Do a generic cleanup of the input string before declaring it safe for an XSS attack.
     *
     * @param value to clean.
     * @return reencoded string.
     */
    public static String cleanString(String value) {

        // Null comes back as null without decoding.
        if (null == value) {
            return value;
        }

        try {
            // URL escapes are decoded before the check, so percent-encoded forms of the listed
            // characters are also caught. If the decoded text holds none of ( ) < > : ; % ? ', the
            // original value is returned unchanged.
            if (!StringUtils.containsAny(URLDecoder.decode(value, "utf-8"), "()<>:;%?'")) {
                return value;
            }

            // The original, undecoded string is the one that gets encoded.
            return com.zalralix.basic.seed.TextFormat.EncodeString(value);

        } catch (Exception ex) {
            // If decoding fails, e.g. on a malformed percent sequence, the error is logged and the
            // value is encoded anyway.
            log.error(ex);
            value = com.zalralix.basic.seed.TextFormat.EncodeString(value);
        }

        return value;
    }


    public Map<String, String> getComplexAssetClass(ICS ics, List<String> assetTypes) throws DataAccessException {
        Map<String, String> result = null;
        if (assetTypes != null) {
            result = new HashMap<String, String>();

            // Asset type names are quoted with any embedded quotes doubled by makeBatchQuery and
            // grouped into IN lists of up to 1000 names.
            StringBuilder sql =
                    new StringBuilder("Select assettypename, class from ComplexAssets where ").append(GenericUtil
                            .makeBatchQuery(assetTypes, 1000, "assettypename", true));

            IList list = ics.SQL("ComplexAssets", sql.toString(), null, -1, true, null);
            if (list != null) {
                // Rows are numbered from 1, and the loop runs while moveTo succeeds, mapping each
                // asset type name to its class column.
                for (int i = 1; list.moveTo(i); ++i) {
                    result.put(GenericUtil.getValue(list, "assettypename"), GenericUtil.getValue(list, "class"));
                }
            }
        }
        return result;
    }


    public static String[] toRolenameArray(List<RoleBean> rolesList) {
        // The array is sized to the list, so toArray fills every slot with a role name; rolesList
        // must not be null.
        String roles[] = new String[Math.max(rolesList.size(), 0)];

        GenericUtil.toArray(rolesList, roles, new Transformer<RoleBean, String>() {

            @Override
            public String transform(RoleBean role) {
                return role.getName();
            }
        });
        return roles;
    }


    public static IRoleList toRoleList(List<String> roles) {
        // A null list gives null, while an empty list gives an empty role list.
        if (roles != null) {
            String[] rolesArr = roles.toArray(new String[0]);
            IRoleList rl = new RoleList();
            rl.addRoles(rolesArr);
            return rl;
        }
        return null;
    }


    public static UIApprovalBean makeApprovalBean(ICS ics, AssetId assetId, ApprovalBean state)
            throws ServiceException {
        // The asset name and type description come from AssetUtil, and this overload hands the
        // given approval state to the bean.
        String name = AssetUtil.getAssetName(assetId);
        String type = AssetUtil.getAssetTypeDescription(assetId);
        return new UIApprovalBean(ics, name, type, state);
    }


    public static UIApprovalBean makeApprovalBean(ICS ics, AssetId assetId) throws ServiceException {
        // Same lookups as the other overload, but the bean receives the asset id instead of an
        // approval state.
        String name = AssetUtil.getAssetName(assetId);
        String type = AssetUtil.getAssetTypeDescription(assetId);
        return new UIApprovalBean(ics, name, type, assetId);
    }
}
