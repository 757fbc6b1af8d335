package erp;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.artery.Configuration;

/**
 * 客户 ERP 数据库的替身（stand-in）：程序启动时，在 db.url 指向的 H2 库中清空旧对象，
 * 再按文件名顺序执行 erp.scripts 目录（默认 stubs/erp）下的 *.sql，建表和存储过程。
 */
public class ErpDatabase implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String url = Configuration.getProperty("db.url");
		if (!url.startsWith("jdbc:h2:")) {
			return;
		}
		File[] scripts = new File(Configuration.getProperty("erp.scripts", "stubs/erp"))
				.listFiles((dir, name) -> name.endsWith(".sql") && !name.endsWith("-postgresql.sql"));
		Arrays.sort(scripts);
		try (Connection conn = DriverManager.getConnection(url, Configuration.getProperty("db.user", ""),
				Configuration.getProperty("db.password", "")); Statement st = conn.createStatement()) {
			st.execute("DROP ALL OBJECTS");
			for (File script : scripts) {
				st.execute("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
			}
		} catch (SQLException e) {
			throw new IllegalStateException("ERP 库初始化失败", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
