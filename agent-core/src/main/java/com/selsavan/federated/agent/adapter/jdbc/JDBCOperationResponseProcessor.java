/*
 * Streams a JDBC result set to an OperationResponse as a single JSON object with postProcessed,
 * columnMetadata, statement, sqlDialect and rows fields. Column SQL types are first mapped to
 * DomoColumnType values, then each row's values are read and normalized according to those types.
 * An optional translator can rewrite the column metadata and every row before they are serialized.
 * The response is written in pieces: the header goes out with the first row, each later row is a
 * separate write, and the closing brackets are a final write. processResults fills numColumns,
 * numRows and done, which the getters then report.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.adapter.processor.OperationResponseProcessor;
import com.selsavan.federated.agent.adapter.processor.ResultSetContainer;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.google.gson.Gson;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCOperationResponseProcessor implements OperationResponseProcessor {

	/**
	 * Date and time values are formatted in the JVM's default zone, so the same instant can
	 * produce different text on agents running in different zones.
	 */
	private static final ZoneId ZONE_ID = ZoneId.systemDefault();
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE_ID);
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZONE_ID);
	
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	protected Gson gson;
	protected boolean done = false;
	protected int numColumns = 0;
	/**
	 * Counts the rows written so far; appendRow uses it to decide whether to add a leading comma,
	 * and it is passed to the translator as the current row's index.
	 */
	protected int numRows = 0;
	protected ResultSetMetaData metadata;
	protected OperationResponse response;
	
	public JDBCOperationResponseProcessor(OperationResponse response, Gson gson) {
		this.response = response;
		this.gson = gson;
	}
	
	@Override
	public void processResults(@Nonnull String processedQuery, @Nullable SqlDialectTranslator translator, @Nullable String dialect, @Nonnull ResultSetContainer resultSetContainer) throws SQLException {
		// The cast requires the container to hold a java.sql.ResultSet; any other object throws
		// ClassCastException here.
		ResultSet resultSet = (ResultSet) resultSetContainer.unboxResultSet();
		
		metadata = resultSet.getMetaData();
		
		numColumns = metadata.getColumnCount();
		
		//build an array of column types as we go:
		DomoColumnType[] typeArray = new DomoColumnType[numColumns];
		// JDBC column indexes start at 1, so column i is stored at array slot i-1 here and in the
		// row loop.
		int[] sqlTypeArray = new int[numColumns];
		List<ColumnMetadata> columnMetadataList = new ArrayList<>(numColumns);
		
		for(int i = 1; i <= numColumns; i ++) {
			
			String columnName = metadata.getColumnLabel(i);
			
			int type = metadata.getColumnType(i);
			
			int scale = metadata.getScale(i);
			
			String className = metadata.getColumnClassName(i);
			
			DomoColumnType domoColumnType = convertSQLTypesToDomoColumnTypes(type, scale, className);
			typeArray[i-1] = domoColumnType;
			sqlTypeArray[i-1] = type;
			
			ColumnMetadata columnMetadata = new ColumnMetadata();
			columnMetadata.setName(columnName);
			columnMetadata.setType(domoColumnType);
			columnMetadataList.add(columnMetadata);
		}

		// The translator runs before the metadata is serialized, so the JSON header carries the
		// post-processed names and types, and this same list is what each row's post-processing
		// receives.
		if (null != translator) {
			columnMetadataList = translator.postProcessQueryColumnMetadata(columnMetadataList);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (null != translator) {
			sb.append("\"postProcessed\":true");
		} else {
			sb.append("\"postProcessed\":false");
		}
		sb.append(",\"columnMetadata\":").append(gson.toJson(columnMetadataList));
		sb.append(",\"statement\":").append(gson.toJson(processedQuery));
		sb.append(",\"sqlDialect\":").append(gson.toJson(dialect));
		sb.append(",\"rows\":").append("[");
		
		while (resultSet.next()) {
			Object[] row = new Object[numColumns];
			for (int i = 1; i <= numColumns; i++) {
				DomoColumnType domoColumnType = typeArray[i-1];
				int sqlType = sqlTypeArray[i-1];
				Object value;
				// BOOLEAN columns map to STRING but still go through getObject, so the driver's
				// Boolean reaches convertValue and becomes "true" or "false"; BIT also maps to
				// STRING but is read with getString.
				if( domoColumnType == DomoColumnType.STRING && sqlType != Types.BOOLEAN) {
					//string columns are read directly as text from the driver
					value = resultSet.getString(i);
				} else {
					value = resultSet.getObject(i);
					if (value != null) {
						value = convertValue(value, sqlType, domoColumnType);
					}
				}
				
				row[i-1] = value;
			}
			
			if (null != translator) {
				row = translator.postProcessQueryResultRow(columnMetadataList, row, numRows);
			}
			
			appendRow(sb, row);
			// The buffer is flushed and cleared after every row, so memory holds one row at a
			// time; with zero rows the header is written together with the closing brackets in the
			// last write.
			response.write(sb.toString());
			sb.setLength(0);
			numRows++;
		}
		sb.append("]");
		sb.append("}");
		response.write(sb.toString());
		
		// This is set only after the closing brackets are written; if next() or a getter throws,
		// done stays false and the response holds partial JSON.
		done = true;
	}

	@Override
	public boolean isDone(){
		return done;
	}
	
	@Override
	public int getNumColumns(){
		return numColumns;
	}
	
	@Override
	public int getNumRows(){
		return numRows;
	}
	
	protected void appendRow(StringBuilder sb, Object[] row) {
		// A comma goes before every row except the first; this depends on numRows being
		// incremented only after appendRow returns.
		if(numRows > 0) {
			sb.append(",");
		}
		
		sb.append(gson.toJson(row));
	}

	/**
	 * TIME values that are Dates become "HH:mm:ss"; any other Date (including Timestamp) becomes
	 * "yyyy-MM-dd HH:mm:ss", which drops fractional seconds, so 12:30:45.123 prints as 12:30:45.
	 * STRING values are converted with toString, and Booleans in LONG columns become 1L or 0L.
	 * Everything else is returned unchanged.
	 */
	protected Object convertValue(Object value, int sqlType, DomoColumnType type) throws SQLException {
		Object convertedValue = value;
		if (sqlType == Types.TIME || sqlType == Types.TIME_WITH_TIMEZONE) {
			if (value instanceof Date) {
				// Going through epoch milliseconds works for every Date subclass, including
				// java.sql.Time, whose toInstant throws UnsupportedOperationException.
				convertedValue = TIME_FORMAT.format(Instant.ofEpochMilli(((Date) value).getTime()).atZone(ZONE_ID).toLocalDateTime());
			}
		} else if(value instanceof Date) {
			convertedValue = DATE_FORMAT.format(Instant.ofEpochMilli(((Date) value).getTime()).atZone(ZONE_ID).toLocalDateTime());
		} else if (type == DomoColumnType.STRING) {
			convertedValue = value.toString();
		} else if (type == DomoColumnType.LONG && value instanceof Boolean) {
			if ((Boolean) value) {
				convertedValue = 1L;
			} else {
				convertedValue = 0L;
			}
		}
		return convertedValue;
	}
	
	protected DomoColumnType convertSQLTypesToDomoColumnTypes(int type, int scale, String className) {
		// Any type code not listed below falls through to STRING.
		switch (type) {
		case Types.DATE:
			return DomoColumnType.DATE;
		case Types.ARRAY:
		case Types.JAVA_OBJECT:
		case Types.OTHER:
		case Types.STRUCT:
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
		case Types.CHAR:
		case Types.BLOB:
		case Types.CLOB:
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGVARBINARY:
		case Types.VARCHAR:
		case Types.VARBINARY:
		case Types.NVARCHAR:
		case Types.NCLOB:
		case Types.BINARY:
		case Types.SQLXML:
		case Types.REF_CURSOR:
		case Types.ROWID:
		case Types.REF:
		case Types.NCHAR:
		case Types.DATALINK:
		case Types.DISTINCT:
		case Types.NULL:
			return DomoColumnType.STRING;
		
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return DomoColumnType.LONG;
		
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return DomoColumnType.DOUBLE;
		
		case Types.NUMERIC:
		case Types.DECIMAL:
			// A scale of 0 gives LONG unless the driver reports BigDecimal as the Java class. For
			// example, NUMERIC(10,0) reported as java.lang.Long gives LONG, NUMERIC(10,0) reported
			// as BigDecimal gives DECIMAL, and NUMERIC(10,2) gives DECIMAL. A null class name with
			// scale 0 gives LONG.
			if (scale == 0 && !"java.math.BigDecimal".equals(className)) {
				return DomoColumnType.LONG;
			} else {
				return DomoColumnType.DECIMAL;
			}

		case Types.BIT:
			//BIT is the JDBC 1.0 version of BOOLEAN
		case Types.BOOLEAN:
			return DomoColumnType.STRING;

		case Types.TIMESTAMP_WITH_TIMEZONE:
		case Types.TIMESTAMP:
			return DomoColumnType.DATETIME;
		}
		
		return DomoColumnType.STRING;
	}
}
