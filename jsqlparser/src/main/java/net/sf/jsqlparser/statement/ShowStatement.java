/*
 * Models "SHOW name", an AST node that holds one name checked by JsqlUtil.parseNameExt2. The
 * constructor is the only entry point, shared by direct calls, Jackson, and the Builder. It
 * rejects names that fail to parse and stores the parsed form. Dispatch to the statement visitor
 * and to both JsqlVisitor kinds passes `this`. Equality and hashing compare that stored form
 * exactly.
 */
package net.sf.jsqlparser.statement;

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
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * "SHOW name"; the name is one word or quoted identifier.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowStatement extends ASTNodeAccessImpl implements Statement {

    /**
     * This field holds the parser's form of the name, not necessarily the input string, and is
     * never null.
     */
    protected final String name;

    @JsonCreator
    public ShowStatement(@JsonProperty("name") String name) {
        // JSON input and Builder.build() also come through here, so every ShowStatement has a name
        // that passed this check.
        String parsedName = JsqlUtil.parseNameExt2(name);
        if (parsedName == null) {
            // The original, unparsed input is quoted in the message to show what was rejected.
            throw new IllegalArgumentException(String.format("illegal ShowStatement name \"%s\"", name));
        }
        this.name = parsedName;
    }

    public String getName() {
        return name;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public ShowStatement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The stored parsed name is printed, so the text reflects what parseNameExt2 returned
        // rather than the raw input.
        return "SHOW " + name;
    }

    @Override
    public boolean equals(Object o) {
        // The comparison is exact, with no lowercasing like NameExpr.getNormalizedName. Names
        // differing only in letter case are therefore unequal unless the parser already unified
        // them.
        return this == o || o instanceof ShowStatement that && that.canEqual(this) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ShowStatement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ShowStatement source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;

        private Builder() {
        }

        private Builder(ShowStatement source) {
            // A null source leaves the name null, which the constructor then rejects in build().
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_EXT2)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ShowStatement build() {
            // The stored name goes through parseNameExt2 again on rebuild, so the builder's name
            // is checked each time build() runs.
            ShowStatement result = new ShowStatement(name);
            result.setASTNode(node);
            return result;
        }
    }
}
