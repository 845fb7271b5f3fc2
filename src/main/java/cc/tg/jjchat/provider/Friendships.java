/*
 * Contract for a friendships table: content URIs under a profiles authority, MIME types built from
 * the shared prefixes, column names, follow-source codes, sort orders and table-qualified column
 * names.
 */
package cc.tg.jjchat.provider;

import android.net.Uri;

/**
 * 用户关系表
 *
 */
public interface Friendships extends BaseColumnsEx {

    final static String CONTENT_URI_SLASH = "content://cc.tg.jjchat.provider.profiles/tb_profiles_friendships";

    final static String CONTRACT_NAME = ".friendships";
    final static Uri CONTENT_URI = Uri.parse( CONTENT_URI_SLASH);
    final static Uri CONTENT_ID_URI_BASE = Uri.parse( CONTENT_URI_SLASH + "/");

    final static String TABLE_NAME = "tb_profiles_friendships";

    /**
     * Appends .profiles.friendships to the shared prefix, giving
     * vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.profiles.friendships; the item type is
     * built the same way.
     */
    final static String CONTENT_TYPE= CONTENT_TYPE_BASE +".profiles" +CONTRACT_NAME;
    final static String CONTENT_ITEM_TYPE= CONTENT_ITEM_TYPE_BASE +".profiles" +CONTRACT_NAME;


    String UID = "uid";
    String NICKNAME = "nickname";
    String AVATAR = "avatar";
    String OTHER = "other";
    String SOURCE = "source";

    // 使用以下标识判断是否为好友
    final static int SOURCE_FOLLOWS = 0;     // 关注，     A 关注了 B
    final static int SOURCE_FANS = 1;        // 粉丝，     B 关注了 A
    final static int SOURCE_BOTH = 2;        // 互相关注， 即是关注也是粉丝

    String CREATE_TIMESTAMP = "create_timestamp";

    /**
     * All eight columns, including _ID and CREATOR inherited from the parent interfaces.
     */
    String[] COLUMN_ALL = {
            Friendships._ID,
            Friendships.UID,
            Friendships.NICKNAME,
            Friendships.AVATAR,
            Friendships.OTHER,
            Friendships.SOURCE,
            Friendships.CREATE_TIMESTAMP,
            Friendships.CREATOR
    };

    String CREATE_TIMESTAMP_ORDER = Friendships.TABLE_NAME +"." + Friendships.CREATE_TIMESTAMP +" DESC" ;
	/**
	 * COLLATE LOCALIZED orders nicknames by the device locale's collation rules.
	 */
	String DEFAULT_SORT_ORDER = Friendships.NICKNAME +" COLLATE LOCALIZED ASC" ;

    /**
     * Prefixed with the table name so they stay unambiguous in a query that joins another table
     * with the same column names; FULL_NICKNAME and FULL_AVATAR are bare names.
     */
    String FULL_ID = Friendships.TABLE_NAME +"." + Friendships._ID;
    String FULL_UID = Friendships.TABLE_NAME +"." + Friendships.UID;
    String FULL_NICKNAME = Friendships.NICKNAME;
    String FULL_AVATAR = Friendships.AVATAR;
    String FULL_OTHER = Friendships.TABLE_NAME +"." + Friendships.OTHER;
    String FULL_SOURCE = Friendships.TABLE_NAME +"." + Friendships.SOURCE;
    String FULL_CREATE_TIMESTAMP = Friendships.TABLE_NAME +"." + Friendships.CREATE_TIMESTAMP;
    String FULL_CREATOR = Friendships.TABLE_NAME +"." + Friendships.CREATOR;
}
