/*
 * Runs an optional command after a crawl, logging each line of its output and keeping the output
 * for getStdOut.
 */
package com.ralbevex.crawler.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExternalCommandExecutor {

	final static Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.ExternalCommandExecutor");

	private String cmdLine;

	private final StringWriter sw = new StringWriter();

	public int executeExternalComand() throws IOException, InterruptedException {
		int exit = 0;
		if (null != cmdLine) {
			// The command line is split on white space into the program and its arguments.
			ProcessBuilder builder = new ProcessBuilder(cmdLine.trim().split("\\s+"));
			// Stderr is merged into stdout, so one reader drains both and the process cannot stall
			// on a full error pipe.
			builder.redirectErrorStream(true);
			Process proc = builder.start();
			InputStream in = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			try {

			String line = null;

			// The writer wraps the shared sw, so getStdOut holds output from every run of this
			// instance.
			PrintWriter pw = new PrintWriter(sw);

			while ((line = br.readLine()) != null) {
				log.info("PostExecuteCmd: " + line);
				pw.println(line);
			}
			pw.flush();
			// The output is read to its end before waitFor, so the exit code is taken only after
			// the process has closed its output.
			exit = proc.waitFor();
			} finally {
				proc.destroy();
				br.close();
			}

		}
		// Stays 0 when no command line is set.
		return exit;
	}

	public String getStdOut() {
		return this.sw.toString();
	}

	public String getCommandLine() {
		return cmdLine;
	}

	public void setCommandLine(String cmd) {
		this.cmdLine = cmd;
	}
}
