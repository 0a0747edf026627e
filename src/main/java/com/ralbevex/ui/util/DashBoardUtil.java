/*
 * Builds the dashboard component list from the components.component entries of a configuration
 * and, when the request carries saved positions, reorders and filters that list. Each configured
 * component becomes a map of its id attribute and its name, url, height, closable, open,
 * dragRestriction, style and column elements. The persistedPositions request parameter is JSON of
 * label-value pairs, where the label is a component id and the value is a zero-based column. With
 * saved positions, only the components named there are returned, in that order, with column set to
 * the value plus one.
 */
package com.ralbevex.ui.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.services.ui.beans.LabelValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.configuration2.beanutils.ConfigurationDynaBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utility class for Dashboard
 * 
 */
public class DashBoardUtil {
	
	private static Log logger = LogFactory.getLog("oracle.wcsites.services");
	
	 /**
     * This returns the list of components already persisted in the
     * configuration file.
     * 
     * @param request the HttpServletRequest
     * @param bn the ConfigurationDynaBean
     * @return List
     */	
	public static List<Map<String, String>> getPersistedComponentList(HttpServletRequest request, ConfigurationDynaBean bn) {
		List<Map<String, String>> configList = new ArrayList<Map<String, String>>();
		
		if (bn != null) {
            Configuration conf = bn.getConfiguration();
            if(conf != null){
            	// Missing elements come back from getString as null, so a component map can hold
            	// null values.
            	HierarchicalConfiguration subConf = (HierarchicalConfiguration) conf.subset("components");
            	if(subConf != null){
            		    List componentList = subConf.configurationsAt("component");
                        for(Iterator it = componentList.iterator(); it.hasNext();)
                        {
                            HierarchicalConfiguration hConfig = (HierarchicalConfiguration)it.next();
                            Map<String, String> componentMap = new HashMap<String, String>();
                            String id = hConfig.getString("[@id]");
                            componentMap.put("id", id);
                            String name = hConfig.getString("name");
                            componentMap.put("name", name);
                            String url = hConfig.getString("url");
                            componentMap.put("url", url);
                            String height = hConfig.getString("height");
                            componentMap.put("height", height);
                            String closable = hConfig.getString("closable");
                            componentMap.put("closable", closable);
                            String open = hConfig.getString("open");
                            componentMap.put("open", open);
                            String dragRestriction = hConfig.getString("dragRestriction");
                            componentMap.put("dragRestriction", dragRestriction);
                            String style = hConfig.getString("style");
                            componentMap.put("style", style);
                            String column = hConfig.getString("column");
                            componentMap.put("column", column);
                            
                            configList.add(componentMap);
                        }
                }
            } 
        }
		
		// Null when no positions have been persisted yet; then the configured list is shown as is
		String persistedPositions = request.getParameter("persistedPositions");

		List<LabelValueBean> bnList = null;
		
		List<Map<String, String>> listToDisplay = new ArrayList<Map<String, String>>();
		
		try{
			// Any failure here, such as invalid JSON or a non-numeric value, is logged, and the
			// configured list is returned instead.
			if (persistedPositions != null) {
				
				TypeReference<List<LabelValueBean>> typeRef = new TypeReference<List<LabelValueBean>>() {};

	            ObjectMapper mapper = new ObjectMapper();

	                bnList = mapper.readValue(persistedPositions,typeRef);
				if(bnList != null && bnList.size() > 0){
					
					for(int i =0;i < bnList.size();i++){
						LabelValueBean bean = bnList.get(i);
						for(int j =0;j < configList.size();j++){
							Map<String, String> map = configList.get(j);

							// Ids are compared ignoring case. A configured component that is not
							// named in the saved positions is left out, and an id named twice adds
							// the same map twice.
							if(bean.getLabel().equalsIgnoreCase(map.get("id"))){
								// The saved value is zero-based and the column is one-based. For
								// example, value "0" sets column "1". The change is made to the
								// shared map, so it also alters the entry in configList.
								int column = Integer.parseInt(bean.getValue()) + 1;
								map.put("column", Integer.toString(column));
								listToDisplay.add(map);
							}
						}
					}	
				}

			}else{
				for(int j =0;j < configList.size();j++){
					Map<String, String> map = configList.get(j);
					listToDisplay.add(map);
				}
			}
		}catch(Exception ex){
			logger.error("[DashboardUtil - getPersistedComponentList()]  Error while  getting component list" , ex);
			listToDisplay.clear();
			listToDisplay.addAll(configList);
		}

		return listToDisplay;
	}
}
