/*
 * Builds the relative URL strings that the remote admin interface links to for virtual hosts,
 * jobs, schedules, archives and previews. Every path is built up from getAdminUrl, so each one
 * starts with "/__admin/" and the virtual host name, then adds a fixed segment plus an id, a
 * timestamp or both. Spring injects the servlet context through setServletContext, and it is used
 * only to log the context path. It is never put in front of a returned URL.
 */
package com.ralbevex.crawler.remote.resources.support;

import com.ralbevex.crawler.remote.LinkService;
import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component("linkService")
public class LinkServiceImpl implements LinkService, ServletContextAware {

    private Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.resources.support.LinkService");

    private ServletContext servletContext;

    /**
     * Returns the servlet context path, or an empty string while no context has been set.
     */
    private String getBase() {
        return servletContext == null ? "" : servletContext.getContextPath();
    }



    @Override
    public String getAdminUrl() {
        return "/__admin";
    }

    @Override
    public String getJobArchiveUrl(Job job) {
        return getJobUrl(job) + "/archive";
    }

    @Override
    public String getJobUrl(Job job) {
        // For a job with id 7 on host "www" this chain gives "/__admin/www/jobs/7".
        return getJobsUrl(job.getVirtualHost()) + "/" + job.getId();
    }

    /**
     * The %1$tF-%1$tT pattern writes the ISO date, a hyphen and then the 24-hour time as one path
     * segment. A job with no started date gets only the host's preview path.
     */
    public String getPreviewUrl(Job job) {
        if (job.getStartedDate() != null)
            return getPreviewVirtualHostUrl(job.getVirtualHost()) + "/"
                    + String.format("%1$tF-%1$tT", job.getStartedDate());
        else
            return getPreviewVirtualHostUrl(job.getVirtualHost());
    }

    public String getPreviewVirtualHostUrl(String vh) {
        return getVirtualHostUrl(vh) + "/preview";
    }

    @Override
    public String getJobsUrl(String vh) {
        return getVirtualHostUrl(vh) + "/jobs";
    }

    public String getVirtualHostUrl(VirtualHost vh) {
        return getVirtualHostUrl(vh.getName());
    }


    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
        log.info("base: " + getBase());
    }

    @Override
    public String getScheduleUrl(Schedule schedule) {
        return getSchedulesUrl(schedule.getVirtualHost())+"/"+schedule.getId();
    }

    @Override
    public String getSchedulesUrl(String vh) {
        return getVirtualHostUrl(vh)+"/schedules";
    }

    @Override
    public String getVirtualHostUrl(String virtualHost) {
        // Every other URL builder in this class goes through this method, so changing the admin
        // prefix here moves all links.
        return getAdminUrl()+"/"+virtualHost;
    }


    @Override
    public String getStartUrl(Archive archive) {
        try {
            // The start URL is URL-encoded as a single segment, so its slashes and query
            // characters become escapes and do not split the path. The timestamp segment matches
            // the one built by getPreviewUrl(Archive).
            return getPreviewVirtualHostUrl(archive.getVirtualHost()) + "/"
                    + String.format("%1$tF-%1$tT", archive.getCreatedDate())
                    + "/" + URLEncoder.encode(archive.getStartUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM is required to support UTF-8, so this unchecked wrap is not expected to
            // fire.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getArchiveLink(Archive archive) {
        return getArchivesUrl(archive.getVirtualHost()) + "/"
                + archive.getId();
    }

    @Override
    public String getArchivesUrl(String vh) {
        return getVirtualHostUrl(vh) + "/archives";
    }


    @Override
    public String getPreviewUrl(Archive archive) {
        return getPreviewVirtualHostUrl(archive.getVirtualHost()) + "/"
            + String.format("%1$tF-%1$tT", archive.getCreatedDate());
    }

    @Override
    public String getDownloadUrl(Archive archive) {
        // The download path is the archive link with "/download" added.
        return getArchivesUrl(archive.getVirtualHost())+"/"+archive.getId()+"/download";
    }

}
