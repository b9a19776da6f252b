/*
 * Supplies JDBC connection settings as one value object: an implementer returns a JdbcParams from
 * getJdbcParams, and callers read the server-certificate, trust-store and metadata-limit settings
 * through its getters. JdbcParams sets all five fields once in its constructor and has no setters.
 * Its equals, hashCode and toString cover the same five fields, so two instances built from the
 * same arguments compare equal and hash alike.
 */
package com.selsavan.federated.agent.adapter;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public interface JdbcParamProvider {
    JdbcParams getJdbcParams();

    public static class JdbcParams {
        private String trustServerCertificate;
        private String trustStorePath;
        private String trustStorePassword;
        private int maxMetadataThreads;
        private int maxMetadataCount;

        /**
         * Stores each argument as given, with no checks, so null strings and any int value,
         * including zero or negatives, are accepted.
         */
        public JdbcParams(String trustServerCertificate, String trustStorePath, String trustStorePassword, int maxMetadataThreads,
                          int maxMetadataCount) {
            this.trustServerCertificate = trustServerCertificate;
            this.trustStorePath = trustStorePath;
            this.trustStorePassword = trustStorePassword;
            this.maxMetadataThreads = maxMetadataThreads;
            this.maxMetadataCount = maxMetadataCount;
        }

        public String getTrustServerCertificate() {
            return trustServerCertificate;
        }

        public String getTrustStorePath() {
            return trustStorePath;
        }

        public String getTrustStorePassword() {
            return trustStorePassword;
        }

        public int getMaxMetadataThreads() {
            return maxMetadataThreads;
        }

        public int getMaxMetadataCount() {
            return maxMetadataCount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            // Comparing classes rather than using instanceof means an instance of a subclass never
            // equals a plain JdbcParams, even with identical fields.
            if ((null == o) || (getClass() != o.getClass()))
                return false;
            JdbcParams that = (JdbcParams) o;
            // EqualsBuilder treats two null strings as equal and compares the int limits by value.
            return new EqualsBuilder()
                    .append(trustServerCertificate, that.trustServerCertificate)
                    .append(trustStorePath, that.trustStorePath)
                    .append(trustStorePassword, that.trustStorePassword)
                    .append(maxMetadataThreads, that.maxMetadataThreads)
                    .append(maxMetadataCount, that.maxMetadataCount)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields that equals compares, keeping equal objects at equal hash
            // codes as hash-based collections require.
            return Objects.hash(trustServerCertificate, trustStorePath, trustStorePassword, maxMetadataThreads, maxMetadataCount);
        }

        @Override
        public String toString() {
            return new StringBuilder("[")
                    .append("trustServerCertificate=").append(trustServerCertificate)
                    .append(",trustStorePath=").append(trustStorePath)
                    .append(",trustStorePassword=").append(trustStorePassword)
                    .append(",maxMetadataThreads=").append(maxMetadataThreads)
                    .append(",maxMetadataCount=").append(maxMetadataCount)
                    .append("]")
                    .toString();
        }
    }
}
