/*
 * Test helper: the site-capture web application as `mvn jetty:run` starts it, on embedded Jetty at
 * 127.0.0.1 with its JSPs, its own settings, crawler folder and credential store in a temp folder
 * and the MariaDB database "sitecapture_test" (made by .ci/mariadb), emptied when the helper is
 * made; and a small site on 127.0.0.1 to capture, with an endless chain of slow pages under /p/.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.security.util.CreateDefaultCredentialStore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.http.CookieCompliance;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Each instance owns one application server and one local site, and the port is fixed at
 * construction, so stop and start can alternate with url staying valid.
 */
public class WebApp {

	/**
	 * Both test classes use this one database, with user and password "sitecapture" in query and
	 * update.
	 */
	public static final String DB_URL = "jdbc:mariadb://localhost:3306/sitecapture_test";

	public final File crawler;
	public final File config;
	/**
	 * Picked once, so a restart binds the same port again.
	 */
	public final int port = freePort();
	public final String url = "http://127.0.0.1:" + port;
	/**
	 * The REST base uses a second free port, which is written into the ini copy below.
	 */
	public final String restUrl;

	/** the site to capture: request URI to page (content type, body) */
	public final Map<String, String[]> pages = new ConcurrentHashMap<>();
	/**
	 * The site's base URL is only known once the site server has bound its port.
	 */
	public final String site;

	/**
	 * The temp folder from the test; Jetty's temp directory is placed under it.
	 */
	private final File home;
	/** the system properties set here, with their values before */
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final HttpServer siteServer;
	private final HttpClient http = HttpClient.newHttpClient();
	/**
	 * Null until start, and replaced by a new Server on each start.
	 */
	private Server server;

