/*
 * Spring MVC view for one virtual host, taken from the model under "virtualhost". It writes the
 * breadcrumb trail, a link with the host's running and more-scheduled flags, a form to start a
 * crawl and one to add a cron schedule, and help text on the cron format. It then lists the host's
 * schedules and jobs via renderSchedule and renderJob and, when present, shows its configuration
 * script.
 */
package com.ralbevex.crawler.remote.mvc.views;

import com.ralbevex.crawler.remote.resources.JobResource;
import com.ralbevex.crawler.remote.resources.ScheduleResource;
import com.ralbevex.crawler.remote.resources.VirtualHostResource;
import com.ralbevex.crawler.util.FileBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.web.servlet.View;

public class VirtualHostView implements View {

    public VirtualHostView() {
    }

    public String getContentType() {
        return "text/html";
    }

    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PrintWriter writer = response.getWriter();
        writer.println("<html><body>");
        VirtualHostResource virtualHost = (VirtualHostResource) model.get("virtualhost");
        // The model must hold "virtualhost"; without it, this call throws NullPointerException.
        writer.println(new BreadcrumRenderer().render(virtualHost.getBreadcrum()));
        writer.println("<h1>View Virtual Host</h1>");
        // The two booleans print as true or false after the name.
        writer.println("<a href='" + virtualHost.getJobsUrl() + "'>"
                + StringEscapeUtils.escapeHtml4(String.valueOf(virtualHost.getName())) + "</a> "
                + virtualHost.isRunning() + " " + virtualHost.isMoreScheduled());

        // This form posts to the jobs URL with no fields; the next one posts the cron text to the
        // schedules URL.
        writer.println("<form style='display:inline' action='" + virtualHost.getJobsUrl() + "' method=\"post\">");
        writer.println("<input type=\"submit\" value=\"Start new crawl\" /></form>");
        // The form id joins "s_" with the escaped host name, so a host named web gives the id
        // s_web.
        writer.println("<form id=\"s_" + StringEscapeUtils.escapeHtml4(String.valueOf(virtualHost.getName())) + "\" action='" + virtualHost.getSchedulesUrl()
                + "' method=\"post\">");
        // Pressing Enter in the field submits the form through the inline keypress handler, which
        // checks for key code 13.
        writer.println("cron: <input type=\"text\" name=\"cron\" value=\"\" onkeypress=\"{if (event.keyCode==13) {this.form"
+ ".submit()}}\" /> (Sec Min Hour Day Month Weekday)");
        writer.println("</form>");
        writer.println("<a href=\"http://www.manpagez.com/man/5/crontab/\">Crontab pattern</a>, ");
        // The help describes six fields starting with seconds, matching the Sec Min Hour Day Month
        // Weekday hint beside the input.
        writer.println("<p>The pattern is a list of six single space-separated fields: representing ");
        writer.println("second, minute, hour, day, month, weekday. Month and weekday names can be ");
        writer.println("given as the first three letters of the English names.</p>");
        writer.println("<p>Example patterns:</p>");
        writer.println("<ul>");
        writer.println("<li>\"0 0 * * * *\" = the top of every hour of every day.</li>");
        writer.println("<li>\"*/10 * * * * *\" = every ten seconds.</li>");
        writer.println("<li>\"0 0 8-10 * * *\" = 8, 9 and 10 o'clock of every day.</li>");
        writer.println("<li>\"0 0/30 8-10 * * *\" = 8:00, 8:30, 9:00, 9:30 and 10 o'clock every day.</li>");
        writer.println("<li>\"0 0 9-17 * * MON-FRI\" = on the hour nine-to-five weekdays</li>");
        writer.println("<li>\"0 0 0 25 12 ?\" = every Christmas Day at midnight</li>");
        writer.println("</ul>");

        writer.println("<h2>Schedules</h2>");
        for (ScheduleResource schedule : virtualHost.getSchedules()) {

            writer.println(renderSchedule(schedule));

        }

        writer.println("<h2>Jobs</h2>");
        for (JobResource job : virtualHost.getJobs()) {

            writer.println(renderJob(job));

        }

        // The file is looked up at homeDir/app/CrawlerConfigurator.groovy; isFile is false when
        // the file is missing or is a directory, and then no Configuration section appears.
        File groovy = FileBuilder.toFile(virtualHost.getHomeDir(), new String[] { "app", "CrawlerConfigurator.groovy" });
        if (groovy.isFile()) {
            writer.println("<h2>Configuration</h2>");
            writer.println("<pre>");
            // Read with the platform default charset and escaped, so the script shows as literal
            // text inside the pre block.
            writer.println(StringEscapeUtils.escapeHtml4(FileUtils.readFileToString(groovy)));
            writer.println("</pre>");
        }

        writer.println("</body></html>");
    }

    private String renderSchedule(ScheduleResource schedule) {
        StringBuilder s = new StringBuilder();
        // The id must be integral for %2$d, or formatting throws IllegalFormatConversionException.
        s.append(String.format("<a href=\"%1$s\">%2$d</a>%3$s",
                StringEscapeUtils.escapeHtml4(String.valueOf(schedule.getUrl())), schedule.getId(),
                StringEscapeUtils.escapeHtml4(String.valueOf(schedule.getCronExpression()))));
        s.append(" (M H D M W) <br/>");
        return s.toString();
    }
    
    public String renderJob(JobResource job) {
     
        
        StringBuilder s = new StringBuilder();
        // %4$tF %4$tT formats the single created date twice, as YYYY-MM-DD and then HH:MM:SS. That
        // argument must be a Date, Calendar, long or temporal value.
        s.append(String.format("<a href=\"%1$s\">%2$d</a>%3$s created: %4$tF %4$tT",
                StringEscapeUtils.escapeHtml4(String.valueOf(job.getUrl())), job.getId(),
                StringEscapeUtils.escapeHtml4(String.valueOf(job.getState())), job.getCreatedDate()));
        // Started, stopped and finished times are each appended only when set, in the same format.
        if (job.getStartedDate() != null)
            s.append(String.format(", started: %1$tF %1$tT", job.getStartedDate()));
        if (job.getStoppedDate() != null)
            s.append(String.format(", stopped: %1$tF %1$tT", job.getStoppedDate()));
        if (job.getFinishedDate() != null)
            s.append(String.format(", finished: %1$tF %1$tT", job.getFinishedDate()));
        s.append("<br/>");
        return s.toString();
    }

}
