package asww.httpconfig;

import asww.utils.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed GET URLs for HttpGet2, in the scheme of MyGetDataHttpUtils. An empty or null parameter
 * is neither signed nor sent. The report pages are plain, unsigned page URLs.
 */
public class ZwhHttpUtils {
	private static final String URI = MyHttpConfig.HttpGet2 + "?";

	public static String getDataByUrl(int page, int pagesize, String deviceId, String type,
			String uid, String method, String cateid, String city_id) {
		return build(URI, method, "pageno", "" + page, "pagesize", "" + pagesize, "id", deviceId,
				"type", type, "uid", uid, "cateid", cateid, "city_id", city_id);
	}

	/**
	 * Device binding, update and unbinding; name travels as "aliase".
	 */
	public static String getDataByUrl1(String deviceId, String method, String uid, String sn,
			String name, String isAppMessage, String isEmail, String isMessage, String endTime,
			String phone, String type) {
		return build(URI, method, "id", deviceId, "uid", uid, "sn", sn, "aliase", name,
				"is_app_message", isAppMessage, "is_email", isEmail, "is_message", isMessage,
				"end_time", endTime, "phone", phone, "type", type);
	}

	public static String getUserInfo(String deviceId, String uid, String method, String birthday,
			String city, String sex) {
		return build(URI, method, "id", deviceId, "uid", uid, "birthday", birthday, "city", city,
				"sex", sex);
	}

	public static String getDataMsgTiShi(String deviceId, String uid, String method) {
		return build(URI, method, "id", deviceId, "uid", uid);
	}

	public static String getDataByUrlBabyExpert(int page, int pagesize, String deviceId,
			String uid, String method) {
		return build(URI, method, "pageno", "" + page, "pagesize", "" + pagesize, "id", deviceId,
				"uid", uid);
	}

	/**
	 * Sleep posture upload; the phone number travels as "id".
	 */
	public static String getSleep(String phone, String type, String method, String location,
			String value) {
		return build(URI, method, "id", phone, "type", type, "location", location, "value", value);
	}

	/*
	 * 报告页面
	 */
	public static String getDataByUrlXuxu(String uid, String deviceId) {
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=xuxu&uid=" + uid + "&device_id=" + deviceId;
	}

	public static String getDataByUrlTemp(String uid, String deviceId) {
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=temp&uid=" + uid + "&device_id=" + deviceId;
	}

	public static String getDataByUrlExpertComment(String uid, String deviceId) {
		return MyHttpConfig.zURI + "appwap.php?m=Report&a=expert&uid=" + uid + "&device_id=" + deviceId;
	}

	/**
	 * pairs are name, value, name, value... The system parameters and the non-empty pairs are
	 * signed in key order; the query holds the system parameters and sign first, then the pairs
	 * in the order given. Values are appended as given.
	 */
	private static String build(String base, String method, String... pairs) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = formatter.format(new Date(System.currentTimeMillis()));//获取当前时间
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		String query = "";
		for (int i = 0; i < pairs.length; i += 2) {
			String value = pairs[i + 1];
			if (value != null && !"".equals(value)) {
				map.put(pairs[i], value);
				query = query + "&" + pairs[i] + "=" + value;
			}
		}
		//1、加密规则，需先将系统参数和私有参数进行加密：
		String sign = "";
		for (Map.Entry<String, String> me : map.entrySet()) {
			if (me.getValue() != null && !"".equals(me.getValue())) {
				sign = sign + me.getKey() + me.getValue();
			}
		}
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		return base + "method=" + method + "&timestamp=" + dateTime + "&format=json"
				+ "&appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0" + "&sign=" + sign + query;
	}
}
