/*
 * Represents an ALTER VIEW statement as an immutable node that holds the view and the SELECT body
 * that redefines it. The constructor rejects a null for either part. Jackson deserialization
 * reaches it through @JsonCreator and Builder.build calls it, so both paths enforce the same rule.
 * Visitors reach the node through the accept methods, and toString rebuilds the SQL text from the
 * two parts.
 */
package net.sf.jsqlparser.statement.create.view;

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
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.SelectBody;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlterView extends ASTNodeAccessImpl implements Statement {

    protected final Table view;
    protected final SelectBody selectBody;

    @JsonCreator
    public AlterView(@JsonProperty("view") Table view,
                     @JsonProperty("selectBody") SelectBody selectBody) {
        // The checks run here, not in the builder setters, so withView(null) is accepted and the
        // IllegalArgumentException only surfaces when build() calls this constructor.
        if (view == null) {
            throw new IllegalArgumentException("illegal AlterView view can't be null");
        }
        if (selectBody == null) {
            throw new IllegalArgumentException("illegal AlterView selectBody can't be null");
        }
        this.view = view;
        this.selectBody = selectBody;
    }

    public Table getView() {
        return view;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        // Returns whatever the visitor returns, so a visitor can hand back a different Statement
        // to stand in for this one.
        return visitor.visitStatement(this);
    }

    @Override
    public AlterView acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        // The mutable visitor's result is typed as AlterView, so a rewrite of this node must stay
        // an AlterView.
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Both parts are guaranteed non-null, so no null check is needed. Example: view v and a
        // body printing as SELECT a FROM t give ALTER VIEW v AS SELECT a FROM t.
        return "ALTER VIEW " + view + " AS " + selectBody;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the other object is an AlterView whose canEqual also accepts this one,
        // and both view and selectBody match.
        return this == o || o instanceof AlterView that && that.canEqual(this)
                && Objects.equals(view, that.view) && Objects.equals(selectBody, that.selectBody);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal instances hash alike.
        return Objects.hash(view, selectBody);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlterView;
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder pre-filled from this instance; building from it yields a new object
        // and leaves this final-field instance unchanged.
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(AlterView source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table view;
        private SelectBody selectBody;

        private Builder() {
        }

        /**
         * Copies references, not contents. A null source leaves an empty builder, and its build
         * throws because view and selectBody are still null.
         */
        private Builder(AlterView source) {
            if (source == null) {
                return;
            }
            this.view = source.view;
            this.selectBody = source.selectBody;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withView(Table view) {
            this.view = view;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_BODY)
        public Builder withSelectBody(SelectBody selectBody) {
            this.selectBody = selectBody;
            return this;
        }

        @Override
        public AlterView build() {
            AlterView result = new AlterView(view, selectBody);
            // Carries over the parser node copied from a source instance, or null for a builder
            // created from scratch.
            result.setASTNode(node);
            return result;
        }
    }
}
