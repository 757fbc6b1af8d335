/*
 * Saves incoming JSON records into HIS_GOODSDOC and HIS_PURORDER, and reads HIS_SALEOUT bills back
 * as JSON. The save methods read a table's column names from result-set metadata and keep only the
 * parameters whose lowercase name matches a column. They then delete any existing row with the
 * same key and insert a parameterised row. The read path first picks distinct bill codes in a
 * lastdatetime window, then loads each code's header fields and all other columns as detail rows.
 * saveGoods, saveOrders and findBillByBillcode each open a Database and close it in finally.
 */
package norbezo.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMLUtil {

  /**
   * Reads the column names of tableName, upper-cased, from the metadata of a TOP 0 query, which
   * returns no rows. The dbc argument is replaced by a new Database that this method closes
   * itself, so the caller's connection stays open. On any exception the list built so far is
   * returned, possibly empty.
   */
  public static List<String> findGoodsColums(String tableName, Database dbc) {
    String querySql = null;
    ResultSet resultSet = null;
    ResultSetMetaData data = null;
    List<String> columNames = null;
    try {
      columNames = new ArrayList<String>();
      dbc = new Database();
      querySql = new StringBuilder("select top 0 * from ").append(tableName).toString();
      resultSet = dbc.executeQuery(querySql);
      data = resultSet.getMetaData();
      columNames = new ArrayList<String>();
      int colums = data.getColumnCount();
      for (int i = 1; i <= colums; i++) {
        columNames.add(data.getColumnName(i).toUpperCase());
      }
      return columNames;
    }catch(Exception e){
      e.printStackTrace();
      return columNames;
    }finally {
      if(dbc!=null){
        dbc.close();
      }
    }
  }

  /**
   * 保存新增的商品
   * @param param
   * @return
   */
  public static int saveGoods(JSONObject param) {
    Database dbc = null;
    String sql1 = "";
    String sql2 = "";
    int rows = 0;
    try {
      dbc = new Database();
      // Deleting any row with the same his_goodscode first makes the insert act as a replace;
      // getString throws a JSONException, which is not caught here, if the key is missing.
      sql1 = "delete from HIS_GOODSDOC where his_goodscode = ?";
      DBUtil.update(dbc,sql1,new Object[]{param.getString("his_goodscode")});
      List<String> colums = findGoodsColums("his_goodsdoc",dbc);//找到字段集合
      List<String> keys = new ArrayList<String>();//存放接口传参需要的字段名
      List<Object> values = new ArrayList<Object>();//存放接口传参需要的字段值
      // Metadata names are upper case, so each is lowered to match the JSON keys. Example: columns
      // [HIS_GOODSCODE, NAME, SPEC] with param {his_goodscode:"A1", name:"x", extra:1} keep
      // HIS_GOODSCODE and NAME, and extra is ignored. Every value is bound as its String.valueOf
      // text.
      for(int i=0;i<colums.size();i++){
        if(param.has(colums.get(i).toLowerCase())){
          keys.add(colums.get(i));
          values.add(String.valueOf(param.get(colums.get(i).toLowerCase())));
        }
      }
      //拼接sql
      sql2="insert into HIS_GOODSDOC (";
      // Joins the kept column names with commas; the example above yields "insert into
      // HIS_GOODSDOC (HIS_GOODSCODE,NAME) values".
      for(int i=0;i<keys.size();i++){
        sql2 = sql2 + keys.get(i);
        if(i == keys.size()-1){
          sql2 = sql2 + ") values";
        }else{
          sql2 = sql2 + ",";
        }
      }
      sql2 = sql2+" (";
      // Adds one placeholder per value, so the example ends in " (?,?)" and values.toArray() binds
      // in the same column order.
      for(int i=0;i<values.size();i++){
        sql2 = sql2 + "?";
        if(i==values.size()-1){
          sql2 = sql2 + ")";
        }else{
          sql2 = sql2 + ",";
        }
      }
      // rows is the count the insert reports; it stays 0 if any SQLException occurs, including one
      // from the delete.
      rows = DBUtil.update(dbc,sql2,values.toArray());
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if(dbc!=null){
        dbc.close();
      }
    }
    return rows;
  }


  /**
   * 保存新增的订单
   * @param param
   * @return
   */
  public static int saveOrders(JSONObject param) {
    Database dbc = null;
    String sql1 = "";
    String sql2 = "";
    int rows = 0;
    try {
      dbc = new Database();
      // Existing rows matching both his_billcode and his_goodscode are removed so the insert
      // replaces them. The same column matching and SQL building as in saveGoods then follow,
      // against HIS_PURORDER.
      sql1 = "delete from HIS_PURORDER where his_billcode = ? and his_goodscode = ?";
      DBUtil.update(dbc,sql1,new Object[]{param.getString("his_billcode"),param.getString("his_goodscode")});
      List<String> colums = findGoodsColums("HIS_PURORDER",dbc);//找到字段集合
      List<String> keys = new ArrayList<String>();//存放接口传参需要的字段名
      List<Object> values = new ArrayList<Object>();//存放接口传参需要的字段值
      for(int i=0;i<colums.size();i++){
        if(param.has(colums.get(i).toLowerCase())){
          keys.add(colums.get(i));
          values.add(String.valueOf(param.get(colums.get(i).toLowerCase())));
        }
      }
      //拼接sql
      sql2="insert into HIS_PURORDER (";
      for(int i=0;i<keys.size();i++){
        sql2 = sql2 + keys.get(i);
        if(i == keys.size()-1){
          sql2 = sql2 + ") values";
        }else{
          sql2 = sql2 + ",";
        }
      }
      sql2 = sql2+" (";
      for(int i=0;i<values.size();i++){
        sql2 = sql2 + "?";
        if(i==values.size()-1){
          sql2 = sql2 + ")";
        }else{
          sql2 = sql2 + ",";
        }
      }
      rows = DBUtil.update(dbc,sql2,values.toArray());
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if(dbc!=null){
        dbc.close();
      }
    }
    return rows;
  }


  /**
   * Selects distinct HIS_SALEOUT bill codes whose lastdatetime lies in the half-open window from
   * params' lastdatetime up to nowdate. The four if blocks test key presence, and exactly one of
   * them runs. A key that is present but empty adds no filter. Returns an empty list on
   * SQLException.
   */
  public static  List<String> findBillCodeByLastdatetime(JSONObject params,Database dbc){
    List<String> billCodes = new ArrayList<String>();
    try{
      //有单号,有HISbillcode
      if(params.has("billcode") && params.has("his_billcode")!=false) {
        String sql = "select distinct billcode from HIS_SALEOUT where lastdatetime >= ? and lastdatetime < ?";
        //有his_billcode
        if(params.getString("his_billcode") != null && !"".equals(params.getString("his_billcode")) && params.getString("billcode")!=null && !"".equals(params.getString("billcode"))){
          sql = sql + " and billcode = ? and his_billcode = ?";
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"),params.getString("billcode"),params.getString("his_billcode"));
        } else {
          //无his_billcode
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"));
        }
      }
      //无单号,上次查询时间,有HISbillcode
      if(!params.has("billcode") && params.has("his_billcode")) {
        String sql = "select distinct billcode from HIS_SALEOUT where lastdatetime >= ? and lastdatetime < ?";
        //有his_billcode
        if(params.getString("his_billcode") != null && !"".equals(params.getString("his_billcode"))){
          sql = sql + " and his_billcode = ?";
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"),params.getString("his_billcode"));
        } else {
          //无his_billcode
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"));
        }
      }
      //有单号,上次查询时间,无HISbillcode
      if(params.has("billcode") && !params.has("his_billcode")) {
        String sql = "select distinct billcode from HIS_SALEOUT where lastdatetime >= ? and lastdatetime < ?";
        //有billcode
        if(params.getString("billcode") != null && !"".equals(params.getString("billcode"))){
          sql = sql + " and billcode = ?";
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"),params.getString("billcode"));
        } else {
          //无billcode
          billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"));
        }
      }
      //无单号,上次查询时间,无HISbillcode
      if(!params.has("billcode") && !params.has("his_billcode")) {
        String sql = "select distinct billcode from HIS_SALEOUT where lastdatetime >= ? and lastdatetime < ?";
        // With neither key present, every bill code in the window is returned.
        billCodes = DataBaseUtil.queryList(dbc, sql, String.class, params.getString("lastdatetime"),params.getString("nowdate"));
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return billCodes;
  }
  public static void main(String[] args) {
  }
  /**
   * Returns {"result": {code, lastdatetime, info}, "orders": [{order, detail}]} for the bills
   * found by findBillCodeByLastdatetime. On success, lastdatetime is params' nowdate, which a
   * caller can send back as the next lastdatetime. On SQLException, code is -1, lastdatetime
   * echoes the input and orders is empty.
   */
  public static String findBillByBillcode(JSONObject params) {
    Database dbc = null;
    JSONObject main = null;
    JSONObject result = null;
    JSONArray orders = null;
    try {
      main = new JSONObject();
      result = new JSONObject();
      orders = new JSONArray();
      dbc = new Database();
      List<String> billCodes = findBillCodeByLastdatetime(params,dbc);
      List<String> colums = findGoodsColums("HIS_SALEOUT",dbc);
      String sql1 = "select billcode,dates,ontime from HIS_SALEOUT where billCode = ?";
      String sql2 = "select  ";
      // The detail query selects every column except billcode, dates and ontime, which the header
      // query reads. Example: columns [BILLCODE, QTY, DATES] leave "select  QTY," because the last
      // column is skipped and never appends the FROM clause.
      for(int i=0;i<colums.size();i++){
        if(!"billcode".equalsIgnoreCase(colums.get(i)) && !"dates".equalsIgnoreCase(colums.get(i)) && !"ontime".equalsIgnoreCase(colums.get(i))) {
          sql2 = sql2 + colums.get(i);
          if (i == colums.size()-1) {
            sql2 = sql2 + " from HIS_SALEOUT where billcode = ?";
          } else {
            sql2 = sql2 + ",";
          }
        }
      }
      // Covers the case where the last column was one of the three excluded ones: the trailing
      // comma is swapped for the FROM clause, giving "select  QTY from HIS_SALEOUT where billcode
      // = ?".
      if (sql2.endsWith(",")) {
        sql2 = sql2.substring(0, sql2.length() - 1) + " from HIS_SALEOUT where billcode = ?";
      }
      // Each bill gives one header object and an array of all its rows, kept in the order of
      // billCodes.
      for (int i = 0; i < billCodes.size(); i++) {
        JSONObject billInfo = new JSONObject();
        JSONObject hz = DataBaseUtil.queryJSONObject(dbc, sql1, billCodes.get(i));
        JSONArray mx = DataBaseUtil.queryJSONArray(dbc, sql2, billCodes.get(i));
        billInfo.put("order", hz);
        billInfo.put("detail", mx);
        orders.put(billInfo);
      }
      result.put("code", 1);
      result.put("lastdatetime", params.getString("nowdate"));
      result.put("info", "获取订单成功");
      main.put("result", result);
      main.put("orders", orders);
    }catch(SQLException e){
      result.put("code", -1);
      result.put("lastdatetime", params.getString("lastdatetime"));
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
