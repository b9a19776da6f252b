/*
 * Static argument checks that throw IllegalArgumentException with readable messages, used by the
 * query classes to reject null inputs when objects are built.
 */
package com.selsavan.datashared.mdx.util;

import com.selsavan.datashared.mdx.MDXExpression;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class ExpressionUtil {
	private static boolean stringIsNullOrBlank(String string) {
		return string == null || string.trim().isEmpty();
	}

	public static void requireOneNonNullExpression(MDXExpression... mdxExpressions) {
		// A null message makes the overload below fall back to its default text.
		requireOneNonNullExpression(null, mdxExpressions);
	}

	public static void requireOneNonNullExpression(String errorMessage, MDXExpression... mdxExpressions) {
		// Counts the non-null arguments; exactly one must remain, so (x, null) passes while (null,
		// null) or (x, y) throw.
		if (Stream.of(mdxExpressions).filter(Objects::nonNull).count() != 1) {
			// Null or blank messages use the default text.
			throw new IllegalArgumentException(stringIsNullOrBlank(errorMessage) ? "Expected exactly one expression to be non-null!" : errorMessage);
		}
	}

	public static <T> T requireNonNull(T object, String name) {
		// The name is checked first, so a blank name throws even when the object itself is
		// non-null.
		if (stringIsNullOrBlank(name)) {
			throw new IllegalArgumentException("A non-null, non-blank `name` argument must be provided.");
		}
		// Returns the same object, letting constructors check and assign in one step.
		return Optional.ofNullable(object).orElseThrow(() -> new IllegalArgumentException("Expected `" + name + "` to not be null!"));
	}

	public static <T> List<T> requireNonNullNonEmptyList(List<T> list, String name) {
		List<T> nonNullMdxExpressions = requireNonNull(list, name);
		// Rejects an empty list and any list holding a null element; the list itself is returned
		// unchanged.
		if (nonNullMdxExpressions.isEmpty() || nonNullMdxExpressions.stream().anyMatch(Objects::isNull)) {
			throw new IllegalArgumentException("Expected `" + name + "` to contain non-null values and not be empty!");
		}
		return nonNullMdxExpressions;
	}
}
