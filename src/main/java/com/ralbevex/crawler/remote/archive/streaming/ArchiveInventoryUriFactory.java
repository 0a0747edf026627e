/*
 * Turns a link found in archived content into a URL served from the deployment, but only when the
 * archive inventory holds an entry for the link's canonical form. The link is canonicalized
 * against the resource's own URI and looked up in the inventory. On a hit it is XML-unescaped,
 * URL-encoded and appended to base. Links not in the archive yield null, so callers can leave them
 * unchanged.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.ArchiveInventory;
import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.url.URLCanonicalizer;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * factory to create deployment based uri based on an
 * {@link ArchiveInventory}
 */
public class ArchiveInventoryUriFactory implements URIFactory {

    protected static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.streaming.URIFactory");
    private final ArchiveInventory inventory;
    private final URI base;
    private final URI resourceURI;

    public static final String UTF_8 = "UTF-8";

    public ArchiveInventoryUriFactory(URI base, URI resourceURI, ArchiveInventory inventory) {
        super();
        this.base = base;
        this.resourceURI = resourceURI;
        this.inventory = inventory;
    }

    /**
     * convert absolute link to full qualified url with current deployment
     * information
     * 
     * @param text absolute link
     * @return full qualified URL
     * @throws URISyntaxException
     */
    @Override
    public String toURI(String text) throws URISyntaxException {
        // Relative links are canonicalized against the page they came from, so the lookup uses an
        // absolute form of the link.
        URI rel = URLCanonicalizer.getCanonicalURL(text, resourceURI);
        log.debug(rel);
        ArchiveEntry ae = inventory.read(rel.toASCIIString());
        if (ae != null) {
            try {
                String xml = StringEscapeUtils.unescapeXml(rel.toASCIIString());
                return base.toASCIIString() + URLEncoder.encode(xml, UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e); // should never happen since
                                               // UTF-8 is known to Java
            }
        } else {
            return null;
        }

    }

}
