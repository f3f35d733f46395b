/*
 * Maps a weather condition phrase to drawable resource ids, with one static table for a small icon
 * and another for a background image. Both public lookups first cut a compound phrase down to one
 * condition, then look it up, and fall back to the entry for 晴 when nothing matches. Each table is
 * built on first use by its getter and is rebuilt whenever it is found null or empty. The getters
 * hand out the live static map rather than a copy.
 */
package com.beldadex.newWeather.util;

import com.beldadex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 天气图片的工具类
 */

public class WeatherNewBitmap {
    /**
     * Icon table keyed by condition, filled by initWeatherIconMap.
     */
    private static HashMap<String, Integer> mWeatherIcon;
    /**
     * Background table with the same twenty keys as mWeatherIcon, filled by initWeatherIconMaps.
     */
    private static HashMap<String, Integer> mWeatherIcons;

    /**
     * 根据获得背景图片的资源
     */
    public static int getBackGroundIcon(String climate) {
        // Default used when the reduced phrase is not a key; it is the same drawable stored for 晴.
        int backgroundIcon = R.drawable.sun;
        // Reduces a compound phrase to one key. "小到中雨转晴" keeps the part before 转, "小到中雨", and then
        // the part after 到, "中雨". A phrase with 到 but no 转, "小到中雨", is reduced to "中雨" too.
        if (climate.contains("转")) {
            climate = climate.split("转")[0];
        }
        if (climate.contains("到")) {
            climate = climate.split("到")[1];
        }
        // Membership is tested on the icon table, which has the same keys as the background table,
        // and the id is then read from the background table; for example, "雷阵雨转多云" becomes "雷阵雨"
        // and yields R.drawable.rain.
        if (getWeatherIconMap().containsKey(climate)) {
            backgroundIcon = getWeatherIconMaps().get(climate);
        }
        return backgroundIcon;
    }

    /**
     * 根据天气情况获得图片资源
     */
    public static int getWeatherIcon(String climate) {
        // climate must not be null, since contains is called on it before any check; the default
        // is the icon stored for 晴.
        int weatherIcon = R.drawable.biz_plugin_weather_qing;
        // Uses the same reduction as getBackGroundIcon, so "小到中雪" becomes "中雪" and maps to
        // biz_plugin_weather_zhongxue.
        if (climate.contains("转")) {
            climate = climate.split("转")[0];
        }
        if (climate.contains("到")) {
            climate = climate.split("到")[1];
        }
        if (getWeatherIconMap().containsKey(climate)) {
            weatherIcon = getWeatherIconMap().get(climate);
        }
        return weatherIcon;
    }

    public static Map<String, Integer> getWeatherIconMap() {
        // An empty map is treated like a missing one, so a caller that clears the returned map
        // causes a full rebuild on the next call.
        if (mWeatherIcon == null || mWeatherIcon.isEmpty()) {
            mWeatherIcon = initWeatherIconMap();
        }
        return mWeatherIcon;
    }

    public static Map<String, Integer> getWeatherIconMaps() {
        if (mWeatherIcons == null || mWeatherIcons.isEmpty()) {
            mWeatherIcons = initWeatherIconMaps();
        }
        return mWeatherIcons;
    }

