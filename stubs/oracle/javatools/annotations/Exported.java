/*
 * Stand-in for the IDE annotation that marks a type as part of the published API (the library is not here).
 */
package oracle.javatools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Exported {
}
