// Stand-in for the map SDK's place search around a point (the POI search PoiAroundSearchActivity
// uses): it holds a small list of places in 长春, 北京 and 上海 and answers those of the asked type
// within the radius, nearest first.
package map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	public static class Poi {
		public String type;
		public String name;
		public String address;
		public double lat;
		public double lng;
		/** 到搜索中心的距离，米 */
		public int distance;

		Poi(String type, String name, String address, double lat, double lng) {
			this.type = type;
			this.name = name;
			this.address = address;
			this.lat = lat;
			this.lng = lng;
		}
	}

	private static final Object[][] PLACES = {
			{ "加油站", "人民大街加油站", "朝阳区人民大街", 43.8810, 125.3225 },
			{ "加油站", "解放大路加油站", "朝阳区解放大路", 43.8702, 125.3080 },
			{ "加油站", "亚泰大街加油站", "南关区亚泰大街", 43.8655, 125.3521 },
			{ "加油站", "自由大路加油站", "南关区自由大路", 43.8573, 125.3402 },
			{ "加油站", "长春大街加油站", "宽城区长春大街", 43.9105, 125.3307 },
			{ "加油站", "绕城高速服务区加油站", "绿园区西环城路", 43.8950, 125.1905 },
			{ "停车场", "人民广场停车场", "朝阳区人民广场", 43.8897, 125.3241 },
			{ "停车场", "重庆路地下停车场", "朝阳区重庆路", 43.8925, 125.3190 },
			{ "停车场", "桂林路停车场", "朝阳区桂林路", 43.8761, 125.3148 },
			{ "停车场", "火车站北广场停车场", "宽城区长白路", 43.9089, 125.3199 },
			{ "停车场", "欧亚卖场停车场", "绿园区开运街", 43.8705, 125.2744 },
			{ "停车场", "净月公园停车场", "南关区净月大街", 43.7938, 125.4620 },
			{ "停车场", "国贸商城停车场", "北京市朝阳区建国门外大街1号", 39.9097, 116.4605 },
			{ "停车场", "银泰中心停车场", "北京市朝阳区建国门外大街2号", 39.9086, 116.4530 },
			{ "停车场", "建外SOHO停车场", "北京市朝阳区东三环中路39号", 39.9040, 116.4620 },
			{ "停车场", "来福士广场停车场", "上海市黄浦区西藏中路268号", 31.2336, 121.4755 },
			{ "停车场", "大世界停车场", "上海市黄浦区西藏南路1号", 31.2290, 121.4800 } };

	/**
	 * 在(lat, lng)周围radius米内查找type类的地点，近的在前
	 */
	public static List<Poi> searchAround(String type, double lat, double lng, int radius) {
		List<Poi> result = new ArrayList<Poi>();
		for (Object[] p : PLACES) {
			if (!p[0].equals(type)) {
				continue;
			}
			Poi poi = new Poi((String) p[0], (String) p[1], (String) p[2], (Double) p[3], (Double) p[4]);
			poi.distance = distance(lat, lng, poi.lat, poi.lng);
			if (poi.distance <= radius) {
				result.add(poi);
			}
		}
		Collections.sort(result, new Comparator<Poi>() {

			@Override
			public int compare(Poi a, Poi b) {
				return a.distance - b.distance;
			}
		});
		return result;
	}

	private static int distance(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return (int) (Math.sqrt(x * x + y * y) * 6371000);
	}
}
