/*
 * Stand-in for Baidu's reverse geocoder (api.map.baidu.com/geocoder/v2/), which the legacy
 * program asks for the city it stands in. Reached through the proxy setting of the test JVM.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class BaiduApi {
	private final Store store;

	BaiduApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Wire.Route> paths) {
		paths.put("/geocoder/v2/", new Wire.Route(this::geocode, false));
	}

	/** The city of the server's data nearest to location "lat,lng", as result.addressComponent.city. */
	private Object geocode(Wire.Request r) {
		String[] at = r.param("location").split(",");
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		JSONObject nearest = null;
		for (int i = 0; i < store.cities.size(); i++) {
			JSONObject c = store.cities.getJSONObject(i);
			if (nearest == null || Store.distance(lat, lng, c.getDoubleValue("lat"), c.getDoubleValue("lng"))
					< Store.distance(lat, lng, nearest.getDoubleValue("lat"), nearest.getDoubleValue("lng"))) {
				nearest = c;
			}
		}
		JSONObject component = new JSONObject(true);
		component.put("city", nearest.getString("name"));
		JSONObject result = new JSONObject(true);
		result.put("addressComponent", component);
		JSONObject answer = new JSONObject(true);
		answer.put("status", 0);
		answer.put("result", result);
		return answer;
	}
}
