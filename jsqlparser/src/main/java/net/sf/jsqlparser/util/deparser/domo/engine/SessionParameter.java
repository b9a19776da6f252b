package net.sf.jsqlparser.util.deparser.domo.engine;

import java.util.Objects;

/**
 * A session setting of an engine with its default. Ordered and compared by name only.
 */
public class SessionParameter implements Comparable<SessionParameter> {
    private final String name;
    private final String defaultValue;
    private final boolean quoteSessionValue;

    public SessionParameter(String name, String defaultValue, boolean quoteSessionValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.quoteSessionValue = quoteSessionValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The given value, or the default when it is null; wrapped in single quotes when this
     * parameter takes a quoted value. Null when both are null.
     */
    public String getValue(String sessionValue) {
        String value = sessionValue != null ? sessionValue : defaultValue;
        if (value == null || !quoteSessionValue) {
            return value;
        }
        return "'" + value + "'";
    }

    @Override
    public int compareTo(SessionParameter other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionParameter && name.equals(((SessionParameter) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
