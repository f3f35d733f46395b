/*
 * Stand-in for the Baidu Map SDK's MKSearch: the search server. It answers from search_data.json beside
 * it (places, and points of each category near a few coordinates): reverseGeocode gives the nearest
 * place, the point searches give the matching points nearest first, 10 a page, error 100 when none.
 * Results reach the listener on the main thread.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	static final int ERROR_RESULT_NOT_FOUND = 100;
	static final int PAGE_SIZE = 10;
	/** A place answers a reverse geocode only within this many metres. */
	static final double PLACE_RANGE = 20000;

	static class Place {
		int lat, lon;
		String province, city, district, street, streetNumber;
	}

	static class Point {
		int lat, lon;
		String category, name, address, city;
	}

	static class Data {
		List<Place> places;
		List<Point> points;
	}

	private static Data data;
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	/** The last point search, which goToPoiPage pages through: the search server keeps it for every MKSearch. */
	private static List<Point> found;
	private int drivingPolicy, transitPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	public int reverseGeocode(final GeoPoint pt) {
		if (pt == null) return -1;
		Place nearest = null;
		for (Place p : data().places) {
			if (distance(pt, p.lat, p.lon) <= PLACE_RANGE && (nearest == null || distance(pt, p.lat, p.lon) < distance(pt, nearest.lat, nearest.lon))) nearest = p;
		}
		MKAddrInfo info = null;
		if (nearest != null) {
			info = new MKAddrInfo();
			info.geoPt = pt;
			info.addressComponents = new MKGeocoderAddressComponent();
			info.addressComponents.province = nearest.province;
			info.addressComponents.city = nearest.city;
			info.addressComponents.district = nearest.district;
			info.addressComponents.street = nearest.street;
			info.addressComponents.streetNumber = nearest.streetNumber;
		}
		final MKAddrInfo result = info;
		final MKSearchListener to = listener;
		main.post(new Runnable() {
			public void run() {
				to.onGetAddrResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		if (key == null || pt == null) return -1;
		List<Point> list = new ArrayList<Point>();
		for (Point p : data().points) {
			if (matches(p, key) && distance(pt, p.lat, p.lon) <= radius) list.add(p);
		}
		Collections.sort(list, new Comparator<Point>() {
			public int compare(Point a, Point b) {
				return Double.compare(distance(pt, a.lat, a.lon), distance(pt, b.lat, b.lon));
			}
		});
		found = list;
		return goToPoiPage(0);
	}

	public int poiSearchInCity(String city, String key) {
		if (city == null || key == null) return -1;
		List<Point> list = new ArrayList<Point>();
		for (Point p : data().points) {
			if (matches(p, key) && city.equals(p.city)) list.add(p);
		}
		found = list;
		return goToPoiPage(0);
	}

	/** Answers page index (from 0) of the last point search. */
	public int goToPoiPage(int index) {
		if (found == null) return -1;
		int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		MKPoiResult res = null;
		if (index >= 0 && index < pages) {
			ArrayList<MKPoiInfo> page = new ArrayList<MKPoiInfo>();
			for (Point p : found.subList(index * PAGE_SIZE, Math.min(found.size(), (index + 1) * PAGE_SIZE))) {
				MKPoiInfo info = new MKPoiInfo();
				info.name = p.name;
				info.address = p.address;
				info.pt = new GeoPoint(p.lat, p.lon);
				page.add(info);
			}
			res = new MKPoiResult(page, pages);
		}
		final MKPoiResult result = res;
		final MKSearchListener to = listener;
		main.post(new Runnable() {
			public void run() {
				to.onGetPoiResult(result, 0, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private static boolean matches(Point p, String key) {
		return key.equals(p.category) || (p.name != null && p.name.contains(key));
	}

	/** Metres between pt and the point lat/lon (microdegrees), on a sphere. */
	static double distance(GeoPoint pt, int lat, int lon) {
		double la1 = Math.toRadians(pt.getLatitudeE6() / 1e6), la2 = Math.toRadians(lat / 1e6);
		double dLa = la2 - la1, dLo = Math.toRadians((lon - pt.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized Data data() {
		if (data == null) {
			try (Reader in = new InputStreamReader(MKSearch.class.getResourceAsStream("search_data.json"), StandardCharsets.UTF_8)) {
				data = new Gson().fromJson(in, Data.class);
			} catch (Exception e) {
				throw new IllegalStateException("search_data.json", e);
			}
		}
		return data;
	}
}
