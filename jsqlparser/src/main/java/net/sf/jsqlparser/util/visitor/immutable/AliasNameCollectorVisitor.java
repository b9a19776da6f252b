/*
 * Collects the distinct, unescaped alias names of select expression items met during traversal
 * into a set that grows across visits and is returned by reference.
 */
package net.sf.jsqlparser.util.visitor.immutable;

import java.util.HashSet;
import java.util.Set;

import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.visitor.BaseVisitor;

public class AliasNameCollectorVisitor extends BaseVisitor {
    Set<String> aliases = new HashSet<>();

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) {
        // Null, empty and empty-backtick aliases are skipped, but the inherited visit below still
        // runs so nested items are reached.
        if (selectExpressionItem.getAlias() != null && selectExpressionItem.getAlias().getName() != null
                && !"".equals(selectExpressionItem.getAlias().getName())
                && !"``".equals(selectExpressionItem.getAlias().getName())) {
            aliases.add(JsqlUtil.unescapeName(selectExpressionItem.getAlias().getName()));
        }
        super.visit(selectExpressionItem);
    }

    public Set<String> getAliases() {
        return aliases;
    }

}
