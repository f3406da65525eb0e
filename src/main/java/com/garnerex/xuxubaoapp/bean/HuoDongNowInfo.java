/*
 * Gson target for one page of activities. Every field, including counts and yes/no flags, is read
 * as a String, so callers must compare or parse the text themselves.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * xty.activity.get: one page of activities; size is the page count.
 */
public class HuoDongNowInfo {
	public String size;
	public List<HuoDongMessageInfo> dataList;

	public static class HuoDongMessageInfo {
		public String activity_id;
		public String activity_title;
		public String activity_time;
		public String activity_summary;
		public String activity_city;
		public String peoples;
		public String on_line;
		public String is_join;
		public String is_attend;
		public String new_img;
	}
}
