/*
 * Holds the fixed set of Databricks session parameters, built once when the class loads and then
 * shared by every caller of getKnownParameters. Each entry is made by param from a name, an
 * optional default and a quoting flag. Only TIMEZONE has a non-null default, and only
 * LEGACY_TIME_PARSER_POLICY sets the flag to true.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.databricks;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.TreeSet;

import net.sf.jsqlparser.util.deparser.domo.engine.SessionParameter;

public class DataBricksSessionParameters {

  private static final ImmutableSet<SessionParameter> knownParameters;

  static {
    // A TreeSet with no comparator keeps entries in SessionParameter's natural order and needs
    // SessionParameter to be Comparable; entries that compare equal collapse into one.
    final Set<SessionParameter> parameters = new TreeSet<>();
    parameters.add(param("ANSI_MODE", null, false));
    parameters.add(param("ENABLE_PHOTON", null, false));
    parameters.add(param("LEGACY_TIME_PARSER_POLICY", null, true));
    parameters.add(param("MAX_PARTITION_BYTES", null, false));
    parameters.add(param("READ_ONLY_EXTERNAL_METASTORE", null, false));
    parameters.add(param("TIMEZONE", "UTC", false));
    parameters.add(param("USE_CACHED_RESULT", null, false));
    // ImmutableSet.copyOf keeps the sorted iteration order, and the shared set throws
    // UnsupportedOperationException on any change.
    knownParameters = ImmutableSet.copyOf(parameters);
  }

  /** Returns a tailor-made data structure for known session parameters for this sql engine. */
  public static Set<SessionParameter> getKnownParameters() {
    return knownParameters;
  }

  private static SessionParameter param(
      String name, String defaultValue, boolean quoteSessionValue) {
    return new SessionParameter(name, defaultValue, quoteSessionValue);
  }
}
