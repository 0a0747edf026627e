/*
 * The back-end jobs of the site-capture web application, run on the started application as the
 * host and a browser call it: start-up, dynamic and static captures, and schedules.
 */
package com.ralbevex.crawler.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.wem.sso.SSO;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import oracle.fatwire.security.common.SecureUtility;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * All tests share one started application and one database, so each test keeps to its own virtual
 * host ("dyn", "stat" or "sched") and finds its rows by that name.
 */
class CaptureJobsTest {

	/**
	 * JUnit fills this static field once for the whole class, and the application's crawler,
	 * config and Jetty folders all lie under it.
	 */
	@TempDir
	static File home;

	static WebApp app;

	@BeforeAll
	static void start() throws Exception {
		app = new WebApp(home);
		// made before the start: the application looks for new capture folders every 5 s only
		for (String vh : new String[] { "dyn", "stat", "sched" }) {
			app.configure(vh, "/com/ralbevex/crawler/static.groovy");
		}
		app.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// Besides stopping the application, close stops the local site and gives back the system
		// properties that the helper changed.
		app.close();
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the first path, in a depth-first walk of dir, whose name ends with suffix; when none
	 * matches, orElseThrow fails the test with a NoSuchElementException.
	 */
	private static File find(File dir, String suffix) throws Exception {
		// The walk holds directory handles open, so the try closes its stream.
		try (Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.toPath())) {
			return files.filter(p -> p.toString().endsWith(suffix)).findFirst().orElseThrow().toFile();
		}
	}

