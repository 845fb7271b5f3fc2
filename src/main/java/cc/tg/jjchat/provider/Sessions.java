/*
 * Defines the contract for the sessions content provider: one shared authority and MIME prefixes,
 * plus one nested interface per table holding its URIs, MIME types, table name, column names and
 * integer codes. Each nested interface builds its constants from the outer prefixes, so changing
 * the authority or a table name moves every derived URI and type with it. The FULL_ forms qualify
 * columns by table for joined queries, and the avatar and nickname forms read from
 * tb_profiles_main rather than the session tables.
 */
package cc.tg.jjchat.provider;

import android.net.Uri;

public interface Sessions {

	String CONTENT_AUTHORITY_SLASH = "content://cc.tg.jjchat.provider.sessions/";
	/**
	 * Each table appends its CONTRACT_NAME to these prefixes, so Directory yields
	 * vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.sessions.directory.
	 */
	String CONTENT_TYPE_SLASH = "vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.sessions";
	String CONTENT_ITEM_TYPE_SLASH = "vnd.android.cursor.item/vnd.cc.tg.jjchat.provider.sessions";

	/**
	 * Constants for the Chats table of the sessions provider.
	 * 
	 */
	public interface Chats extends BaseColumnsEx {
		/**
		 * Starts with a dot so that appending it to the outer MIME prefixes forms a dotted
		 * subtype; without the dot the suffix would run straight into the word sessions.
		 */
		String CONTRACT_NAME = ".chats";
		String CONTENT_URI_SLASH = CONTENT_AUTHORITY_SLASH + "tb_session_chats";
		String CONTENT_TYPE = CONTENT_TYPE_SLASH + CONTRACT_NAME;// "vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.sessions.chats"
		String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + CONTRACT_NAME;// "vnd.android.cursor.item/vnd.cc.tg.jjchat.provider.sessions.chats"

		Uri CONTENT_URI = Uri.parse(CONTENT_URI_SLASH);
		/**
		 * Same path as CONTENT_URI with a trailing slash, so a row id can be appended as the final
		 * path segment for single-row URIs.
		 */
		Uri CONTENT_ID_URI_BASE = Uri.parse(CONTENT_URI_SLASH + "/");

		String TABLE_NAME = "tb_session_chats";
		
		String SID = "sid";
		String MSG_ID = "msg_id";
		String CLIENT_MSG_ID = "client_msg_id";
		String UID = "uid";
		String TARGET_UID = "target_uid";
		String AVATAR = "avatar";
		String NICKNAME = "nickname";
		String CONTENT = "content";
		String CONTENT_STYLE = "content_style";
		String STATUS = "status";
		String PRAISE_STATUS = "praise_status";
		String PRAISE_LIST = "praise_list";
		String RECORD_TYPE = "record_type";
		String TIMESTAMP = "timestamp";
		
		/**
		 * Table-qualified names for SQL that joins this table with others; a bare name such as uid
		 * could become ambiguous once tb_profiles_main is in the query.
		 */
		String FULL_ID = TABLE_NAME + "._id";
		String FULL_SID = TABLE_NAME + "." + SID;
		String FULL_MSG_ID = TABLE_NAME + "." + MSG_ID;
		String FULL_CLIENT_MSG_ID = TABLE_NAME + "." + CLIENT_MSG_ID;
		String FULL_UID = TABLE_NAME + "." + UID;
		/**
		 * creator has no bare-name constant here, so it is only available in this qualified form.
		 */
		String FULL_CREATOR = TABLE_NAME + "." + "creator";
		String FULL_TARGET_UID = TABLE_NAME + "." + TARGET_UID;
		/**
		 * These two come from tb_profiles_main, not tb_session_chats, so they only resolve in a
		 * query that joins that profile table.
		 */
		String FULL_AVATAR = "tb_profiles_main" + "." + AVATAR;
		String FULL_NICKNAME = "tb_profiles_main" + "." + NICKNAME;
		String FULL_CONTENT = TABLE_NAME + "." + CONTENT;
		String FULL_CONTENT_STYLE = TABLE_NAME + "." + CONTENT_STYLE;
		String FULL_STATUS = TABLE_NAME + "." + STATUS;
		String FULL_PRAISE_STATUS = TABLE_NAME + "." + PRAISE_STATUS;
		String FULL_PRAISE_LIST = TABLE_NAME + "." + PRAISE_LIST;
		String FULL_RECORD_TYPE = TABLE_NAME + "." + RECORD_TYPE;
		String FULL_TIMESTAMP = TABLE_NAME + "." + TIMESTAMP;
				
