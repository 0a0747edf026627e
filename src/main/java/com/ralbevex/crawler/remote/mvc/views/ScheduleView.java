/*
 * Spring MVC view for a single schedule. It writes a heading, then, when the model holds
 * "schedule", the schedule's breadcrumb trail, a link labelled with its id, its cron expression
 * and a form that posts to the schedule URL to delete it.
 */
package com.ralbevex.crawler.remote.mvc.views;

import com.ralbevex.crawler.remote.resources.ScheduleResource;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.web.servlet.View;

public class ScheduleView implements View {

    public ScheduleView() {
    }

    public String getContentType() {
        return "text/html";
    }

    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PrintWriter writer = response.getWriter();
        writer.println("<html><body><h1>View Schedule</h1>");

        ScheduleResource schedule = (ScheduleResource) model.get("schedule");
        // Without a schedule, only the heading and closing tags are written.
        if (schedule != null) {

            writer.print(render(schedule));

        }

        writer.println("</body></html>");
    }

    protected String render(ScheduleResource schedule) {

        StringBuilder s = new StringBuilder();
        s.append(new BreadcrumRenderer().render(schedule.getBreadcrum()));
        // The break is added only when the renderer produced text; a null or empty trail adds
        // none.
        if (s.length() > 0) {
            s.append("<br/>");
        }
        // %2$d needs an integral id; any other type makes String.format throw
        // IllegalFormatConversionException.
        s.append(String.format("<a href=\"%1$s\">%2$d</a> %3$s",
                StringEscapeUtils.escapeHtml4(String.valueOf(schedule.getUrl())), schedule.getId(),
                StringEscapeUtils.escapeHtml4(String.valueOf(schedule.getCronExpression()))));
        s.append("<form style='display:inline' action='"
                + StringEscapeUtils.escapeHtml4(String.valueOf(schedule.getUrl())) + "' method=\"post\">");
        s.append("<input type=\"submit\" value=\"Delete schedule\" /></form>");
        s.append("<br/>");

        return s.toString();
    }

}
