/*
 * Names the tb_profiles_main table, its columns, and the URIs and MIME types that ProfilesProvider
 * matches and returns for it. The FULL_ names qualify each column with the table, and the provider
 * maps bare names to them when it builds queries.
 */
package cc.tg.jjchat.provider;

import android.content.ContentResolver;
import android.net.Uri;

public interface Profiles extends BaseColumnsEx{
    public static final String TABLE_NAME = "tb_profiles_main";

    public static final String UID = "uid";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String SIGNATURE = "signature";

    public static final String FULL_ID = TABLE_NAME+"._id";
    public static final String FULL_UID = TABLE_NAME+"."+UID;
    public static final String FULL_NICKNAME = TABLE_NAME+"."+NICKNAME;
    public static final String FULL_AVATAR = TABLE_NAME+"."+AVATAR;
    public static final String FULL_SIGNATURE = TABLE_NAME+"."+SIGNATURE;

    public static final String CONTRACT_NAME = ".main";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
        + "/vnd."+ProfilesProvider.AUTHORITY+ CONTRACT_NAME;

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd."+ProfilesProvider.AUTHORITY+ CONTRACT_NAME;

    public static final String CONTENT_URI_SLASH = ProfilesProvider.CONTENT_AUTHORITY_SLASH
                                                   + TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_SLASH);
    public static final Uri CONTENT_ID_URI_BASE
            = Uri.parse(CONTENT_URI_SLASH + "/");
}
