/*
 * Represents a CREATE VIEW statement as an immutable node that pairs the view name with the full
 * Select defining it. Construction fails unless both are present, and this check covers Jackson
 * deserialization through @JsonCreator as well as Builder.build. Callers read the parts through
 * getters, dispatch on the node through the three accept methods, and get back SQL text from
 * toString. newBuilder copies an instance into a Builder so a variant can be built with some parts
 * replaced.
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
import net.sf.jsqlparser.statement.select.Select;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateView extends ASTNodeAccessImpl implements Statement {

    protected final Table view;
    protected final Select select;

    @JsonCreator
    public CreateView(@JsonProperty("view") Table view,
                      @JsonProperty("select") Select select) {
        // Validation lives only here; builder setters accept nulls, so a builder missing view or
        // select fails with IllegalArgumentException at build().
        if (view == null) {
            throw new IllegalArgumentException("illegal CreateView view can't be null");
        }
        if (select == null) {
            throw new IllegalArgumentException("illegal CreateView select can't be null");
        }
        this.view = view;
        this.select = select;
    }

    public Table getView() {
        return view;
    }

    public Select getSelect() {
        return select;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        // The visitor's return value is passed back unchanged, which lets a visitor replace this
        // statement.
        return visitor.visitStatement(this);
    }

    @Override
    public CreateView acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: view v with a select printing as SELECT * FROM t produces CREATE VIEW v AS
        // SELECT * FROM t; neither part can be null here.
        return "CREATE VIEW " + view + " AS " + select;
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is asked of the other object so that equality holds both ways, and view and
        // select must both match.
        return this == o || o instanceof CreateView that && that.canEqual(this)
                && Objects.equals(view, that.view) && Objects.equals(select, that.select);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping the two consistent.
        return Objects.hash(view, select);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CreateView;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CreateView source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table view;
        private Select select;

        private Builder() {
        }

        /**
         * Shares the source's parts by reference. A null source returns an empty builder whose
         * build will fail the constructor's null checks.
         */
        private Builder(CreateView source) {
            if (source == null) {
                return;
            }
            this.view = source.view;
            this.select = source.select;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withView(Table view) {
            this.view = view;
            return this;
        }

        /**
         * Both setters are marked required, matching the two null checks in the constructor.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withSelect(Select select) {
            this.select = select;
            return this;
        }

        @Override
        public CreateView build() {
            CreateView result = new CreateView(view, select);
            // Reattaches the parser node from the copied instance, so a rebuilt statement keeps
            // its link to the parse tree; a fresh builder passes null.
            result.setASTNode(node);
            return result;
        }
    }
}
