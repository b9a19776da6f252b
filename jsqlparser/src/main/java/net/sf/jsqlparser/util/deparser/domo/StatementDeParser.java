/*
 * Contract for deparsers that expose getSql, getFunctions and getPredicateColumns results, plus
 * two shared string constants.
 */
package net.sf.jsqlparser.util.deparser.domo;

import java.util.List;
import java.util.Set;

public interface StatementDeParser  {
    public static final String DOMO_PREFIX = "domo.";
    public static final String DOMO_KEY = "DOMO_Key";

    String getSql();
    List<String> getFunctions();
    Set<String> getPredicateColumns();

}
