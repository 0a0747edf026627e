/*
 * Stand-in for the ODL logging API's file handler (the ODL library is not here): appends one
 * line a record, "[time] [level] [logger] message", and the stack trace of a thrown exception, to
 * the file its factory opened.
 */
package oracle.core.ojdl.logging;

import java.io.PrintWriter;
import java.io.Writer;
import java.time.Instant;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ODLHandler extends Handler {

	private PrintWriter out;

	void setWriter(Writer writer) {
		this.out = new PrintWriter(writer, true);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (out == null || !isLoggable(record)) {
			return;
		}
		out.println("[" + Instant.ofEpochMilli(record.getMillis()) + "] [" + record.getLevel() + "] [" + record.getLoggerName() + "] "
				+ record.getMessage());
		if (record.getThrown() != null) {
			record.getThrown().printStackTrace(out);
		}
	}

	@Override
	public void flush() {
		if (out != null) {
			out.flush();
		}
	}

	@Override
	public void close() {
		if (out != null) {
			out.close();
		}
	}

}
