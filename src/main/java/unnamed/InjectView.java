/*
 * Kept at run time, so ImageUtils can read it by reflection while the app runs; the defaults, id 0
 * and an empty onClicK, mean "find the view by field name" and "no click method".
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ImageUtils.bindView/inject fills: the view with the given id, or without
 * an id the view whose R.id name is the field's name. onClicK names a method of the same object
 * (no arguments, or one View) to call when the view is clicked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    int id() default 0;

    String onClicK() default "";
}
