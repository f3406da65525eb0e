/*
 * Gson target for the profile nested under info. All fields, including score and sex, are strings
 * as sent.
 */
package com.garnerex.xuxubaoapp.bean;

/**
 * xty.userinfo.get: the user's profile.
 */
public class UserInfoBean {
	public Info info;

	public static class Info {
		public String id;
		public String face;
		public String username;
		public String score;
		public String sex;
		public String baby_birthday;
		public String city;
		public String phone;
		public String add_time;
	}
}
