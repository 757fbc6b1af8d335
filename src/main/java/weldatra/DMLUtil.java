/*
 * Loads the data for one bill code using SQL templates stored in the waybillsql table. The orderMt
 * template yields one row as an object, the wayBillInfo template yields rows as an array, and
 * columns holding JSON text are then parsed into nested JSON. All four queries share one
 * connection, which is closed in finally. On SQLException the result is an empty object, because
 * both keys are put only after every query succeeds.
 */
package weldatra;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see   操作表,和数据相关
 */
public class DMLUtil {

    /**
     * @see   查询所有表 获取店铺信息
     * orderMt 订单主要信息
     * wayBillInfo 运单信息
     */
    public static JSONObject  findWaybillParam(String billcode){
        Database dbc = null;
        JSONObject result = new JSONObject();
        try {
            dbc = new Database();
            // 单号会拼接进SQL,转义单引号
            String safeBillcode = billcode.replace("'", "''");
            String findSqlMt = "select sqltext from waybillsql where sqltype = 'orderMt'";
            String sqlMt = DBUtil.queryOne(dbc,findSqlMt,String.class);
            // String.replace substitutes every occurrence of the placeholder, not just the first.
            sqlMt = sqlMt.replace(":billcode",safeBillcode);
            JSONObject orderMt = DBUtil.queryJSONObject(dbc,sqlMt);
            String findSqlDt = "select sqltext from waybillsql where sqltype = 'wayBillInfo'";
            String sqlWayBill = DBUtil.queryOne(dbc,findSqlDt,String.class);
            sqlWayBill = sqlWayBill.replace(":billcode",safeBillcode);
            JSONArray orderDt = DBUtil.queryJSONArray(dbc,sqlWayBill);
            parseJson(orderMt);
            for (int i = 0; i < orderDt.length(); i++) {
                parseJson(orderDt.getJSONObject(i));
            }
            result.put("orderMt",orderMt);
            result.put("wayBillInfo",orderDt);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc != null){
                dbc.close();
            }
        }
        return result;
    }

    /**
     * @see   列值为json文本(如 items 物品、receiver_info 收件人、billcodes 订单号)时转为json对象或数组
     */
    private static void parseJson(JSONObject row) {
        // getNames gives null for an empty object, so a null or empty row is left untouched.
        String[] keys = row == null ? null : JSONObject.getNames(row);
        for (int i = 0; keys != null && i < keys.length; i++) {
            String key = keys[i];
            Object value = row.get(key);
            // Detection ignores leading blanks, but text starting with [ or { that is not valid
            // JSON makes the constructor throw.
            if (value instanceof String && ((String) value).trim().startsWith("[")) {
                row.put(key, new JSONArray((String) value));
            } else if (value instanceof String && ((String) value).trim().startsWith("{")) {
                row.put(key, new JSONObject((String) value));
            }
        }
    }
}
