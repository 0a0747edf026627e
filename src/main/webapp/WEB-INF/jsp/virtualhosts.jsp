<%-- The crawlers (capture configurations): list, add, start captures, delete. --%>
<%@ include file="header.jspf" %>
<h1>${t.getFormattedMessage('sc.virtualhosts.title', null)}</h1>
<p class="actions"><a href="javascript:submitForm('/__admin/addvirtualhost','GET')">${t.getFormattedMessage('sc.virtualhosts.add', null)}</a> ${rowsSelect}</p>
<table id="virtualhosts" class="paged" data-rows="${rowsPerPage}">
<thead><tr><th>${t.getFormattedMessage('sc.name', null)}</th><th>${t.getFormattedMessage('sc.description', null)}</th><th>${t.getFormattedMessage('sc.state', null)}</th><th></th></tr></thead>
<tbody>
<c:forEach var="vh" items="${virtualhosts}">
<tr>
<td><a href="javascript:submitForm('${vh.url}','GET')">${fn:escapeXml(vh.name)}</a></td>
<td>${fn:escapeXml(vh.description)}</td>
<td>${vh.running ? t.getFormattedMessage('sc.running', null) : ''} ${vh.moreScheduled ? t.getFormattedMessage('sc.queued', null) : ''}</td>
<td class="actions">
<a href="javascript:submitForm('${vh.jobsUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.jobs', null)}</a>
<a href="javascript:submitForm('${vh.schedulesUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.schedules', null)}</a>
<a href="javascript:submitForm('${vh.archivesUrl}','GET')">${t.getFormattedMessage('sc.breadcrum.archives', null)}</a>
<button type="button" onclick="submitForm('${vh.jobsUrl}', 'POST', {comment: prompt('${t.getFormattedMessage('sc.comment', null)}', '') || ''})">${t.getFormattedMessage('sc.start.dynamic', null)}</button>
<button type="button" onclick="submitForm('${vh.url}/startStaticCapture', 'POST')">${t.getFormattedMessage('sc.start.static', null)}</button>
<button type="button" onclick="confirmSubmit('${vh.url}/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete', null)}</button>
</td>
</tr>
</c:forEach>
</tbody>
</table>
</body>
</html>
