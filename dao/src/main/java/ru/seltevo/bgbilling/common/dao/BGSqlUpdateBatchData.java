/*
 * Holds the settings for a batched SQL update: the target table, the field names, a filter string,
 * the parameter arrays and a batch size. Each setter returns this so calls can be chained.
 */
package ru.seltevo.bgbilling.common.dao;

import java.util.ArrayList;
import java.util.List;

public class BGSqlUpdateBatchData {
    /**
     * Defaults to 200 and changes only when setBatchSize gets a positive value.
     */
    private int batchSize = 200;
    private String tableName = null;
    private List<String> fields = new ArrayList<String>();
    private String filter;
    /**
     * The getters return these same list objects, so callers can add entries to them directly.
     */
    private List<Object[]> listParams = new ArrayList<Object[]>();

    public List<String> getFields() {
        return fields;
    }

    public String getFilter() {
        return filter;
    }

    public List<Object[]> getListParams() {
        return listParams;
    }

    public String getTableName() {
        return tableName;
    }

    public BGSqlUpdateBatchData setFields(List<String> fields) {
        // Stores the caller's list as given; null is not rejected.
        this.fields = fields;
        return this;
    }

    public BGSqlUpdateBatchData setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public BGSqlUpdateBatchData setListParams(List<Object[]> listParams) {
        this.listParams = listParams;
        return this;
    }

    public BGSqlUpdateBatchData setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public int getBatchSize() {
        return batchSize;
    }

    // Non-positive values are ignored and the current batch size is kept
    public BGSqlUpdateBatchData setBatchSize(int batchSize) {
        if (batchSize > 0) {
            this.batchSize = batchSize;
        }
        return this;
    }
}
