<%-- The application's page in the host's layout: the admin screens in a frame. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Site Capture</title><link rel="stylesheet" href="/__admin/resources/sitecapture.css"></head>
<body>
<div class="top">Site Capture</div>
<iframe src="/__admin" title="Site Capture" style="height: 85vh"></iframe>
</body>
</html>
