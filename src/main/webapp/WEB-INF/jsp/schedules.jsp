<%-- The schedules of a crawler: their times in words, add, change, delete. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${virtualhost.breadcrumPath}</div>
<h1>${t.getFormattedMessage('sc.breadcrum.schedules', null)}: ${fn:escapeXml(virtualhost.name)}</h1>
<p class="actions"><a href="javascript:submitForm('${virtualhost.url}/schedule','GET')">${t.getFormattedMessage('sc.schedules.add', null)}</a> ${rowsSelect}</p>
<table id="schedules" class="paged" data-rows="${rowsPerPage}">
<thead><tr><th>${t.getFormattedMessage('sc.id', null)}</th><th>${t.getFormattedMessage('sc.calender.hours', null)}</th><th>${t.getFormattedMessage('sc.calender.minutes', null)}</th><th>${t.getFormattedMessage('sc.calender.days', null)}</th><th>${t.getFormattedMessage('sc.calender.weekdays', null)}</th><th>${t.getFormattedMessage('sc.calender.months', null)}</th><th>${t.getFormattedMessage('sc.cron', null)}</th><th>${t.getFormattedMessage('sc.comment', null)}</th><th></th></tr></thead>
<tbody>
<c:forEach var="schedule" items="${virtualhost.schedules}">
<tr>
<td><a href="javascript:submitForm('${schedule.url}','GET')">${schedule.id}</a></td>
<c:forEach var="part" items="${fn:split(schedule.cronText, '$')}"><td>${part}</td></c:forEach>
<td><code>${fn:escapeXml(schedule.cronExpression)}</code></td>
<td>${fn:escapeXml(schedule.scheduleComment)}</td>
<td class="actions"><button type="button" onclick="confirmSubmit('${schedule.url}', '${t.getFormattedMessage('sc.confirm.delete', null)}')">${t.getFormattedMessage('sc.delete', null)}</button></td>
</tr>
</c:forEach>
</tbody>
</table>
</body>
</html>
