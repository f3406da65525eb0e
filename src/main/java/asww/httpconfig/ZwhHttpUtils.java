/*
 * Builds request URLs for HttpGet2. The signed methods pass their arguments as name/value pairs to
 * MyHttpUtils.build, so the same sign rules and empty-value dropping apply. The three report
 * methods instead concatenate plain page URLs on zURI, with no sign. Every method is static and
 * independent.
 */
package asww.httpconfig;

/**
 * Signed GET URLs for HttpGet2, in the scheme of MyGetDataHttpUtils. An empty or null parameter
 * is neither signed nor sent. The report pages are plain, unsigned page URLs.
 */
public class ZwhHttpUtils {
	/**
	 * Built once when the class loads, adding the trailing "?" that build expects at the end of
	 * its base.
	 */
	private static final String URI = MyHttpConfig.HttpGet2 + "?";

	public static String getDataByUrl(int page, int pagesize, String deviceId, String type,
			String uid, String method, String cateid, String city_id) {
		// Page numbers become strings, so page 0 is still sent as "0", whereas an empty String
		// argument is dropped.
		return MyHttpUtils.build(URI, method, "pageno", "" + page, "pagesize", "" + pagesize, "id", deviceId,
				"type", type, "uid", uid, "cateid", cateid, "city_id", city_id);
	}

	/**
	 * Device binding, update and unbinding; name travels as "aliase".
	 */
	public static String getDataByUrl1(String deviceId, String method, String uid, String sn,
			String name, String isAppMessage, String isEmail, String isMessage, String endTime,
			String phone, String type) {
		// Each flag is a string; passing "" for one leaves it out of both the sign and the query.
		return MyHttpUtils.build(URI, method, "id", deviceId, "uid", uid, "sn", sn, "aliase", name,
				"is_app_message", isAppMessage, "is_email", isEmail, "is_message", isMessage,
				"end_time", endTime, "phone", phone, "type", type);
	}

	public static String getUserInfo(String deviceId, String uid, String method, String birthday,
			String city, String sex) {
		return MyHttpUtils.build(URI, method, "id", deviceId, "uid", uid, "birthday", birthday, "city", city,
				"sex", sex);
	}

	public static String getDataMsgTiShi(String deviceId, String uid, String method) {
		return MyHttpUtils.build(URI, method, "id", deviceId, "uid", uid);
	}

	public static String getDataByUrlBabyExpert(int page, int pagesize, String deviceId,
			String uid, String method) {
		return MyHttpUtils.build(URI, method, "pageno", "" + page, "pagesize", "" + pagesize, "id", deviceId,
				"uid", uid);
	}

	/**
	 * Sleep posture upload; the phone number travels as "id".
	 */
	public static String getSleep(String phone, String type, String method, String location,
			String value) {
		// The phone number goes under "id", as in MyHttpUtils.updateUrl; "value" here is just the
		// name of one query parameter.
		return MyHttpUtils.build(URI, method, "id", phone, "type", type, "location", location, "value", value);
	}

	/*
	 * 报告页面
	 */
	public static String getDataByUrlXuxu(String uid, String deviceId) {
		// uid and deviceId are inserted as given, so a null becomes the text "null". The signed
		// methods would drop it instead.
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=xuxu&uid=" + uid + "&device_id=" + deviceId;
	}

	public static String getDataByUrlTemp(String uid, String deviceId) {
		// Same shape as the xuxu report, with a=temp.
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=temp&uid=" + uid + "&device_id=" + deviceId;
	}

	public static String getDataByUrlExpertComment(String uid, String deviceId) {
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=expert&uid=" + uid + "&device_id=" + deviceId;
	}
}
