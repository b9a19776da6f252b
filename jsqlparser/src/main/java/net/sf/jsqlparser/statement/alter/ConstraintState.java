package net.sf.jsqlparser.statement.alter;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;

/**
 * A state word after a constraint: [NOT] DEFERRABLE, ENABLE/DISABLE, VALIDATE/NOVALIDATE.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface ConstraintState extends JsqlObject {
}
