/*
 * The admin screens of the site-capture web application, used as a browser uses them: the forms
 * and links of the JSPs, posted to the started application.
 */
package com.ralbevex.crawler.remote.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.crawler.remote.WebApp;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One application serves all tests, and several of them capture on "web", so the tests find their
 * own jobs by id or comment rather than by position.
 */
class AdminScreensTest {

	@TempDir
	static File home;

	static WebApp app;

	@BeforeAll
	static void start() throws Exception {
		app = new WebApp(home);
		// made before the start: the application looks for new capture folders every 5 s only
		app.configure("web", "/com/ralbevex/crawler/static.groovy");
		// "slow" is the host the stop test uses, because its job must still be running when it is
		// stopped.
		app.configure("slow", "/com/ralbevex/crawler/chain.groovy");
		app.start();
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
	}

	/** Starts a capture from the jobs screen and waits for its end; gives the job's row. */
	private static Map<String, Object> capture(String vh, String comment) throws Exception {
		// Posting a comment to the jobs screen starts a dynamic capture.
		String page = app.post("/__admin/" + vh + "/jobs", "comment", comment).body();
		assertTrue(page.contains("The crawl was started."), page);
		// The id is cut from the "<h1>Job N:" heading, with (?s) letting .* span line breaks:
		// "<h1>Job 42: …" gives 42; without the heading parseLong fails on the whole page.
		long id = Long.parseLong(page.replaceAll("(?s).*<h1>Job (\\d+):.*", "$1"));
		// The id column's Java type depends on the driver, so it is compared as a long through
		// Number.
		WebApp.waitFor(() -> WebApp.jobs(vh).stream().anyMatch(j -> ((Number) j.get("id")).longValue() == id && j.get("finisheddate") != null), 30);
		// The row is read again after the wait so that it holds the finished state.
		return WebApp.query("SELECT * FROM FW_SC_JOBS WHERE id=?", id).get(0);
	}

	@Test
	void crawlersAreCreatedListedViewedModifiedAndDeleted() throws Exception {
		// The demo script shipped with the application is used as the new crawler's configuration.
		String script = FileUtils.readFileToString(new File("src/main/sitecapture/crawler/demo/app/CrawlerConfigurator.groovy"), StandardCharsets.UTF_8);
		// The description "First\r\nsite" has to appear in the list as "First site", with the line
		// break shown as a space.
		String list = app.upload("/__admin/createvirtualhost/add", Map.of("name", "web1", "description", "First\r\nsite"), "config",
				"CrawlerConfigurator.groovy", script).body();
		assertTrue(list.contains("Crawler web1 was added.") && list.contains("<td>First site</td>"), list);
		// A name with a space is refused with an error on the form.
		String refused = app.upload("/__admin/createvirtualhost/add", Map.of("name", "bad name", "description", ""), "config",
				"CrawlerConfigurator.groovy", script).body();
		assertTrue(refused.contains("class=\"error\">The name may hold only letters"), refused);
		assertTrue(app.get("/__admin").body().contains("submitForm('/__admin/web1','GET')"));

		String view = app.get("/__admin/web1").body();
		assertTrue(view.contains("action=\"/__admin/web1/modify\"") && view.contains("extends BaseConfigurator"), view);
		// The modify form sends the script as a plain field; changing 8000 to 8001 is then looked
		// for in the file on disk.
		String modified = app.post("/__admin/web1/modify", "description", "Changed", "config", script.replace("8000", "8001")).body();
		assertTrue(modified.contains("Crawler web1 was updated.") && modified.contains("<td>Changed</td>"), modified);
		assertTrue(FileUtils.readFileToString(new File(app.crawler, "web1/app/CrawlerConfigurator.groovy"), StandardCharsets.UTF_8).contains("localhost:8001"));

		// Deleting removes the crawler's folder as well, which the next assert checks.
		assertTrue(app.post("/__admin/web1/delete").body().contains("Crawler web1 was deleted."));
		assertFalse(new File(app.crawler, "web1").exists());
	}

	@Test
	void dynamicAndStaticCapturesStartFromTheScreens() throws Exception {
		Map<String, Object> job = capture("web", "from the screen");
		assertEquals("FINISHED", job.get("state"));
		assertTrue(app.get("/__admin/web/jobs").body().contains("<td>from the screen</td>"));

		// A static capture writes pages into www in the host folder, so the about page appearing
		// there marks its progress.
		assertTrue(app.post("/__admin/web/startStaticCapture").body().contains("A static capture of web was started."));
		WebApp.waitFor(() -> new File(app.crawler, "web/www/about.html").exists(), 30);
	}

