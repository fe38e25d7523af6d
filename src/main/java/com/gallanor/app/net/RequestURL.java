package com.gallanor.app.net;

// 请求地址的链接
public class RequestURL {

	/** 接口根地址 **/
	public static final String COMMON_URL = "https://m.host.example/";

	// 免费挑选的地址。
	public static final String FIND_URL = COMMON_URL + "api/Good/getNearByCityCode";
	// 登录地址
	public static final String LOGIN_URL = COMMON_URL + "api/User/login";
	//注册地址
	public static final String REG_URL = COMMON_URL + "api/User/reg";
	//忘记密码地址
	public static final String forgetUserPwd_URL = COMMON_URL + "api/User/forgetUserPwd";
	//修改密码地址
	public static final String UPDATEU_USERPWD_URL = COMMON_URL + "api/User/updateUserPwd";
	//修改个人信息
	public static final String UPDATEU_USERINFO_URL = COMMON_URL + "api/User/updateUserMsg";
	//发送注册验证码
	public static final String SEND_CODE_URL = COMMON_URL + "api/User/sendMobileCode";
	//验证 获取验证码  是否正确
	public static final String VALIDATE_MOBILE_CODE = COMMON_URL + "api/User/validateMobileCode";
	//退出登录
	public static final String LOGINOUT_URL = COMMON_URL + "api/User/loginOut";
	//发表闲置的地址
	public static final String PUBLISH_URL = COMMON_URL + "api/Good/publishGood";
	//编辑闲置的地址
	public static final String UPDATE_URL = COMMON_URL + "api/Good/updateGood";
	//删除的地址
	public static final String DELECT_URL = COMMON_URL + "api/Good/deleteGood";
	//获取所有分类的数据
	public static final String CATEGORYLIST = COMMON_URL + "api/Good/getGoodCategoryList";
	//获取我的闲置列表
	public static final String MYGOODLIST_URL = COMMON_URL + "api/Good/myGoodList";
	//闲置详情的链接
	public static final String GOODDETAIL_URL = COMMON_URL + "api/Good/getGoodDetail?goodid=";
	//上传文件的地址
	public static final String FILE_UPLOAD_URL = "https://m.host.example/api/FileUpload/SaveFile";
	//我的闲置->我的回收列表
	public static final String GET_FREEGETGOOD_URL = COMMON_URL + "api/Good/myGoodList";
	//取消领取
	public static final String CANCELGETGOOD_URL = COMMON_URL + "api/Good/cancelGetGood";

	//删除我的回收
	public static final String CANCELGIVEGOOD_URL = COMMON_URL + "api/Good/cancelGiveGood";
	//我的回收 赠送
	public static final String GIVEGOOD_URL = COMMON_URL + "api/Good/giveGood";

	//我的回收->我的领取列表
	public static final String MYFREEGETLIST_URL = COMMON_URL + "api/Good/myFreeGetList";

	//获取我的市县
	public static final String HISTORY_CITY = COMMON_URL + "api/User/getAddressList";

	//获取热门市区
	public static final String GET_CITYlIST = COMMON_URL + "api/Region/getRegionList";

	//我想要的功能
	public static final String FREEGETGOOD_URL = COMMON_URL + "api/Good/freeGetGood";
	//我的闲置->我想要的信息列表
	public static final String MYMESSGELIST = COMMON_URL + "api/Message/getMyMessageList";

	//删除
	public static final String DELETE_MSG = COMMON_URL + "api/Message/delMessage";

	//回复
	public static final String REPLY_MSG = COMMON_URL + "api/Good/msgReply";

	//评论
	public static final String COMMENT = COMMON_URL + "api/Comment/comment";
	//设置开关接口
	public static final String SETSWITCH = COMMON_URL + "api/User/setSwitch";

	//举报接口
	public static final String REPORT = COMMON_URL + "api/Report/report";

	//反馈问题
	public static final String FEEDBACK_ADD = COMMON_URL + "api/Feedback/Add";
	//反问问题 列表
	public static final String FEEDBACK_GETMYLIST = COMMON_URL + "api/Feedback/GetMyList";

	//获取别人的信息
	public static final String GET_USER_INFO = COMMON_URL + "api/User/getOneMessage";
	//系统通知函数
	public static final String MY_SYSMESSGE_LIST = COMMON_URL + "api/Message/getMySysMessage";

	//发送私信
	public static final String SEND_LETTER =COMMON_URL + "api/PrivateLetter/sendLetter";
	//私信列表
	public static final String GET_LETTER_LIST = COMMON_URL + "api/PrivateLetter/getLetterList";

	//获取详情列表
	public static final String GET_RECORD_LIST = COMMON_URL + "api/PrivateLetter/getRecordList";


	//评价列表 GetList
	public static final String GETAPPRAISE =  COMMON_URL + "api/Comment/getList";

	//应用安装次数
	public static final String APPINSTALL_URL = COMMON_URL + "api/App/appInstall";

	//删除私信
	public static final String DELETELETTER =  COMMON_URL + "api/PrivateLetter/deleteLetterUser";

	//获取系统配置
	public static final String GET_SYS_RESOURES = COMMON_URL + "api/Config/GetConfigResource?clientVersion=";

	//app升级地址
	public static final String AAPUPGRADE  = COMMON_URL + "api/App/appUpgrade";
}
