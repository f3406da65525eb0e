/*
 * Holds the app's server addresses and the API method names, in the form "xty.<name>.get", which
 * are passed as the method parameter to the URL builders. Every field is public static and not
 * final, so any code can reassign one at runtime, and all later readers then see the new value.
 */
package asww.httpconfig;

public class MyHttpConfig {
	/**
	 * Ends with "?", so callers append "key=value" pairs directly.
	 */
	public static String HttpGet="http://api.babyapp.example/api/default.aspx?";
	/**
	 * Also ends with "?", so a caller must supply the whole query after it.
	 */
	public static String Httppost="http://www.babyapp.example/index.php?";
	/**
	 * Same API path as HttpGet but without "?". MyGetDataHttpUtils uses it as its base and adds
	 * the "?" itself.
	 */
	public static String HttpGet2="http://api.babyapp.example/api/default.aspx";
	
	/**
	 * Ends in "id=", so the record id is appended as the last query value.
	 */
	public static String VaccDetail="http://www.babyapp.example/appwap.php?m=Vaccine&a=index&id=";
	
	/**
	 * Site root with a trailing slash, so relative paths are appended without a leading slash.
	 */
	public static String zURI="http://www.babyapp.example/";
	
	/*
	 * 分享
	 */
	public static String sharedymic="http://www.babyapp.example/appwap.php?m=Dynamic&a=index&id=";
	
	/*
	 * 圈子详情
	 */
	public static String circledetails="xty.circledetails.get";
	
	/*
	 * 帖子详情
	 */
	public static String dynamicdetails="xty.dynamicdetails.get";
	
	/*
	 * 上传用户头像
	 */
	public static String changeUserImg="changeUserImg";
	/**
	 * Unlike the "xty.*.get" names, this value and its neighbours are bare words.
	 */
	public static String userDynamicImg="userDynamicImg";
	public static String ask="ask";
	
	/**
	 * jpushsetup and getjpushsetup are two distinct method names; keep them apart when wiring a
	 * request.
	 */
	public static String jpushsetup="xty.jpushsetup.get";
	
	public static String getjpushsetup="xty.getjpushsetup.get";
	
	/**
	 * A bare name like changeUserImg and userDynamicImg, not an "xty.*.get" method.
	 */
	public static String activityDynamicImg="activityDynamicImg";
	
	/*
	 * xty.userdynamic.get	用户所有动态更新
	 */
	public static String userdynamic="xty.userdynamic.get";
	
	/*
	 * 成长记
	 */
	public static String getmilepost="xty.getmilepost.get";
	
	/*
	 * 送宝宝Xuxu
	 */
	public static String sendbabyxuxu="xty.sendbabyxuxu.get";

	
	/*
	 * 删除帖子
	 */
	public static String deletedynamic="xty.deletedynamic.get";
	
	/*
	 * 评论帖子
	 */
	public static String reviewdynamic="xty.reviewdynamic.get";
	
	/*
	 * 帖子回复
	 */
	public static String dynamicreply="xty.dynamicreply.get";
	
	/*
	 * 意见建议
	 */
	public static String suggestion="xty.suggestion.get";
	
	/*
	 * 帖子分类列表
	 */
	public static String dynamiccatelist="xty.dynamiccatelist.get";
	
	/*
	 * 点赞
	 */
	public static String dynamicspco="xty.dynamicspco.get";
	
	/*
	 * 取消收藏
	 */
	public static String cancelcollectdynamic="xty.cancelcollectdynamic.get";
	
	/*
	 * 关注
	 */
	public static String addattention="xty.addattention.get";
	
	/*
	 * 取消关注
	 */
	public static String cancelattention="xty.cancelattention.get";
	
	/*
	 * 忘记密码发送验证码
	 */
	public static String findpasswordssms="xty.findpasswordssms.get";
	
	/*
	 * 忘记密码验证重置密码
	 */
	public static String findpasswordconfirm="xty.findpasswordconfirm.get";
	
	/*
	 * 注册发送验证码
	 */
	public static String confirmregister="xty.confirmregister.get";
	
	/*
	 * 注册
	 */
	public static String rregister="xty.rregister.get";
	
	/*
	 * 注册验证验证码
	 */
	public static String validatephone="xty.validatephone.get";
	
	/*
	 * 登录
	 */
	public static String	login="xty.login.get";
	
	/*
	 * 修改密码
	 */
	public static String updatepassword="xty.updatepassword.get";
	
	/*
	 * 修改宝宝信息
	 */
	public static String updatebabyinfo="xty.updatebabyinfo.get";
	
	/*
	 * 修改用户信息
	 */
	public static String updateuserinfo="xty.updateuserinfo.get";
	
	/*
	 * 城市列表
	 */
	public static String cityget="xty.cityget.get";
	
	/*
	 * 用户认证信息
	 */
	public static String userinfo="xty.userinfo.get";
	
	/*
	 * 评分
	 */
	public static String givescore="xty.givescore.get";
	
	/*
	 * 用户积分
	 */
	public static String usermoney="xty.usermoney.get";
	
	/*
	 *更换尿片
	 */
	public static String userniaopian="xty.userdiaper.get";
	
	/*
	 * 用户积分详情
	 */
	public static String userscore="xty.userscore.get";
	
	/*
	 * 版本检测
	 */
	public static String getedition="xty.getedition.get";
	
	/*
	 * 我的点赞
	 */
	
	public static String mysupport="xty.mysupport.get";
	
	/*
	 * 我的关注
	 */
	public static String userattention="xty.userattention.get";
	
	/*
	 * 我的收藏
	 */
	public static String mycollect="xty.mycollect.get";
}
