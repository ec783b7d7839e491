// Stand-in for the renamed support annotation "ak" (RequiresApi); b is the API level.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ak {
    int b();
}
