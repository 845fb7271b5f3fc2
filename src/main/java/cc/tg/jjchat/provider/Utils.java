package cc.tg.jjchat.provider;

import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

class Utils {
	/**
	 * The inWhere text is appended only when non-empty, and SQLiteQueryBuilder ANDs it with the
	 * caller's selection.
	 */
	static void buildQueryBuilder(final SQLiteQueryBuilder qb,
								  final String tableName, 
								  final HashMap<String, String> projMap, 
								  final String inWhere) {
		qb.setTables(tableName);
		qb.setProjectionMap(projMap);
		if (!TextUtils.isEmpty(inWhere)) {
            qb.appendWhere(inWhere);
        }
	}
	
	/**
	 * Builds an SQLite "offset,count" LIMIT value. For example, limit=20&offset=40 gives "40,20".
	 * Without limit the result is null and offset is ignored.
	 */
	static String parseLimitString(final Uri uri) {
        String limitStr = null;
        String limitParam = uri.getQueryParameter("limit");
        String offsetParam = uri.getQueryParameter("offset");
        if (!TextUtils.isEmpty(limitParam)) {
        	if(!TextUtils.isEmpty(offsetParam)) {
        		limitStr = new StringBuilder(offsetParam).append(",").append(limitParam).toString();
        	} else {
        		limitStr = limitParam;
        	}
        }
        return limitStr;
    }
	
	/**
	 * For example, ("a","a.x","b","b.y") gives "a LEFT OUTER JOIN b ON a.x=b.y". Names go in as
	 * given, so qualify columns that both tables share.
	 */
	static String getTableNameByLeftJoin(final String tb_l, 
										 final String col_l, 
										 final String tb_r, 
										 final String col_r) {
		StringBuilder ss = new StringBuilder(tb_l);
		ss.append(" LEFT OUTER JOIN ").append(tb_r); 
		ss.append(" ON ").append(col_l).append("=").append(col_r);
		return ss.toString();
	}
	
	/**
	 * Left join, so rows of tb_l without a profile still appear, with null profile columns.
	 */
	static String leftJoinProfiles(final String tb_l, final String col_l) {
		return getTableNameByLeftJoin(tb_l, col_l, "tb_profiles_main", "tb_profiles_main.uid");
	}
}