		/**
		 * Orders by timestamp under the LOCALIZED collation, ascending so the oldest record comes
		 * first; the DESC variant below reverses this for newest first.
		 */
		String DEFAULT_SORT_ORDER = TABLE_NAME + "." + TIMESTAMP + " "+ "COLLATE LOCALIZED ASC";
		String DEFAULT_DESC_SORT_ORDER = TABLE_NAME + "." + TIMESTAMP + " "+ "COLLATE LOCALIZED DESC";
		
		/*
		 * # tb_session_chats # record_type: 1,时间戳; 2,对方消息; 3,本人消息.
		 * # status: 0,无ACK状态; 1,已读; 2,未读; 3,发送中; 4, 发送失败; 5,发送成功. 
		 * # content_style: 0,无类型; 1,文本; 2,点赞; 3,emoj; 4.audio tip; 5,video tip;
		 */
		//### 消息记录类型
		public static final int RECORD_TYPE_SYSTEM = 0;
		/**
		 * Values stored in RECORD_TYPE; 0 is defined here alongside the three codes listed above.
		 */
		public static final int RECORD_TYPE_TIMEMARK = 1;
		public static final int RECORD_TYPE_MSGIN = 2;
		public static final int RECORD_TYPE_MSGOUT = 3;
		
		//### ACK状态
		public static final int STATUS_NONE = 0;
		/**
		 * Values stored in the STATUS column; the one column carries both read state and send
		 * progress, so a row holds a single code from 0 to 5.
		 */
		public static final int STATUS_READ = 1;
		public static final int STATUS_UNREAD = 2;
		public static final int STATUS_SENDING = 3;
		public static final int STATUS_SEND_FAILED = 4;
		public static final int STATUS_SEND_OK = 5;
		
		/**
		 * Values for CONTENT_STYLE; besides 0 to 5, negative codes mark system tips and codes from
		 * 1001 mark shared content, so code that branches on style must handle values outside 0 to
		 * 5.
		 */
		public static final int CONTENT_STYLE_NONE = 0;
		public static final int CONTENT_STYLE_TEXT = 1;
		public static final int CONTENT_STYLE_HELLO = 2;
		public static final int CONTENT_STYLE_EMOJI = 3;
		public static final int CONTENT_STYLE_AUDIO = 4;
		public static final int CONTENT_STYLE_VIDEO = 5;
		public static final int CONTENT_STYLE_SYSTEM_TIP_1 = -1;//当前系统状态
		public static final int CONTENT_STYLE_SYSTEM_TIP_2 = -2;//系统邀请消息
		public static final int CONTENT_STYLE_SHARE_1 = 1001;//分享类型1
		public static final int CONTENT_STYLE_SHARE_2 = 1002;//分享类型2
	
		/**
		 * Values for PRAISE_STATUS: 0 when not praised, 1 once done.
		 */
		public static final int PRAISE_STATUS_NONE = 0;
		public static final int PRAISE_STATUS_DONE = 1;
	}

	/**
	 * Constants for the Directory table of the sessions provider.
	 */
	public interface Directory extends BaseColumnsEx {
	    String CONTRACT_NAME = ".directory";
	    
		/**
		 * The URI path uses tb_session_main while CONTRACT_NAME is .directory, so the URI and the
		 * MIME subtype name the same table with different words.
		 */
		String CONTENT_URI_SLASH = CONTENT_AUTHORITY_SLASH + "tb_session_main";
		String CONTENT_TYPE = CONTENT_TYPE_SLASH + CONTRACT_NAME;
		String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + CONTRACT_NAME;

		Uri CONTENT_URI = Uri.parse(CONTENT_URI_SLASH);
		Uri CONTENT_ID_URI_BASE = Uri.parse(CONTENT_URI_SLASH + "/");

		String TABLE_NAME = "tb_session_main";
		
