/*
 * Holds one crawled URL and what its fetch produced: status, headers, content type, encoding,
 * charset, body bytes and the links found in it. load fills these from an HttpResponse, reading
 * the body into memory under the UserAgent size limit, and getText decodes the bytes with the
 * response charset or a default. Fields keep initial values until loaded: status and download time
 * -1, content type text/html, body null.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Wrapper to encapsulate what we need from a resource. All the properties of a
 * resource is populated here.
 * 
 */
public class WebResource
{
    private final ResourceURL url;

    private byte[] binaryData;

    private final Set<ResourceURL> urls = new HashSet<ResourceURL>();

    private Header[] headers;

    private int statusCode = -1;

    private String contentType = "text/html";

    private String contentEncoding;

    private String charset;

    private long downloadTime = -1;

    /**
     * Read once when the class loads, from the crawler.default_encoding system property, falling
     * back to UTF-8.
     */
    private static final String defaultEncoding = System.getProperty("crawler.default_encoding", "UTF-8");

    public WebResource(ResourceURL url)
    {
        if (url == null)
        {
            throw new IllegalArgumentException("url cannot be null");
        }
        this.url = url;
    }

    public String getText() throws UnsupportedEncodingException
    {
        // Returns null when no body was loaded; an unknown charset name makes the String
        // constructor throw UnsupportedEncodingException.
        final String enc = charset != null ? charset : defaultEncoding;
        if (binaryData == null)
        {
            return null;
        }
        return new String(binaryData, enc);
    }

    /**
     * @return the urls
     */
    public Set<ResourceURL> getURLs()
    {
        // The live set, not a copy; links added through addURL or addURLs are held once each under
        // ResourceURL equality.
        return urls;
    }

    /**
     * @return the url
     */
    public ResourceURL getURL()
    {
        return url;
    }

    public URI getURI()
    {
        return url.getURI();
    }

    /**
     * @return the binary data
     */
    public byte[] getBinaryData()
    {
        return binaryData;
    }

    public boolean load(HttpResponse response) throws IllegalStateException, IOException
    {
        // The status is set first, so it is kept even when there is no entity; a code outside 100
        // to 599 throws before anything else is read.
        setStatusCode(response.getStatusLine().getStatusCode());
        final HttpEntity entity = response.getEntity();
        if (entity == null)
        {
            // With no entity the body stays null, getResourceSize reports 0 and UserAgent skips
            // its abort after load.
            return false;
        }
        if (entity.getContentType() != null)
        {
            final String ct = entity.getContentType().getValue();
            setContentType(ct);
            // The charset is only taken when a Content-Type header exists; without one it stays
            // null and getText uses the default encoding.
            charset = EntityUtils.getContentCharSet(entity);
        }

        final Header enc = entity.getContentEncoding();
        if (enc != null)
        {
            setContentEncoding(enc.getValue());
        }
        this.headers = response.getAllHeaders();

        // An unknown length is reported as -1 and passes this check, so copyLimited still caps the
        // bytes as they stream in.
        if (entity.getContentLength() > UserAgent.MAX_DOWNLOAD_SIZE)
        {
            throw new IOException("Resource size " + entity.getContentLength()
                    + " exceeds the maximum download size of " + UserAgent.MAX_DOWNLOAD_SIZE + " bytes: " + url);
        }

        // read the entity in memory
        final InputStream in = entity.getContent();
        try
        {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null)
            {
                copyLimited(in, bos);
            }
            // A null content stream yields an empty array rather than a null body.
            this.binaryData = bos.toByteArray();
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }

        return true;
    }

    /**
     * Copies in 8192-byte chunks and throws once the running total passes the limit, before
     * writing that chunk; a body of exactly 104,857,600 bytes is accepted, one byte more fails.
     */
    private void copyLimited(InputStream in, ByteArrayOutputStream bos) throws IOException
    {
        final byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            total += n;
            if (total > UserAgent.MAX_DOWNLOAD_SIZE)
            {
                throw new IOException("Resource exceeds the maximum download size of "
                        + UserAgent.MAX_DOWNLOAD_SIZE + " bytes: " + url);
            }
            bos.write(buffer, 0, n);
        }
    }

    public void addURLs(List<ResourceURL> links)
    {
        this.urls.addAll(links);

    }

    public void addURL(ResourceURL link)
    {
        this.urls.add(link);

    }

    /**
     * @return the headers
     */
    public Header[] getHeaders()
    {
        return headers;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode)
    {
        // Accepts codes 100 through 599 inclusive.
        if (statusCode < 100 || statusCode > 599)
        {
            throw new IllegalArgumentException(
                    "status code needs to be between 100 and 600. Statuscode provided is " + statusCode);
        }
        this.statusCode = statusCode;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setContentType(String value)
    {
        // Blank or null values are ignored, leaving the previous type, text/html by default.
        if (StringUtils.isNotBlank(value))
        {
            this.contentType = value;
        }
    }

    /**
     * @return the contentEncoding
     */
    public String getContentEncoding()
    {
        return contentEncoding;
    }

    /**
     * @param contentEncoding the contentEncoding to set
     */
    public void setContentEncoding(String contentEncoding)
    {
        this.contentEncoding = contentEncoding;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setDownloadTime(long elapsed)
    {
        this.downloadTime = elapsed;

    }

    public long getDownloadTime()
    {
        return downloadTime;
    }

    public long getResourceSize()
    {
        return binaryData != null ? binaryData.length : 0;
    }
}
