package com.artery.form.services;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.SQLException;

import com.artery.Configuration;
import com.artery.db.Database;

/**
 * Artery 附件服务的替身（stand-in）：附件存放在配置 attachment.dir 下按单位分的目录里，
 * 文件名以附件号开头。
 */
public class Attachment {

	public static class Place {
		private File dir;

		public Place(File dir) {
			this.dir = dir;
		}
	}

	public static Place getCurrentPlace(Database dbc, String entid) throws SQLException {
		return new Place(new File(Configuration.getProperty("attachment.dir", "target/attachments"), entid));
	}

	public synchronized int writeStream(Place place, InputStream in, String fileName, Database dbc, String ownerTable,
			String ownerField, String entid, long size, boolean compress, Object extra) throws Exception {
		place.dir.mkdirs();
		int id = 1;
		for (String name : place.dir.list()) {
			id = Math.max(id, Integer.parseInt(name.substring(0, name.indexOf('_'))) + 1);
		}
		Files.copy(in, new File(place.dir, id + "_" + fileName).toPath());
		return id;
	}
}
