/*
 * Spring MVC view listing every virtual host from the model under "virtualhosts". It writes an
 * admin link, then, for each host, a link to its jobs URL with its running and more-scheduled
 * flags and an inline form that posts to that URL to start a crawl.
 */
package com.ralbevex.crawler.remote.mvc.views;

import com.ralbevex.crawler.remote.resources.VirtualHostResource;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.web.servlet.View;

public class VirtualHostsView implements View {

    public VirtualHostsView() {

    }

    public String getContentType() {

        return "text/html";
    }

    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PrintWriter writer = response.getWriter();        
        // Built from the context path, so the admin link resolves wherever the application is
        // deployed.
        writer.println("<a href='" + request.getContextPath() + "/admin/'>admin</a><br/>");
        @SuppressWarnings("unchecked")
        Collection<VirtualHostResource> virtualHosts = (Collection<VirtualHostResource>) model.get("virtualhosts");
        for (VirtualHostResource virtualHost : virtualHosts) {
            writer.println("<a href='" + virtualHost.getJobsUrl() + "'>"
                    + StringEscapeUtils.escapeHtml4(String.valueOf(virtualHost.getName())) + "</a> "
                    + virtualHost.isRunning() + " " + virtualHost.isMoreScheduled() + " ");

            writer.println("<form style='display:inline' action='" + virtualHost.getJobsUrl()
                    + "' method=\"post\">");
            writer.println("<input type=\"submit\" value=\"Start new crawl\" />");
            writer.println("</form><br/>");

        }

    }

}
