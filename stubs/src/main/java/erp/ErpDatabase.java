package erp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * db.url 指向 PostgreSQL 时（welneria 的 Oracle 过程的替身库）改为执行其中的 *-postgresql.sql。
 */
public class ErpDatabase implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String url = Configuration.getProperty("db.url");
		boolean pg = url.startsWith("jdbc:postgresql:");
		if (!url.startsWith("jdbc:h2:") && !pg) {
			return;
		}
		File[] scripts = new File(Configuration.getProperty("erp.scripts", "stubs/erp"))
				.listFiles((dir, name) -> name.endsWith(".sql") && name.endsWith("-postgresql.sql") == pg);
		Arrays.sort(scripts);
		try (Connection conn = DriverManager.getConnection(url, Configuration.getProperty("db.user", ""),
				Configuration.getProperty("db.password", "")); Statement st = conn.createStatement()) {
			if (!pg) {
				st.execute("DROP ALL OBJECTS");
			}
			for (File script : scripts) {
				st.execute(pg ? new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)
						: "RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
			}
		} catch (SQLException | IOException e) {
			throw new IllegalStateException("ERP 库初始化失败", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