    /**
     * 初始化天气背景图片的配置
     */
    private static HashMap<String, Integer> initWeatherIconMaps() {
        // This guard repeats the getter's check and returns the existing table without refilling
        // it if it is already populated.
        if (mWeatherIcons != null && !mWeatherIcons.isEmpty()) {
            return mWeatherIcons;
        }
        // The field is assigned before it is filled, so the getter's own assignment stores the
        // same object again.
        mWeatherIcons = new HashMap<>();
        mWeatherIcons.put("暴雪", R.drawable.snow);
        mWeatherIcons.put("暴雨", R.drawable.rain);
        mWeatherIcons.put("大暴雨", R.drawable.rain);
        mWeatherIcons.put("大雪", R.drawable.snow);
        mWeatherIcons.put("大雨", R.drawable.rain);
        mWeatherIcons.put("多云", R.drawable.overcast);
        mWeatherIcons.put("雷阵雨", R.drawable.rain);
        mWeatherIcons.put("雷阵雨冰雹", R.drawable.rain);
        mWeatherIcons.put("晴", R.drawable.sun);
        mWeatherIcons.put("沙尘暴", R.drawable.overcast);
        mWeatherIcons.put("特大暴雨", R.drawable.rain);
        mWeatherIcons.put("雾", R.drawable.overcast);
        mWeatherIcons.put("小雪", R.drawable.snow);
        mWeatherIcons.put("小雨", R.drawable.rain);
        mWeatherIcons.put("阴", R.drawable.overcast);
        mWeatherIcons.put("雨夹雪", R.drawable.rain);
        mWeatherIcons.put("阵雪", R.drawable.rain);
        mWeatherIcons.put("阵雨", R.drawable.rain);
        mWeatherIcons.put("中雪", R.drawable.snow);
        mWeatherIcons.put("中雨", R.drawable.rain);
        return mWeatherIcons;
    }

    /**
     * 初始化图标的配置
     */

    private static HashMap<String, Integer> initWeatherIconMap() {
        if ((mWeatherIcon != null) && (!mWeatherIcon.isEmpty())) {
            return mWeatherIcon;
        }
        mWeatherIcon = new HashMap<>();
        mWeatherIcon.put("暴雪", com.beldadex.R.drawable.biz_plugin_weather_baoxue);
        mWeatherIcon.put("暴雨", com.beldadex.R.drawable.biz_plugin_weather_baoyu);
        mWeatherIcon.put("大暴雨", com.beldadex.R.drawable.biz_plugin_weather_dabaoyu);
        mWeatherIcon.put("大雪", com.beldadex.R.drawable.biz_plugin_weather_daxue);
        mWeatherIcon.put("大雨", com.beldadex.R.drawable.biz_plugin_weather_dayu);
        mWeatherIcon.put("多云", com.beldadex.R.drawable.biz_plugin_weather_duoyun);
        mWeatherIcon.put("雷阵雨", com.beldadex.R.drawable.biz_plugin_weather_leizhenyu);
        mWeatherIcon.put("雷阵雨冰雹", com.beldadex.R.drawable.biz_plugin_weather_leizhenyubingbao);
        mWeatherIcon.put("晴", com.beldadex.R.drawable.biz_plugin_weather_qing);
        mWeatherIcon.put("沙尘暴", com.beldadex.R.drawable.biz_plugin_weather_shachenbao);
        mWeatherIcon.put("特大暴雨", com.beldadex.R.drawable.biz_plugin_weather_tedabaoyu);
        mWeatherIcon.put("雾", com.beldadex.R.drawable.biz_plugin_weather_wu);
        mWeatherIcon.put("小雪", com.beldadex.R.drawable.biz_plugin_weather_xiaoxue);
        mWeatherIcon.put("小雨", com.beldadex.R.drawable.biz_plugin_weather_xiaoyu);
        mWeatherIcon.put("阴", com.beldadex.R.drawable.biz_plugin_weather_yin);
        mWeatherIcon.put("雨夹雪", com.beldadex.R.drawable.biz_plugin_weather_yujiaxue);
        mWeatherIcon.put("阵雪", com.beldadex.R.drawable.biz_plugin_weather_zhenxue);
        mWeatherIcon.put("阵雨", com.beldadex.R.drawable.biz_plugin_weather_zhenyu);
        mWeatherIcon.put("中雪", com.beldadex.R.drawable.biz_plugin_weather_zhongxue);
        mWeatherIcon.put("中雨", com.beldadex.R.drawable.biz_plugin_weather_zhongyu);

        return mWeatherIcon;
    }
}
