/*
 * Builds INSERT and UPDATE statements from field lists and binds values by position through
 * setParams. Table, field and filter text goes into the SQL as given, and only values are bound.
 * Statements are closed before return, and the connection is left open.
 */
package ru.seltevo.bgbilling.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BGSqlHelper {
    public static void sqlInsert(Connection con, BGSqlInsertData data) throws SQLException {
        try (PreparedStatement ps = prepareInsert(con, data, Statement.NO_GENERATED_KEYS)) {
            setParams(ps, data.getValues());
            ps.executeUpdate();
        }
    }

    /**
     * Inserts the row and returns its generated id.
     */
    public static int sqlInsertGetId(Connection con, BGSqlInsertData data) throws SQLException {
        try (PreparedStatement ps = prepareInsert(con, data, Statement.RETURN_GENERATED_KEYS)) {
            setParams(ps, data.getValues());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Runs the UPDATE once per parameter row, sent in JDBC batches of getBatchSize() rows.
     */
    public static void sqlUpdateBatch(Connection con, BGSqlUpdateBatchData data) throws SQLException {
        // Fields title and gid with filter id=? give UPDATE t SET title=?, gid=? WHERE id=?, so
        // each row lists its SET values first, then its filter values.
        String query = "UPDATE " + data.getTableName() + " SET " + String.join("=?, ", data.getFields()) + "=?"
            + (data.getFilter() == null ? "" : " WHERE " + data.getFilter());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int count = 0;
            for (Object[] row : data.getListParams()) {
                setParams(ps, Arrays.asList(row));
                ps.addBatch();
                // With batch size 2 and 3 rows, a batch is sent after row 2, and the check below
                // sends the last row; a batch size of 0 throws ArithmeticException at that check
                // even when there are no rows.
                if (++count % data.getBatchSize() == 0) {
                    ps.executeBatch();
                }
            }
            // Skipped when the rows divide evenly, so no empty batch is sent; with no rows at all
            // nothing runs.
            if (count % data.getBatchSize() != 0) {
                ps.executeBatch();
            }
        }
    }

    private static PreparedStatement prepareInsert(Connection con, BGSqlInsertData data, int keys) throws SQLException {
        String query = "INSERT INTO " + data.getTableName() + " (" + String.join(", ", data.getFields()) + ") VALUES ("
            + String.join(", ", Collections.nCopies(data.getFields().size(), "?")) + ")";
        return con.prepareStatement(query, keys);
    }

    /**
     * Binds the values to the statement's placeholders in order.
     */
    public static void setParams(PreparedStatement ps, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            // JDBC indexes are 1-based; setObject lets the driver choose the SQL type from the
            // value.
            ps.setObject(i + 1, values.get(i));
        }
    }
}
