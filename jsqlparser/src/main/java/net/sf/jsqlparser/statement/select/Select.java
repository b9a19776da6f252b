/*
 * Models a SELECT statement as an immutable pair of WITH items and a query body, and prints it
 * back as SQL with the WITH clause in front of the body. A Select is made by its JSON-annotated
 * constructor or through Builder, whose build() first constructs the statement and then lets a
 * validation-info visitor scan the tree. When that scan finds a pre-validated node, the WITH items
 * and body are passed through Revalidator, a mutable visitor returning rebuilt nodes, and a new
 * Select is assembled from them. The parser node held by the builder is attached last.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;
import net.sf.jsqlparser.util.visitor.JsqlValidationInfoVisitor;

/**
 * A SELECT statement: "[WITH w AS (...), ...] body".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Select extends ASTNodeAccessImpl implements Statement {

    /**
     * Both fields are final and the list is immutable, so a Select never changes after
     * construction; edits go through newBuilder().
     */
    protected final ImmutableList<WithItem> withItemsList;
    protected final SelectBody selectBody;

    @JsonCreator
    public Select(@JsonProperty("withItemsList") List<WithItem> withItemsList,
                  @JsonProperty("selectBody") SelectBody selectBody) {
        // The body is the only checked argument, so Builder.build() throws here when
        // withSelectBody was never called.
        if (selectBody == null) {
            throw new IllegalArgumentException("illegal Select select body can't be null");
        }
        this.withItemsList = ImmutableUtil.toImmutable(withItemsList);
        this.selectBody = selectBody;
    }

    public ImmutableList<WithItem> getWithItemsList() {
        return withItemsList;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Select acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The WITH prefix carries its own trailing space, so the body follows directly after it.
        return withPrefix(withItemsList) + selectBody;
    }

    /**
     * "WITH a AS (...), b AS (...) " or "" when there are no WITH items.
     */
    static String withPrefix(List<WithItem> withItems) {
        // Example: items a and b give "WITH " + a + ", " + b + " ", then the body; an empty list
        // gives "" and the body alone. The list must be non-null, since isEmpty is called on it.
        return withItems.isEmpty() ? ""
                : "WITH " + withItems.stream().map(WithItem::toString).collect(Collectors.joining(", ")) + " ";
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is asked of the other object so that a subclass overriding it can refuse to
        // equal a plain Select, keeping equals symmetric; the parser node is not compared.
        return this == o || o instanceof Select that && that.canEqual(this)
                && Objects.equals(withItemsList, that.withItemsList)
                && Objects.equals(selectBody, that.selectBody);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal selects hash alike.
        return Objects.hash(withItemsList, selectBody);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Select;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Select source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<WithItem> withItemsList;
        private SelectBody selectBody;

        private Builder() {
        }

        /**
         * A null source leaves every field null, the same as builder(); otherwise the existing
         * list and body instances are reused by reference.
         */
        private Builder(Select source) {
            if (source == null) {
                return;
            }
            this.withItemsList = source.withItemsList;
            this.selectBody = source.selectBody;
            this.node = source.node;
        }

        public Builder withWithItemsList(List<WithItem> withItemsList) {
            this.withItemsList = withItemsList;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_BODY)
        public Builder withSelectBody(SelectBody selectBody) {
            this.selectBody = selectBody;
            return this;
        }

        /**
         * When any node of the tree is pre-validated (read from JSON with "v" set), the children
         * are rebuilt through their builders, which validates them again. Trees without such nodes
         * are kept as given, so nodes built unsafe on purpose stay untouched.
         */
        @Override
        public Select build() {
            // A first Select is built so the validation-info visitor can walk the complete tree,
            // WITH items and body, before anything is rebuilt.
            Select result = new Select(withItemsList, selectBody);
            JsqlValidationInfoVisitor info = new JsqlValidationInfoVisitor();
            result.acceptJsqlVisitor(info);
            if (info.isAtLeastOnePreValidatedObject()) {
                Revalidator revalidator = new Revalidator();
                // Each WITH item goes through the revalidator's visit method and the body through
                // its SelectVisitor accept; both return replacement nodes that form a second
                // Select.
                result = new Select(result.withItemsList.stream().map(revalidator::visit).collect(Collectors.toList()),
                        result.selectBody.accept(revalidator));
            }
            // The parser node is set only on the final instance, so it survives the rebuild in the
            // pre-validated branch.
            result.setASTNode(node);
            return result;
        }
    }

    /**
     * Rebuilds every node. The base visitor already rebuilds composite nodes through build(); the
     * validated leaves it returns unchanged are rebuilt here when pre-validated.
     */
    private static final class Revalidator extends BaseMutableVisitor {

        @Override
        public Alias visit(Alias alias) {
            // Only a pre-validated alias is copied through its builder, which checks its fields
            // again; any other alias comes back as the same instance.
            return alias.isPreValidated() ? Alias.builder(alias).build() : alias;
        }

        /**
         * Same pattern as for Alias: rebuild via builder(x).build() when isPreValidated() is true,
         * otherwise return the node unchanged.
         */
        @Override
        public ColDataType visit(ColDataType colDataType) {
            return colDataType.isPreValidated() ? ColDataType.builder(colDataType).build() : colDataType;
        }

        @Override
        public DateTimeLiteralExpression visit(DateTimeLiteralExpression expression) {
            return expression.isPreValidated() ? DateTimeLiteralExpression.builder(expression).build() : expression;
        }

        @Override
        public HexValue visit(HexValue hexValue) {
            return hexValue.isPreValidated() ? HexValue.builder(hexValue).build() : hexValue;
        }

        @Override
        public JdbcNamedParameter visit(JdbcNamedParameter parameter) {
            return parameter.isPreValidated() ? JdbcNamedParameter.builder(parameter).build() : parameter;
        }

        @Override
        public MySQLIndexHint visit(MySQLIndexHint indexHint) {
            return indexHint.isPreValidated() ? MySQLIndexHint.builder(indexHint).build() : indexHint;
        }

        @Override
        public NextValExpression visit(NextValExpression expression) {
            return expression.isPreValidated() ? NextValExpression.builder(expression).build() : expression;
        }

        @Override
        public StringValue visit(StringValue stringValue) {
            return stringValue.isPreValidated() ? StringValue.builder(stringValue).build() : stringValue;
        }

        @Override
        public UserVariable visit(UserVariable userVariable) {
            return userVariable.isPreValidated() ? UserVariable.builder(userVariable).build() : userVariable;
        }
    }
}
