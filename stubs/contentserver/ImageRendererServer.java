/*
 * Example host for ImageRendererServlet: stands in for the content server web application (not
 * here), which maps the servlet at <context>/ImageRendererServlet, the relative URL the template
 * service writes. It mounts the servlet on an embedded Jetty on 127.0.0.1 under /cs; the servlet's
 * page contexts use the content server stand-in's database (system property cs.db.url).
 */
package contentserver;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.ralbevex.services.servlet.ImageRendererServlet;

public class ImageRendererServer {

	/** Starts the server on 127.0.0.1:port (0 takes a free port) and returns it started. */
	public static Server start(int port) throws Exception {
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/cs");
		handler.addServlet(ImageRendererServlet.class, "/" + ImageRendererServlet.IMAGE_SERVLET_NAME);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
		System.out.println("ImageRendererServlet at http://127.0.0.1:" + server.getURI().getPort() + "/cs/"
				+ ImageRendererServlet.IMAGE_SERVLET_NAME);
		server.join();
	}
}
