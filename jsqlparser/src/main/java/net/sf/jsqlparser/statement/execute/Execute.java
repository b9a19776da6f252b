/*
 * Represents an EXECUTE statement as an immutable node holding a procedure name and an optional
 * argument list. The constructor requires a non-blank name and accepts a null argument list;
 * toString prints the list only when it is present. Instances come from the constructor directly,
 * from Jackson deserialization through @JsonCreator, or from Builder.build, and each path passes
 * the same name check. newBuilder copies an instance so one part can be swapped.
 */
package net.sf.jsqlparser.statement.execute;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;

/**
 * "EXECUTE name [(arg, ...)]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Execute extends ASTNodeAccessImpl implements Statement {

    protected final String name;
    protected final ExpressionList exprList;

    @JsonCreator
    public Execute(@JsonProperty("name") String name, @JsonProperty("exprList") ExpressionList exprList) {
        // A null name, or one made only of whitespace, is rejected; exprList is not checked
        // because the argument list is optional.
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("illegal Execute name can't be empty");
        }
        this.name = name;
        this.exprList = exprList;
    }

    public String getName() {
        return name;
    }

    public ExpressionList getExprList() {
        return exprList;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Execute acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Without an argument list only the name is printed, so name p gives EXECUTE p. With a
        // list, its own text follows after a single space.
        return "EXECUTE " + name + (exprList != null ? " " + exprList : "");
    }

    @Override
    public boolean equals(Object o) {
        // Compares name and exprList after the canEqual handshake; Objects.equals treats two
        // absent argument lists as equal.
        return this == o || o instanceof Execute that && that.canEqual(this)
                && Objects.equals(name, that.name) && Objects.equals(exprList, that.exprList);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares.
        return Objects.hash(name, exprList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Execute;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Execute source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;
        private ExpressionList exprList;

        private Builder() {
        }

        /**
         * Shares the source's name, argument list and parser node; a null source yields an empty
         * builder whose build throws for the missing name.
         */
        private Builder(Execute source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.exprList = source.exprList;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NONE)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Not marked required, matching the constructor, which accepts a null argument list.
         */
        public Builder withExprList(ExpressionList exprList) {
            this.exprList = exprList;
            return this;
        }

        @Override
        public Execute build() {
            // The name check runs here, so an unset or blank name only fails when build is called.
            Execute result = new Execute(name, exprList);
            result.setASTNode(node);
            return result;
        }
    }
}
