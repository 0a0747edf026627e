/*
 * Stand-in for the asset API's site lookup (the host is not here).
 */
package com.ralbevex.assetapi.site;

import java.util.List;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;

public interface SiteManager {

	QueryResultWrapper<List<Site>> read(Condition condition) throws SiteAccessException;
}
