/*
 * Stand-in for the app's weather server (Main.pref) and for the area-search host (SetupArea.host),
 * which can't be had here. JDK only. It answers what the app asks, each reply computed from the
 * request and the files in its data folder (stubs/server/data):
 *   /weather/getWeather.jsp?addrGet=CODE   seven days from the server's today, "!\r\n", twenty indices
 *   /weather/params/ver.jsp                "flag,latest\nauth\nbase URL" for the versionName sent
 *   /weather/getCity.jsp                   the caller's address, by its IP
 *   /weather/getHuangli.jsp[?date=...]     ten segments joined by <hr>: the date, then fixed lines;
 *                                          the real almanac is not rebuilt
 *   /SearchBox/searchBox?...&keyword=NAME  JSONP with the codes of the places whose names match
 * Replies are GB2312, the search's UTF-8. As an HTTP/1.1 server does, a connection stays open for the
 * next request unless the request says Connection: close or is HTTP/1.0.
 * Alone: java stubs/server/weatherserver/WeatherServer.java PORT [DATA_DIR]
 */
package weatherserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the data folder, skipping blank and # lines: forecast.txt in blocks of nine keyed by the
 * first word, places.txt as IP and address pairs, huangli.txt, and the two version properties. It
 * then binds a loopback socket (port 0 takes a free one) and accepts on a daemon thread, serving
 * each connection on a daemon thread of its own. Each request's query and form body are merged,
 * body values winning, and answer picks the reply by path. The public version fields are read on
 * each request, so setting them takes effect at once. A malformed request ends its connection
 * without a reply.
 */
public class WeatherServer {
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final String WEEKDAYS = "一二三四五六日";

	/** code -> "code name province", seven day lines, index line (forecast.txt). */
	private final Map<String, List<String>> places = new LinkedHashMap<>();
	private final Map<String, String> addresses = new HashMap<>();
	private final List<String> almanac;
	private final ServerSocket socket;
	public String latestVersion;
	public String minimumVersion;

	public WeatherServer(int port, Path data) throws IOException {
		List<String> lines = read(data.resolve("forecast.txt"));
		for (int i = 0; i + 8 < lines.size(); i += 9) {
			places.put(lines.get(i).split(" ")[0], lines.subList(i, i + 9));
		}
		for (String line : read(data.resolve("places.txt"))) {
			String[] ipAddress = line.split(" ");
			addresses.put(ipAddress[0], ipAddress[1]);
		}
		almanac = read(data.resolve("huangli.txt"));
		Properties versions = new Properties();
		versions.load(Files.newBufferedReader(data.resolve("server.properties")));
		latestVersion = versions.getProperty("latest");
		minimumVersion = versions.getProperty("minimum");
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accepter = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					Thread serving = new Thread(() -> serve(client));
					serving.setDaemon(true);
					serving.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accepter.setDaemon(true);
		accepter.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	private static List<String> read(Path file) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) lines.add(line);
		}
		return lines;
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			boolean close = false;
			while (!close) {
				String[] request = readLine(in).split(" ");
				String target = request[1];
				String host = "";
				int length = 0;
				close = request[2].equals("HTTP/1.0");
				for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
					String name = header.substring(0, header.indexOf(':')).trim();
					String value = header.substring(header.indexOf(':') + 1).trim();
					if (name.equalsIgnoreCase("Host")) host = value;
					if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
					if (name.equalsIgnoreCase("Connection")) close = value.equalsIgnoreCase("close");
				}
				int q = target.indexOf('?');
				String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
				Map<String, String> params = form(q < 0 ? "" : target.substring(q + 1));
				params.putAll(form(new String(in.readNBytes(length), StandardCharsets.ISO_8859_1)));
				String body = answer(path, params, host, s.getInetAddress().getHostAddress());
				String head = body == null ? "404 Not Found" : "200 OK";
				boolean search = path.equals("/SearchBox/searchBox");
				byte[] bytes = body == null ? new byte[0] : body.getBytes(search ? StandardCharsets.UTF_8 : GB2312);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 " + head + "\r\nContent-Type: text/plain; charset=" + (search ? "UTF-8" : "GB2312")
						+ "\r\nContent-Length: " + bytes.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(bytes);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// a broken request gets no reply
		}
	}

	/** The reply's text, or null where there is none (404). */
	private String answer(String path, Map<String, String> params, String host, String callerIp) {
		switch (path) {
			case "/weather/getWeather.jsp":
				return forecast(String.valueOf(params.get("addrGet")).replace(".shtml", ""));
			case "/weather/params/ver.jsp":
				String flag = older(String.valueOf(params.get("versionName")), minimumVersion) ? "1" : "0";
				return flag + "," + latestVersion + "\n0\nhttp://" + host;
			case "/weather/getCity.jsp":
				return addresses.get(callerIp);
			case "/weather/getHuangli.jsp":
				return almanac(params.get("date"));
			case "/SearchBox/searchBox":
				return search(String.valueOf(params.get("keyword")), params.getOrDefault("callback", "callback"));
			default:
				return null;
		}
	}

	private static boolean older(String version, String than) {
		try {
			return Double.parseDouble(version) < Double.parseDouble(than);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private String forecast(String code) {
		List<String> place = places.get(code);
		if (place == null) return null;
		StringBuilder reply = new StringBuilder();
		LocalDate today = LocalDate.now();
		for (int i = 0; i < 7; i++) {
			LocalDate date = today.plusDays(i);
			String[] d = place.get(1 + i).split(",");
			reply.append(i + 1).append("~~").append(dayOfMonth(date)).append("~~")
					.append(date.getMonthValue()).append("月").append(date.getDayOfMonth()).append("日")
					.append("~~").append(d[0]).append("~~高温 ").append(d[1]).append("℃~~").append(d[2]).append("~~").append(d[3])
					.append("~~").append(d[4]).append("~~低温 ").append(d[5]).append("℃~~").append(d[6]).append("~~").append(d[7])
					.append("p\r\n");
		}
		return reply.append("!\r\n").append(place.get(8)).toString();
	}

	/** 16日星期三 */
	private static String dayOfMonth(LocalDate date) {
		return date.getDayOfMonth() + "日星期" + WEEKDAYS.charAt(date.getDayOfWeek().getValue() - 1);
	}

	private String almanac(String asked) {
		LocalDate date;
		try {
			date = asked == null ? LocalDate.now() : LocalDate.parse(asked);
		} catch (DateTimeParseException e) {
			return null;
		}
		return date.getYear() + "年" + date.getMonthValue() + "月" + dayOfMonth(date) + "<hr>" + String.join("<hr>", almanac);
	}

	private String search(String keyword, String callback) {
		StringBuilder found = new StringBuilder();
		for (List<String> place : places.values()) {
			String[] codeNameProvince = place.get(0).split(" ");
			if (!keyword.isEmpty() && codeNameProvince[1].contains(keyword)) {
				found.append(found.length() == 0 ? "" : ",").append("{\"n\":\"").append(codeNameProvince[1])
						.append("\",\"i\":\"").append(codeNameProvince[0]).append("\",\"t\":\"").append(codeNameProvince[2]).append("\"}");
			}
		}
		return callback + "({\"i\":[" + found + "]})";
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) throw new IOException("closed");
			if (b != '\r') line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	public static void main(String[] args) throws Exception {
		WeatherServer server = new WeatherServer(Integer.parseInt(args[0]),
				Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("weather server stand-in on http://127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
