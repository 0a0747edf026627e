/*
 * Passes every resource through unchanged by returning its own binary data as the rewritten bytes.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.WebResource;

import java.io.IOException;

public class NullResourceRewriter implements ResourceRewriter {

    public byte[] rewrite(WebResource resource) throws IOException {
        return resource.getBinaryData();
    }

}
