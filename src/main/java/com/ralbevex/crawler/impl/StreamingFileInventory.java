/*
 * Records each successfully fetched URL as one line in a UTF-8 file and can feed a previous run's
 * list back to a controller as start URLs. addRegisteredUrlToController must run before the first
 * addToInventory, because the writer opens the file in overwrite mode and truncates it. The writer
 * opens lazily, and save or close releases it. A later addition then reopens the file and
 * truncates it again.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.url.ResourceURL;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StreamingFileInventory implements Inventory, Closeable {
    private static final String ENCODING = "UTF-8";
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.impl.StreamingFileInventory");
    private final File file;
    private PrintWriter writer;

    public StreamingFileInventory(final File file) {
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public void addRegisteredUrlToController(Controller controller) {

        if (file.isFile()) {
            try {
                // Each non-blank line is handled on its own, so a malformed URI is logged and
                // skipped without stopping the rest. A failure reading the file is logged and
                // loses the whole list.
                for (String line : FileUtils.readLines(file, ENCODING)) {
                    if (StringUtils.isNotBlank(line)) {
                        try {
                            controller.addStartUrl(new ResourceURL(URI.create(line), 10));
                        } catch (Exception e) {
                            log.error("Could not add " + line + " from the Inventory.", e);
                        }
                    }
                }
            } catch (Exception e) {
                log.error(e , e);
            }
        }
    }

    /**
     * @see com.ralbevex.crawler.Inventory#addToInventory(com.ralbevex.crawler.WebResource)
     * 
     */
    public synchronized void addToInventory(WebResource resource) {
        // Only responses with status 200 are recorded, so redirects and errors never reach the
        // file.
        if (resource.getStatusCode() == 200) {
            ensureOpen();
            // toASCIIString keeps each entry plain ASCII, so every line can be parsed again by
            // URI.create when read back.
            writer.println(resource.getURI().toASCIIString());
        }
    }

    private void ensureOpen() {
        if (writer == null) {
            try {
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), ENCODING));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * close this inventory.
     */
    public void save() {
        close();
    }

    /**
     * Closes inventory quietly.
     */
    public void close() {
        IOUtils.closeQuietly(writer);
        // Clearing the field lets ensureOpen create a fresh writer on the next addition.
        writer = null;
    }
}
