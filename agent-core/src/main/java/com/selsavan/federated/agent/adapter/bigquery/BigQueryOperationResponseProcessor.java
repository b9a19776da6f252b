/*
 * Streams a BigQuery query result to an OperationResponse as one JSON object holding a
 * postProcessed flag, column metadata, the statement, the dialect and a rows array. processResults
 * reads the schema, maps each field type to a DomoColumnType, then walks every page of the
 * TableResult, turning each row into an Object array through getValue and its primitive, record
 * and repeated helpers. An optional translator may replace the column metadata and rewrite each
 * row. Each row is written to the response as soon as it is serialized, rather than after all rows
 * are collected, and the column count, row count and done flag kept on the instance are what the
 * getters report afterwards.
 */
package com.selsavan.federated.agent.adapter.bigquery;

import com.selsavan.federated.agent.adapter.processor.OperationResponseProcessor;
import com.selsavan.federated.agent.adapter.processor.ResultSetContainer;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.cloud.bigquery.Field;
import com.google.cloud.bigquery.FieldList;
import com.google.cloud.bigquery.FieldValue;
import com.google.cloud.bigquery.FieldValueList;
import com.google.cloud.bigquery.LegacySQLTypeName;
import com.google.cloud.bigquery.Schema;
import com.google.cloud.bigquery.StandardSQLTypeName;
import com.google.cloud.bigquery.TableResult;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BigQueryOperationResponseProcessor implements OperationResponseProcessor {
    private final static Logger logger = LoggerFactory.getLogger(BigQueryOperationResponseProcessor.class);

    /**
     * All formatters use UTC; the zone lets them format an Instant, which has no calendar fields
     * of its own.
     */
    private final static ZoneId ZONE_ID = ZoneId.of("UTC");
    private final static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE_ID);
    private final static DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            .withZone(ZONE_ID);
    private final static DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZONE_ID);
    private final static LocalTime ZERO_TIME = LocalTime.of(0, 0);
    /**
     * Shared Jackson mapper used only to turn record and repeated values into JSON strings.
     */
    private final static ObjectMapper mapper = new ObjectMapper();

    protected Gson gson;
    protected boolean done = false;
    protected int numColumns = 0;
    /**
     * Besides counting, this decides comma placement in appendRow and is the zero-based row index
     * handed to the translator.
     */
    protected int numRows = 0;

    private final OperationResponse response;
    /**
     * Number of trailing null cells added to every row after the schema's columns.
     */
    private final int extraColumnsCount;

    public BigQueryOperationResponseProcessor(OperationResponse response, int extraColumnsCount, Gson gson) {
        this.response = response;

        // A negative count is clamped to zero so processRow never sizes a row smaller than the
        // schema.
        if (extraColumnsCount < 0) {
            this.extraColumnsCount = 0;
        }
        else {
            this.extraColumnsCount = extraColumnsCount;
        }

        this.gson = gson;
    }

    @Override
    public void processResults(@Nonnull String processedQuery, @Nullable SqlDialectTranslator translator,
            @Nullable String dialect, @Nonnull ResultSetContainer resultSetContainer)
            throws AgentRequestException {

        // The container must hold a TableResult; anything else fails this cast with a
        // ClassCastException.
        TableResult tableResult = (TableResult) resultSetContainer.unboxResultSet();
        Schema schema = tableResult.getSchema();
        if (null == schema) {
            throw new AgentRequestException(500, "The schema was null in the table results.", processedQuery, dialect);
        }

        FieldList fieldList = schema.getFields();
        numColumns = schema.getFields().size();

        List<ColumnMetadata> columnMetadataList = new ArrayList<>();
        for (int i = 0; i < numColumns; i++) {
            Field field = fieldList.get(i);
            columnMetadataList.add(new ColumnMetadata(field.getName(), convertBigQueryTypeToDomoType(field.getType())));
        }
        // The translator may return a different list, and it is that list which is later passed to
        // postProcessQueryResultRow for every row.
        if (null != translator) {
            columnMetadataList = translator.postProcessQueryColumnMetadata(columnMetadataList);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (null != translator) {
            sb.append("\"postProcessed\":").append(true);
        }
        else {
            sb.append("\"postProcessed\":").append(false);
        }
        // Gson quotes and escapes the statement and dialect; a null dialect serializes as the JSON
        // literal null.
        sb.append(",\"columnMetadata\":").append(gson.toJson(columnMetadataList));
        sb.append(",\"statement\":").append(gson.toJson(processedQuery));
        sb.append(",\"sqlDialect\":").append(gson.toJson(dialect));
        // The header up to the opening bracket stays in the builder and goes out with the first
        // row, or with the closing brackets when there are no rows.
        sb.append(",\"rows\":").append("[");

        // The first pass uses the result as given; later passes fetch the next page, and the loop
        // condition tests the page just processed, so three pages give three passes ending when
        // page three reports no next page.
        boolean firstPage = true;
        do {
            if (!firstPage) {
                tableResult = tableResult.getNextPage();
            }

            Iterable<FieldValueList> rows = tableResult.getValues();
            for (FieldValueList row : rows) {
                Object[] processedRow = processRow(fieldList, row);

                if (null != translator) {
                    // numRows is the index of this row, since it is only incremented after the row
                    // is written.
                    processedRow = translator.postProcessQueryResultRow(columnMetadataList, processedRow, numRows);
                }

                appendRow(sb, processedRow);
                // Each row is written and the builder cleared, so the builder never holds more
                // than the header and one row.
                response.write(sb.toString());
                sb.setLength(0);
                numRows++;
            }

            firstPage = false;
        }
        while (tableResult.hasNextPage());

        sb.append("]");
        sb.append("}");
        response.write(sb.toString());

        this.done = true;
    }

    protected void appendRow(StringBuilder sb, Object[] row) {
        // A comma precedes every row but the first; rows 0, 1 and 2 produce "[r0,r1,r2".
        if (numRows > 0) {
            sb.append(",");
        }
        sb.append(gson.toJson(row));
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public int getNumColumns() {
        return numColumns;
    }

    @Override
    public int getNumRows() {
        return numRows;
    }

    /**
     * With 3 schema columns and 2 extra, the array has 5 cells and cells 3 and 4 stay null.
     */
    private Object[] processRow(FieldList fieldList, FieldValueList fieldValues) {
        int numColumnsWithExtra = numColumns + extraColumnsCount;
        Object[] row = new Object[numColumnsWithExtra];

        for (int i = 0; i < numColumnsWithExtra; i++) {
            if (i < numColumns) {
                FieldValue fieldValue = fieldValues.get(i);
                row[i] = getValue(fieldValue, fieldList.get(i));
            }
            else {
                row[i] = null;
            }
        }

        return row;
    }

    /**
     * A null value returns null before its attribute is checked. Map and List results are
     * serialized to JSON strings, so each cell holds a scalar or a string; because nested calls
     * also pass through here, an inner record reaches its outer map already as a JSON string.
     */
    public static Object getValue(FieldValue fieldValue, Field field) {
        if (fieldValue.isNull()) {
            return null;
        }
        Object value = null;
        if (fieldValue.getAttribute() == FieldValue.Attribute.PRIMITIVE) {
            value = getPrimitive(fieldValue, field);
        }
        else if (fieldValue.getAttribute() == FieldValue.Attribute.RECORD) {
            value = getRecordValue(fieldValue, field);
        }
        else if (fieldValue.getAttribute() == FieldValue.Attribute.REPEATED) {
            value = getRepeatedValue(fieldValue, field);
        }

        if (value instanceof Map || value instanceof List) {
            try {
                value = mapper.writeValueAsString(value);
            } catch (JsonProcessingException e) {
                logger.warn("Could not serialize record or repeated field.");
                value = value.toString();
            }
        }

        return value;
    }

    /**
     * Pairs the i-th value with the i-th subfield by position; the map is a HashMap, so JSON key
     * order need not follow schema order.
     */
    public static Map<String, Object> getRecordValue(FieldValue fieldValue, Field field) {
        Map<String, Object> recordMap = new HashMap<>();
        FieldValueList fieldValueList = fieldValue.getRecordValue();
        for (int i = 0; i < fieldValueList.size(); i++) {
            FieldValue fv = fieldValueList.get(i);
            Field subField = field.getSubFields().get(i);

            Object recordValue = getValue(fv, subField);
            recordMap.put(subField.getName(), recordValue);
        }

        return recordMap;
    }

    /**
     * Each element is converted with the same field, since all elements of a repeated field share
     * its type.
     */
    public static List<Object> getRepeatedValue(FieldValue fieldValue, Field field) {
        List<Object> values = new ArrayList<>();

        for (FieldValue fv : fieldValue.getRepeatedValue()) {
            Object recordValue = getValue(fv, field);
            values.add(recordValue);
        }

        return values;
    }

    public static Object getPrimitive(FieldValue fieldValue, Field field) {
        switch (field.getType().getStandardType()) {
            // Value types.
            case BOOL:
                return fieldValue.getBooleanValue();
            case INT64:
                return fieldValue.getLongValue();
            case FLOAT64:
                return fieldValue.getDoubleValue();
            case NUMERIC:
                return fieldValue.getNumericValue();
            case STRING:
            case TIME:
                return fieldValue.getStringValue();
            case BYTES:
                byte[] bytes = fieldValue.getBytesValue();
                // Bytes are decoded as UTF-8 text, not base64-encoded.
                return new String(bytes, StandardCharsets.UTF_8);
            case TIMESTAMP:
                // timestamps are actually microseconds since epoch
                long timestamp = fieldValue.getTimestampValue();
                // Dividing by 1000 turns microseconds into milliseconds and drops the remainder;
                // 1,500,123 microseconds becomes 1,500 milliseconds, and the pattern then keeps
                // whole seconds only, giving one second past the epoch.
                Instant instant = Instant.ofEpochMilli(timestamp / 1000L);
                return TIMESTAMP_FORMAT.format(instant);
            case DATE: {
                // A yyyy-MM-dd string gets a midnight time appended in the timestamp pattern; a
                // non-string or unparseable value is returned unchanged, the latter with a
                // warning.
                Object dateString = fieldValue.getValue();

                if ((dateString instanceof String)) {
                    try {
                        LocalDate localDate = LocalDate.parse((String)dateString, DATE_FORMAT);
                        LocalDateTime dateTime = LocalDateTime.of(localDate, ZERO_TIME);
                        dateString = TIMESTAMP_FORMAT.format(dateTime);
                    } catch (Exception e) {
                        logger.warn("Could not parse date result in field '" + field.getName() + "': " + dateString);
                    }
                }

                return dateString;
            }
            case DATETIME: {
                Object dateTime = fieldValue.getValue();

                if (dateTime instanceof String) {
                    String dateTimeString = (String) dateTime;

                    // Remove any fractional seconds.
                    int i = dateTimeString.indexOf('.');
                    if (-1 != i) {
                        dateTimeString = dateTimeString.substring(0, i);
                    }

                    // If the fractional seconds are removed, and this is a valid date-time of the format
                    // yyyy-MM-dd'T'HH:mm:ss, all we have to do is replace the 'T' with a ' ' to get a
                    // string that can be pushed to Domo as a datetime. Otherwise, we have to do a little
                    // more work with a DateTimeFormatter.
                    if (19 == dateTimeString.length()) {
                        dateTime = dateTimeString.replace("T", " ");
                    } else {
                        try {
                            // If parsing fails, the original value, fraction included, is
                            // returned.
                            dateTime = TIMESTAMP_FORMAT.format(DATETIME_FORMAT.parse(dateTimeString));
                        } catch (Exception e) {
                            logger.warn("Could not parse datetime result in field '" + field.getName() + "': " + dateTimeString);
                        }
                    }
                }

                return dateTime;
            }
            case GEOGRAPHY:
                // Returned as the string form of the raw value.
                return fieldValue.getValue().toString();
            // Container types.
            case STRUCT:
            // Container types and any unlisted type return the raw value untouched.
            case ARRAY:
            default:
                return fieldValue.getValue();
        }
    }

    /**
     * Types not listed, such as BOOL, BYTES, TIME, STRING and GEOGRAPHY, all map to STRING;
     * TIMESTAMP and DATETIME both map to DATETIME.
     */
    public static DomoColumnType convertBigQueryTypeToDomoType(LegacySQLTypeName typeName) {
        switch (typeName.getStandardType()) {
            case INT64:
                return DomoColumnType.LONG;
            case FLOAT64:
                return DomoColumnType.DOUBLE;
            case NUMERIC:
                return DomoColumnType.DECIMAL;
            case TIMESTAMP:
            case DATETIME:
                return DomoColumnType.DATETIME;
            case DATE:
                return DomoColumnType.DATE;
            default:
                return DomoColumnType.STRING;
        }
    }

    /**
     * Not an exact inverse of the mapping above: a Domo DATETIME always maps to DATETIME, never
     * TIMESTAMP, and any other type maps to STRING.
     */
    public static StandardSQLTypeName convertDomoTypeToBigQueryType(DomoColumnType columnType) {
        switch (columnType) {
            case DECIMAL:
                return StandardSQLTypeName.NUMERIC;
            case LONG:
                return StandardSQLTypeName.INT64;
            case DOUBLE:
                return StandardSQLTypeName.FLOAT64;
            case DATE:
                return StandardSQLTypeName.DATE;
            case DATETIME:
                return StandardSQLTypeName.DATETIME;
            default:
                return StandardSQLTypeName.STRING;
        }
    }
}
