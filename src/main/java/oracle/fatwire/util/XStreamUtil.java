/*
 * XStream instances for the XML the services store (saved search criteria), limited to the types
 * that XML may hold.
 */
package oracle.fatwire.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public final class XStreamUtil {

	private XStreamUtil() {
	}

	public static XStream getInstance() {
		return new XStream();
	}

	/** Admits nulls, primitives, strings, dates, the JDK collections and the service beans. */
	public static void applyCombinedAllowlist(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypeHierarchy(java.util.Map.class);
		xstream.allowTypes(new Class[] { String.class, java.util.Date.class });
		xstream.allowTypesByWildcard(new String[] { "com.ralbevex.services.beans.**" });
	}
}
