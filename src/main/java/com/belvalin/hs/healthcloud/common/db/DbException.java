package com.belvalin.hs.healthcloud.common.db;

/**
 * A failed database operation; the cause is the underlying SQLite error.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
