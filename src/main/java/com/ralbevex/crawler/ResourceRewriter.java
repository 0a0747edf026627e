/*
 * Declares a hook that returns replacement bytes for a downloaded resource.
 */
package com.ralbevex.crawler;

import java.io.IOException;

/**
 * Allow the web resource to be rewritten.
 * 
 */
public interface ResourceRewriter
{
    byte[] rewrite(WebResource resource) throws IOException;
}
