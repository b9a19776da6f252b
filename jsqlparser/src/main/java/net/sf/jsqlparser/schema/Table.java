/*
 * Holds an immutable table reference used as a FROM item: an optional database (and through it a
 * server), schema, name, alias, pivot and index hint. The constructor chain decides whether the
 * name and schema are checked through JsqlUtil.parseName, and the builder and factory methods
 * always check. getFullyQualifiedName assembles the dotted name that toString and Column.toString
 * print. equals compares case-insensitive names plus all the other parts.
 */
package net.sf.jsqlparser.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * A table name {@code [database.][schema.]name} with optional alias, pivot and index hint. Names
 * print as given; an empty schema name counts as absent.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Table extends ASTNodeAccessImpl implements FromItem, ValidatedJsqlObject {

    /**
     * When set, validation is skipped and validated takes this value.
     */
    protected final boolean preValidated;
    protected final boolean validated;
    protected final Database database;
    protected final String schemaName;
    protected final String name;
    protected final Alias alias;
    protected final Pivot pivot;
    protected final MySQLIndexHint indexHint;

    /**
     * JSON entry point: the v property written by isValidated comes back as preValidated, so a
     * table serialized after validation is not checked again.
     */
    @JsonCreator
    protected Table(@JsonProperty(value = "v") boolean preValidated,
                    @JsonProperty(value = "database") Database database,
                    @JsonProperty(value = "schemaName") String schemaName,
                    @JsonProperty(value = "name") String name,
                    @JsonProperty(value = "alias") Alias alias,
                    @JsonProperty(value = "pivot") Pivot pivot,
                    @JsonProperty(value = "indexHint") MySQLIndexHint indexHint) {
        this(false, preValidated, database, schemaName, name, alias, pivot, indexHint);
    }

    protected Table(boolean skipValidation, boolean preValidated, Database database, String schemaName,
                    String name, Alias alias, Pivot pivot, MySQLIndexHint indexHint) {
        this.preValidated = preValidated;
        // On this path the name and schema are stored as given, so an empty schema stays empty
        // instead of becoming null.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // The name is checked before the schema, so a bad name is reported even when the
            // schema is also bad; each parsed form replaces its input.
            String parsedName = JsqlUtil.parseName(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal table name \"%s\"", name));
            }
            name = parsedName;
            // An empty schema becomes null before the check, so it is treated as no schema instead
            // of being rejected as illegal.
            if (schemaName != null && schemaName.isEmpty()) {
                schemaName = null;
            }
            if (schemaName != null) {
                String parsedSchema = JsqlUtil.parseName(schemaName);
                if (parsedSchema == null) {
                    throw new IllegalArgumentException(String.format("illegal table schema name \"%s\"", schemaName));
                }
                schemaName = parsedSchema;
            }
            this.validated = true;
        }
        this.database = database;
        this.schemaName = schemaName;
        this.name = name;
        this.alias = alias;
        this.pivot = pivot;
        this.indexHint = indexHint;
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

    public Database getDatabase() {
        return database;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public MySQLIndexHint getIndexHint() {
        return indexHint;
    }

    @JsonIgnore
    public String getNormalizedName() {
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    /**
     * The dotted name without alias; {@code unquote} strips the identifier quotes of each part and
     * a non-null {@code quote} is put around each part. A database without schema gives
     * {@code db..name}.
     */
    public String getFullyQualifiedName(boolean unquote, String quote) {
        StringBuilder b = new StringBuilder();
        // A database with a null or empty name is ignored completely, its server included, and the
        // schema branch below applies instead.
        if (database != null && database.getDatabaseName() != null && !database.getDatabaseName().isEmpty()) {
            if (database.getServer() != null) {
                b.append(part(database.getServer().getServerName(), unquote, quote)).append('.');
            }
            b.append(part(database.getDatabaseName(), unquote, quote)).append('.');
            // Without a schema the part between the dots stays empty: database db and name t give
            // db..t. With server srv and schema s the result is srv.db.s.t.
            if (schemaName != null) {
                b.append(part(schemaName, unquote, quote));
            }
            b.append('.');
        }
        else if (schemaName != null && !schemaName.isEmpty()) {
            // Example: schema s and name t give s.t; with quote set to a double quote each part is
            // wrapped, giving "s"."t".
            b.append(part(schemaName, unquote, quote)).append('.');
        }
        return b.append(part(name, unquote, quote)).toString();
    }

    private static String part(String part, boolean unquote, String quote) {
        // Quotes are removed before the new quote is added, so with unquote true and a backtick
        // quote, "a" becomes `a`; with unquote false the part is wrapped as it is.
        String text = unquote ? JsqlUtil.removeQuotes(part) : part;
        return quote == null ? text : quote + text + quote;
    }

    @Override
    public FromItem accept(FromItemVisitor fromItemVisitor) {
        return fromItemVisitor.visitFromItem(this);
    }

    @Override
    public Table acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Alias and index hint are joined directly with no separator added here, while the pivot
        // is preceded by a space.
        return getFullyQualifiedName(false, null)
                + (alias != null ? alias.toString() : "")
                + (pivot != null ? " " + pivot : "")
                + (indexHint != null ? indexHint.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Table)) {
            return false;
        }
        Table that = (Table) o;
        // Unlike Column and Database equality, alias, pivot and hint count here, so t and t AS x
        // differ. Name and schema are compared lower-cased and quote-stripped.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(normalize(schemaName), normalize(that.schemaName))
                && Objects.equals(database, that.database) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot) && Objects.equals(indexHint, that.indexHint);
    }

    @Override
    public int hashCode() {
        // Uses the same normalized values as equals, so equal tables hash alike.
        return Objects.hash(getNormalizedName(), normalize(schemaName), database, alias, pivot, indexHint);
    }

    private static String normalize(String name) {
        // Applies the same normalization as getNormalizedName to the schema; null stays null.
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Table;
    }

    @Override
    public Table.Builder newBuilder() {
        return builder(this);
    }

    public static Table.Builder builder() {
        return new Table.Builder();
    }

    public static Table.Builder builder(Table table) {
        return new Table.Builder(table);
    }

    public static Table table(String name) {
        // The raw name is quoted by JsqlUtil.quoteName and then validated by build.
        return builder().withName(JsqlUtil.quoteName(name)).build();
    }

    public static Table table(String schemaName, String name) {
        // Each part is quoted on its own, and the database is left null.
        return builder().with(JsqlUtil.quoteName(schemaName), JsqlUtil.quoteName(name)).build();
    }

    public static Table table(Database database, String schemaName, String name) {
        return builder().with(database, JsqlUtil.quoteName(schemaName), JsqlUtil.quoteName(name)).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Database database;
        private String schemaName;
        private String name;
        private Alias alias;
        private Pivot pivot;
        private MySQLIndexHint indexHint;

        private Builder() {
        }

        private Builder(Table table) {
            if (table == null) {
                return;
            }
            this.database = table.database;
            this.schemaName = table.schemaName;
            this.name = table.name;
            this.alias = table.alias;
            this.pivot = table.pivot;
            this.indexHint = table.indexHint;
            // The AST node is copied too, so a rebuilt table keeps the parse node of its source.
            this.node = table.node;
        }

        /**
         * Replaces all three name parts.
         */
        public Builder with(Database database, String schemaName, String name) {
            this.database = database;
            this.schemaName = schemaName;
            this.name = name;
            return this;
        }

        /**
         * Replaces the name parts and drops the database.
         */
        public Builder with(String schemaName, String name) {
            // Passing null clears any database set earlier on this builder, including one copied
            // from a source table.
            return with(null, schemaName, name);
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The schema is kept as set here; build turns an empty one into null.
         */
        public Builder withSchemaName(String schemaName) {
            this.schemaName = schemaName;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        public Builder withPivot(Pivot pivot) {
            this.pivot = pivot;
            return this;
        }

        public Builder withHint(MySQLIndexHint indexHint) {
            this.indexHint = indexHint;
            return this;
        }

        @Override
        public Table build() {
            // Always validates. build throws IllegalArgumentException for any name or schema that
            // parseName rejects, even one copied from a table that skipped the check.
            Table table = new Table(false, false, database, schemaName, name, alias, pivot, indexHint);
            table.setASTNode(node);
            return table;
        }
    }
}
