/*
 * Collects a table name and field/value pairs for BGSqlHelper's inserts; the getters return these
 * lists themselves.
 */
package ru.seltevo.bgbilling.common.dao;

import java.util.ArrayList;
import java.util.List;

public class BGSqlInsertData {
    private String tableName = null;
    private List<String> fields = new ArrayList<String>();
    private List<Object> values = new ArrayList<Object>();

    public List<String> getFields() {
        return fields;
    }

    public List<Object> getValues() {
        return values;
    }

    public String getTableName() {
        return tableName;
    }

    public BGSqlInsertData setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public BGSqlInsertData addField(String name, Object value) {
        fields.add(name);
        // Fields and values grow together, so value i binds to field i; a repeated name is added
        // twice.
        values.add(value);
        return this;
    }
}
