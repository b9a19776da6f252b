/*
 * Common type of every query body a Select holds; JSON names the concrete subtype in an "@type"
 * property.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface SelectBody extends JsqlObject {

    SelectBody accept(SelectVisitor visitor);
}
