/*
 * Moves data between local staging tables and JSON for an external platform, keeping a per-row
 * IsDone state that goes from 'N' (pending) to '0' (being read) to 'Y' (sent). Outbound reads
 * claim rows with updateIsdoneBefore, query them, then mark them with updateIsdoneAfter.
 * findCkBill does the same one bill at a time and turns each bill into a string through
 * FormatXmlService. Inbound saves keep only the JSON keys that match real column names, which they
 * get from findTableJg. Each database helper opens its own Database and closes it in finally. A
 * SQLException is printed, not thrown, and the caller gets the default result.
 */
package bjsh;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMSUtil {
	/**
	 * 查询DMS平台接口所需的access_token、refresh_token
	 */
	public static JSONObject findToken(String entid, String ecshopid) {
		@SuppressWarnings("resource")
		Database dbc = null;
		// If the query throws, this empty object is what the caller gets back.
		JSONObject result = new JSONObject();
		try {
			dbc = new Database();
			String sql = "select EntId,ECShopId,AccessToken,AccessTokenTime,RefreshToken,RefreshTokenTime,modifytime from o2ooauthdoc where entid = ? and ecshopid = ?";
			// The two placeholders are bound in order, entid first and then ecshopid.
			result = DBUtil.queryJSONObject(dbc, sql, entid, ecshopid);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 * 更新IsDone的字段
	 */
	public static void updateIsdoneBefore(String tbName, int billno) {
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			// A billno of 0 means the whole table: every 'N' row becomes '0'. A bill whose number
			// is really 0 cannot be claimed on its own.
			if (billno == 0) {
				// A table name cannot be bound as a parameter, so tbName goes into the statement
				// text; only billno is bound.
				String sql = new StringBuilder("update ").append(tbName)
						.append(" set isdone = '0' where IsDone = 'N'").toString();
				DBUtil.update(dbc, sql);
			} else {
				String sql = new StringBuilder("update ").append(tbName)
						.append(" set isdone = '0' where IsDone = 'N' and billno = ?").toString();
				DBUtil.update(dbc, sql, billno);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * This second step only touches rows already moved to '0'. Rows inserted as 'N' between the
	 * two calls stay pending for the next run.
	 */
	public static void updateIsdoneAfter(String tbName, int billno) {
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			if (billno == 0) {
				String sql = new StringBuilder("update  ").append(tbName)
						.append(" set isdone = 'Y' where IsDone = '0'").toString();
				DBUtil.update(dbc, sql);
			} else {
				String sql = new StringBuilder("update  ").append(tbName)
						.append(" set isdone = 'Y' where IsDone = '0' and billno = ?").toString();
				DBUtil.update(dbc, sql, billno);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}

	/**
	 * Moves finished rows ('Y') back to '0'. updateIsdoneBefore only matches 'N', so it never
	 * claims these rows. findData's select on ISDONE = '0' still reads them on its next call.
	 */
	public static void updateIsdoneError(String tbName, int billno) {
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			if (billno == 0) {
				String sql = new StringBuilder("update  ").append(tbName)
						.append(" set isdone = '0' where IsDone = 'Y'").toString();
				DBUtil.update(dbc, sql);
			} else {
				String sql = new StringBuilder("update  ").append(tbName)
						.append(" set isdone = '0' where IsDone = 'Y' and billno = ?").toString();
				DBUtil.update(dbc, sql, billno);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}

	/**
	 *主数据查询未发送的数据集
	 */
	public static JSONArray findData(String tbName) {
		@SuppressWarnings("resource")
		Database dbc = null;
		JSONArray result = new JSONArray();
		try {
			dbc = new Database();
			String sql = "";
			if ("ReqScmAsnErp".equalsIgnoreCase(tbName)) {
				updateIsdoneBefore(new StringBuilder(tbName).append("Mt").toString(), 0);
			} else {
				updateIsdoneBefore(tbName, 0);
			}
			if ("ReqPubGoodsErp".equalsIgnoreCase(tbName)) {
				sql = "select PT_ERP_OWNER,ERP_OWNERID,ERPSPUID,ERP_SPUCODE,ERPGOODSID,  "
						+ "ERP_GOODS_CODE,GOODSNAME,GOODSSPEC,FACTNAME,PACKUNIT,PACKNUM,  "
						+ "DRUGFORM,ADDMEDCHECKFLAG,OTCFLAG,LOTFLAG,BATCHFLAG,COMEFLAG,MANAGERANGE,  "
						+ "REQUIRED,INFOMONITORTYPE,DEPOSITFLAG,MAINTAIN,MAINGOODTYPE,STOPFLAG,  "
						+ "DATA_S,TH_INPTPK,EXOL7,RESALEPRICE ,PRODAREA,ERP_ISDRUG,ERP_DRUGCLASS_CODE,APPROVEDOCNO1,REGISTER1 from ReqPubGoodsErp WHERE ISDONE = '0'";
			} else if ("ReqPubClientsErp".equalsIgnoreCase(tbName)) {
				sql = "select PT_ERP_OWNER,ERP_OWNERID,ERP_CLIENTID,ERP_CLIENTCODE,CLIENT_TYPE,  "
						+ "CLIENT_NAME,STOPFLAG,DATA_S,TH_INPTPK from ReqPubClientsErp WHERE ISDONE = '0'";
			} else if ("ReqPubAddressErp".equalsIgnoreCase(tbName)) {
				sql = "select PT_ERP_OWNER,ERP_OWNERID,ERP_ADDRESSID,ERP_ADDRESSCODE,ADDERSS_DESC,  "
						+ "ERP_CLIENTID,ERP_CLIENTCODE,STOPFLAG,DATA_S,TH_INPTPK from ReqPubAddressErp WHERE ISDONE = '0'";
			} else if ("ReqScmAsnErp".equalsIgnoreCase(tbName)) {
				// The join gives one row per detail line, with the header columns repeated on each
				// row.
				sql = "select a.PT_ERP_OWNER,a.ERP_OWNERID,a.ERP_WHSE_CODE,a.ERP_GROUPNO,a.ASN_TYPE,a.VENDOR_CODE,  "
						+ "a.COMPANYSTYLE,a.DTLLINES,a.BILLCREATEDATE,a.DATA_S,  "
						+ "b.STOCK_VENDOR_CODE,b.ERP_BILLID,ERP_BILLNO,b.ERP_GOODSID,b.ERP_GOODS_CODE,b.QTY,PACKUNIT,  "
						+ "b.PACKNUM,b.OWNERCHG,b.LOTFLAG,b.BATCHFLAG,b.COMEFLAG,b.MAINGOODTYPE,b.SPUFLAG,b.TH_INPTPK  "
						+ "from ReqScmAsnErpMt a  join ReqScmAsnErpDt b on a.billno = b.billno WHERE ISDONE = '0'";
			} else if ("ReqStopApplyErp".equalsIgnoreCase(tbName)) {
				sql = "select PT_ERP_OWNER,ERP_OWNERID,CREDATE,CANCELTYPE,JOBFLAG,BILL_TYPE,  "
						+ "ERP_GROUPNO,ERP_DTLID,ERP_BILLID,ERP_BILLNO,DATA_S,TH_INPTPK  "
						+ "from ReqStopApplyErp WHERE ISDONE = '0'";
			} else if ("ReqStockDataErp".equalsIgnoreCase(tbName)) {
				sql = "select PT_ERP_OWNER,ERP_WHSE_CODE,STOCK_VENDOR_CODE,ERP_GOODS_CODE,LOTNO,WMS_LOTID,  "
						+ "WMS_BATCHID,GOODSTATUS,QTY,STOCK_CREATEDATE,STOCK_CREATEDAY,DATA_S,SYS_NAME  "
						+ "from ReqStockDataErp WHERE ISDONE = '0'";
			}
			// The query runs between the claim and the marking. If it throws, updateIsdoneAfter is
			// skipped and the rows stay at '0'. The next call does not claim them again, but its
			// select still returns them.
			result = DBUtil.queryJSONArray(dbc, sql);
			if ("ReqScmAsnErp".equalsIgnoreCase(tbName)) {
				// Rows become 'Y' as soon as they are read, before the caller has used the
				// returned array.
				updateIsdoneAfter(new StringBuilder(tbName).append("Mt").toString(), 0);
			} else {
				updateIsdoneAfter(tbName, 0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}


	/**
	 *出库单查询单号集合
	 */
	public static List<Integer> findCkBillNo() {
		@SuppressWarnings("resource")
		Database dbc = null;
		List<Integer> result = new ArrayList<Integer>();
		try {
			dbc = new Database();
			// Lists only the bills that are still pending. Each header's billno appears once,
			// whatever its number of detail rows.
			String sql = "select distinct billno from ReqScmPktErpMt where isdone = 'N'";
			result = DBUtil.queryList(dbc, sql, Integer.class);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 *出库单查询出库命令的数据集
	 */
	public static List<String> findCkBill(List<Integer> billnos) {
		@SuppressWarnings("resource")
		Database dbc = null;
		List<String> result = new ArrayList<String>();
		try {
			dbc = new Database();
			// Each bill is claimed, read, formatted and marked in its own pass, so a SQLException
			// on one bill only affects that bill.
			for (int i = 0; i < billnos.size(); i++) {
				int billno = billnos.get(i);
				// The claim runs on its own connection, separate from dbc. The flag is committed
				// before the header select below reads it.
				updateIsdoneBefore("ReqScmPktErpMt", billno);
				try {
				JSONObject data = new JSONObject();
				String hzSql = "select a.PT_ERP_OWNER,a.ERP_OWNERID,a.ERP_WHSE_CODE,a.ERP_GROUPNO,a.ERP_CLIENTSID,  "
						+ "a.ERP_CLIENTSCODE,a.ERP_CLIENTSNAME,a.ERP_ADDRESSID,a.ERP_ADDRESSCODE,a.ERP_ADDRESSNAME,  "
						+ "a.BILLCREATEDATE,a.TRANCODE,a.JOBTYPE,a.DTLLINES,a.data_s from ReqScmPktErpMt a where billno = ? and isdone = '0'";
				JSONObject hz = DBUtil.queryJSONObject(dbc, hzSql, billno);
				String mxSql = "select b.ERP_BILLID,b.ERP_BILLNO,b.ERP_GOODSID,b.ERP_GOODS_CODE,b.WMS_BATCHID,b.WMS_LOTID,  "
						+ "b.BATCHNO,b.LOTNO,b.QTY,b.PRODATE,b.ENDDATE,b.GOODSTATUS,b.QUANSTATUS,b.PACKNUM,  "
						+ "b.PACKUNIT,b.MAINGOODTYPE,b.PRC,b.OTCFLAG,b.OWNERCHG,b.DIRECTINOUTFLAG,b.TH_INPTPK  "
						+ "from ReqScmPktErpDt b where billno = ?";
				JSONArray mx = DBUtil.queryJSONArray(dbc, mxSql, billno);
				// Builds the shape {"hz": {header fields..., "mx": [detail rows...]}} that
				// buildParamMultCk expects.
				hz.put("mx", mx);
				data.put("hz", hz);
				String param = FormatXmlService.buildParamMultCk(data);
				result.add(param);
				updateIsdoneAfter("ReqScmPktErpMt", billno);
				} catch (SQLException e) {
					e.printStackTrace();
					// Puts this bill back from '0' to 'N' so the next findCkBillNo returns it
					// again. If this update itself fails, the outer catch ends the loop and the
					// strings built so far are returned.
					DBUtil.update(dbc, "update ReqScmPktErpMt set isdone = 'N' where IsDone = '0' and billno = ?", billno);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		// Holds one string per bill that completed, in the order of billnos.
		return result;
	}
	
	/**
	 *获取表的所有字段
	 */
	public static List<String> findTableJg(String table) {
		// The list is created before the connection is opened. On any exception the method returns
		// an empty list, or the names collected before the failure.
		List<String> list = null;
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			list = new ArrayList<String>();
			String sql = "";
			dbc = new Database();
			// A query that can return no rows still gives column metadata. Oracle needs rownum =
			// 0, and the other branch uses the "top 0" syntax.
			if (dbc.isOracle()) {
				sql = new StringBuilder("select * from ").append(table).append(" where rownum = 0").toString();
			}else {
				sql = new StringBuilder("select top 0 * from ").append(table).toString();
			}
			ResultSet resultSet = dbc.executeQuery(sql);
			ResultSetMetaData data = resultSet.getMetaData();
			int colums = data.getColumnCount();
			for (int i = 1; i <= colums; i++) {
				// Names are upper-cased so the save methods can match JSON keys whatever their
				// case.
				list.add(data.getColumnName(i).toUpperCase());
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
				dbc = null;
			}
		}
		return list;
	}
	
	/**
	 * 单表数据的保存
	 */
	public static void saveSingle(JSONObject param, String tbName){
		// Keys whose upper-cased form is not a column are dropped without notice.
		List<String> fldList = findTableJg(tbName);
		StringBuffer flds = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Iterator<String> keys = param.keys();
		int i = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = param.get(key);
			if (fldList.contains(key.toUpperCase())) {
				// i counts the matched keys, so commas go only between entries. For keys a, x, b
				// where only A and B are columns, this gives "insert into T(a,b) values(?,?)".
				if (i == 0) {
					flds.append(key);
					vals.append("?");
					i++;
				}else {
					flds.append(new StringBuilder().append(",").append(key).toString());
					vals.append(",?");
					i++;
				}
				// Every value is bound as its String.valueOf text, so numbers go in as strings and
				// JSONObject.NULL goes in as "null".
				args.add(String.valueOf(value));
			}
		}
		// The column names keep the JSON key's own case. If no key matches, the statement has
		// empty column and value lists.
		String sql = new StringBuilder().append("insert into ").append(tbName).append("(").append(flds.toString())
		.append(") values(").append(vals.toString()).append(")").toString();
		Database dbc = null;
		try {
			dbc = new Database();
			DBUtil.update(dbc, sql, args.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}

	/**
	 * 多表数据的保存
	 */
	public static void saveMulti(JSONObject param, String tbMt,String tbDt){
		String uuid = "";
		List<String> sqls = new ArrayList<String>();
		List<Object[]> sqlArgs = new ArrayList<Object[]>();
		// The header fields come from "MsgBody" and the details from "DetailInfo". Both are
		// matched against the columns of their own table.
		JSONObject hz = param.getJSONObject("MsgBody");
		List<String> hzFldList = findTableJg(tbMt);
		List<String> mxFldList = findTableJg(tbDt);
		StringBuffer hzFlds = new StringBuffer();
		StringBuffer hzVals = new StringBuffer();
		List<Object> hzArgs = new ArrayList<Object>();
		Iterator<String> keys = hz.keys();
		int i = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = hz.get(key);
			if (hzFldList.contains(key.toUpperCase())) {
				if (i == 0) {
					hzFlds.append(key);
					hzVals.append("?");
					i++;
				}else {
					hzFlds.append(new StringBuilder().append(",").append(key).toString());
					hzVals.append(",?");
					i++;
				}
				hzArgs.add(String.valueOf(value));
			}
		}
		// For receipt results, the header is inserted only when no row has this LORDERID yet.
		// Otherwise the existing gzid is reused, so the new details join the existing header.
		if ("GetAsnRstErpMt".equalsIgnoreCase(tbMt)) {
			String result = findAsnRst(hz.getString("LORDERID"));
			if (result.length() == 0) {
				// gzid is a random UUID with its hyphens removed, which leaves 32 hex characters.
				// The header and all its detail rows share this value.
				uuid = UUID.randomUUID().toString().replace("-", "");
				String hzSql = new StringBuilder().append("insert into ").append(tbMt).append("(").append(hzFlds.toString())
						.append(",gzid) values(").append(hzVals.toString()).append(",?)").toString();
				hzArgs.add(uuid);
				sqls.add(hzSql);
				sqlArgs.add(hzArgs.toArray());
			}else {
				uuid = result;
			}
		}else {
			uuid = UUID.randomUUID().toString().replace("-", "");
			String hzSql = new StringBuilder().append("insert into ").append(tbMt).append("(").append(hzFlds.toString())
					.append(",gzid) values(").append(hzVals.toString()).append(",?)").toString();
			hzArgs.add(uuid);
			sqls.add(hzSql);
			sqlArgs.add(hzArgs.toArray());
		}
		Object detail = param.get("DetailInfo");
		// DetailInfo may hold an array of detail objects or a single object. The branch depends on
		// ixrotra.common.isJSONArray applied to its text.
		boolean isArray = ixrotra.common.isJSONArray(detail.toString());
		if (isArray) {
			JSONArray mx = param.getJSONArray("DetailInfo");
			for (int j = 0; j < mx.length(); j++) {
				StringBuffer mxFlds = new StringBuffer();
				StringBuffer mxVals = new StringBuffer();
				List<Object> mxArgs = new ArrayList<Object>();
				JSONObject eachMx = mx.getJSONObject(j);
				Iterator<String> mxKeys = eachMx.keys();
				int k = 0;
				while (mxKeys.hasNext()) {
					String key = mxKeys.next();
					Object value = eachMx.get(key);
					// Keeps only the text before the first space, so "A B" becomes "A". The key
					// must match exactly, and this trim happens only in the array branch.
					if ("PRODDATE".equals(key) || "ENDDATE".equals(key)) {
						String[] tmp = value.toString().split(" ");
						value = tmp[0];
					}
					if (mxFldList.contains(key.toUpperCase())) {
						if (k == 0) {
							mxFlds.append(key);
							mxVals.append("?");
							k++;
						}else {
							mxFlds.append(new StringBuilder().append(",").append(key).toString());
							mxVals.append(",?");
							k++;
						}
						mxArgs.add(String.valueOf(value));
					}
				}
				// Every detail insert adds the gzid column, taking the uuid chosen above.
				String mxSql = new StringBuilder().append("insert into ").append(tbDt).append("(").append(mxFlds.toString())
						.append(",gzid) values(").append(mxVals.toString()).append(",?)").toString();
				mxArgs.add(uuid);
				sqls.add(mxSql);
				sqlArgs.add(mxArgs.toArray());
			}
		}else {
			JSONObject mx = param.getJSONObject("DetailInfo");
			StringBuffer mxFlds = new StringBuffer();
			StringBuffer mxVals = new StringBuffer();
			List<Object> mxArgs = new ArrayList<Object>();
			Iterator<String> mxKeys = mx.keys();
			int k = 0;
			while (mxKeys.hasNext()) {
				String key = mxKeys.next();
				Object value = mx.get(key);
				if (mxFldList.contains(key.toUpperCase())) {
					if (k == 0) {
						mxFlds.append(key);
						mxVals.append("?");
						k++;
					}else {
						mxFlds.append(new StringBuilder().append(",").append(key).toString());
						mxVals.append(",?");
						k++;
					}
					mxArgs.add(String.valueOf(value));
				}
			}
			String mxSql = new StringBuilder().append("insert into ").append(tbDt).append("(").append(mxFlds.toString())
					.append(",gzid) values(").append(mxVals.toString()).append(",?)").toString();
			mxArgs.add(uuid);
			sqls.add(mxSql);
			sqlArgs.add(mxArgs.toArray());
		}
		// Prints the statements to standard output before they run.
		System.out.println(sqls);
		// Runs the statements in list order, header first and then the details.
		saveBatchSqls(sqls, sqlArgs);
	}

	/**
	 * sqls and args are parallel lists: statement i is bound with args.get(i). The first
	 * SQLException stops the loop, so later statements do not run.
	 */
	private static void saveBatchSqls(List<String> sqls, List<Object[]> args) {
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			for (int i = 0; i < sqls.size(); i++) {
				DBUtil.update(dbc, sqls.get(i), args.get(i));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * Same loop for statements that take no parameters.
	 */
	public static void saveBatchSqls(List<String> sqls) {
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			for (int i = 0; i < sqls.size(); i++) {
				String sql = sqls.get(i);
				DBUtil.update(dbc, sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	/**
	 * 收货结果根据lorderid查询gzid来判断是否存在
	 */
	public static String findAsnRst(String lorderId) {
		String result = "";
		@SuppressWarnings("resource")
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "select gzid from GetAsnRstErpmt where lorderid = ?";
			// The lookup uses the fixed table GetAsnRstErpmt, whatever tbMt a caller passed to
			// saveMulti.
			result = (String) DBUtil.queryOne(dbc, sql, String.class, lorderId);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		// A null result is mapped to "". So the length() == 0 test in saveMulti covers both "no
		// row found" and a failed query.
		return result == null ? "" : result;
	}

}
