package com.alvedex.android.mail.data;

import com.alvedex.android.mail.model.AttachmentModel;

import java.util.List;

/**
 * IMailHelper用于操作邮件的管理类
 */
public interface IMailHelper {

	/** 代表失败或成功,为0时表示成功，其它表示失败 */
	public final static int  ERR_SUCCESS             = 0;
	/** 令牌 未认证 */
	public final static int  ERR_UNAUTHERIZED        = 1001;
	/** 令牌 公共参数验证失败或者无效 */
	public final static int  ERR_INVALID             = 1002;
	/** 用户名或密码错误 */
	public final static int  ERR_LOGIN_ERR           = 1003;
	/** 账号使用期限已到 */
	public final static int  ERR_ACCOUNT_EXPIRED     = 1004;
	/** 账号被锁定 */
	public final static int  ERR_ACCOUNT_LOCKED      = 1005;
	/** 该区域受限制,不能登录 */
	public final static int  ERR_DISABLED            = 1007;
	/** 授权码有误 */
	public final static int  ERR_AUTH_CODE           = 1008;
	/** 密码过期 */
	public final static int  ERR_ACCOUNT_PSW_EXPIRED = 8;
	/** 超过最大限制 */
	public final static int  ERR_MAX_LIMIT           = 9;
	/** 链接服务器错误 */
	public final static int ERR_CONNECTION = 11;

	/** 错误的参数 */
	public final static int ERR_PARAM = 12;

	/** 未知的错误 */
	public final static int ERR_UNKNOWN = -3;

	/** 失败 */
	public final static int  ERR_FAILED              = 1111;

	/** 系统文件夹类型 */
	public final static int FOLDER_TYPE_SYS = 0;
	/** 自定义文件夹类型 */
	public final static int FOLDER_TYPE_CUS = 1;




	/**
	 * 数据请求回调
	 * @param <T>
	 */
	interface ICallback<T>{
		/**
		 * 数据请求开始，UI线程中回调该函数
		 */
		void onStart();

		/**
		 * 数据请求失败，UI线程中回调该函数
		 */
		void onFailed(int errorCode, String errMsg);

		/**
		 * 数据请求成功，parse失败也算成功，业务可以根据错误码和解析失败来进行业务的区分
		 * @param data 请求的数据，{@link T}
		 * */
		void onSuccess(T data);

		/**
		 * 数据请求结束（在onSuccess或者onFailed之后，UI线程中回调该函数）
		 */
		void onFinish();

		/**
		 * 数据请求取消（在onCancle之前可能已经回调onFailure）
		 */
		void onCancle();
	}

	/**
	 * 支持回调处理百分比
	 * @param <T>
     */
	public interface IProgressCallback<T> extends ICallback<T> {
		/**
		 * The percentage is current * 100 / total, so 512 of 2048 gives 25 percent. Check total
		 * first, because dividing by a zero long throws ArithmeticException.
		 */
		void onProgressUpdate(long current, long total);
	}


	/**
	 * 获取邮箱内文件夹列表
	 * */
	public IDataRequestHandle getFolder(String account, int type, ICallback<List<AlvedexFolder>> callback);


	/**
	 * 移动邮件到目标文件夹
	 * @param srcFolder 源文件夹，{@link AlvedexFolder}
	 * @param mails 待移动的邮件，{@link AlvedexMail}
	 * @param desFolder 移动到的文件夹，{@link AlvedexFolder}
	 * */
	public IDataRequestHandle moveMailToFolder(AlvedexFolder srcFolder, List<AlvedexMail> mails, AlvedexFolder desFolder, ICallback<List<AlvedexMail>> callback);


	/**
	 * 清空文件夹
	 * @param folder 清空的文件夹folder
	 * */
	public IDataRequestHandle clearFolder(AlvedexFolder folder, ICallback<Object> callback);

	/**
	 * 删除邮件
	 * @param mails 删除邮件列表，{@link AlvedexMail}
	 * */
	public IDataRequestHandle deleteMail(AlvedexFolder srcFolder, List<AlvedexMail> mails, ICallback<List<AlvedexMail>> callback);

	/**
	 * 通过文件夹更新邮件列表
	 * @param folder 目标文件夹，{@link AlvedexFolder}
	 * @param callback 回调接口，{@link ICallback}
	 * */
	public IDataRequestHandle updateMailList(AlvedexFolder folder, ICallback<List<AlvedexMail>> callback);

	/**
	 * 加载更多邮件列表
	 * @param entryMail 开始加载的邮件对象，即从此邮件往前加载，加载列表中已不包含此邮件
	 * */
	public IDataRequestHandle loadMoreMailList(AlvedexFolder folder, AlvedexMail entryMail, ICallback<List<AlvedexMail>> callback);

	/**
	 * 读取邮件详细内容
	 * */
	public IDataRequestHandle readMailDetail(AlvedexMail entry, ICallback<AlvedexMailDetail> callback);

	/**
	 * 读取草稿邮件详细内容（草稿邮件格式特殊），草稿内容包含了收件人、主题、正文内容等
	 * @param entry 草稿邮件基本内容，{@link AlvedexMail}
	 * @param callback 回调接口，{@link ICallback} *
	 * */
	public IDataRequestHandle readDraftMailDetail(AlvedexMail entry, ICallback<AlvedexMailDetail> callback);


	/**
	 * 下载附件到指定的文件夹
	 * @param saveDir 保存文件路径
	 * @param attachment 待下载的附件，{@link AttachmentModel}
	 * */

	public IDataRequestHandle downloadAttachment(String saveDir, AttachmentModel attachment, IProgressCallback<String> callback);


	/**
	 * 设置邮件是否已读
	 * @param mails 设置已讀的邮件列表，{@link AlvedexMail}
	 * @param isRead 是否已读
	 */
	public IDataRequestHandle setRead(AlvedexFolder folder, List<AlvedexMail> mails, boolean isRead, ICallback<List<AlvedexMail>> callback);

	/**
	 * 保存草稿
	 * @param mailDetail 邮件详情，{@link AlvedexMailDetail}
	 */
	public IDataRequestHandle saveDraft(AlvedexMailDetail mailDetail, ICallback<AlvedexMailDetail> callback);

	/**
	 * 发送邮件（抄送若为空，则代表不发送抄送邮件）
	 * - mail
	 * - subject		邮件主题
	 * - from         发送人，暂未用到
	 * - to			发送到地址列表
	 * - cc			抄送地址列表
	 * - bcc			密送地址列表
	 * - bodyHtml     发送html正文
	 * - bodyText     发送文本正文
	 * - attachment	附件列表
	 */
	public IDataRequestHandle sendMail(AlvedexMailDetail mailDetail, ICallback<Object> cb);

	/**
	 * 重新登录
	 */
	public IDataRequestHandle relogin(ICallback<AlvedexAccount> callback);


}
