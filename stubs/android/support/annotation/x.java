// Stand-in for the renamed support annotation "x" (IntRange); a is the lowest value.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface x {
    long a();
}
