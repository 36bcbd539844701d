/*
 * Stand-in for the hotel app's own server (data.Constants.HOST): a small working replacement on
 * a loopback port, over the data files in /hotelserver/. Each area class registers its paths
 * here; each instance has its own copy of the data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HotelServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private volatile Store store;
	/** Path to handler; a path ending in "/" serves everything under it. */
	private volatile Map<String, Protocol.Handler> paths;
	/** The crash reports posted to the log path, decoded, oldest first. */
	private final List<String> crashReports = new CopyOnWriteArrayList<String>();

	private HotelServer(HttpServer http) {
		this.http = http;
		reset();
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "hotelserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.createContext("/assist/log/v2.0/posterror", this::crashReport);
	}

	/** Back to the data of the files, as after a restart. */
	public void reset() {
		Store store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		Map<String, Protocol.Handler> paths = new HashMap<String, Protocol.Handler>();
		new StartApi(store).register(paths);
		new SearchApi(store).register(paths);
		new HotelApi(store).register(paths);
		new AccountApi(store).register(paths);
		new WebApi(store).register(paths);
		new OrderApi(store).register(paths);
		new CommentApi(store).register(paths);
		new WalletApi(store).register(paths);
		new DownloadApi(store).register(paths);
		new ChatApi(store).register(paths);
		new WebCfgApi(store).register(paths);
		this.store = store;
		this.paths = paths;
		crashReports.clear();
	}

	/** Starts a server on 127.0.0.1 at the port (0: any free port). */
	public static HotelServer start(int port) {
		try {
			HotelServer server = new HotelServer(
					HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:<port>", the value for the app's HOST. */
	public String url() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last code /user/union/sendpwdmsg sent to the phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.smsCode(phone);
		}
	}

	/** The version /system/v1/checkversion offers from now on, and whether it is a forced update. */
	public void offerVersion(String version, boolean forced) {
		synchronized (store) {
			store.site.put("serverVersion", version);
			store.site.put("forceUpdate", forced);
		}
	}

	/** The crash reports received since the last reset. */
	public List<String> crashReports() {
		return crashReports;
	}

	/** A crash report: "info=" and the report's text, its values URL-encoded. */
	private void crashReport(HttpExchange ex) throws IOException {
		String body = new String(Protocol.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		crashReports.add(URLDecoder.decode(body.replaceFirst("^info=", ""), "UTF-8"));
		Protocol.write(ex, 200, "text/plain;charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
		ex.close();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Protocol.Handler handler = paths.get(path);
			for (Map.Entry<String, Protocol.Handler> e : paths.entrySet()) {
				if (handler == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					handler = e.getValue();
				}
			}
			Object answer = null;
			if (handler != null) {
				synchronized (store) {
					try {
						answer = handler.handle(Protocol.decode(ex, store));
					} catch (Protocol.Refusal refusal) {
						answer = refusal.answer;
					}
				}
			}
			if (answer == null) {
				Protocol.write(ex, 404, "text/plain;charset=UTF-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Protocol.reply(ex, answer);
			}
		} catch (Exception e) {
			Protocol.write(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Starts a server on the port given (default 0), prints its address and runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		HotelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.url());
		new CountDownLatch(1).await();
	}
}
