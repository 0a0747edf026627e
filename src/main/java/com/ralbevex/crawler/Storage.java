/*
 * Declares where a downloaded resource is handed off to be stored.
 */
package com.ralbevex.crawler;

public interface Storage
{
    void store(WebResource wr);
}
