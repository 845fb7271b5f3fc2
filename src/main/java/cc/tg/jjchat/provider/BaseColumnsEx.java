/*
 * Constants shared by the app's provider contracts: the platform _ID and _COUNT columns plus a
 * creator column, paging query parameter names, and MIME-type prefixes built on the authority.
 */
package cc.tg.jjchat.provider;

import android.provider.BaseColumns;

public interface BaseColumnsEx extends BaseColumns {

    public static final String CREATOR = "creator";
    public static final String AUTHORITY = "cc.tg.jjchat.provider";
    public static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/vnd." + AUTHORITY;
    public static final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/vnd." + AUTHORITY;

    public static final String QUERY_PARAM_LIMIT = "limit";
    public static final String QUERY_PARAM_OFFSET = "offset";
}
