<%-- Answer to a capture that the host asked for and that could not start. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body><p id="status">error</p><p id="error"><c:out value="${error}"/></p></body></html>
