/*
 * Gson target for one city's name and id, with fields named after the JSON keys.
 */
package com.garnerex.xuxubaoapp.bean;

/**
 * xty.getcitylal.get: the city nearest to a location.
 */
public class CityJWDInfo {
	public String city_name;
	public String city_id;
}
