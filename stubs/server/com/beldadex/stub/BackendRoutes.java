/*
 * The routes of the stand-in server (see Backend): one method per part of the app, each computing its
 * answers from the request and the data files beside this class.
 */
package com.beldadex.stub;

final class BackendRoutes {
	static void register() throws Exception {
		start();
		lbs();
		weather();
		remind();
		apps();
		web();
	}

	/** Start jobs and the page's data actions: update, log, flow, downloadStat, TIMMITE's urls. */
	static void start() throws Exception {
		// version per platform, from the data file
		com.google.gson.JsonObject versions = com.google.gson.JsonParser.parseString(
				new String(Backend.data("start_version.json"), "UTF-8")).getAsJsonObject();
		Backend.route("/appsvc/app/update.do", p -> versions.has(p.get("platform"))
				? Backend.utf8(versions.get(p.get("platform")).toString()) : null);
		// posted records (base64 JSON): true when they decode to a non-empty JSON array
		for (String path : new String[] { "app/log.do", "app/flow.do" }) {
			Backend.route("/appsvc/" + path, p -> {
				com.google.gson.JsonElement records = posted(p);
				return Backend.utf8(String.valueOf(records.isJsonArray() && records.getAsJsonArray().size() > 0
						&& p.get("telDeviceId") != null));
			});
		}
		// first-install statistics: true when the device and channel are named
		Backend.route("/appsvc/app/downloadStat.do", p -> {
			com.google.gson.JsonObject stat = posted(p).getAsJsonObject();
			return Backend.utf8(String.valueOf(stat.has("telDeviceId") && stat.has("channelId")));
		});
		// the page's feedback (TIMMITE): numbered in arrival order, answered with its number and city
		java.util.List<com.google.gson.JsonElement> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
		Backend.route("/appsvc/app/feedback.do", p -> {
			com.google.gson.JsonObject fb = posted(p).getAsJsonObject();
			if (!fb.has("content") || fb.get("content").getAsString().trim().isEmpty())
				return Backend.utf8("{\"result\":false}");
			feedback.add(fb);
			com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
			answer.addProperty("result", true);
			answer.addProperty("ticket", feedback.size());
			answer.addProperty("cityName", p.getOrDefault("cityName", ""));
			return Backend.utf8(answer.toString());
		});
	}

	/** The request's "json" parameter: base64 of UTF-8 JSON. */
	private static com.google.gson.JsonElement posted(java.util.Map<String, String> p) throws Exception {
		return com.google.gson.JsonParser.parseString(new String(
				java.util.Base64.getMimeDecoder().decode(p.get("json")), "UTF-8"));
	}

	/** Nearby search: request_server_wd. */
	static void lbs() throws Exception {
		// The points of searchPointId in cityName (lbs_points.json), page `page` (from 1) of `pageSize`,
		// pageCount on the first item; "0" when there are none.
		Backend.route("/appsvc/app/searchPoint.do", params -> {
			com.google.gson.JsonArray all = com.google.gson.JsonParser.parseString(
					new String(Backend.data("lbs_points.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
			com.google.gson.JsonArray found = new com.google.gson.JsonArray();
			for (com.google.gson.JsonElement e : all) {
				com.google.gson.JsonObject p = e.getAsJsonObject();
				if (p.get("SEARCHPOINTID").getAsString().equals(params.get("searchPointId"))
						&& p.get("AREA").getAsString().equals(params.get("cityName"))) found.add(p);
			}
			int size = Integer.parseInt(params.getOrDefault("pageSize", "10"));
			int page = Integer.parseInt(params.getOrDefault("page", "1"));
			int pageCount = (found.size() + size - 1) / size;
			if (page < 1 || page > pageCount) return Backend.utf8("0");
			com.google.gson.JsonArray answer = new com.google.gson.JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) answer.add(found.get(i).deepCopy());
			answer.get(0).getAsJsonObject().addProperty("pageCount", pageCount);
			return Backend.utf8(answer.toString());
		});
	}

	/** Forecast (api.map.baidu.com) and life index (php.weather.sina.com.cn). */
	static void weather() throws Exception {
		// cities by name without 市: full name, current temperature, days (weather, wind, temperature), life index
		com.google.gson.JsonObject cities = com.google.gson.JsonParser.parseString(
				new String(Backend.data("weather_cities.json"), "UTF-8")).getAsJsonObject();
		java.util.function.Function<String, com.google.gson.JsonObject> city = name -> {
			name = name == null ? "" : name.trim();
			if (name.endsWith("市")) name = name.substring(0, name.length() - 1);
			return cities.has(name) ? cities.getAsJsonObject(name) : null;
		};
		// forecast: error 0 with the city's days from today on (today's date also gives the current
		// temperature), -3 for an unknown city, and, as this stand-in's rule, -6 for a request without an ak
		Backend.route("/telematics/v3/weather", "application/json; charset=UTF-8", p -> {
			java.time.LocalDate today = java.time.LocalDate.now();
			com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
			com.google.gson.JsonObject c = city.apply(p.get("location"));
			if (p.get("ak") == null || p.get("ak").isEmpty()) {
				answer.addProperty("error", -6);
				answer.addProperty("status", "Permission denied");
			} else if (c == null) {
				answer.addProperty("error", -3);
				answer.addProperty("status", "No result available");
			} else {
				answer.addProperty("error", 0);
				answer.addProperty("status", "success");
				com.google.gson.JsonArray data = new com.google.gson.JsonArray();
				com.google.gson.JsonArray days = c.getAsJsonArray("days");
				for (int i = 0; i < days.size(); i++) {
					String week = "周" + "日一二三四五六".charAt(today.plusDays(i).getDayOfWeek().getValue() % 7);
					com.google.gson.JsonArray d = days.get(i).getAsJsonArray();
					com.google.gson.JsonObject day = new com.google.gson.JsonObject();
					day.addProperty("date", i == 0 ? week + "(今天, 实时：" + c.get("now").getAsString() + "℃)" : week);
					day.addProperty("weather", d.get(0).getAsString());
					day.addProperty("wind", d.get(1).getAsString());
					day.addProperty("temperature", d.get(2).getAsString());
					data.add(day);
				}
				com.google.gson.JsonObject result = new com.google.gson.JsonObject();
				result.addProperty("currentCity", c.get("name").getAsString());
				result.add("weather_data", data);
				com.google.gson.JsonArray results = new com.google.gson.JsonArray();
				results.add(result);
				answer.add("results", results);
			}
			answer.addProperty("date", today.toString());
			return Backend.utf8(answer.toString());
		});
		// life index XML in GB2312: the city's index entries, an empty Profiles for an unknown city
		Backend.route("/xml.php", "text/xml; charset=GB2312", p -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<Profiles>\n");
			com.google.gson.JsonObject c = city.apply(p.get("city"));
			if (c != null) {
				xml.append("<Weather>\n<city>").append(p.get("city")).append("</city>\n");
				for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : c.getAsJsonObject("index").entrySet())
					xml.append('<').append(e.getKey()).append('>').append(e.getValue().getAsString())
							.append("</").append(e.getKey()).append(">\n");
				xml.append("</Weather>\n");
			}
			return xml.append("</Profiles>\n").toString().getBytes("GB2312");
		});
	}

