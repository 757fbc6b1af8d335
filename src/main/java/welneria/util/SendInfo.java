/*
 * Copies records between the local database and a remote shop service over HTTP. The send methods
 * read rows through the stored procedure sp_ystrQuery using myQuery or mySubQuery. Those two turn
 * result sets into JSON objects keyed by lowercase column names. The methods post that JSON to a
 * path under the configured ystrEcShopAddress. Most of them then run an sp_ystrExec reset in its
 * own transaction, and only when the reply has retValue true and rstFlag 0. The job entry points
 * guard these calls with static busy flags, and most failures are printed rather than thrown.
 */
package welneria.util;

import com.artery.Configuration;
import com.artery.db.Database;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SendInfo {

	/**
	 * Busy flags, one per job entry point. Each is set before its job runs and cleared in a
	 * finally block, so a call made while the flag is set returns at once, and a failed run does
	 * not block later runs.
	 */
	static boolean isSendExecuting = false;
	static boolean isOrderStatusExecuting = false;
	static boolean isSendStockExecuting = false;
	static boolean isDownloadExecuting = false;

	
	/**
	 * Runs only the complete-CMS send, once.
	 */
	public static void main(String[] args) {
		SendCompleteCms();
	}

	/**
	 * Sends item documents, then return orders, then complete-CMS records, in that order. An
	 * exception in one skips the later ones.
	 */
	public static void Send() {
		if (isSendExecuting)
			return;
		isSendExecuting = true;

		try {
			SendItemDoc();
			SendRetOrder();
			SendCompleteCms();
		} finally {
			isSendExecuting = false;
		}
	}
	
	public static void downloadJob() {
		if (isDownloadExecuting)
			return;
		
		isDownloadExecuting = true;
		try {
			downloadMemberDoc();
		} finally {
			isDownloadExecuting = false;
		}
	}

	public static void SendItemStockJob() {
		if (isSendStockExecuting)
			return;

		isSendStockExecuting = true;

		try {
			SendItemStock();
		} finally {
			isSendStockExecuting = false;
		}
	}
	
	public static void SendOrderStatusJob() {
		if (isOrderStatusExecuting)
			return;

		isOrderStatusExecuting = true;

		try {
			int i = 0;
			// SetOrderStatus returns true only after a reset succeeds, so at most three batches
			// are sent. The loop stops at the first batch that is empty or fails.
			while (i < 3 && SetOrderStatus()) {
				i++;
				System.out.println("SetOrderStatus OK");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			isOrderStatusExecuting = false;
		}
	}

	/**
	 * Asks the shop for member records changed since the lastmodifytime stored locally and hands
	 * the raw reply to ReceiveSrv.receiveDoc. Returns that reply on success and "" when retValue
	 * is false or the rstFlag from receiveDoc is nonzero.
	 */
	public static String downloadMemberDoc() {
	    String lastmodifytime = "";
	    
        int i = 1;
        JSONObject para = null;
        Map<String, Object> par = new HashMap<String, Object>();
        String url = Configuration.getProperty("ystrEcShopAddress", "")
                + "/api/getMemInfo";

        String r = "";
        JSONObject rr = null;
        par.put("action", "downloadMember");
        
        para = myQuery("call sp_ystrQuery(p_action => :action, c_cursor=>:__oracle_cursor)", par, "memInfo");
        System.out.println(para.toString());
        JSONArray list = para.getJSONArray("memInfo");
        // Only the first row is read. With no rows the timestamp is sent as "".
        if (list.size() > 0)
            lastmodifytime = list.getJSONObject(0).getString("lastmodifytime");
        
        JSONObject param = new JSONObject();
        param.put("lastmodifytime", lastmodifytime);
        param.put("memberid", "");
        
        JSONObject params = new JSONObject();
        params.put("memInfo", param);
        
        r = myHttpPost.httpPost(url, params.toString());
        try {
            rr = ReceiveSrv.receiveDoc(r, "tmp_memberDoc", "memInfo");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // retValue is read from the raw reply, but rstFlag comes from the result of receiveDoc.
        if (!JSONObject.fromObject(r).getBoolean("retValue")) {
            System.out.println(rr.toString());
            return "";
        } else {
            if (rr.getInt("rstFlag") != 0) {
                System.out.println(para.toString());
                System.out.println(rr.toString());
                return "";
            }
        }
        
        return r;
	}
	
	/**
	 * Posts item documents page by page, 100 rows per page. When the final reply is successful, it
	 * clears the item-changed markers through resetItemStatusChanged.
	 */
	public static String SendItemDoc() {
		int i = 1;
		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/adjustItemSrv";

		String r = "";
		JSONObject rr = null;
		par.put("action", "adjustItemSrv");
		par.put("pagesize", 100);
		// Pages are numbered from 1. With 250 rows, pages 1 to 3 carry 100, 100 and 50 rows, and
		// page 4 is empty but still posted. The loop also ends early when a reply has a nonzero
		// rstFlag, so rr always holds the reply to the last page posted.
		do {
			par.put("page", i++);
			para = myQuery("call sp_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)", par, "docInfo");
			System.out.println(para.toString());
			r = myHttpPost.httpPost(url, para.toString());
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);

		if (!rr.getBoolean("retValue")) {
			System.out.println(rr.toString());
			return "";
		} else {
			if (rr.getInt("rstFlag") != 0) {
				System.out.println(para.toString());
				System.out.println(rr.toString());
				return "";
			}
		}

		// The reset runs only after every page was accepted. If it fails, it is rolled back, but
		// the method still returns the last reply.
		Database dbcExecSp = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();

			dbcExecSp
					.prepareStatement("call sp_ystrExec(p_gzid => 'resetItemStatusChanged', p_biaoshi => 'resetItemStatusChanged')");
			dbcExecSp.executeUpdate();

			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null)
				dbcExecSp.close();
		}
		return r;
	}

	/**
	 * Same paging and checks as SendItemDoc, for stock rows and the sendItemStock path. On success
	 * it clears markers with resetItemStockChanged.
	 */
	public static String SendItemStock() {
		int i = 1;
		JSONObject para = null;
		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/sendItemStock";

		String r = "";
		JSONObject rr = null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendItemStock");
		par.put("pagesize", 100);
		do {
			par.put("page", i ++);
			para = myQuery("call sp_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)", par, "docInfo");
			System.out.println(para.toString());
			r = myHttpPost.httpPost(url, para.toString());
			System.out.println(r);
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);

		if (!rr.getBoolean("retValue")) {
			System.out.println(rr.toString());
			return "";
		} else {
			if (rr.getInt("rstFlag") != 0) {
				System.out.println(para.toString());
				System.out.println(rr.toString());
				return "";
			}
		}

		Database dbcExecSp = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();

			dbcExecSp
					.prepareStatement("call sp_ystrExec(p_gzid => 'resetItemStockChanged', p_biaoshi => 'resetItemStockChanged')");
			dbcExecSp.executeUpdate();

			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null)
				dbcExecSp.close();
		}
		return r;
	}

	/**
	 * Posts all error orders in one unpaged request and returns the raw reply. The reply is not
	 * checked and nothing is reset.
	 */
	public static String SendErrOrder() {
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "ErrOrder");

		JSONObject para = myQuery(
				"call sp_ystrQuery(p_action => :action, c_cursor=>:__oracle_cursor)",
				par, "docInfo");

		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/errOrderSrv";

		String r = myHttpPost.httpPost(url, para.toString());

		return r;
	}

	/**
	 * Posts the completeCms rows under the node memInfo. The resetCompleteCms reset runs only for
	 * retValue true and rstFlag 0, and "" is returned otherwise.
	 */
	public static String SendCompleteCms() {
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "completeCms");

		JSONObject para = myQuery(
				"call sp_ystrQuery(p_action => :action, c_cursor=>:__oracle_cursor)",
				par, "memInfo");
		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/completeCms";

		String r = myHttpPost.httpPost(url, para.toString());
		JSONObject rr = JSONObject.fromObject(r);

		if (!rr.getBoolean("retValue")) {
			System.out.println(rr.toString());
			return "";
		} else {
			if (rr.getInt("rstFlag") != 0) {
				System.out.println(para.toString());
				System.out.println(rr.toString());
				return "";
			}
		}

		Database dbcExecSp = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();

			dbcExecSp
					.prepareStatement("call sp_ystrExec(p_gzid => 'resetCompleteCms', p_biaoshi => 'resetCompleteCms')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null)
				dbcExecSp.close();
		}
		return r;
	}

	/**
	 * Sends one batch of order statuses, each with its item lines. Returns true only when the
	 * local reset for that batch commits, which lets SendOrderStatusJob keep looping.
	 */
	public static boolean SetOrderStatus() throws SQLException {

		int i = 1;
		JSONObject para = null;
		 JSONObject rr = null;
		 JSONObject retJSON = null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "OrderStatus");

		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/setOrderStatus";

		String sql = "call sp_ystrQuery(p_action => :action, c_cursor => :__oracle_cursor)";
		String subsql = "call sp_ystrQuery(p_action => 'OrderStatusDetail', p_billcode => :crmbillcode, c_cursor=>:__oracle_cursor)";

		// Each order row gets an itemInfo array from OrderStatusDetail, keyed by its crmbillcode.
		para = mySubQuery(sql, par, "orderInfo", subsql, "crmbillcode", "itemInfo");
		// An empty batch returns false, which ends the caller's loop without any HTTP call.
		if (para.getJSONArray("orderInfo").size() == 0)
		    return false;
		String r = myHttpPost.httpPost(url, para.toString());
		
		retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			System.out.println(retJSON.toString());
			return false;
		} 
		if (!retJSON.containsKey("rstFlag")){
			System.out.println(para.toString());
			System.out.println(retJSON.toString());
			return false;				
		}

		// rstFlag 0 means the whole batch was accepted, so all order-status markers are reset in
		// one call.
		if (retJSON.getInt("rstFlag") == 0){
			Database dbc = null;
			try {
				dbc = new Database();
				dbc.beginTrans();

				dbc.prepareStatement("call sp_ystrExec(p_gzid => 'resetOrderStatus', p_biaoshi => 'resetOrderStatus')");
				dbc.executeUpdate();
				dbc.commit();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				// A failure in this rollback propagates as SQLException, which is why the method
				// declares it.
				dbc.rollback();
				return false;
			} finally {
				if (dbc != null)
					dbc.close();
			}
		}
		
		// rstFlag 11 is handled per order. Each order in the batch is updated with the ErrorMsg
		// the reply gives for its CrmBillCode, or "" when the reply lists none, together with its
		// opflag.
		if (retJSON.getInt("rstFlag") == 11) {
		    Database dbc = null;
		    try {
    		    JSONArray docInfo = retJSON.getJSONArray("docInfo");
    		    dbc = new Database();
                dbc.beginTrans();

                dbc.prepareStatement("call sp_ystrExec(p_gzid => 'resetOrderStatusPart', p_biaoshi => 'resetOrderStatusPart', p_billcode => ?, p_uploadMsg => ?, p_opflag => ?)");
                JSONArray orderInfo = para.getJSONArray("orderInfo");
                for (int j = 0; j < orderInfo.size(); j ++) {
                    JSONObject line = orderInfo.getJSONObject(j);
                    String msg = findorder(docInfo, "CrmBillCode", line.getString("crmbillcode"), "ErrorMsg");
                    // Positions 0 to 2 fill the three placeholders in order, and the statement
                    // runs once per order inside one transaction.
                    dbc.setString(0, line.getString("crmbillcode"));
                    dbc.setString(1, msg);
                    dbc.setString(2, line.getString("opflag"));
                    dbc.executeUpdate();
                }
                dbc.commit();
                return true;
		    } catch (SQLException e) {
	            e.printStackTrace();
	            dbc.rollback();
	            return false;
		    } finally {
		        if (dbc != null)
		            dbc.close();
		    }
		}
		
        // Any other rstFlag value is printed and treated as failure.
        System.out.println(para.toString());
        System.out.println(retJSON.toString());
		return false;
	}

	/**
	 * Linear search of docInfo for the first object whose key field equals val, returning its
	 * msgNode field, or "" when nothing matches.
	 */
	public static String findorder(JSONArray docInfo, String key, String val, String msgNode) {
	    for (int j = 0; j < docInfo.size(); j ++ ) {
	        JSONObject anOrder = docInfo.getJSONObject(j);
	        String ordercode = anOrder.getString(key);
	        if (val.equals(ordercode)) {
	            return anOrder.getString(msgNode);
	        }
	    }
	    return "";
	}
	
	
	/**
	 * Posts return orders with their detail lines. When the reply is successful, it marks each
	 * sent billno through update_RetOrder.
	 */
	public static String SendRetOrder() {
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "RetOrder");

		String sql = "call sp_ystrQuery(p_action => :action,c_cursor => :__oracle_cursor)";

		String subsql = "call sp_ystrQuery(p_action => 'RetOrderDt', p_billno => :billno, c_cursor=>:__oracle_cursor)";

		String r = "";

		JSONObject jsonbill = mySubQuery(sql, par, "orderInfo", subsql,
				"billno", "itemInfo");
		JSONArray bills = jsonbill.getJSONArray("orderInfo");

		System.out.println("退货接口开始调用。。。。");
		System.out.println(jsonbill.toString());

		String url = Configuration.getProperty("ystrEcShopAddress", "")
				+ "/api/RetOrderSrv";
		// The request is posted even when bills is empty.
		r = myHttpPost.httpPost(url, jsonbill.toString());
		System.out.println(r);

		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			System.out.println(retJSON.toString());
			return "";
		}
		if (!retJSON.containsKey("rstFlag")){
			System.out.println(r);
			return "";
		}
		if (retJSON.getInt("rstFlag") != 0) {
			System.out.println(r);
			return "";
		}

		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();

			dbc.prepareStatement("call sp_ystrExec(p_gzid => 'update_RetOrder', p_biaoshi => 'update_RetOrder', p_billno => ?)");
			// billno is read with getInt, so every bill row must hold a numeric billno.
			for (int j = 0; j < bills.size(); j++) {
				JSONObject line = bills.getJSONObject(j);
				dbc.setInt(0, line.getInt("billno"));
				dbc.executeUpdate();
			}
			dbc.commit();

		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// On a database failure the exception message is returned in place of the reply.
			return e.getMessage();
		} finally {
			if (dbc != null)
				dbc.close();
		}

		return r;
	}

	/**
	 * Runs the master query and then one sub query per master row. It attaches each row's detail
	 * rows under subNodeName and returns the master object.
	 */
	public static JSONObject mySubQuery(String sql,
			Map<String, Object> params, String nodeName, String subsql,
			String keyfield, String subNodeName) {
		JSONObject mast = myQuery(sql, params, nodeName);
		JSONArray lines = mast.getJSONArray(nodeName);

		// For a row whose key value is AB'1, every ":keyfield" (matched in any case) becomes
		// 'AB''1'. quoteReplacement stops any $ or \ in the value from being read as a group
		// reference.
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.getJSONObject(i);
			// substitute the key value of each master line as a quoted SQL literal
			String _subsql = subsql.replaceAll("(?i):" + keyfield, Matcher.quoteReplacement("'"
					+ line.getString(keyfield).replace("'", "''") + "'"));
			JSONObject sub = myQuery(_subsql, params, subNodeName);
			// The line is the object held in the array, so this adds the detail rows to mast
			// itself.
			line.put(subNodeName, sub.getJSONArray(subNodeName));
		}
		return mast;
	}

	@SuppressWarnings({ "unused", "deprecation" })
    public static JSONObject myQuery(String sql, Map<String, Object> params, String nodeName) {
		Database dbc = null;
		JSONArray lines = new JSONArray();
		int rowCount = 0;
		try {
			dbc = new Database();
			ResultSet rs = dbc.executeQuery(sql, params);
			ResultSetMetaData metaData = rs.getMetaData();

			int number = metaData.getColumnCount();
			String[] column = new String[number];
			// JDBC column indexes start at 1, hence j + 1.
			for (int j = 0; j < column.length; j++)
				column[j] = metaData.getColumnName(j + 1);

			if (rs.next()) {
				do {
					rowCount = rs.getRow();

					Map<String,Object> map1 = new HashMap<String, Object>();

					for (int j = 0; j < column.length; j++) {
						//1 计数
						if (column[j].toLowerCase().equals("pkgratio")) {
						    String str = rs.getString("pkgratio");
						    if (rs.wasNull())
						        str = "";
						    map1.put("pkgratio", str.trim());
						    map1.put("num", 1);
						    
						    String[] pkgratio = str.split(":");
						    String codeLevel = rs.getString("codeLevel");
						    if (isInteger(codeLevel) && pkgratio.length > 1) {
						    	int maxLevel = pkgratio.length;
						    	int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
						    	int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
						    	int num = 1;
						    	if (Integer.parseInt(pkgratio[idx]) > 0)
						    		num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
						        if (rs.wasNull())
						            num = 1;
						        map1.put("num", num);
						    }
						//2 value对象化
						} else {
							Object afield = rs.getObject(column[j]);
							// Numeric (BigDecimal) columns become Double, with SQL null as 0.0.
							if (BigDecimal.class.isInstance(afield)) {
								Double value = rs.getDouble(column[j]);
								if (rs.wasNull())
									value = 0.00;
								map1.put(column[j].toLowerCase(), value);
							} else {
								// Every other column becomes a trimmed string, with SQL null as
								// "".
								String str = rs.getString(column[j]);
								if (rs.wasNull())
									str = "";
								map1.put(column[j].toLowerCase(), str.trim());

							}
						}
					}

					lines.add(map1);

				} while (rs.next());
			} else {
				rowCount = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbc != null)
				dbc.close();
		}
		JSONObject ret = new JSONObject();
		ret.put(nodeName, lines);
		return ret;
	}

	/**
	 * Same row mapping as myQuery, but every non-pkgratio column is kept as a trimmed string and
	 * the bare array is returned. The params list is not passed on: the query always runs with
	 * null parameters.
	 */
	public static JSONArray myQueryDt(String sql, ArrayList<String> params) {
		Database dbc = null;
		JSONArray lines = new JSONArray();
		int rowCount = 0;
		try {
			dbc = new Database();
			ResultSet rs = dbc.executeQuery(sql, null);
			ResultSetMetaData metaData = rs.getMetaData();

			int number = metaData.getColumnCount();
			String[] column = new String[number];
			for (int j = 0; j < column.length; j++)
				column[j] = metaData.getColumnName(j + 1);

			if (rs.next()) {
				do {
					rowCount = rs.getRow();

					Map<String,Object> map1 = new HashMap<String, Object>();

					for (int j = 0; j < column.length; j++) {
						if (column[j].toLowerCase().equals("pkgratio")) {
						    String str = rs.getString("pkgratio");
						    if (rs.wasNull())
						        str = "";
						    map1.put("pkgratio", str.trim());
						    map1.put("num", 1);
						    
						    String[] pkgratio = str.split(":");
						    String codeLevel = rs.getString("codeLevel");
						    if (isInteger(codeLevel) && pkgratio.length > 1) {
						    	int maxLevel = pkgratio.length;
						    	int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
						    	int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
						    	int num = 1;
						    	if (Integer.parseInt(pkgratio[idx]) > 0)
						    		num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
						        if (rs.wasNull())
						            num = 1;
						        map1.put("num", num);
						    }
						} else {
							String str = rs.getString(column[j]);
							if (rs.wasNull())
								str = "";
							map1.put(column[j].toLowerCase(), str.trim());
						}
					}

					lines.add(map1);

				} while (rs.next());
			} else {
				rowCount = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbc != null)
				dbc.close();
		}
		JSONObject ret = new JSONObject();
		return lines;
	}

    /**
     * Returns false for null or any text Integer.parseInt rejects, so a missing codeLevel skips
     * the num calculation.
     */
    private static boolean isInteger(String codeLevel) {
        try {
            Integer.parseInt(codeLevel);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
