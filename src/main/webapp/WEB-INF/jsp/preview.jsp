<%-- The preview of an archive: the captured site, served from the zip by the preview servlet
     that the cookie set with this page points at, from the start URL picked here. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${virtualhost.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.preview', null)}: ${fn:escapeXml(virtualhost.name)} <fmt:formatDate value="${timepoint}" pattern="yyyy-MM-dd HH:mm:ss"/></h1>
<c:set var="home" value="${empty starturi ? '/' : starturi}"/>
<p class="actions">
<c:if test="${fn:length(urisList) > 1}">
<label>${t.getFormattedMessage('sc.starturl', null)}
<select onchange="submitForm('${virtualhost.url}/previewById/${previewId}', 'GET', {startUrl: this.value})">
<c:forEach var="uri" items="${urisList}"><option>${fn:escapeXml(uri)}</option></c:forEach>
</select></label>
</c:if>
<a id="site" href="${fn:escapeXml(home)}" target="_blank">${t.getFormattedMessage('sc.preview.window', null)}</a>
</p>
<iframe src="${fn:escapeXml(home)}" title="${t.getFormattedMessage('sc.preview', null)}"></iframe>
</body>
</html>
