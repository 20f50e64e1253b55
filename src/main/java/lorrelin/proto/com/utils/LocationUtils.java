/*
 * Looks up child Location lists in a country, province and city tree by parent id, and turns them
 * into id-to-name maps through LorrelinUtils.
 */
package lorrelin.proto.com.utils;

import lorrelin.proto.com.model.Location;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationUtils {

	/**
	 * 根据国家的ID 返回省的Map
	 * @param context
	 * @return
	 */
	public HashMap<Integer, String> getProvinceMap(Context context, List<Location> countryMap, int aCurrCountryId) {
		// Two steps: take the children of the country whose id matches, then map them; an unknown
		// id yields an empty map input.
		List<Location> province = metaJsonArrayToMap(countryMap, aCurrCountryId);

		// 生成省的数据
		HashMap<Integer, String> provinceMap = LorrelinUtils.metaJsonArrayToMap(context, province);

		return provinceMap;
	}

	/**
	 * 根据省的ID 返回市的Map
	 */
	public HashMap<Integer, String> getCityMap(Context context, List<Location> provinceMap, int aCurrProvinceId) {
		List<Location> city = metaJsonArrayToMap(provinceMap, aCurrProvinceId);

		// 生成市的数据
		HashMap<Integer, String> cityMap = LorrelinUtils.metaJsonArrayToMap(context, city);

		return cityMap;
	}

	/**
	 * Linear scan that stops at the first Location whose id equals aCurrCountryId; it returns that
	 * node's own children list (not a copy), so changes to the result change the tree, and a fresh
	 * empty list when no id matches.
	 */
	public List<Location> metaJsonArrayToMap(List<Location> countryMap, int aCurrCountryId) {
		List<Location> provinceList = new ArrayList<Location>();
		for (int idx = 0; idx < countryMap.size(); idx++) {
			Location provinceObj = countryMap.get(idx);
			if (aCurrCountryId == provinceObj.id) {
				provinceList = provinceObj.children;
				break;
			}
		}
		return provinceList;
	}

	/**
	 * 获取该国家下的所有省列表
	 * @param aCountryId
	 * @return
	 */
	public static List<Location> getProvinceByCountryId(List<Location> locations, int aCountryId) {
		// Same lookup as metaJsonArrayToMap, callable without an instance.
		List<Location> provinceList = new ArrayList<Location>();
		for (int idx = 0; idx < locations.size(); idx++) {
			Location provinceObj = locations.get(idx);
			if (aCountryId == provinceObj.id) {
				provinceList = provinceObj.children;
				break;
			}
		}
		return provinceList;
	}

	/**
	 * 通过省ID 获取该省下的所有城市列表
	 *
	 * @return
	 */
	public static List<Location> getCitiesByProvinceId(List<Location> locations, int aProvinceId) {
		// Same first-match search one level down: pass a country's province list to get the cities
		// of the matching province.
		List<Location> cityList = new ArrayList<Location>();
		for (int idx = 0; idx <locations.size(); idx++) {
			Location cityObj = locations.get(idx);
			if (aProvinceId == cityObj.id) {
				cityList = cityObj.children;
				break;
			}
		}
		return cityList;
	}
}
