/*
 * Models a window frame clause as an immutable syntax-tree node: a ROWS or RANGE keyword plus
 * either a BETWEEN range or a single bound. A missing type falls back to ROWS in the constructor,
 * which Jackson and Builder.build both use. toString prefers the range when both parts are
 * present. Builder copies all three parts and the AST node so newBuilder can derive a changed
 * frame.
 */
package net.sf.jsqlparser.expression;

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
 * A window frame: ROWS|RANGE followed by a range (BETWEEN ... AND ...) or a single offset.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowElement extends ASTNodeAccessImpl implements JsqlObject {

    public enum Type {
        ROWS,
        RANGE
    }

    /**
     * Never null after construction, because of the ROWS default.
     */
    protected final Type type;
    /**
     * The single-bound form, printed only when range is null.
     */
    protected final WindowOffset offset;
    /**
     * The BETWEEN form. It wins over offset in toString when both are set.
     */
    protected final WindowRange range;

    @JsonCreator
    protected WindowElement(@JsonProperty(value = "type") Type type,
                            @JsonProperty(value = "offset") WindowOffset offset,
                            @JsonProperty(value = "range") WindowRange range) {
        // Defaulting here also covers a builder whose withType was never called, and JSON without
        // a "type" property.
        this.type = type == null ? Type.ROWS : type;
        this.offset = offset;
        this.range = range;
    }

    @Override
    public WindowElement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Type getType() {
        return type;
    }

    public WindowOffset getOffset() {
        return offset;
    }

    public WindowRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        // With type ROWS and a range printing as BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW, the
        // output is "ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW". If both parts are null it
        // prints "ROWS null".
        return type + " " + (range != null ? range : offset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowElement)) {
            return false;
        }
        WindowElement that = (WindowElement) o;
        // Compares offset and range even though toString shows only one, so two frames that print
        // alike can still be unequal.
        return that.canEqual(this) && type == that.type && Objects.equals(offset, that.offset)
                && Objects.equals(range, that.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, offset, range);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof WindowElement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(WindowElement windowElement) {
        return new Builder(windowElement);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Type type;
        private WindowOffset offset;
        private WindowRange range;

        private Builder() {
        }

        private Builder(WindowElement source) {
            if (source == null) {
                return;
            }
            // The source type is already non-null, so a copied builder keeps the source's keyword
            // rather than falling back to ROWS.
            this.type = source.type;
            this.offset = source.offset;
            this.range = source.range;
            this.node = source.node;
        }

        public Builder withType(Type type) {
            this.type = type;
            return this;
        }

        public Builder withOffset(WindowOffset offset) {
            this.offset = offset;
            return this;
        }

        public Builder withRange(WindowRange range) {
            this.range = range;
            return this;
        }

        @Override
        public WindowElement build() {
            // A null type reaching the constructor becomes ROWS, so calling withType(null) resets
            // the keyword to ROWS.
            WindowElement windowElement = new WindowElement(type, offset, range);
            windowElement.setASTNode(node);
            return windowElement;
        }
    }
}
