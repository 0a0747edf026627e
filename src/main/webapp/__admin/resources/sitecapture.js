/*
 * Scripts of the site-capture admin screens: links and buttons that submit a form (the breadcrumbs
 * call submitForm(url, 'GET')), the delete of the checked rows of a table, the paging of long
 * tables by the rows-per-page setting, and the cron expression made from the schedule screen's
 * lists.
 */
function submitForm(url, method, fields) {
	var form = document.createElement('form');
	form.method = method;
	form.action = url;
	for (var name in fields || {}) {
		var input = document.createElement('input');
		input.type = 'hidden';
		input.name = name;
		input.value = fields[name];
		form.appendChild(input);
	}
	document.body.appendChild(form);
	form.submit();
}

function confirmSubmit(url, question) {
	if (confirm(question)) {
		submitForm(url, 'POST');
	}
}

/* Posts to base + the checked ids joined by commas + suffix, e.g. /__admin/demo/jobs/3,4/delete. */
function deleteChecked(table, base, suffix, question) {
	var ids = [];
	document.querySelectorAll('#' + table + ' input.pick:checked').forEach(function (box) {
		ids.push(box.value);
	});
	if (ids.length > 0 && confirm(question)) {
		submitForm(base + ids.join(',') + suffix, 'POST');
	}
}

function showPage(table, first) {
	var rows = table.tBodies[0].rows, size = parseInt(table.getAttribute('data-rows'), 10) || 5;
	first = Math.max(0, Math.min(first, rows.length - 1));
	for (var i = 0; i < rows.length; i++) {
		rows[i].style.display = i >= first && i < first + size ? '' : 'none';
	}
	var pager = table.nextElementSibling;
	pager.querySelector('span').textContent = rows.length === 0 ? '0' : (first + 1) + '-' + Math.min(first + size, rows.length) + ' / ' + rows.length;
	pager.querySelector('.previous').onclick = function () { showPage(table, first - size); };
	pager.querySelector('.next').onclick = function () { if (first + size < rows.length) showPage(table, first + size); };
}

function composeCron(form) {
	function picked(name) {
		var values = [];
		Array.prototype.forEach.call(form.elements[name].options, function (option) {
			if (option.selected && option.value !== '*') {
				values.push(option.value);
			}
		});
		return values.length > 0 ? values.join(',') : '*';
	}
	form.elements.time.value = ['0', picked('minutes'), picked('hours'), picked('days'), picked('months'), picked('weekdays')].join(' ');
}

document.addEventListener('DOMContentLoaded', function () {
	document.querySelectorAll('table.paged').forEach(function (table) {
		var pager = document.createElement('div');
		pager.className = 'pager';
		pager.innerHTML = '<button type="button" class="previous">&lt;</button> <span></span> <button type="button" class="next">&gt;</button>';
		table.parentNode.insertBefore(pager, table.nextSibling);
		showPage(table, 0);
	});
});
