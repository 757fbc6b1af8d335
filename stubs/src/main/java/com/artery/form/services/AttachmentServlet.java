package com.artery.form.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.artery.Configuration;

/**
 * Artery 附件下载的替身（stand-in），/attachment/<附件号>_<任意文字>：送出 Attachment 存下的该号附件
 * （在 attachment.dir 下各单位的目录中找文件名以“附件号_”开头的文件）。
 */
public class AttachmentServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = String.valueOf(request.getPathInfo()).substring(1);
		String prefix = name.substring(0, name.indexOf('_') + 1);
		File[] dirs = new File(Configuration.getProperty("attachment.dir", "target/attachments")).listFiles(File::isDirectory);
		for (File dir : dirs == null || prefix.isEmpty() ? new File[0] : dirs) {
			for (File file : dir.listFiles()) {
				if (file.getName().startsWith(prefix)) {
					Files.copy(file.toPath(), response.getOutputStream());
					return;
				}
			}
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}
}
