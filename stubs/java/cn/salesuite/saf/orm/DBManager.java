/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The program's database, opened once by its Application. */
public class DBManager {
	private static SQLiteOpenHelper helper;

	public static void initialize(Context context, String name, int version) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	static SQLiteDatabase db() {
		if (helper == null) {
			throw new IllegalStateException("DBManager.initialize was not called");
		}
		return helper.getWritableDatabase();
	}
}
