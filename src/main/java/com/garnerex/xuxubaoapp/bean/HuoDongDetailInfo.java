/*
 * Gson target for one activity's detail, nested under apiInfo, with texts, an image address and a
 * share address as strings.
 */
package com.garnerex.xuxubaoapp.bean;

/**
 * xty.activitydetail.get: one activity.
 */
public class HuoDongDetailInfo {
	public DetailInfo apiInfo;

	public static class DetailInfo {
		public String share_url;
		public String img;
		public String activity_summary;
		public String activity_title;
	}
}
