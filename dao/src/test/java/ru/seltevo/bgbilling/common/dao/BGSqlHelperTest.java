/*
 * Checks sqlUpdateBatch against the database named in ../server.properties, whose settings it
 * reads directly. It uses a temporary table that lasts only as long as the test's connection.
 */
package ru.seltevo.bgbilling.common.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class BGSqlHelperTest {
    @Test
    void sqlUpdateBatchUpdatesEveryRowInBatches() throws Exception {
        Properties p = new Properties();
        try (FileReader reader = new FileReader("../server.properties")) {
            p.load(reader);
        }
        try (Connection con = DriverManager.getConnection(p.getProperty("db.url"), p.getProperty("db.user"), p.getProperty("db.pass"));
             Statement st = con.createStatement()) {
            st.execute("CREATE TEMPORARY TABLE batch_test (id INT, title VARCHAR(20))");
            st.execute("INSERT INTO batch_test VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");

            // Each row holds the SET value, then the filter's id, matching the placeholder order
            // of the generated UPDATE.
            List<Object[]> rows = List.of(new Object[] {"x1", 1}, new Object[] {"x2", 2}, new Object[] {"x3", 3});
            BGSqlHelper.sqlUpdateBatch(con, new BGSqlUpdateBatchData().setTableName("batch_test")
                .setFields(List.of("title")).setFilter("id=?").setListParams(rows).setBatchSize(2));

            List<String> titles = new ArrayList<String>();
            try (ResultSet rs = st.executeQuery("SELECT title FROM batch_test ORDER BY id")) {
                while (rs.next()) {
                    titles.add(rs.getString(1));
                }
            }
            // Row 4 has no parameter row, so it keeps its title d.
            assertEquals(List.of("x1", "x2", "x3", "d"), titles);
        }
    }
}
