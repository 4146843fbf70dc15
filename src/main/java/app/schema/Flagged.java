/*
 * Memberless marker annotation, retained so reflection can detect it at run time.
 */
package app.schema;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Flagged {
}