	@Test
	void startUpMovesThePasswordToTheCredentialStoreAndRegistersWithTheHost() throws Exception {
		// The application's start-up has to have rewritten this copy of the ini in the config
		// folder, with the password replaced by a placeholder.
		String ini = read(new File(app.config, "wcs_sitecapture_properties_bootstrap.ini"));
		assertTrue(ini.contains("oracle.wcsites.app.password=<saved in keystore>"), ini);
		Map<?, ?> credential = SecureUtility.INSTANCE.getPasswordInfoOfUserKey("oracle.wcsites.username");
		assertEquals("captureadmin", credential.get("username"));
		// The password is stored as a char array in encrypted form, so it is made into a string
		// and decrypted before the comparison.
		assertEquals("capture-demo", SecurityBasis.getInstance().decryptAuthpassword(new String((char[]) credential.get("password"))));

		// The ticket goes as a query parameter on both REST reads below.
		String ticket = SSO.getSSOSession(app.restUrl).getMultiTicket("test", "test");
		HttpClient http = HttpClient.newHttpClient();
		String apps = http.send(HttpRequest.newBuilder(URI.create(app.restUrl + "types/FW_Application/search?field:name:contains=SiteCapture&multiticket=" + ticket)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		// The check is for a count of exactly 1, not just a match, so it fails if the application
		// was registered twice.
		assertTrue(apps.contains("<count>1</count>"), apps);
		String site = http.send(HttpRequest.newBuilder(URI.create(app.restUrl + "wem/sites/AdminSite?multiticket=" + ticket)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(site.contains("<application>SiteCapture</application><role>GeneralAdmin</role>"), site);
	}

	@Test
	void dynamicCaptureGivesAJobAnArchiveZipAndRowAReportAndAMail() throws Exception {
		File vh = new File(app.crawler, "dyn");

		assertTrue(app.get("/__admin/dyn/jobs/dynamic").body().contains("success"));

		// Polls the newest "dyn" job until it has a finished date; the isEmpty check keeps get(0)
		// from failing before the job's row exists.
		WebApp.waitFor(() -> !WebApp.jobs("dyn").isEmpty() && WebApp.jobs("dyn").get(0).get("finisheddate") != null, 30);
		Map<String, Object> job = WebApp.jobs("dyn").get(0);
		// The job's report is the failure message, so a failed crawl shows its reason.
		assertEquals("FINISHED", job.get("state"), String.valueOf(job.get("report")));
		assertEquals("Created From Publishing", job.get("jobcomment"));
		List<Map<String, Object>> archives = WebApp.query("SELECT * FROM FW_SC_ARCHIVE WHERE id=?", job.get("id"));
		assertEquals(app.site + "/index.html", archives.get(0).get("starturl"));
		assertEquals(job.get("starteddate"), archives.get(0).get("createddate"));
		// Only the end of the zip's name is known, so it is found by suffix under the archive
		// folder.
		try (ZipFile zip = new ZipFile(find(new File(vh, "archive"), "-site.zip"))) {
			// The inventory is read as text; a line for a page holds its URL, 1 and the status
			// 200, separated by tabs.
			String inventory = new String(zip.getInputStream(zip.getEntry("__inventory.db")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(inventory.contains(app.site + "/about.html\t1\t200\t"), inventory);
			assertTrue(zip.getEntry("127.0.0.1_" + app.site.replaceAll(".*:", "") + "/about.html") != null);
		}
		// The local site has three pages, and each answers 200, which is what "200: 3." checks.
		assertTrue(read(find(new File(vh, "logs"), "-report.txt")).contains("200: 3."));
		assertTrue(read(find(new File(vh, "logs"), "-links.txt")).contains(app.site + "/logo.css"));
		assertTrue(read(new File(vh, "mail.txt")).startsWith("Crawler Report: crawl of dyn at "));
	}

	@Test
	void staticCaptureWritesTheSiteAndIsRefusedWhileOneRuns() throws Exception {
		File vh = new File(app.crawler, "stat");

		String started = app.get("/__admin/stat/jobs/static").body();
		assertTrue(started.contains("success"), started);
		// The reply comes before the capture ends, so the test waits for done.txt in the host
		// folder.
		WebApp.waitFor(() -> new File(vh, "done.txt").exists(), 30);
		assertTrue(read(new File(vh, "www/index.html")).contains("href=\"/about.html\""));

		// A lock file left in logs counts as a capture under way, so the next request is refused
		// even though no capture runs.
		new File(vh, "logs/lock").createNewFile();
		String refused = app.get("/__admin/stat/jobs/static").body();
		assertTrue(refused.contains("A static capture of stat is already running."), refused);
	}

	@Test
	void aScheduleWithAStepIsArmedAgainAtStartFiresAgainAndOutlivesARefusedChange() throws Exception {
		// stored while the application is down, so no capture is under way when it stops
		app.stop();
		WebApp.update("INSERT INTO FW_SC_SCHEDULE (virtualhost, cronexpression, schedulecomment) VALUES ('sched', '*/1 * * * * *', 'every second')");
		// The id the database gave the row is read back for the change and delete URLs below.
		List<Map<String, Object>> schedules = WebApp.query("SELECT * FROM FW_SC_SCHEDULE WHERE virtualhost='sched'");

		// The stored schedule has to be read and armed by this start, since the application was
		// down when it was stored.
		app.start();
		// a second capture only once the first one's lock is released
		WebApp.waitFor(() -> WebApp.jobs("sched").stream().filter(j -> "FINISHED".equals(j.get("state"))).count() > 1, 30);
		// jobs() lists the newest first, and that job carries the schedule's comment.
		assertEquals("every second", WebApp.jobs("sched").get(0).get("jobcomment"));
		assertTrue(app.post("/__admin/sched/schedule/" + schedules.get(0).get("id"), "time", "bad", "comment", "x").body().contains("The schedule was not saved"));
		int jobs = WebApp.jobs("sched").size();
		// The schedule keeps firing after the refused change, so within 10 s the job count must
		// grow past the count taken just before.
		WebApp.waitFor(() -> WebApp.jobs("sched").size() > jobs, 10);
		// A POST with no fields to schedules/{id} deletes the schedule, so its row must be gone.
		app.post("/__admin/sched/schedules/" + schedules.get(0).get("id"));
		assertTrue(WebApp.query("SELECT * FROM FW_SC_SCHEDULE WHERE virtualhost='sched'").isEmpty());
	}
}
