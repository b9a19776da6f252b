/*
 * Models a FETCH FIRST or NEXT row-limit clause as an immutable node holding a row count, an
 * optional JDBC parameter, a FIRST/NEXT flag and the ROW or ROWS keyword. The constructor
 * normalizes and checks the keyword and the count. The Builder funnels into that constructor, so
 * the Jackson and builder paths yield the same checked state. toString prints the parameter in
 * place of the count when one is set, while equals and hashCode still compare all four values.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * FETCH FIRST|NEXT n ROW|ROWS ONLY; a JDBC parameter, when set, stands in for n.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fetch extends ASTNodeAccessImpl implements JsqlObject {

    protected final long rowCount;
    protected final JdbcParameter fetchJdbcParameter;
    protected final boolean fetchParamFirst;
    protected final String fetchParam;

    /**
     * A null row word becomes ROWS; anything but ROW or ROWS is rejected.
     */
    @JsonCreator
    public Fetch(@JsonProperty("rowCount") long rowCount,
                 @JsonProperty("fetchJdbcParameter") JdbcParameter fetchJdbcParameter,
                 @JsonProperty("fetchParamFirst") boolean fetchParamFirst,
                 @JsonProperty("fetchParam") String fetchParam) {
        // Normalizes the keyword before checking it: null becomes ROWS and any casing is
        // upper-cased, so row is stored as ROW and Rows as ROWS. Any other word, such as LINES,
        // throws.
        fetchParam = fetchParam == null ? "ROWS" : fetchParam.toUpperCase();
        if (!fetchParam.equals("ROWS") && !fetchParam.equals("ROW")) {
            throw new IllegalArgumentException("illegal Fetch row keyword " + fetchParam);
        }
        // Zero is accepted and only negative counts are rejected; the count is checked even when a
        // JDBC parameter is set and will be printed in its place.
        if (rowCount < 0) {
            throw new IllegalArgumentException("illegal Fetch row count " + rowCount);
        }
        this.rowCount = rowCount;
        this.fetchJdbcParameter = fetchJdbcParameter;
        this.fetchParamFirst = fetchParamFirst;
        this.fetchParam = fetchParam;
    }

    public long getRowCount() {
        return rowCount;
    }

    public JdbcParameter getFetchJdbcParameter() {
        return fetchJdbcParameter;
    }

    public boolean isFetchParamFirst() {
        return fetchParamFirst;
    }

    public String getFetchParam() {
        return fetchParam;
    }

    @Override
    public Fetch acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: rowCount 5, fetchParamFirst true, no parameter and keyword ROW print FETCH
        // FIRST 5 ROW ONLY. With a parameter set, its text replaces the 5 and the count is not
        // printed.
        return "FETCH " + (fetchParamFirst ? "FIRST " : "NEXT ")
                + (fetchJdbcParameter != null ? fetchJdbcParameter.toString() : String.valueOf(rowCount))
                + " " + fetchParam + " ONLY";
    }

    @Override
    public boolean equals(Object o) {
        // The count takes part even when a parameter hides it in print, so two fetches that print
        // the same text can still differ by rowCount.
        return this == o || o instanceof Fetch that && that.canEqual(this) && rowCount == that.rowCount
                && fetchParamFirst == that.fetchParamFirst
                && Objects.equals(fetchJdbcParameter, that.fetchJdbcParameter)
                && Objects.equals(fetchParam, that.fetchParam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowCount, fetchJdbcParameter, fetchParamFirst, fetchParam);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Fetch;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Fetch source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private long rowCount;
        private JdbcParameter fetchJdbcParameter;
        private boolean fetchParamFirst;
        private String fetchParam;

        /**
         * A fresh builder starts at count 0, no parameter, NEXT and a null keyword, which the
         * constructor turns into ROWS.
         */
        private Builder() {
        }

        /**
         * Copies all four values and the parse node, so a copy built without changes is equal to
         * its source.
         */
        private Builder(Fetch source) {
            if (source == null) {
                return;
            }
            this.rowCount = source.rowCount;
            this.fetchJdbcParameter = source.fetchJdbcParameter;
            this.fetchParamFirst = source.fetchParamFirst;
            this.fetchParam = source.fetchParam;
            this.node = source.node;
        }

        public Builder withRowCount(long rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        public Builder withFetchJdbcParameter(JdbcParameter fetchJdbcParameter) {
            this.fetchJdbcParameter = fetchJdbcParameter;
            return this;
        }

        public Builder withFetchParamFirst(boolean fetchParamFirst) {
            this.fetchParamFirst = fetchParamFirst;
            return this;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.ROW_OR_ROWS)
        public Builder withFetchParam(String fetchParam) {
            this.fetchParam = fetchParam;
            return this;
        }

        @Override
        public Fetch build() {
            // Validation happens here through the constructor, so a bad keyword or a negative
            // count set on the builder surfaces only when build is called.
            Fetch result = new Fetch(rowCount, fetchJdbcParameter, fetchParamFirst, fetchParam);
            result.setASTNode(node);
            return result;
        }
    }
}
