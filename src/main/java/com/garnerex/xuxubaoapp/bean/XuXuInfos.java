/*
 * Holds the entry list that Gson reads from and writes to the stored log. Each entry records one
 * event with a display time, a numeric minute count, text fields for style, amount and colour, and
 * two flags.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * The BLE screen's pee/poo log, stored as JSON under "blexuxulishi". XuxuInfoBle is an inner
 * class, as the callers create it with new XuXuInfos().new XuxuInfoBle(...); Gson still reads it.
 */
public class XuXuInfos {
	/**
	 * Null when the stored JSON lacks xuxuList, so readers must check before iterating.
	 */
	public List<XuxuInfoBle> xuxuList;

	public class XuxuInfoBle {
		public String fat_time;
		// minutes since 1970
		public long fat_time2;
		public String bianstyle;
		public String bianliang;
		public String biancolor;
		// "1" once a note was made
		public String is_used;
		// "0" pee, otherwise poo
		public String is_fat;

		/**
		 * Stores each argument as given, with no checks.
		 */
		public XuxuInfoBle(String fat_time, long fat_time2, String bianstyle, String bianliang,
				String biancolor, String is_used, String is_fat) {
			this.fat_time = fat_time;
			this.fat_time2 = fat_time2;
			this.bianstyle = bianstyle;
			this.bianliang = bianliang;
			this.biancolor = biancolor;
			this.is_used = is_used;
			this.is_fat = is_fat;
		}
	}
}
