<%-- Answer to a capture started by the host after publishing (jobs/dynamic, jobs/static). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><p id="status">success</p></body></html>
