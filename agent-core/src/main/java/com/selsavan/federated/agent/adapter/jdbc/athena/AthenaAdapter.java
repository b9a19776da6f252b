package com.selsavan.federated.agent.adapter.jdbc.athena;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverVersionValidator;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.presto.PrestoTranslator;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AthenaAdapter extends JDBCDriverAdapter<AthenaAdapterMetadata, AthenaAdapterRepository, PrestoTranslator> {

    protected static final String CONFIG_KEY_AWS_REGION = "aws-region";
    protected static final String CONFIG_KEY_ACCESS_KEY = "access-key";
    protected static final String CONFIG_KEY_SECRET_KEY = "secret-key";
    protected static final String CONFIG_KEY_S3_OUTPUT_LOCATION = "s3-output-location";
    protected static final String CONFIG_KEY_WORKGROUP = "workgroup";

    /**
     * Static, so it is built once and shared by every instance, clones included, and
     * getDriverVersionValidator always returns this same object.
     */
    private static JDBCDriverVersionValidator versionValidator = new JDBCDriverVersionValidator("Athena", 2, 0, 36);

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        if (AthenaAdapterMetadata.ATHENA_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructAthenaFederatedURL(configurations);
        } else {
            return super.constructJDBCURL(dataProviderType, configurations);
        }
    }

    private String constructAthenaFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Both keys are removed from the caller's map and user and password are added to it, so
        // the map changes in place; a missing key makes remove return null, and that null is what
        // gets put.
        String accessKey = configurations.remove(CONFIG_KEY_ACCESS_KEY);
        String secretKey = configurations.remove(CONFIG_KEY_SECRET_KEY);
        configurations.put("user", accessKey);
        configurations.put("password", secretKey);
        return new AthenaUrlBuilder()
                .databaseOptional()
                .build(configurations);
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        // intentionally empty
    }

    @Override
    public PrestoTranslator getNewSqlTranslator() {
        return new PrestoTranslator();
    }

    @Override
    public AthenaAdapterMetadata getNewAdapterMetadata() {
        return new AthenaAdapterMetadata(driver);
    }

    @Override
    public AthenaAdapterRepository getNewAdapterRepository() {
        return new AthenaAdapterRepository();
    }

    @Override
    protected JDBCDriverVersionValidator getDriverVersionValidator() {
        return versionValidator;
    }

    @Override
    public AthenaAdapter clone() {
        return new AthenaAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return null; // these connections don't need a hostname
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        return null; // these connections don't need a port
    }

    public AthenaAdapter(){
    }

    private AthenaAdapter(AthenaAdapter other) {
        super(other);
    }

    /**
     * JDBC URL builder for the Simba Athena Driver.
     * Appends AwsRegion, S3OutputLocation and Workgroup as semicolon-separated properties when present.
     */
    private class AthenaUrlBuilder extends JDBCUrlBuilder {

        public AthenaUrlBuilder() {
            super("jdbc:awsathena://");
        }

        @Override
        protected void appendHost(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {

            // Each key is removed whether or not its value is blank, so none of the three remains
            // in the map afterwards; with region us-east-1 and workgroup primary only, the text
            // added is AwsRegion=us-east-1;Workgroup=primary;.
            String region = configurations.remove(CONFIG_KEY_AWS_REGION);
            if (StringUtils.isNotBlank(region)) {
                url.append("AwsRegion=").append(sanitizeAthenaValue(region)).append(";");
            }

            String s3OutputLocation = configurations.remove(CONFIG_KEY_S3_OUTPUT_LOCATION);
            if (StringUtils.isNotBlank(s3OutputLocation)) {
                url.append("S3OutputLocation=").append(sanitizeAthenaValue(s3OutputLocation)).append(";");
            }

            String workgroup = configurations.remove(CONFIG_KEY_WORKGROUP);
            if (StringUtils.isNotBlank(workgroup)) {
                url.append("Workgroup=").append(sanitizeAthenaValue(workgroup)).append(";");
            }
        }

        /**
         * A semicolon would start another driver property, so it is refused the same way as ? and &.
         */
        private String sanitizeAthenaValue(String value) throws AgentIllegalConnectionException {
            // The semicolon check runs before the base sanitizeValue, so a value such as a;b
            // throws here and never reaches the shared sanitizing.
            if (value.contains(";")) {
                throw new AgentIllegalConnectionException("Invalid configuration: illegal ';' character.");
            }
            return sanitizeValue(value);
        }
    }

}
