/*
 * Static captures run from StaticCrawler, as the web application starts them, against a small
 * site served on 127.0.0.1 and configured by CrawlerConfigurator scripts.
 */
package com.ralbevex.crawler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts its own server, fills pages, writes a configurator script under a fresh
 * temporary root, runs the crawler and then reads the files it left in that crawler's home folder.
 */
class StaticCrawlerTest {

	/**
	 * An arbitrary binary body, compared byte for byte after the capture to show an image is saved
	 * unaltered.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };

	@TempDir
	File root;

	private HttpServer server;

	private String site;

	/** request URI (path and query) to its content type and body */
	private final Map<String, Object[]> pages = new HashMap<>();

	@BeforeEach
	void startSite() throws IOException {
		// Port 0 lets the system choose a free port; site is built from the port actually bound,
		// so scripts receive a reachable address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopSite() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// The raw request URI keeps query and percent escapes, so map keys must match exactly what
		// the crawler sent, such as /find?q=a%26b.
		String uri = exchange.getRequestURI().toString();
		Object[] page = pages.get(uri);
		if (page == null && uri.startsWith("/p/")) {
			// an endless chain of slow pages
			sleep(100);
			// For /p/7 this yields 7, and the page links on to /p/8, so the chain never ends
			// unless the crawl is stopped.
			int n = Integer.parseInt(uri.substring(3));
			page = html("a secret page <a href=\"/p/" + (n + 1) + "\">next</a> of the chain");
		}
		byte[] body = page == null ? "not found".getBytes() : (byte[]) page[1];
		exchange.getResponseHeaders().add("Content-Type", page == null ? "text/plain" : (String) page[0]);
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Object[] html(String text) {
		// Wraps the text in a minimal HTML document and encodes it as UTF-8 to match the declared
		// charset.
		return new Object[] { "text/html; charset=UTF-8", ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8) };
	}

	/** members: Groovy methods added to the script's class, before getStartUri */
	private File configure(String name, String script, String... members) throws IOException {
		// A relative name, so the script is looked up in this class's package on the classpath.
		try (InputStream in = getClass().getResourceAsStream(script)) {
			// The members are inserted by matching the exact text of the getStartUri declaration,
			// four-space indent included; a script written differently would receive no extra
			// members.
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@SITE@", site)
					.replace("    public String[] getStartUri()", String.join("", members) + "    public String[] getStartUri()");
			// The script goes to root/name/app, and the root/name folder is returned as the
			// crawler's home.
			FileUtils.writeStringToFile(new File(root, name + "/app/CrawlerConfigurator.groovy"), text, StandardCharsets.UTF_8);
		}
		return new File(root, name);
	}

	private static String read(File f) throws IOException {
		return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
	}

	private static File logFile(File home, String suffix) throws IOException {
		// Searches the logs folder recursively and throws NoSuchElementException when no file ends
		// with the suffix; the walk stream is closed afterwards.
		try (Stream<Path> files = Files.walk(new File(home, "logs").toPath())) {
			return files.filter(p -> p.toString().endsWith(suffix)).findFirst().orElseThrow().toFile();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Test
	void capturesASiteWithItsReportsMailAndPostSteps() throws Exception {
		pages.put("/index.html", html("<a href=\"/about.html\">About</a> <a href=\"/list?a=1\">List</a> <img src=\"/logo.png\"> <a href=\"/gone.html\">Gone</a>"));
		pages.put("/about.html", html("<a href=\"/\">Home</a> about this site"));
		// The root answers with the same page as /index.html but counts as its own URI.
		pages.put("/", pages.get("/index.html"));
		pages.put("/list?a=1", html("the list of things on this site"));
		pages.put("/logo.png", new Object[] { "image/png", PNG });
		File home = configure("demo", "static.groovy");
		// An empty folder planted before the crawl; the later check shows the post steps remove
		// it.
		File empty = new File(home, "www/empty/sub");
		empty.mkdirs();

		// Returns only after the capture, since the checks below read its output at once.
		new StaticCrawler("demo", root.getPath()).startCrawl();

		String index = read(new File(home, "www/index.html"));
		// The query link is rewritten to a file name, /list?a=1 becoming /list_a_1.html, while
		// plain paths stay.
		assertTrue(index.contains("href=\"/about.html\"") && index.contains("href=\"/list_a_1.html\""), index);
		assertTrue(read(new File(home, "www/about.html")).contains("href=\"/index.html\""));
		assertTrue(read(new File(home, "www/list_a_1.html")).contains("the list of things"));
		assertArrayEquals(PNG, FileUtils.readFileToByteArray(new File(home, "www/logo.png")));
		assertFalse(new File(home, "www/gone.html").exists());

		String report = read(logFile(home, "-report.txt"));
		// Five URIs answer 200 (/, /index.html, /about.html, /list?a=1 and /logo.png), and
		// /gone.html answers 404.
		assertTrue(report.contains("404: 1.") && report.contains("200: 5."), report);
		assertTrue(read(logFile(home, "-links.txt")).contains(site + "/about.html"));
		String audit = read(logFile(home, "-audit.log"));
		assertTrue(audit.startsWith("timestamp\turi\tdepth"));
		// The image is reached from the start page, so its audit line records depth 1.
		assertTrue(audit.contains(site + "/logo.png\t1\t200\t"), audit);
		assertTrue(read(new File(home, "inventory.db")).contains(site + "/about.html\t1"));

		assertTrue(read(new File(home, "mail.txt")).startsWith("Crawler Report: crawl of demo at "));
		assertFalse(new File(home, "www/empty").exists());
		assertTrue(new File(home, "done.txt").exists());

		assertFalse(new File(home, "logs/lock").exists());
		// Taking the same lock again succeeds, so the crawl released it.
		new LockFunction(new File(home, "logs/lock")).execute(() -> null);
		// Waits up to 50 times 100 ms for the connection monitor thread to end.
		for (int i = 0; i < 50 && monitorAlive(); i++) {
			sleep(100);
		}
		assertFalse(monitorAlive());
	}

	private static boolean monitorAlive() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("IdleConnectionMonitor"));
	}

