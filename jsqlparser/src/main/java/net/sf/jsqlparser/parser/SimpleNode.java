package net.sf.jsqlparser.parser;

/**
 * The span of SQL text a node was parsed from. Nodes only carry it; it never takes part in equality
 * or JSON.
 */
public class SimpleNode {

    private final int start;
    private final int end;

    public SimpleNode(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
