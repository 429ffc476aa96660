/*
 * Read-only lookups of dictionary tables through the db inherited from DatabaseHelper, with each
 * query built by Selector. The list methods turn a null result into an empty list. A DbException
 * is only printed, so in that case callers receive null.
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.common.db.query.Selector;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.util.ArrayList;
import java.util.List;

public class DictionaryCache extends DatabaseHelper {

    public List<DBData.Job> getJobs() {
        List<DBData.Job> jobs = null;
        try {
            jobs = db.findAll(Selector.from(DBData.Job.class));
            if (jobs == null) {
                jobs = new ArrayList<>();
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        return jobs;
    }

    public List<DBData.AddressInfo> getAddressesByParent(String parent) {
        List<DBData.AddressInfo> list = null;
        try {
            // Returns the child rows of an address: those whose upper_dmxz equals parent, ordered
            // by dmxz. For a parent "A", only rows whose upper_dmxz is "A" come back.
            list = db.findAll(Selector.from(DBData.AddressInfo.class).where("upper_dmxz", "=", parent).orderBy("dmxz", false));
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public DBData.AddressInfo getAddressInfo(String key) {
        DBData.AddressInfo info = null;
        try {
            // A miss yields a new, empty AddressInfo so callers can read its fields without a null
            // check, while a DbException still gives null.
            info = (DBData.AddressInfo) db.findFirst(Selector.from(DBData.AddressInfo.class)
                    .where("dmxz", "=", key));
            if (info == null) {
                info = new DBData.AddressInfo();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    public List<DBData.Nationality> getNationalities() {
        List<DBData.Nationality> list = null;
        try {
            // Same handling as getJobs: null becomes an empty list, and an exception leaves null.
            list = db.findAll(Selector.from(DBData.Nationality.class));
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<DBData.Citizenship> getCitizenships() {
        List<DBData.Citizenship> list = null;
        try {
            // Same null and exception handling as getNationalities.
            list = db.findAll(Selector.from(DBData.Citizenship.class));
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
