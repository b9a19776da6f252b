package net.sf.jsqlparser.expression;

/**
 * Which window parts an analytic call prints: OVER (...), WITHIN GROUP (...), or both.
 */
public enum AnalyticType {
    OVER,
    WITHIN_GROUP,
    WITHIN_GROUP_OVER
}
