/*
 * Traverses a Select and records two flags from the ValidatedJsqlObject nodes it meets: whether
 * any was pre-validated, and whether any is not yet validated. Each overridden visit first lets
 * BaseVisitor descend into the node, then folds that node's own state into the flags. Once the
 * traversal returns, the flags cover the whole tree. The static entry point uses a fresh visitor
 * per call, and if either flag is set it returns a Select rebuilt through its builder instead of
 * the original.
 */
package net.sf.jsqlparser.util.visitor;

import javax.annotation.Nullable;

import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.SetStatement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.First;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.Skip;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * Visitors that inspect the SQL expression for given objects. These methods make use of the {@link ValidatedJsqlObject}
 * interface to record that at least one object has been preValidated or still needs validation. In this case, the
 * select is rebuilt through its builder.
 */
public class JsqlValidationInfoVisitor extends BaseVisitor {

    /**
     * Set once any visited node reports isPreValidated(); it is never reset, so it keeps
     * accumulating if the instance visits more than one tree.
     */
    private boolean atLeastOnePreValidatedObject;
    /**
     * Set once any visited node reports isValidated() as false; like the other flag, it only ever
     * moves from false to true.
     */
    private boolean needsValidation;

    /**
     * Check if a {@link Select} expression needs to be rebuilt based on the validation state of the included objects.
     * The inbound Select object is not modified.
     *
     * @param select the (to be checked) select expression
     * @return a rebuilt select if needed, otherwise the given select
     */
    @Nullable
    public static Select validateIfPreValidated(@Nullable Select select) {
        if (select != null) {
            // A new visitor per call keeps flags from earlier selects out of this result.
            JsqlValidationInfoVisitor valVisitor = new JsqlValidationInfoVisitor();
            select.acceptJsqlVisitor(valVisitor);
            // Example: if every node is validated and none is pre-validated, both flags stay false
            // and the same instance is returned; a single unvalidated Column sets needsValidation
            // and forces the rebuild.
            if (valVisitor.isAtLeastOnePreValidatedObject() || valVisitor.isNeedsValidation()) {
                return select.newBuilder().build();
            }
        }
        // A null select is returned as null without any traversal.
        return select;
    }

    public boolean isAtLeastOnePreValidatedObject() {
        return atLeastOnePreValidatedObject;
    }

    public boolean isNeedsValidation() {
        return needsValidation;
    }

    /**
     * The inherited traversal runs before this node's state is read, and the logical-or keeps each
     * flag true once set, so a later validated node cannot clear it.
     */
    private void visitValidatedObject(ValidatedJsqlObject obj, Runnable superVisit) {
        superVisit.run();
        atLeastOnePreValidatedObject = atLeastOnePreValidatedObject || obj.isPreValidated();
        needsValidation = needsValidation || !obj.isValidated();
    }

    /**
     * Every override below follows this pattern; node types not overridden here are still
     * traversed by BaseVisitor but do not change either flag.
     */
    @Override
    public void visit(Alias obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(AnalyticExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    /**
     * ColDataType is a type node rather than an expression, yet it feeds the same two flags.
     */
    @Override
    public void visit(ColDataType obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(CollateExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(Column obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(DateTimeLiteralExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(ExtractExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(First obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(FixedExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(Function obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(HexValue obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(IntervalExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(JdbcNamedParameter obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(JsonExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(KeepExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(LikeExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(MySQLGroupConcat obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(MySQLIndexHint obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(NextValExpression obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(SetStatement.NameExpr obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(Skip obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(StringValue obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(Table obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(UserVariable obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(ValuesList obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }

    @Override
    public void visit(WithItem obj) {
        visitValidatedObject(obj, () -> super.visit(obj));
    }
}
