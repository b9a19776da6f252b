/*
 * Root type of every expression node; Jackson records the concrete subtype's name in an "@type"
 * property.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface Expression extends JsqlObject {

    Expression accept(ExpressionVisitor expressionVisitor);
}
