package net.sf.jsqlparser.util.visitor;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.expression.AnalyticMutableVisitor;
import net.sf.jsqlparser.expression.CaseMutableVisitor;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.create.projection.ProjectionColumnDefinitionVisitor;
import net.sf.jsqlparser.statement.create.projection.SegmentationSpecVisitor;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.PlainSelectMutableVisitor;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationVisitor;

/**
 * The full mutable visitor method toolkit. Use this if you want to implement a complete visitor.
 */
public interface FullMutableVisitor extends JsqlMutableVisitor, FromItemVisitor, ExpressionVisitor, ItemsListVisitor,
        SelectVisitor, SelectItemVisitor, SetOperationVisitor, StatementVisitor, PlainSelectMutableVisitor,
        CaseMutableVisitor, AnalyticMutableVisitor, ProjectionColumnDefinitionVisitor, SegmentationSpecVisitor

{
}
