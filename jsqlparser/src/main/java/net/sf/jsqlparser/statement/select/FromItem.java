/*
 * Common type for FROM clause items, exposing the alias and visitor dispatch; Jackson tells
 * implementations apart by an @type property.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.expression.Alias;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface FromItem extends JsqlObject {

    Alias getAlias();

    FromItem accept(FromItemVisitor visitor);
}
