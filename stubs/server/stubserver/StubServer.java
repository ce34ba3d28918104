// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Serves {@code /mobileapi/?url=<path>} from {@link Api}'s routes and one placeholder PNG for
 * every {@code /img/...} path, on 127.0.0.1 and a free port.
 */
public class StubServer {
	/** "http://127.0.0.1:<port>", set by start. */
	public static String root;
	private static String base;
	private static byte[] png;

	/** Starts the server once per JVM, sets the system property "api.home" and returns the base. */
	public static synchronized String start() {
		if (base != null) {
			return base;
		}
		try {
			Store.reset();
			loadAreas();
			try (InputStream in = StubServer.class.getResourceAsStream("placeholder.png")) {
				png = in.readAllBytes();
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/mobileapi", StubServer::api);
			server.createContext("/img/", StubServer::image);
			server.start();
			root = "http://127.0.0.1:" + server.getAddress().getPort();
			base = root + "/mobileapi/?url=";
			System.setProperty("api.home", base);
			return base;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("stand-in API server at " + start());
	}

	/** Every area of the API; an area registers its paths with {@link Api#on}. */
	private static void loadAreas() {
		Area[] areas = { new UserArea(), new HomeArea(), new GoodsArea(), new CartArea(), new AddressArea(),
				new OrderArea(), new MerchantArea(), new GroupArea(), new CardArea(), new SelfpayArea() };
		for (Area area : areas) {
			area.register();
		}
	}

	private static void api(HttpExchange ex) {
		try {
			Req req = new Req(ex);
			JSONObject reply;
			synchronized (Store.class) {
				reply = Api.answer(req);
			}
			for (String cookie : req.setCookies) {
				ex.getResponseHeaders().add("Set-Cookie", cookie);
			}
			send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static void image(HttpExchange ex) {
		try {
			ex.getRequestBody().readAllBytes();
			send(ex, "image/png", png);
		} catch (Exception e) {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
