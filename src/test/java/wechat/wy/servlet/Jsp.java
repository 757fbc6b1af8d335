package wechat.wy.servlet;

import java.lang.reflect.Field;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.JarScanner;
import org.apache.tomcat.SimpleInstanceManager;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import support.Program;

/**
 * 测试用：support.Program 启动的 Jetty 不做 JSP 的初始化（jetty:run 由注解配置做），
 * 这里给运行中的程序补上 Jasper 的初始化，servlet 转去的 JSP 页面才能编译、显示；已初始化时什么也不做
 */
final class Jsp {

	private Jsp() {
	}

	static synchronized void enable() throws Exception {
		Program.url("/");
		Field field = Program.class.getDeclaredField("server");
		field.setAccessible(true);
		WebAppContext context = (WebAppContext) ((Server) field.get(null)).getHandler();
		if (context.getAttribute(InstanceManager.class.getName()) == null) {
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			// 页面不用标签库：不扫描类路径上的 jar
			StandardJarScanner scanner = new StandardJarScanner();
			scanner.setScanClassPath(false);
			context.setAttribute(JarScanner.class.getName(), scanner);
			new JettyJasperInitializer().onStartup(null, context.getServletContext());
		}
	}
}
