/*
 * Decides whether a resource is JavaScript and builds a JSStreamer for it. The charset comes from
 * the charset parameter of the archive entry's Content-Type header, with ISO-8859-1 as the
 * fallback.
 */
package com.ralbevex.crawler.remote.archive.streaming.js;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.streaming.ResourceStreamer;
import com.ralbevex.crawler.remote.archive.streaming.StreamUtils;
import com.ralbevex.crawler.remote.archive.streaming.StreamerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.ServletOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

/**
 * This factory creates a new JSStreamer instance.
 * 
 */
public final class JSStreamerFactory implements StreamerFactory {
    /**
     * A resource whose URI equals one of these entries exactly is never handed to a JSStreamer,
     * whatever its content type.
     */
    protected final String[] EXTRACTOR_URI_EXCEPTIONS = { "http://www.google-analytics.com/urchin.js" };

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.StreamerFactory#canStream(java.lang.String,
     * java.lang.String)
     */
    @Override
    public boolean canStream(String contentType, String resourceURI) {
        for (String s : EXTRACTOR_URI_EXCEPTIONS) {
            if (resourceURI.equals(s))
                return false;
        }
        // The exclusion check runs first. A missing content type then rejects the resource even
        // when its URI ends in .js.
        if (contentType == null)
            return false;
        // Substring tests accept types such as application/x-javascript or text/ecmascript. With
        // any other type, a .js ending compared in lower case still accepts /lib/App.JS.
        if (contentType.indexOf("javascript") >= 0)
            return true;
        if (contentType.indexOf("jscript") >= 0)
            return true;
        if (contentType.indexOf("ecmascript") >= 0)
            return true;
        if (resourceURI.toLowerCase().endsWith(".js"))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.StreamerFactory#create(com.ralbevex.crawler.remote.archive.URIFactory,
     * java.io.InputStream, javax.servlet.ServletOutputStream,
     * com.ralbevex.crawler.remote.archive.ArchiveEntry)
     */
    @Override
    public ResourceStreamer create(URIFactory uriFactory, InputStream in,
            ServletOutputStream out, ArchiveEntry ae) throws IOException {
        String charset = "ISO-8859-1";
        Header contentType = StreamUtils.getContentType(ae);
        if (contentType != null) {
            HeaderElement[] values = contentType.getElements();
            if (values.length > 0) {
                // Only the first header element is examined. For text/javascript; charset=UTF-8,
                // the value UTF-8 becomes the charset.
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }

        // An empty or missing parameter value falls back to the default, so no blank name reaches
        // InputStreamReader.
        if (StringUtils.isBlank(charset)) {
            charset = "ISO-8859-1";
        }

        final Reader reader = new InputStreamReader(in, charset);
        final Writer writer = new OutputStreamWriter(out, charset);

        return new JSStreamer(uriFactory, reader, writer);
    }

}
