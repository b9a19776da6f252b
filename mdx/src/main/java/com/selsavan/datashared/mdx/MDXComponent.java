package com.selsavan.datashared.mdx;

/**
 * Every node renders by appending to one shared builder instead of returning its own string.
 */
public interface MDXComponent {
   /**
    * Appends this component's MDX representation to {@code stringBuilder}.
    *
    * @param stringBuilder the {@link StringBuilder} to append MDX to
    */
   void toMdx(StringBuilder stringBuilder);
}
