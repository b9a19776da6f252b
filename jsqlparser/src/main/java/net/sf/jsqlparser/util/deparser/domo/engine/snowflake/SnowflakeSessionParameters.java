package net.sf.jsqlparser.util.deparser.domo.engine.snowflake;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.TreeSet;

import net.sf.jsqlparser.util.deparser.domo.engine.SessionParameter;

/**
 * Snowflake session parameters the agent knows. Those with a default are set on every connection.
 */
public class SnowflakeSessionParameters {

    private static final ImmutableSet<SessionParameter> knownParameters;

    static {
        final Set<SessionParameter> parameters = new TreeSet<>();
        // Results of CURRENT_TIMESTAMP and TIMESTAMP_LTZ values are then given in UTC.
        parameters.add(new SessionParameter("TIMEZONE", "UTC", true));
        parameters.add(new SessionParameter("WEEK_START", null, false));
        parameters.add(new SessionParameter("QUOTED_IDENTIFIERS_IGNORE_CASE", null, false));
        knownParameters = ImmutableSet.copyOf(parameters);
    }

    public static Set<SessionParameter> getKnownParameters() {
        return knownParameters;
    }
}
