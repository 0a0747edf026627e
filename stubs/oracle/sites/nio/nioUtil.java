/*
 * Stand-in for the host's path helpers (the library is not here): the separator of a path's file
 * system.
 */
package oracle.sites.nio;

import java.nio.file.Path;

public class nioUtil {

	public static String getSeparator(Path path) {
		return path.getFileSystem().getSeparator();
	}
}
