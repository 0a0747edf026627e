<%-- Adds a schedule to a crawler, or changes one: the times picked from the lists make the cron
     expression "second minute hour day month weekday", which may also be typed. --%>
<%@ include file="header.jspf" %>
<div class="crumbs">${empty schedule ? virtualhost.breadcrumPath : schedule.breadcrumPath}</div>
<h1>${empty schedule ? t.getFormattedMessage('sc.schedules.add', null) : t.getFormattedMessage('sc.schedule', null) += ' ' += schedule.id}: ${fn:escapeXml(virtualhost.name)}</h1>
<form method="post" action="${virtualhost.url}/schedule${empty schedule ? '' : '/' += schedule.id}" onchange="if (event.target.multiple) composeCron(this)">
<p class="picker">
<label>${t.getFormattedMessage('sc.calender.minutes', null)}<br><select name="minutes" multiple size="8"><option value="*">${t.getFormattedMessage('sc.calender.all', null)}</option>
<c:forEach var="m" begin="0" end="55" step="5"><option value="${m}">${m}</option></c:forEach></select></label>
<label>${t.getFormattedMessage('sc.calender.hours', null)}<br><select name="hours" multiple size="8"><option value="*">${t.getFormattedMessage('sc.calender.all', null)}</option>
<c:forEach var="h" begin="0" end="23"><option value="${h}"><c:choose><c:when test="${t.preferedHour == '12'}">${h % 12 == 0 ? 12 : h % 12} ${h < 12 ? t.getFormattedMessage('sc.calender.hours_am', null) : t.getFormattedMessage('sc.calender.hours_pm', null)}</c:when><c:otherwise>${h}</c:otherwise></c:choose></option></c:forEach></select></label>
<label>${t.getFormattedMessage('sc.calender.days', null)}<br><select name="days" multiple size="8"><option value="*">${t.getFormattedMessage('sc.calender.all', null)}</option>
<c:forEach var="d" begin="1" end="31"><option value="${d}">${d}</option></c:forEach></select></label>
<label>${t.getFormattedMessage('sc.calender.months', null)}<br><select name="months" multiple size="8"><option value="*">${t.getFormattedMessage('sc.calender.all', null)}</option>
<c:forEach var="m" items="january,february,march,april,may,june,july,august,september,october,november,december" varStatus="i"><option value="${i.count}">${t.getFormattedMessage('sc.calender.month.' += m, null)}</option></c:forEach></select></label>
<label>${t.getFormattedMessage('sc.calender.weekdays', null)}<br><select name="weekdays" multiple size="8"><option value="*">${t.getFormattedMessage('sc.calender.all', null)}</option>
<c:forEach var="d" items="sunday,monday,tuesday,wednesday,thursday,friday,saturday" varStatus="i"><option value="${i.index}">${t.getFormattedMessage('sc.calender.day.' += d, null)}</option></c:forEach></select></label>
</p>
<p><label>${t.getFormattedMessage('sc.cron', null)}<br><input name="time" size="40" required value="${fn:escapeXml(empty cron ? schedule.cronExpression : cron)}"></label></p>
<p><label>${t.getFormattedMessage('sc.comment', null)}<br><input name="comment" size="60" value="${fn:escapeXml(schedule.scheduleComment)}"></label></p>
<p><button type="submit">${t.getFormattedMessage('sc.save', null)}</button></p>
</form>
</body>
</html>
