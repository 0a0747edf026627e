/*
 * Base for streamers that also serve as a URIFactory by forwarding toURI to a held factory. That
 * factory is either supplied by the caller or a DefaultUriFactory built from a base and a resource
 * URI. Subclasses still implement stream themselves.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.URIFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractStreamer implements URIFactory, ResourceStreamer {

    public static final String UTF_8 = "UTF-8";
    protected static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.streaming.ResourceStreamer");

    /**
     * The supplied factory decides which links are rewritten and how.
     */
    public AbstractStreamer(URIFactory uriFactory) {
        super();
        this.uriFactory = uriFactory;
    }

    public AbstractStreamer(URI base, URI resourceURI) throws IOException {
        super();
        this.uriFactory = new DefaultUriFactory(base, resourceURI);
    }

    /**
     * Set once by either constructor; every toURI call is forwarded here.
     */
    private final URIFactory uriFactory;

    /**
     * convert absolute link to full qualified url with current deployment
     * information
     * 
     * @param link absolute link
     * @return full qualified URL, or null if no mapping can be found
     * @throws URISyntaxException
     */
    @Override
    public String toURI(String link) throws URISyntaxException {
        return uriFactory.toURI(link);
    }

}
