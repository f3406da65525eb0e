/*
 * Builds signed GET URLs. Each public method turns its arguments into name/value pairs and hands
 * them to build. build adds the fixed system parameters and a timestamp, concatenates everything
 * in key order to make an MD5 sign, and then appends the pairs in call order. ZwhHttpUtils calls
 * build with its own base. No state is kept between calls, and each URL carries its own timestamp,
 * taken to the second.
 */
package asww.httpconfig;

import asww.utils.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed GET URLs on a base passed in (MyHttpConfig.HttpGet, which ends in "?"), in the scheme of
 * MyGetDataHttpUtils. An empty or null parameter is neither signed nor sent.
 */
public class MyHttpUtils {
	/*
	 * getDataByUrl 的参数名, 按参数顺序
	 */
	private static final String[] NAMES = { "phone", "code", "id", "uid", "password", "username",
			"nickname", "sex", "birthday", "city", "face", "type", "cateid", "pageno", "pagesize",
			"sn", "aliase", "content", "title", "lngx", "lngy", "city_id", "activityid", "version" };

	/**
	 * password is the md5 of the typed password.
	 */
	public static String getLoginByUrl(String base, String deviceId, String type, String method,
			String deviceName, String username, String passwordMd5, String nickname, String code,
			String phone, String versionName) {
		// Keys are named here, so this argument order does not need to match NAMES; device_name is
		// a key that getDataByUrl cannot send.
		return build(base, method, "id", deviceId, "type", type, "device_name", deviceName,
				"username", username, "password", passwordMd5, "nickname", nickname, "code", code,
				"phone", phone, "version", versionName);
	}

	/**
	 * The general builder: pass "" for every parameter the method does not take.
	 */
	public static String getDataByUrl(String base, String phone, String code, String deviceId,
			String uid, String method, String password, String username, String nickname,
			String sex, String birthday, String city, String face, String type, String cateid,
			String pageno, String pagesize, String sn, String aliase, String content, String title,
			String lngx, String lngy, String city_id, String activityid, String version) {
		// values must keep the same order and length as NAMES, because entry i is sent under
		// NAMES[i] (for example, deviceId goes out as "id"). To add a parameter, put it at the
		// same index in both arrays.
		String[] values = { phone, code, deviceId, uid, password, username, nickname, sex,
				birthday, city, face, type, cateid, pageno, pagesize, sn, aliase, content, title,
				lngx, lngy, city_id, activityid, version };
		// Interleaves the arrays as name0, value0, name1, value1..., so 24 values give the 48
		// entries that build reads two at a time.
		String[] pairs = new String[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			pairs[2 * i] = NAMES[i];
			pairs[2 * i + 1] = values[i];
		}
		return build(base, method, pairs);
	}

	/**
	 * Push switches, each "1" on or "0" off.
	 */
	public static String controlPushDate(String base, String method, String deviceId, String uid,
			String dynamicStatus, String booStatus, String supportStatus, String commentStatus) {
		// A switch passed as "0" is still sent, because build drops only null or "".
		return build(base, method, "id", deviceId, "uid", uid, "dynamic_status", dynamicStatus,
				"boo_status", booStatus, "support_status", supportStatus, "comment_status",
				commentStatus);
	}

	/**
	 * Pee/poo upload; the phone number travels as "id".
	 */
	public static String updateUrl(String base, String phone, String uid, String method,
			String type, String cateid, String wet) {
		// wet is a key that the general builder has no slot for.
		return build(base, method, "id", phone, "uid", uid, "type", type, "cateid", cateid,
				"wet", wet);
	}

	/**
	 * pairs are name, value, name, value... The system parameters and the non-empty pairs are
	 * signed in key order; the query holds the system parameters and sign first, then the pairs
	 * in the order given. Values are appended as given. ZwhHttpUtils builds on it too.
	 */
	static String build(String base, String method, String... pairs) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
		// pattern gives 14 digits, year down to second, in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = formatter.format(new Date(System.currentTimeMillis()));//获取当前时间
		// TreeMap keeps keys in natural String order, which is the order the sign concatenates
		// them. If a pair name repeats an earlier key, its value replaces that key's value in the
		// sign, while both are appended to the query.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		String query = "";
		// pairs must have an even length; an odd length throws ArrayIndexOutOfBoundsException when
		// the last name is read as a pair.
		for (int i = 0; i < pairs.length; i += 2) {
			String value = pairs[i + 1];
			if (value != null && !"".equals(value)) {
				map.put(pairs[i], value);
				query = query + "&" + pairs[i] + "=" + value;
			}
		}
		//1、加密规则，需先将系统参数和私有参数进行加密：
		String sign = "";
		// Example: with the single pair ("uid", "7"), the keys sort as appkey, format, method,
		// timestamp, uid, v. The string becomes "appkey" + key + "formatjsonmethod" + method +
		// "timestamp" + time + "uid7v1.0".
		for (Map.Entry<String, String> me : map.entrySet()) {
			// Only method can fail this check, because the other system values are constants and
			// pair values were filtered before they went in.
			if (me.getValue() != null && !"".equals(me.getValue())) {
				sign = sign + me.getKey() + me.getValue();
			}
		}
		// The app key is wrapped around both ends before hashing, giving 32 lower-case hex digits.
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		// The query order differs from the signed order; the sign depends only on the key-sorted
		// contents, not on where parameters appear in the URL.
		return base + "method=" + method + "&timestamp=" + dateTime + "&format=json"
				+ "&appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0" + "&sign=" + sign + query;
	}
}
