/*
 * Gson target for a page of push messages. Each message's type, title, time and page url are all
 * strings.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * xty.getpushlog.get: one page of messages; size is the page count.
 */
public class PushMessage {
	public String size;
	public List<Message> dataList;

	public static class Message {
		public String type;
		public String url;
		public String title;
		public String add_time;
	}
}
