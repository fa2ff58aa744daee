// Stand-in for the shop back end (InterFace/IDTcms.asmx, InterFace/GetPhoneContext.aspx) and the BestPay
// pre-order gateway. Answers are computed from the "shop" part of seed.json; Buy and Savezdy change it.
package server;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopService {

	// OrderBean's public fields plus PayID: MyOrderFragment copies every key into a String field of that name
	private static final String[] ORDER_KEYS = { "id", "order_no", "message", "order_amount", "commerceid", "psid",
			"payable_amount", "xdName", "remark", "add_time", "status", "pwd", "user_name", "user_id", "address",
			"accept_name", "post_code", "mobile", "telphone", "hwyupdateTime", "LastUpdateUserID", "LastUpdateIsAdmin",
			"isMsgSuc", "payment_time", "express_status", "express_id", "express_fee", "confirm_time", "complete_time",
			"DGR_Name", "DGR_Tel", "Addr", "Quantity", "express_time", "DeliveryTime", "hwyName", "keys", "payment_id",
			"payment_fee", "payment_status", "real_amount", "real_price", "trade_no", "point", "point1", "class_list",
			"img_url", "goods_id", "goods_title", "goods_price", "Names", "Uids", "ShopName", "PayID" };

	// the keys ProductPayActivity.initShopJson reads; the merchant credentials stay on the server
	private static final String[] SHOP_KEYS = { "commerceID", "Name", "Addr", "Tel", "LinkMan", "CreateDate", "Remark",
			"User_Name", "city", "province", "area", "commerceid1" };

	/** Body of …/IDTcms.asmx/METHOD, or null for a method the shop does not have. */
	public static synchronized String asmx(String method, Map<String, String> p) {
		try {
			JSONObject s = shop();
			JSONArray out = new JSONArray();
			String name = method;
			switch (method) {
			case "ArticleLv1Class":
			case "ArticleLv2Class":
				// every caller reads the array "ArticleLv2Class", the top level included
				name = "ArticleLv2Class";
				String parent = "ArticleLv1Class".equals(method) ? "0" : p.get("id");
				JSONArray cs = s.getJSONArray("categories");
				for (int i = 0; i < cs.length(); i++) {
					JSONObject c = cs.getJSONObject(i);
					if (c.getString("parent").equals(parent)) {
						out.put(obj("id", c.getString("id"), "title", c.getString("title")));
					}
				}
				break;
			case "GetArticleByClass":
				String cat = p.get("category");
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray ps = s.getJSONArray("products");
				for (int i = 0; i < ps.length(); i++) {
					JSONObject g = ps.getJSONObject(i);
					String c = g.getString("category_id");
					if (cat.equals(c) || cat.equals(parentOf(s, c))) {
						found.add(g);
					}
				}
				// sx=true: price high to low, otherwise low to high
				final int dir = "true".equals(p.get("sx")) ? -1 : 1;
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return dir * Double.compare(a.optDouble("point"), b.optDouble("point"));
					}
				});
				for (JSONObject g : found) {
					JSONObject o = new JSONObject(g.toString());
					o.put("category_title", find(s, "categories", "id", g.getString("category_id")).getString("title"));
					out.put(o);
				}
				break;
			case "GetDisplay":
				// ProductPayActivity takes the value of each object's first key as a form label
				JSONArray labels = forClass(s, "display", p.get("ClassId"));
				for (int i = 0; i < labels.length(); i++) {
					out.put(obj("FieldName", labels.getString(i)));
				}
				break;
			case "Getzdy":
				out = forClass(s, "zdy", p.get("ClassId"));
				break;
			case "Savezdy":
				s.getJSONArray("zdyValues").put(obj("FieldID", p.get("FieldID"), "OrderID", p.get("OrderID"), "zhi", p.get("zhi")));
				out.put(obj("IsSuccess", "true"));
				break;
			case "GetBuyH":
				JSONObject goods = find(s, "products", "id", p.get("articleid"));
				JSONArray shops = s.getJSONArray("shops");
				for (int i = 0; goods != null && i < shops.length(); i++) {
					JSONObject sh = shops.getJSONObject(i);
					if (sh.getString("category").equals(topOf(s, goods.getString("category_id")))) {
						JSONObject o = new JSONObject();
						for (String k : SHOP_KEYS) {
							o.put(k, sh.getString(k));
						}
						out.put(o);
					}
				}
				break;
			case "Getyf":
				// ProductPayActivity.initSendJson reads the delivery ways from an array named "Getzf"
				name = "Getzf";
				out = s.getJSONArray("sendWays");
				break;
			case "Getzf":
				out = s.getJSONArray("payWays");
				break;
			case "Buy":
				out.put(buy(s, p));
				break;
			case "GetUserOrders":
				JSONArray orders = s.getJSONArray("orders");
				for (int i = orders.length() - 1; i >= 0; i--) {
					JSONObject o = orders.getJSONObject(i);
					if (o.optString("user_name").equals(p.get("dgrsjh"))) {
						JSONObject r = new JSONObject();
						for (String k : ORDER_KEYS) {
							r.put(k, o.optString(k, ""));
						}
						out.put(r);
					}
				}
				break;
			default:
				return null;
			}
			return StubServer.xml(new JSONObject().put(name, out).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The product detail page the WebView of ProductDetailActivity shows. */
	public static synchronized String page(Map<String, String> p) {
		try {
			JSONObject g = find(shop(), "products", "id", p.get("goodsID"));
			String title = g == null ? "商品不存在" : g.getString("title");
			String body = g == null ? "" : "<p>" + esc(g.getString("phonecontent")) + "</p><p>" + esc(g.getString("content"))
					+ "</p><p><img src=\"" + esc(g.getString("img_url")) + "\" width=\"100%\"></p>";
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
					+ esc(title) + "</h3>" + body + "</body></html>";
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The BestPay pre-order: "00&ORDERSEQ" when the MAC matches the merchant key and the order exists at that amount, else "01&reason". */
	public static synchronized String preOrder(Map<String, String> p) {
		try {
			JSONObject s = shop();
			JSONObject merchant = find(s, "orders", "Uids", p.get("MERCHANTID"));
			if (merchant == null) {
				return "01&商户号不存在";
			}
			String mac = md5("MERCHANTID=" + p.get("MERCHANTID") + "&ORDERSEQ=" + p.get("ORDERSEQ") + "&ORDERREQTRNSEQ="
					+ p.get("ORDERREQTRANSEQ") + "&ORDERTIME=" + p.get("ORDERTIME") + "&KEY=" + merchant.getString("keys"));
			if (!mac.equalsIgnoreCase(p.get("MAC"))) {
				return "01&MAC校验失败";
			}
			JSONObject order = find(s, "orders", "PayID", p.get("ORDERSEQ"));
			if (order == null) {
				return "01&订单不存在";
			}
			if (!order.getString("real_amount").equals(p.get("ORDERAMOUNT"))) {
				return "01&订单金额不符";
			}
			return "00&" + p.get("ORDERSEQ");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// creates an order from the form of ProductPayActivity.buy and hands back the shop's BestPay merchant id, key and password
	private static JSONObject buy(JSONObject s, Map<String, String> p) throws JSONException {
		JSONObject g = find(s, "products", "id", p.get("goodid"));
		JSONObject sh = find(s, "shops", "commerceID", p.get("sj"));
		if (g == null || sh == null) {
			return obj("IsSuccess", "false", "msg", g == null ? "商品不存在" : "请选择商家", "Uids", "", "keys", "", "Names", "",
					"pwd", "", "orderid", "", "PayID", "");
		}
		JSONArray orders = s.getJSONArray("orders");
		Date now = new Date();
		String id = String.valueOf(orders.length() + 1);
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", orders.length() + 1);
		String price = g.getString("point");
		JSONObject way = find(s, "sendWays", "id", p.get("psfs"));
		String fee = way == null ? "0.00" : way.getString("express_fee");
		String total = String.format(Locale.US, "%.2f",
				Integer.parseInt(p.get("nums")) * Double.parseDouble(price) + Double.parseDouble(fee));
		String cat = g.getString("category_id");
		String top = topOf(s, cat);
		JSONObject o = obj("id", id, "order_no", orderNo, "PayID", "p" + orderNo, "add_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), "status", "1", "payment_status", "1",
				"user_name", p.get("dgrsjh"), "xdName", p.get("dgrxm"), "DGR_Name", p.get("dgrxm"), "DGR_Tel", p.get("dgrsjh"),
				"accept_name", p.get("qhrxm"), "address", p.get("qhdz"), "mobile", p.get("qhrsjh"), "telphone", p.get("bydh"),
				"post_code", p.get("yzbm"), "DeliveryTime", p.get("qhsj"), "express_time", p.get("qhsj"), "message", p.get("bz"),
				"remark", p.get("zhi"), "payment_id", p.get("zffs"), "psid", p.get("psfs"), "express_fee", fee,
				"goods_id", g.getString("id"), "goods_title", g.getString("title"), "goods_price", price, "real_price", price,
				"img_url", g.getString("img_url"), "Quantity", p.get("nums"), "Names", g.getString("title"),
				"order_amount", total, "payable_amount", total, "real_amount", total,
				"class_list", "," + top + "," + (cat.equals(top) ? "" : cat + ","),
				"commerceid", sh.getString("commerceID"), "ShopName", sh.getString("Name"), "Addr", sh.getString("Addr"),
				"Uids", sh.getString("Uids"), "keys", sh.getString("keys"), "pwd", sh.getString("pwd"));
		orders.put(o);
		return obj("IsSuccess", "true", "msg", "下单成功", "Uids", sh.getString("Uids"), "keys", sh.getString("keys"),
				"Names", g.getString("title"), "pwd", sh.getString("pwd"), "orderid", id, "PayID", o.getString("PayID"));
	}

	private static JSONObject shop() throws JSONException {
		return StubServer.seed().getJSONObject("shop");
	}

	private static JSONObject find(JSONObject s, String array, String key, String value) throws JSONException {
		JSONArray a = s.getJSONArray(array);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(key).equals(value)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private static String parentOf(JSONObject s, String category) throws JSONException {
		JSONObject c = find(s, "categories", "id", category);
		return c == null ? null : c.getString("parent");
	}

	private static String topOf(JSONObject s, String category) throws JSONException {
		String parent = parentOf(s, category);
		return parent == null || "0".equals(parent) ? category : topOf(s, parent);
	}

	// the list kept for a category id, or for its parent (products carry sub-category ids)
	private static JSONArray forClass(JSONObject s, String key, String category) throws JSONException {
		JSONObject m = s.getJSONObject(key);
		JSONArray a = m.optJSONArray(category == null ? "" : category);
		if (a == null) {
			a = m.optJSONArray(String.valueOf(parentOf(s, category)));
		}
		return a == null ? new JSONArray() : a;
	}

	private static JSONObject obj(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				b.append(String.format("%02X", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
