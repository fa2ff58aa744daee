// Stand-in for the app's servers (car service, shop, pre-order gateway, images). The app reaches it through the
// JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request carries the full URL.
// HTTPS comes through https.proxyHost/https.proxyPort=<tlsPort()>: a CONNECT tunnel to the same handlers over TLS,
// with a certificate made at start for the hosts in HOSTS, which trust() makes the client accept. The methods in
// SECURE carry passwords and identity data and are answered over HTTPS alone.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	private static JSONObject seed;
	private static byte[] png;
	private static KeyStore keys;
	private static int tlsPort;

	static final String[] HOSTS = { "api.example", "car.example", "car.service.example", "carservice.example",
			"service.example" };
	static final String[] SECURE = { "ClickCheckCarButton", "DeleteNuoChe", "LogIn", "SelectCarbreak", "UpdateMyZL",
			"UpdatePwd" };

	/** Starts the stand-in on 127.0.0.1 with fresh seed data; port 0 takes a free port. Returns the bound port. */
	public static int start(int port) throws Exception {
		synchronized (StubServer.class) {
			seed = null;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(context(true)));
		for (HttpServer s : new HttpServer[] { server, tls }) {
			s.createContext("/CarInterface/InterfaceByCar.asmx/", new Handler(0));
			s.createContext("/InterFace/IDTcms.asmx/", new Handler(1));
			s.createContext("/InterFace/GetPhoneContext.aspx", new Handler(2));
			s.createContext("/order.action", new Handler(3));
			s.createContext("/", new Handler(4));
			s.setExecutor(Executors.newFixedThreadPool(4));
			s.start();
		}
		tunnel(tls.getAddress().getPort());
		return server.getAddress().getPort();
	}

	/** The port of the CONNECT proxy that leads HTTPS requests to the stand-in. */
	public static int tlsPort() {
		return tlsPort;
	}

	/** A client TLS context that trusts the stand-in's certificate. */
	public static SSLContext trust() throws Exception {
		return context(false);
	}

	private static synchronized SSLContext context(boolean server) throws Exception {
		if (keys == null) {
			File f = File.createTempFile("stub", ".p12");
			f.delete();
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) {
				san.append(san.length() > 4 ? ",dns:" : "dns:").append(h);
			}
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext",
					san.toString(), "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", "stand-in")
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(f);
			keys.load(in, "stand-in".toCharArray());
			in.close();
			f.delete();
		}
		SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
		if (server) {
			KeyManagerFactory k = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			k.init(keys, "stand-in".toCharArray());
			c.init(k.getKeyManagers(), null, null);
		} else {
			TrustManagerFactory t = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			t.init(keys);
			c.init(null, t.getTrustManagers(), null);
		}
		return c;
	}

	// the CONNECT proxy: answers each CONNECT and then passes the bytes both ways to the TLS server
	private static void tunnel(final int target) throws IOException {
		final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		tlsPort = proxy.getLocalPort();
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket client = proxy.accept();
						daemon(new Runnable() {
							public void run() {
								try {
									InputStream in = client.getInputStream();
									for (int n = 0, c; n < 4 && (c = in.read()) >= 0;) {
										n = c == '\r' || c == '\n' ? n + 1 : 0;
									}
									client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
									Socket server = new Socket("127.0.0.1", target);
									pipe(server.getInputStream(), client.getOutputStream(), client);
									pipe(in, server.getOutputStream(), server);
								} catch (IOException e) {
									close(client);
								}
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void pipe(final InputStream in, final OutputStream out, final Socket to) {
		daemon(new Runnable() {
			public void run() {
				try {
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0;) {
						out.write(b, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// the other side closed
				}
				close(to);
			}
		});
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer listening on 127.0.0.1:" + port + ", HTTPS through CONNECT on " + tlsPort);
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
				if (kind == 0 && !(ex instanceof HttpsExchange) && Arrays.asList(SECURE).contains(method)) {
					send(ex, 403, "text/plain; charset=utf-8", "HTTPS only".getBytes("UTF-8"));
					return;
				}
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
