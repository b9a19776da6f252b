package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;

/**
 * The right side of IN and the rows of VALUES: an expression list, a named or multi-row list, or a
 * sub-select.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface ItemsList extends JsqlObject {

    ItemsList accept(ItemsListVisitor itemsListVisitor);
}
