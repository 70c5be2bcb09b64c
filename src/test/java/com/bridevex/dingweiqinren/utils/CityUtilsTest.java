/*
 * Reads the bundled city-code table through CityCodeDbHandler and checks the current city that
 * CityUtils stores. Provinces, cities and districts are listed by their parent code, and an
 * unknown code gives a CityInfo with no name. getCityInfo falls back to Beijing and writes its
 * name to preferences until updateCityInfo replaces it.
 */
package com.bridevex.dingweiqinren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.bridevex.dingweiqinren.db.CityCodeDbHandler;
import com.bridevex.dingweiqinren.entity.geo.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityUtilsTest {

	private static List<String> names(List<CityInfo> cities) {
		List<String> names = new ArrayList<String>();
		for (CityInfo city : cities) {
			names.add(city.getName());
		}
		return names;
	}

	@Test
	public void listsProvincesCitiesAndDistrictsFromTheBundledTable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityCodeDbHandler db = new CityCodeDbHandler(activity);

		// 全国 (100000) is left out; the four municipalities come first by sortlevel
		List<String> provinces = names(db.listProvince());
		assertEquals("[北京市, 天津市, 上海市, 重庆市, 江苏省, 广东省]", provinces.toString());
		// Cities are listed under their province code and districts under their city code.
		assertEquals("[广州市, 深圳市]", names(db.listCity("440000")).toString());
		assertEquals("[罗湖区, 福田区, 南山区]", names(db.listDistrict("440300")).toString());
		// a municipality's districts hang directly under it
		assertEquals("[黄浦区, 徐汇区, 长宁区, 浦东新区]", names(db.listDistrict("310000")).toString());

		CityInfo city = db.getCity("440106");
		assertEquals("天河区", city.getName());
		// An unknown code still returns a CityInfo object, whose name is null.
		assertNull(db.getCity("999999").getName());
		db.close();
	}

	@Test
	public void getCityInfoDefaultsToBeijingAndFollowsUpdates() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		CityInfo city = CityUtils.getCityInfo(activity);
		assertEquals("110000", city.getGid());
		// The default is written back to the package-named preferences under cityName.
		assertEquals("北京市", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getString("cityName", ""));

		CityCodeDbHandler db = new CityCodeDbHandler(activity);
		// Index 1 is the second city listed under 320000, which the next check shows to be 苏州市.
		CityUtils.updateCityInfo(activity, db.listCity("320000").get(1));
		db.close();
		assertEquals("苏州市", CityUtils.getCityInfo(activity).getName());
	}
}
