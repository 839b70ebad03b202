/*
 * Converts a date to java.sql.Date and keeps its milliseconds; null stays null.
 */
package ru.seltevo.common;

public class TimeUtils {
    public static java.sql.Date convertDateToSqlDate(java.util.Date date) {
        return date == null ? null : new java.sql.Date(date.getTime());
    }
}
