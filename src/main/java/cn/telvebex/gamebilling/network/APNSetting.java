package cn.telvebex.gamebilling.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.telvebex.sdk.util.Const;

/**
 * Writes and reads rows of the system carriers table; callers need the platform's APN write
 * permission or the resolver calls throw.
 */
public class APNSetting {

	public static final String	TAG				= "APNSetting";
	private static final Uri	CREATE_APN_URI	= Uri.parse("content://telephony/carriers");
	private static final Uri	PREFER_APN_URI	= Uri.parse("content://telephony/carriers/preferapn");

	public static Uri createApn(Context context) {
		ContentValues values = new ContentValues();
		values.put("name", "CMCC ghwap");
		values.put("numeric", "46000");
		values.put("mcc", "460");
		values.put("mnc", "00");
		values.put("apn", "ghwap");
		values.put("user", "");
		values.put("server", "");
		values.put("password", "");

		values.put("proxy", Const.PROXY_HOST);
		values.put("port", "80");
		values.put("mmsproxy", "");
		values.put("mmsport", "");
		values.put("mmsc", "");
		values.put("type", "wap");
		values.put("current", "");
		values.put("visible", "1");
		values.put("preloaded", "1");

		// insert returns null if the provider rejects the row, and that null is returned.
		Uri newRow = context.getContentResolver().insert(CREATE_APN_URI, values);
		Log.i(TAG, String.valueOf(newRow));
		return newRow;
	}

	/**
	 * Marks the row with this _id as the preferred APN; failures are printed and swallowed, so
	 * callers get no signal.
	 */
	public static void setDefaultApn(Context context, int id) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			resolver.update(PREFER_APN_URI, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the _id of the first row at uri, or -1 when the query returns no cursor or no row;
	 * the joined column text in info is built but never returned.
	 */
	public static int showApnInfo(Context context, Uri uri) {
		String info = "";
		int id = -1;
		final String KEY_ID = "_id";
		Cursor cr = context.getContentResolver().query(uri, null, null, null, null);
		if (cr != null) {
			try {
				int colCount = cr.getColumnCount();
				int columnIndex = cr.getColumnIndex(KEY_ID);
				if (cr.moveToFirst()) {
					id = cr.getInt(columnIndex);

					for (int j = 0; j < colCount; ++j) {
						info += cr.getString(j) + "|";
					}
				}
			} finally {
				cr.close();
			}
		}
		return id;
	}

	public static int deleteUnavailAPN(Context context) {
		// Matches by substring of name, so it also removes any carrier whose name merely contains
		// "test" or "ghwap", including rows made by createApn.
		int result = context.getContentResolver().delete(CREATE_APN_URI, " name like '%test%' or name like '%ghwap%' ", null);
		return result;
	}

	public static void showApnList(Context context) {
		Cursor c = context.getContentResolver().query(APNSetting.CREATE_APN_URI, null, null, null, null);
		if (c != null) {
			int rowCount = c.getCount();
			int colCount = c.getColumnCount();
			c.moveToFirst();
			for (int i = 0; i < rowCount; ++i) {
				for (int j = 0; j < colCount; ++j) {
					Log.d(APNSetting.TAG, c.getColumnName(j) + "|||" + c.getString(j));
				}
				c.moveToNext();
			}
			c.close();
		}
	}
}
