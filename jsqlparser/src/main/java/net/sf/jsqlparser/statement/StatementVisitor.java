/*
 * Declares one visit overload per statement class. Each statement's accept selects the matching
 * overload at compile time by passing `this`. Every overload returns a Statement, so a visitor may
 * return the same node, a rebuilt copy, or a statement of another class. Nodes that wrap other
 * statements (Statements, Block, ExplainStatement) are delivered as themselves. Descending into
 * their children is left to the implementation.
 */
package net.sf.jsqlparser.statement;

import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.projection.CreateProjection;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.view.AlterView;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.values.ValuesStatement;

/**
 * Typed entry per statement kind; the result may be a statement of another class.
 */
public interface StatementVisitor {

    /**
     * Comment is the SQL statement node from the comment package, not a source-code comment.
     */
    Statement visitStatement(Comment comment);

    Statement visitStatement(Commit commit);

    Statement visitStatement(Delete delete);

    Statement visitStatement(Update update);

    Statement visitStatement(Insert insert);

    Statement visitStatement(Replace replace);

    Statement visitStatement(Drop drop);

    Statement visitStatement(Truncate truncate);

    Statement visitStatement(CreateIndex createIndex);

    Statement visitStatement(CreateTable createTable);

    Statement visitStatement(CreateView createView);

    Statement visitStatement(AlterView alterView);

    Statement visitStatement(Alter alter);

    /**
     * The statement list arrives as one node, and the implementation decides whether to visit each
     * member.
     */
    Statement visitStatement(Statements stmts);

    Statement visitStatement(Execute execute);

    Statement visitStatement(SetStatement set);

    Statement visitStatement(ShowStatement show);

    Statement visitStatement(Merge merge);

    /**
     * A Select also appears inside ExplainStatement, but that path reaches only the explain
     * overload unless the implementation visits getStatement() itself.
     */
    Statement visitStatement(Select select);

    Statement visitStatement(Upsert upsert);

    Statement visitStatement(UseStatement use);

    /**
     * Block.accept passes the block only. Its inner Statements reach a visitor only if the
     * implementation forwards getStatements().
     */
    Statement visitStatement(Block block);

    Statement visitStatement(ValuesStatement values);

    Statement visitStatement(DescribeStatement describe);

    Statement visitStatement(ExplainStatement explain);

    Statement visitStatement(CreateProjection createProjection);
}
