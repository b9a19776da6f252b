package net.sf.jsqlparser.parser;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of the nodes that remember where they were parsed from.
 */
public abstract class ASTNodeAccessImpl {

    protected transient SimpleNode node;

    @JsonIgnore
    public SimpleNode getASTNode() {
        return node;
    }

    public void setASTNode(SimpleNode node) {
        this.node = node;
    }

    public boolean canEqual(Object o) {
        return o != null && o.getClass() == getClass();
    }
}
