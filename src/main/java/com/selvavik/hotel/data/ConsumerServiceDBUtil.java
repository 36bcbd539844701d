/*
 * Stores customer-service chat messages in consumer_service_table of the shared InnmallDB
 * database, which it reaches through the InnmallApp instance. Inserts are de-duplicated by message
 * id: each single insert first asks isConsumerServiceMsgExist and skips rows already present. The
 * list form runs those single inserts between InnmallDB's beginTransaction and endTransaction
 * calls. Rows can later be re-keyed or deleted by message id, and read back in pages of up to 20,
 * walking backwards by the _id column.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.List;

public class ConsumerServiceDBUtil {

    /**
     * Null or empty lists do nothing, and null elements inside the list are skipped rather than
     * passed on.
     */
    public static synchronized void insertConsumerServiceMsg(List<ConsumerServiceMsgModel> list) {
        if (null != list && !list.isEmpty())
        {
            SQLiteDatabase db = InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase();
            InnmallDB.getInstance(InnmallApp.getInstance()).beginTransaction(db);
            for (ConsumerServiceMsgModel c : list)
            {
                if (null != c)
                    insertConsumerServiceMsg(c);
            }
            InnmallDB.getInstance(InnmallApp.getInstance()).endTransaction(db);
        }
    }

    public static synchronized void insertConsumerServiceMsg(ConsumerServiceMsgModel c) {
        if (null != c)
        {
            // An existing row with the same msg_id wins, so the new model is dropped rather than
            // merged.
            if (isConsumerServiceMsgExist(c.getMsgid()))
            {
                return;
            }
            ContentValues values = Tables.ConsumerServiceTable.createContentValue(c);
            InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase().insert("consumer_service_table", null,
                    values);
        }
    }

    /**
     * Returns false both when no row matches and when the query throws, so a database error lets
     * the caller go on to insert. A null msgid is searched as the text "null" through
     * String.valueOf, and the limit of 1 stops at the first match.
     */
    public static boolean isConsumerServiceMsgExist(String msgid) {
        Cursor c = null;
        try {
            c = InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase().query("consumer_service_table", null,
                    "msg_id = ?", new String[] { String.valueOf(msgid) },
                    null, null, null, "1");
            if (null != c)
            {
                if (c.getCount() > 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c)
                c.close();
        }
        return false;
    }

    /**
     * Changes the key itself: the row stored under oldmsgid ends up under newmsgid with the new
     * sent flag. If no row has oldmsgid, nothing changes.
     */
    public static void updateConsumerServiceMsg(String oldmsgid, String newmsgid, int issended) {
        ContentValues values = new ContentValues();
        values.put("msg_id", newmsgid);
        values.put("msg_is_sended", issended);
        InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase().update("consumer_service_table", values,
                "msg_id = ?",
                new String[] { oldmsgid });
    }

    public static void deleteConsumerServiceMsg(String msgid) {
        InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase().delete("consumer_service_table",
                "msg_id = ?",
                new String[] { msgid });
    }

    /**
     * Pages backwards: rows with _id below id, newest first, at most 20. With ids 1 to 100 and id
     * 100, the result holds 99 down to 80, and passing 80 next returns 79 to 60. Returns null, not
     * an empty list, when nothing matches or the query fails.
     */
    public static ArrayList<ConsumerServiceMsgModel> queryLast20MsgById(int id) {
        ArrayList<ConsumerServiceMsgModel> list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = InnmallDB.getInstance(InnmallApp.getInstance()).getWritableDatabase();
            cursor = db.query("consumer_service_table", null,
                    "_id < " + id, null,
                    null, null, "_id desc", "20");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                list = new ArrayList<ConsumerServiceMsgModel>();
                while (!cursor.isAfterLast()) {
                    ConsumerServiceMsgModel c = Tables.ConsumerServiceTable.cursor2Csmm(cursor);
                    cursor.moveToNext();
                    list.add(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
