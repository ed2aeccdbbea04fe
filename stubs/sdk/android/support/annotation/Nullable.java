// Stand-in for the support library's annotation, which no registry serves with this build: marks
// a value that may be null. Only the name that the code uses.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
