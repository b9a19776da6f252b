/*
 * Represents an SQL user or system variable as an immutable syntax-tree node: a name plus a flag
 * that chooses the "@" or "@@" prefix. The name is checked with JsqlUtil.parseNameExt2 unless the
 * caller marks it as pre-validated. The validated flag is written to JSON as "v" and read back as
 * preValidated, so a deserialized variable is not parsed again. Equality compares a lowercased,
 * unquoted form of the name, so names that differ only in case are equal.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVariable extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * True when the caller vouches for the name. This makes the constructor store the name as
     * given and skip parsing.
     */
    protected final boolean preValidated;
    /**
     * True after a successful parse, or when pre-validated. False only if validation was skipped
     * without pre-validation.
     */
    protected final boolean validated;
    protected final String name;
    protected final boolean doubleAdd;

    /**
     * Jackson feeds the "v" property written by isValidated into preValidated. When "v" is absent
     * the primitive stays false, so the name is parsed.
     */
    @JsonCreator
    protected UserVariable(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "name") String name,
            @JsonProperty(value = "doubleAdd") boolean doubleAdd) {
        this(false, preValidated, name, doubleAdd);
    }

    protected UserVariable(boolean skipValidation, boolean preValidated, String name, boolean doubleAdd) {
        this.preValidated = preValidated;
        // skipValidation=true with preValidated=false stores the raw name and leaves validated
        // false. preValidated=true stores it raw with validated true. Only when both are false
        // does the name go through parsing.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // A null result means the name was rejected. Otherwise the returned string replaces
            // the input, so the stored name may differ from what the caller passed.
            String parsedName = JsqlUtil.parseNameExt2(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal user variable name \"%s\"", name));
            }
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        this.doubleAdd = doubleAdd;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * Serialized as a number rather than true/false, under the short key that the JSON creator
     * reads back.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getName() {
        return name;
    }

    public boolean isDoubleAdd() {
        return doubleAdd;
    }

    @JsonIgnore
    public String getNormalizedName() {
        // Lowercasing comes before removeQuotes, so "@Foo" and "@foo" normalize to the same
        // string. A null name yields null instead of throwing.
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public UserVariable acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // With doubleAdd true and name "version" this prints "@@version"; with false it prints
        // "@version".
        return (doubleAdd ? "@@" : "@") + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserVariable)) {
            return false;
        }
        UserVariable that = (UserVariable) o;
        // Uses the normalized name and the prefix flag, but ignores the validated flags and the
        // AST node. hashCode uses the same two inputs to stay consistent with this.
        return that.canEqual(this)
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && doubleAdd == that.doubleAdd;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNormalizedName(), doubleAdd);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof UserVariable;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(UserVariable userVariable) {
        return new Builder(userVariable);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;
        private boolean doubleAdd;

        private Builder(UserVariable userVariable) {
            if (userVariable == null) {
                return;
            }
            // Copies the already-parsed name, which build parses again because it never passes the
            // pre-validated flag.
            this.name = userVariable.name;
            this.doubleAdd = userVariable.doubleAdd;
            this.node = userVariable.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_EXT2)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withDoubleAdd(boolean doubleAdd) {
            this.doubleAdd = doubleAdd;
            return this;
        }

        @Override
        public UserVariable build() {
            // Neither skipping nor pre-validation is set, so every builder-made variable goes
            // through parseNameExt2. A null or rejected name throws IllegalArgumentException here.
            UserVariable userVariable = new UserVariable(false, false, name, doubleAdd);
            userVariable.setASTNode(node);
            return userVariable;
        }
    }
}
