/*
 * Stand-in for the host content server's REST service (the host is not here), started with the
 * web application. It listens at oracle.wcsites.hostname:oracle.wcsites.portnumber under
 * /<oracle.wcsites.contextpath>/REST/ and answers from what it was sent, kept in memory:
 *   GET  types/{type}/search?field:name:contains=X   the stored assets of the type named like X
 *   PUT  sites/{site}/types/{type}/assets/0           stores a new asset and returns it with its id
 *   GET, POST wem/sites/{site}                       a site and the applications enabled on it
 *   GET, PUT  users/{name}                            a user and the user's locale
 * Each request needs a multiticket parameter (any ticket: the sign-in is a stand-in too).
 */
package com.ralbevex.rest;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.UserBean;
import com.ralbevex.rest.beans.WemSiteBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads host, port and context path (slashes trimmed) from the KeyValueStore settings at start-up
 * and serves one HttpServer context, whose handler routes on the path segments after /REST/ and
 * the HTTP method. Assets, sites and users live only in the listener's concurrent maps; new asset
 * ids run from 1001 upwards, prefixed with the type segment. A blank or absent multiticket gives
 * 401, an unmatched route 404, and a body JAXB cannot read 400. An unknown site or user comes back
 * as a bean holding only its name. A failed start is logged, not thrown.
 */
public class RestServiceStandIn implements ServletContextListener {

	private static final Log log = LogFactory.getLog(RestServiceStandIn.class);

	private final Map<String, List<AssetBean>> assets = new ConcurrentHashMap<String, List<AssetBean>>();
	private final Map<String, WemSiteBean> sites = new ConcurrentHashMap<String, WemSiteBean>();
	private final Map<String, UserBean> users = new ConcurrentHashMap<String, UserBean>();
	private final AtomicLong ids = new AtomicLong(1000);
	private JAXBContext jaxb;
	private HttpServer server;

	public void contextInitialized(ServletContextEvent event) {
		KeyValueStore settings = KeyValueStoreProvider.getStore();
		String host = String.valueOf(settings.getValue("oracle.wcsites.hostname"));
		int port = Integer.parseInt(String.valueOf(settings.getValue("oracle.wcsites.portnumber")));
		String context = String.valueOf(settings.getValue("oracle.wcsites.contextpath")).replaceAll("^/+|/+$", "");
		try {
			jaxb = JAXBContext.newInstance(AssetsBean.class, AssetBean.class, WemSiteBean.class, UserBean.class);
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.createContext("/" + context + (context.isEmpty() ? "" : "/") + "REST/", this::handle);
			server.start();
			log.info("Host REST stand-in at http://" + host + ":" + port + "/" + context + "/REST/");
		} catch (IOException | JAXBException e) {
			log.error("Host REST stand-in not started on " + host + ":" + port + ": " + e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^.*?/REST/", "");
		String[] p = path.split("/");
		String method = exchange.getRequestMethod();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (query.getOrDefault("multiticket", "").isBlank()) {
				send(exchange, 401, null);
			} else if (p.length == 3 && p[0].equals("types") && p[2].equals("search") && method.equals("GET")) {
				AssetsBean result = new AssetsBean();
				String contains = query.getOrDefault("field:name:contains", "");
				for (AssetBean asset : assets.getOrDefault(p[1], List.of())) {
					if (asset.getName() != null && asset.getName().contains(contains)) {
						AssetInfo info = new AssetInfo();
						info.setId(asset.getId());
						result.getAssetinfos().add(info);
					}
				}
				result.setCount(result.getAssetinfos().size());
				send(exchange, 200, result);
			} else if (p.length == 6 && p[0].equals("sites") && p[2].equals("types") && p[4].equals("assets") && method.equals("PUT")) {
				AssetBean asset = (AssetBean) jaxb.createUnmarshaller().unmarshal(exchange.getRequestBody());
				asset.setId(p[3] + ":" + ids.incrementAndGet());
				assets.computeIfAbsent(p[3], k -> new CopyOnWriteArrayList<AssetBean>()).add(asset);
				log.info("Host REST stand-in: asset " + asset.getName() + " stored as " + asset.getId());
				send(exchange, 200, asset);
			} else if (p.length == 3 && p[0].equals("wem") && p[1].equals("sites") && method.equals("GET")) {
				WemSiteBean site = sites.get(p[2]);
				if (site == null) {
					site = new WemSiteBean();
					site.setName(p[2]);
				}
				send(exchange, 200, site);
			} else if (p.length == 3 && p[0].equals("wem") && p[1].equals("sites") && method.equals("POST")) {
				sites.put(p[2], (WemSiteBean) jaxb.createUnmarshaller().unmarshal(exchange.getRequestBody()));
				log.info("Host REST stand-in: site " + p[2] + " stored with " + sites.get(p[2]).getApplications().size() + " applications");
				send(exchange, 200, sites.get(p[2]));
			} else if (p.length == 2 && p[0].equals("users") && method.equals("GET")) {
				UserBean user = users.get(p[1]);
				if (user == null) {
					user = new UserBean();
					user.setName(p[1]);
				}
				send(exchange, 200, user);
			} else if (p.length == 2 && p[0].equals("users") && (method.equals("PUT") || method.equals("POST"))) {
				users.put(p[1], (UserBean) jaxb.createUnmarshaller().unmarshal(exchange.getRequestBody()));
				send(exchange, 200, users.get(p[1]));
			} else {
				send(exchange, 404, null);
			}
		} catch (JAXBException e) {
			log.warn("Host REST stand-in: bad request body for " + path + ": " + e);
			send(exchange, 400, null);
		}
	}

	private void send(HttpExchange exchange, int status, Object bean) throws IOException {
		try {
			if (bean == null) {
				exchange.sendResponseHeaders(status, -1);
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
			exchange.sendResponseHeaders(status, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				jaxb.createMarshaller().marshal(bean, out);
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
