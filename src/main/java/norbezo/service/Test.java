/*
 * Builds a JSON string of recent sale orders and prints it from main. It takes up to five bill
 * codes from saleordermt, then loads each bill's header row and its detail rows (joined on
 * billno). The last header's sysdates is reported as lastdatetime. Both steps share one Database,
 * which is closed in the finally block.
 */
package norbezo.service;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Test {
    public static void main(String[] args) {
        System.out.println(findBillByBillcode());
    }

    /**
     * Returns at most five bill codes, in whatever order the database yields, since TOP 5 has no
     * ORDER BY; on SQLException it prints the trace and returns the empty list.
     */
    public static List<String> findBillCodeByLastdatetime(Database dbc) {
        List<String> billCode = new ArrayList<>();
        try {
            String sql = "select top 5 billcode from saleordermt";
            billCode = DBUtil.queryList(dbc,sql,String.class,new Object[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return billCode;
    }

    public static String findBillByBillcode() {
        Database dbc = null;
        JSONObject main = null;
        JSONObject result = null;
        JSONArray orders = null;
        String newLast = "";
        try {
            main = new JSONObject();
            result = new JSONObject();
            orders = new JSONArray();
            dbc = new Database();
            // The list comes from the same dbc, so every query in this method runs on one Database
            // that is closed once in finally.
            List<String> billCode = findBillCodeByLastdatetime(dbc);
            String sql1 = "select * from saleordermt where billCode = ?";
            String sql2 = "select a.* from saleorderdt a,saleordermt b where a.billno = b.billno and b.billcode = ?";
            // Each iteration appends one {"order": header, "detail": rows} object to orders, so
            // the array keeps the order of billCode.
            for (int i = 0; i < billCode.size(); i++) {
                JSONObject billInfo = new JSONObject();
                JSONObject hz = DBUtil.queryJSONObject(dbc, sql1, new Object[]{billCode.get(i)});
                JSONArray mx = DBUtil.queryJSONArray(dbc, sql2, new Object[]{billCode.get(i)});
                billInfo.put("order", hz);
                billInfo.put("detail", mx);
                orders.put(billInfo);
                // Only the last bill's sysdates becomes lastdatetime; with no codes the loop never
                // runs and lastdatetime stays the empty string.
                if (i == billCode.size() - 1) {
                    newLast = hz.getString("sysdates");
                }
            }
            result.put("code", 1);
            result.put("lastdatetime", newLast);
            result.put("info", "获取订单成功");
            main.put("result", result);
            main.put("orders", orders);
        }catch(SQLException e){
            result.put("code", 1);
            result.put("lastdatetime", newLast);
            result.put("info", e.getMessage());
            main.put("result", result);
            main.put("orders", new JSONArray());
            e.printStackTrace();
            return main.toString();
        }finally {
            if(dbc!=null){
                dbc.close();
            }
        }

        return main.toString();
    }

    }
