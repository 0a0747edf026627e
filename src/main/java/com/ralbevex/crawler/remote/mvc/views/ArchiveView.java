/*
 * Sends a download to the browser: the stream under "file" in the model, as an attachment named
 * by "filename"; a zip archive, or the plain-text URL log __inventory.db.
 */
package com.ralbevex.crawler.remote.mvc.views;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.web.servlet.View;

public class ArchiveView implements View {

	public String getContentType() {
		return "application/zip";
	}

	public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String filename = (String) model.get("filename");
		InputStream in = (InputStream) model.get("file");
		try {
			response.setContentType("__inventory.db".equals(filename) ? "text/plain" : getContentType());
			response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
			IOUtils.copy(in, response.getOutputStream());
			response.flushBuffer();
		} finally {
			in.close();
		}
	}
}
