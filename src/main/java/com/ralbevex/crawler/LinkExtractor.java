package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;

import java.util.List;

/**
 * This interface is invoked when we need to extract links from a resource.
 * 
 */
public interface LinkExtractor
{
    /**
     * Extracts links from a resource.
     * 
     * @param resource - The resource to extract links from.
     * 
     * @return - The extracted links.
     */
    public List<ResourceURL> extract(WebResource resource);
}
