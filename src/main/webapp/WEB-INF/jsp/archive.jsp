<%-- One archive: the pages and files it holds (the first 3000 or so), preview, download, delete. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${archive.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.archive', null)} ${archive.id}: ${fn:escapeXml(archive.virtualHost)}</h1>
<p><fmt:formatDate value="${archive.createdDate}" pattern="yyyy-MM-dd HH:mm:ss"/> ${fn:escapeXml(fn:replace(archive.startUrl, '@', ' '))} ${fn:escapeXml(archive.archiveComment)}</p>
<p class="actions">
<a href="javascript:submitForm('/__admin/${archive.virtualHost}/previewById/${archive.id}','GET')">${t.getFormattedMessage('sc.preview', null)}</a>
<button type="button" onclick="submitForm('${archive.downloadUrl}','POST')">${t.getFormattedMessage('sc.download', null)}</button>
<button type="button" onclick="submitForm('${archive.url}/downloadlogs','POST')">${t.getFormattedMessage('sc.download.urls', null)}</button>
<button type="button" onclick="confirmSubmit('${archive.url}/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete', null)}</button>
${rowsSelect}
</p>
<table id="entries" class="paged" data-rows="${rowsPerPage}">
<thead><tr><th>${t.getFormattedMessage('sc.url', null)}</th><th>${t.getFormattedMessage('sc.status', null)}</th><th>${t.getFormattedMessage('sc.size', null)}</th><th>${t.getFormattedMessage('sc.captured', null)}</th></tr></thead>
<tbody>
<c:forEach var="entry" items="${storeData}">
<tr><td>${fn:escapeXml(entry.url)}</td><td>${entry.statusCode}</td><td>${entry.size}</td><td><fmt:formatDate value="${entry.timestamp}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
</c:forEach>
</tbody>
</table>
</body>
</html>
