/*
 * Holds the file server's endpoint paths and builds full request URLs from UrlHelper.BASE_URL, a
 * path and the request fields. buildUrlMd5 stamps the current time into the fields and adds an MD5
 * of user id, time and SALT, so each URL carries t and s beside the other fields. FileService uses
 * only buildUrlMd5; the buildUrl overloads add no timestamp or signature.
 */
package com.alvedex.android.libs.http.file;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.util.EncryptTools;
import com.loopj.android.http.RequestParams;

public class FileUrlHelper {

    final static String SPLITTER = "/";

    // 文件
    final static String URL_COPY_TEMP = SPLITTER + "fs/rs/m/fs/mFileService/copyTemp";
    final static String URL_CREATE_FILE = SPLITTER + "fs/rs/m/fs/mFileService/createFile";
    final static String URL_GET_TEMP_FILE = SPLITTER + "fs/rs/m/fs/mFileHelper/getTempFile";
    /**
     * The delete paths sit under fileService, while the others use mFileService or mFileHelper;
     * each string must match its server route exactly.
     */
    final static String URL_DELETE_TEMP_FILE = SPLITTER + "fs/rs/m/fs/fileService/deleteTempFile";
    final static String URL_DELETE_TEMP_FILES = SPLITTER + "fs/rs/m/fs/fileService/deleteTempFiles";
    final static String URL_CREATE_FOLDER = SPLITTER + "fs/rs/m/fs/mFileService/createFolder";
    final static String URL_DELETE_FOLDER = SPLITTER + "fs/rs/m/fs/mFileService/deleteFolder";
    final static String URL_UPLOAD_FILE = SPLITTER + "fs/rs/m/fs/mFileService/upload";
    final static String URL_UPLOAD_TO_PATH = SPLITTER + "fs/rs/m/fs/mFileService/uploadToPath";

    // 生成临时文件
    final static String URL_UPLOAD_TEMP = SPLITTER + "fs/rs/m/fs/mFileService/uploadTemp";
    final static String URL_UPLOAD_TEMP_TO_PATH = SPLITTER + "fs/rs/m/fs/mFileService/uploadTempToPath";

    // 生成物理文件信息（批量）
    final static String URL_CREATE_FILES = SPLITTER + "fs/rs/m/fs/mFileService/createFiles";
    final static String URL_DOWNLOAD_FILE = SPLITTER + "fs/rs/m/fs/mFileService/download";
    final static String URL_DOWNLOAD_BY_ZIP = SPLITTER + "fs/rs/m/fs/mFileService/downloadByZip";
    final static String URL_COPY = SPLITTER + "fs/rs/m/fs/mFileService/copy";
    final static String URL_GET_FILE = SPLITTER + "fs/rs/m/fs/mFileHelper/getFile";
    final static String URL_GET_FILE_LIMIT_SIZE = SPLITTER + "fs/rs/m/fs/mFileHelper/getFileLimitSize";
    final static String URL_GET_IMAGE_LIMIT_SIZE = SPLITTER + "fs/rs/m/fs/mFileHelper/getImageLimitSize";
    final static String URL_DELETE_FILE = SPLITTER + "fs/rs/m/fs/fileService/deleteFile";
    final static String URL_DELETE_FILES = SPLITTER + "fs/rs/m/fs/fileService/deleteFiles";

    final static String URL_QUERY_FILES_BY_OWNER_ID = SPLITTER + "fs/rs/m/fs/mFileHelper/queryFilesByUserId";
    final static String URL_QUERY_FILES_BY_GROUP_ID = SPLITTER + "fs/rs/m/fs/mFileHelper/queryFilesByGroupId";
    final static String URL_QUERY_FILES_BY_ORG_ID = SPLITTER + "fs/rs/m/fs/mFileHelper/queryFilesByOrgId";


    /**
     * Mixed into every signature by createPsw; changing it changes every s value sent.
     */
    final static String SALT = "SALT_PLACEHOLDER";


    /**
     *
     * @param userName
     * @param path
     * @return url
     */
    public static String buildUrl(String userName, String path) {
        // Returns BASE_URL joined to path, with no query string and no signature.
        return UrlHelper.BASE_URL + path;
    }

    /**
     *
     * @param path
     * @param params
     * @return url with params
     */
    public static String buildUrl(String path, RequestParams params) {
        // The query comes from RequestParams.toString, with each space turned into +. No t or s is
        // added.
        String ps = params.toString().replaceAll(" ", "+");
        return UrlHelper.BASE_URL + path + "?" + ps;
    }

    /**
     *
     * @param timespan
     * @param userId - current loged user
     * @return MD5
     */
    static String createPsw(long timespan, String userId) {
        // Example: userId u1 and timespan 1000 hash the text u1, then 1000, then SALT, joined with
        // no separators. Only these three values are signed; the other request fields do not enter
        // the hash.
        return EncryptTools.instance().toMD5(userId + timespan + SALT);
    }

    /**
     *
     * @param curUserId
     * @param path
     * @param params
     * @return url with params
     */
    public static String buildUrlMd5(String curUserId, String path, RequestParams params) {
        // Milliseconds since the epoch, read fresh on every call, so two URLs built from the same
        // fields at different moments differ in both t and s.
        long timespan = System.currentTimeMillis();
        // t and s are written into the caller's params object. If the same object is reused, these
        // puts replace the earlier values.
        params.put("t", timespan);
        params.put("s", createPsw(timespan, curUserId));
        // replaceAll takes a regex, but a lone space matches literally, so every space left in the
        // rendered query becomes +, the form encoding of a space.
        String ps = params.toString().replaceAll(" ", "+");
        return UrlHelper.BASE_URL + path + "?" + ps;
    }
}
