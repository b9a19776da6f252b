package net.sf.jsqlparser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks methods in {@code JsqlObjects} that can be used in the fluent API. The annotation gives a
 * description, whether the call is required and the validation type of its parameter.
 * <p/>
 * This Annotation is kept at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsqlBuilderMethod {
  String description() default "";

  /**
   * Defaults to false, so a method counts as optional unless it is marked.
   */
  boolean required() default false;

  /**
   * Has no default, so every annotated method must name a type. Use NONE when the parameter needs
   * no check.
   */
  JsqlValidationTypes type();
}
