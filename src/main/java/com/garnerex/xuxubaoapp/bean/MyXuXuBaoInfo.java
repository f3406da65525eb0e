/*
 * Gson target for the bound devices. The flag and end_time fields stay as the strings the server
 * sends, matching the parameters that ZwhHttpUtils.getDataByUrl1 sends back.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * xty.userdevice.get: the user's bound devices.
 */
public class MyXuXuBaoInfo {
	public List<BindInfo> dataList;

	public static class BindInfo {
		public String device_id;
		public String aliase;
		public String is_app_message;
		public String is_email;
		public String is_message;
		public String end_time;
	}
}
