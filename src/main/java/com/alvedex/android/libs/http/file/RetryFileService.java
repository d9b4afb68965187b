/*
 * Routes each file-service call to the FileService singleton, adding a retry layer only to
 * requests that end in a single callback result. Those methods build an anonymous
 * AlvedexRetryExecutor whose execute hook issues the matching FileService call with the callback
 * the executor passes in. They start it with doAction and hand the executor back as the request
 * handle. Upload and download methods report through progress callbacks, so they skip the executor
 * and return the delegate's handle directly. One shared instance, created lazily by getInstance,
 * holds the context and the delegate for every caller.
 */
package com.alvedex.android.libs.http.file;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexRetryExecutor;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;

import java.util.List;

/**
 * Wraps the FileService singleton. Calls with a single result run inside a AlvedexRetryExecutor.
 * Uploads and downloads report through progress callbacks and are forwarded unchanged.
 */
public class RetryFileService implements IFileService {

    /**
     * Volatile so that a thread which sees a non-null value in the unsynchronized check of
     * getInstance also sees the fully built instance with its fields set.
     */
    private static volatile RetryFileService mInstance;

    /**
     * Passed to every AlvedexRetryExecutor built below; it is the context of whichever caller
     * first created the singleton.
     */
    private Context mContext;

    /**
     * Receives every call, whether wrapped or forwarded. It is package-private, so code in the
     * same package can reach the delegate directly and skip the retry layer.
     */
    IFileService mFileService;

