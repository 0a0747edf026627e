/*
 * Stand-in for the host content server's file-name helpers (the host is not here).
 */
package COM.FutureTense.Util;

import java.io.File;

public class ftUtil {

	/** The path with each '/' or '\' turned into this system's separator. */
	public static String osSafeSpec(String path) {
		return path == null ? null : path.replace('\\', '/').replace('/', File.separatorChar);
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}
}
