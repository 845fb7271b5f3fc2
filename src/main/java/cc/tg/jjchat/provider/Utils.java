/*
 * Package-private helpers that the provider classes use to set up SQLiteQueryBuilder queries:
 * table and projection map, an optional fixed WHERE part, a LIMIT clause taken from URI
 * parameters, and LEFT OUTER JOIN table expressions.
 */
package cc.tg.jjchat.provider;

import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

class Utils {
	static void buildQueryBuilder(final SQLiteQueryBuilder qb,
								  final String tableName, 
								  final HashMap<String, String> projMap, 
								  final String inWhere) {
		qb.setTables(tableName);
		qb.setProjectionMap(projMap);
		// A null or empty inWhere adds nothing, so the query keeps only the caller's own
		// selection.
		if (!TextUtils.isEmpty(inWhere)) {
            qb.appendWhere(inWhere);
        }
	}
	
	/**
	 * Builds SQLite's offset,limit form: limit=20&offset=40 gives "40,20", limit=20 alone gives
	 * "20", and an offset without a limit is ignored and yields null, meaning no LIMIT.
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
	
	static String getTableNameByLeftJoin(final String leftTable, 
										 final String leftColumn, 
										 final String rightTable, 
										 final String rightColumn) {
		StringBuilder sb = new StringBuilder(leftTable);
		sb.append(" LEFT OUTER JOIN ").append(rightTable); 
		sb.append(" ON ").append(leftColumn).append("=").append(rightColumn);
		return sb.toString();
	}
	
	/**
	 * Left join, so rows of leftTable without a profile still appear, with null profile columns.
	 */
	static String leftJoinProfiles(final String leftTable, final String leftColumn) {
		return getTableNameByLeftJoin(leftTable, leftColumn, "tb_profiles_main", "tb_profiles_main.uid");
	}
}
