package support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.quartz.listeners.JobListenerSupport;

/**
 * 测试用：每次测试运行启动一次程序（嵌入式 Jetty，src/main/webapp 加 stubs/override-web.xml），
 * ERP 库为按 stubs/erp 建出的内存 H2 库（系统属性 db.url 给出时为该库，如 welneria 的 PostgreSQL 库），经本机空闲端口以 HTTP 访问；
 * artery.properties 中指向 http://localhost:8080 的设置改指这个端口。
 */
public final class Program {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections; without it the
	 * data would go with the last closed connection.
	 */
	public static final String DB_URL = System.getProperty("db.url", "jdbc:h2:mem:erp;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");

	private static Server server;
	private static final HttpClient client = HttpClient.newHttpClient();

	private Program() {
	}

	/**
	 * Starts the program on first use; synchronized so concurrent callers start it only once.
	 */
	public static synchronized String url(String path) {
		if (server == null) {
			start();
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/**
	 * 设置中指向本程序（localhost:8080）的地址改指测试用的端口；其他本机端口（localhost:端口、*.port）
	 * 及消息服务器端口也各换成一个空闲端口，几次测试同时运行也互不干扰
	 */
	private static void start() {
		// Set before startup so the program uses the same database the tests query.
		System.setProperty("db.url", DB_URL);
		try (InputStream in = Program.class.getResourceAsStream("/artery.properties")) {
			Map<String, String> ports = new HashMap<String, String>();
			int port = freePort();
			ports.put("8080", String.valueOf(port));
			System.setProperty("org.apache.activemq.AMQ_PORT", String.valueOf(freePort()));
			Properties settings = new Properties();
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String key : settings.stringPropertyNames()) {
				String value = settings.getProperty(key);
				// Keys ending in .port hold a bare number; other values are scanned for every
				// localhost:port.
				Matcher m = Pattern.compile(key.endsWith(".port") ? "^()(\\d+)$" : "(localhost:)(\\d+)").matcher(value);
				StringBuffer moved = new StringBuffer();
				while (m.find()) {
					// The same original port always maps to the same free port, so settings
					// sharing a port still agree; 8080 maps to the program's own port.
					String free = ports.computeIfAbsent(m.group(2), p -> String.valueOf(freePort()));
					m.appendReplacement(moved, m.group(1) + free);
				}
				m.appendTail(moved);
				// A system property given explicitly wins, and unchanged values are not set.
				if (!moved.toString().equals(value) && System.getProperty(key) == null) {
					System.setProperty(key, moved.toString());
				}
			}
			server = new Server(port);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setOverrideDescriptor("stubs/override-web.xml");
			// Classes come from the test classpath first, so tests and the web app use the same
			// classes.
			context.setParentLoaderPriority(true);
			// JSP 页面：由 Jasper 编译（jetty:run 自带）
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new ServletContainerInitializersStarter(context), true);
			// A failing startup throws here instead of leaving an unavailable context behind.
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() {
		// Port 0 lets the OS choose; the socket closes at once so the port can be bound later.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POST 一个请求体，返回应答文本 */
	public static String post(String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url(path)))
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/** 调用 /formservice?service=... */
	public static String service(String service, String body) throws Exception {
		return post("/formservice?service=" + service, body);
	}

	public static Connection db() throws SQLException {
		// Makes sure the program, and with it the database, has been started first.
		url("/");
		return DriverManager.getConnection(DB_URL, System.getProperty("db.user", "sa"), System.getProperty("db.password", ""));
	}

	/** 在 ERP 库中执行若干语句 */
	public static void sql(String... statements) throws SQLException {
		try (Connection conn = db(); Statement st = conn.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** 查询结果的第一列，每行一个值 */
	public static List<String> values(String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (Connection conn = db(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	/** 查询结果第一行第一列的值，没有行时为 null */
	public static String value(String sql) throws SQLException {
		List<String> values = values(sql);
		return values.isEmpty() ? null : values.get(0);
	}

	/** 程序启动时建立的 Quartz 调度器 */
	public static Scheduler scheduler() {
		url("/");
		// The name must match the scheduler the program creates at startup.
		return SchedulerRepository.getInstance().lookup("ErpIntegrationScheduler");
	}

	/** 经调度器立即触发一个已登记的任务，等它执行完；任务抛出的异常原样抛出 */
	public static void runJob(String name, String group) throws Exception {
		Scheduler scheduler = scheduler();
		CountDownLatch done = new CountDownLatch(1);
		JobExecutionException[] failure = new JobExecutionException[1];
		// nanoTime makes the listener name unique, so concurrent waits on the same job do not
		// collide.
		String listener = "wait-" + name + System.nanoTime();
		scheduler.addGlobalJobListener(new JobListenerSupport() {
			public String getName() {
				return listener;
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				// The global listener sees every job; only this name and group release the latch.
				if (context.getJobDetail().getName().equals(name) && context.getJobDetail().getGroup().equals(group)) {
					failure[0] = e;
					done.countDown();
				}
			}
		});
		try {
			scheduler.triggerJob(name, group);
			// Gives up after 120 s instead of waiting forever.
			if (!done.await(120, TimeUnit.SECONDS)) {
				throw new IllegalStateException("任务未在时限内结束：" + group + "." + name);
			}
		} finally {
			// Removed even after a timeout, so listeners do not pile up across calls.
			scheduler.removeGlobalJobListener(listener);
		}
		// A failure of the job is rethrown only after waiting for it to finish.
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
