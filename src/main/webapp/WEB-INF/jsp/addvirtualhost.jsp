<%-- Adds a crawler: its name, description and CrawlerConfigurator.groovy. --%>
<%@ include file="header.jspf" %>
<div class="crumbs"><a href="javascript:submitForm('/__admin','GET')">${t.getFormattedMessage('sc.breadcrum.crawlers', null)}</a> &gt;</div>
<h1>${t.getFormattedMessage('sc.virtualhosts.add', null)}</h1>
<form method="post" action="/__admin/createvirtualhost/add" enctype="multipart/form-data">
<p><label>${t.getFormattedMessage('sc.name', null)}<br><input name="name" required></label></p>
<p><label>${t.getFormattedMessage('sc.description', null)}<br><textarea name="description" rows="3"></textarea></label></p>
<p><label>${t.getFormattedMessage('sc.configuration.file', null)}<br><input type="file" name="config" accept=".groovy" required></label></p>
<p><button type="submit">${t.getFormattedMessage('sc.save', null)}</button></p>
</form>
</body>
</html>