	@Test
	void linksAreFetchedAsWrittenAndAPageWithAnUnparsableLinkIsStillSaved() throws Exception {
		// One link carries an escaped ampersand, the other a raw space.
		pages.put("/index.html", html("<a href=\"/find?q=a%26b\">find</a> <a href=\"/my page.html\">mine</a>"));
		pages.put("/find?q=a%26b", html("found"));
		File home = configure("links", "static.groovy");

		new StaticCrawler("links", root.getPath()).startCrawl();

		assertTrue(read(logFile(home, "-audit.log")).contains(site + "/find?q=a%26b\t1\t200\t"));
		// The link with a space is left as written in the saved page.
		assertTrue(read(new File(home, "www/index.html")).contains("href=\"/my page.html\""));
	}

	@Test
	void theLinkLimitCountsTheStartPage() throws Exception {
		pages.put("/index.html", html("<a href=\"/a.html\">a</a> <a href=\"/b.html\">b</a> <a href=\"/c.html\">c</a>"));
		pages.put("/a.html", html("a"));
		pages.put("/b.html", html("b"));
		pages.put("/c.html", html("c"));
		// With a limit of 2, the start page and one of its three links are fetched, so only two
		// answers of 200 are counted.
		File home = configure("limit", "static.groovy", "public int getMaxLinks() { return 2 }\n");

		new StaticCrawler("limit", root.getPath()).startCrawl();

		String report = read(logFile(home, "-report.txt"));
		assertTrue(report.contains("200: 2."), report);
	}

	@Test
	void fsiiExtractorAndRewriterWithZipAuditAndStreamingInventory() throws Exception {
		pages.put("/index.html", html("<a href=\"/a.html?preferred_locale=1\">other</a> <a href=\"/b.html?preferred_locale=1154551493541\">b</a>"));
		pages.put("/b.html?preferred_locale=1154551493541", html("page b in the preferred locale"));
		pages.put("/a.html?preferred_locale=1", html("page a in another locale"));
		File home = configure("fsii", "fsii.groovy");

		new StaticCrawler("fsii", root.getPath()).startCrawl();

		// Only the link with preferred_locale=1154551493541 is rewritten; the zip and urls.txt
		// below show that a.html was never captured.
		assertTrue(read(new File(home, "www/index.html")).contains("href=\"/b_preferred_locale_1154551493541.html\""));
		try (ZipFile zip = new ZipFile(new File(home, "site.zip"))) {
			assertEquals("/b_preferred_locale_1154551493541.html,/index.html",
					zip.stream().map(e -> e.getName()).sorted().collect(Collectors.joining(",")));
		}
		assertTrue(read(new File(home, "audit.log")).contains("/index.html\t0\t200"));
		assertEquals(site + "/index.html\n" + site + "/b.html?preferred_locale=1154551493541\n", read(new File(home, "urls.txt")));
	}

	@Test
	void jmxBeanCountsAndStopsARunningCrawl() throws Exception {
		configure("chain", "chain.groovy");
		// Runs apart from the test thread, because the chain never ends and only the stop call can
		// finish it.
		CompletableFuture<Void> crawl = CompletableFuture.runAsync(() -> {
			try {
				new StaticCrawler("chain", root.getPath()).startCrawl();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.ralbevex.crawler:name=\"chain_static\"");
		// Polls up to 100 times 100 ms until the bean is registered and has counted at least 3
		// downloads; each chain page takes 100 ms to answer.
		for (int i = 0; i < 100 && !(mbeans.isRegistered(name)
				&& (Long) mbeans.getAttribute(name, "NumberOfResourcesDownloaded") >= 3); i++) {
			sleep(100);
		}
		assertEquals(1, mbeans.getAttribute(name, "WorkersSize"));
		mbeans.invoke(name, "stop", null, null);
		// The crawl must end within 20 seconds of the stop call; an exception inside it is
		// rethrown here.
		crawl.get(20, TimeUnit.SECONDS);

		assertFalse(mbeans.isRegistered(name));
		File home = new File(root, "chain");
		assertTrue(read(logFile(home, "-report.txt")).startsWith("The crawler was stopped manually."));
		assertTrue(read(new File(home, "www/p/1.html")).contains("a public page"));
	}

	@Test
	void anUnreachableStartUriIsRetriedOnceThenCountedFatal() throws Exception {
		File home = configure("down", "static.groovy");
		// Stopping the server first makes the start URI unreachable; the report then counts the
		// first try and one retry as network failures, and one fatal failure.
		server.stop(0);

		new StaticCrawler("down", root.getPath()).startCrawl();

		String report = read(logFile(home, "-report.txt"));
		assertTrue(report.contains("Number of network failures is 2.") && report.contains("Number of fatal failures is 1."), report);
	}
}
