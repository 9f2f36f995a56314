// Stand-in for the clinic's web server (http://www.clinicapp.example/android/*.php), JDK only.
// It answers each tag that UserFunctions posts from the data files in its folder (news.tsv,
// services.tsv, clinics.tsv), appends the appointments and questions it is sent to a file, and
// serves any other GET from its data folder (the pictures that news and pushes name).
// Start: java stubs/server/clinic/ClinicServer.java PORT [DATA_DIR] [RECEIVED_FILE]
// The app reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ClinicServer {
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

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data"),
				Paths.get(args.length > 2 ? args[2] : "stubs/received.txt"));
		System.out.println("Clinic stand-in listening on 127.0.0.1:" + args[0]);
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
