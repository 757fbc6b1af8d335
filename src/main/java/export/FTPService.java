/*
 * Wraps one commons-net FTPClient per instance. Set host, username and password, call Open, then
 * list, download, upload or delete, and finish with Close. Every transfer relies on the connection
 * and modes that Open sets up, so calls made before a successful Open fail inside the client.
 * Failed downloads, uploads and deletes throw with the server's reply text.
 */
package export;

import com.artery.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 天津药品采购平台FTP：登录、列目录、下载、上传、删除文件。
 * 端口取配置 tj.ftp.port（默认21）。
 */
public class FTPService {

	public String host = "";
	public String username = "";
	public String password = "";

	FTPClient ftp = new FTPClient();

	/**
	 * 连接并登录，成功返回true
	 */
	public boolean Open() throws Exception {
		ftp.setControlEncoding("UTF-8");
		// A non-numeric port setting makes parseInt throw before any connection is tried.
		ftp.connect(host, Integer.parseInt(Configuration.getProperty("tj.ftp.port", "21")));
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			return false;
		}
		if (!ftp.login(username, password)) {
			ftp.disconnect();
			return false;
		}
		// Passive mode and binary type are set only after login, so every later transfer copies
		// bytes unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return true;
	}

	public void Close() throws Exception {
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	/**
	 * 目录下的文件
	 */
	public FTPFile[] getFiles(String dir) throws Exception {
		// The filter drops directories and links and keeps regular files only.
		return ftp.listFiles(dir, f -> f != null && f.isFile());
	}

	/**
	 * 下载远程文件到本地
	 */
	public void Download(String remote, String local) throws Exception {
		File file = new File(local);
		// local must contain a directory part, because getParentFile returns null for a bare file
		// name.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			if (!ftp.retrieveFile(remote, out)) {
				throw new Exception("下载" + remote + "失败：" + ftp.getReplyString());
			}
		}
	}

	/**
	 * 文件名
	 */
	public String getFile(FTPFile file) throws Exception {
		return file.getName();
	}

	public void deleteFile(String remote) throws Exception {
		if (!ftp.deleteFile(remote)) {
			throw new Exception("删除" + remote + "失败：" + ftp.getReplyString());
		}
	}

	/**
	 * 上传本地文件到远程目录
	 */
	public void Upload(String local, String remoteDir) throws Exception {
		File file = new File(local);
		try (InputStream in = new FileInputStream(file)) {
			if (!ftp.storeFile(remoteDir + "/" + file.getName(), in)) {
				throw new Exception("上传" + local + "失败：" + ftp.getReplyString());
			}
		}
	}
}
