<%-- The capture jobs of a crawler: start one, open, delete one or the checked ones. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${virtualhost.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.breadcrum.jobs', null)}: ${fn:escapeXml(virtualhost.name)}</h1>
<form method="post" action="${virtualhost.jobsUrl}" class="actions">
<label>${t.getFormattedMessage('sc.comment', null)} <input name="comment"></label>
<button type="submit">${t.getFormattedMessage('sc.start.dynamic', null)}</button>
<button type="button" onclick="deleteChecked('jobs', '${virtualhost.jobsUrl}/', '/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete.checked', null)}</button>
${rowsSelect}
</form>
<table id="jobs" class="paged" data-rows="${rowsPerPage}">
<thead><tr><th></th><th>${t.getFormattedMessage('sc.id', null)}</th><th>${t.getFormattedMessage('sc.state', null)}</th><th>${t.getFormattedMessage('sc.created', null)}</th><th>${t.getFormattedMessage('sc.started', null)}</th><th>${t.getFormattedMessage('sc.finished', null)}</th><th>${t.getFormattedMessage('sc.failures', null)}</th><th>${t.getFormattedMessage('sc.comment', null)}</th></tr></thead>
<tbody>
<c:forEach var="job" items="${virtualhost.jobs}">
<tr>
<td><input type="checkbox" class="pick" value="${job.id}"></td>
<td><a href="javascript:submitForm('${job.url}','GET')">${job.id}</a></td>
<td>${job.state}</td>
<td><fmt:formatDate value="${job.createdDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td><fmt:formatDate value="${job.startedDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td><fmt:formatDate value="${job.finishedDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td>${job.numFailures}</td>
<td>${fn:escapeXml(job.jobComment)}</td>
</tr>
</c:forEach>
</tbody>
</table>
</body>
</html>
