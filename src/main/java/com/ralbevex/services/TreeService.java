package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Provides tree representation of assets.
 */
@Exported
public interface TreeService extends Service {
    /**
     * Returns a map of the tree tabs, first string being the tab name,
     * which should be used to retrieve a list of root nodes, the second one is
     * a descriptive string to display in UI
     *
     * @return The map of the tree tabs.
     * @throws ServiceException the service exception
     */
    Map<String, String> getTreeTabs() throws ServiceException;

    /**
     * Returns a map of the child sections.
     *
     * @param parent currently selected node
     * @return tree sections assigned to this node
     * @throws ServiceException the service exception
     */
    Map<String, String> getTreeSections(String parent) throws ServiceException;


    /**
     * Returns child elements of a TreeTab by the given tree table names.
     *
     * @param treeTables The tree table names.
     * @return List of child elements of a TreeTab by the given tree table names.
     * @throws ServiceException the service exception
     */
    List<TreeNodeBean> getRoots(List<String> treeTables) throws ServiceException;

    /**
     * Returns child elements of a TreeTab with name <tt>treeTabName</tt> by the given tree table names.
     *
     * @param treeTabName tree tab name id
     * @param treeTables  The tree table names.
     * @return List of child elements of a TreeTab by the given tree table names.
     * @throws ServiceException the service exception
     */
    List<TreeNodeBean> getRoots(List<String> treeTables, String treeTabName) throws ServiceException;

    /**
     * Returns the very first level of children assets.
     *
     * @param nodeId The node identifier.
     * @return The list of the asset ids as children for this node.
     * @throws ServiceException the service exception
     */
    List<AssetId> getImmediateChildren(String nodeId) throws ServiceException;

    /**
     * Returns the first level of children assets.
     *
     * @param nodeId The node identifier.
     * @return The list of the tree nodes as children for this node.
     * @throws ServiceException the service exception
     */
    List<TreeNodeBean> getChildren(String nodeId) throws ServiceException;

    /**
     * Returns the children assets for the given levels.
     *
     * @param nodeId The node identifier.
     * @param depth  The level of the child nodes to retrun.
     * @return The list of the tree nodes as children for the given levels.
     * @throws ServiceException the service exception
     */
    List<TreeNodeBean> getChildren(String nodeId, int depth) throws ServiceException;
}
