/*
 * Stores sleep reports in tbReport through one shared instance, where user, device type and start
 * time act as the key. The array form of addReport replaces rows with matching keys inside one
 * transaction. The single-report forms insert without deleting anything, so they can leave
 * duplicate rows. getReport returns a user's reports within a start-time range, and getLastReport
 * returns the one with the latest start time. Report data is saved as JSON text and parsed back
 * with JsonParser.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelrerex.hrbrid.common.bean.SleepReport;
import com.pelrerex.hrbrid.util.JsonParser;

import java.util.ArrayList;

/**
 * Smart Sleep History Data DAO
 */
@SuppressWarnings("ALL")
public class ReportDao {

    private static final String TAG = "ReportDao";

    private DBHelper dbHelper;
    private static volatile ReportDao instance = null;
    private static final byte[] mLock = new byte[0];

    private ReportDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Only the first caller's context is used to build the helper.
     */
    public static ReportDao getInstance(Context context) {
        if (null == instance) {
            synchronized (mLock) {
                if (null == instance) {
                    instance = new ReportDao(context);
                }
            }
        }
        return instance;
    }

    public synchronized void addReport(SleepReport report) {
        // Delegates to the field-based overload, which locks the same monitor; Java locks are
        // reentrant, so this call does not block.
        addReport(report.getUserID(), report.getDeviceType(), report.getStartTime(), report.getDuration(), report.getData().toString());
    }

    public synchronized void addReport(SleepReport[] reportArray) {
        // A null or empty array returns without opening the database.
        int length = reportArray == null ? 0 : reportArray.length;
        if (length > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // All deletes run before any insert, so two array entries with the same key both end
            // up stored. Three reports give three deletes and then three inserts, committed
            // together.
            SQLiteStatement stat = db.compileStatement("delete from tbReport where userId=? and deviceType=? and startTime=?");
            db.beginTransaction();
            for (int i = 0; i < length; i++) {
                // Values are bound as text. The SQLite integer affinity of these columns stores
                // numeric strings as integers, so later comparisons stay numeric.
                stat.bindString(1, String.valueOf(reportArray[i].getUserID()));
                stat.bindString(2, String.valueOf(reportArray[i].getDeviceType()));
                stat.bindString(3, String.valueOf(reportArray[i].getStartTime()));
                stat.execute();
            }
            stat.close();

            stat = db.compileStatement("insert into tbReport(userId, deviceType, startTime, duration, data) values(?,?,?,?,?)");
            for (int i = 0; i < length; i++) {
                stat.bindString(1, String.valueOf(reportArray[i].getUserID()));
                stat.bindString(2, String.valueOf(reportArray[i].getDeviceType()));
                stat.bindString(3, String.valueOf(reportArray[i].getStartTime()));
                stat.bindString(4, String.valueOf(reportArray[i].getDuration()));
                stat.bindString(5, reportArray[i].getData().toString());
                stat.execute();
            }
            stat.close();
            // Without this mark, endTransaction would roll back every delete and insert.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void addReport(int userId, short deviceType, int startTime, int duration, String data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // This is a plain insert with no delete, so calling it twice for the same report stores
        // two rows.
        db.execSQL("insert into tbReport(userId, deviceType, startTime, duration, data) values(?,?,?,?,?)",
                new Object[]{userId, deviceType, startTime, duration, data});
        db.close();
    }

    public synchronized ArrayList<SleepReport> getReport(int userId, int startTime, int endTime) {
        ArrayList<SleepReport> reports = new ArrayList<SleepReport>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both bounds are inclusive, so a range of 100 to 200 includes rows starting at 100 and at
        // 200. There is no order by clause, and no match returns an empty list.
        Cursor cursor = db.rawQuery("select userId, deviceType, startTime, duration, data from tbReport where userId = ? and startTime>=? and startTime <= ?",
                new String[]{String.valueOf(userId), String.valueOf(startTime), String.valueOf(endTime)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SleepReport report = new SleepReport();
                report.setUserID(cursor.getInt(0));
                report.setDeviceType(cursor.getShort(1));
                report.setStartTime(cursor.getInt(2));
                report.setDuration(cursor.getInt(3));
                report.setData(JsonParser.getJsonElement(cursor.getString(4)));

                reports.add(report);
            }
            cursor.close();
        }
        db.close();
        return reports;
    }

    public synchronized SleepReport getLastReport(int userId) {
        SleepReport report = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows are sorted newest first and only the first one is read. A user with no rows gets
        // null.
        Cursor cursor = db.rawQuery("select userId, deviceType, startTime, duration, data from tbReport where userId = ? order by startTime desc",
                new String[]{String.valueOf(userId)});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                report = new SleepReport();
                report.setUserID(cursor.getInt(0));
                report.setDeviceType(cursor.getShort(1));
                report.setStartTime(cursor.getInt(2));
                report.setDuration(cursor.getInt(3));
                report.setData(JsonParser.getJsonElement(cursor.getString(4)));
            }
            cursor.close();
        }
        db.close();
        return report;
    }

}
