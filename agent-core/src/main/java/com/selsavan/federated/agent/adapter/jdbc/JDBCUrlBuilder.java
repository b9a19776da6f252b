package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class JDBCUrlBuilder {
	
	public static final String CONFIG_KEY_URL = "url";
	public static final String CONFIG_KEY_HOST = "host";
	public static final String CONFIG_KEY_SERVER = "server";
	public static final String CONFIG_KEY_PORT = "port";
	public static final String CONFIG_KEY_DATABASE = "database";
	
	//configuration keys that are never allowed, neither as keys nor inside values
	public static final Set<String> ILLEGAL_CONFIG_KEYS = Set.of(
        "autodeserialize", 
        "clientrerouteserverlistjndicontext",
        "clientrerouteserverlistjndiname",
        "socketfactory",
        "socketfactoryarg");

	protected String jdbcPrefix;
	private String hostKey = CONFIG_KEY_HOST;
	private boolean hostRequired = true;
	/**
	 * Tri-state rule: TRUE means a database is required, null means it is optional, and FALSE
	 * means it is ignored, left in the map and not appended.
	 */
	private Boolean databaseRequired = Boolean.TRUE;
	private Integer defaultPort;
	private boolean portIncluded = true;
	private String databaseSeparator = "/";
	private String parametersSeparator = "?";
	private String individualParameterSeparator = "&";
	private String individualParameterValueSeparator = "=";

	/**
	 * This is a HashSet, so parameters appear in the URL in hash order, not in the order they were
	 * allowed.
	 */
	private Set<String> allowedURLParameters = new HashSet<>();
	//map of lower-case key to the actual key
	private Map<String, String> allowedURLParametersLower = new HashMap<>();

	
	public JDBCUrlBuilder(String jdbcPrefix) {
		this.jdbcPrefix = jdbcPrefix;
	}
	
	public JDBCUrlBuilder withAlternateHostKey(String alternateHostKey) {
		this.hostKey = alternateHostKey;
		return this;
	}
	
	public JDBCUrlBuilder hostOptional() {
		this.hostRequired = false;
		return this;
	}
	
	public JDBCUrlBuilder databaseOptional() {
		this.databaseRequired = null;
		return this;
	}
	
	public JDBCUrlBuilder databaseIgnored() {
		this.databaseRequired = Boolean.FALSE;
		return this;
	}
	
	public JDBCUrlBuilder withDefaultPort(int defaultPort) {
		this.defaultPort = defaultPort;
		return this;
	}
	
	public JDBCUrlBuilder portIgnored() {
		this.portIncluded = false;
		return this;
	}

	public JDBCUrlBuilder withDatabaseSeparator(String databaseSeparator) {
		this.databaseSeparator = databaseSeparator;
		return this;
	}
	
	public JDBCUrlBuilder withParametersSeparator(String parametersSeparator) {
		this.parametersSeparator = parametersSeparator;
		return this;
	}
	
	public JDBCUrlBuilder withIndividualParameterSeparator(String individualParameterSeparator) {
		this.individualParameterSeparator = individualParameterSeparator;
		return this;
	}

	public JDBCUrlBuilder withIndividualParameterValueSeparator(String individualParameterValueSeparator) {
		this.individualParameterValueSeparator = individualParameterValueSeparator;
		return this;
	}
	
	public JDBCUrlBuilder allowURLParameters(String ... newAllowedURLParameter) {
		if (null != newAllowedURLParameter) {
			for (String allowedURLParameter : newAllowedURLParameter) {
				// Matches case-insensitively, so "SocketFactory" is refused as well.
				if (ILLEGAL_CONFIG_KEYS.contains(allowedURLParameter.toLowerCase())) {
					throw new IllegalArgumentException("Parameter '" + allowedURLParameter + "' has been explicitly marked as illegal and cannot be allowed.");
				}
				if (StringUtils.isNotBlank(allowedURLParameter)) {
					allowedURLParameters.add(allowedURLParameter.trim());
					// The lower-case map lets injected parameter names match regardless of case,
					// while still being stored and emitted with the spelling that was declared
					// here.
					allowedURLParametersLower.put(allowedURLParameter.trim().toLowerCase(), allowedURLParameter.trim());
				}
			}
		}
		return this;
	}
	
	public String build(Map<String, String> configurations) throws AgentIllegalConnectionException {
		// The order of these calls matters. Host and database extraction may add entries that
		// appendParameters then consumes, and the leftover check must run last so that it only
		// sees keys not already placed in the URL.
		StringBuilder url = new StringBuilder(jdbcPrefix);		
		appendHost(configurations, url);
		appendPort(configurations, url);
		appendDatabase(configurations, url);
		appendParameters(configurations, url);
		checkRemainingConfigurations(configurations);
		return url.toString();
	}
	
	protected void appendHost(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {
		// The host is removed so it is not later inspected as a leftover; if it is blank and
		// hostRequired is false, nothing is appended.
		String host = configurations.remove(hostKey);
		if(StringUtils.isBlank(host)) {
			if(hostRequired) {
				throw new AgentIllegalConnectionException(StringUtils.capitalize(hostKey) + " is required.");
			}
		} else {
			// For example, host "db.local?ssl=true" with "ssl" allowed becomes "db.local", and
			// ssl=true is added to the map. With no allowed parameters the value is left as is and
			// sanitizeValue then throws on the "?".
			host = extractInjectedParameters(host, configurations);
			url.append(sanitizeValue(host).trim());
		}
	}
	
	protected void appendPort(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {
		if(portIncluded) {
			String port = configurations.remove(CONFIG_KEY_PORT);
			if(StringUtils.isNotBlank(port)) {
				try {
					// Parsing and re-appending normalizes the port, so " 05432 " becomes ":5432";
					// non-numeric text is rejected. A blank port falls back to defaultPort when
					// one is set.
					url.append(":").append(Integer.parseInt(port.trim()));
				} catch(NumberFormatException ex) {
					throw new AgentIllegalConnectionException("Port is not a legal integer: " + port);
				}
			} else if(null != defaultPort) {
				url.append(":").append(defaultPort);
			}
		}
	}
	
	protected void appendDatabase(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {
		String database;
		// When the database is ignored it is only read, not removed, so
		// checkRemainingConfigurations still screens it.
		if(Boolean.FALSE.equals(databaseRequired)) {
			database = configurations.get(CONFIG_KEY_DATABASE);
		} else {
			database = configurations.remove(CONFIG_KEY_DATABASE);
		}
		
		if(StringUtils.isBlank(database)) {
			// Only TRUE throws; in optional mode (null) a blank database simply appends nothing.
			if(Boolean.TRUE.equals(databaseRequired) ) {
				throw new AgentIllegalConnectionException("Database is required.");
			}
		} else if(!Boolean.FALSE.equals(databaseRequired)) {
			database = extractInjectedParameters(database, configurations);
			url.append(databaseSeparator).append(sanitizeValue(database).trim());
		}
	}
	
	protected void appendParameters(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {
		boolean first = true;
		// Keys must appear in the map with exactly the declared spelling. The first match gets
		// parametersSeparator and later ones get individualParameterSeparator, for example
		// "?a=1&b=2".
		for(String allowedURLParameter : allowedURLParameters) {
			if(configurations.containsKey(allowedURLParameter)) {
				String value = configurations.remove(allowedURLParameter);
				appendParameter(allowedURLParameter, value, first, url);
				first = false;
			}
		}
	}
	
	protected void appendParameter(String parameterName, String parameterValue, boolean firstParameter, StringBuilder url) throws AgentIllegalConnectionException {
		if(StringUtils.isBlank(parameterName)) {
			throw new AgentIllegalConnectionException("Parameter name is required.");
		}
		
		if(firstParameter) {
			url.append(parametersSeparator);
		} else {
			url.append(individualParameterSeparator);
		}
		checkForLdap(parameterName);
		
		try {
			// Encoding the name and value keeps their characters from acting as URL separators.
			// UTF-8 is always available, so this catch only satisfies the checked exception.
			url.append(URLEncoder.encode(parameterName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e); 
		} 

		url.append(individualParameterValueSeparator);

		// A blank value produces "name=" with nothing after the separator.
		if(StringUtils.isNotBlank(parameterValue)) {
			checkForLdap(parameterValue);
			// This is a substring test, so any value containing an illegal key anywhere is
			// rejected, and the error names the parameter rather than the value.
			checkForIllegalConfig(parameterName, parameterValue);
			try {
				url.append(URLEncoder.encode(parameterValue, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Validates the configurations left after the url has been built
	 * @param configurations
	 * @throws AgentIllegalConnectionException 
	 */
	protected void checkRemainingConfigurations(Map<String, String> configurations) throws AgentIllegalConnectionException {
		// A null map means there is nothing to check.
		if (null == configurations) {
			return;
		}
		for (Map.Entry<String, String> entry : configurations.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Keys are compared in lower case, so "SocketFactory" is refused as well.
			if (ILLEGAL_CONFIG_KEYS.contains(key.toLowerCase())) {
				throw new AgentIllegalConnectionException("Invalid configuration: " + key);
			}
			checkForLdap(key);
			checkForLdap(value);
			checkForIllegalConfig(key, value);
		}
	}
	
	protected String extractInjectedParameters(String value, Map<String, String> configurations) throws AgentIllegalConnectionException {
		
		if (null == value) {
			return null;
		}
		
		int index = value.indexOf(parametersSeparator);
		// Parameters are split off only when at least one is allowed; otherwise the value is
		// returned whole.
		if (-1 != index && !allowedURLParameters.isEmpty()) {
			String parameterString = value.substring(index + 1);
			value = value.substring(0, index);
			// String.split interprets the separator as a regular expression.
			String[] parameters = parameterString.split(individualParameterSeparator);
			if (parameters.length > 0) {
				for (String parameter : parameters) {
					int valueIndex = parameter.indexOf(individualParameterValueSeparator);
					// Fragments without a value separator are dropped silently, for example "ssl"
					// in "db?ssl&x=1", while unknown keys throw.
					if (-1 != valueIndex) {
						String parameterKey = parameter.substring(0, valueIndex);
						String parameterValue = parameter.substring(valueIndex + 1);
						String actualParameterKey = allowedURLParametersLower.get(parameterKey.trim().toLowerCase());
						if (null != actualParameterKey) {
							// This put replaces any value already given under the same key.
							// Injected values still pass through appendParameter's checks.
							configurations.put(actualParameterKey, parameterValue);
						} else {
							throw new AgentIllegalConnectionException("Invalid configuration: illegal '" + parameterKey + "' parameter.");
						}
					}
				}
			}
		}
		
		return value;
	}
	
	protected String sanitizeValue(String value) throws AgentIllegalConnectionException {
		
		if (null == value) {
			return null;
		}
		
		if(value.contains(parametersSeparator)) {
			throw new AgentIllegalConnectionException("Invalid configuration: illegal '" + parametersSeparator + "' character.");
		}
		
		if(value.contains(individualParameterSeparator)) {
			throw new AgentIllegalConnectionException("Invalid configuration: illegal '" + individualParameterSeparator + "' character.");
		}
		
		checkForLdap(value);
		
		return value;
	}
	
	private void checkForLdap(String value) throws AgentIllegalConnectionException {
		if (null != value && value.toLowerCase().contains("ldap://")) {
			throw new AgentIllegalConnectionException("Invalid configuration: illegal 'ldap://'.");
		}
	}
	
	private void checkForIllegalConfig(String key, String value) throws AgentIllegalConnectionException {
		if (value != null) {
			String lowerValue = value.toLowerCase();
			for (String illegalKey : ILLEGAL_CONFIG_KEYS) {
				if (lowerValue.contains(illegalKey)) {
					throw new AgentIllegalConnectionException("Invalid configuration: " + key);
				}
			}
		}
	}
	
	//handles the case in which the url is already specified
	public static String fromURL(Map<String, String> configurations) {
		// Returns the raw "url" entry unchanged, or null when the key is absent.
		return configurations.get(CONFIG_KEY_URL);
	}
}
