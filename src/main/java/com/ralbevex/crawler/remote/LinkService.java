/*
 * Builds the URLs the administration pages link to: the admin page, virtual hosts and their jobs,
 * schedules and archives, and the preview, start and download addresses of a single archive.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.Schedule;

public interface LinkService {

	String getAdminUrl();

	String getVirtualHostUrl(String virtualHostName);

	String getJobsUrl(final String vhost);

	String getPreviewUrl(Archive a);

	String getJobUrl(Job j);

	String getJobArchiveUrl(Job j);

	String getSchedulesUrl(final String vhost);

	String getScheduleUrl(Schedule s);

	String getStartUrl(Archive a);

	String getArchiveLink(Archive a);

	String getArchivesUrl(String vhost);

	String getDownloadUrl(Archive a);

}