	/** Driving reminders: remind. */
	static void remind() throws Exception {
		// Registers a car for reminders: accepted when a plate and a platform are posted; echoes them.
		Backend.route("/appsvc/app/carRemind.do", params -> {
			java.util.Map<String, Object> answer = new java.util.LinkedHashMap<String, Object>();
			String carNum = params.get("carNum");
			answer.put("result", carNum != null && !carNum.isEmpty() && params.containsKey("platForm"));
			answer.put("carNum", carNum);
			answer.put("cityName", params.get("cityName"));
			return Backend.utf8(new com.google.gson.Gson().toJson(answer));
		});
	}

	/** Recommended apps and the start image: appUse, app/appRecommentInterface.do, app/getImgInfo.do. */
	static void apps() throws Exception {
		// apps_list.json: category code -> apps; each logo names an image file beside it, sent as base64.
		final com.google.gson.JsonObject apps = com.google.gson.JsonParser.parseString(
				new String(Backend.data("apps_list.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		Backend.route("/appsvc/app/appUse.do", params -> {
			com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
			String type = params.get("typeName");
			if (type != null && apps.has(type)) {
				com.google.gson.JsonArray list = new com.google.gson.JsonArray();
				for (com.google.gson.JsonElement e : apps.getAsJsonArray(type)) {
					com.google.gson.JsonObject app = e.getAsJsonObject().deepCopy();
					app.addProperty("logoUrl", java.util.Base64.getEncoder().encodeToString(
							Backend.data(app.remove("logo").getAsString())));
					list.add(app);
				}
				answer.add("list", list);
			}
			return Backend.utf8(answer.toString());
		});
		// The click report is kept in Backend.RECEIVED; it is accepted when it names a city and an app.
		Backend.route("/appsvc/app/appRecommentInterface.do", params -> Backend.utf8(String.valueOf(
				!params.getOrDefault("cityName", "").isEmpty() && !params.getOrDefault("appName", "").isEmpty()
						&& params.containsKey("eventTime"))));
		Backend.route("/appsvc/app/getImgInfo.do", params -> Backend.utf8("{\"base64\":\""
				+ java.util.Base64.getEncoder().encodeToString(Backend.data("apps_start.png")) + "\"}"));
	}

	/** Web pages and the upgrade download. */
	static void web() throws Exception {
		// The upgrade apk of the asked version: a zip made here whose one entry names that version; no version, no file.
		Backend.route("/appsvc/app/upgrade.apk", "application/vnd.android.package-archive", params -> {
			String version = params.get("version");
			if (version == null || version.isEmpty()) return null;
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
				zip.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
				zip.write(Backend.utf8(version));
			}
			return out.toByteArray();
		});
	}
}
