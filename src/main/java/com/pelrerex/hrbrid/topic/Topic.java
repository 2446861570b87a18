/*
 * Builds the topic strings for this code by joining segments with SEPARATOR, so each constant
 * reads like a path. Base topics such as DATA are one segment ("/data"), and each grouped constant
 * appends a separator and a name, giving for example "/data/getCache". The groups only extend a
 * base and are otherwise independent, and the nested class adds four message-type words kept apart
 * from the paths. Every value is a compile-time constant built from literals, so Java copies it
 * into each class that references it, and those classes must be recompiled when a value changes.
 */
package com.pelrerex.hrbrid.topic;

/**
 * Holds only static constants and a nested constant holder; it has no instance state or methods.
 */
public final class Topic {

	/**
	 * 通用
	 */
	public static final String SEPARATOR = "/";// 主题词分隔符
	public static final String WILDCARD = "*";// 通配符

	// base topic
	public static final String API = SEPARATOR + "api";// JS与Native之间交互
	public static final String DEVICE = SEPARATOR + "device";
	public static final String DATA = SEPARATOR + "data";// 用户相关
	public static final String FILE = SEPARATOR + "file";// 管理文件相关
	public static final String PAGE = SEPARATOR + "page";// 页面交互相关
	public static final String OTHER = SEPARATOR + "other";// 其他
	public static final String NETWORK = SEPARATOR + "network";// 网络相关
	public static final String PUSH = SEPARATOR + "push";// 推送
	/**
	 * The string is "/assist", not the constant's name. IMAGE is "/imageRes" and MUSIC is
	 * "/audioPlay" in the same way, so text searches must use these values.
	 */
	public static final String SLEEPAID = SEPARATOR + "assist";// 助眠
	public static final String IMAGE = SEPARATOR + "imageRes";// 图片资源
	public static final String MUSIC = SEPARATOR + "audioPlay";// 音乐播放
	public static final String BLE = SEPARATOR + "ble";// 蓝牙相关

	/*************** 图片资源 topic start ***************/
	public static final String IMAGE_PERMISSION = IMAGE + SEPARATOR + "permission";// 获取图片相关权限
	public static final String IMAGE_GET = IMAGE + SEPARATOR + "get";// 获取图片
	/*************** 图片资源 topic end ***************/

	/*************** 推送 topic start ***************/
	public static final String JPUSH_SET_ALIAS = PUSH + SEPARATOR + "setAlias";// 极光设置别名
	public static final String JPUSH_NOTICE = PUSH + SEPARATOR + "notice";// 极光通知
	public static final String REMOVE_LOCAL_MSG = PUSH + SEPARATOR + "removeAllLocal";// 移除极光本地通知
	public static final String PUSH_LOCAL_MSG = PUSH + SEPARATOR + "addLocal";// 添加极光本地通知
	public static final String PUSH_ENABLE = PUSH + SEPARATOR + "enable";// 开启/关闭极光推送
	/*************** 推送 topic end ***************/

	/*************** 文件相关 topic start ***************/
	public static final String FILE_SAVE = FILE + SEPARATOR + "save";// 文件保存
	public static final String FILE_DOWNLOAD = FILE + SEPARATOR + "download";// 文件下载且保存
	public static final String FILE_DELETE = FILE + SEPARATOR + "delete";// 文件删除
	public static final String FILE_EXIST = FILE + SEPARATOR + "exist";// 文件是否存在
	/**
	 * The suffix has a slash inside it, so the result has three segments,
	 * "/file/download/progress", and begins with the whole FILE_DOWNLOAD string followed by a
	 * separator.
	 */
	public static final String FILE_DOWNLOAD_PROGRESS = FILE + SEPARATOR + "download/progress";// 监听文件下载进度
	public static final String FILE_DOWNLOAD_INFO = FILE + SEPARATOR + "downloadInfo";// 文件下载信息
	public static final String FILE_MOVE = FILE + SEPARATOR + "move";// 文件移动
	/*************** 文件相关 topic end ***************/

	/*************** 界面控制 topic start ***************/
	public static final String PAGE_SHOWH5 = PAGE + SEPARATOR + "startShowH5";// 进入h5界面
	public static final String PAGE_JUMP = PAGE + SEPARATOR + "jumpToPage";// 跳转到其他界面
	public static final String PAGE_UPDATE_APP = PAGE + SEPARATOR + "updateApp";// 升级App
	public static final String PAGE_LOGOUT = PAGE + SEPARATOR + "logoutToPage";// 退出当前页面
	public static final String PAGE_MAIN = PAGE + SEPARATOR + "toMainPage";// 进入主界面
	public static final String PAGE_BACK = PAGE + SEPARATOR + "back";// 退出当前界面
	/*************** 界面控制 topic end ***************/

