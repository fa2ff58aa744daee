// Stand-in for the map SDK's map view (the 高德 map the gaodeMap screens show): a plain View that
// draws a grid background and a marker with its title at each given latitude/longitude. No tiles,
// no gestures. It also answers the device position that the SDK's location layer would report.
package map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** 定位不在本代码内：替身总是报告长春市中心 */
	private static final double MY_LAT = 43.8868;
	private static final double MY_LNG = 125.3245;

	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> titles = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @return {lat, lng} */
	public double[] getMyLocation() {
		return new double[] { MY_LAT, MY_LNG };
	}

	public void addMarker(double lat, double lng, String title) {
		points.add(new double[] { lat, lng });
		titles.add(title);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float d = getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(238, 236, 228));
		paint.setColor(Color.rgb(210, 206, 196));
		paint.setStrokeWidth(1);
		int step = (int) (40 * d);
		for (int x = 0; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (int y = 0; y < h; y += step) {
			canvas.drawLine(0, y, w, y, paint);
		}
		if (points.isEmpty()) {
			return;
		}
		// 所有标记放进视图，四周留边
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (double[] p : points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLng = Math.min(minLng, p[1]);
			maxLng = Math.max(maxLng, p[1]);
		}
		double spanLat = Math.max(maxLat - minLat, 0.01);
		double spanLng = Math.max(maxLng - minLng, 0.01);
		double cLat = (minLat + maxLat) / 2;
		double cLng = (minLng + maxLng) / 2;
		float pad = 48 * d;
		paint.setTextSize(13 * d);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < points.size(); i++) {
			float x = (float) (w / 2 + (points.get(i)[1] - cLng) / spanLng * (w - 2 * pad));
			float y = (float) (h / 2 - (points.get(i)[0] - cLat) / spanLat * (h - 2 * pad));
			paint.setColor(Color.rgb(229, 57, 53));
			canvas.drawCircle(x, y, 7 * d, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(titles.get(i), x, y - 11 * d, paint);
		}
	}
}