		String SID = "sid";
		String FIRST_UID = "first_uid";
		String FIRST_AVATAR = "first_avatar";
		String FIRST_NICKNAME = "first_nickname";
		String MODE = "mode";
		String ALIAS = "alias";
		String LAST_WORD = "last_word";
		String MAX_MSG_ID = "max_msg_id";
		String LAST_MSG_ID = "last_msg_id";
		String UNREAD_COUNT = "unread_count";
		String LAST_TIMESTAMP = "last_timestamp";
		String THUMBNAIL = "thumbnail";

		String FULL_ID = TABLE_NAME + "._id";
	    String FULL_SID = TABLE_NAME + "." + SID;
	    String FULL_FIRST_UID = TABLE_NAME + "." + FIRST_UID;
	    /**
	     * Carries an AS alias, so it fits a select list only: the joined profile avatar comes back
	     * in the cursor under the FIRST_AVATAR name.
	     */
	    String FULL_FIRST_AVATAR = "tb_profiles_main" + "." + "avatar" + " AS " + FIRST_AVATAR;
	    String FULL_FIRST_NICKNAME = "tb_profiles_main" + "." + "nickname" + " AS " + FIRST_NICKNAME;
	    String FULL_MODE = TABLE_NAME + "." + MODE;
	    String FULL_ALIAS = TABLE_NAME + "." + ALIAS;
	    String FULL_LAST_WORD = TABLE_NAME + "." + LAST_WORD;
	    String FULL_MAX_MSG_ID = TABLE_NAME + "." + MAX_MSG_ID;
	    String FULL_LAST_MSG_ID = TABLE_NAME + "." + LAST_MSG_ID;
	    String FULL_UNREAD_COUNT = TABLE_NAME + "." + UNREAD_COUNT;
	    String FULL_LAST_TIMESTAMP = TABLE_NAME + "." + LAST_TIMESTAMP;
	    String FULL_CREATOR = TABLE_NAME + "." + "creator";
	    String FULL_THUMBNAIL = TABLE_NAME + "." + THUMBNAIL;
	    
		/**
		 * Newest session first: descending by last_timestamp under the LOCALIZED collation.
		 */
		String DEFAULT_SORT_ORDER = TABLE_NAME + "." + LAST_TIMESTAMP + " "
				+ "COLLATE LOCALIZED DESC";
		
		public static final int MODE_PRIVATE = 0;    //私信模式
		public static final int MODE_PUBLIC = 1;   //公开模式
	}
	
   /**
    * Constants for the Members table of the sessions provider.
    */
	public interface Members extends BaseColumnsEx {
		/**
		 * Same pattern as Chats and Directory: the MIME subtype ends in sessions.members and the
		 * URI path is tb_session_members.
		 */
		String CONTRACT_NAME = ".members";

		String CONTENT_URI_SLASH = CONTENT_AUTHORITY_SLASH + "tb_session_members";
		String CONTENT_TYPE = CONTENT_TYPE_SLASH + CONTRACT_NAME;
		String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + CONTRACT_NAME;

		Uri CONTENT_URI = Uri.parse(CONTENT_URI_SLASH);
		Uri CONTENT_ID_URI_BASE = Uri.parse(CONTENT_URI_SLASH + "/");

		String TABLE_NAME = "tb_session_members";
		
		String SID = "sid";
		String UID = "uid";
		String AVATAR = "avatar";
		String NICKNAME = "nickname";
		String TIMESTAMP = "timestamp";

		String FULL_ID = TABLE_NAME + "._id";
		String FULL_SID = TABLE_NAME + "." + SID;
		String FULL_UID = TABLE_NAME + "." + UID;
		/**
		 * As in Chats, avatar and nickname are read from the joined tb_profiles_main rather than
		 * the members table.
		 */
		String FULL_AVATAR ="tb_profiles_main" + "." + AVATAR;
		String FULL_NICKNAME = "tb_profiles_main"+ "." + NICKNAME;
		String FULL_CREATOR = TABLE_NAME + "." + "creator";
		String FULL_TIMESTAMP = TABLE_NAME + "." + TIMESTAMP;
		
		/**
		 * Members come back in ascending timestamp order under the LOCALIZED collation.
		 */
		String DEFAULT_SORT_ORDER = TABLE_NAME + "." + TIMESTAMP + " "+ "COLLATE LOCALIZED ASC";
	}


}
