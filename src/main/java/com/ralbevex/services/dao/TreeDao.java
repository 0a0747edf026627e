package com.ralbevex.services.dao;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.ralbevex.services.exception.DataAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The Data Access Object interface for Tree related service bean
 *
 */
@Exported
public interface TreeDao extends DataAccessObject
{
    /**
     * Get the children of the specific tree node.
     * @param id
     * @return
     * @throws DataAccessException
     */
    List<TreeNodeBean> getChildrenNodes (final String id) throws DataAccessException; 
    
    /**
     * Get the IDs of immediate children of the node
     * @param id
     * @return
     * @throws DataAccessException
     */
    List<AssetId> getImmediateChildren (final String id) throws DataAccessException;
}
