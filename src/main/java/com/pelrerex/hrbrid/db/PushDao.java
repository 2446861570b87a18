/*
 * Stores push messages in tbPush through one shared instance. Each method opens the database
 * through its own DBHelper, runs its SQL and closes the database. The methods that touch the
 * database are synchronized on the instance, so they run one at a time. addMessage empties the
 * table before inserting, so the table holds at most the latest message.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrerex.hrbrid.common.bean.LocalMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Push Message DAO
 */
@SuppressWarnings("ALL")
public class PushDao {

    private static final String TAG = "PushDao";

    private DBHelper dbHelper;
    private static volatile PushDao instance = null;
    private static final byte[] mLock = new byte[0];

    private PushDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Creation is double-checked on the volatile field. Only the first caller's context is used,
     * and contexts from later calls are ignored.
     */
    public static PushDao getInstance(Context context) {
        if (null == instance) {
            synchronized (mLock) {
                if (null == instance) {
                    instance = new PushDao(context);
                }
            }
        }
        return instance;
    }

    public synchronized void addMessage(String title, String message, String action, int timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clearing first keeps a single row. AUTOINCREMENT still gives each new row a higher _id
        // than any used before.
        db.execSQL("delete from tbPush");
        db.execSQL("insert into tbPush(title, message, _action, timestamp) values(?,?,?,?)", new Object[]{title, message, action, timestamp});
        db.close();
    }

    public synchronized void updateMessage(int id, int timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An id that matches no row changes nothing and raises no error.
        db.execSQL("update tbPush set timestamp = ? where _id = ?", new Object[]{timestamp, id});
        db.close();
    }

    public synchronized void delMessage(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tbPush where _id = ?", new Object[]{id});
        db.close();
    }

    public synchronized void clearMessage() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tbPush");
        db.close();
    }

    public synchronized List<LocalMessage> getMessage() {
        ArrayList<LocalMessage> reports = new ArrayList<LocalMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // An empty table yields an empty list, never null.
        Cursor cursor = db.rawQuery("select * from tbPush", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reports.add(fillBean(cursor));
            }
            cursor.close();
        }
        db.close();
        return reports;
    }

    /**
     * This method is not synchronized and reads columns by index, in the tbPush column order
     * declared in DBHelper.
     */
    public LocalMessage fillBean(Cursor cursor) {
        LocalMessage pushMessage = new LocalMessage();
        pushMessage.setId(cursor.getInt(0));
        pushMessage.setTitle(cursor.getString(1));
        pushMessage.setMessage(cursor.getString(2));
        pushMessage.setAction(cursor.getString(3));
        pushMessage.setTimestamp(cursor.getInt(4));
        return pushMessage;
    }
}
