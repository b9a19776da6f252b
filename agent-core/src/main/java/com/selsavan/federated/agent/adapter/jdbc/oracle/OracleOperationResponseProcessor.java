package com.selsavan.federated.agent.adapter.jdbc.oracle;

import com.selsavan.federated.agent.adapter.jdbc.JDBCOperationResponseProcessor;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Response processor for Oracle operation responses.
 * 
 */
public class OracleOperationResponseProcessor extends JDBCOperationResponseProcessor {

    /**
     * The cache is keyed by value class. A null entry means the class has no usable stringValue
     * method, which avoids looking it up again.
     */
    private static final Map<Class<?>, Method> cachedMethods = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Constructs a response processor for an operation response.
	 *
	 * @param response the operation response
	 * @param gson an instance of gson
	 */
	public OracleOperationResponseProcessor(OperationResponse response, Gson gson) {
		super(response, gson);
	}

	@Override protected Object convertValue(Object value, int sqlType, DomoColumnType type) throws SQLException {
		// LOB values are read through the driver's stringValue method
		if (sqlType == Types.CLOB || sqlType == Types.BLOB || sqlType == Types.NCLOB) {
            Class<?> valueClass = value.getClass();
            try {
                Method stringValue = cachedMethods.get(valueClass);
                // containsKey tells "looked up, none found" (a stored null) apart from "never
                // looked up".
                if(null == stringValue && !cachedMethods.containsKey(valueClass)) {
                    stringValue = valueClass.getMethod("stringValue");
                    cachedMethods.put(valueClass, stringValue);
                }
                // With a cached null, the value skips reflection and goes to the base conversion.
                if(null != stringValue) {
                    return stringValue.invoke(value);
                }
            } catch (NoSuchMethodException |SecurityException methodEx) {
                //Cache method as null if no stringValue method is found on the class so we can continue
                cachedMethods.put(valueClass, null);
                logger.warn("Could not invoke Oracle stringValue from sql type '" + sqlType + "' and value class: "
                        + valueClass.getName(), methodEx);
            } catch (Exception e) {
                // Failures while invoking are logged and not cached, so the method is tried again
                // on the next value. The value then falls through to the base conversion.
                logger.warn("Could not invoke Oracle stringValue from sql type: " + sqlType, e);
            }
        }
		
		// Non-LOB types, and LOBs whose stringValue could not be used, are converted by the base
		// class.
		return super.convertValue(value, sqlType, type);
	}
}
