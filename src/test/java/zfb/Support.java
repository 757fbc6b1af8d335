/*
 * Shared helpers for the zfb tests. They set up data on this program: an enterprise row in entdoc,
 * attachment files on disk, and a card template built through zfbcard.createCard. They also drive
 * the Alipay stub: they load users into it and read back the gateway calls it recorded. authorise
 * chains ent, the createAuthUrl service and two non-following GETs, so the stub's redirect and
 * this program's callback both run before the stored token is read. One static HttpClient serves
 * get and multipart. await polls a query because queue consumers write their results
 * asynchronously.
 */
package zfb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Program;

/** 测试用（zfb、cloud、local、belvavel）：企业与附件的资料、支付宝替身的用户与收到的调用、不跟随转向的 GET、multipart 请求 */
public final class Support {

	/**
	 * HttpClient.newHttpClient uses the NEVER redirect policy, so a 3xx comes back as is and
	 * callers can read its Location header.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	private Support() {
	}

	/** 云端登记一个企业（云端帐套号 C-<entid>），企业端地址即本程序 */
	public static void ent(String entid) throws Exception {
		// The cloud account id is "C-" plus the plain id, and useentid keeps the plain id. enturl
		// is this program's own base URL, so calls meant for the enterprise side come back here.
		Program.sql("insert into entdoc(entid, useentid, enturl) values('C-" + entid + "', '" + entid + "', '" + Program.url("") + "')");
	}

	/** 企业经支付宝授权页授权本应用（回调 AuthCallBack），返回存下的应用授权令牌 */
	public static String authorise(String entid) throws Exception {
		ent(entid);
		get(get(Program.service("zfbcard.createAuthUrl", "{\"entid\":\"" + entid + "\"}")).headers().firstValue("Location").get());
		return Program.value("select EntZfbAuthCode from entdoc where useentid = '" + entid + "'");
	}

	/** 存一个附件（Artery 附件目录 <单位>/<附件号>_<文件名>），返回其内容 */
	public static byte[] attachment(String ent, String name) throws Exception {
		// Content is "图片 " plus the name in UTF-8, so each file's bytes differ by name and tests
		// can compare them exactly.
		byte[] content = ("图片 " + name).getBytes(StandardCharsets.UTF_8);
		// Relative to the working directory: target/attachments/<ent>/<name>. createDirectories
		// accepts folders that already exist, and Files.write overwrites an existing file.
		Path file = Path.of("target/attachments", ent, name);
		Files.createDirectories(file.getParent());
		Files.write(file, content);
		return content;
	}

	/** 经 zfbcard.createCard 建一个会员卡模板，返回模板号 */
	public static String template(String entid) throws Exception {
		// The file is always stored under unit ZT, whatever entid is. The background is passed as
		// a full URL on this program, not as a bare file name.
		attachment("ZT", "9000_背景.png");
		JSONObject reply = new JSONObject(Program.service("zfbcard.createCard", "{\"entid\":\"" + entid + "\",\"requestId\":\"" + entid
				+ "\",\"cardType\":\"OUT_MEMBER_CARD\",\"bizNoPrefix\":\"vip\",\"bizNoSuffixLen\":\"8\",\"writeOffType\":\"barcode\","
				+ "\"templateStyleInfo\":{\"cardShowName\":\"金卡\",\"background\":\"" + Program.url("/attachment/9000_.png") + "\"}}"));
		// Code 0 is the only reply accepted; any other code fails the calling test here.
		assertEquals(0, reply.getInt("code"));
		return reply.getString("zfbcardtype");
	}

	/** 支付宝替身存入一个用户 */
	public static void user(String json) throws Exception {
		Program.post("/stub/alipay/data/user", json);
	}

	/** 支付宝替身最近收到的某接口调用 {method, auth_token, app_auth_token, biz_content, answer} */
	public static JSONObject last(String method) throws Exception {
		// The stub lists calls in arrival order, so scanning from the end finds the newest one.
		// The result is null when that method was never called.
		JSONArray received = new JSONArray(Program.post("/stub/alipay/received", ""));
		for (int i = received.length() - 1; i >= 0; i--) {
			if (received.getJSONObject(i).getString("method").equals(method)) {
				return received.getJSONObject(i);
			}
		}
		return null;
	}

	/** GET（url 为全地址或本程序的路径），不跟随转向 */
	public static HttpResponse<byte[]> get(String url) throws Exception {
		// A leading "/" marks a path on this program, resolved through Program.url; anything else
		// is used as an absolute URL.
		URI uri = URI.create(url.startsWith("/") ? Program.url(url) : url);
		return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** multipart/form-data 请求：表单项，及一个文件 */
	public static String multipart(String path, Map<String, String> fields, String fileName, byte[] file) throws Exception {
		// nanoTime makes the boundary differ between calls; the field values and file bytes must
		// not contain it.
		String boundary = "----zfbtest" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The file part is always named "file" and sent as application/octet-stream, after every
		// form field.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		// The closing delimiter is the boundary with a trailing "--", preceded by the CRLF that
		// ends the file bytes.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(Program.url(path)))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/** 等到查询结果为 expected（消息队列的消费者异步处理），最多 20 秒 */
	public static void await(String expected, String sql) throws Exception {
		String value = null;
		// 200 rounds of 100 ms give about 20 seconds. The sleep comes before each query, so even a
		// value that already matches costs 100 ms. The loop stops at the first match.
		for (int i = 0; i < 200 && !expected.equals(value); i++) {
			Thread.sleep(100);
			value = Program.value(sql);
		}
		// On timeout this reports the last value read, with the SQL as the message.
		assertEquals(expected, value, sql);
	}
}