	/*************** 设备相关 topic start ***************/
	public static final String DEVICE_UPGRADE_PROGRESS = DEVICE + SEPARATOR + "upgrade/progress";// 设备升级进度
	public static final String DEVICE_DOWNLOAD_UPGRADE_PACKET = DEVICE + SEPARATOR + "downloadUpgradePacket";// 下载设备升级包
	public static final String DEVICE_UPGRADE = DEVICE + SEPARATOR + "upgrade";// 设备升级
	/*************** 设备相关 topic end ***************/

	/*************** 其他 topic start ***************/
	public static final String CHECK_APP_VERSION = OTHER + SEPARATOR + "checkAppVersion";// 检查APP最新版本
	public static final String OTHER_SET_MAIN_URL = OTHER + SEPARATOR + "setMainUrl";// 设置主地址
	public static final String BLOCK_UI = OTHER + SEPARATOR + "blockUI";// 阻塞UI
	public static final String ON_BACK_PRESSED = OTHER + SEPARATOR + "returnKeyClicked";// 返回键点击事件
	public static final String CANCEL_BLOCK = OTHER + SEPARATOR + "unblockUI";// 取消阻塞UI
	public static final String OPEN_BLE_SETTING = OTHER + SEPARATOR + "openSystemBleSetting";// 打开系统蓝牙设置
	public static final String OTHER_SYSTEM_SETTING = OTHER + SEPARATOR + "openSystemSettingAboutPage";// 打开系统设置中程序信息界面
	public static final String OTHER_SOFTKEYBOARD_STATE_CHANGED = OTHER + SEPARATOR + "softKeyboardStateChanged";// 软键盘状态改变
	public static final String ANALYZE_ORIGIN_DATA = OTHER + SEPARATOR + "analyzeOriginData";// 实时分析原始数据
	public static final String GET_UUID = OTHER + SEPARATOR + "getUUID";// 获取uuid
	/**
	 * Resolves to "/other/timeMode".
	 */
	public static final String TIME_MODE= OTHER + SEPARATOR + "timeMode";
	/*************** 其他 topic end ***************/

	/*************** 数据相关 topic start ***************/
	public static final String DATA_PUT_CACHE = DATA + SEPARATOR + "cache";// 保存指定key值的缓存数据
	public static final String DATA_GET_CACHE = DATA + SEPARATOR + "getCache";// 获取指定key值的缓存数据
	public static final String DATA_DELETE_CACHE = DATA + SEPARATOR + "deleteCache";// 删除指定key值的缓存数据
	public static final String DATA_PUT = DATA + SEPARATOR + "put";// 保存指定key值的配置数据
	public static final String DATA_GET = DATA + SEPARATOR + "get";// 获取指定key值的配置数据
	public static final String DATA_DELETE = DATA + SEPARATOR + "delete"; // 清除配置数据
	public static final String DATA_LOG = DATA + SEPARATOR + "log";// 日志打印
	public static final String DATA_SHARE = DATA + SEPARATOR + "share";// 分享
	public static final String DATA_LOG_CONFIG = DATA + SEPARATOR + "logConfig";// 日志的类型配置
	/**
	 * Two-segment suffix: the full value is "/data/verify/login"; the next constant is
	 * "/data/verify/securityCode".
	 */
	public static final String DATA_LOGIN_VERIFY = DATA + SEPARATOR + "verify/login";// 一键登录验证
	public static final String DATA_SECURITY_CODE_VERIFY = DATA + SEPARATOR + "verify/securityCode";// 获取验证信息
	/**
	 * The history topics all sit under "/data/history/", so this one is "/data/history/download",
	 * not "/data/download".
	 */
	public static final String DATA_DOWNLOAD = DATA + SEPARATOR + "history/download";// 下载历史数据
	public static final String DATA_DOWNLOAD_PROGRESS = DATA + SEPARATOR + "history/progress";// 下载历史数据进度
	public static final String DATA_GET_REPORT = DATA + SEPARATOR + "history/getAnalysisReport";// 获取报告
	public static final String DATA_PUT_REPORT = DATA + SEPARATOR + "history/saveHistoryReport";// 上传报告
	public static final String DATA_ANALYSIS_REPORT = DATA + SEPARATOR + "history/analysisHistoryReport";// 分析历史数据生成报告
	public static final String DATA_GET_LAST_REPORT_TIME = DATA + SEPARATOR + "history/lastDataTime";// 获取最后一个可用的报告时间
	/*************** 数据相关 topic end ***************/

