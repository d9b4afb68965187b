package com.alvedex.android.libs.http.file;

import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;

import java.util.List;

/**
 * Package-private contract for file operations. Every method returns an IDataRequestHandle and
 * reports its result through the callback it is given, not through a return value. The SOURCE_
 * constants name where a file comes from and the CLASS_ constants name its ownership area. They
 * match the source and fileClass parameters below.
 */
interface IFileService {

    /**
     * 文件来源：邮件
     */
    String SOURCE_MAIL = "MAIL";
    /**
     * 文件来源：云盘
     */
    String SOURCE_CLOUDDISK = "CLOUDDISK";
    /**
     * 文件来源：IM
     */
    String SOURCE_IM = "IM";
    /**
     * 文件来源：EC
     */
    String SOURCE_EC = "EC";

    /**
     * Like the other SOURCE_ values this is an upper-case tag, while the CLASS_ values are
     * lower-case.
     */
    String SOURCE_DOC = "DOC";

    //任务管理 协同办公文件
    String SOURCE_WORKFLOW = "WORKFLOW";

    String SOURCE_CONTACTS = "CONTACTS";

    String SOURCE_BULLETIN = "BULLETIN";

    /**
     * 文件class：用户
     */
    String CLASS_USER = "user";
    /**
     * 文件class：系统公共区
     */
    String CLASS_SYSTEM = "system";

    /**
     * 文件class：组织
     */
    String CLASS_ORG = "org";

    /**
     * 文件class：组织成员的公共目录
     */
    String CLASS_ORG_USER = "org_user";

    /**
     * 文件class：分组
     */
    String CLASS_GROUP = "group";

    /**
     * Group inside an organisation, kept apart from both CLASS_GROUP and CLASS_ORG.
     */
    String CLASS_ORG_GROUP = "org_group";

    /**
     * Uploads a temporary file. Its id is what createFile, createFiles, copyTemp, getTempFile and
     * deleteTempFile(s) take as fileId.
     */
    IDataRequestHandle uploadTemp(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> progressCallback);

    /**
     * Same as uploadTemp with filePath inserted after fileSize. The other arguments keep their
     * order, so a shifted call still compiles with every string one slot off.
     */
    IDataRequestHandle uploadTempToPath(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> progressCallback);

    /**
     * Folders take the same owner ids and source/fileClass pair as the upload methods.
     */
    IDataRequestHandle createFolder(String currentUserId, String folderName, String folderPath, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<String> iCallbackBase);

    IDataRequestHandle deleteFolder(String currentUserId, String folderPath, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<Void> iCallbackBase);

    /**
     * 删除指定的临时文件
     *
     * @param currentUserId 操作人
     * @param fileId        临时文件id
     * @param iCallbackBase 回调函数
     * @return
     */
    IDataRequestHandle deleteTempFile(String currentUserId, String fileId, ICallbackBase<Void> iCallbackBase);

    /**
     * 批量删除指定的临时文件列表
     *
     * @param currentUserId 操作人
     * @param fileList      需要删除的临时文件
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle deleteTempFiles(String currentUserId, List<String> fileList, ICallbackBase<Void> iCallbackBase);

    /**
     * 上传本地文件
     *
     * @param currentUserId
     * @param localFilePath    本地文件路径
     * @param fileName         文件名
     * @param mimeType
     * @param fileSize
     * @param userId
     * @param groupId
     * @param orgId
     * @param iProgressCallback 上传进度回调
     * @return
     */
    IDataRequestHandle upload(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> iProgressCallback);

    /**
     * 上传本地文件到指定路径
     *
     * @param currentUserId
     * @param localFilePath    本地文件路径
     * @param fileName         文件名
     * @param mimeType
     * @param fileSize
     * @param filePath         文件在系统中的完整路径，包含文件名，如：/sfwejk/adfwe12
     * @param userId
     * @param groupId
     * @param orgId
     * @param iProgressCallback 上传进度回调
     * @return
     */
    IDataRequestHandle uploadToPath(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> iProgressCallback);

    /**
     * 将临时文件转存入文件系统
     *
     * @param currentUserId 操作人
     * @param fileId        转存的指定的临时文件id号(首次上传的 temp 文件)
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle createFile(String currentUserId, String fileId, ICallbackBase<ServerFile> iCallbackBase);

    /**
     * 批量转存入文件系统
     *
     * @param currentUserId 操作人
     * @param fileList      转存的指定的临时文件id列表(首次上传的 temp 文件)
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle createFiles(String currentUserId, List<String> fileList, ICallbackBase<List<ServerFile>> iCallbackBase);

    /**
     * 下载文件
     *
     * @param currentUserId
     * @param localFilePath     本地保存的文件的路径
     * @param fileName          在云盘上的文件名
     * @param fileId
     * @param iProgressCallback
     */
    IDataRequestHandle download(String currentUserId, String localFilePath, String fileName, String fileId, IProgressCallback<Void> iProgressCallback);

    /**
     * 文件压缩后下载
     * 批量下载(生成zip包文件)
     *
     * @return
     */
    IDataRequestHandle downloadByZip(String currentUserId, String fileName, List<String> fileIds, String clazz, IProgressCallback<Void> iProgressCallback);

    /**
     * copy and copyTemp share one signature and differ only in the kind of id they expect. Passing
     * a temp id to copy, or the reverse, is not caught by the compiler.
     */
    IDataRequestHandle copy(String currentUserId, String fileId, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<ServerFile> iCallbackBase);

    IDataRequestHandle copyTemp(String currentUserId, String fileId, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<ServerFile> iCallbackBase);

    /**
     * 获取指定文件信息
     *
     * @param currentUserId
     * @param fileId
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle getFile(String currentUserId, String fileId, ICallbackBase<ServerFile> iCallbackBase);

    /**
     * 获取指定临时文件信息
     *
     * @param currentUserId
     * @param fileId
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle getTempFile(String currentUserId, String fileId, ICallbackBase<ServerFile> iCallbackBase);

    /**
     * Acts on stored files; temp files go through deleteTempFile and deleteTempFiles.
     */
    IDataRequestHandle deleteFile(String currentUserId, String fileId, ICallbackBase<Void> iCallbackBase);

    IDataRequestHandle deleteFiles(String currentUserId, List<String> fileIdList, ICallbackBase<Void> iCallbackBase);

    /**
     * Each query takes exactly one owner id, unlike uploads, which take userId, groupId and orgId
     * together.
     */
    IDataRequestHandle queryFilesByUserId(String currentUserId, String userId, ICallbackBase<List<ServerFile>> iCallbackBase);

    IDataRequestHandle queryFilesByGroupId(String currentUserId, String groupId, ICallbackBase<List<ServerFile>> iCallbackBase);

    IDataRequestHandle queryFilesByOrgId(String currentUserId, String orgId, ICallbackBase<List<ServerFile>> iCallbackBase);

    /**
     * 获取指定用户的可用空间
     *
     * @param userId
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle getFileLimitSize(String currentUserId, String userId, ICallbackBase<Long> iCallbackBase);

    /**
     * 获取指定用户的图片存储可用空间
     *
     * @param userId
     * @param iCallbackBase
     * @return
     */
    IDataRequestHandle getImageLimitSize(String currentUserId, String userId, ICallbackBase<Long> iCallbackBase);

}
