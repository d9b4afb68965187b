/*
 * Builds request URLs by putting BASE_URL in front of a path. BASE_URL is a mutable static that
 * login code repoints while it tries servers. Head-portrait preview URLs are built the same way
 * from a file id.
 */
package com.alvedex.android.libs.http.helper;

import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.RequestParams;

public class UrlHelper {

    private static final Logger logger = Logger.getLogger(UrlHelper.class);

    public static final String PATH_HEAD_PORTRAIT = "/fs/file/previewFilePublic";
    public static final String URL_LOGIN = "/rs/m/security/login";
    public static final String URL_AUTH_CODE = "/picCheckCode.img";

    public static String PUBLIC_URL = "http://public.example";
    /**
     * Starts as PUBLIC_URL; LoginModel reassigns it during login, so every URL built afterwards
     * follows the latest choice.
     */
    public static String BASE_URL = PUBLIC_URL;

    /**
     * Plain concatenation, so the path must begin with '/' to form a valid URL.
     */
    public static String buildUrl(String url) {
        return BASE_URL + url;
    }

    /**
     * A null or empty id yields null. Otherwise the params' string form is appended with its
     * spaces turned into '+'; id abc gives BASE_URL + /fs/file/previewFilePublic?fileId=abc.
     */
    public static String buildHeadPortraitUrl(String fileId) {

        if (TextUtils.isEmpty(fileId)) {
            logger.e("head protrait's fileId is empty");
            return null;
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", fileId);
            String urlParams = params.toString().replaceAll(" ", "+");
            return BASE_URL + PATH_HEAD_PORTRAIT + "?" + urlParams;
        }
    }

}
