/*
 * Marks a field for ViewHelper.inject: value names the view's id resource, and parent optionally
 * names an id to search within.
 */
package tv.danmaku.ijk.media.support.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    String value();

    String parent() default "";
}
