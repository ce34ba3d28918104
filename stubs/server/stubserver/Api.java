// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The routes (path to handler) and the pieces every reply is made of. */
public class Api {
	/** Answers one request with the whole reply. */
	public interface Handler {
		JSONObject answer(Req req) throws Exception;
	}

	/** Thrown by a handler to answer succeed 0 with this code and text. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	/** The code the app treats as "session invalid" (E3_ChangePssword). */
	public static final int NOT_SIGNED_IN = 15008;

	private static final Map<String, Handler> routes = new HashMap<>();

	public static void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	static JSONObject answer(Req req) {
		Handler h = routes.get(req.path);
		try {
			return h == null ? fail(404, "没有这个接口: " + req.path) : h.answer(req);
		} catch (Fail f) {
			return fail(f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return fail(500, "服务器错误");
		}
	}

	public static JSONObject ok(Object data) throws JSONException {
		JSONObject reply = new JSONObject().put("status",
				new JSONObject().put("succeed", 1).put("error_code", 0).put("error_desc", ""));
		return data == null ? reply : reply.put("data", data);
	}

	public static JSONObject fail(int code, String desc) {
		try {
			return new JSONObject().put("status",
					new JSONObject().put("succeed", 0).put("error_code", code).put("error_desc", desc));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A succeed reply with one page of rows: pagination {page (from 1), count} picks it, and
	 * "paginated" tells total, the rows sent and whether more follow. A page past the end fails
	 * with 11007, the code the lists take as "no more".
	 */
	public static JSONObject page(List<JSONObject> rows, JSONObject pagination) throws JSONException {
		int page = Math.max(1, pagination == null ? 1 : pagination.optInt("page", 1));
		int count = Math.max(1, pagination == null ? 10 : pagination.optInt("count", 10));
		int from = Math.min(rows.size(), (page - 1) * count);
		if (page > 1 && from == rows.size()) {
			throw new Fail(11007, "没有更多数据了");
		}
		int to = Math.min(rows.size(), from + count);
		JSONArray data = new JSONArray();
		for (JSONObject row : rows.subList(from, to)) {
			data.put(row);
		}
		return ok(data).put("paginated", new JSONObject().put("total", rows.size())
				.put("count", to - from).put("more", to < rows.size() ? 1 : 0));
	}

	/** A member as trimmed text; "" when it is absent or null. */
	public static String s(JSONObject o, String key) {
		return o == null || o.isNull(key) ? "" : o.optString(key).trim();
	}

	/** A plain decimal with two places, e.g. "25.00". */
	public static String num(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** A price as the app shows it, e.g. "¥25.00元". */
	public static String money(double v) {
		return "¥" + num(v) + "元";
	}

	/** The server's time as the app shows it, e.g. "2024-05-02 10:00:00". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A PHOTO {thumb, small, url} whose pictures the server itself serves. */
	public static JSONObject photo(String name) throws JSONException {
		String url = StubServer.root + "/img/" + name + ".png";
		return new JSONObject().put("thumb", url).put("small", url).put("url", url);
	}
}
