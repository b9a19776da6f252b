/*
 * Represents "NEXTVAL FOR" followed by one sequence name. The constructor validates and normalizes
 * the name through JsqlUtil.parseName unless the caller marks it pre-validated. Equality and
 * hashing compare a normalized form, lower-cased with quotes removed, so names that differ only in
 * case or quoting compare equal, while toString prints the stored name unchanged. Instances come
 * from the JSON creator or the Builder, and both go through the three-argument constructor.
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
public class NextValExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final String name;

    /**
     * "v" is the flag written by isValidated; a value serialized as validated skips the name check
     * when read back.
     */
    @JsonCreator
    protected NextValExpression(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "name") String name) {
        this(false, preValidated, name);
    }

    protected NextValExpression(boolean skipValidation, boolean preValidated, String name) {
        this.preValidated = preValidated;
        if (skipValidation || preValidated) {
            // The skip path stores the name exactly as given, so it is never normalized.
            this.validated = preValidated;
        }
        else {
            String parsedName = JsqlUtil.parseName(name);
            // A null result from parseName rejects the name, and the message quotes the raw input.
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal sequence name \"%s\"", name));
            }
            // The normalized name replaces the raw argument before it is stored below.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getName() {
        return name;
    }

    /**
     * Ignored by JSON because it is derived from name. Lower-casing the whole string before
     * removeQuotes makes quoted names compare without regard to case as well; a null name yields
     * null.
     */
    @JsonIgnore
    public String getNormalizedName() {
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public NextValExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A stored name s1 prints as "NEXTVAL FOR s1", with the original case and quoting kept.
        return "NEXTVAL FOR " + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NextValExpression)) {
            return false;
        }
        NextValExpression that = (NextValExpression) o;
        // Compares normalized names, so two expressions whose stored names differ only in letter
        // case are equal.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName());
    }

    @Override
    public int hashCode() {
        // Hashes the normalized name, matching equals, so case variants land in the same bucket.
        return Objects.hash(getNormalizedName());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NextValExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(NextValExpression nextValExpression) {
        return new Builder(nextValExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;

        private Builder(NextValExpression nextValExpression) {
            if (nextValExpression == null) {
                return;
            }
            this.name = nextValExpression.name;
            this.node = nextValExpression.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public NextValExpression build() {
            // Always validates, so a builder left without a name, or given an unparseable one,
            // throws IllegalArgumentException.
            NextValExpression nextValExpression = new NextValExpression(false, false, name);
            nextValExpression.setASTNode(node);
            return nextValExpression;
        }
    }
}
