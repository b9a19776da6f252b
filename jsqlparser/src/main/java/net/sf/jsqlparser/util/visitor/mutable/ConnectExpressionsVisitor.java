package net.sf.jsqlparser.util.visitor.mutable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/// Visitor which transforms a select with multiple select items to a select with one select item
/// returning an expression created from the original select item expressions
///
/// for example: <body> SELECT A,B, C FROM Z</body>
///
/// will transform to
///
/// <body>SELECT A + B + C FROM Z</body>
///
/// when passing a supplier of an addition builder as a parameter
///
public class ConnectExpressionsVisitor extends BaseMutableVisitor {
    private String alias = "expr";

    private final List<SelectExpressionItem> itemsExpr = new LinkedList<>();
    private final Supplier<BinaryExpression.Builder> binaryExprSupplier;

    public ConnectExpressionsVisitor(final Supplier<BinaryExpression.Builder> binaryExprSupplier) {
        this.binaryExprSupplier = binaryExprSupplier;
    }
    public ConnectExpressionsVisitor(final Supplier<BinaryExpression.Builder> binaryExprSupplier, final String alias) {
        this.binaryExprSupplier = binaryExprSupplier;
        this.alias = alias;
    }
    @Override
    public PlainSelect visitSelect(final PlainSelect plainSelect) {
        final PlainSelect.Builder result = PlainSelect.builder(plainSelect);

        final List<SelectItem> items = new ArrayList<>();
        final int start = itemsExpr.size();
        for (final SelectItem item: plainSelect.getSelectItems()) {
            // Each item is recorded by visitSelectItem in select-list order. Only
            // SelectExpressionItems reach itemsExpr this way.
            item.accept(this);
        }
        final List<SelectExpressionItem> collected = new ArrayList<>(itemsExpr.subList(start, itemsExpr.size()));
        itemsExpr.subList(start, itemsExpr.size()).clear();
        // With fewer than two collected items, no combined item is added and the original
        // select list is kept.
        if(collected.size() > 1) {
            BinaryExpression.Builder binExpr = binaryExprSupplier.get();
            binExpr.withLeftExpression(collected.get(0).getExpression());
            // This builds a left-deep chain with a fresh builder per level. Example: A, B, C, D
            // becomes ((A op B) op C) op D.
            for (int i = 1; i < collected.size()-1; ++i) {
                binExpr.withRightExpression(collected.get(i).getExpression());
                final BinaryExpression.Builder nextBinExpr = binaryExprSupplier.get();
                nextBinExpr.withLeftExpression(binExpr.build());
                binExpr = nextBinExpr;
            }
            binExpr.withRightExpression(collected.get(collected.size() - 1).getExpression());
            // The single combined item carries the configured alias, "expr" by default.
            final SelectExpressionItem sei = SelectExpressionItem.selectItem(binExpr.build(), Alias.alias(alias));
            items.add(sei);
        } else {
            items.addAll(plainSelect.getSelectItems());
        }

        result.withSelectItems(items);

        return result.build();
    }

    @Override
    public SelectExpressionItem visitSelectItem(final SelectExpressionItem selectExpressionItem) {
        // The item is only recorded and returned unchanged; the select list is rebuilt in
        // visitSelect.
        itemsExpr.add(selectExpressionItem);
        return selectExpressionItem;
    }

}
