package net.sf.jsqlparser;

/**
 * Base class of the fluent builders for {@code JsqlObject}s. A builder is obtained from
 * {@link JsqlObject#newBuilder()} and turned into the finished object by {@link #build()}.
 * <p/>
 * A public method of a {@code JsqlObject} may be annotated with {@link JsqlBuilderMethod}, which
 * describes the parameters needed to execute that method.
 */
public abstract class Buildable {

  /**
   * Return a {@code String} representing {@code this}.
   *
   * @return the {@code String} representation of the built object.
   */
  @Override
  public String toString() {
    // Each call runs build(), so printing a builder creates a new object from its current
    // settings, and whatever build() throws, toString() throws too.
    return build().toString();
  }


  /**
   * Builds the {@code JsqlObject} described by this builder.
   *
   * @param <T> the type of the built object
   * @return the built object
   */
  public abstract <T extends JsqlObject> T build();
}
