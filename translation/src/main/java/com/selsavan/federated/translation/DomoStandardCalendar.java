/*
 * Holds fixed lookup tables for one calendar table: column names that map to themselves, qualified
 * column names that map to Java value types, and two spellings of the table name that map to a
 * table name and a schema name. Each map is filled once in a static initializer, wrapped
 * unmodifiable, and handed out as the same instance by its static getter. Callers need no setup or
 * call order.
 */
package com.selsavan.federated.translation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static state and static getters, so it works as a shared constant holder.
 */
public class DomoStandardCalendar {

    /**
     * Each key maps to an identical value, so a lookup returns the name unchanged when it is known
     * and null when it is not. Keys are lowercase only; for example, "Year" returns null while
     * "year" returns "year".
     */
    private static final Map<String, String> STANDARD_TABLE_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("domo_key", "domo_key");
            put("date", "date");
            put("dayofweek", "dayofweek");
            put("daynumberinweek", "daynumberinweek");
            put("daynumberinmonth", "daynumberinmonth");
            put("daynumberinquarter", "daynumberinquarter");
            put("daynumberinyear", "daynumberinyear");
            put("weeknumberinyear", "weeknumberinyear");
            put("monthname", "monthname");
            put("monthabrv", "monthabrv");
            put("monthnumberinyear", "monthnumberinyear");
            put("quarter", "quarter");
            put("year", "year");
            put("calendarmonth", "calendarmonth");
            put("calendarquarter", "calendarquarter");
            put("weekstart", "weekstart");
            put("quarterstart", "quarterstart");
            put("daysinceepoch", "daysinceepoch");
            put("weeksinceepoch", "weeksinceepoch");
            put("monthsinceepoch", "monthsinceepoch");
            put("quartersinceepoch", "quartersinceepoch");
            put("yearsinceepoch", "yearsinceepoch");
            put("monthstart", "monthstart");
            put("yearstart", "yearstart");
            put("quarternumberinyear", "quarternumberinyear");
        }
    });

    /**
     * Keys take the form "prefix.column", and the same 25 columns appear under both
     * "standardcalendar" and "cal0". A bare column such as "year" returns null, while "cal0.year"
     * returns Long. Date-like columns map to java.sql.Date, counters and ordinals map to Long, and
     * names and labels map to String.
     */
    private static final Map<String, Class<?>> STANDARD_TABLE_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, Class<?>>() {
        {
            put("standardcalendar.domo_key", java.sql.Date.class);
            put("standardcalendar.date", java.sql.Date.class);
            put("standardcalendar.dayofweek", java.lang.String.class);
            put("standardcalendar.daynumberinweek", java.lang.Long.class);
            put("standardcalendar.daynumberinmonth", java.lang.Long.class);
            put("standardcalendar.daynumberinquarter", java.lang.Long.class);
            put("standardcalendar.daynumberinyear", java.lang.Long.class);
            put("standardcalendar.weeknumberinyear", java.lang.Long.class);
            put("standardcalendar.monthname", java.lang.String.class);
            put("standardcalendar.monthabrv", java.lang.String.class);
            put("standardcalendar.monthnumberinyear", java.lang.Long.class);
            put("standardcalendar.quarter", java.lang.String.class);
            put("standardcalendar.year", java.lang.Long.class);
            put("standardcalendar.calendarmonth", java.lang.String.class);
            put("standardcalendar.calendarquarter", java.lang.String.class);
            put("standardcalendar.weekstart", java.sql.Date.class);
            put("standardcalendar.quarterstart", java.sql.Date.class);
            put("standardcalendar.daysinceepoch", java.lang.Long.class);
            put("standardcalendar.weeksinceepoch", java.lang.Long.class);
            put("standardcalendar.monthsinceepoch", java.lang.Long.class);
            put("standardcalendar.quartersinceepoch", java.lang.Long.class);
            put("standardcalendar.yearsinceepoch", java.lang.Long.class);
            put("standardcalendar.monthstart", java.sql.Date.class);
            put("standardcalendar.yearstart", java.sql.Date.class);
            put("standardcalendar.quarternumberinyear", java.lang.Long.class);
            put("cal0.domo_key", java.sql.Date.class);
            put("cal0.date", java.sql.Date.class);
            put("cal0.dayofweek", java.lang.String.class);
            put("cal0.daynumberinweek", java.lang.Long.class);
            put("cal0.daynumberinmonth", java.lang.Long.class);
            put("cal0.daynumberinquarter", java.lang.Long.class);
            put("cal0.daynumberinyear", java.lang.Long.class);
            put("cal0.weeknumberinyear", java.lang.Long.class);
            put("cal0.monthname", java.lang.String.class);
            put("cal0.monthabrv", java.lang.String.class);
            put("cal0.monthnumberinyear", java.lang.Long.class);
            put("cal0.quarter", java.lang.String.class);
            put("cal0.year", java.lang.Long.class);
            put("cal0.calendarmonth", java.lang.String.class);
            put("cal0.calendarquarter", java.lang.String.class);
            put("cal0.weekstart", java.sql.Date.class);
            put("cal0.quarterstart", java.sql.Date.class);
            put("cal0.daysinceepoch", java.lang.Long.class);
            put("cal0.weeksinceepoch", java.lang.Long.class);
            put("cal0.monthsinceepoch", java.lang.Long.class);
            put("cal0.quartersinceepoch", java.lang.Long.class);
            put("cal0.yearsinceepoch", java.lang.Long.class);
            put("cal0.monthstart", java.sql.Date.class);
            put("cal0.yearstart", java.sql.Date.class);
            put("cal0.quarternumberinyear", java.lang.Long.class);
        }
    });

    /**
     * Only these two exact spellings resolve, and both give the lowercase name; any other casing,
     * such as "STANDARDCALENDAR", returns null.
     */
    private static final Map<String, String>  TABLE_NAME_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("StandardCalendar", "standardcalendar");
            put("standardcalendar", "standardcalendar");
        }
    });

    /**
     * Uses the same two keys as the table-name map, so any name that resolves there also resolves
     * here, to a single schema name.
     */
    private static final Map<String, String> SCHEMA_NAME_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("StandardCalendar", "domo");
            put("standardcalendar", "domo");
        }
    });

    /**
     * Returns the shared unmodifiable view, so a caller's put or remove throws
     * UnsupportedOperationException instead of changing the table for every other caller.
     */
    public static Map<String, String> getColumnMap() {
        return STANDARD_TABLE_MAP;
    }

    public static Map<String, String> getTableNameMap() {
        return TABLE_NAME_MAP;
    }

    public static Map<String, String> getSchemaNameMap() {
        return SCHEMA_NAME_MAP;
    }

    /**
     * Callers must qualify a column with one of the two prefixes before the lookup; a qualified
     * name that is missing returns null rather than a default type.
     */
    public static Map<String, Class<?>> getTypeMap() {
        return STANDARD_TABLE_TYPE_MAP;
    }
}
