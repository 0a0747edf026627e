/*
 * Turns a breadcrumb trail into HTML links whose href calls a submitForm JavaScript function with
 * the crumb's link and GET, escaping each title.
 */
package com.ralbevex.crawler.remote.mvc.views;

import com.ralbevex.crawler.remote.resources.Breadcrum;

import org.apache.commons.lang3.StringEscapeUtils;

public class BreadcrumRenderer {

    public String render(Breadcrum[] breadcrum) {
        if (breadcrum == null)
            return "";
        StringBuilder s = new StringBuilder();
        for (Breadcrum crum : breadcrum) {

            s.append("<a href=\"javascript:submitForm('" + crum.getLink() + "','GET')\">"
                    + StringEscapeUtils.escapeHtml4(String.valueOf(crum.getTitle())) + "</a> ");
            // Every crumb, including the last, is followed by this separator; a null array gives
            // an empty string.
            s.append(" &gt; ");
        }
        return s.toString();
    }
}
