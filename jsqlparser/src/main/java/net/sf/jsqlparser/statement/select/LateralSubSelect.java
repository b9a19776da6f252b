/*
 * Represents a LATERAL subquery used as a FROM item: a required subquery plus an optional alias
 * and an optional pivot. The constructor rejects a missing subquery, so every instance has one,
 * whether it is made directly, by Jackson or by the Builder. toString joins the parts in a fixed
 * order. equals and hashCode use all three fields but not the AST node. The Builder starts empty
 * or from a copy of an instance's fields and node, and build() sends them back through the
 * constructor.
 */
package net.sf.jsqlparser.statement.select;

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
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * LATERAL (SELECT ...) [alias].
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LateralSubSelect extends ASTNodeAccessImpl implements FromItem {

    /**
     * Never null once constructed; alias and pivot may be null.
     */
    protected final SubSelect subSelect;
    protected final Alias alias;
    protected final Pivot pivot;

    @JsonCreator
    public LateralSubSelect(@JsonProperty("subSelect") SubSelect subSelect, @JsonProperty("alias") Alias alias,
            @JsonProperty("pivot") Pivot pivot) {
        if (subSelect == null) {
            throw new IllegalArgumentException("illegal LateralSubSelect subSelect can't be null");
        }
        this.subSelect = subSelect;
        this.alias = alias;
        this.pivot = pivot;
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public FromItem accept(FromItemVisitor visitor) {
        return visitor.visitFromItem(this);
    }

    @Override
    public LateralSubSelect acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Whatever Alias.toString() returns is appended directly, with no space added here, while
        // the pivot gets its own leading space. For a subquery printing "(SELECT 1)" with no alias
        // and a pivot printing P, the result is "LATERAL (SELECT 1) P".
        return "LATERAL " + subSelect + (alias != null ? alias.toString() : "") + (pivot != null ? " " + pivot : "");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof LateralSubSelect that && that.canEqual(this)
                && Objects.equals(subSelect, that.subSelect) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subSelect, alias, pivot);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof LateralSubSelect;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(LateralSubSelect source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private SubSelect subSelect;
        private Alias alias;
        private Pivot pivot;

        private Builder() {
        }

        /**
         * Copying from null leaves every field null, so build() then throws for the missing
         * subquery.
         */
        private Builder(LateralSubSelect source) {
            if (source == null) {
                return;
            }
            this.subSelect = source.subSelect;
            this.alias = source.alias;
            this.pivot = source.pivot;
            this.node = source.node;
        }

        /**
         * The annotation flags this setter as required; separately, build() fails through the
         * constructor's null check when no subquery was set.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withSubSelect(SubSelect subSelect) {
            this.subSelect = subSelect;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        public Builder withPivot(Pivot pivot) {
            this.pivot = pivot;
            return this;
        }

        @Override
        public LateralSubSelect build() {
            // Carrying the node over keeps the link to the parse tree when an instance is rebuilt
            // from newBuilder().
            LateralSubSelect result = new LateralSubSelect(subSelect, alias, pivot);
            result.setASTNode(node);
            return result;
        }
    }
}
