/*
 * Sorts a tapped link by its scheme, host and path. Each link gets one of three outcomes: a new
 * screen opened through Navigator, an outside ACTION_VIEW intent, or false, which leaves the web
 * view to load it where it is. The static is…Link methods only test a uri, and the handle… methods
 * act on it. handleDefault goes through the overridable urlOverriding, so a subclass's rules also
 * apply to ordinary links.
 */
package com.quavovik.momtoday.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quavovik.momtoday.core.Navigator;
import com.quavovik.util.StringUtils;
import com.quavovik.util.ValueUtils;

/**
 * Link rules shared by every web view screen. Screens override urlOverriding and fall back on
 * super.urlOverriding. A handler returns true when it took the link, false to load it in place.
 */
public class UrlInterceptor {

    public static boolean isAppLink(Uri uri) {
        return "m2app".equals(uri.getScheme());
    }

    public static boolean isMarketLink(Uri uri) {
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    public static boolean isSpecialLink(Uri uri) {
        // Matched on scheme alone, so for example tel:0212345678 counts as special whatever
        // follows the colon.
        return StringUtils.equalsAny(uri.getScheme(), "tel", "mailto", "sms");
    }

    /**
     * The third segment of a path such as /board/{board}/{action}/…, or null when there is none.
     */
    public static String getPathAction(String path) {
        // The tests show that the leading slash yields no empty segment and that a null path gives
        // null. For example, "/board/free/view/12" splits into board, free, view, 12, so index 2
        // is view.
        String[] segments = StringUtils.split(path, "/");
        return segments.length > 2 ? segments[2] : null;
    }

    public static boolean isBoardViewUrl(Uri uri) {
        // A uri with no path, such as a custom scheme link, reads as empty, so startsWith never
        // sees null.
        String path = ValueUtils.toStringOr(uri.getPath(), "");
        return path.startsWith("/board/") && "view".equals(getPathAction(path));
    }

    /** m2app://settings opens the push settings. */
    public boolean handleAppLink(WebView view, Uri uri) {
        // Any other m2app host is still taken: the method returns true without navigating, so the
        // web view never loads the custom scheme.
        if ("settings".equals(uri.getHost())) {
            Navigator.goSettings(view.getContext());
        }
        return true;
    }

    public boolean handleMarketLink(WebView view, Uri uri) {
        return openOutside(view.getContext(), uri);
    }

    public boolean handleSpecialLink(WebView view, Uri uri) {
        return openOutside(view.getContext(), uri);
    }

    public boolean handleDefault(WebView view, Uri uri) {
        // The call dispatches virtually, so a screen that overrides urlOverriding gets its own
        // rules here too.
        return urlOverriding(view, uri);
    }

    public boolean urlOverriding(WebView view, Uri uri) {
        Context context = view.getContext();
        String path = ValueUtils.toStringOr(uri.getPath(), "");
        String url = uri.toString();

        // Prefixes are tried in order and don't overlap, so a /board/ path reaches only the board
        // branch. For example, /board/free/view/1 opens the board view and /board/free/list opens
        // the board list.
        if (path.startsWith("/a/member/")) {
            Navigator.goLogon(context, url);
        } else if (path.startsWith("/home/")) {
            Navigator.goUserHome(context, url);
        } else if (path.startsWith("/mlog/")) {
            Navigator.goMlog(context, url);
        } else if (path.startsWith("/board/")) {
            if (isBoardViewUrl(uri)) {
                Navigator.goBoardView(context, url);
            } else {
                Navigator.goBoardList(context, url);
            }
        } else if (path.startsWith("/a/mbook2/page_edit")) {
            Navigator.goMbookEdit(context, url);
        } else {
            // Unmatched paths, such as the site root, give false and load inside the current web
            // view.
            return false;
        }
        return true;
    }

    private boolean openOutside(Context context, Uri uri) {
        // Hands the uri to whatever app takes ACTION_VIEW for its scheme. The result is always
        // true, so the web view itself never loads these links.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
