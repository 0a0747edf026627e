<%-- One capture job: its state, the live counters while it runs (stop), its report and archive. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${job.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.job', null)} ${job.id}: ${fn:escapeXml(job.virtualHostName)}</h1>
<table>
<tr><th>${t.getFormattedMessage('sc.state', null)}</th><td id="state">${job.state}</td></tr>
<tr><th>${t.getFormattedMessage('sc.comment', null)}</th><td>${fn:escapeXml(job.jobComment)}</td></tr>
<tr><th>${t.getFormattedMessage('sc.created', null)}</th><td><fmt:formatDate value="${job.createdDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
<tr><th>${t.getFormattedMessage('sc.started', null)}</th><td><fmt:formatDate value="${job.startedDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
<tr><th>${t.getFormattedMessage('sc.stopped', null)}</th><td><fmt:formatDate value="${job.stoppedDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
<tr><th>${t.getFormattedMessage('sc.finished', null)}</th><td><fmt:formatDate value="${job.finishedDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
<tr><th>${t.getFormattedMessage('sc.failures', null)}</th><td>${job.numFailures}</td></tr>
</table>
<c:if test="${not empty job.statistics}">
<c:set var="s" value="${job.statistics}"/>
<h2>${t.getFormattedMessage('sc.statistics', null)}</h2>
<table id="statistics">
<tr><th>${t.getFormattedMessage('sc.stats.downloaded', null)}</th><td>${s.numberOfResourcesDownloaded}</td></tr>
<tr><th>${t.getFormattedMessage('sc.stats.discovered', null)}</th><td>${s.linksDiscoveredSize}</td></tr>
<tr><th>${t.getFormattedMessage('sc.stats.queue', null)}</th><td>${s.queueSize}</td></tr>
<tr><th>${t.getFormattedMessage('sc.stats.workers', null)}</th><td>${s.activeWorkersSize} / ${s.workersSize}</td></tr>
<tr><th>${t.getFormattedMessage('sc.stats.failures', null)}</th><td>${s.numberOfNetworkFailures} / ${s.numberOfHttpFailures}</td></tr>
<tr><th>${t.getFormattedMessage('sc.stats.rate', null)}</th><td><fmt:formatNumber value="${s.resourcesProcessedPerSecond}" maxFractionDigits="1"/></td></tr>
</table>
</c:if>
<p class="actions">
<c:if test="${job.state == 'RUNNING'}">
<button type="button" onclick="submitForm('${job.url}','GET')">${t.getFormattedMessage('sc.refresh', null)}</button>
<button type="button" onclick="submitForm('${job.url}','POST')">${t.getFormattedMessage('sc.stop', null)}</button>
</c:if>
<c:if test="${not empty job.archiveUrl}"><a href="javascript:submitForm('${job.archiveUrl}','GET')">${t.getFormattedMessage('sc.archive', null)}</a></c:if>
<button type="button" onclick="confirmSubmit('${job.url}/delete', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete', null)}</button>
</p>
<c:if test="${not empty job.report}"><h2>${t.getFormattedMessage('sc.report', null)}</h2><pre>${fn:escapeXml(job.report)}</pre></c:if>
</body>
</html>
