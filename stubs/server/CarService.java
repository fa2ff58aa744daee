// Stand-in for the car service (CarInterface/InterfaceByCar.asmx). Every answer is computed from the "car" part of
// seed.json; passwords, the user's data, car-move registrations and inspection bookings change it.
package server;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarService {

	private static final int PAGE = 10;
	private static final String WRONG_CODE = "识别代码不正确";
	private static final String[] DIR_KEYS = { "FUSERNAME2", "FTELNO", "FTELADRESS", "FDISCRIPT", "FPICTURE", "FTRADE",
			"GPSX", "GPSY" };
	private static final Random RANDOM = new Random();

	/** Body of …/InterfaceByCar.asmx/METHOD, or null for a method the service does not have. */
	public static synchronized String answer(String m, Map<String, String> p) {
		try {
			JSONObject c = StubServer.seed().getJSONObject("car");
			JSONObject u = find(c, "users", "phone", s(p, "userid"));
			JSONArray out = new JSONArray();
			switch (m) {
			case "GetPwdText": // the password arrives by SMS; an unknown phone gets an account
				String phone = s(p, "userId");
				if (!phone.matches("1\\d{10}")) {
					return text("0");
				}
				u = find(c, "users", "phone", phone);
				if (u == null) {
					u = obj("phone", phone, "FPLATETYPE", "", "FPLATENO", "", "SBDM", "", "FIDCARD", "", "DAHM", "");
					c.getJSONArray("users").put(u);
				}
				u.put("pwd", sms(phone));
				return text("1");
			case "LogIn":
				u = find(c, "users", "phone", s(p, "userName"));
				return text(u == null ? "2" : u.getString("pwd").equals(s(p, "pwd")) ? "1" : "0");
			case "UpdatePwd":
				if (u == null || !u.getString("pwd").equals(s(p, "oldPwd")) || s(p, "Newpwd").length() != 6) {
					return text("0");
				}
				u.put("pwd", s(p, "Newpwd"));
				return text("1");
			case "SelectMyZL":
				if (u != null) {
					out.put(pick(u, "FPLATETYPE", "FPLATENO", "SBDM", "FIDCARD", "DAHM"));
				}
				return list(m, out);
			case "UpdateMyZL": // a plate longer than its prefix must be a known car, a licence number a known licence
				String type = s(p, "FPLATETYPE"), plate = s(p, "fplateno"), sbdm = s(p, "sbdm");
				String id = s(p, "fidcard"), dahm = s(p, "dahm");
				boolean hasCar = plate.length() > 2, hasId = !id.isEmpty();
				if (u == null || !hasCar && !hasId || hasCar && car(c, type, plate, sbdm) == null
						|| hasId && licence(c, id, dahm) == null) {
					return text("0");
				}
				u.put("FPLATETYPE", hasCar ? type : "").put("FPLATENO", hasCar ? plate : "").put("SBDM", hasCar ? sbdm : "");
				u.put("FIDCARD", id).put("DAHM", hasId ? dahm : "");
				return text("1");
			case "Getliyu": // due dates of the user's car and licence
				if (u != null) {
					JSONObject k = car(c, u.getString("FPLATETYPE"), u.getString("FPLATENO"), u.getString("SBDM"));
					JSONObject l = licence(c, u.getString("FIDCARD"), u.getString("DAHM"));
					out.put(obj("YXQZ", k == null ? "" : k.getString("YXQZ"), "BXZZRQ", k == null ? "" : k.getString("BXZZRQ"),
							"DQSJ", l == null ? "" : l.getString("DQSJ")));
				}
				return list(m, out);
			case "SelectCarbreak": // types 0: plate, type and last 4 of the VIN; 1: licence and last 4 of the file number
				boolean byCar = "0".equals(s(p, "types"));
				JSONObject k = byCar ? car(c, s(p, "hpzl"), s(p, "hphm"), s(p, "clsbdm"))
						: licence(c, s(p, "idcard"), s(p, "dabh"));
				if (k == null) {
					return text("0");
				}
				for (JSONObject v : each(c, "violations")) {
					if (byCar ? v.getString("hphm").equals(k.getString("hphm")) : v.getString("JSZH").equals(k.getString("idcard"))) {
						out.put(pick(v, "JSZH", "WFSJ", "WFDZ", "FKJE", "WFJFS", "WFXW", "JKBJ", "WZRS")
								.put("FKJE_DUT", v.getString("FKJE")).put("WFJSF_DUT", v.getString("WFJFS")));
					}
				}
				return list(m, out);
			case "GetCode":
				if (!s(p, "tel").matches("1\\d{10}")) {
					return text("0");
				}
				sms(s(p, "tel"));
				return text("1");
			case "AddNuoche":
			case "UpdateNuoChe": // a registration is the user's plate to call calltel about; update finds it by calltel
				String user = s(p, "userid"), tel = s(p, "calltel");
				plate = s(p, "hphm");
				if (car(c, s(p, "hpzl"), plate, s(p, "sbhm")) == null) {
					return text(WRONG_CODE);
				}
				JSONObject old = null;
				for (JSONObject n : each(c, "nuoche")) {
					if (n.getString("user").equals(user) && n.getString("FCALLTEL").equals(tel)) {
						old = n;
					} else if (n.getString("user").equals(user) && n.getString("FHPHM").equals(plate)) {
						return text("0");
					}
				}
				if (m.equals("AddNuoche")) {
					if (old != null) {
						return text("0");
					}
					old = obj("user", user, "FCALLTEL", tel);
					c.getJSONArray("nuoche").put(old);
				} else if (old == null) {
					return text(WRONG_CODE);
				}
				old.put("FHPZL", s(p, "hpzl")).put("FHPHM", plate);
				return text("1");
			case "SelectNuoche":
				for (JSONObject n : each(c, "nuoche")) {
					if (n.getString("user").equals(s(p, "userid"))) {
						out.put(pick(n, "FHPZL", "FHPHM", "FCALLTEL"));
					}
				}
				return list(m, out);
			case "DeleteNuoChe":
				for (JSONObject n : each(c, "nuoche")) {
					if (!n.getString("user").equals(s(p, "ftel")) || !n.getString("FCALLTEL").equals(s(p, "calltel"))) {
						out.put(n);
					}
				}
				boolean gone = out.length() < c.getJSONArray("nuoche").length();
				c.put("nuoche", out);
				return text(gone ? "1" : "0");
			case "GetAdvPicture":
				JSONArray urls = c.getJSONObject("adverts").optJSONArray(s(p, "Module"));
				for (int i = 0; urls != null && i < urls.length(); i++) {
					out.put(obj("FPICTURE", urls.getString(i)));
				}
				return list(m, out);
			case "CheckCarList":
				return list(m, c.getJSONArray("stations"));
			case "ClickCheckCarButton": // "0" books; an unknown station, a missing time or a taken slot fail
				JSONObject st = find(c, "stations", "FID", s(p, "ipt_dealer_id"));
				String date = s(p, "inputrq");
				if (st == null || !date.contains(" ") || s(p, "hphm").isEmpty()) {
					return text("1");
				}
				for (JSONObject b : each(c, "bookings")) {
					if (b.getString("FPLATENO").equals(s(p, "hphm")) && b.getString("FCHECKDATE").equals(date)) {
						return text("1");
					}
				}
				c.getJSONArray("bookings").put(obj("user", s(p, "UserName"), "FPLATENO", s(p, "hphm"), "FHPZL", s(p, "hpzl"),
						"FCHECKDATE", date, "FID", st.getString("FID"), "FLINKTEL", s(p, "lianxiTEL")));
				return text("0");
			case "MyJianche":
				for (JSONObject b : each(c, "bookings")) {
					if (b.getString("user").equals(s(p, "userid"))) {
						out.put(pick(b, "FPLATENO", "FCHECKDATE", "FLINKTEL").put("NAME",
								find(c, "stations", "FID", b.getString("FID")).getString("FNAME")));
					}
				}
				return list(m, out);
			case "TelBook": // by trade
				return list("js", rows(tel(c, s(p, "types"), 0, ""), s(p, "i"), DIR_KEYS));
			case "GetData4S":
				return list("js", rows(tel(c, s(p, "carname"), 1, ""), s(p, "i"), DIR_KEYS));
			case "SelectTelBook": // cs is a city, "" or "null" for all
				return list("js", rows(tel(c, s(p, "selectText"), 2, s(p, "cs")), "-1", DIR_KEYS));
			case "GetTelBookByKeyWord":
				return list(m, rows(tel(c, s(p, "keyword"), 2, ""), "-1", DIR_KEYS));
			case "GetKeyWords":
				JSONArray words = c.getJSONArray("keywords");
				for (int i = 0; i < words.length(); i++) {
					out.put(obj("FKEYWORDS", words.getString(i)));
				}
				return list("GetHotKeyWords", out);
			case "GetCarBrand":
				return list("js", c.getJSONArray("brands"));
			case "GetCarType":
				for (JSONObject t : each(c, "types")) {
					if (t.getString("brandid").equals(s(p, "brandid"))) {
						out.put(pick(t, "FID", "FNAME"));
					}
				}
				return list("js", out);
			case "GetNew": // the user's messages and those for everyone, page i
				List<JSONObject> msgs = new ArrayList<JSONObject>();
				for (JSONObject n : each(c, "messages")) {
					if (n.getString("FTEL").isEmpty() || n.getString("FTEL").equals(s(p, "userid"))) {
						msgs.add(n);
					}
				}
				return list(m, rows(msgs, s(p, "i"), "FID", "FTEL", "FCONTENT", "FFLAG", "FDATE", "FTYPE", "FISREAD"));
			case "GetFuwu":
				return text(c.getString("fuwu"));
			case "GetVersion":
				return text(c.getString("version"));
			default:
				return null;
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The service agreement page whose address GetFuwu gives, or null for any other path. */
	public static synchronized String page(String path) {
		try {
			JSONObject c = StubServer.seed().getJSONObject("car");
			return path.equals(URI.create(c.getString("fuwu")).getPath()) ? c.getString("fuwuPage") : null;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// directory entries; mode 0: by trade; 1: 4S shops of a car model; 2: text in name,
	// trade or description
	private static List<JSONObject> tel(JSONObject c, String text, int mode, String city) throws JSONException {
		Set<String> brands = new HashSet<String>();
		for (JSONObject t : each(c, "types")) {
			if (t.getString("FNAME").equals(text)) {
				brands.add(t.getString("brandid"));
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : each(c, "telbook")) {
			boolean dealer = brands.contains(e.optString("brand"));
			boolean hit = mode == 0 ? e.getString("FTRADE").equals(text) : mode == 1 ? dealer
					: !text.isEmpty() && (e.getString("FUSERNAME2").contains(text) || e.getString("FTRADE").contains(text)
							|| e.getString("FDISCRIPT").contains(text));
			if (hit && (city.isEmpty() || city.equals("null") || e.getString("FTELADRESS").contains(city))) {
				out.add(e);
			}
		}
		return out;
	}

	// page i (all for -1) of the list, with the row number RN
	private static JSONArray rows(List<JSONObject> all, String i, String... keys) throws JSONException {
		int page = Integer.parseInt(i.isEmpty() ? "0" : i);
		int from = page < 0 ? 0 : page * PAGE, to = page < 0 ? all.size() : Math.min(all.size(), from + PAGE);
		JSONArray out = new JSONArray();
		for (int n = from; n < to; n++) {
			out.put(pick(all.get(n), keys).put("RN", "" + (n + 1)));
		}
		return out;
	}

	// the car with this plate type and plate whose VIN ends with code
	private static JSONObject car(JSONObject c, String hpzl, String hphm, String code) throws JSONException {
		for (JSONObject k : each(c, "cars")) {
			if (k.getString("hpzl").equals(hpzl) && k.getString("hphm").equals(hphm) && tail(k.getString("vin"), code)) {
				return k;
			}
		}
		return null;
	}

	// the driving licence with this number whose file number ends with dabh
	private static JSONObject licence(JSONObject c, String id, String dabh) throws JSONException {
		for (JSONObject l : each(c, "licences")) {
			if (l.getString("idcard").equals(id) && tail(l.getString("dabh"), dabh)) {
				return l;
			}
		}
		return null;
	}

	private static boolean tail(String full, String part) {
		return part.length() >= 4 && full.endsWith(part);
	}

	private static String sms(String phone) {
		// No SMS is sent: the six-digit code, zero-padded so it runs from 000000 to 999999, is
		// only printed to standard output next to the phone number and then returned, so
		// GetPwdText stores it as the password and GetCode discards it.
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	private static String s(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static String text(String s) {
		return StubServer.xml(s);
	}

	private static String list(String name, JSONArray a) throws JSONException {
		return StubServer.xml(new JSONObject().put(name, a).toString());
	}

	private static JSONObject find(JSONObject c, String array, String key, String value) throws JSONException {
		for (JSONObject o : each(c, array)) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> each(JSONObject c, String array) throws JSONException {
		JSONArray a = c.getJSONArray(array);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, o.getString(k));
		}
		return r;
	}

	private static JSONObject obj(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}
}
