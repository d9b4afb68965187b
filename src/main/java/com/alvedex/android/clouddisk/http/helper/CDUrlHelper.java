/*
 * Builds absolute cloud-disk endpoint URLs by joining UrlHelper.BASE_URL, the "/clouddisk" prefix
 * and one of the service paths below, optionally followed by a query string.
 */
package com.alvedex.android.clouddisk.http.helper;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.loopj.android.http.RequestParams;

public class CDUrlHelper {

    public static final String PATH_CLOUD_DISK = "/clouddisk";

    public static final String URL_GET_CLOUD_SPACE = "/rs/m/clouddisk/mobileClouddiskService/getCloudSpace";
    public static final String URL_QUERY_CLOUD_FILES = "/rs/m/clouddisk/mobileClouddiskService/queryCloudFiles";
    public static final String URL_SEARCH_CLOUD_FILES = "/rs/m/clouddisk/mobileClouddiskService/searchCloudFiles";
    public static final String URL_UPLOAD_CLOUD_FILE = "/rs/m/clouddisk/mobileClouddiskService/uploadCloudFile";
    public static final String URL_DELETE_CLOUD_FILES = "/rs/m/clouddisk/mobileClouddiskService/deleteCloudFiles";
    public static final String URL_DOWNLOAD_CLOUD_FILE = "/rs/m/clouddisk/mobileClouddiskService/downloadCloudFile";

    public static String buildUrl(String username, String path) {
        return UrlHelper.BASE_URL + PATH_CLOUD_DISK + path;
    }

    public static String buildUrl(String username, String path, RequestParams params) {
        // The query is the string form of the RequestParams with every space turned into '+', so a
        // value "a b" is sent as "a+b". The query is appended after a single "?" even when params
        // hold no entries.
        String query = params.toString().replaceAll(" ", "+");
        return UrlHelper.BASE_URL + PATH_CLOUD_DISK + path + "?" + query;
    }
    /**
     * Produces the same URL as the three-argument form.
     */
    public static String buildUrl(String path, RequestParams params) {
        String query = params.toString().replaceAll(" ", "+");
        return UrlHelper.BASE_URL + PATH_CLOUD_DISK + path + "?" + query;
    }
}