	@Test
	void aRunningJobShowsItsCountersAndIsStopped() throws Exception {
		String page = app.post("/__admin/slow/jobs", "comment", "long").body();
		String url = "/__admin/slow/jobs/" + page.replaceAll("(?s).*<h1>Job (\\d+):.*", "$1");
		// Polls the job page until the Downloaded counter begins with 1 to 9, meaning at least one
		// download; checked exceptions are wrapped because BooleanSupplier can't throw them.
		WebApp.waitFor(() -> {
			try {
				return app.get(url).body().matches("(?s).*Downloaded</th><td>[1-9].*");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30);

		// A POST with no fields to the job's own URL stops it, and the reply shows STOPPED at once
		// while the row's finished date comes later.
		String stopped = app.post(url).body();
		assertTrue(stopped.contains("id=\"state\">STOPPED"), stopped);
		// Only this test starts jobs on "slow", so the newest job there is this one.
		WebApp.waitFor(() -> WebApp.jobs("slow").get(0).get("finisheddate") != null, 30);
		assertTrue(WebApp.jobs("slow").get(0).get("report").toString().startsWith("The crawler was stopped manually."));
	}

	@Test
	void jobsAreDeletedOneAndSeveral() throws Exception {
		// Three FAILED rows are inserted directly, with NOW() dates, so there are jobs to delete
		// without running captures.
		for (int i = 0; i < 3; i++) {
			WebApp.update("INSERT INTO FW_SC_JOBS (virtualhost, state, createddate, starteddate, jobcomment) VALUES ('web', 'FAILED', NOW(), NOW(), 'old')");
		}
		List<Map<String, Object>> jobs = WebApp.query("SELECT id FROM FW_SC_JOBS WHERE jobcomment='old'");
		Object a = jobs.get(0).get("id"), b = jobs.get(1).get("id"), c = jobs.get(2).get("id");

		String one = app.post("/__admin/web/jobs/" + a + "/delete").body();
		assertTrue(one.contains("Job " + a + " was deleted."), one);
		// Several ids are joined by commas in one URL; 999999 doesn't exist, so it is reported
		// while b and c are deleted.
		String several = app.post("/__admin/web/jobs/" + b + "," + c + ",999999/delete").body();
		assertTrue(several.contains("Not found or not deleted: 999999"), several);
		assertTrue(WebApp.query("SELECT id FROM FW_SC_JOBS WHERE jobcomment='old'").isEmpty());
	}

	@Test
	void schedulesAreAddedListedChangedAndDeletedAndABadTimeIsRefused() throws Exception {
		// Fields are seconds 0, minutes 0 and 30, hour 2, any day and month, and weekdays 1, 2 and
		// 3, which the list shows as every 30 minutes of the hour and Monday-Wednesday.
		String list = app.post("/__admin/web/schedule", "time", "0 0,30 2 * * 1,2,3", "comment", "nightly").body();
		assertTrue(list.contains("<td>Every 30 minutes of each selected hour</td>") && list.contains("<td>Monday-Wednesday</td>"), list);
		long id = ((Number) WebApp.query("SELECT id FROM FW_SC_SCHEDULE WHERE virtualhost='web'").get(0).get("id")).longValue();
		assertTrue(app.get("/__admin/web/schedules").body().contains("<td>nightly</td>"));
		// 30 February never comes, so the schedule is refused and the form keeps the value that
		// was typed.
		String never = app.post("/__admin/web/schedule", "time", "0 0 0 30 2 *", "comment", "never").body();
		assertTrue(never.contains("class=\"error\">The schedule was not saved") && never.contains("value=\"0 0 0 30 2 *\""), never);

		assertTrue(app.get("/__admin/web/schedules/" + id).body().contains("value=\"0 0,30 2 * * 1,2,3\""));
		assertTrue(app.post("/__admin/web/schedule/" + id, "time", "0 15 3 * * *", "comment", "later").body().contains("Schedule " + id + " was updated."));
		assertTrue(app.post("/__admin/web/schedule/" + id, "time", "not a time", "comment", "bad").body().contains("The schedule was not saved"));
		// The refused change leaves the last saved expression in the row.
		assertEquals("0 15 3 * * *", WebApp.query("SELECT cronexpression FROM FW_SC_SCHEDULE WHERE id=?", id).get(0).get("cronexpression"));
		// "?": no specific day of the week
		assertTrue(app.post("/__admin/web/schedule/" + id, "time", "0 0 0 25 12 ?", "comment", "yearly").body().contains("<td>December</td>"));

		assertTrue(app.post("/__admin/web/schedules/" + id).body().contains("Schedule " + id + " was deleted."));
		assertTrue(WebApp.query("SELECT id FROM FW_SC_SCHEDULE WHERE virtualhost='web'").isEmpty());
	}

	@Test
	void archivesAreListedViewedDownloadedAndDeleted() throws Exception {
		Object id = capture("web", "to keep").get("id");
		String base = "/__admin/web/archives/" + id;
		// Each archive in the list opens through submitForm with a GET of its own URL.
		assertTrue(app.get("/__admin/web/archives").body().contains("submitForm('" + base + "','GET')"));
		String entries = app.get(base).body();
		assertTrue(entries.contains("<tr><td>" + app.site + "/about.html</td><td>200</td>"), entries);

		// The zip is read as a string, yet it still begins with "PK", the zip signature.
		HttpResponse<String> zip = app.post(base + "/download");
		assertTrue(zip.headers().firstValue("Content-Disposition").orElse("").endsWith("-site.zip\"") && zip.body().startsWith("PK"));
		// The links log comes as tab-separated text under a "timestamp\turi" header row.
		HttpResponse<String> urls = app.post(base + "/downloadlogs");
		assertTrue(urls.body().startsWith("timestamp\turi") && urls.body().contains(app.site + "/logo.css"), urls.body());

		assertTrue(app.post(base + "/delete").body().contains("Archive " + id + " was deleted."));
		assertTrue(WebApp.query("SELECT id FROM FW_SC_ARCHIVE WHERE id=?", id).isEmpty());
	}

	@Test
	void thePreviewSetsItsCookieAndTheCapturedPagesAreServedFromTheZip() throws Exception {
		Object id = capture("web", "to preview").get("id");
		// The live page changes after the capture, so the old text in the preview proves it came
		// from the archive.
		pageOfTheLiveSiteChanges();

		HttpResponse<String> preview = app.get("/__admin/web/previewById/" + id);
		assertTrue(preview.body().contains("<iframe src=\"/index.html\""), preview.body());
		// The preview cookie's value is built from "web$", the site's URL and "$", as the next
		// assert checks.
		String cookie = preview.headers().allValues("Set-Cookie").stream().filter(h -> h.startsWith("preview=")).findFirst().orElseThrow();
		assertTrue(cookie.startsWith("preview=web$" + app.site + "$"), cookie);

		// Only the name=value part before the first ";" is sent back as the Cookie header.
		String page = app.get("/about.html", "Cookie", cookie.substring(0, cookie.indexOf(';'))).body();
		assertTrue(page.contains("about this site"), page);
		// A page missing from the archive gives 404 under the preview.
		assertEquals(404, app.get("/nowhere.html", "Cookie", cookie.substring(0, cookie.indexOf(';'))).statusCode());
		// Without the cookie the same page is redirected with status 302.
		assertEquals(302, app.get("/about.html").statusCode());
	}

	private static void pageOfTheLiveSiteChanges() {
		// The site server answers the next request for the page with this new body.
		app.pages.put("/about.html", WebApp.html("changed since the capture"));
	}

	@Test
	void theScreensLocaleIsTheHostUsersThenTheBrowsersThenTheDefault() throws Exception {
		// With no locale on the host user yet, an English browser gets en_US and a German one the
		// JVM's default locale.
		assertEquals("en_US", localeCookie("en-GB"));
		assertEquals(Locale.getDefault().toString(), localeCookie("de-DE"));

		// Sets the host user's locale to de_DE through the REST API, with the ticket "test"; the
		// reply isn't checked.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app.restUrl + "users/captureadmin?multiticket=test"))
				.header("Content-Type", "application/xml")
				.PUT(HttpRequest.BodyPublishers.ofString("<user><name>captureadmin</name><locale>de_DE</locale></user>")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals("de_DE", localeCookie("en-GB"));

		// Twenty threads send the request at the same time, and invokeAll waits until all of them
		// have answered.
		ExecutorService browsers = Executors.newFixedThreadPool(20);
		for (Future<String> reply : browsers.invokeAll(Collections.nCopies(20, (Callable<String>) () -> localeCookie("en-GB"))))
			assertEquals("de_DE", reply.get(), "requests at the same time each read the host user's locale");
		browsers.shutdown();
	}

	/**
	 * Gives the value of the sitecapture_userLocale cookie from the admin page, the text between
	 * "=" and the first ";"; orElseThrow fails the test when that cookie is missing.
	 */
	private static String localeCookie(String acceptLanguage) throws Exception {
		return app.get("/__admin", "Accept-Language", acceptLanguage).headers().allValues("Set-Cookie").stream()
				.filter(h -> h.startsWith("sitecapture_userLocale=")).findFirst().orElseThrow().replaceAll("sitecapture_userLocale=([^;]*).*", "$1");
	}
}
