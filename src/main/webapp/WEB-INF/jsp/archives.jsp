<%-- The archives (captured sites) of a crawler: open, preview, download, delete. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${virtualhost.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.breadcrum.archives', null)}: ${fn:escapeXml(virtualhost.name)}</h1>
<p class="actions"><button type="button" onclick="deleteChecked('archives', '${virtualhost.archivesUrl}/', '/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete.checked', null)}</button> ${rowsSelect}</p>
<table id="archives" class="paged" data-rows="${rowsPerPage}">
<thead><tr><th></th><th>${t.getFormattedMessage('sc.id', null)}</th><th>${t.getFormattedMessage('sc.created', null)}</th><th>${t.getFormattedMessage('sc.starturl', null)}</th><th>${t.getFormattedMessage('sc.comment', null)}</th><th></th></tr></thead>
<tbody>
<c:forEach var="archive" items="${virtualhost.archives}">
<tr>
<td><input type="checkbox" class="pick" value="${archive.id}"></td>
<td><a href="javascript:submitForm('${archive.url}','GET')">${archive.id}</a></td>
<td><fmt:formatDate value="${archive.createdDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td>${fn:escapeXml(fn:replace(archive.startUrl, '@', ' '))}</td>
<td>${fn:escapeXml(archive.archiveComment)}</td>
<td class="actions">
<a href="javascript:submitForm('${virtualhost.url}/previewById/${archive.id}','GET')">${t.getFormattedMessage('sc.preview', null)}</a>
<button type="button" onclick="submitForm('${archive.downloadUrl}','POST')">${t.getFormattedMessage('sc.download', null)}</button>
<button type="button" onclick="submitForm('${archive.url}/downloadlogs','POST')">${t.getFormattedMessage('sc.download.urls', null)}</button>
<button type="button" onclick="confirmSubmit('${archive.url}/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete', null)}</button>
</td>
</tr>
</c:forEach>
</tbody>
</table>
</body>
</html>
