/*
 * Maps links to deployment URLs by resolving them against the resource's URI and accepting only
 * those with the same scheme, host and port. Accepted links are XML-unescaped, URL-encoded and
 * appended to base; all others yield null.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.URIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultUriFactory implements URIFactory {

    protected static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.streaming.URIFactory");
    private final URI base;
    private final URI resourceURI;

    public static final String UTF_8 = "UTF-8";

    public DefaultUriFactory(URI base, URI resourceURI) {
        super();
        this.base = base;
        this.resourceURI = resourceURI;
    }

    /**
     * convert absolute link to full qualified url with current deployment
     * information
     * 
     * @param link absolute link
     * @return full qualified URL
     * @throws URISyntaxException
     */
    @Override
    public String toURI(String link) throws URISyntaxException {
        // Resolution gives a relative link such as ../img/a.png the resource's scheme, host and
        // port, so it passes the origin check below.
        URI current = new URI(link);
        URI rel = resourceURI.resolve(current);
        log.debug(rel);
        // A link to another host, or to the same host with a different explicit port, returns
        // null. An implicit port (-1) does not match an explicit default such as 80.
        if (rel.getPort() == resourceURI.getPort() && rel.getScheme().equals(resourceURI.getScheme()) && rel.getHost().equals(resourceURI.getHost())) {
            try {
                String xml = StringEscapeUtils.unescapeXml(rel.toASCIIString());
                return base.toASCIIString() + URLEncoder.encode(xml, UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e); // should never happen since
                                               // UTF-8 is known to Java
            }
        } else
            return null;

    }

}
