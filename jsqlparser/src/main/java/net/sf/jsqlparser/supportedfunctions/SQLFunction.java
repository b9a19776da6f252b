package net.sf.jsqlparser.supportedfunctions;

/**
 * A platform function with the number of parameters it accepts and whether it aggregates rows.
 */
public class SQLFunction {

    private final int minParams;
    private final int maxParams;
    private final boolean aggregation;

    /**
     * maxParams is Integer.MAX_VALUE for a function that takes any number from minParams on.
     */
    public SQLFunction(int minParams, int maxParams, boolean aggregation) {
        this.minParams = minParams;
        this.maxParams = maxParams;
        this.aggregation = aggregation;
    }

    public boolean checkParamCountValid(int count) {
        return count >= minParams && count <= maxParams;
    }

    public boolean isAggregation() {
        return aggregation;
    }
}