	public WebApp(File home) throws Exception {
		this.home = home;
		crawler = new File(home, "crawler");
		config = new File(home, "config");
		crawler.mkdirs();
		int restPort = freePort();
		restUrl = "http://localhost:" + restPort + "/sites/REST/";
		// The repository's bootstrap ini is copied with two port numbers replaced: 9080 by the
		// REST port and 8080 by the application's port.
		String ini = FileUtils.readFileToString(new File("src/main/sitecapture/config/wcs_sitecapture_properties_bootstrap.ini"), StandardCharsets.UTF_8)
				.replace("portnumber=9080", "portnumber=" + restPort).replace("portnumber=8080", "portnumber=" + port);
		FileUtils.writeStringToFile(new File(config, "wcs_sitecapture_properties_bootstrap.ini"), ini, StandardCharsets.UTF_8);
		// setProperty records each old value before setting the new one, so close can undo it.
		setProperty("oracle.wcsites.sitecapture.crawler", crawler.getPath());
		setProperty("oracle.wcsites.sitecapture.config", config.getPath());
		setProperty("credstore.file", new File(config, "credstore.ser").getPath());
		setProperty("sitecapture.db.url", DB_URL);
		// Runs after the properties above are set, credstore.file among them.
		new CreateDefaultCredentialStore("sites").createCredentialStore(false);
		// Rows of earlier runs are deleted from all three tables, so jobs() and query see only
		// this run's rows.
		for (String table : new String[] { "FW_SC_JOBS", "FW_SC_SCHEDULE", "FW_SC_ARCHIVE" }) {
			try {
				update("DELETE FROM " + table);
			} catch (SQLException e) {
				// not made yet: the application makes it as it starts
			}
		}
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		siteServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		siteServer.createContext("/", exchange -> {
			// The request URI's string keeps any query, so a page with a query string has to be
			// stored under the key that includes it.
			String uri = exchange.getRequestURI().toString();
			// pages is read here on the site server's thread while tests put entries, hence the
			// concurrent map.
			String[] page = pages.get(uri);
			// A page put in pages takes precedence, and any other /p/ URI is made on the fly.
			if (page == null && uri.startsWith("/p/")) {
				// an endless chain of slow pages
				sleep(100);
				// The number after "/p/" is parsed and raised by one, so "/p/7" links to "/p/8"
				// and a crawler following links never reaches an end.
				page = html("a page <a href=\"/p/" + (Integer.parseInt(uri.substring(3)) + 1) + "\">next</a> of the chain");
			}
			// Any URI that has no page gets a plain-text "not found" with status 404.
			byte[] body = (page == null ? "not found" : page[1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", page == null ? "text/plain" : page[0]);
			// The length is the byte count of the UTF-8 body, not its character count, so
			// multi-byte text is sent whole.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			// Closing the body stream ends the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		siteServer.start();
		site = "http://127.0.0.1:" + siteServer.getAddress().getPort();
		// index links to about and to logo.css, and about links back to index, so the site holds a
		// cycle.
		pages.put("/index.html", html("<a href=\"/about.html\">About</a> <img src=\"/logo.css\">"));
		pages.put("/about.html", html("<a href=\"/index.html\">Home</a> about this site"));
		pages.put("/logo.css", new String[] { "text/css", "body { color: navy }" });
	}

	/**
	 * On interrupt the sleep just ends early, and the flag is set again so the caller can still
	 * see it.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Gives the content type and a whole HTML page around body, the pair that pages stores.
	 */
	public static String[] html(String body) {
		return new String[] { "text/html; charset=UTF-8", "<html><body>" + body + "</body></html>" };
	}

	/**
	 * A new Server and context are built on every call, so start can follow stop on the same port.
	 */
	public void start() throws Exception {
		server = new Server();
		// as src/main/jetty/jetty-http.xml: the preview cookie holds spaces and a comma
		HttpConfiguration http = new HttpConfiguration();
		http.setRequestCookieCompliance(CookieCompliance.RFC6265_LEGACY);
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(http));
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		// Serves the web application straight from its source folder at context path "/".
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Classes are taken from the test classpath before the web application's own.
		context.setParentLoaderPriority(true);
		context.setTempDirectory(new File(home, "jetty"));
		// the JSTL jar again, scanned for its tag libraries as jetty:run does
		context.setExtraClasspath(javax.servlet.jsp.jstl.core.Config.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		// Only jars whose names match jstl-*.jar are scanned for their tag libraries.
		context.setAttribute("org.eclipse.jetty.server.webapp.WebInfIncludeJarPattern", ".*/jstl-[^/]*\\.jar$");
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new MetaInfConfiguration(),
				new FragmentConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		// A failure during start-up makes server.start throw, so the test class fails at once
		// instead of on its first request.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
	}

	public void stop() throws Exception {
		// Only Jetty stops; the site server and the properties stay, so start may follow.
		server.stop();
	}

	/** Stops the application and the site, and gives the system properties back their values. */
	public void close() throws Exception {
		stop();
		// A delay of 0 stops the site at once, without waiting for open exchanges.
		siteServer.stop(0);
		// Restores in the order the properties were set; a null old value means the property was
		// unset before, so it is cleared.
		for (Map.Entry<String, String> property : properties.entrySet()) {
			if (property.getValue() == null) {
				System.clearProperty(property.getKey());
			} else {
				System.setProperty(property.getKey(), property.getValue());
			}
		}
	}

	private void setProperty(String name, String value) {
		properties.put(name, System.getProperty(name));
		System.setProperty(name, value);
	}

	/** Writes the capture configuration of a virtual host from a test script, "@SITE@" standing for the site. */
	public File configure(String name, String script) throws IOException {
		try (InputStream in = WebApp.class.getResourceAsStream(script)) {
			// site is already set here, because the constructor starts the site server.
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@SITE@", site);
			// FileUtils makes the missing crawler/<name>/app folders.
			FileUtils.writeStringToFile(new File(crawler, name + "/app/CrawlerConfigurator.groovy"), text, StandardCharsets.UTF_8);
		}
		return new File(crawler, name);
	}

	public HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path));
		// HttpRequest.Builder.headers rejects an empty array, so it is only called when name,
		// value pairs were given.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A form POST of name, value pairs. */
	public HttpResponse<String> post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name, value pairs, and only values are URL-encoded: ("time", "0 15 3 * * *")
		// gives "time=0+15+3+*+*+*"; an odd count throws at form[i + 1].
		for (int i = 0; i < form.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
					.append(java.net.URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		// With no pairs the body is empty but still a POST, as the delete and stop actions need.
		return http.send(HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A multipart POST of form fields and one file. */
	public HttpResponse<String> upload(String path, Map<String, String> fields, String fileField, String fileName, String content) throws Exception {
		// A random boundary keeps the file content from holding the separator.
		String boundary = UUID.randomUUID().toString();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
					.append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
		}
		// The file part follows the fields, and the boundary with a trailing "--" closes the body.
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"")
				.append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content).append("\r\n--")
				.append(boundary).append("--\r\n");
		return http.send(HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Opens a new connection for each call and binds args in order to the "?" markers.
	 */
	public static List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB_URL, "sitecapture", "sitecapture");
				java.sql.PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				s.setObject(i + 1, args[i]);
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet rs = s.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// Column labels are lowercased, so keys such as "finisheddate" match
						// whatever case the driver reports; values keep the driver's Java types.
						row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}

	public static void update(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB_URL, "sitecapture", "sitecapture"); Statement s = c.createStatement()) {
			// The SQL runs as given, with no parameters.
			s.executeUpdate(sql);
		}
	}

	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		// Checks every 100 ms for at most seconds × 10 rounds (300 for 30 s), and stops as soon as
		// the condition holds.
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// One more check after the last sleep, so a condition that turns true at the very end
		// still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("not reached in " + seconds + " s");
		}
	}

	/** The jobs of a virtual host, newest first. */
	public static List<Map<String, Object>> jobs(String vh) {
		// The SQLException is wrapped in an unchecked one so that jobs() can be called inside the
		// lambdas given to waitFor.
		try {
			return query("SELECT * FROM FW_SC_JOBS WHERE virtualhost=? ORDER BY id DESC", vh);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Port 0 asks the system for a free port, and the socket is closed so the caller can bind that
	 * port.
	 */
	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
