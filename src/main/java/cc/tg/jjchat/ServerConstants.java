/*
 * Holds the fixed addresses the app connects to: the push server's gate host and the web server's
 * page URLs. All of them are built from HOST by string concatenation when the class loads.
 */
package cc.tg.jjchat;

/**
 * Where the push server and the web server live. Every host is this machine, where the server
 * stand-in (stubs/standin) listens: the gate on 3014, the connector on 3010, the web pages on 3080.
 */
public final class ServerConstants {

    /**
     * Changing this one value moves the gate and every web page, since all other constants are
     * built from it.
     */
    public static final String HOST = "localhost";

    public static final class AweServer {
        public static final class Host {
            public static final String GATE = HOST;
        }
    }

    public static final class WebServer {
        public static final String ROOT = "http://" + HOST + ":3080";
        public static final String SERVICE_ROOT = ROOT + "/service";
        public static final String AUTH_PAGE = SERVICE_ROOT + "?op=user&act=auth";
        public static final String JAUTH_PAGE = SERVICE_ROOT + "?op=user&act=jauth";
        public static final String OAUTH_PAGE = SERVICE_ROOT + "?op=user&act=oauth";
        public static final String SETUP_PROFILE_PAGE = SERVICE_ROOT + "?op=user&act=setup";
        public static final String REPORT_PAGE = SERVICE_ROOT + "?op=user&act=report";
        public static final String SYNC_LATLNGS_PAGE = SERVICE_ROOT + "?op=sync&act=latlngs";
        /** Answers as WeChat's token service would. */
        public static final String WECHAT_TOKEN_PAGE = ROOT + "/sns/oauth2/access_token";
    }
}
