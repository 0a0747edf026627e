<%-- One crawler: its description and configuration, changed here. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${virtualhost.breadcrumPath}</div>
<h1>${fn:escapeXml(virtualhost.name)}</h1>
<p class="actions">
<a href="javascript:submitForm('${virtualhost.jobsUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.jobs', null)}</a>
<a href="javascript:submitForm('${virtualhost.schedulesUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.schedules', null)}</a>
<a href="javascript:submitForm('${virtualhost.archivesUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.archives', null)}</a>
</p>
<form method="post" action="${virtualhost.url}/modify">
<p><label>${t.getFormattedMessage('sc.description', null)}<br><textarea name="description" rows="3">${fn:escapeXml(virtualhost.description)}</textarea></label></p>
<p><label>${t.getFormattedMessage('sc.configuration', null)}<br><textarea name="config" rows="25">${fn:escapeXml(virtualhost.configuration)}</textarea></label></p>
<p><button type="submit">${t.getFormattedMessage('sc.save', null)}</button></p>
</form>
</body>
</html>
