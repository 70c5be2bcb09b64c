/*
 * Keeps the chosen city's code and name in the app's private preferences file, which is named
 * after the package, and resolves a full CityInfo from the city-code database. getCityInfo reads
 * the stored code, or a built-in default code when none is stored, and updateCityInfo overwrites
 * both keys after a city is chosen.
 */
package com.bridevex.dingweiqinren.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.bridevex.dingweiqinren.db.CityCodeDbHandler;
import com.bridevex.dingweiqinren.entity.geo.CityInfo;
import com.bridevex.framework.utils.StringUtils;

public class CityUtils {
    public static CityInfo getCityInfo(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        String cityCode = sharedPreferences.getString("cityCode", "110000");
        String cityName = sharedPreferences.getString("cityName", "");

        CityInfo cityInfo = null;

        CityCodeDbHandler cityCodeDbHandler = new CityCodeDbHandler(activity);
        // The name is only a cached copy: both branches look the city up by code, and a missing
        // name is filled from the database result and saved with commit().
        if(StringUtils.isNullOrBlank(cityName)) {
            cityInfo = cityCodeDbHandler.getCity(cityCode);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("cityName", cityInfo.getName());
            editor.commit();
        }
        else {
            cityInfo = cityCodeDbHandler.getCity(cityCode);
        }
        // The handler is opened for each call and closed before returning.
        cityCodeDbHandler.close();
        return cityInfo;
    }

    public static void updateCityInfo(Activity activity, CityInfo cityInfo){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(),Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cityCode", cityInfo.getGid());
        editor.putString("cityName", cityInfo.getName());
        editor.commit();
    }
}
