/*
 * Stand-in for the app's HTTP backend (state and rules), used by the launcher and the tests through
 * backend.ApiServer. State lives in memory, seeded from /backend/seed.json; every answer is computed
 * from it and the request. Plain JVM code: Gson only, no android.*, no org.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
	static final String WWW = "http://www.babyapp.example/";

	// The seed's shapes (filled by Gson) and the stored state.
	static class User {
		int uid;
		String phone, password, username, nickname = "", birthday = "", city = "", sex = "", score = "0", add_time, face = "";
		String dynamic_status = "1", boo_status = "1", support_status = "1", comment_status = "1";
	}

	static class City { String city_id, city_name; double lng, lat; }

	static class Province { String province_name; List<City> cities; }

	static class Activity { int id, peoples; String city_id, title, time, place, summary, on_line; List<Integer> joined; }

	static class Seed { List<User> users; List<Province> provinces; List<Activity> activities; }

	static class Device { int uid; String sn, aliase, is_app_message, is_email, is_message, end_time; }

	/** kind "xuxu" (sendbabyxuxu), "temp" (sendbabytemp) or "sleep" (addsleeping). */
	static class Rec { int uid; String kind, type, cateid, wet, tem, location, value; long time; }

	static class Msg { int id, uid; String type, title, content; long time; boolean read; }

	private final Seed seed;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Device> devices = new ArrayList<Device>();
	private final List<Rec> records = new ArrayList<Rec>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<Integer, byte[]> faces = new HashMap<Integer, byte[]>();
	private final Random random = new Random();

	Store() {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /backend/seed.json", e);
		}
		for (User u : seed.users) {
			add(u);
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	/** An answer: result "1"/"0", message, then the given key/value pairs. */
	private static JsonObject res(boolean ok, String message, String... kv) {
		return put(obj("result", ok ? "1" : "0", "message", message), kv);
	}

	private static JsonObject obj(String... kv) {
		return put(new JsonObject(), kv);
	}

	private static JsonObject put(JsonObject o, String... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private void add(User u) {
		u.uid = users.size() + 1;
		if (u.username == null) {
			u.username = u.phone;
		}
		if (u.add_time == null) {
			u.add_time = time(System.currentTimeMillis());
		}
		users.add(u);
	}

	private User byUid(String uid) {
		int id = num(uid, 0);
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User byPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Device device(String sn) {
		for (Device d : devices) {
			if (d.sn.equals(sn)) {
				return d;
			}
		}
		return null;
	}

	synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	private JsonObject sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// The code is only printed to standard output and kept in codes, where smsCode reads it
		// back; no text message is sent, unlike the real service, which delivers the code to the
		// phone by SMS.
		System.out.println("[sms] " + phone + " " + code);
		return res(true, "验证码已发送");
	}

	private JsonObject account(User u, String message) {
		return res(true, message, "phone", u.phone, "birthday", u.birthday, "face", u.face, "user_id", String.valueOf(u.uid),
				"username", u.username, "score", u.score, "nickname", u.nickname, "sex", u.sex);
	}

	/** One API call: method name and decoded query parameters. */
	synchronized JsonObject api(String method, Map<String, String> q) {
		String phone = p(q, "phone");
		switch (method == null ? "" : method) {
		case "xty.confirmregister.get":
			if (phone.isEmpty()) {
				return res(false, "手机号不能为空");
			}
			return byPhone(phone) != null ? res(false, "该手机号已注册") : sendCode(phone);
		case "xty.findpasswordssms.get":
			return byPhone(phone) == null ? res(false, "该手机号未注册") : sendCode(phone);
		case "xty.validatephone.get":
			return !phone.isEmpty() && p(q, "code").equals(codes.get(phone)) ? res(true, "验证成功") : res(false, "验证码错误");
		case "xty.rregister.get": {
			if (byPhone(phone) != null) {
				return res(false, "该手机号已注册");
			}
			if (phone.isEmpty() || !p(q, "code").equals(codes.get(phone))) {
				return res(false, "验证码错误");
			}
			if (p(q, "password").isEmpty()) {
				return res(false, "密码不能为空");
			}
			User u = new User();
			u.phone = phone;
			u.password = p(q, "password").toLowerCase(Locale.US);
			u.nickname = p(q, "nickname").isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : p(q, "nickname");
			add(u);
			codes.remove(phone);
			return account(u, "注册成功");
		}
		case "xty.findpasswordconfirm.get": {
			User u = byPhone(phone);
			if (u == null) {
				return res(false, "该手机号未注册");
			}
			if (!p(q, "code").equals(codes.get(phone))) {
				return res(false, "验证码错误");
			}
			if (p(q, "password").isEmpty()) {
				return res(false, "密码不能为空");
			}
			u.password = p(q, "password").toLowerCase(Locale.US);
			codes.remove(phone);
			return res(true, "密码修改成功");
		}
		case "xty.login.get": {
			User u = byPhone(p(q, "username"));
			if (u == null) {
				return res(false, "该账号不存在");
			}
			return u.password.equalsIgnoreCase(p(q, "password")) ? account(u, "登录成功") : res(false, "密码错误");
		}
		case "xty.cityget.get": {
			JsonObject o = res(true, "获取成功");
			JsonArray list = new JsonArray();
			for (Province pr : seed.provinces) {
				JsonObject po = obj("province_name", pr.province_name);
				JsonArray cl = new JsonArray();
				for (City c : pr.cities) {
					cl.add(obj("city_name", c.city_name, "city_id", c.city_id));
				}
				po.add("city_list", cl);
				list.add(po);
			}
			o.add("dataList", list);
			return o;
		}
		case "xty.getcitylal.get":
			return nearestCity(q);
		case "xty.activity.get":
			return activities(q);
		case "xty.activitydetail.get":
			return activityDetail(q);
		case "xty.sendbabyxuxu.get":
		case "xty.sendbabytemp.get":
		case "xty.addsleeping.get":
			return record(method, q);
		default:
			return userCall(method, q);
		}
	}

	/** Calls that need a logged-in user (uid). */
	private JsonObject userCall(String method, Map<String, String> q) {
		boolean known = method != null && method.matches("xty\\.(userinfo|updateuserinfonew|userdevice|bindingdevice|updateudeviceasso"
				+ "|unbundlingdevice|getpushlog|jpushreminder|jpushsetup)\\.get");
		if (!known) {
			return res(false, "未知方法");
		}
		User u = byUid(p(q, "uid"));
		if (u == null) {
			return res(false, "用户不存在，请先登录");
		}
		String sn = p(q, "sn");
		switch (method) {
		case "xty.userinfo.get": {
			JsonObject o = res(true, "获取成功");
			o.add("info", obj("id", String.valueOf(u.uid), "face", u.face, "username", u.username, "nickname", u.nickname, "score", u.score,
					"sex", u.sex.equals("1") ? "男" : u.sex.equals("2") ? "女" : u.sex, "baby_birthday", ymd(u.birthday), "city", u.city,
					"phone", u.phone, "add_time", u.add_time));
			return o;
		}
		case "xty.updateuserinfonew.get": {
			String birthday = p(q, "birthday"), city = p(q, "city"), sex = p(q, "sex");
			if (birthday.isEmpty() && city.isEmpty() && sex.isEmpty()) {
				return res(false, "没有要修改的内容");
			}
			u.birthday = birthday.isEmpty() ? u.birthday : birthday;
			u.city = city.isEmpty() ? u.city : city;
			u.sex = sex.isEmpty() ? u.sex : sex;
			return res(true, "修改成功");
		}
		case "xty.userdevice.get": {
			JsonObject o = res(true, "获取成功");
			JsonArray list = new JsonArray();
			for (Device d : devices) {
				if (d.uid == u.uid) {
					list.add(obj("device_id", d.sn, "aliase", d.aliase, "is_app_message", d.is_app_message, "is_email", d.is_email,
							"is_message", d.is_message, "end_time", d.end_time));
				}
			}
			o.add("dataList", list);
			return o;
		}
		case "xty.bindingdevice.get": {
			if (sn.isEmpty() || p(q, "aliase").isEmpty()) {
				return res(false, "SN号和名称不能为空");
			}
			Device d = device(sn);
			if (d != null) {
				return res(false, d.uid == u.uid ? "您已绑定该设备" : "该设备已被其他用户绑定");
			}
			d = new Device();
			d.uid = u.uid;
			d.sn = sn;
			d.end_time = p(q, "end_time");
			setDevice(d, q);
			devices.add(d);
			return res(true, "绑定成功");
		}
		case "xty.updateudeviceasso.get": {
			// The app sends no old SN: the device is found by SN, else by alias, else the user's only one.
			Device d = device(sn);
			if (d != null && d.uid != u.uid) {
				return res(false, "该设备已被其他用户绑定");
			}
			List<Device> mine = new ArrayList<Device>();
			for (Device x : devices) {
				if (x.uid == u.uid) {
					mine.add(x);
					d = d == null && x.aliase.equals(p(q, "aliase")) ? x : d;
				}
			}
			d = d == null && mine.size() == 1 ? mine.get(0) : d;
			if (d == null || sn.isEmpty()) {
				return res(false, "未找到该设备");
			}
			d.sn = sn;
			setDevice(d, q);
			return res(true, "修改成功");
		}
		case "xty.unbundlingdevice.get": {
			Device d = device(sn);
			if (d == null || d.uid != u.uid) {
				return res(false, "未找到该设备");
			}
			devices.remove(d);
			return res(true, "解绑成功");
		}
		case "xty.getpushlog.get": {
			List<Msg> mine = new ArrayList<Msg>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).uid == u.uid) {
					mine.add(messages.get(i));
				}
			}
			int size = Math.max(1, num(p(q, "pagesize"), 10)), page = Math.max(1, num(p(q, "pageno"), 1));
			JsonObject o = res(true, "获取成功", "size", String.valueOf((mine.size() + size - 1) / size));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
				Msg m = mine.get(i);
				m.read = true;
				list.add(obj("id", String.valueOf(m.id), "type", m.type, "url", WWW + "appwap.php?m=Message&a=detail&id=" + m.id,
						"title", m.title, "add_time", time(m.time)));
			}
			o.add("dataList", list);
			return o;
		}
		case "xty.jpushreminder.get":
			for (Msg m : messages) {
				if (m.uid == u.uid && !m.read) {
					return res(true, "有新消息");
				}
			}
			return res(false, "没有新消息");
		default: // xty.jpushsetup.get
			u.dynamic_status = pick(q, "dynamic_status", u.dynamic_status);
			u.boo_status = pick(q, "boo_status", u.boo_status);
			u.support_status = pick(q, "support_status", u.support_status);
			u.comment_status = pick(q, "comment_status", u.comment_status);
			return res(true, "设置成功");
		}
	}

	private static String pick(Map<String, String> q, String key, String old) {
		return p(q, key).isEmpty() ? old : p(q, key);
	}

	private static void setDevice(Device d, Map<String, String> q) {
		d.aliase = pick(q, "aliase", d.aliase == null ? "" : d.aliase);
		d.is_app_message = pick(q, "is_app_message", d.is_app_message == null ? "1" : d.is_app_message);
		d.is_email = pick(q, "is_email", d.is_email == null ? "0" : d.is_email);
		d.is_message = pick(q, "is_message", d.is_message == null ? "0" : d.is_message);
		d.end_time = pick(q, "end_time", d.end_time);
	}

	private City city(String id) {
		for (Province pr : seed.provinces) {
			for (City c : pr.cities) {
				if (c.city_id.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	private JsonObject nearestCity(Map<String, String> q) {
		double lng = dbl(p(q, "lngx")), lat = dbl(p(q, "lngy"));
		if (Double.isNaN(lng + lat)) {
			return res(false, "经纬度不正确");
		}
		City best = null;
		String province = null;
		double bestD = Double.MAX_VALUE;
		for (Province pr : seed.provinces) {
			for (City c : pr.cities) {
				double dx = (c.lng - lng) * Math.cos(Math.toRadians(lat)), dy = c.lat - lat, d = dx * dx + dy * dy;
				if (d < bestD) {
					bestD = d;
					best = c;
					province = pr.province_name;
				}
			}
		}
		return res(true, "获取成功", "city_name", best.city_name, "city_id", best.city_id, "province_name", province);
	}

	private Activity activity(String id) {
		for (Activity a : seed.activities) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	static String activityImg(int id) {
		return WWW + "img/activity/" + id + ".png";
	}

	boolean hasActivity(int id) {
		return activity(String.valueOf(id)) != null;
	}

	private JsonObject activities(Map<String, String> q) {
		String cityId = p(q, "city_id");
		int uid = num(p(q, "user"), 0);
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : seed.activities) {
			if (cityId.isEmpty() || a.city_id.equals(cityId)) {
				found.add(a);
			}
		}
		int size = Math.max(1, num(p(q, "pagesize"), 10)), page = Math.max(1, num(p(q, "pageno"), 1));
		JsonObject o = res(true, found.isEmpty() ? "暂无活动" : "获取成功", "size", String.valueOf((found.size() + size - 1) / size));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			Activity a = found.get(i);
			boolean joined = a.joined.contains(uid);
			// The list screen reads the two with opposite codes: is_join "0" and is_attend "1" mean joined.
			list.add(obj("activity_id", String.valueOf(a.id), "activity_title", a.title, "activity_time", a.time, "activity_summary", a.summary,
					"activity_city", a.place, "peoples", String.valueOf(a.peoples + a.joined.size()), "on_line", a.on_line,
					"is_join", joined ? "0" : "1", "is_attend", joined ? "1" : "0", "new_img", activityImg(a.id)));
		}
		o.add("dataList", list);
		return o;
	}

	private JsonObject activityDetail(Map<String, String> q) {
		Activity a = activity(p(q, "activityid"));
		if (a == null) {
			return res(false, "活动不存在");
		}
		JsonObject o = res(true, "获取成功");
		o.add("apiInfo", obj("activity_id", String.valueOf(a.id), "share_url", WWW + "appwap.php?m=Activity&a=detail&id=" + a.id,
				"img", activityImg(a.id), "activity_summary", a.summary, "activity_title", a.title, "activity_time", a.time));
		return o;
	}

	/** sendbabyxuxu, sendbabytemp, addsleeping: the user is the phone in "id" (or "uid"). */
	private JsonObject record(String method, Map<String, String> q) {
		User u = byPhone(p(q, "id"));
		u = u == null ? byUid(p(q, "uid")) : u;
		if (u == null) {
			return res(false, "用户不存在");
		}
		Rec r = new Rec();
		r.uid = u.uid;
		r.kind = method.equals("xty.sendbabyxuxu.get") ? "xuxu" : method.equals("xty.sendbabytemp.get") ? "temp" : "sleep";
		r.type = p(q, "type");
		r.cateid = p(q, "cateid");
		r.wet = p(q, "wet");
		r.tem = p(q, "tem");
		r.location = p(q, "location");
		r.value = p(q, "value");
		r.time = System.currentTimeMillis();
		records.add(r);
		String hm = time(r.time).substring(11);
		if (r.kind.equals("xuxu") && r.type.equals("1") && !"0".equals(u.boo_status)) {
			message(u, "1", "宝宝嘘嘘了", "宝宝在 " + hm + " 尿湿了，请及时更换尿布。");
		} else if (r.kind.equals("temp") && dbl(r.tem) > 37.9) {
			message(u, "2", "宝宝体温偏高", "宝宝在 " + hm + " 的体温为 " + r.tem + "℃，请注意观察，必要时就医。");
		} else if (r.kind.equals("sleep") && r.type.equals("1")) {
			message(u, "2", "宝宝趴睡提醒", "宝宝在 " + hm + " 处于趴睡姿势，请及时调整睡姿。");
		}
		return res(true, "上传成功");
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private void message(User u, String type, String title, String content) {
		Msg m = new Msg();
		m.id = messages.size() + 1;
		m.uid = u.uid;
		m.type = type;
		m.title = title;
		m.content = content;
		m.time = System.currentTimeMillis();
		messages.add(m);
	}

	synchronized JsonObject uploadFace(String uid, byte[] picture) {
		User u = byUid(uid);
		if (u == null) {
			return res(false, "用户不存在");
		}
		if (picture == null || picture.length == 0) {
			return res(false, "没有收到图片");
		}
		int id = faces.size() + 1; // each upload its own URL: image loaders cache by URL
		faces.put(id, picture);
		u.face = WWW + "face/" + id + ".jpg";
		return res(true, "头像上传成功", "face", u.face);
	}

	synchronized byte[] face(int id) {
		return faces.get(id);
	}

	/** A birthday as the app parses it, y-M-d ("20181224" and "2018-12-24" give "2018-12-24", "2015-06-01" gives "2015-6-1"). */
	static String ymd(String birthday) {
		Matcher m = Pattern.compile("(\\d{4})-?(\\d{1,2})-?(\\d{1,2})").matcher(birthday);
		return m.matches() ? m.group(1) + "-" + Integer.parseInt(m.group(2)) + "-" + Integer.parseInt(m.group(3)) : birthday;
	}

	// ---- pages under www.babyapp.example/appwap.php ----

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	/** The page for m/a/id or m/a/uid/device_id, or null when there is none. */
	synchronized String page(Map<String, String> q) {
		String ma = p(q, "m") + "/" + p(q, "a");
		if (ma.equals("Activity/detail")) {
			Activity a = activity(p(q, "id"));
			if (a == null) {
				return null;
			}
			City c = city(a.city_id);
			boolean joined = a.joined.contains(num(p(q, "uid"), 0));
			return html(a.title, "<img src=\"" + activityImg(a.id) + "\" width=\"100%\"><p>时间：" + esc(a.time) + "</p><p>城市："
					+ esc(c == null ? "" : c.city_name) + "</p><p>地点：" + esc(a.place) + "</p><p>" + esc(a.summary) + "</p><p>已报名 "
					+ (a.peoples + a.joined.size()) + " 人" + (joined ? "（您已参加）" : "") + "</p>");
		}
		if (ma.equals("Message/detail")) {
			int id = num(p(q, "id"), 0);
			if (id < 1 || id > messages.size()) {
				return null;
			}
			Msg m = messages.get(id - 1);
			return html(m.title, "<p>" + time(m.time) + "</p><p>" + esc(m.content) + "</p>");
		}
		if (ma.startsWith("Report/")) {
			return report(p(q, "a"), byUid(p(q, "uid")), p(q, "device_id"));
		}
		return null;
	}

	// ---- outside sites the app opens (www.mall-host.example, www.sample-vendor.example) ----

	static final String MALL_HOST = "www.mall-host.example", VENDOR_HOST = "www.sample-vendor.example";
	private static final String[] VENDOR_PAGES = { "Brand", "品牌信息", "ProductInfo", "产品信息", "About", "关于我们", "Contact", "联系我们" };
	private static final String[][] GOODS = { { "婴儿纸尿裤", "89.00" }, { "宝宝护臀膏", "39.00" } };

	/** The vendor's four pages and the mall's list, goods and cart pages under /appwap.php, or null. */
	static String outsidePage(String host, Map<String, String> q) {
		String m = p(q, "m"), a = p(q, "a");
		for (int i = 0; host.equals(VENDOR_HOST) && i < VENDOR_PAGES.length; i += 2) {
			if (VENDOR_PAGES[i].equals(m)) {
				return html(VENDOR_PAGES[i + 1], "<p>" + VENDOR_PAGES[i + 1] + "（外部网站的替身页面）</p>");
			}
		}
		if (!host.equals(MALL_HOST) || !m.equals("Sell")) {
			return null;
		}
		if (a.isEmpty()) {
			StringBuilder b = new StringBuilder("<ul>");
			for (int i = 0; i < GOODS.length; i++) {
				b.append("<li><a href=\"appwap.php?m=Sell&amp;a=goods&amp;id=").append(i + 1).append("\">").append(GOODS[i][0])
						.append("</a> ￥").append(GOODS[i][1]).append("</li>");
			}
			return html("商城", b + "</ul>");
		}
		int id = num(p(q, "id"), 0);
		if (a.equals("goods") && id >= 1 && id <= GOODS.length) {
			return html(GOODS[id - 1][0], "<p>￥" + GOODS[id - 1][1] + "</p><p><a href=\"appwap.php?m=Sell&amp;a=cart\">购物车</a></p>");
		}
		return a.equals("cart") ? html("购物车", "<p>购物车是空的。</p><p><a href=\"appwap.php?m=Sell\">继续购物</a></p>") : null;
	}

	private String report(String kind, User u, String sn) {
		String title = kind.equals("xuxu") ? "嘘嘘报告" : kind.equals("temp") ? "体温报告" : kind.equals("expert") ? "专家点评" : null;
		if (title == null) {
			return null;
		}
		if (u == null) {
			return html(title, "<p>用户不存在，请先登录。</p>");
		}
		Device d = device(sn);
		StringBuilder b = new StringBuilder("<p>设备：" + (d != null && d.uid == u.uid ? esc(d.aliase) + "（" + esc(sn) + "）" : esc(sn) + "（未绑定）") + "</p>");
		int pee = 0, poo = 0, fever = 0, temps = 0, prone = 0, pee24 = 0;
		double max = 0, sum = 0;
		long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
		StringBuilder rows = new StringBuilder();
		for (int i = records.size() - 1; i >= 0; i--) {
			Rec r = records.get(i);
			if (r.uid != u.uid) {
				continue;
			}
			if (r.kind.equals("xuxu")) {
				boolean isPee = !r.type.equals("2");
				pee += isPee ? 1 : 0;
				pee24 += isPee && r.time >= dayAgo ? 1 : 0;
				poo += isPee ? 0 : 1;
				if (kind.equals("xuxu")) {
					rows.append("<tr><td>").append(time(r.time)).append("</td><td>").append(isPee ? "嘘嘘" : "便便（类型 " + esc(r.cateid) + "，量 " + esc(r.wet) + "）").append("</td></tr>");
				}
			} else if (r.kind.equals("temp") && !Double.isNaN(dbl(r.tem))) {
				double t = dbl(r.tem);
				temps++;
				sum += t;
				max = Math.max(max, t);
				fever += t > 37.9 ? 1 : 0;
				if (kind.equals("temp")) {
					rows.append("<tr><td>").append(time(r.time)).append("</td><td>").append(esc(r.tem)).append("℃</td><td>").append(t > 37.9 ? "偏高" : "正常").append("</td></tr>");
				}
			} else if (r.kind.equals("sleep") && r.type.equals("1")) {
				prone++;
			}
		}
		if (kind.equals("xuxu")) {
			b.append("<p>嘘嘘 ").append(pee).append(" 次（近24小时 ").append(pee24).append(" 次），便便 ").append(poo).append(" 次</p>");
			b.append(rows.length() == 0 ? "<p>暂无记录</p>" : "<table border=\"1\"><tr><th>时间</th><th>记录</th></tr>" + rows + "</table>");
		} else if (kind.equals("temp")) {
			b.append("<p>测量 ").append(temps).append(" 次").append(temps == 0 ? "" : String.format("，最高 %.1f℃，平均 %.1f℃", max, sum / temps))
					.append("，偏高 ").append(fever).append(" 次</p>");
			b.append(rows.length() == 0 ? "<p>暂无记录</p>" : "<table border=\"1\"><tr><th>时间</th><th>体温</th><th>状态</th></tr>" + rows + "</table>");
		} else if (pee + poo + temps + prone == 0) {
			b.append("<p>暂无记录，连接设备后开始记录宝宝的数据。</p>");
		} else {
			b.append("<ul><li>近24小时嘘嘘 ").append(pee24).append(" 次：").append(pee24 < 6 ? "次数偏少，请注意给宝宝补充水分。" : "次数正常。").append("</li>");
			b.append("<li>便便 ").append(poo).append(" 次：").append(poo == 0 ? "暂无便便记录。" : "请留意便便的颜色和性状。").append("</li>");
			b.append("<li>体温").append(temps == 0 ? "暂无记录。" : String.format("最高 %.1f℃：", max) + (fever > 0 ? "有 " + fever + " 次偏高，请注意观察，持续发烧请及时就医。" : "正常。")).append("</li>");
			b.append("<li>趴睡 ").append(prone).append(" 次：").append(prone > 0 ? "请注意调整宝宝睡姿，避免长时间趴睡。" : "睡姿良好。").append("</li></ul>");
		}
		return html(title, b.toString());
	}
}
