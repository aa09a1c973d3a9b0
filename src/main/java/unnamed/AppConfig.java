/*
 * Holds the backend addresses as static fields. They start as defaults and are overwritten from
 * string resources when the class loads after the application exists, and setDomains can later
 * override the web domains.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

/**
 * Backend addresses. The defaults equal the setting in res/values/config.xml; init() reads that
 * setting through the application's resources. The backend may move the web domain (setDomains).
 */
public class AppConfig {

    /** Base URL of the backend, for example "http://127.0.0.1:8088/" (paths such as home/active follow). */
    public static String baseUrl = "http://127.0.0.1:8088/";

    /** JSON API of the shared library: routes follow "?r=", for example "users/website&cid=1". */
    public static String serverUrl = baseUrl + "index.php?r=";

    /** Default WebSocket host, used until the backend hands out one (pref "wshost"). */
    public static String wsHost = "127.0.0.1";

    /** Web domain (host[:port]) for page and QR links. */
    public static String domain = "127.0.0.1:8088";

    /**
     * Stays empty until setDomains gets a non-empty second value.
     */
    public static String plusDomain = "";

    static {
        // Before the application instance exists, init returns and the preset values stay; a later
        // call to init picks up the resources.
        init();
    }

    public static void init() {
        if (AppContext.instance == null) {
            return;
        }
        Resources res = AppContext.instance.getResources();
        baseUrl = res.getString(com.jstar.plus.R.string.backend_base_url);
        // Rebuilt from baseUrl so the API prefix always follows the configured base.
        serverUrl = baseUrl + "index.php?r=";
        wsHost = res.getString(com.jstar.plus.R.string.backend_ws_host);
        Uri uri = Uri.parse(baseUrl);
        // getPort is -1 when the URL names no port, so the host is used alone; with port 8080 the
        // result is the host plus ":8080".
        domain = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }

    /** An empty value keeps the current one. */
    public static void setDomains(String main, String plus) {
        if (!TextUtils.isEmpty(main)) {
            domain = main;
        }
        if (!TextUtils.isEmpty(plus)) {
            plusDomain = plus;
        }
    }
}
