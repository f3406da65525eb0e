/*
 * Gson target for the city list. Field names match the JSON keys, and each Province holds its own
 * City list; CityChoise reads both in order.
 */
package com.garnerex.xuxubaoapp.bean;

import java.util.List;

/**
 * xty.cityget.get: provinces, each with its cities.
 */
public class CityInfoBean {
	public List<Province> dataList;

	public static class Province {
		public String province_name;
		public List<City> city_list;
	}

	public static class City {
		public String city_name;
	}
}
