/*
 * Stand-in for the host content server's static helpers (the host is not here): strings and
 * files on java.io.File and the JDK.
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

public class Utilities {

	public static boolean goodString(String s) {
		return s != null && s.length() > 0;
	}

	/** A short sub-folder for a blob file, chosen by a hash of its name. */
	public static String getBLOBDir(String name) {
		return String.valueOf(Math.floorMod(String.valueOf(name).hashCode(), 1000));
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static String fileName(String dir, String name) {
		return new File(dir, name).getPath();
	}

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static String replaceAll(String src, String token, String value) {
		return src == null || token == null || token.isEmpty() ? src : src.replace(token, value == null ? "" : value);
	}

	/** The host's own string encryption is not here. */
	public static String encryptString(String s) {
		throw new UnsupportedOperationException("The host content server's encryption is not available");
	}

	public static Comparator<String> getCaseInSensitiveStringComparator() {
		return String.CASE_INSENSITIVE_ORDER;
	}
}
