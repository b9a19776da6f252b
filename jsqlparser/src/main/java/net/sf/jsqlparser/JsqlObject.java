package net.sf.jsqlparser;

/**
 * General interface of all JSqlObjects. Visitors can hook in this interface.
 * <p/>
 * A public method of a {@code JsqlObject} may be annotated with {@link JsqlBuilderMethod}. This
 * describes the parameters that are needed to execute this method.
 */
public interface JsqlObject {
  /**
   * All JsqlObject can be visited by {@code JsqlVisitor}
   *
   * @param jsqlVisitor the visitor
   */
  void acceptJsqlVisitor(JsqlVisitor jsqlVisitor);

  /**
   * All JsqlObject can be visited by {@code JsqlMutableVisitor}
   *
   * @param <T> the type of the returned element
   * @param jsqlMutableVisitor the visitor
   * @return the element returned by the visitor
   */
  <T> T acceptJsqlVisitor(JsqlMutableVisitor jsqlMutableVisitor);

  /**
   * Supports the builder pattern and returns a builder for this object.
   *
   * @param <B> the builder type
   * @return the new builder
   */
  public <B> B newBuilder();
}
