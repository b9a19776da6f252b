package net.sf.jsqlparser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that only carries information. The annotation is kept in the source only.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface InformationalField {
  /**
   * Free text only. SOURCE retention drops it at compile time, so reflection never sees it.
   */
  String comment() default "";
}
