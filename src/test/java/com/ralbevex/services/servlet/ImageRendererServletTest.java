/*
 * Points LocalICS at an in-memory H2 database and adds a Photo type, with a BLOB attribute and an
 * extra scan column. It saves one photo through the asset service and stores the same PNG in that
 * column and as template 5's thumbnail. It then starts the servlet host on a free port. Tests
 * fetch images over HTTP and check their bytes, content type and scaled sizes. All static state is
 * built once before all tests and torn down after them.
 */
package com.ralbevex.services.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.response.MessageCollectors.SaveAssetsMessageCollector;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import contentserver.ImageRendererServer;

/**
 * The servlet as the example host mounts it, on a photo asset stored through the asset service (a
 * file kept apart and one in a column of its table) and on a template's thumbnail.
 */
class ImageRendererServletTest {

	private static Server server;
	/**
	 * The encoded 80 by 60 PNG. It is stored in all three places and compared byte for byte with
	 * the unscaled response.
	 */
	private static byte[] png;
	/**
	 * Id assigned to the photo when it is saved, and used in every request URL.
	 */
	private static long photo;
	private static AssetService assets;

	@BeforeAll
	static void photoAndServer() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. The property
		// must be set before the LocalICS below is created.
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:image-renderer;DB_CLOSE_DELAY=-1");
		ICS ics = new LocalICS();
		// The Photo table copies Page's columns with no rows, and then gains a BLOB scan column to
		// serve from.
		for (String sql : new String[] { "CREATE TABLE Photo AS SELECT * FROM Page WITH NO DATA",
				"ALTER TABLE Photo ADD COLUMN scan BLOB",
				"INSERT INTO AssetType (assettype, description) VALUES ('Photo', 'Photo'), ('Template', 'Template')",
				"INSERT INTO AssetAttributeDef (assettype, name, attrtype) VALUES ('Photo', 'picture', 'BLOB')",
				"INSERT INTO MimeType (extension, mimetype) VALUES ('png', 'image/png')" })
			LocalICS.sql(ics, sql);
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().setColor(Color.ORANGE);
		image.getGraphics().fillRect(10, 10, 40, 30);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// ImageIO encodes the image as PNG into memory, not to a file.
		ImageIO.write(image, "png", bytes);
		png = bytes.toByteArray();

		assets = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName()))
				.getAssetService();
		AssetData asset = assets.newAsset("Photo", null, null);
		asset.getAttributeData("name").setData("Sun");
		// The file name ends in .png, the extension the MimeType row above maps to image/png, the
		// content type the first test expects.
		asset.getAttributeData("picture").setData(new BlobObjectImpl("sun.png", null, png));
		assertTrue(assets.save(asset, new SaveAssetsMessageCollector()).isSuccess());
		// The id is read only after save, once the asset has been stored.
		photo = asset.getAssetId().getId();
		// The same PNG bytes go straight into the scan column with a parameterized update,
		// bypassing the asset service.
		LocalICS.sql(ics, "UPDATE Photo SET scan=? WHERE id=?", png, photo);
		LocalICS.sql(ics, "INSERT INTO Template (id, name, status, thumbnail) VALUES (5, 'Layout', 'PL', ?)", png);
		// Port 0 picks a free port, which get() reads from server.getURI().
		server = ImageRendererServer.start(0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		System.clearProperty(LocalICS.DB_URL);
	}

	private static HttpURLConnection get(String size) throws Exception {
		// Requests the photo's picture attribute. size is appended to the query, so "" asks for
		// the unscaled image.
		return get("Photo&attribute=picture&id=" + photo, size);
	}

	private static HttpURLConnection get(String asset, String size) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getURI().getPort()
				+ "/cs/ImageRendererServlet?assettype=" + asset + size).openConnection();
	}

	/**
	 * Decodes the response body and closes the stream afterwards.
	 */
	private static BufferedImage image(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return ImageIO.read(in);
		}
	}

	@Test
	void returnsTheImageOfTheAttributeScaledAsAsked() throws Exception {
		HttpURLConnection original = get("");
		assertEquals("image/png", original.getContentType());
		try (InputStream in = original.getInputStream()) {
			assertArrayEquals(png, IOUtils.toByteArray(in));
		}
		// With both width and height given, the result is exactly 40 by 30.
		BufferedImage thumb = image(get("&width=40&height=30"));
		assertEquals(40, thumb.getWidth());
		assertEquals(30, thumb.getHeight());
		thumb = image(get("&width=20"));
		assertEquals(30, thumb.getHeight(), "a missing height is the width plus 10");
	}

	@Test
	void returnsTheImageOfAColumnAfterAnEditAndATemplateThumbnail() throws Exception {
		// The photo is saved again under a new name before the scan column is requested. This
		// shows that a later save leaves the directly stored column readable.
		AssetData edited = assets.read(new AssetIdImpl("Photo", photo));
		edited.getAttributeData("name").setData("Moon");
		assertTrue(assets.save(edited, new SaveAssetsMessageCollector()).isSuccess());
		assertEquals(40, image(get("Photo&attribute=scan&id=" + photo, "&width=40&height=30")).getWidth());
		assertEquals(30, image(get("Template&attribute=Thumbnail&id=5", "&width=40&height=30")).getHeight());
	}
}
