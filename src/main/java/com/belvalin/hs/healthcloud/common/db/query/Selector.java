package com.belvalin.hs.healthcloud.common.db.query;

import com.belvalin.hs.healthcloud.common.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT * FROM &lt;table of the entity&gt; [WHERE col op ? [AND ...]] [ORDER BY col [DESC]].
 * Values are passed as parameters.
 */
public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Conditions given by further calls are joined with AND. A null value compares with IS NULL
     * ("=") or IS NOT NULL (any other op).
     */
    public Selector where(String column, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(column);
        if (value == null) {
            where.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = " ORDER BY " + column + (desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String toSql() {
        return "SELECT * FROM " + DbManager.getTableName(entityType) + where + (orderBy == null ? "" : orderBy);
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
