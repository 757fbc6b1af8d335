package dzbq;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.artery.Configuration;

/**
 * 电子价签控制器（中科金联 ZKJL）的替身（stand-in）：程序启动时在设置 dzbq.port（原为 8600）上监听，
 * 接收 rentavio 发来的价签帧（"T" + 编号 + "," + 数据字节数 + 数据 + 灯色 + 亮灯 + 声音，GBK），
 * 逐帧记下“编号,数据,灯色”，frames() 取回。控制器不应答。
 */
public class LabelController implements ServletContextListener {

	private static final List<String> frames = new ArrayList<String>();
	private ServerSocket server;

	public static List<String> frames() {
		synchronized (frames) {
			return new ArrayList<String>(frames);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			server = new ServerSocket(Integer.parseInt(Configuration.getProperty("dzbq.port", "8600")));
		} catch (IOException e) {
			throw new IllegalStateException("价签控制器替身启动失败", e);
		}
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Thread reader = new Thread(() -> read(socket), "dzbq-controller");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "dzbq-controller-accept");
		accept.setDaemon(true);
		accept.start();
	}

	private static void read(Socket socket) {
		try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
			while (true) {
				if (in.readByte() != 'T') {
					continue;
				}
				StringBuilder id = new StringBuilder();
				for (int b; (b = in.readByte()) != ',';) {
					id.append((char) b);
				}
				byte[] data = new byte[in.readUnsignedByte()];
				in.readFully(data);
				char light = (char) in.readByte();
				in.readByte();
				in.readByte();
				synchronized (frames) {
					frames.add(id + "," + new String(data, "GBK") + "," + light);
				}
			}
		} catch (IOException e) {
			// 连接关闭
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
