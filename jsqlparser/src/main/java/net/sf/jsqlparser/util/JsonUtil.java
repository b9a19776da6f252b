package net.sf.jsqlparser.util;

public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Value filter for properties that default to true: Jackson leaves the property out when
     * equals answers true, so only false is written.
     */
    public static class TrueFilter {

        @Override
        public boolean equals(Object obj) {
            return Boolean.TRUE.equals(obj);
        }

        @Override
        public int hashCode() {
            return Boolean.TRUE.hashCode();
        }
    }
}
