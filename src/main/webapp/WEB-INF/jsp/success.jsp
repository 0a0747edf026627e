<%-- Answer to a capture started by the host after publishing (jobs/dynamic, jobs/static). --%>
<%@ page contentType="text/plain; charset=UTF-8" %>success
