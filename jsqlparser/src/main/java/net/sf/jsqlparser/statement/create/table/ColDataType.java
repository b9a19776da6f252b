/*
 * Holds a SQL data type name and its argument strings, checking both when built so the name can be
 * printed back into SQL as given. Validation parses the name word by word against the WORD
 * pattern, allows only listed words after the first, tolerates trailing "[]" array markers, and
 * trims each argument and matches it against ARGUMENT. The preValidated flag, serialized as "v",
 * lets a JSON round trip skip that check, and validated records whether the check ran or was
 * carried over from that flag. The builder always validates, and toString appends the arguments in
 * parentheses.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * A data type as in CAST(x AS type): the name ("INT", "DOUBLE PRECISION", "INTERVAL DAY TO SECOND")
 * and its arguments, printed as "VARCHAR(10)" or "DECIMAL(10, 2)".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColDataType extends ASTNodeAccessImpl implements ValidatedJsqlObject {

    /**
     * One word, optionally with its own argument list, e.g. "TIMESTAMP(3)"; a trailing "[]" marks an
     * array type.
     */
    private static final Pattern WORD = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)(\\([A-Za-z0-9_ ,*]*\\))?");
    /**
     * Each argument must be a single run of letters, digits, underscores, blanks or "*", so a
     * comma or parenthesis inside one argument is refused; "10" and "MAX" pass, "10, 2" does not.
     */
    private static final Pattern ARGUMENT = Pattern.compile("[A-Za-z0-9_ *]+");

    /**
     * Words allowed after the first one. The name is printed as given (also after "::"), so it may
     * not carry words that would continue the query.
     */
    private static final Set<String> FOLLOWING_WORDS = ImmutableSet.of("BINARY", "BYTE", "CHAR", "CHARACTER",
            "DAY", "HOUR", "INT", "INTEGER", "LARGE", "LOCAL", "MINUTE", "MONTH", "OBJECT", "PRECISION", "RAW",
            "SECOND", "SIGNED", "TEXT", "TIME", "TIMEZONE", "TO", "UNSIGNED", "VARBINARY", "VARCHAR", "VARYING",
            "WITH", "WITHOUT", "YEAR", "ZEROFILL", "ZONE");

    /**
     * Set by the caller or from the JSON "v" property; when true the constructor stores the name
     * and arguments without checking them.
     */
    protected final boolean preValidated;
    /**
     * True after a check here or when preValidated was true; false only for skipValidation with
     * preValidated false.
     */
    protected final boolean validated;
    protected final String dataType;
    protected final ImmutableList<String> argumentsStringList;

    @JsonCreator
    protected ColDataType(@JsonProperty(value = "v") boolean preValidated,
                          @JsonProperty(value = "dataType") String dataType,
                          @JsonProperty(value = "argumentsStringList") List<String> argumentsStringList) {
        // Jackson passes skipValidation as false, so a JSON object without a true "v" gets the
        // full check.
        this(false, preValidated, dataType, argumentsStringList);
    }

    protected ColDataType(boolean skipValidation, boolean preValidated, String dataType, List<String> argumentsStringList) {
        this.preValidated = preValidated;
        // When skipped, dataType and arguments are stored as passed, without trimming or
        // collapsing, and validated copies preValidated.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            String parsedType = parseDataType(dataType);
            if (parsedType == null) {
                throw new IllegalArgumentException(String.format("illegal data type \"%s\"", dataType));
            }
            if (argumentsStringList != null) {
                List<String> arguments = new ArrayList<>();
                for (String argument : argumentsStringList) {
                    // A null or unmatched argument aborts the whole construction; " 10 " is
                    // accepted and stored as "10", while "" trims to nothing and is refused
                    // because ARGUMENT needs at least one character.
                    if (argument == null || !ARGUMENT.matcher(argument.trim()).matches()) {
                        throw new IllegalArgumentException(String.format("illegal data type argument \"%s\"", argument));
                    }
                    arguments.add(argument.trim());
                }
                argumentsStringList = arguments;
            }
            // The collapsed form from parseDataType replaces the caller's text, so "double
            // precision" is stored and printed as "double precision".
            dataType = parsedType;
            this.validated = true;
        }
        this.dataType = dataType;
        this.argumentsStringList = ImmutableUtil.toImmutable(argumentsStringList);
    }

    /**
     * The type name with blanks collapsed, or null when it is not a type name.
     */
    private static String parseDataType(String dataType) {
        if (dataType == null) {
            return null;
        }
        // Collapses blank runs to one blank and joins "(" to the preceding word; e.g. "TIMESTAMP
        // (3) WITH  TIME ZONE" becomes "TIMESTAMP(3) WITH TIME ZONE".
        String normalized = dataType.trim().replaceAll("\\s+", " ").replace(" (", "(");
        String text = normalized;
        // Array markers are stripped only for checking; the returned normalized text keeps them,
        // so "INT[]" is stored as "INT[]".
        while (text.endsWith("[]")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        // Splits on blanks not inside parentheses: a blank is not split on when a ")" comes before
        // any "(" after it, so "DECIMAL(10, 2)" stays one word.
        String[] words = text.split(" (?![^(]*\\))");
        for (int i = 0; i < words.length; i++) {
            Matcher matcher = WORD.matcher(words[i]);
            // The first word may be any identifier, later ones must be in FOLLOWING_WORDS ignoring
            // case; "double precision" passes, while "INT FROM x" returns null at FROM.
            if (!matcher.matches() || i > 0 && !FOLLOWING_WORDS.contains(matcher.group(1).toUpperCase(Locale.ROOT))) {
                return null;
            }
        }
        return normalized;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getDataType() {
        return dataType;
    }

    public ImmutableList<String> getArgumentsStringList() {
        return argumentsStringList;
    }

    @JsonIgnore
    public List<String> getArgumentsStringListCopy() {
        return new ArrayList<>(argumentsStringList);
    }

    @Override
    public ColDataType acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Arguments are joined with ", " in parentheses, so "DECIMAL" with 10 and 2 prints
        // "DECIMAL(10, 2)"; arguments written inside the name, as in "TIMESTAMP(3)", are already
        // part of dataType.
        return dataType + (argumentsStringList.isEmpty() ? "" : "(" + String.join(", ", argumentsStringList) + ")");
    }

    @Override
    public boolean equals(Object o) {
        // Only the name and arguments count; the validation flags and the parse node are ignored,
        // so a pre-validated and a checked instance with equal text are equal.
        return this == o || o instanceof ColDataType that && that.canEqual(this)
                && Objects.equals(dataType, that.dataType) && Objects.equals(argumentsStringList, that.argumentsStringList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType, argumentsStringList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ColDataType;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ColDataType source) {
        return new Builder(source);
    }

    public static ColDataType colDataType(String dataType) {
        return builder().withDataType(dataType).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String dataType;
        private List<String> argumentsStringList;

        private Builder() {
        }

        private Builder(ColDataType source) {
            if (source == null) {
                return;
            }
            this.dataType = source.dataType;
            this.argumentsStringList = source.argumentsStringList;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.DATA_TYPE)
        public Builder withDataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder withArgumentsStringList(String... argumentsStringList) {
            // A null array clears the arguments; otherwise Arrays.asList wraps the given array as
            // a fixed-size list.
            this.argumentsStringList = argumentsStringList == null ? null : Arrays.asList(argumentsStringList);
            return this;
        }

        @Override
        public ColDataType build() {
            // Passes false for both flags, so every built type is checked, including one copied
            // from a pre-validated source.
            ColDataType colDataType = new ColDataType(false, false, dataType, argumentsStringList);
            colDataType.setASTNode(node);
            return colDataType;
        }
    }
}