    /**
     * Private so that instances come only from getInstance; the delegate is fetched once here and
     * reused for the life of the singleton.
     */
    private RetryFileService(Context context) {

        mContext = context;

        mFileService = FileService.getInstance(context);

    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock once the instance exists.
     * The inner test, under the lock, stops two threads that both saw null from each building one.
     * The context argument matters only on the first successful call; later calls ignore it and
     * get the existing instance.
     */
    public static RetryFileService getInstance(Context context) {

        if (mInstance == null) {
            synchronized (RetryFileService.class) {
                if (mInstance == null) {
                    mInstance = new RetryFileService(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Forwarded without an executor, so progress and the final ServerFile arrive on the caller's
     * own progress callback. The parameter named clazz here fills the interface's fileClass
     * position and goes to the delegate in the same place.
     */
    @Override
    public IDataRequestHandle uploadTemp(final String currentUserId, final String localFilePath, final String fileName, final String mimeType, final long fileSize, final String userId, final String groupId, final String orgId, final String source, final String clazz, final IProgressCallback<ServerFile> progressCallback) {

        return mFileService.uploadTemp(currentUserId, localFilePath, fileName, mimeType, fileSize, userId, groupId, orgId, source, clazz, progressCallback);
    }

    /**
     * Same pass-through as uploadTemp, with the extra filePath placed between fileSize and userId
     * as the interface orders it.
     */
    @Override
    public IDataRequestHandle uploadTempToPath(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> progressCallback) {
        return mFileService.uploadTempToPath(currentUserId, localFilePath, fileName, mimeType, fileSize, filePath, userId, groupId, orgId, source, fileClass, progressCallback);
    }

    /**
     * The anonymous subclass captures the arguments, so execute can rebuild the identical request
     * each time the executor invokes it. The caller's callback goes to the executor's constructor
     * rather than into execute.
     */
    @Override
    public IDataRequestHandle copyTemp(final String currentUserId, final String fileId, final String userId, final String groupId, final String orgId, final String source, final String fileClass, ICallbackBase<ServerFile> iCallbackBase) {
        AlvedexRetryExecutor<ServerFile> alvedexRetryExecutor = new AlvedexRetryExecutor<ServerFile>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ServerFile> iCallbackBase) {
                // This iCallbackBase is the execute parameter, which shadows the outer one. The
                // delegate therefore reports to whatever callback the executor supplies, not
                // straight to the caller.
                return mFileService.copyTemp(currentUserId, fileId, userId, groupId, orgId, source, fileClass, iCallbackBase);
            }
        };
        // Started here because the caller receives only a handle and has no separate step to begin
        // the request.
        alvedexRetryExecutor.doAction();
        // The executor itself is the handle given to the caller, not the handle the delegate
        // returns from execute.
        return alvedexRetryExecutor;
    }

    /**
     * Same wrapping pattern as copyTemp, with a ServerFile result delivered through the executor.
     */
    @Override
    public IDataRequestHandle getTempFile(final String currentUserId, final String fileId, final ICallbackBase<ServerFile> iCallbackBase) {
        AlvedexRetryExecutor<ServerFile> alvedexRetryExecutor = new AlvedexRetryExecutor<ServerFile>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ServerFile> iCallbackBase) {
                return mFileService.getTempFile(currentUserId, fileId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Deletes one temporary file by id; the Void result only signals completion through the
     * callback.
     */
    @Override
    public IDataRequestHandle deleteTempFile(final String currentUserId, final String fileId, final ICallbackBase<Void> iCallbackBase) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> iCallbackBase) {
                return mFileService.deleteTempFile(currentUserId, fileId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * The list is captured by reference, so changes made to it after this call can alter what a
     * later run of execute sends.
     */
    @Override
    public IDataRequestHandle deleteTempFiles(final String currentUserId, final List<String> fileList, final ICallbackBase<Void> iCallbackBase) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> iCallbackBase) {
                return mFileService.deleteTempFiles(currentUserId, fileList, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * The parameter named clazz fills the fileClass position, and the String result reaches the
     * caller through the executor's callback.
     */
    @Override
    public IDataRequestHandle createFolder(final String currentUserId, final String folderName, final String folderPath, final String userId, final String groupId, final String orgId, final String source, final String clazz, final ICallbackBase<String> iCallbackBase) {
        AlvedexRetryExecutor<String> alvedexRetryExecutor = new AlvedexRetryExecutor<String>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<String> iCallbackBase) {
                // All eight arguments are Strings, so the compiler cannot catch them being passed
                // out of order. Reordering them here would silently send ids in the wrong slots.
                return mFileService.createFolder(currentUserId, folderName, folderPath, userId, groupId, orgId, source, clazz, iCallbackBase);

            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Deletes a folder by path, wrapped like createFolder but with a Void result.
     */
    @Override
    public IDataRequestHandle deleteFolder(final String currentUserId, final String folderPath, final String userId, final String groupId, final String orgId, final String source, final String clazz, final ICallbackBase<Void> iCallbackBase) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> iCallbackBase) {
                return mFileService.deleteFolder(currentUserId, folderPath, userId, groupId, orgId, source, clazz, iCallbackBase);

            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Progress-reporting upload, forwarded directly like uploadTemp and outside the retry layer.
     */
    @Override
    public IDataRequestHandle upload(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String userId, String groupId, String orgId, String source, String clazz, IProgressCallback<ServerFile> iProgressCallback) {
        return mFileService.upload(currentUserId, localFilePath, fileName, mimeType, fileSize, userId, groupId, orgId, source, clazz, iProgressCallback);
    }

    /**
     * Forwarded directly, with filePath passed between fileSize and userId exactly as the
     * delegate's signature expects.
     */
    @Override
    public IDataRequestHandle uploadToPath(String currentUserId, String localFilePath, String fileName, String mimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String clazz, IProgressCallback<ServerFile> iProgressCallback) {
        return mFileService.uploadToPath(currentUserId, localFilePath, fileName, mimeType, fileSize, filePath, userId, groupId, orgId, source, clazz, iProgressCallback);
    }

    /**
     * Turns one temporary file, named by its id, into a stored file through the delegate, wrapped
     * in an executor.
     */
    @Override
    public IDataRequestHandle createFile(final String currentUserId, final String fileId, final ICallbackBase<ServerFile> iCallbackBase) {
        AlvedexRetryExecutor<ServerFile> alvedexRetryExecutor = new AlvedexRetryExecutor<ServerFile>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ServerFile> iCallbackBase) {
                return mFileService.createFile(currentUserId, fileId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Batch form of createFile. The executor is typed on List<ServerFile>, so the callback
     * receives the whole batch as one result.
     */
    @Override
    public IDataRequestHandle createFiles(final String currentUserId, final List<String> fileList, final ICallbackBase<List<ServerFile>> iCallbackBase) {
        AlvedexRetryExecutor<List<ServerFile>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<ServerFile>>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<ServerFile>> iCallbackBase) {
                return mFileService.createFiles(currentUserId, fileList, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Forwarded without the retry layer; the delegate writes to localFilePath and reports on the
     * caller's progress callback.
     */
    @Override
    public IDataRequestHandle download(String currentUserId, String localFilePath, String fileName, String fileId, IProgressCallback<Void> iProgressCallback) {
        return mFileService.download(currentUserId, localFilePath, fileName, fileId, iProgressCallback);
    }

    /**
     * The zip download is forwarded as is, with the id list and clazz passed straight through to
     * the delegate.
     */
    @Override
    public IDataRequestHandle downloadByZip(String currentUserId, String fileName, List<String> fileIds, String clazz, IProgressCallback<Void> iProgressCallback) {
        return mFileService.downloadByZip(currentUserId, fileName, fileIds, clazz, iProgressCallback);
    }

    /**
     * Same executor pattern as copyTemp, but it calls the delegate's copy instead.
     */
    @Override
    public IDataRequestHandle copy(final String currentUserId, final String fileId, final String userId, final String groupId, final String orgId, final String source, final String fileClass, final ICallbackBase<ServerFile> iCallbackBase) {
        AlvedexRetryExecutor<ServerFile> alvedexRetryExecutor = new AlvedexRetryExecutor<ServerFile>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ServerFile> iCallbackBase) {
                return mFileService.copy(currentUserId, fileId, userId, groupId, orgId, source, fileClass, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Looks up a stored file's ServerFile through the delegate, wrapped in an executor.
     */
    @Override
    public IDataRequestHandle getFile(final String currentUserId, final String fileId, final ICallbackBase<ServerFile> iCallbackBase) {
        AlvedexRetryExecutor<ServerFile> alvedexRetryExecutor = new AlvedexRetryExecutor<ServerFile>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ServerFile> iCallbackBase) {
                return mFileService.getFile(currentUserId, fileId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Single-id deletion; the list form below follows the same pattern.
     */
    @Override
    public IDataRequestHandle deleteFile(final String currentUserId, final String fileId, final ICallbackBase<Void> iCallbackBase) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> iCallbackBase) {
                return mFileService.deleteFile(currentUserId, fileId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Batch deletion. As in deleteTempFiles, the captured list is read again each time execute
     * runs.
     */
    @Override
    public IDataRequestHandle deleteFiles(final String currentUserId, final List<String> fileIdList, final ICallbackBase<Void> iCallbackBase) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> iCallbackBase) {
                return mFileService.deleteFiles(currentUserId, fileIdList, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * The three query methods differ only in which id they forward, and each yields a list of
     * ServerFile through the executor.
     */
    @Override
    public IDataRequestHandle queryFilesByUserId(final String currentUserId, final String userId, final ICallbackBase<List<ServerFile>> iCallbackBase) {
        AlvedexRetryExecutor<List<ServerFile>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<ServerFile>>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<ServerFile>> iCallbackBase) {
                return mFileService.queryFilesByUserId(currentUserId, userId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    @Override
    public IDataRequestHandle queryFilesByGroupId(final String currentUserId, final String groupId, final ICallbackBase<List<ServerFile>> iCallbackBase) {
        AlvedexRetryExecutor<List<ServerFile>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<ServerFile>>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<ServerFile>> iCallbackBase) {
                return mFileService.queryFilesByGroupId(currentUserId, groupId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Organisation-scoped counterpart of queryFilesByUserId and queryFilesByGroupId.
     */
    @Override
    public IDataRequestHandle queryFilesByOrgId(final String currentUserId, final String orgId, final ICallbackBase<List<ServerFile>> iCallbackBase) {
        AlvedexRetryExecutor<List<ServerFile>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<ServerFile>>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<ServerFile>> iCallbackBase) {
                return mFileService.queryFilesByOrgId(currentUserId, orgId, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * The value named source here sits in the interface's userId position and is forwarded in that
     * same position to the delegate.
     */
    @Override
    public IDataRequestHandle getFileLimitSize(final String currentUserId, final String source, final ICallbackBase<Long> iCallbackBase) {
        AlvedexRetryExecutor<Long> alvedexRetryExecutor = new AlvedexRetryExecutor<Long>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Long> iCallbackBase) {
                // The Long result reaches the caller only through the callback the executor
                // supplies to execute.
                return mFileService.getFileLimitSize(currentUserId, source, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as getFileLimitSize, including the source parameter name, but it calls
     * getImageLimitSize on the delegate.
     */
    @Override
    public IDataRequestHandle getImageLimitSize(final String currentUserId, final String source, final ICallbackBase<Long> iCallbackBase) {
        AlvedexRetryExecutor<Long> alvedexRetryExecutor = new AlvedexRetryExecutor<Long>(mContext, iCallbackBase) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Long> iCallbackBase) {
                return mFileService.getImageLimitSize(currentUserId, source, iCallbackBase);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

}
