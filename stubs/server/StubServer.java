// Stand-in for the app's servers (car service, shop, pre-order gateway, images). The app reaches it through the
// JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request carries the full URL.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private static JSONObject seed;
	private static byte[] png;

	/** Starts the stand-in on 127.0.0.1 with fresh seed data; port 0 takes a free port. Returns the bound port. */
	public static int start(int port) throws IOException {
		synchronized (StubServer.class) {
			seed = null;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/CarInterface/InterfaceByCar.asmx/", new Handler(0));
		server.createContext("/InterFace/IDTcms.asmx/", new Handler(1));
		server.createContext("/InterFace/GetPhoneContext.aspx", new Handler(2));
		server.createContext("/order.action", new Handler(3));
		server.createContext("/", new Handler(4));
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** The data of seed.json, loaded once per start and changed in place by the services. */
	public static synchronized JSONObject seed() {
		if (seed == null) {
			try {
				InputStream in = StubServer.class.getResourceAsStream("seed.json");
				seed = new JSONObject(new String(read(in), "UTF-8"));
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return seed;
	}

	/** An .asmx answer: text inside the service's XML string element. */
	public static String xml(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
				+ text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	static class Handler implements HttpHandler {
		private final int kind;

		Handler(int kind) {
			this.kind = kind;
		}

		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				parse(new String(read(ex.getRequestBody()), "UTF-8"), p);
				String method = path.substring(path.lastIndexOf('/') + 1);
				String body = null;
				if (kind == 0) {
					body = CarService.answer(method, p);
				} else if (kind == 1) {
					body = ShopService.asmx(method, p);
				} else if (kind == 2) {
					body = ShopService.page(p);
				} else if (kind == 3) {
					body = ShopService.preOrder(p);
				} else if (path.matches("(?i).*\\.(jpg|jpeg|png|gif)$") || path.contains("/upload/")) {
					send(ex, 200, "image/png", placeholder());
					return;
				} else {
					body = CarService.page(path);
				}
				if (body == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
				} else {
					String type = body.startsWith("<?xml") ? "text/xml" : body.startsWith("<") ? "text/html" : "text/plain";
					send(ex, 200, type + "; charset=utf-8", body.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
			}
		}
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	// a plain grey picture with a frame, made once
	private static synchronized byte[] placeholder() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, 120, 90);
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, 119, 89);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
