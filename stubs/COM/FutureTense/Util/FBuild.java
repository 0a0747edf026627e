/*
 * Stand-in for the host content server's build information (the host is not here): the version
 * of the package this class was loaded from.
 */
package COM.FutureTense.Util;

public class FBuild {

	public static String getVersion(Object unused) {
		String version = FBuild.class.getPackage().getImplementationVersion();
		return "Build " + (version == null ? "development" : version);
	}
}
