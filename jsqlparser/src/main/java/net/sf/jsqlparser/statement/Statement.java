/*
 * Root type of SQL statement nodes; JSON stores each concrete class by name under "@type".
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.sf.jsqlparser.JsqlObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public interface Statement extends JsqlObject {

    /**
     * Each implementation calls the visitor overload for its own class and returns that visitor's
     * result.
     */
    Statement accept(StatementVisitor statementVisitor);
}
