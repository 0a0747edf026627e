/*
 * Extends the versioning authorization data with what a delete check carries: a references list of
 * asset ids, a list of destinations, and whether the asset is shared with all sites.
 */
package com.ralbevex.services.beans.asset.authorization;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.DestinationBean;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class DeleteAuthorizationBean extends VersioningAuthorizationBean {
    private static final long serialVersionUID = 6307459853102560655L;

    /**
     * Both lists are created once and returned live, so they are filled through their getters and
     * are never null.
     */
    private final List<AssetId> references = new ArrayList<AssetId>();
    private final List<DestinationBean> destinations = new ArrayList<DestinationBean>();

    /**
     * May be null until set; isSharedWithAllsites returns it as is.
     */
    private Boolean sharedWithAllsites;

    public List<AssetId> getReferences() {
        return references;
    }

    public List<DestinationBean> getDestinations() {
        return destinations;
    }

    public Boolean isSharedWithAllsites() {
        return sharedWithAllsites;
    }

    public void setSharedWithAllsites(Boolean sharedWithAllsites) {
        this.sharedWithAllsites = sharedWithAllsites;
    }

}
