package tj;

import java.io.File;
import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.artery.Configuration;

/**
 * 天津药品采购平台 FTP 服务器的替身（stand-in）：Apache FtpServer，监听 localhost 的 tj.ftp.port 端口，
 * 一个账号（tj.ftpstub.username / tj.ftpstub.password，可读写），根目录 tj.ftpstub.root，
 * 其下建好平台的目录 MedBasicInfo、EntBasicInfo、HosBasicInfo、SuppilerBasicInfo、NewOrder、OrderConfirm、ShpOrderWareHouse。
 */
public class TjFtpServer implements ServletContextListener {

	static final String[] FOLDERS = { "MedBasicInfo", "EntBasicInfo", "HosBasicInfo", "SuppilerBasicInfo", "NewOrder",
			"OrderConfirm", "ShpOrderWareHouse" };

	private FtpServer server;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		File root = new File(Configuration.getProperty("tj.ftpstub.root", "target/tjftp"));
		for (String folder : FOLDERS) {
			new File(root, folder).mkdirs();
		}
		try {
			PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
			users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			UserManager userManager = users.createUserManager();
			BaseUser user = new BaseUser();
			user.setName(Configuration.getProperty("tj.ftpstub.username"));
			user.setPassword(Configuration.getProperty("tj.ftpstub.password"));
			user.setHomeDirectory(root.getAbsolutePath());
			user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
			userManager.save(user);
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("localhost");
			listener.setPort(Integer.parseInt(Configuration.getProperty("tj.ftp.port")));
			FtpServerFactory factory = new FtpServerFactory();
			factory.setUserManager(userManager);
			factory.addListener("default", listener.createListener());
			server = factory.createServer();
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("FTP 替身启动失败", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (server != null) {
			server.stop();
		}
	}
}
