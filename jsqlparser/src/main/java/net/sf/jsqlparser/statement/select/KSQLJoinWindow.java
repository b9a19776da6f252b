/*
 * Holds a fixed duration and time unit and prints them as "(duration UNIT)", for example "(10
 * SECONDS)". The constructor is the one place where the unit is checked and upper-cased. Jackson,
 * direct calls and Builder.build() all pass through it, so every instance carries an upper-case
 * unit made only of letters and underscores. The Builder copies an instance's values and AST node
 * so that a changed copy can be built.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * The "(n UNIT)" window of a KSQL join; Join prints it after WITHIN.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KSQLJoinWindow extends ASTNodeAccessImpl implements JsqlObject {

    protected final long duration;
    protected final String timeUnit;

    @JsonCreator
    public KSQLJoinWindow(@JsonProperty("duration") long duration, @JsonProperty("timeUnit") String timeUnit) {
        // A null unit, an empty string, or a unit with digits, spaces or punctuation is rejected:
        // "seconds" and "HOURS" pass but "10s" does not. The duration is not checked, so zero or
        // negative values are stored as given.
        if (timeUnit == null || !timeUnit.matches("[A-Za-z_]+")) {
            throw new IllegalArgumentException("illegal KSQLJoinWindow time unit " + timeUnit);
        }
        this.duration = duration;
        // Because of upper-casing, "minutes" and "MINUTES" give equal windows with the same hash
        // code, and both print as MINUTES.
        this.timeUnit = timeUnit.toUpperCase();
    }

    public long getDuration() {
        return duration;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    @Override
    public KSQLJoinWindow acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "(" + duration + " " + timeUnit + ")";
    }

    @Override
    public boolean equals(Object o) {
        // The AST node is not compared, so a parsed window and a built window with the same values
        // are equal.
        return this == o || o instanceof KSQLJoinWindow that && that.canEqual(this) && duration == that.duration
                && Objects.equals(timeUnit, that.timeUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, timeUnit);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof KSQLJoinWindow;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(KSQLJoinWindow source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private long duration;
        private String timeUnit;

        /**
         * A fresh builder has no unit, so build() throws until withTimeUnit supplies one.
         */
        private Builder() {
        }

        /**
         * A null source leaves duration 0 and no unit, so build() also fails here unless
         * withTimeUnit is called.
         */
        private Builder(KSQLJoinWindow source) {
            if (source == null) {
                return;
            }
            this.duration = source.duration;
            this.timeUnit = source.timeUnit;
            this.node = source.node;
        }

        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder withTimeUnit(String timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        @Override
        public KSQLJoinWindow build() {
            // The constructor checks the unit again, so an illegal value passed to withTimeUnit
            // fails here with IllegalArgumentException and not at the setter.
            KSQLJoinWindow result = new KSQLJoinWindow(duration, timeUnit);
            result.setASTNode(node);
            return result;
        }
    }
}
