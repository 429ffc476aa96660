/*
 * Keeps a local dictionary database of address, ethnicity, nationality and occupation tables,
 * filled once from a JSON asset bundled with the app. The constructor opens the shared database
 * through DbManager, and init must then be called to create any missing tables and import rows
 * into the empty ones. readDataFile supplies the asset text, and it is read only when at least one
 * table turns out to be empty.
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.common.db.DbManager;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地字典库（地址、民族、国籍、职业）。所有实例共用同一个数据库。
 */
public class DatabaseHelper {

    private static final String DB_NAME = "dictionary.db";

    /**
     * assets 中的字典数据，每个表名对应一个数组
     */
    private static final String DATA_FILE = "dictionary.json";

    /**
     * Tables are created and filled in this order; each class maps to a table whose DbManager
     * table name is also the key of its array in the data file.
     */
    private static final Class<?>[] TABLES = {DBData.AddressInfo.class, DBData.Nationality.class,
            DBData.Citizenship.class, DBData.Job.class};

    protected DbManager db;

    public DatabaseHelper() {
        db = DbManager.create(BaseApp.getInstance(), DB_NAME);
    }

    /**
     * 建表，空表从数据文件导入，已有数据的表不再导入
     */
    public void init() {
        JSONObject data = null;
        try {
            for (Class<?> table : TABLES) {
                db.createTableIfNotExist(table);
                if (db.count(table) == 0) {
                    // The asset is parsed at most once per init call, and not at all when every
                    // table already has rows.
                    if (data == null) {
                        data = JSON.parseObject(readDataFile());
                    }
                    db.saveAll(JSON.parseArray(data.getString(DbManager.getTableName(table)), table));
                }
            }
        } catch (DbException e) {
            // Errors are only printed; an exception ends the loop, so tables after the failing one
            // are left as they are until init runs again.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readDataFile() throws IOException {
        InputStream in = BaseApp.getInstance().getAssets().open(DATA_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the stream in 4 KB chunks until read returns -1, then decodes all the bytes
            // as UTF-8 in one step, so a multi-byte character split across two chunks still
            // decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