	/*************** 网络相关 topic start ***************/
	public static final String NETWORK_STATUS = NETWORK + SEPARATOR + "status";// 判断网络是否连接
	public static final String NETWORK_STATUS_CHANGED = NETWORK + SEPARATOR + "statusChanged";// 网络状态改变
	/**
	 * Resolves to "/network/data".
	 */
	public static final String NETWORK_DATA = NETWORK + SEPARATOR + "data";// http
																			// post
	public static final String NETWORK_UPLOAD_LOG = NETWORK + SEPARATOR + "uploadLog";// 上传日志
	/**
	 * The value ends in "updateFile", giving "/network/updateFile", whatever the constant's name
	 * suggests.
	 */
	public static final String NETWORK_UPLOAD_FILE = NETWORK + SEPARATOR + "updateFile";// 上传文件
	/**
	 * Puts the progress segment before the action, "/network/progress/uploadFile", which is the
	 * opposite order to the file download progress topic "/file/download/progress".
	 */
	public static final String NETWORK_UPLOAD_FILE_PROGRESS = NETWORK + SEPARATOR + "progress/uploadFile";// 上传文件进度
	/*************** 网络相关 topic end ***************/

	/*************** 蓝牙相关 topic start ***************/
	public static final String BLE_SCAN = BLE + SEPARATOR + "scan";// 扫描
	public static final String BLE_CONNECT = BLE + SEPARATOR + "connect";// 连接
	public static final String BLE_SEND_MSG = BLE + SEPARATOR + "sendMsg";// 发送指令
	public static final String BLE_DISCONNECT = BLE + SEPARATOR + "disconnect";// 断开连接
	public static final String BLE_STATUS = BLE + SEPARATOR + "status";// 蓝牙状态
	public static final String BLE_STATUS_CHANGED = BLE + SEPARATOR + "statusChanged";// 蓝牙状态改变
	public static final String BLE_CONNECTING = BLE + SEPARATOR + "connecting";// 连接中
	public static final String BLE_CONNECTED = BLE + SEPARATOR + "connected";// 连接成功
	public static final String BLE_CONNECT_STATUS = BLE + SEPARATOR + "deviceConnectStatus";// 设备连接状态
	public static final String BLE_CONNECT_STATUS_CHANGED = BLE + SEPARATOR + "deviceConnectStatusChanged";// 设备连接状态改变
	/**
	 * The value is "/ble/postByDevice".
	 */
	public static final String BLE_DATA = BLE + SEPARATOR + "postByDevice";// 接收硬件数据
	public static final String BLE_ENABLE = BLE + SEPARATOR + "enable";// 打开手机蓝牙
	public static final String BLE_DISABLE = BLE + SEPARATOR + "disable";// 关闭手机蓝牙
	/*************** 蓝牙相关 topic end ***************/

	/*************** 助眠相关 topic start ***************/
	public static final String SLEEPAID_START = SLEEPAID + SEPARATOR + "startTiming";// 开始计时
	public static final String SLEEPAID_STOP = SLEEPAID + SEPARATOR + "stopTiming";// 停止计时
	/*************** 助眠相关 topic end ***************/

	/*************** 音乐相关 topic start ***************/
	public static final String MUSIC_PLAY = MUSIC + SEPARATOR + "play";// 播放音乐
	public static final String MUSIC_PAUSE = MUSIC + SEPARATOR + "pause";// 暂停播放音乐
	public static final String MUSIC_RESUME = MUSIC + SEPARATOR + "resume";// 恢复播放音乐
	public static final String MUSIC_STOP = MUSIC + SEPARATOR + "stop";// 停止播放音乐
	public static final String MUSIC_PLAY_NEXT = MUSIC + SEPARATOR + "playNext";// 播放下一首
	public static final String MUSIC_PLAY_PREVIOUS = MUSIC + SEPARATOR + "playPrevious";// 播放上一首
	public static final String MUSIC_SET_VOLUME = MUSIC + SEPARATOR + "setVolume";// 设置音量
	/**
	 * The value is "/audioPlay/mode", not ".../setMode".
	 */
	public static final String MUSIC_SET_MODE = MUSIC + SEPARATOR + "mode";// 设置播放模式
	public static final String MUSIC_STATUS_CHANGED = MUSIC + SEPARATOR + "changed";// 音乐状态发生改变
	public static final String MUSIC_INFO = MUSIC + SEPARATOR + "info";// 获取音乐播放信息
	public static final String MUSIC_UPDATE_ENVIRONMENT = MUSIC + SEPARATOR + "updateAudioPlayEnvironment";// 音乐播放环境
	/*************** 音乐相关 topic end ***************/

	// web to apk
	public static final class TopicType {
		public static final String REQUEST = "request";// web端发送请求
		public static final String POST = "post";// 发布
		public static final String ACK = "ack";// apk通知web端请求已执行，不需要反馈结果
		public static final String RESPONSE = "response";// apk通知web端请求已执行结果
	}
}
