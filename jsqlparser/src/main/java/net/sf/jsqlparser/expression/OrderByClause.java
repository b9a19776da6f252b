/*
 * Holds the ORDER BY element list and optional frame of a window specification as an immutable
 * node, and prints them back as SQL. Both fields are final, so a change goes through newBuilder():
 * it copies the element list, the frame and the parse node into a Builder, and build() makes a
 * fresh instance from them. The constructor converts whatever list it receives into a Guava
 * ImmutableList. equals, hashCode and canEqual look at the element list and the frame, never at
 * the parse node.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * The ORDER BY part of a window specification, with its optional frame (ROWS/RANGE ...).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderByClause extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Typed as an ImmutableList, so getOrderByElements can hand out the field itself and callers
     * cannot change this node's list.
     */
    protected final ImmutableList<OrderByElement> orderByElements;
    /**
     * The ROWS/RANGE frame, which may be null; toString treats null as having no frame.
     */
    protected final WindowElement windowElement;

    @JsonCreator
    protected OrderByClause(@JsonProperty(value = "orderByElements") List<OrderByElement> orderByElements,
                            @JsonProperty(value = "windowElement") WindowElement windowElement) {
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.windowElement = windowElement;
    }

    @Override
    public OrderByClause acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public WindowElement getWindowElement() {
        return windowElement;
    }

    @Override
    public String toString() {
        // An empty element list yields no text rather than a bare ORDER BY keyword; otherwise the
        // elements follow the keyword, joined by FunctionBase.join with ", ".
        String orderBy = orderByElements.isEmpty() ? "" : "ORDER BY " + FunctionBase.join(orderByElements, ", ");
        if (windowElement == null) {
            return orderBy;
        }
        // With no elements only the frame text is printed, so there is no leading space; otherwise
        // one space separates the ORDER BY text from the frame.
        return orderBy.isEmpty() ? windowElement.toString() : orderBy + " " + windowElement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrderByClause)) {
            return false;
        }
        OrderByClause that = (OrderByClause) o;
        // Asks the other object's canEqual, so a subclass that narrows canEqual is never equal to
        // a plain OrderByClause, which keeps equals symmetric; the frame is compared null-safely
        // because it is optional.
        return that.canEqual(this) && orderByElements.equals(that.orderByElements)
                && Objects.equals(windowElement, that.windowElement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderByElements, windowElement);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof OrderByClause;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(OrderByClause orderByClause) {
        return new Builder(orderByClause);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private List<OrderByElement> orderByElements;
        private WindowElement windowElement;

        private Builder() {
        }

        /**
         * Copies the parse node too, so a rebuilt clause stays linked to the same parse-tree node;
         * a null source leaves every field null, just as builder() does.
         */
        private Builder(OrderByClause source) {
            if (source == null) {
                return;
            }
            this.orderByElements = source.orderByElements;
            this.windowElement = source.windowElement;
            this.node = source.node;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        public Builder withWindowElement(WindowElement windowElement) {
            this.windowElement = windowElement;
            return this;
        }

        @Override
        public OrderByClause build() {
            // Goes through the constructor, so the builder's list is converted again and later
            // changes to the list passed to withOrderByElements do not reach the built clause
            // through this field's type.
            OrderByClause orderByClause = new OrderByClause(orderByElements, windowElement);
            orderByClause.setASTNode(node);
            return orderByClause;
        }
    }
}
