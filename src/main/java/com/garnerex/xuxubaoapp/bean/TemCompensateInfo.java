/*
 * Gson target for temperature modes. Unlike the other beans, tem and threshold are floats, so they
 * can be added and compared without parsing.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * Temperature modes: a name, the compensation added to the reading, and the alarm threshold.
 */
public class TemCompensateInfo {
	public List<Info> dataList;

	public static class Info {
		public String name;
		public float tem;
		public float threshold;
	}
}
