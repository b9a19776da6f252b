/*
 * Maps each operator to the token MDXOperator writes. Several share a token, such as + for UNION,
 * POSITIVE, ADD and CONCATENATE, or * for CROSSJOIN and MULTIPLY, so only the constant tells them
 * apart.
 */
package com.selsavan.datashared.mdx.operator;

/**
 * The MDX operators and the token each renders as.
 */
public enum Operator {
	UNION("+"),
	EXCEPT("-"),
	CROSSJOIN("*"),
	RANGE(":"),
	NEGATIVE("-"),
	POSITIVE("+"),
	ADD("+"),
	SUBTRACT("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	POWER("^"),
	AND("AND"),
	OR("OR"),
	XOR("XOR"),
	NOT("NOT"),
	IS("IS"),
	EQUAL_TO("="),
	NOT_EQUAL_TO("<>"),
	GREATER_THAN(">"),
	GREATER_THAN_OR_EQUAL_TO(">="),
	LESS_THAN("<"),
	LESS_THAN_OR_EQUAL_TO("<="),
	CONCATENATE("+");

	private final String symbol;

	Operator(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
