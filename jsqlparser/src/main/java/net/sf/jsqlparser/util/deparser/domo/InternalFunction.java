/*
 * Holds a function call's name, parameters and flags in mutable public fields, so a rewrite can
 * edit them in place or swap the whole call for another expression. The constructor reads the
 * fields from a FunctionBase. setReplacement then clears the call state, and isReplaced and
 * getReplacement expose the substitute.
 */
package net.sf.jsqlparser.util.deparser.domo;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;

/**
 * Intermediate function representation used for function rewrites
 */
public class InternalFunction {
    public String castType = "";
    public String asCastType = "";
    public String functionName;
    /**
     * Captured once at construction, so it survives setReplacement nulling functionName.
     */
    public final String originalFunctionNameUpperCase;
    /**
     * Holds what the source returned without copying it, and is null after setReplacement.
     */
    public ExpressionList parameters;
    public boolean requiresParenthesis = true;
    /**
     * Stays null unless the source had using parameters; then it is a separate HashMap, so edits
     * here leave the source's map alone.
     */
    public Map<String, Expression> usingParameters;
    public boolean distinct = false;
    public boolean escaped = false;
    public boolean isApproximate = false;
    public boolean isAllColumns = false;
    public boolean atTimeZone = false;
    // once set, parameters are cleared and functionName will be null
    private Expression replacement = null;

    public InternalFunction(FunctionBase f) {
        this.functionName = f.getName();
        this.originalFunctionNameUpperCase = functionName.toUpperCase();
        this.parameters = f.getParameters();
        this.distinct = f.isDistinct();
        this.escaped = f.isEscaped();
        this.isAllColumns = f.isAllColumns();
        if (!f.getUsingParameters().isEmpty()) {
            Map<String, Expression> copy = Maps.newHashMap();
            f.getUsingParameters().forEach(copy::put);
            this.usingParameters = copy;
        }
    }

    public ExpressionList getParameters() {
        return parameters;
    }

    /**
     * Empty when i is at or past the count, e.g. two parameters and i = 2; a negative i passes the
     * size test and fails in get.
     */
    public Optional<Expression> getParameter(int i) {
        var parameter = Optional.<Expression>empty();
        if (parameters.getExpressions().size() > i) {
            parameter = Optional.of((Expression) parameters.getExpressions().get(i));
        }
        return parameter;
    }

    /**
     * Passing null clears the same state but leaves isReplaced false.
     */
    public void setReplacement(Expression replacement) {
        this.replacement = replacement;
        this.parameters = null;
        this.usingParameters = null;
        this.distinct = false;
        this.escaped = false;
        this.isApproximate = false;
        this.isAllColumns = false;
        this.functionName = null;
    }

    public boolean isReplaced() {
        return replacement != null;
    }

    public Expression getReplacement() {
        return replacement;
    }
}
