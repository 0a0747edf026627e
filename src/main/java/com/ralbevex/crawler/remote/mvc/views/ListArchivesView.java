/*
 * Spring MVC view that writes an HTML page listing the archives found in the model under
 * "archives". Each archive gets one line with a link to its URL labelled by its id, then its
 * virtual host, creation date and start URL.
 */
package com.ralbevex.crawler.remote.mvc.views;

import com.ralbevex.crawler.remote.resources.ArchiveResource;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.web.servlet.View;

public class ListArchivesView implements View {

    public String getContentType() {
        return "text/html";
    }

    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {

        @SuppressWarnings("unchecked")
        Collection<ArchiveResource> archives = (Collection<ArchiveResource>) model.get("archives");
        String out = render(archives);
        response.getWriter().write(out);

    }

    private String render(Collection<ArchiveResource> archives) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><body>");
        builder.append("Archives");
        for (ArchiveResource archive : archives) {
            builder.append("<a href=\"");
            // String.valueOf turns a null field into the text "null" before escaping, so a missing
            // value shows instead of failing.
            builder.append(StringEscapeUtils.escapeHtml4(String.valueOf(archive.getUrl())));
            builder.append("\">");
            builder.append(StringEscapeUtils.escapeHtml4(String.valueOf(archive.getId())));
            builder.append("</a> ");
            builder.append(StringEscapeUtils.escapeHtml4(String.valueOf(archive.getVirtualHost())));
            builder.append(" ");
            // Appended via String.valueOf, so a null date prints as null.
            builder.append(archive.getCreatedDate());
            builder.append(" ");
            builder.append(StringEscapeUtils.escapeHtml4(String.valueOf(archive.getStartUrl())));
            builder.append("<br/>");

        }
        builder.append("</body></html>");

        return builder.toString();
    }

}
