/*
 * Stand-in for the legacy program's own server (com.garmevex.jjzx: JJZXApp.urlhost, which is also
 * its unionPayUrl): a small working replacement on a loopback port, over the data files in
 * /jjzxserver/. Each area class registers its paths here; each instance has its own copy of the
 * data. Every JSON answer carries a foot with the server's time (the app's "server_date").
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Protocol;

public final class JjzxServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private volatile Store store;
	/** Path to route; a path ending in "/" serves everything under it. */
	private final Map<String, Wire.Route> paths = new HashMap<String, Wire.Route>();

	private JjzxServer(HttpServer http) {
		this.http = http;
		reset();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "jjzxserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Back to the data files: users, coupons and orders as they were at the start. */
	public synchronized void reset() {
		Store fresh = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		Map<String, Wire.Route> routes = new HashMap<String, Wire.Route>();
		new ContentApi(fresh).register(routes);
		new UserApi(fresh).register(routes);
		new OrderApi(fresh).register(routes);
		new WebPages(fresh).register(routes);
		new BaiduApi(fresh).register(routes);
		synchronized (paths) {
			paths.clear();
			paths.putAll(routes);
			store = fresh;
		}
	}

	/** Starts a server on 127.0.0.1 at the port (0: any free port). */
	public static JjzxServer start(int port) {
		try {
			JjzxServer server = new JjzxServer(
					HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:<port>", the value for JJZXApp.urlhost (system property jjzx.host). */
	public String url() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last password the server texted to the mobile (registration, reset, Alipay sign-up), or null. */
	public String lastSmsPassword(String mobile) {
		synchronized (store) {
			return store.smsPasswords.get(mobile);
		}
	}

	/** The newest app version for the upgrade check; forced makes every older version upgrade. */
	public void setNewestVersion(String version, boolean forced) {
		synchronized (store) {
			store.newestVersion = version;
			if (forced) {
				store.minimumVersion = version;
			}
		}
	}

	/** The crash logs /content/saveLog.json received: osVersion, mobileType, logContent, time. */
	public List<JSONObject> savedLogs() {
		synchronized (store) {
			return new ArrayList<JSONObject>(store.logs);
		}
	}

	/** The user actions received (/user/userAction.json and sign-ins): actionType, mac, guestId, time. */
	public List<JSONObject> userActions() {
		synchronized (store) {
			return new ArrayList<JSONObject>(store.actions);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Wire.Route route;
			Store store;
			synchronized (paths) {
				route = paths.get(path);
				for (Map.Entry<String, Wire.Route> e : paths.entrySet()) {
					if (route == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
						route = e.getValue();
					}
				}
				store = this.store;
			}
			Object answer = null;
			if (route != null) {
				synchronized (store) {
					try {
						Wire.Request request = Wire.read(ex);
						if (route.signed) {
							Wire.checkSign(request);
						}
						answer = route.handler.handle(request);
					} catch (Wire.Refusal refusal) {
						answer = refusal.answer;
					}
					if (answer instanceof JSONObject) {
						JSONObject foot = ((JSONObject) answer).getJSONObject("foot");
						if (foot == null) {
							foot = new JSONObject(true);
							((JSONObject) answer).put("foot", foot);
						}
						foot.putIfAbsent("version", "1.0");
						foot.put("operationTime", store.nowText());
						foot.put("hostName", store.site.getString("hostName"));
					}
				}
			}
			if (answer == null) {
				Protocol.write(ex, 404, "text/plain;charset=UTF-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Wire.reply(ex, answer);
			}
		} catch (Exception e) {
			Protocol.write(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Starts a server on the port given (default 0), prints its address and runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		JjzxServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.url());
		new CountDownLatch(1).await();
	}
}
