<%-- Answer to a capture that the host asked for and that could not start. --%>
<%@ page contentType="text/plain; charset=UTF-8" %>error: ${error}
