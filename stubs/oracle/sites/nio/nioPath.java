/*
 * Stand-in for the host's path factory (the library is not here): the default file system's paths.
 */
package oracle.sites.nio;

import java.nio.file.Path;
import java.nio.file.Paths;

public class nioPath {

	public static Path get(String first, String... more) {
		return Paths.get(first, more);
	}
}
