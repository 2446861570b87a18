/*
 * Opens binatone.db and defines its report and push-message tables. onCreate drops every table
 * listed in TABLES and then creates both tables. onUpgrade simply reruns onCreate, so raising
 * DATABASE_VERSION wipes all stored reports and messages instead of migrating them.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * @Description: DB创建
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    // 每次数据库表结构发生变化，需要升级时，此版本号要相应进行更新
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "binatone.db";

    public static final String TB_REPORT = "tbReport";
    public static final String TB_PUSH = "tbPush";
    /**
     * dropTables reads only this list. A table added to createTables must also be added here, or
     * an upgrade keeps its old schema because its create statement uses if not exists.
     */
    private static final String[] TABLES = {
            TB_REPORT,
            TB_PUSH
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 每次onCreate都先drop再create,这样可以失败时全部重新创建
        ArrayList<String> drops = dropTables();
        for (String sql : drops) {
            db.execSQL(sql);
        }
        ArrayList<String> arrayList = createTables();
        for (String sql : arrayList) {
            db.execSQL(sql);
        }
    }

    private ArrayList<String> createTables() {
        ArrayList<String> arrayList = new ArrayList<String>();

        // The data column holds the JSON text that ReportDao writes and later parses back.
        arrayList.add("create table if not exists " + TB_REPORT
                + "(_id integer primary key autoincrement,"
                + "userId integer,"
                + "deviceType integer,"
                + "startTime integer,"
                + "duration integer,"
                + "data text)");

        // PushDao reads this table with select * and reads the columns by index, so the order _id,
        // title, message, _action, timestamp must stay as declared.
        arrayList.add("create table if not exists " + TB_PUSH
                + "(_id integer primary key autoincrement,"
                + "title text,"
                + "message text,"
                + "_action text,"
                + "timestamp integer)");

        return arrayList;
    }

    private ArrayList<String> dropTables() {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0, len = TABLES.length; i < len; i++) {
            arrayList.add("drop table if exists " + TABLES[i]);
        }
        return arrayList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
