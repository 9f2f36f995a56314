// Stand-in for the clinic's web server (http and https://www.clinicapp.example/android/*.php),
// JDK only.
// It answers each tag that UserFunctions posts from the data files in its folder (news.tsv,
// services.tsv, clinics.tsv), appends the appointments and questions it is sent to a file, and
// serves any other GET from its data folder (the pictures that news and pushes name).
// Start: java stubs/server/clinic/ClinicServer.java PORT TLS_PORT [DATA_DIR] [RECEIVED_FILE]
// The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
// -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=TLS_PORT, trusting the certificate in clinic.p12
// (made with keytool -genkeypair -keyalg EC -dname CN=www.clinicapp.example
// -ext SAN=dns:www.clinicapp.example -validity 36500 -storetype PKCS12 -storepass stand-in).
package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ClinicServer {
	/** The password of the key store clinic.p12. */
	public static final String KEY_PASSWORD = "stand-in";
	private static final String[] CLINIC_KEYS = { "clinicid", "city", "area", "address", "phone",
			"latitude", "longitude" };

	private final Path data;
	private final Path received;

	private ClinicServer(Path data, Path received) {
		this.data = data.toAbsolutePath().normalize();
		this.received = received;
	}

	public static HttpServer start(int port, Path data, Path received) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ClinicServer(data, received)::handle);
		server.start();
		return server;
	}

	/**
	 * Serves the same answers over TLS with the key in keyStore, behind a proxy at port that
	 * tunnels each CONNECT to it; closing the returned socket stops both.
	 */
	public static ServerSocket startTls(int port, Path data, Path received, Path keyStore)
			throws IOException, GeneralSecurityException {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keyStore.toFile(), KEY_PASSWORD.toCharArray()),
				KEY_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new ClinicServer(data, received)::handle);
		server.start();
		ServerSocket proxy = new ServerSocket();
		proxy.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
				}
			} catch (IOException closed) {
				server.stop(0);
			}
		}).start();
		return proxy;
	}

	/** Answers the client's CONNECT, then carries its bytes to and from the TLS server at port. */
	private static void tunnel(Socket client, int port) {
		try (client; Socket server = new Socket("127.0.0.1", port)) {
			InputStream in = client.getInputStream();
			for (int last = 0, b = 0; last != 0x0d0a0d0a && b >= 0; last = last << 8 | b) {
				b = in.read();
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			new Thread(() -> {
				try (client) {
					server.getInputStream().transferTo(client.getOutputStream());
				} catch (IOException closed) {
					// the client or the server hung up
				}
			}).start();
			in.transferTo(server.getOutputStream());
		} catch (IOException closed) {
			// the client or the server hung up
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		Path data = Paths.get(args.length > 2 ? args[2] : "stubs/data");
		Path received = Paths.get(args.length > 3 ? args[3] : "stubs/received.txt");
		start(Integer.parseInt(args[0]), data, received);
		startTls(Integer.parseInt(args[1]), data, received, Paths.get("stubs/server/clinic.p12"));
		System.out.println("Clinic stand-in listening on 127.0.0.1:" + args[0] + " and, for TLS, :" + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer = null;
		byte[] body = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = new LinkedHashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], UTF_8),
						URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", UTF_8));
			}
			answer = answer(path, form);
			body = answer == null ? null : answer.getBytes(UTF_8);
		} else {
			Path file = data.resolve(path.substring(1)).normalize();
			if (file.startsWith(data) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** The JSON answer to a form posted to path, or null for a tag that path does not take. */
	private String answer(String path, Map<String, String> form) throws IOException {
		List<String[]> news = rows("news.tsv");
		List<String[]> clinics = rows("clinics.tsv");
		switch (path + "?" + form.get("tag")) {
		case "/android/makeapp.php?MakeApp":
		case "/android/askexpert.php?AskExpert":
			Files.write(received, List.of(form.toString()), UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
			return "{\"success\":1}";
		case "/android/notification.php?Notification":
			int total = news.size();
			boolean more = total > Integer.parseInt(form.get("newscount"));
			return "{\"success\":" + (more ? 1 : 0) + ",\"totalnewscount\":" + total
					+ ",\"latestnews\":" + quote(total > 0 ? news.get(0)[0] : "") + "}";
		case "/android/notification.php?NewsList":
			return "{\"success\":1,\"newsarray\":" + array(news, "content", "img_url") + "}";
		case "/android/clinics.php?CityList":
			return "{\"success\":1,\"cityarray\":" + array(clinics.stream().map(c -> c[1]).distinct()
					.map(city -> new String[] { city }).collect(Collectors.toList()), "city") + "}";
		case "/android/clinics.php?ClinicList":
			return "{\"success\":1,\"clinicarray\":" + array(clinics.stream()
					.filter(c -> c[1].equals(form.get("cityname"))).collect(Collectors.toList()),
					CLINIC_KEYS) + "}";
		case "/android/clinics.php?BranchList":
			return "{\"success\":1,\"brancharray\":" + array(clinics.stream().map(c -> new String[] {
					c[1], c[2] }).collect(Collectors.toList()), "city", "area") + "}";
		case "/android/services.php?ServiceDetail":
			for (String[] service : rows("services.tsv")) {
				if (service[0].equals(form.get("servicename"))) {
					return "{\"success\":1,\"servicedetail\":" + quote(service[1]) + "}";
				}
			}
			return "{\"success\":0}";
		default:
			return null;
		}
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file), UTF_8)) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	/** Rows as JSON objects under keys; a row's missing or empty last columns are left out. */
	private static String array(List<String[]> rows, String... keys) {
		return rows.stream().map(row -> {
			List<String> fields = new ArrayList<>();
			for (int i = 0; i < keys.length && i < row.length; i++) {
				if (!row[i].isEmpty()) {
					fields.add(quote(keys[i]) + ":" + quote(row[i]));
				}
			}
			return "{" + String.join(",", fields) + "}";
		}).collect(Collectors.joining(",", "[", "]"));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
