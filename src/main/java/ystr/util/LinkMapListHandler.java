package ystr.util;

import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 查询结果转为 List<Map>，每行的 Map 按查询的列序保存（列名不分大小写）
 */
public class LinkMapListHandler extends MapListHandler {
}
