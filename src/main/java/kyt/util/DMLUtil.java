/*
 * Moves JSON payloads into database tables and reads rows back as JSON. Each public static method
 * opens its own Database and closes it in a finally block, so calls share no state. Drug and
 * enterprise payloads become delete-then-insert SQL whose columns are filtered against the live
 * table layout from findTableJg, and the alijkentinfo rows written by saveEntInfo are later
 * matched by name in saveSupCltId. Code-relation payloads become imeidoc rows numbered from a
 * counter in specialCode. A base package count is derived from a pkgRatio string by one shared
 * formula in three places. Exceptions are printed and swallowed, so callers get empty or partial
 * results instead of errors.
 */
package kyt.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMLUtil {
	
    /**
     * Reads the stored last-modify time for a prefix from alijklastdowntime. The empty string
     * comes back only when the query throws; otherwise the result is whatever DBUtil.queryOne
     * returned. Pairs with saveLastDownTime, which writes the same column.
     */
    public static String getLastDownTime(String prefix) {
		Database dbc = null;
		String result = "";
		 try {
			 dbc = new Database();
			 String sql = "select lastModifytime from alijklastdowntime where prefix = ?";
			 result = DBUtil.queryOne(dbc, sql, String.class,new Object[]{prefix});
		 } catch (SQLException ex) {
			 ex.printStackTrace();
		 } finally {
			 if (dbc != null) dbc.close();
		 }
		 return result;
	}
    
    /**
     * Upserts the time string for a prefix. A count of matching rows decides between insert and
     * update, so as long as rows are only written here, each prefix keeps a single row.
     */
    public static void saveLastDownTime(String prefix,String lastDownTime) {
		Database dbc = null;
		 try {
			 dbc = new Database();
			 String sql = "select count(*) from alijklastdowntime where prefix = ?";
			 int count = DBUtil.queryOne(dbc, sql, Integer.class,new Object[]{prefix});
			 if(count==0){
				 sql = "insert into alijklastdowntime (prefix,lastModifytime) values (?,?)";
				 DBUtil.update(dbc, sql,new Object[]{prefix,lastDownTime});
			 }else{
				 sql = "update alijklastdowntime set lastModifytime = ? where prefix = ?";
				 DBUtil.update(dbc, sql,new Object[]{lastDownTime,prefix});
			 }
		 } catch (SQLException ex) {
			 ex.printStackTrace();
		 } finally {
			 if (dbc != null) dbc.close();
		 }
	 }
    /**
     * True only when Integer.parseInt accepts the text; null, empty, decimal or out-of-int-range
     * values all give false. It guards the base-count formula, so a non-numeric code level leaves
     * the count at 1.
     */
    private static boolean isInteger(String value) {
    	try {
	    	Integer.parseInt(value);
	    	return true;
    	}catch(NumberFormatException nfe) {
    		return false;
    	}
    }
	 /**
	  * 返回数据库表的结构，仅返回表的字段名称。
	  * @param table 表名
	  * */
	 public static List<String> findTableJg(String table) {
		 // The list is created before anything that can throw, so callers always get a list back.
		 // It is empty if the lookup failed before reading columns, or partly filled if it failed
		 // mid-way.
		 List<String> list = null;
		 Database dbc = null;
		 try {
			 list = new ArrayList<String>();
			 // top 0 returns no rows but still carries the full column metadata, which is all that
			 // is read. The table name is pasted in as text, so it must be a plain table name.
			 String sql = new StringBuilder().append("select top 0 * from ").append(table).toString();
			 dbc = new Database();
			 ResultSet resultSet = dbc.executeQuery(sql);
			 ResultSetMetaData data = resultSet.getMetaData();
			 int colums = data.getColumnCount();
			 for (int i = 1; i <= colums; i++) {
				 // Labels are upper-cased, so callers compare against key.toUpperCase(); a JSON
				 // key productcode, for example, matches a column labelled ProductCode.
				 list.add(data.getColumnLabel(i).toUpperCase());
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 if (dbc != null) {
				 dbc.close();
				 dbc = null;
			 }
		 }
		 return list;
	 }
	 
	 
	 
	 /**
	  * Turns one drug payload into SQL for alijkDrugInfo and runs all of it in one transaction.
	  * Each drug entry yields a base field and value list. Each subtype yields a delete by
	  * drugEntBaseInfoId plus an insert of the drug and subtype fields. Each resolution code under
	  * a subtype yields a delete by code7_8 plus an insert of the drug, subtype and code fields,
	  * with code7_8 and basenum added. Every delete is queued just before its insert, so loading
	  * again first removes rows keyed by the same identifiers.
	  */
	 public static void saveDrugInfo(JSONObject data) {
		 Database dbc = null;
		 List<String> sqlList = new ArrayList<String>();
		 // Fetched once before the loops. Only JSON keys whose upper-cased form appears in this
		 // list become columns, so payload fields without a matching column are dropped without
		 // notice.
		 List<String> columsNames = DMLUtil.findTableJg("alijkDrugInfo");
		 try {
			 JSONArray drugList = data.getJSONArray("drugtabledto");
			 for (int i = 0; i < drugList.length(); i++) {
				 JSONObject curline = drugList.getJSONObject(i);
				 // flds and vals get a comma after every added pair. The later inserts rely on
				 // this trailing comma to append the subtype and code columns directly.
				 String flds = "";
				 String vals = "";
				 Iterator<?> iterator = curline.keys();
				 while (iterator.hasNext()) {
					 String key = (String) iterator.next();
					 // Doubling each single quote keeps the value inside its quoted SQL literal;
					 // a'b, for example, is written as 'a''b'.
					 Object val = String.valueOf(curline.get(key)).replaceAll("'", "''");
					 // Five payload keys are renamed to table column names before the column
					 // check. The match ignores case, so PRODCODE and prodcode both become
					 // productcode.
					 if ("PRODCODE".equals(key.toUpperCase())) {
						 val = curline.getString(key).replaceAll("'", "''");
						 key = "productcode";
					 } else if ("MODDATE".equals(key.toUpperCase())) {
						 val = curline.getString(key).replaceAll("'", "''");
						 key = "updatedate";
					 } else if ("PRODNAME".equals(key.toUpperCase())) {
						 val = curline.getString(key).replaceAll("'", "''");
						 key = "productname";
					 } else if ("PHYSICTYPE".equals(key.toUpperCase())) {
						 val = String.valueOf(curline.get(key)).replaceAll("'", "''");
						 key = "drugtype";
					 } else if ("PHYSICTYPEDESC".equals(key.toUpperCase())) {
						 val = curline.getString(key).replaceAll("'", "''");
						 key = "drugtypename";
					 }
					 // Keeps the nested subtype list out of the drug's own columns; its entries
					 // are expanded in the second pass below.
					 if(!"subTypeList".equals(key)) {
						 if (columsNames.contains(key.toUpperCase())) {
							 flds = flds + key + ",";
							 vals = vals + "'" + val + "',";
						 }
					 }
				 }
				 
				 // A second pass over the same keys, run after flds and vals are complete, so
				 // every subtype and code row can start with the drug's columns.
				 Iterator<?> iterator1 = curline.keys();
				 while (iterator1.hasNext()) {
					 String key = (String) iterator1.next();
					 if ("subtypelist".equals(key)) {
						 JSONObject subtypelistJSON = curline.getJSONObject("subtypelist");
						 JSONArray subTypeList = subtypelistJSON.getJSONArray("subtypelist");
						 for (int j = 0; j < subTypeList.length(); j++) {
							 String subTypeFlds = "";
							 String subTypeVals = "";
							 JSONObject curSubTypeLine = subTypeList.getJSONObject(j);
							 String drugEntBaseInfoId = curSubTypeLine.getString("drugentbaseinfoid");
							 // Queued ahead of the subtype insert, so rows from an earlier load
							 // with the same drugEntBaseInfoId are removed first within the same
							 // transaction.
							 String delSql = new StringBuilder().append("delete from alijkDrugInfo where drugEntBaseInfoId = '").append(drugEntBaseInfoId.replaceAll("'", "''")).append("'").toString();
							 sqlList.add(delSql);
							 Iterator<?> subType = curSubTypeLine.keys();
							 while(subType.hasNext()) {
								 String subTypeKey = (String) subType.next();
									 if(!"resCodeList".equals(subTypeKey)) {
										 if (columsNames.contains(subTypeKey.toUpperCase())) {
											 subTypeFlds = subTypeFlds + subTypeKey + ",";
											 subTypeVals = subTypeVals + "'" + curSubTypeLine.getString(subTypeKey).replaceAll("'", "''") + "',";
										 }
									 }
									 
							 }
							 // subTypeFlds and subTypeVals lose their last comma here, while flds
							 // and vals keep theirs as the separator before the subtype columns.
							 // This relies on the subtype having at least one matching column.
							 String sql = new StringBuilder("insert into alijkDrugInfo (").append(flds).append(subTypeFlds.substring(0,subTypeFlds.lastIndexOf(","))).append(") values (").append(vals).append(subTypeVals.substring(0,subTypeVals.lastIndexOf(","))).append(")").toString();
							 sqlList.add(sql);
							 Iterator<?> subType1 = curSubTypeLine.keys();
							 while (subType1.hasNext()) {
								 String subTypeKey = (String) subType1.next();
								 // Only a non-empty codereslist object is expanded. Each
								 // resCodeList entry under it produces its own delete and insert
								 // pair.
								 if ("codereslist".equals(subTypeKey) && 0 < curSubTypeLine.getJSONObject("codereslist").length()) {
									 JSONObject codeResLists = curSubTypeLine.getJSONObject("codereslist");
									 JSONArray resCodeList = codeResLists.getJSONArray("resCodeList");
									 for (int k = 0; k < resCodeList.length(); k++) {
										 JSONObject curResCode = resCodeList.getJSONObject(k);
										 String resCodeFlds = "";
										 String resCodeVals = "";
										 Iterator<?> resCode = curResCode.keys();
										 while (resCode.hasNext()) {
											 String resCodeKey = (String) resCode.next();
											 if (columsNames.contains(resCodeKey.toUpperCase())) {
												 resCodeFlds = resCodeFlds + resCodeKey + ",";
												 resCodeVals = resCodeVals + "'" + curResCode.getString(resCodeKey).replaceAll("'", "''") + "',";
											 }
										 }
										 // 计算基本包装量
										 String str = curResCode.getString("pkgRatio");
										 // Worked example: pkgRatio 1:10:100 splits into three
										 // parts, so maxLevel is 3 and maxPkgAmt is 100. codeLevel
										 // 3 gives idx 0 and num 100/1 = 100; level 2 gives idx 1
										 // and num 10; level 1 gives idx 2 and num 1. The lookup
										 // relies on codeLevel lying between 1 and the number of
										 // parts. A single-part ratio or a non-integer level
										 // leaves num at 1.
										 String[] pkgratio = str.split(":");
										 String codeLevel = curResCode.getString("codeLevel");
										 int num = 1;
										 if (DMLUtil.isInteger(codeLevel)  && pkgratio.length > 1) {
									    	 int maxLevel = pkgratio.length;
									    	 int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel-1]);
									    	 int idx = Math.abs(curResCode.getInt("codeLevel") - maxLevel);
									     	// A zero part keeps num at 1 instead of dividing by
									     	// zero.
									     	if (Integer.parseInt(pkgratio[idx]) > 0) {
									    		num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
									    	}
									     }
										  // 组合码
										 String code7_8 = new StringBuilder().append(curResCode.getString("codePrefix").replaceAll("'", "''")).append(curResCode.getString("resCode").replaceAll("'", "''")).toString();
										 String sql0 = new StringBuilder("delete from alijkDrugInfo where code7_8 = '").append(code7_8).append("'").toString();
										 // subTypeFlds and resCodeFlds keep their trailing commas
										 // here because code7_8 and basenum follow them. basenum
										 // is written as a bare number, not a quoted literal.
										 String sql2 = new StringBuilder("insert into alijkDrugInfo (").append(flds).append(subTypeFlds).append(resCodeFlds).append("code7_8,basenum) values (").append(vals).append(subTypeVals).append(resCodeVals).append("'").append(code7_8).append("',").append(num).append(")").toString();
										 sqlList.add(sql0);
										 sqlList.add(sql2);
									 }
								 }
							 }
						 }
					 }
				 }
			 }
			 // The connection opens only after every statement is built, so a payload that fails
			 // JSON parsing throws before any database work starts.
			 dbc = new Database();
			 // All queued statements run in list order inside one transaction. commit is reached
			 // only if every statement succeeds, and the connection is closed in finally either
			 // way.
			 dbc.beginTrans();
			 for(int i = 0 ; i < sqlList.size() ; i++) {
				 String _sql = sqlList.get(i);
				 System.out.println(_sql);
				 dbc.prepareStatement(_sql);
				 dbc.executeUpdate();
			 }
			 dbc.commit();
		 } catch (SQLException ex) {
			 ex.printStackTrace();
		 } finally {
			 if (dbc != null) dbc.close();
		 }
	}

	/**
	 * Flattens the pentpardto array into alijkEntInfo. For each entry, the row with the same
	 * entinfoseqno is deleted and a new one inserted, all in one transaction. Nine payload keys
	 * are renamed case-insensitively to table columns before filtering against findTableJg. For
	 * example, partnerentid becomes entinfoseqno, which is also the delete key.
	 */
	public static void saveEntInfo(JSONObject data) {
		Database dbc = null;
		// Declared outside the try so the catch can print the statement at index j, the one
		// running when a failure came.
		int j = 0;
		List<String> sqlList = new ArrayList<String>();
		try {
			 List<String> columsNames = DMLUtil.findTableJg("alijkentinfo");
			 JSONArray entInfos = data.getJSONArray("pentpardto");
			 for (int i = 0; i < entInfos.length(); i++) {
				 JSONObject curline = entInfos.getJSONObject(i);
				 String flds = "";
				 String vals = "";
				 Iterator<?> iterator = curline.keys();
				 while (iterator.hasNext()) {
					 String key = (String) iterator.next();
					 Object val = curline.get(key);
					 if ("partnername".toUpperCase().equals(key.toUpperCase())) {
						 key = "entname";
					 } else if ("partnerentid".toUpperCase().equals(key.toUpperCase())) {
						 key = "entinfoseqno";
					 } else if ("entid".toUpperCase().equals(key.toUpperCase())) {
						 key = "entseqno";
					 } else if ("refentid".toUpperCase().equals(key.toUpperCase())) {
						 key = "refentseqno";
					 } else if ("partnerid".toUpperCase().equals(key.toUpperCase())) {
						 key = "orgcode";
					 } else if ("cityname".toUpperCase().equals(key.toUpperCase())) {
						 key = "citycode";
					 } else if ("areaname".toUpperCase().equals(key.toUpperCase())) {
						 key = "areacode";
					 } else if ("provname".toUpperCase().equals(key.toUpperCase())) {
						 key = "aprovcode";
					 } else if ("partnertype".toUpperCase().equals(key.toUpperCase())) {
						 key = "enttype";
					 }
					 if (columsNames.contains(key.toUpperCase())) {
						 flds = flds + key + ",";
						 // Every value is stringified and quoted whatever its JSON type, so
						 // numbers reach the table as text literals.
						 vals = vals +"'" + String.valueOf(val).replaceAll("'", "''") + "',";
					 }
				 }
				 // Reads partnerentid straight from the JSON object; the rename above only changes
				 // the column name used in the insert.
				 String delSql = new StringBuilder().append("delete from alijkEntInfo where entinfoseqno = '").append(curline.getString("partnerentid").replaceAll("'", "''")).append("'").toString();
				 sqlList.add(delSql);
				 // length()-1 strips the trailing comma. At least one key must match a column for
				 // the insert to have any fields.
				 sqlList.add(new StringBuilder("insert into alijkEntInfo(").append(flds.substring(0,flds.length()-1)).append(") values(").append(vals.substring(0,vals.length()-1)).append(")").toString());
			 }
			 dbc = new Database();
			 dbc.beginTrans();
			 for( j= 0 ; j < sqlList.size() ; j++) {
				 String _sql = sqlList.get(j);
				 dbc.prepareStatement(_sql);
				 dbc.executeUpdate();
			 }
			 dbc.commit();
		} catch (SQLException ex) {
			 System.out.println(sqlList.get(j));
			 ex.printStackTrace();
		} finally {
			if (dbc != null) dbc.close();
		}
	}

	public static void saveUpperBill(JSONObject data) {

	}
	
    /**
     * Returns at most one imeiDoc row for the enterprise and org whose isSubLink is N. top 1
     * limits it on non-Oracle databases and rownum = 1 on Oracle. The initial empty array remains
     * if the query throws.
     */
    public static JSONArray queryNotSublink(String entid, String orgid) {
        Database dbc = null;
        JSONArray result = new JSONArray();
         try {
             dbc = new Database();
             String sql = "";
             if(!dbc.isOracle()) {
            	 sql = "select top 1 randomid,goodsid,imeino,entid,orgid,angleid,proddate from imeiDoc a where entid = ? and orgid = ? and a.isSubLink = 'N'";
             }else {
            	 sql = "select randomid,goodsid,imeino,entid,orgid,angleid,proddate from imeiDoc a where entid = ? and orgid = ? and a.isSubLink = 'N' and rownum = 1";
             }
            
             result = DBUtil.queryJSONArray(dbc, sql, new Object[]{entid, orgid});
         } catch (SQLException ex) {
             ex.printStackTrace();
         } finally {
             if (dbc != null) dbc.close();
         }
         return result;
     }

	/**
	 * Flags each given randomid in imeiDoc with isSubLink = Y. The updates are issued one at a
	 * time through DBUtil.update, with no beginTrans or commit call here.
	 */
	public static void saveSublink(JSONArray data) {
		Database dbc = null;
		List<String> sqlList = new ArrayList<String>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject line = data.getJSONObject(i);
				// The id is read with getInt, so a non-numeric randomid throws while the list is
				// built, before any update runs.
				String sql = new StringBuilder().append("update imeiDoc set isSubLink = 'Y' where RandomId = '").append(line.getInt("randomid")).append("'").toString();
				sqlList.add(sql);
			}
			dbc = new Database();
			for (int i = 0; i < sqlList.size(); i++) {
				String sql = sqlList.get(i);
				DBUtil.update(dbc, sql);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (dbc != null) dbc.close();
		}

	}

	/**
	 * Stores one code-relation payload into imeidoc inside one transaction. The code named in
	 * produceinfolist is updated in place with package data. Every other code in coderelationlist
	 * becomes a new imeidoc row whose RandomId is drawn from the IME counter in specialCode.
	 * Updates wait in updSqlList and inserts in sqlList, and both run only after the counter has
	 * been read.
	 */
	public static int saveSublinkCode(JSONObject data) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
		Database dbc = null;
		List<String> sqlList = new ArrayList<String>();
		List<String> updSqlList = new ArrayList<String>();
		String elecCode = "";
		String prodSeqNo = "";
		Date date= new Date();
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			JSONObject productInfo = new JSONObject();
			String isSmallest = data.getString("issmallest");
			if("N".equals(isSmallest.toUpperCase())) {
			}
			 // productCode 产品编码，pkgRatio 产品包装级别，physicType 产品物理属性
			JSONArray baseInfos = data.getJSONObject("baseinfosdto").getJSONObject("baseinfolist").getJSONArray("baseinfodto");
			// Each pass overwrites the same productInfo keys, so with several entries only the
			// last entry's values remain; prodSeqNo likewise keeps the last prodid.
			for(int i = 0; i < baseInfos.length(); i ++) {
				 JSONObject curLine = baseInfos.getJSONObject(i);
				 prodSeqNo = curLine.getString("prodid");
				 productInfo.put("productCode", curLine.getString("productcode"));
				 productInfo.put("physicType", curLine.getInt("physictype"));
				 productInfo.put("pkgRatio",curLine.getString("pkgratio"));
			}
			// produceBatNo 生产批号，produceDate 生产日期， validEndDate 有效期，pkgAmount 最小包装量
			JSONArray produceinfo = data.getJSONObject("produceinfolist").getJSONArray("produceinfodto");
			// elecCode ends up as the last produce entry's code. It picks out the one relation
			// line that is updated instead of inserted.
			for	(int i = 0; i < produceinfo.length(); i ++) {
				JSONObject curLine = produceinfo.getJSONObject(i);
				productInfo.put("produceBatchNo", curLine.getString("batchno"));
				productInfo.put("produceDate", curLine.getString("producedate"));
				productInfo.put("validEndDate", curLine.getString("expiredate"));
				productInfo.put("pkgAmount", curLine.getString("pkgamount"));
				elecCode = curLine.getString("code");
			}
			dbc = new Database();
			// The transaction starts before the loop because the existence check and issublink
			// update below run right away on this connection, while the queued statements run
			// later.
			dbc.beginTrans();
			JSONArray rbillJsonArr = data.getJSONObject("coderelationlist").getJSONArray("codeinfo");
			for(int i=0;i<rbillJsonArr.length();i++){
				JSONObject rline = rbillJsonArr.getJSONObject(i);
				String sql = "";
				//计算基本包装量
				String str = productInfo.getString("pkgRatio");
				String[] pkgratio = str.split(":");
				String codeLevel = rline.getString("codepacklevel");
				int num = 1;
				if (DMLUtil.isInteger(codeLevel) && pkgratio.length > 1) {
					int maxLevel = pkgratio.length;
					int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel-1]);
					int idx = Math.abs(rline.getInt("codepacklevel") - maxLevel);
					if (Integer.parseInt(pkgratio[idx]) > 0) {
						num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
					}
				}
				
				// The matching line is the existing record. Its update writes the package data,
				// basenum and prodSeqNo, and sets PElecCode to the same code as imeino.
				if(elecCode.equals(rline.getString("code"))) {
					sql = new StringBuilder("update imeidoc set pkgRatio='")
							  .append(productInfo.getString("pkgRatio").replaceAll("'", "''"))
							  .append("', physicType = '")
							  .append(productInfo.getInt("physicType"))
							  .append("', codelevel = '")
							  .append(rline.getString("codepacklevel").replaceAll("'", "''"))
							  .append("', PElecCode = '")
							  .append(elecCode.replaceAll("'", "''"))
							  .append("',basenum = ")
							  .append(new Integer(num).toString())
							  .append(", prodSeqNo = '")
							  .append(prodSeqNo.replaceAll("'", "''"))
							  .append("'")
							  .append(" where imeino = '")
							  .append(elecCode.replaceAll("'", "''"))
							  .append("'").toString();
					updSqlList.add(sql);
				}else {
					String produceBatchNo = "";
					String produceDate = "";
					String validEndDate = "";
					// Values in goodsInfo win; the productInfo values copied from produceinfolist
					// are only the fallback.
					if(!data.getJSONObject("goodsInfo").has("produceBatchNo")) {
						produceBatchNo = productInfo.getString("produceBatchNo");
					}else {
						produceBatchNo = data.getJSONObject("goodsInfo").getString("produceBatchNo");
					}
					
					if(!data.getJSONObject("goodsInfo").has("produceDate")) {
						// Stripping dashes, slashes and backslashes turns any of those separators
						// into eight digits. These are parsed as yyyyMMdd and written back as
						// yyyy-MM-dd. A ParseException goes to the catch, and commit is never
						// reached.
						produceDate = productInfo.getString("produceDate").replace("-", "").replace("/", "").replace("\\", "");
						Date tempDate = format2.parse(produceDate);
						produceDate = format.format(tempDate);
					}else {
						produceDate = data.getJSONObject("goodsInfo").getString("produceDate").replace("-", "").replace("/", "").replace("\\", "");
						Date tempDate = format2.parse(produceDate);
						produceDate = format.format(tempDate);
					}
					
					if(!data.getJSONObject("goodsInfo").has("validEndDate")) {
						validEndDate = productInfo.getString("validEndDate").replace("-", "").replace("/", "").replace("\\", "");
						Date tempDate = format2.parse(validEndDate);
						validEndDate = format.format(tempDate);
					}else {
						validEndDate = data.getJSONObject("goodsInfo").getString("validEndDate").replace("-", "").replace("/", "").replace("\\", "");
						Date tempDate = format2.parse(validEndDate);
						validEndDate = format.format(tempDate);
					}
					// If the code already exists, that row is flagged issublink = Y immediately on
					// this connection. The insert below is queued either way.
					sql = "select count(*) from imeidoc where imeino = ?";
					 int count = DBUtil.queryOne(dbc, sql, Integer.class,new Object[]{rline.getString("code")});
					 if(count != 0) {
						 sql = "update imeidoc set issublink = 'Y' where imeino = ?";
						 count = DBUtil.update(dbc, sql, new Object[]{rline.getString("code")});
					 }
					// RandomId is the only placeholder, bound later with the next counter value;
					// every other value is inlined as a quoted literal. Each relation line must
					// carry both codelevel, stored here, and codepacklevel, used for basenum. A
					// missing parentcode gives an empty PElecCode, and ProdDate is today's date.
					sql = new StringBuilder("insert into imeidoc(RandomId,GoodsId,IMEINo,EntId,OrgId,PhysicType,PkgRatio,CodeLevel,PElecCode,angleid,batchcode,producedate,valdate,basenum,ProdDate,IMEIState,issublink,prodSeqNo) values(")
							.append("?")
							.append(",'")
							.append(data.getJSONObject("goodsInfo").getString("goodsid").replaceAll("'", "''"))
							.append("','")
							.append(rline.getString("code").replaceAll("'", "''"))
							.append("','")
							.append(data.getJSONObject("goodsInfo").getString("entid").replaceAll("'", "''"))
							.append("','")
							.append(data.getJSONObject("goodsInfo").getString("orgid").replaceAll("'", "''"))
							.append("','")
							.append(productInfo.getInt("physicType"))
							.append("','")
							.append(productInfo.getString("pkgRatio").replaceAll("'", "''"))
							.append("','")
							.append(rline.getString("codelevel").replaceAll("'", "''"))
							.append("','")
							.append((rline.has("parentcode") ? rline.getString("parentcode") : "").replaceAll("'", "''"))
							.append("','")
							.append(data.getJSONObject("goodsInfo").getString("angleid").replaceAll("'", "''"))
							.append("','")
							.append(produceBatchNo.replaceAll("'", "''"))
							.append("','")
							.append(produceDate)
							.append("','")
							.append(validEndDate)
							.append("','")
							.append(new Integer(num).toString())
							.append("','")
							.append(df1.format(date))
							.append("','0','Y'")
							.append(",'")
							.append(prodSeqNo.replaceAll("'", "''"))
							.append("')")
							.toString();
					sqlList.add(sql);
				}
			}
			String sql1 = "select recnum from specialCode where prefix = 'IME'";
			// Writing recnum to itself before reading it puts a write lock on the counter row for
			// this transaction until commit. Another transaction that touches the row must wait
			// rather than read the same starting value.
			DBUtil.update(dbc, "update specialCode set recnum = recnum where prefix = 'IME'");
			String recnum = DBUtil.queryOne(dbc, sql1, String.class);
			int randomId = 0;
			// A missing or non-numeric recnum makes numbering start from 0.
			if(DMLUtil.isInteger(recnum)) {
				randomId = Integer.parseInt(recnum);
			}
			// Queued updates run first. Then each insert takes the next id: with recnum 500 and
			// three inserts, the rows get 501, 502 and 503, and 503 is written back as the new
			// recnum.
			for (int i = 0; i < updSqlList.size(); i++) {
				String _sql = updSqlList.get(i);
				DBUtil.update(dbc, _sql);
			}
			for (int i = 0; i < sqlList.size(); i++) {
				randomId ++;
				String _sql = sqlList.get(i);
				DBUtil.update(dbc, _sql,new Object[]{randomId});
			}
			String sqlRand = "update specialCode set recnum = ? where prefix = 'IME'";
			DBUtil.update(dbc, sqlRand,new Object[]{randomId});
			dbc.commit();
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (dbc != null) dbc.close();
		}
	}
    /**
     * Looks up the imeiDoc row for a code, joined to its batchcode row on entid, goodsid and
     * angleid. myQuery does the work on its own connection and returns the rowCount and data
     * object.
     */
    public static JSONObject findImeiDoc(String code) {
        Database dbc = null;
        JSONObject ret = new JSONObject();
         try {
             dbc = new Database();
             String sql = "select a.randomid,a.goodsid,b.BatchCode,a.PkgRatio,a.CodeLevel,a.PhysicType,b.producedate,b.valdate,a.angleid,a.PElecCode from imeiDoc a join batchcode b on a.entid = b.entid and a.goodsid = b.goodsid and a.angleid = b.angleid where a.IMEINo = ? ";
            ArrayList<String> map = new ArrayList<String>();
            map.add(code);
             ret = myQuery(sql, map);
         } catch (SQLException ex) {
             ex.printStackTrace();
         } finally {
             if (dbc != null) dbc.close();
         }
         return ret;

     }
	/**
	 * Maps an electronic goods code to a goodsid through goodsattr. A null query result is
	 * returned as the empty string, and so is a failure.
	 */
	public static String findGoodsIdbyDrugId(String drugid) {
		Database dbc = null;
        String result = "";
         try {
             dbc = new Database();
             String sql = "select a.goodsid from goodsdoc a join goodsattr b on a.goodsid = b.goodsid and a.entid = b.entid where b.ElecGoodsCode = ?";
             result = DBUtil.queryOne(dbc, sql, String.class, new Object[]{drugid});
         } catch (SQLException ex) {
             ex.printStackTrace();
         } finally {
             if (dbc != null) dbc.close();
         }
         return result == null ? "" : result;
	}
	/**
	 * Runs a prepared query and returns rowCount and data, each row keyed by lower-cased column
	 * name, with nulls turned into empty strings. The pkgratio column is stored as pkgRatio and
	 * adds num, computed by the base-count formula on the codeLevel column. physictype is stored
	 * as physicType. Rows are put as Maps, which JSONArray wraps into JSONObjects.
	 */
	private static JSONObject myQuery(String sql,ArrayList<String> params) {
		Database dbc = null;
        int rowCount = 0;
        JSONArray lines = new JSONArray();
        try {
            dbc = new Database();
            dbc.prepareStatement(sql);
            if (params != null) {
	            for (int i = 0; i < params.size(); i++){
	                dbc.setString(i, params.get(i));
	            }
            }
            ResultSet rs = dbc.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int number = metaData.getColumnCount();
            String[] column = new String[number];
            for (int j = 0; j < column.length; j++){
                column[j] = metaData.getColumnName(j + 1);
            }
            if (rs.next()){
                do {
                    // getRow gives the current row number, so after the last row rowCount equals
                    // the number of rows read.
                    rowCount = rs.getRow();
                    Map<String, Object> map = new HashMap<String, Object>();
                    for (int j = 0; j < column.length; j++){
                    	if(column[j].toLowerCase().equals("pkgratio")){

                    		String str = rs.getString("pkgratio");
                            if (rs.wasNull()) {
                                str = "";
                            }
                            map.put("pkgRatio", str.trim());
                            // num defaults to 1. It is overwritten only when codeLevel is an
                            // integer and the ratio has more than one part.
                            map.put("num", 1);
                    		String[] pkgratio = str.split(":");
                    		String codeLevel = rs.getString("codeLevel");
                    		if (DMLUtil.isInteger(codeLevel)  && pkgratio.length > 1) {
                    			int maxLevel = pkgratio.length;
                    			int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel-1]);
                    	    	int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
                    	    	int num = 1;
                    	    	if (Integer.parseInt(pkgratio[idx]) > 0) {
                    	    		num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
                    	    	}
                    	    	// wasNull reports on the getInt of codeLevel just read above.
                    	    	if (rs.wasNull()) {
                                    num = 1;
                                }
                    	    	map.put("num", num);
                    		}
                    	}else if(column[j].toLowerCase().equals("physictype")) {
                    		String str = rs.getString("physictype");
                            if (rs.wasNull()) {
                                str = "";
                            }
                            map.put("physicType", str.trim());
                    	} else {
                    		String str = rs.getString(column[j]);
                            if (rs.wasNull()) {
                                str = "";
                            }
                    		map.put(column[j].toLowerCase(), str.trim());
                    	}
                    }
                    lines.put(map);
                } while (rs.next());
            } else {
                rowCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) dbc.close();
        }
        // The result is built after finally, so a failed query still yields rowCount and whatever
        // rows were collected by then.
        JSONObject ret = new JSONObject();
        ret.put("rowCount", rowCount);
        ret.put("data", lines);
        return ret;
	}

	/**
	 * Collects, for one enterprise and org, the imeihis records under six rule ids as one UNION
	 * ALL query. Each record is joined to its imeidoc code, its bill header and detail, and the
	 * elecCode values of both parties. Each branch stamps a fixed eventname and fills the destroy
	 * columns with constants. delcode carries imeihis.billcode, the value write2His matches on.
	 */
	public static JSONArray findUpBill(String entid, String orgid) {
		Database dbc = null;
		JSONArray result = new JSONArray();
		StringBuilder sb = new StringBuilder();
		try {
			// Formatted once and inlined into every branch, so all returned rows share the same
			// ActDate.
			String acDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			dbc = new Database();
			// 采购入库
			sb.append("SELECT g.ruleid, '102' AS eventname, a.serialnum, a.entid, g.billno ");
			// In this branch and the next, fromcorpid is the counterparty b and tocorpid is the
			// own org c; the third and fourth branches swap the two.
			sb.append(", g.billcode AS BillID, a.billcode AS CorpOrderID, f.billsn, aa.IMEINo AS code, b.elecCode AS fromcorpid ");
			sb.append(", c.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate, 0 AS DestoryType ");
			sb.append(", NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert, NULL AS destroyChecker, '' AS destroyCheckerCert ");
			sb.append(", g.dates, g.ontime,a.billcode as delcode ");
			// Every branch starts from imeihis joined to imeidoc on randomid and entid, which
			// supplies the code column.
			sb.append("FROM imeihis a ");
			sb.append("join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid ");
			sb.append("	AND a.entid = c.entid ");
			sb.append("JOIN GSPINDT e ON e.EntId = a.EntId ");
			sb.append("	AND a.BillNo = e.BillNo ");
			sb.append("	AND e.BillSn = a.BillSn ");
			sb.append("JOIN gspinmt ee ON ee.EntId = e.EntId ");
			sb.append("	AND ee.BillNo = e.BillNo ");
			sb.append("JOIN supplydoc b ON ee.supplyid = b.suppliersid ");
			sb.append("	AND ee.entid = b.entid ");
			// The double-dot form addresses a table in another database under its default schema.
			// Its detail rows are matched to the local detail rows through RfBillNo and RfBillSn.
			sb.append("JOIN tianyi..PURINDT f ON f.EntId = a.EntId ");
			sb.append("	AND f.RfBillNo = e.RfBillNo ");
			sb.append("	AND f.RfBillSn = e.RfBillSn ");
			sb.append("JOIN tianyi..PURINMT g ON g.EntId = f.EntId ");
			sb.append("	AND g.BillNo = f.BillNo ");
			// The first two branches filter on the bill header's ruleid in g; the later branches
			// filter on the history record's own ruleid in a.
			sb.append("WHERE g.ruleid = '12ealvx84t7bl04x'");
			sb.append("AND a.entid = ? ");
			sb.append("	AND a.orgid = ? ");
			sb.append("union all ");
			//销售出库
			sb.append("SELECT g.ruleid, '103' AS eventname, a.serialnum, g.entid, g.billno ");
			sb.append(", g.billcode AS BillID, g.billcode AS CorpOrderID, f.billsn, aa.IMEINo AS code, b.elecCode AS fromcorpid ");
			sb.append(", c.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate, 0 AS DestoryType ");
			sb.append(", NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert, NULL AS destroyChecker, '' AS destroyCheckerCert ");
			sb.append(", g.dates, g.ontime,a.billcode as delcode ");
			sb.append("FROM imeihis a ");
			sb.append("join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid ");
			sb.append("AND a.entid = c.entid ");
			sb.append("JOIN GSPINDT e ON e.EntId = a.EntId ");
			sb.append("AND a.BillNo = e.BillNo ");
			sb.append("AND e.BillSn = a.BillSn ");
			sb.append("JOIN gspinmt ee ON ee.EntId = e.EntId ");
			sb.append("AND ee.BillNo = e.BillNo ");
			// Same shape as the first branch, but the counterparty comes from clientdoc and the
			// bill from SALEOUTDT and SALEOUTMT.
			sb.append("JOIN clientdoc b ON ee.supplyid = b.clientid ");
			sb.append("AND ee.entid = b.entid ");
			sb.append("JOIN tianyi..SALEOUTDT f ON f.EntId = a.EntId ");
			sb.append("AND f.RfBillNo = e.RfBillNo ");
			sb.append("AND f.RfBillSn = e.RfBillSn ");
			sb.append("JOIN tianyi..SALEOUTMT g ON g.EntId = f.EntId ");
			sb.append("	AND g.BillNo = f.BillNo ");
			sb.append("WHERE g.ruleid = '1w8bnrjr7c7no0bj' AND a.entid = ? ");
			sb.append("AND a.orgid = ? ");
			sb.append("union all ");
			// 销售出库
			sb.append("SELECT g.ruleid, '201' AS eventname, a.serialnum, g.entid, g.billno ");
			sb.append(", g.billcode AS BillID, g.billcode AS CorpOrderID, f.billsn, aa.IMEINo AS code, c.elecCode AS fromcorpid ");
			sb.append(", b.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate, 0 AS DestoryType ");
			sb.append(", NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert, NULL AS destroyChecker, '' AS destroyCheckerCert ");
			sb.append(", g.dates, g.ontime,a.billcode as delcode ");
			sb.append("FROM imeihis a ");
			sb.append("join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid AND a.entid = c.entid ");
			sb.append("JOIN WmsCompdt e ON e.EntId = a.EntId ");
			sb.append("AND a.BillNo = e.BillNo ");
			sb.append("AND e.BillSn = a.BillSn ");
			sb.append("JOIN tianyi..SALEOUTDT f ON f.EntId = a.EntId ");
			sb.append("AND f.RfBillNo = e.RfBillNo ");
			sb.append("AND f.RfBillSn = e.RfBillSn ");
			sb.append("JOIN tianyi..SALEOUTMT g ON g.EntId = f.EntId ");
			sb.append("AND g.BillNo = f.BillNo ");
			sb.append("JOIN clientdoc b ON g.clientid = b.clientid ");
			sb.append("AND g.entid = b.entid ");
			sb.append("WHERE a.ruleid = '1ay7mrks2732bb8n' ");
			sb.append("AND a.entid = ? ");
			sb.append("AND a.orgid = ? ");
			sb.append("union all ");
			//采购退出
			sb.append("SELECT g.ruleid, '202' AS eventname, a.serialnum, g.entid, g.billno ");
			sb.append(", g.billcode AS BillID, g.billcode AS CorpOrderID, f.billsn, aa.IMEINo AS code, c.elecCode AS fromcorpid ");
			sb.append(", b.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate, 0 AS DestoryType ");
			sb.append(", NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert, NULL AS destroyChecker, '' AS destroyCheckerCert ");
			sb.append(", g.dates, g.ontime,a.billcode as delcode ");
			sb.append("FROM imeihis a ");
			sb.append(" join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid ");
			sb.append("	AND a.entid = c.entid ");
			sb.append("JOIN WMSCOMPDT e ON e.EntId = a.EntId ");
			sb.append("	AND a.BillNo = e.BillNo ");
			sb.append("	AND e.BillSn = a.BillSn ");
			sb.append("JOIN tianyi..PURINDT f ON f.EntId = a.EntId ");
			sb.append("	AND f.RfBillNo = e.RfBillNo ");
			sb.append("	AND f.RfBillSn = e.RfBillSn ");
			sb.append("JOIN tianyi..PURINMT g ON g.EntId = f.EntId ");
			sb.append("AND g.BillNo = f.BillNo ");
			sb.append(" JOIN supplydoc b ON g.suppliersid = b.suppliersid ");
			sb.append("	AND g.entid = b.entid ");
			sb.append("WHERE a.ruleid = '2ajc0ikub06h2dbl' ");
			sb.append("AND a.entid = ? ");
			sb.append("AND a.orgid = ? ");
			sb.append("union all ");
			// The fifth branch reads bill fields from imeihis itself, takes both party codes from
			// the orgdoc row matched on rfid, and takes dates and ontime from GspDestroy.
			sb.append("SELECT a.ruleid, '205' AS eventname, a.serialnum, a.entid, a.billno ");
			sb.append(", a.billcode AS BillID, a.billcode AS CorpOrderID, a.billsn, aa.IMEINo AS code, b.elecCode AS fromcorpid ");
			sb.append(", b.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate, 0 AS DestoryType ");
			sb.append(", NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert, NULL AS destroyChecker, '' AS destroyCheckerCert ");
			sb.append(", d.dates, d.ontime,a.billcode as delcode ");
			sb.append("FROM imeihis a ");
			sb.append("join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid ");
			sb.append("AND a.entid = c.entid ");
			sb.append("JOIN orgdoc b ON a.rfid = b.orgid ");
			sb.append("	AND a.entid = b.entid ");
			sb.append("JOIN GspDestroy d ON a.billno = d.billno ");
			sb.append("	AND a.entid = d.entid ");
			sb.append("WHERE a.ruleid = '3u6bxinkbp7ladtu' ");
			sb.append("AND a.entid = ? ");
			sb.append("	AND a.orgid = ? ");
			sb.append("union all ");
			// The sixth branch can resolve through either the f/g pair or the h/i pair by left
			// joins. Each CASE takes the g or f value and falls back to the i or h value when it
			// is null.
			sb.append("SELECT case when g.ruleid is null then i.RuleId else g.RuleId end as ruleid ");
			// eventname is 102 when a top 1 wmsrecedt row for the bill carries the given rfruleid,
			// and 103 otherwise.
			sb.append(", case when (select top 1 rfruleid from wmsrecedt z where a.billno = z.billno and a.entid = z.entid) = '3kdoxf3x18yf07w1' ");
			sb.append("then '102' else '103' end AS eventname, a.serialnum, a.entid, ");
			sb.append(" case when g.billno is null then i.billno else g.billno end as	billno ");
			sb.append(" ,case when g.BillCode is null then i.BillCode else g.BillCode end AS BillID ");
			sb.append(" , case when g.BillCode is null then i.BillCode else g.BillCode end AS CorpOrderID ");
			sb.append(" , case when f.billsn is null then h.billsn else f.billsn end as billsn, aa.IMEINo AS code ");
			// fromcorpid uses the supplier code when a supplier matched, and the client code
			// otherwise.
			sb.append(" , case when b.suppliersid is not null then b.elecCode else e.elecCode end AS fromcorpid  ");
			sb.append(", c.elecCode AS tocorpid, NULL AS Actor, '' AS Comment, '").append(acDate).append("' AS ActDate ");
			sb.append(", 0 AS DestoryType , NULL AS DestoryCase, NULL AS destroyActor, '' AS destroyActorCert ");
			sb.append(", NULL AS destroyChecker, '' AS destroyCheckerCert  ");
			sb.append(" ,case when g.dates is null then i.dates else g.dates end as dates  ");
			sb.append(" ,case when g.ontime is null then i.ontime else g.ontime end as ontime,a.billcode as delcode ");
			sb.append(" FROM imeihis a ");
			sb.append("join imeidoc aa on a.randomid=aa.randomid and a.entid=aa.entid ");
			sb.append("JOIN orgdoc c ON a.orgid = c.orgid ");
			sb.append("AND a.entid = c.entid ");
			sb.append("left JOIN clientdoc e ON a.rfid = e.clientid ");
			sb.append("AND a.entid = e.entid ");
			sb.append("join WMSRECEDT k on k.EntId=a.EntId ");
			sb.append("and a.BillNo=k.BillNo ");
			sb.append("and k.BillSn=a.BillSn ");
			sb.append("join wmsrecemt kk on k.billno=kk.billno ");
			sb.append("and k.entid=kk.entid ");
			sb.append("left JOIN supplydoc b ON kk.wmsrfid = b.suppliersid ");
			sb.append("AND kk.entid = b.entid ");
			sb.append("left join tianyi..PURINDT f on f.EntId=a.EntId ");
			sb.append("and f.RfBillNo=k.RfBillNo ");
			sb.append("and f.RfBillSn=k.RfBillSn ");
			sb.append("left join tianyi..PURINMT g on g.EntId=f.EntId ");
			sb.append("and g.BillNo=f.BillNo ");
			sb.append("left join tianyi..SALEOUTDT h on h.EntId=a.EntId ");
			sb.append("and h.RfBillNo=k.RfBillNo ");
			sb.append("and h.RfBillSn=k.RfBillSn ");
			sb.append("left join tianyi..SALEOUTMT i on h.EntId=i.EntId ");
			sb.append("and h.BillNo=i.BillNo ");
			// Rows are kept only when the receipt header matched a supplier or the history record
			// matched a client.
			sb.append("WHERE a.ruleid = '0ocey3t5cygv2jhq' and (b.suppliersid is not null or e.clientid is not null) ");
			sb.append("AND a.entid = ? ");
			sb.append("	AND a.orgid = ?");

			// Twelve parameters: one entid and orgid pair per branch, in branch order. Adding or
			// removing a branch means changing this array to match.
			result = DBUtil.queryJSONArray(dbc, sb.toString(),new Object[]{entid,orgid, 
																 		  entid,orgid,
																 		  entid,orgid, 
																 		  entid,orgid,
																 		  entid,orgid,
																 		  entid,orgid});
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (dbc != null) dbc.close();
		}
		return result;
	}

	/**
	 * Fills empty or null elecCode values in supplydoc and in clientdoc with entinfoseqno from
	 * alijkentinfo, matched through businessdoc where the business name equals entname. It
	 * therefore reads what saveEntInfo wrote. Both updates use the UPDATE alias FROM join form and
	 * run as separate statements.
	 */
	public static void saveSupCltId() {
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update a set a.elecCode = c.entinfoseqno from supplydoc a join businessdoc b on a.suppliersid = b.businessid join alijkentinfo c on b.businessname = c.entname where a.elecCode = '' or a.elecCode is null";
			DBUtil.update(dbc, sql);
			sql = "update a set a.elecCode = c.entinfoseqno from clientdoc a join businessdoc b on a.clientid = b.businessid join alijkentinfo c on b.businessname = c.entname where a.elecCode = '' or a.elecCode is null";
			DBUtil.update(dbc, sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (dbc != null) dbc.close();
		}
	}
	

	/**
	 * Moves a bill's imeihis rows into imeiHisBak. Rows matching billcode and entid are copied,
	 * and the originals are deleted only when the copy inserted at least one row; otherwise the
	 * bill code is printed with a note. No transaction is opened here, so the copy and the delete
	 * run as separate statements.
	 */
	public static void write2His(JSONObject data) {
		Database dbc = null;
		try {
			dbc = new Database();
			String billCode = data.getString("billcode");
			String entid = data.getString("entid");
			String sql = "INSERT INTO imeiHisBak (serialnum,entid,randomid,oldstate,newstate,billno,ruleid,billcode,billsn,orgid,imeino,rfid,rftype,busiattr) select serialnum,entid,randomid,oldstate,newstate,billno,ruleid,billcode,billsn,orgid,imeino,rfid,rftype,busiattr from imeihis where billCode=? and entid=?";
			String delSql = "delete from imeihis where billCode=? and entid=?";
			int count = DBUtil.update(dbc, sql, new Object[]{billCode, entid});
			if(count != 0) {
				DBUtil.update(dbc, delSql, new Object[]{billCode, entid});
			}else {
				System.out.println(new StringBuilder().append(billCode).append("未成功复制").toString());
			}
		 } catch (SQLException ex) {
			ex.printStackTrace();
		 } finally {
			if (dbc != null) dbc.close();
		 }
	}

	public static void main(String[] args) throws ParseException {
	}

}
