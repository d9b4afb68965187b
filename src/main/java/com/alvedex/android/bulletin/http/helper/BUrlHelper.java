/*
 * Holds the bulletin endpoint paths and joins each one with the shared base URL and the /bulletin
 * prefix, so BModel passes only the endpoint constant.
 */
package com.alvedex.android.bulletin.http.helper;

import com.alvedex.android.libs.http.helper.UrlHelper;

/**
 * Builds full bulletin URLs as UrlHelper.BASE_URL + PATH_BULLETIN + an endpoint path.
 */
public class BUrlHelper {

    public static final String PATH_BULLETIN = "/bulletin";

    public static final String URL_QUERY_BULLETINS = "/rs/m/bulletin/mobileBulletinService/queryBulletins";
    public static final String URL_GET_BULLETIN_DETAIL = "/rs/m/bulletin/mobileBulletinService/getBulletinDetail";
    public static final String URL_COUNT_UNREAD = "/rs/m/bulletin/mobileBulletinService/countUnread";
    public static final String URL_MARK_READ = "/rs/m/bulletin/mobileBulletinService/markRead";

    /**
     * Plain string joining with no separator added, so each path supplies its own leading slash.
     * For example, URL_COUNT_UNREAD yields BASE_URL +
     * "/bulletin/rs/m/bulletin/mobileBulletinService/countUnread".
     */
    public static String buildUrl(String path) {
        return UrlHelper.BASE_URL + PATH_BULLETIN + path;
    }
}
