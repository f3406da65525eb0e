/*
 * Builds signed GET URLs against the HttpGet2 base address. Each URL builder puts the fixed system
 * parameters and its own parameters into a TreeMap, joins every non-empty key and value in sorted
 * key order, wraps that text in the app key on both sides and MD5-hashes it. It then appends the
 * hash as sign to a hand-built query string. The same timestamp string goes into both the
 * signature and the URL, so they agree. SignData is separate and hashes the uid with an hour-level
 * timestamp.
 */
package asww.httpconfig;

import asww.utils.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MyGetDataHttpUtils {
	/**
	 * Has no trailing "?", so each builder starts its query with "?method=".
	 */
	private static final String URI =MyHttpConfig.HttpGet2;
	/* 
	 * md5（key+appkey+timestamp+时间+uid+用户id）
	 */
	public static String SignData(String uid){
		Date time = Calendar.getInstance().getTime();
		SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMddhh");
		String timestamp = fomat.format(time);
		String signSource= "key"+"YOUR_APP_KEY"+"timestamp"+timestamp+"uid"+uid;
		return Md5Utils.Md5(signSource);
	}

	public static String getDataByUrl(String method,String deviceid,String type){
		// Uses the 24-hour HH and second resolution. This dateTime string is reused in the URL so
		// that the signed value and the sent value match.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String dateTime = formatter.format(curDate);
		String sign="";
		String type1="";
		// TreeMap keeps keys in natural String order, so the signature text is always appkey,
		// format, id, method, timestamp, type, v, whatever order the puts run in.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		map.put("id", deviceid);
		// An empty type is left out of both the signature and the URL.
		if (!"".equals(type)) {
			map.put("type", type);
			type1="&type="+type;
		}
		//1、加密规则，需先将系统参数和私有参数进行加密：
		Set<Map.Entry<String,String>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			Object k = me.getKey();
			Object v = me.getValue();
			// Null or empty values add nothing to the signature. For example, an empty deviceid is
			// skipped here but still appears as "&id=" in the URL.
			if (v!=null&&!"".equals(v)) {
				sign = sign + k + v;
			}
		}
		// The result is MD5 of appkey + "appkey"+appkey+"formatjson"+"id"+deviceid+…+"v1.0" +
		// appkey, with the key-value pairs in sorted order.
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		// Values are concatenated without URL-encoding, so callers must pass text that is already
		// safe in a query string. Query order is fixed here and does not need to match the sorted
		// signature order.
		String path = URI + "?method="+method+"&timestamp=" + dateTime + "&format"
				+ "=json&" + "appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0" + "&sign=" + sign
				+ "&id=" +deviceid+type1;
		return path;
	}
	
	/**
	 * Always signs lngx and lngy, which sort between id and method. When one is empty it is
	 * skipped in the signature but still sent as an empty parameter.
	 */
	public static String getCityDataByUrl(String method,String deviceid,String lngx,String lngy){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String dateTime = formatter.format(curDate);
		String sign="";
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		map.put("id", deviceid);
		map.put("lngx", lngx);
		map.put("lngy", lngy);
		//1、加密规则，需先将系统参数和私有参数进行加密：
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			Object k = me.getKey();
			Object v = me.getValue();
			if (v!=null&&!"".equals(v)) {
				sign = sign + k + v;
			}
		}
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		String path = URI + "?method="+method+"&timestamp=" + dateTime + "&format"
				+ "=json&" + "appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0" + "&sign=" + sign
				+ "&id=" +deviceid+"&lngx="+lngx+"&lngy="+lngy;
		return path;
	}
	
	
	
	
	/**
	 * type, pageno, pagesize and cateid are always put in the map. The user id is sent under the
	 * key "user", and both user and city_id are added only when non-null and non-empty. The sorted
	 * signature order is appkey, cateid, city_id, format, id, method, pageno, pagesize, timestamp,
	 * type, user, v.
	 */
	public static String getHuoDongListDataByUrl(String method,String deviceid,String type, String pageno, String pagesize, String user_id,String city_id,String cateid){
		String user_id1="";
		String city_id1="";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String dateTime = formatter.format(curDate);
		String sign="";
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		map.put("id", deviceid);
		map.put("type", type);
		map.put("pageno", pageno);
		map.put("pagesize", pagesize);
		map.put("cateid", cateid);
		if (user_id != null && !"".equals(user_id)) {
			map.put("user", user_id);
			user_id1 = "&user=" + user_id;
		}
		if (city_id != null && !"".equals(city_id)) {
			map.put("city_id", city_id);
			city_id1 = "&city_id=" + city_id;
		}

		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			Object k = me.getKey();
			Object v = me.getValue();
			if (v!=null && !"".equals(v)) {
				sign = sign + k + v;
			}
		}
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		// The optional user and city_id fragments are empty strings when skipped, and cateid
		// always comes last in the query.
		String path = URI + "?method=" + method + "&timestamp=" + dateTime
				+ "&format" + "=json&" + "appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0"
				+ "&sign=" + sign + "&id=" + deviceid + "&type=" + type
				+ "&pageno=" + pageno + "&pagesize=" + pagesize + user_id1
				+ city_id1 + "&cateid=" + cateid;
		return path;
	}
	/**
	 * Signs activityid always and "user" only when user_id is non-null and non-empty, with the
	 * same wrap-and-hash rule as the other builders.
	 */
	public static String getHuoDongDetailByUrl(String method,String deviceid,String activityid, String user_id){
		String user_id1="";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String dateTime = formatter.format(curDate);
		String sign="";
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("method", method);
		map.put("timestamp", dateTime);
		map.put("format", "json");
		map.put("appkey", "YOUR_APP_KEY");
		map.put("v", "1.0");
		map.put("id", deviceid);
		map.put("activityid", activityid);
		if (user_id != null && !"".equals(user_id)) {
			map.put("user", user_id);
			user_id1 = "&user=" + user_id;
		}

		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			Object k = me.getKey();
			Object v = me.getValue();
			if (v!=null && !"".equals(v)) {
				sign = sign + k + v;
			}
		}
		sign = Md5Utils.Md5("YOUR_APP_KEY" + sign + "YOUR_APP_KEY");
		String path = URI + "?method=" + method + "&timestamp=" + dateTime
				+ "&format" + "=json&" + "appkey=" + "YOUR_APP_KEY" + "&v=" + "1.0"
				+ "&sign=" + sign + "&id=" + deviceid + "&activityid="
				+ activityid + user_id1;
		return path;
	}
}
