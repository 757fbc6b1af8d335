/*
 * Reads one row of carrier settings for an enterprise and organisation from waybillcfg, choosing
 * the column set by carrier type. It returns the row as JSON, or null when the query throws
 * SQLException, and closes the connection whenever one was opened.
 */
package milavan.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * @see   操作表,和数据相关
 */
public class DMLUtil {

    /**
     * @see   按组织查询物流配置
     * type 1 圆通(ytoapiurl,ytoparternid,ytoclientid,ytocustomerid)
     * type 2 顺丰(sfapiurl,sfcustid,sfclientcode,sfcheckword)
     */
    public static JSONObject findConfigByOrgid(String orgid, int type, String entid) {
        Database dbc = null;
        JSONObject config = null;
        try {
            dbc = new Database();
            // Any type other than 1, such as 0 or 3, selects the second column set.
            String columns = type == 1 ? "ytoapiurl,ytoparternid,ytoclientid,ytocustomerid"
                    : "sfapiurl,sfcustid,sfclientcode,sfcheckword";
            String sql = "select " + columns + " from waybillcfg where entid = ? and orgid = ?";
            config = DBUtil.queryJSONObject(dbc, sql, entid, orgid);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return config;
    }
}
