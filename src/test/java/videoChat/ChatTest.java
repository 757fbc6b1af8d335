/*
 * Checks the console chat end to end: ChatServer and ChatClient run as separate JVMs on this
 * test's classpath, and their merged output and standard input carry the messages. The server must
 * print its waiting line before the client starts, and each assertion waits for the next line with
 * a given prefix. Both processes are destroyed whatever the outcome.
 */
package videoChat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ChatTest {

	/** 以本测试的类路径另起一个 Java 程序 */
	private static Process start(String mainClass) throws Exception {
		// Uses the java launcher of the JVM running the test, so the children run on the same Java
		// version.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Stderr is merged into stdout so a child's errors cannot fill an unread pipe and block
		// it.
		return new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-DvideoChat.server=localhost", "-cp",
				System.getProperty("java.class.path"), mainClass).redirectErrorStream(true).start();
	}

	/** 读到以 prefix 开头的一行 */
	private static String lineStartingWith(BufferedReader in, String prefix) throws Exception {
		// Blocks until a matching line arrives and skips other lines; returns null only when the
		// process closes its output.
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		return null;
	}

	@Test
	void linesTypedAtTheClientReachTheServerAndItsAnswerComesBack() throws Exception {
		Process server = start("videoChat.ChatServer");
		Process client = null;
		try {
			BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			// Waits for the server to be listening, so the client does not try to connect too
			// early.
			lineStartingWith(serverOut, "等待客户端连接");
			client = start("videoChat.ChatClient");
			BufferedReader clientOut = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("已连接到服务器,请说话", lineStartingWith(clientOut, "已连接"));
			// Autoflush on println sends each typed line to the client right away.
			PrintWriter clientIn = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
			clientIn.println("你好");
			assertEquals("客户端说:你好", lineStartingWith(serverOut, "客户端说"));
			new PrintWriter(server.getOutputStream(), true, StandardCharsets.UTF_8).println("收到");
			assertEquals("服务端说:收到", lineStartingWith(clientOut, "服务端说"));
		} finally {
			server.destroy();
			if (client != null) {
				client.destroy();
			}
		}
	}
}
