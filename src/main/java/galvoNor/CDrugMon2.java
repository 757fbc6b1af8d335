/*
 * Serves a set of HTTP endpoints that read a JSON body and move drug code, bill, partner and
 * product data between callers and a relational database. Most handlers read the whole body
 * through readStreamParameter and parse it with json-lib. Lookups then go through myQuery, which
 * returns {rowCount, data}. Write handlers build a list of SQL statements and run them in one
 * transaction on a new Database connection. Most write handlers answer with a {response_code,
 * response_desc} envelope: 200 on success, 10 for an empty body, 11 with the SQL message when the
 * batch fails, or the caller's own retCode and retMessage when that is not 1000. findTableJg and
 * getCommonFlds read column names from table metadata, so only JSON keys that match real columns
 * reach the generated statements; the class has no fields, and every call opens and closes its own
 * connections.
 */
package galvoNor;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

public class CDrugMon2 {
	/**
	 * Turns an electronic product code into internal goods rows. The body's productCode is bound
	 * to the ElecGoodsCode filter. goodsattr is joined to goodsdoc on both goodsid and entid, so
	 * each match carries the goods id, code and name of the same enterprise. There is one row per
	 * matching goodsattr entry, and rowCount is 0 with an empty data array when nothing matches.
	 */
	public void getGoodsIdFromCode(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    // readStreamParameter returns an empty string for a request without a body, such as a GET,
	    // and the check below turns only that case into response_code 10.
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		// json-lib's getString throws when the key is absent, so a body without productCode ends
		// the request with an exception instead of a JSON reply; the other handlers' required keys
		// behave the same way.
		String productCode = param.getString("productCode");
		String sql = "select a.goodsid,a.goodscode,a.goodsname,b.ElecGoodsCode  "
				+ "from goodsdoc a join goodsattr b on a.goodsid=b.goodsid and a.entid = b.entid where b.ElecGoodsCode = ?";
		ArrayList<String> params = new ArrayList<>();
		params.add(productCode);
		// myQuery binds the list entries by position in list order, so the list must follow the ?
		// markers from left to right.
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Returns the orgdoc row for one (entid, orgid) pair, with its ElecKeyPass, ElecEntType, name
	 * and elecCode. entid and orgid are added to the list in that order to match the two markers.
	 */
	public void queryOrgInfo(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		String entid = param.getString("entid");
		String orgid = param.getString("orgid");
		String sql = "select ElecKeyPass, ElecEntType, orgid, orgName, elecCode from orgdoc where entid = ? "
				+ "and orgid = ?";
		ArrayList<String> params = new ArrayList<>();
		params.add(entid);
		params.add(orgid);
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Looks up alijkLicense rows whose ukey and skey both equal the body's uKey and sKey. A match
	 * returns the entid and orgid stored with that key pair; no match gives rowCount 0.
	 */
	public void queryLicense(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		String uKey = param.getString("uKey");
		String sKey = param.getString("sKey");
		String sql = "select entid, orgid, ukey, skey, usStr from alijkLicense where ukey = ? and skey = ?";
		ArrayList<String> params = new ArrayList<>();
		params.add(uKey);
		params.add(sKey);
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Finds the package and batch record for one scanned code in two sources, answers from the
	 * first source that has rows, and adds a dataSrc tag to the reply.
	 */
	public void queryDrugInfo(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		String imeiNo = param.getString("imeiNo");
		// The first source joins imeiDoc to batchcode on entid, goodsid and angleid, so a code
		// without a matching batch row yields nothing here even if it exists in imeiDoc. PkgRatio
		// and CodeLevel are both selected, so myQuery adds a derived num to each row.
		String sql = "select a.randomid,a.goodsid,b.BatchCode,a.PkgRatio,a.CodeLevel,"
				+ "a.PhysicType,b.producedate,b.valdate,a.angleid,a.PElecCode "
				+ "from imeiDoc a join batchcode b on a.entid = b.entid and a.goodsid = b.goodsid and a.angleid = b.angleid "
				+ "where a.IMEINo = ? ";
		ArrayList<String> params = new ArrayList<>();
		params.add(imeiNo);
		JSONObject ret = myQuery(sql, params);
		// The second source is alijkUpperOutBill, with columns aliased to the names the first
		// query uses (batchcode, valdate, num), so callers can read either reply the same way. The
		// left joins keep the bill row when no goods or batch matches, and myQuery turns the
		// missing goodsid and angleid into empty strings.
		String sql2 = "select a.produceBatchNo as batchcode,a.produceDate,a.validEndDate as valdate,a.code,"
				+ "a.pkgAmount as num,b.goodsid,c.angleid "
				+ "from alijkUpperOutBill a left join goodsAttr b on a.prodSeqNo = b.ElecGoodsCode "
				+ "left join batchcode c on a.produceBatchNo = c.batchcode and b.goodsid = c.goodsid "
				+ "where a.code = ? ";
		ArrayList<String> params2 = new ArrayList<>();
		params2.add(imeiNo);
		// Both queries run before either result is checked, so every call makes two round trips
		// even when the first source matches.
		JSONObject ret2 = myQuery(sql2, params2);
		// Priority: imeiDoc rows win and are tagged skzy, bill rows come next as UpperBill, and
		// with neither the empty first result (rowCount 0) is returned tagged Ali.
		if(ret.getInt("rowCount")>0){
			ret.put("dataSrc", "skzy");
			resp.getWriter().write(ret.toString());
			return;
		}
		if(ret2.getInt("rowCount") > 0){
			ret2.put("dataSrc", "UpperBill");
			resp.getWriter().write(ret2.toString());
			return;
		}
		ret.put("dataSrc", "Ali");
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Lists imeiDoc rows of one enterprise and organisation whose isSubLink is still N.
	 * writeBackSubLink sets that flag to Y by randomid, so rows returned here drop out of later
	 * calls once written back.
	 */
	public void queryNotSubLinkCode(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
		JSONObject param = JSONObject.fromObject(parameter);
		// Single quotes are doubled so the values fit inside the quoted literals of the statement.
		// Nothing is bound, which is why myQuery gets null params.
		String entid = param.getString("entid").replaceAll("'", "''");
		String orgid = param.getString("orgid").replaceAll("'", "''");
		String sql = "select randomid,goodsid,imeino,entid,orgid,angleid,proddate from imeiDoc a "
				+ "where entid = '"+entid+"' and orgid = '"+orgid+"' and a.isSubLink = 'N'";
		JSONObject ret = myQuery(sql, null);
		resp.getWriter().write(ret.toString());
		return;
	}	
	/**
	 * Stores one code-relation reply. It first collapses the product and batch details into
	 * productInfo. It then turns each entry of codeRelation.codeInfoList into an imeidoc update
	 * for the collected code itself, or an insert for any other code. Finally it runs them all in
	 * one transaction that also draws sequential RandomId values from the specialCode counter.
	 */
	public void addElecCode(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		// Any retCode other than 1000 is passed back as response_code, with retMessage as the
		// description, and nothing is written to the database.
		if(!"1000".equals(param.getString("retCode"))){
			mapret.put("response_code", param.getString("retCode"));
			mapret.put("response_desc", param.getString("retMessage"));
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		ArrayList<String> sqlList=new ArrayList<>();
		ArrayList<String> updSqlList=new ArrayList<>();
		// baseInfos.baseInfo must be an array. Each element carries prodseqno, productCode,
		// physicType and pkgRatio, plus nested proInfos[].proInfo lists.
		JSONArray billJsonArr = param.getJSONObject("retObj").getJSONObject("baseInfos").getJSONArray("baseInfo");
		String elecCode = "";
		Date date = new Date();
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		// productInfo is one object reused across all iterations. After the loops it holds the
		// product fields of the last baseInfo and the batch, dates and amount of the last proInfo
		// entry. elecCode and prodSeqNo likewise end as the last piatsCode and prodseqno seen.
		JSONObject productInfo = new JSONObject();
		String prodSeqNo ="";
		for(int i = 0;i<billJsonArr.size();i++) {
			JSONObject line = (JSONObject)billJsonArr.get(i);
			prodSeqNo = line.getString("prodseqno");
			productInfo.put("productCode",line.getString("productCode"));
			productInfo.put("physicType",line.getString("physicType"));
			productInfo.put("pkgRatio",line.getString("pkgRatio"));
			JSONArray proInfos = line.getJSONArray("proInfos");
			for(int j = 0;j<proInfos.size();j++) {
				JSONArray proInfoList = proInfos.getJSONObject(j).getJSONArray("proInfo");
				for(int p = 0; p<proInfoList.size();p++) {
					String produceDate = proInfoList.getJSONObject(p).getString("produceDate");
					// A produceDate containing a colon keeps only its final 8 characters; a value
					// ending in HH:mm:ss, for example, is reduced to those 8 characters.
					if(produceDate.contains(":")) {
						int n = 8;
						produceDate = produceDate.substring(produceDate.length()-n,produceDate.length());
					}
					
					String validEndDate = proInfoList.getJSONObject(p).getString("validEndDate");
					// A validEndDate without dashes is treated as yyyyMMdd. Inserting at 6 first
					// gives yyyyMM-dd, and inserting at 4 then gives yyyy-MM-dd. Doing the inserts
					// in the other order would move the second position by one. A value shorter
					// than 6 characters makes insert throw.
					if(!validEndDate.contains("-")) {
						StringBuffer sb = new StringBuffer(validEndDate);
						sb.insert(6,"-");
						sb.insert(4,"-");
						validEndDate = sb.toString();
					}
					productInfo.put("produceBatchNo",proInfoList.getJSONObject(p).getString("produceBatchNo"));
					productInfo.put("produceDate", produceDate);
					productInfo.put("validEndDate", validEndDate);
					productInfo.put("pkgAmount", proInfoList.getJSONObject(p).getString("pkgAmount"));
					elecCode=proInfoList.getJSONObject(p).getString("piatsCode");
				}
			}
		}
		// Without codeRelation no statement is queued, yet the transaction below still runs. It
		// writes back the counter value it read, or 0 if that value is not an integer.
		if(param.getJSONObject("retObj").containsKey("codeRelation")) {
			JSONArray rbillJsonArr = param.getJSONObject("retObj").getJSONObject("codeRelation").getJSONArray("codeInfoList");
		for(int i = 0;i<rbillJsonArr.size();i++) {
			JSONObject rline = (JSONObject)rbillJsonArr.get(i);	
			String sql="";
			// The ratio is split on colons: 1:10:100 gives three levels, with 100, the last part,
			// as the largest amount.
			String str=productInfo.getString("pkgRatio");
			String[] pkgratio = str.split(":");
			String codeLevel = rline.getString("codeLevel");
			int num = 1;
			// num is the largest amount divided by the part at index |codeLevel - levels|. With
			// 1:10:100, codeLevel 1 gives index 2 and 100/100 = 1, codeLevel 2 gives index 1 and
			// 10, and codeLevel 3 gives index 0 and 100. A non-numeric codeLevel, a ratio without
			// a colon, or a zero part keeps num at 1. codeLevel must lie between 1 and twice the
			// level count minus 1, or the index leaves the array.
			if(isInteger(codeLevel) && pkgratio.length >1) {
				int maxLevel = pkgratio.length;
				int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
				int idx = Math.abs(rline.getInt("codeLevel") - maxLevel);
				
				if (Integer.parseInt(pkgratio[idx]) > 0) 
				{
					num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
				}
			}
			
			// Only the code equal to elecCode (the last piatsCode collected above) is updated in
			// place with package data, level, parent code and basenum. Every other code in the
			// relation becomes a new imeidoc row.
			if(elecCode.equals(rline.getString("code"))) {
				sql = "update imeidoc set pkgRatio='"+productInfo.getString("pkgRatio").replaceAll("'", "''")+"', physicType = '"+productInfo.getString("physicType").replaceAll("'", "''")+"', "
						+"codelevel = '"+rline.getString("codeLevel").replaceAll("'", "''")+"', PElecCode = '"+rline.getString("parentCode").replaceAll("'", "''")+"'"+
						",basenum = "+ new Integer(num).toString() +", prodSeqNo = '"+prodSeqNo.replaceAll("'", "''")+"'"+
						" where imeino = '"+elecCode.replaceAll("'", "''")+"'";
				updSqlList.add(sql);
			}else {
				String produceBatchNo ="";
				String produceDate="";
				String validEndDate="";
				// Top-level produceBatchNo, produceDate and validEndDate in the body take
				// precedence over the proInfo values. Only the proInfo fallbacks went through the
				// date normalisation above.
				if(param.has("produceBatchNo")) {
					produceBatchNo = param.getString("produceBatchNo");
				}else {
					produceBatchNo = productInfo.getString("produceBatchNo");
				}
				if(param.has("produceDate")) {
					produceDate = param.getString("produceDate");
				}else{
					produceDate = productInfo.getString("produceDate");
				}
				if(param.has("validEndDate")) {
					validEndDate = param.getString("validEndDate");
				}else {
					validEndDate = productInfo.getString("validEndDate");
				}
				// The leading ? is RandomId, bound later inside the transaction once the counter
				// has been read. goodsid, entid, orgid and angleid come from the body's top level,
				// ProdDate is today's date as yyyy-MM-dd, IMEIState is 0 and issublink is Y.
				sql = "insert into imeidoc(RandomId,GoodsId,IMEINo,EntId,OrgId,PhysicType,PkgRatio,CodeLevel,"
					+"PElecCode,angleid,batchcode,producedate,valdate,basenum,ProdDate,"
					+"IMEIState,issublink,prodSeqNo)"
					+ " values(?,'"+param.getString("goodsid").replaceAll("'", "''")+"','"+rline.getString("code").replaceAll("'", "''")+"','"+param.getString("entid").replaceAll("'", "''")+"',"
					+"'"+param.getString("orgid").replaceAll("'", "''")+"','"+productInfo.getString("physicType").replaceAll("'", "''")+"','"+productInfo.getString("pkgRatio").replaceAll("'", "''")+"'"
					+",'"+rline.getString("codeLevel").replaceAll("'", "''")+"','"+rline.getString("parentCode").replaceAll("'", "''")+"','"+param.getString("angleid").replaceAll("'", "''")+"',"
					+"'"+produceBatchNo.replaceAll("'", "''") +"','"+produceDate.replaceAll("'", "''")+"','"+validEndDate.replaceAll("'", "''")+"','" + new Integer(num).toString() + "','"+df1.format(date)+"',"
					+ "'0','Y','"+ prodSeqNo.replaceAll("'", "''") + "')";
				System.out.println(sql);
				sqlList.add(sql);
				}
			}
		}
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			String sql1 = "select recnum from specialCode where prefix = 'IME'";
			// This no-op update runs before the read, so on databases that hold update locks until
			// commit, the counter row is locked for this transaction first. Two concurrent calls
			// then cannot read the same recnum and hand out the same ids.
			dbcUp.prepareStatement("update specialCode set recnum = recnum where prefix = 'IME'");
			dbcUp.executeUpdate();
			dbcUp.prepareStatement(sql1);
			ResultSet rsRec = dbcUp.executeQuery();
			rsRec.next();
			// String.valueOf turns a null column into the text null, which isInteger rejects. A
			// missing or non-numeric recnum therefore starts the ids at 1.
			String recnum = String.valueOf(rsRec.getString(1)).trim();
			int RandomId = 0;
			if(isInteger(recnum)) {
				RandomId = Integer.parseInt(recnum);
			}
			// Updates run before the inserts and consume no ids.
			for(int i = 0; i < updSqlList.size();i++) {
				String _sql = updSqlList.get(i);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			// Each insert takes the next id. With recnum 500 and three queued inserts, the rows
			// get 501, 502 and 503, and the counter is then set to 503.
			for(int i = 0; i < sqlList.size(); i++){
				RandomId = RandomId + 1;
				String _sql = sqlList.get(i);
				dbcUp.prepareStatement(_sql);
				// The insert has a single marker, bound at position 0, as every Database call in
				// this class counts positions from zero.
				dbcUp.setInt(0, RandomId);
				dbcUp.executeUpdate();
			}
			String sqlRand="update specialCode set recnum = ? where prefix = 'IME'";
			dbcUp.prepareStatement(sqlRand);
			dbcUp.setInt(0, RandomId);
			dbcUp.executeUpdate();
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			if (dbcUp != null) {
				dbcUp.close();
			}
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}	
	/**
	 * Replaces upstream outbound bill lines. For each bill in uperEntChkOutInfo, it deletes stored
	 * lines with the same billCode and entSendId. It then inserts one alijkUpperOutBillList row
	 * per drugInfos entry, combining the bill's fields with that entry's drugInfoList fields and
	 * tagging the row with the body's entid, orgid and isdone N. queryUperBillList lists these
	 * pending bills, and writeBackBillCode marks them Y.
	 */
	public void addUperOutBillList(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		if(!"1000".equals(param.getString("retCode"))){
			mapret.put("response_code", param.getString("retCode"));
			mapret.put("response_desc", param.getString("retMessage"));
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		String mtFlds = "", mtVals = "";
		String dtFlds = "", dtVals = "";
		ArrayList<String> sqllist = new ArrayList<String>();
		JSONArray bills = param.getJSONObject("retObj").getJSONArray("uperEntChkOutInfo");
		// Column names are read once and upper-cased, so JSON keys match case-insensitively. Keys
		// without a same-named column are dropped, and a kept key is written with its JSON
		// spelling.
		List<String> columsNames = findTableJg("alijkUpperOutBillList");
		String preBillCode = "";
		for(int i = 0; i < bills.size(); i++){
			JSONObject bill = (JSONObject)bills.get(i);
			String billCode = bill.getString("billCode");
			String entSendId = bill.getString("entSendId");
			// A delete is queued only when billCode differs from the previous bill's, so
			// consecutive bills with one code share a single delete. The comparison ignores
			// entSendId.
			if(!preBillCode.equals(billCode)){
				String sql = "delete from alijkUpperOutBillList where billCode = '"+billCode.replaceAll("'", "''")+"' and entSendId = '"+entSendId.replaceAll("'", "''")+"'";
				sqllist.add(sql);
				preBillCode = billCode;
			}
			mtFlds = "";mtVals = "";
			Iterator<?> it = bill.keys();
			while(it.hasNext()){
				String key = (String)it.next();
				if("drugInfos".equals(key)){
					continue;
				}
				if(!columsNames.contains(key.toUpperCase())) continue;
				// Each field and value carries a trailing comma, so the later join with the detail
				// fields and the fixed entid,orgid,isdone tail needs no separator handling.
				mtFlds += key+",";
				mtVals += "'"+bill.getString(key).replaceAll("'", "''")+"',";
			}
			JSONArray lines = bill.getJSONArray("drugInfos");
			for(int j = 0; j < lines.size(); j++){
				// Each drugInfos element wraps its fields in a drugInfoList object.
				JSONObject line = lines.getJSONObject(j).getJSONObject("drugInfoList");
				dtFlds = "";dtVals = "";
				Iterator<?> it1 = line.keys();
				while(it1.hasNext()){
					String key = (String)it1.next();
					if(!columsNames.contains(key.toUpperCase())) continue;
					dtFlds += key+",";
					dtVals += "'"+line.getString(key).replaceAll("'", "''")+"',";
				}
				// One insert is built per drug line, reusing this bill's mtFlds and mtVals. A bill
				// with an empty drugInfos queues its delete but no insert.
				sqllist.add("insert into alijkUpperOutBillList ("+mtFlds+dtFlds+"entid,orgid,isdone) values("+mtVals+dtVals + "'"+ param.getString("entid").replaceAll("'", "''") +"','"+param.getString("orgid").replaceAll("'", "''")+"','N')");
			}
		}
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			// Statements run in list order inside one transaction, so each delete comes before the
			// inserts of its bill.
			for(int i = 0; i < sqllist.size(); i++){
				String _sql = sqllist.get(i);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			dbcUp.close();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Lists distinct pending bills (isdone N) for one entid and orgid, together with the sending
	 * enterprise's refEntSeqNo. The inner join leaves out bills whose entSendId has no entSeqNo
	 * match in alijkMyEntInfo.
	 */
	public void queryUperBillList(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		String entid = param.getString("entid");
		String orgid = param.getString("orgid");
		String sql = "select distinct a.billcode, a.entSendId, b.refEntSeqNo  from alijkUpperOutBillList a "
				+ "join alijkMyEntInfo b on a.entSendId = b.entSeqNo where a.entid = ? and a.orgid = ? and a.isdone = 'N'";
		ArrayList<String> params = new ArrayList<>();
		params.add(entid);
		params.add(orgid);
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}

	/**
	 * Stores a single upstream bill in alijkUpperOutBill, one row per code. Each insert
	 * concatenates the master fields, the drugInfoList fields of one drugInfos line, and one
	 * element of that line's codeInfoList or codLists.
	 */
	public void addUperOutBill(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		if(!"1000".equals(param.getString("retCode"))){
			mapret.put("response_code", param.getString("retCode"));
			mapret.put("response_desc", param.getString("retMessage"));
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject billMt = param.getJSONObject("retObj").getJSONObject("uperEntChkOutInfo");
		JSONArray billDt = billMt.getJSONArray("drugInfos");
		ArrayList<String> sqllist = new ArrayList<String>();
		List<String> columsNames = findTableJg("alijkUpperOutBill");
		String mtFlds = "", mtVals = "";
		Iterator<?> it = billMt.keys();
		while(it.hasNext()){
			String key = (String)it.next();
			// drugInfos is the nested line array and is skipped, so only scalar master fields
			// become columns.
			if("drugInfos".equals(key)){
				continue;
			}
			if(!columsNames.contains(key.toUpperCase())) continue;
			mtFlds += key+",";
			mtVals += "'"+billMt.getString(key).replaceAll("'", "''")+"',";
		}
		String billCode = billMt.getString("billCode");
		String entSendId = billMt.getString("entSendId");
		// The delete by billCode and entSendId is queued first, so a re-sent bill replaces all of
		// its earlier rows within the same transaction.
		String sql = "delete from alijkUpperOutBill where billCode = '"+billCode.replaceAll("'", "''")+"' and entSendId = '"+entSendId.replaceAll("'", "''")+"'";
		sqllist.add(sql);
		for(int i = 0; i < billDt.size(); i++){
			JSONObject curline = billDt.getJSONObject(i).getJSONObject("drugInfoList");
			String flds = "", vals = "";
			Iterator<?> iterator = curline.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				// The first pass collects the line's scalar fields and skips codeInfoList. The
				// second pass looks only for the two code list keys, so flds and vals are complete
				// before any code row is built.
				if("codeInfoList".equals(key)){
					continue;
				}
				if(!columsNames.contains(key.toUpperCase())) continue;
				flds += key+",";
				vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
			}
			iterator = curline.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				if("codeInfoList".equals(key)){
					JSONArray code = curline.getJSONArray("codeInfoList");
					for(int j = 0; j < code.size(); j++){
						JSONObject curcode = code.getJSONObject(j);
						String codeflds = "",codevals = "";
						Iterator<?> code1 = curcode.keys();
						while(code1.hasNext()){
							String codeKey = (String)code1.next();
							// prepnSpec is always kept, even without a matching column, and is
							// written to the column prepnSpec1. Every other code key needs a
							// matching column.
							if(!"prepnSpec".equals(codeKey) && !columsNames.contains(codeKey.toUpperCase())) continue;
							if("prepnSpec".equals(codeKey)){
								codeflds += "prepnSpec1,";
							}else{
								codeflds += codeKey+",";
							}
							codevals += "'"+curcode.getString(codeKey).replaceAll("'", "''")+"',";
						}
						// Only the code part has its trailing comma cut, because it closes both
						// lists. A code element with no usable key leaves the string empty, and
						// substring(0, -1) then throws.
						codeflds = codeflds.substring(0, codeflds.length()-1);
						codevals = codevals.substring(0, codevals.length()-1);
						sql = "insert into alijkUpperOutBill("+mtFlds+flds+codeflds+") values("+mtVals+vals+codevals+")";
						sqllist.add(sql);
					}
				} else if("codLists".equals(key)){
					JSONArray code = curline.getJSONArray("codLists");
					for(int j = 0; j < code.size(); j++){
						JSONObject curcode = code.getJSONObject(j);
						String codeflds = "",codevals = "";
						Iterator<?> code1 = curcode.keys();
						while(code1.hasNext()){
							String codeKey = (String)code1.next();
							if(!"prepnSpec".equals(codeKey) && !columsNames.contains(codeKey.toUpperCase())) continue;
							if("prepnSpec".equals(codeKey)){
								codeflds += "prepnSpec1,";
							}else{
								codeflds += codeKey+",";
							}
							codevals += "'"+curcode.getString(codeKey).replaceAll("'", "''")+"',";
						}
						codeflds = codeflds.substring(0, codeflds.length()-1);
						codevals = codevals.substring(0, codevals.length()-1);
						sql = "insert into alijkUpperOutBill("+mtFlds+flds+codeflds+") values("+mtVals+vals+codevals+")";
						sqllist.add(sql);
					}
				}
			}
		}
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			for(int i = 0; i < sqllist.size(); i++){
				String _sql = sqllist.get(i);
				System.out.println(_sql);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			dbcUp.close();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Refreshes partner enterprises in alijkEntInfo from entPartnerList. Five known keys are
	 * renamed to local columns and all other keys are ignored. Each partner's row is then deleted
	 * by its sequence number and inserted again.
	 */
	public void addEntInfos(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		if(!"1000".equals(param.getString("retCode"))){
			mapret.put("response_code", param.getString("retCode"));
			mapret.put("response_desc", param.getString("retMessage"));
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONArray entList = param.getJSONObject("retObj").getJSONArray("entPartnerList");
		ArrayList<String> sqllist = new ArrayList<String>();
		for(int i = 0;i<entList.size();i++){
			JSONObject curline = entList.getJSONObject(i);
			String flds = "", vals = "";
			Iterator<?> iterator = curline.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				// The mapping is partnerName to entName, partnerSeqNo to entInfoSeqNo, isEnrollEnt
				// to isNetWork, copCode to OrgCode, and updateDate to lastModDate. Field and value
				// are appended in the same branch, so their positions stay aligned.
				if("partnerName".equals(key)) {
					vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
					key = "entName";
					flds += key+",";					
				} else if ("partnerSeqNo".equals(key)) {
					vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
					key = "entInfoSeqNo";
					flds += key+",";					
				} else if ("isEnrollEnt".equals(key)) {
					vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
					key = "isNetWork";
					flds += key+",";					
				} else if ("copCode".equals(key)) {
					vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
					key = "OrgCode";
					flds += key+",";					
				} else if ("updateDate".equals(key)) {
					// updateDate loses its last two characters before storage, so a 21-character
					// value keeps its first 19. A value shorter than 2 characters makes substring
					// throw.
					vals += "'"+curline.getString(key).substring(0,curline.getString(key).length()-2).replaceAll("'", "''")+"',";
					key = "lastModDate";
					flds += key+",";					
				} else {
					key = "";
				}
			}
			// A partner with none of the five keys leaves flds empty, and substring(0, -1) then
			// throws.
			flds = flds.substring(0, flds.length()-1);
			vals = vals.substring(0, vals.length()-1);
			// The delete is keyed on partnerSeqNo, which must be present. It is queued before the
			// insert, so a partner sent again replaces its previous row.
			String key = "partnerSeqNo";
			String sql = "delete from alijkEntInfo where entinfoseqno = '"+curline.getString(key).replaceAll("'", "''")+"'";
			sqllist.add(sql);
			sqllist.add("insert into alijkEntInfo("+flds+") values("+vals+")");
		}
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			for(int i = 0; i < sqllist.size(); i++){
				String _sql = sqllist.get(i);
				System.out.println(_sql);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			dbcUp.close();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Returns {result: [...]} with the entInfoSeqNo of every alijkentinfo row whose refentseqno is
	 * an empty string; by SQL comparison rules, rows with NULL there do not match. The request
	 * body is not read, and a SQL error leaves the array empty.
	 */
	public void queryPartnerSeqNo(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		Database dbc = null;
		List<String> result = new ArrayList<>();
		JSONObject ret = new JSONObject();
		try {
			dbc = new Database();
			String sql ="select entInfoSeqNo from alijkentinfo where refentseqno = ''";
			result = DBUtil.queryList(dbc, sql, String.class);  
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if (dbc != null) {
				dbc.close();
			}
		}
		JSONArray arr = JSONArray.fromObject(result);
		ret.put("result", arr);
		resp.getWriter().write(ret.toString());
	}
	/**
	 * Sets refEntSeqNo of the row whose entInfoSeqNo equals the body's seqNo to the body's
	 * refSeqNo. When refSeqNo is not empty, that row no longer appears in queryPartnerSeqNo. No
	 * response body is written.
	 */
	public void updateEntInfo(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    JSONObject param = JSONObject.fromObject(parameter);
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update alijkentinfo set refEntSeqNo = ? where entInfoSeqNo = ?";
			DBUtil.update(dbc, sql,param.getString("refSeqNo"), param.getString("seqNo"));
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	/**
	 * Returns the upper-cased column names of a table by running a top 0 select, which asks for no
	 * rows, and reading only its metadata; top 0 is SQL Server syntax. On any error the list comes
	 * back empty, which makes callers drop every JSON key. The table name is concatenated into the
	 * SQL, and all callers here pass fixed names.
	 */
	public List<String> findTableJg(String table) {   
        List<String> list = null;  
        Database dbc = null;
        try {  
            list  = new ArrayList<String>(); 
            String sql = "select top 0 * from " + table;
            dbc = new Database();
            ResultSet resultSet =  dbc.executeQuery(sql);
            ResultSetMetaData data = resultSet.getMetaData(); 
            int colums = data.getColumnCount();
            for(int i = 1; i <= colums; i++) {
            	list.add(data.getColumnName(i).toUpperCase());
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally{
        	if (dbc != null) {
					dbc.close();
					dbc = null;
			}
        }
        return list;
    }
	/**
	 * Loads productList into alijkDrugInfo at two depths. Each subtype becomes one row of product
	 * plus subtype fields. Each resCode entry becomes one row of product, subtype and resCode
	 * fields, plus code7_8, basenum and page.
	 */
	public void addDrugInfos(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    // The column names are read before the empty-body check, so even a rejected request costs
	    // one metadata query.
	    List<String> columsNames = findTableJg("alijkDrugInfo");
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		if(!"1000".equals(param.getString("retCode"))){
			mapret.put("response_code", param.getString("retCode"));
			mapret.put("response_desc", param.getString("retMessage"));
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		ArrayList<String> sqllist = new ArrayList<String>();
		JSONArray drugList = param.getJSONObject("retObj").getJSONArray("productList");
		for(int i = 0;i < drugList.size();i++){
			JSONObject curline = drugList.getJSONObject(i);
			String flds = "", vals = "";
			Iterator<?> iterator = curline.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				// subTypeList is skipped here and walked in the second pass, so flds and vals hold
				// all of the product's scalar fields before any row is built.
				if ("subTypeList".equals(key)) continue;
				if(columsNames.contains(key.toUpperCase())) {
					flds += key+",";
					vals += "'"+curline.getString(key).replaceAll("'", "''")+"',";
				} 
			}
			iterator = curline.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				if ("subTypeList".equals(key)) {
					JSONArray subTypeList = curline.getJSONArray("subTypeList");
					for (int j = 0; j < subTypeList.size(); j++) {
						String subTypeFlds = "", subTypeVals = "";
						JSONObject curSubTypeLine = subTypeList.getJSONObject(j);
						// Each subtype first deletes the rows that carry its drugEntBaseInfoId, so
						// a re-sent subtype replaces what was stored for it.
						String drugEntBaseInfoId = curSubTypeLine.getString("drugEntBaseInfoId").replaceAll("'", "''");
						String delSql = "delete from alijkDrugInfo where drugEntBaseInfoId = '" + drugEntBaseInfoId + "'";
						sqllist.add(delSql);
						Iterator<?> subType = curSubTypeLine.keys();
						while (subType.hasNext()) {
							String subTypeKey = (String) subType.next();
							if("resCodeList".equals(subTypeKey)) continue;	
							if(columsNames.contains(subTypeKey.toUpperCase())) {
								subTypeFlds += subTypeKey + ",";
								subTypeVals += "'"+curSubTypeLine.getString(subTypeKey).replaceAll("'", "''")+"',";
							}
						}
						// Only this statement strips the trailing comma, through substring.
						// subTypeFlds and subTypeVals keep theirs, which the resCode insert below
						// relies on when it appends more fields. A subtype with no matching column
						// makes lastIndexOf return -1, and substring then throws.
						String sql = "insert into alijkDrugInfo (" + flds 
								+ subTypeFlds.substring(0,subTypeFlds.lastIndexOf(",")) + ")"
								+ " values (" + vals
								+ subTypeVals.substring(0, subTypeVals.lastIndexOf(",")) + ")";
						sqllist.add(sql);
						subType = curSubTypeLine.keys();
						while (subType.hasNext()) {
							String subTypeKey = (String) subType.next();
							if ("resCodeList".equals(subTypeKey)) {
								// Entries whose resCodeList is the string null, or anything other
								// than a JSON array, are skipped, leaving only the subtype row.
								if ("null".equals(curSubTypeLine.get("resCodeList")) || !(curSubTypeLine.get("resCodeList") instanceof JSONArray)) continue;
								curSubTypeLine.get("resCodeList");
								JSONArray resCodeList = curSubTypeLine.getJSONArray("resCodeList");
								for (int k = 0; k < resCodeList.size(); k++) {
									JSONObject curResCode = resCodeList.getJSONObject(k);
									String resCodeFlds = "",resCodeVals = "";
									Iterator<?> resCode = curResCode.keys();
									while (resCode.hasNext()) {
										String resCodeKey = (String)resCode.next();
										if(!columsNames.contains(resCodeKey.toUpperCase())) continue;
										resCodeFlds +=  resCodeKey + ",";
										resCodeVals += "'"+curResCode.getString(resCodeKey).replaceAll("'", "''") + "',";
									}
									// num follows the rule used in addElecCode, here with the
									// resCode entry's own pkgRatio and codeLevel. For 1:5:20 with
									// codeLevel 2, the index is 1 and num is 20/5 = 4.
									String str=curResCode.getString("pkgRatio");
									String[] pkgratio = str.split(":");
									String codeLevel = curResCode.getString("codeLevel");
									int num = 1;
									if(isInteger(codeLevel) && pkgratio.length >1) {
										int maxLevel = pkgratio.length;
										int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
										int idx = Math.abs(curResCode.getInt("codeLevel") - maxLevel);
										
										if (Integer.parseInt(pkgratio[idx]) > 0) 
										{
											num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
										}
									}
									// code7_8 joins codePrefix and resCode with their quotes
									// already doubled, so it enters both statements unchanged. Its
									// delete is queued just before the insert, so the pair
									// replaces any earlier row for that code.
									String code7_8 = curResCode.getString("codePrefix").replaceAll("'", "''") +
											curResCode.getString("resCode").replaceAll("'", "''");
									String sql0 = "delete from alijkDrugInfo where code7_8 = '" + code7_8 + "'";
									// basenum and page are written unquoted, as numbers. page
									// comes from the body's top level, so every row of one request
									// gets the same page, and a body without page makes getInt
									// throw.
									String sql2 = "insert into alijkDrugInfo ("+flds+subTypeFlds+resCodeFlds+"code7_8,basenum,page) values ("+vals+subTypeVals+resCodeVals+"'"+code7_8+"',"+new Integer(num).toString()+","+param.getInt("page")+")"; 
									sqllist.add(sql0);
									sqllist.add(sql2);
								}
							}
						}
					}
				}
			}
		} 
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			for(int i = 0; i < sqllist.size(); i++){
				String _sql = sqllist.get(i);
				System.out.println(_sql);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			dbcUp.close();
			dbcUp = null;
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Saves download progress per prefix in alijkLastDownTime. lastModifyTime, isInit and curPage
	 * replace the stored values, and the row is inserted if the prefix is new. isInit defaults to
	 * Y and curPage to 0 when absent; getLastModDate reads the row back.
	 */
	public void writeBackLastModDate(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		String isInit = "Y";
		int curPage = 0;
		if(param.containsKey("isInit")) {
			isInit =  param.getString("isInit");
		}
		if(param.containsKey("curPage")) {
			curPage = param.getInt("curPage");
		}
		String sql = "select * from alijkLastDownTime a where a.prefix = ?";
		ArrayList<String> params = new ArrayList<>();
		params.add(param.getString("prefix"));
		// The existence check goes through myQuery on its own connection, outside the transaction
		// below.
		JSONObject qryret = myQuery(sql, params);
		String sql0 = "insert into alijkLastDownTime(lastModifyTime,isInit,curPage,prefix) values( ?, ?, ?, ?)";
		String sql1 = "update alijkLastDownTime set lastModifyTime = ?, isInit = ?, curPage = ? where prefix = ?";
		Database dbcUp = null;
		try {
			dbcUp = new Database();
			dbcUp.beginTrans();
			if(qryret.getInt("rowCount")>0){
				dbcUp.prepareStatement(sql1);
			}else{
				dbcUp.prepareStatement(sql0);
			}
			// The insert and the update list their markers in the same order (time, isInit,
			// curPage, prefix), so one set of bindings serves whichever statement was prepared.
			dbcUp.setString(0, param.getString("lastModifyTime"));
			dbcUp.setString(1, isInit);
			dbcUp.setInt(2, curPage);
			dbcUp.setString(3, param.getString("prefix"));
			dbcUp.executeUpdate();
			dbcUp.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mapret.put("response_code", "11");
			mapret.put("response_desc", e.getMessage());
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		} finally {
			dbcUp.close();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Returns every column of the alijkLastDownTime row for the body's prefix, with names
	 * lower-cased by myQuery. rowCount 0 means no progress has been stored for that prefix.
	 */
	public void getLastModDate(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    JSONObject param = JSONObject.fromObject(parameter);
		String sql = "select * from alijkLastDownTime a where a.prefix = ?";
		ArrayList<String> params = new ArrayList<>();
		params.add(param.getString("prefix"));
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Returns true when Integer.parseInt accepts the text: an optional sign followed by decimal
	 * digits within int range. So 12 and -3 pass, while 1.5, text with spaces, a value above
	 * 2147483647, and null all return false.
	 */
	private static boolean isInteger(String value) {
	    try {
	        Integer.parseInt(value);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}
	/**
	 * Marks the imeiDoc rows named by data[].randomid as linked (isSubLink Y) in one transaction.
	 * These are the rows queryNotSubLinkCode returns while their flag is still N.
	 */
	public void writeBackSubLink(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		ArrayList<String> sqlList=new ArrayList<>();
		JSONObject param = JSONObject.fromObject(parameter);
		JSONArray lines = param.getJSONArray("data");
		for(int i = 0; i < lines.size(); i++){
			JSONObject line = lines.getJSONObject(i);
			// randomid is compared as a quoted text literal, with its single quotes doubled.
			String sql = "update imeiDoc set isSubLink = 'Y' where RandomId = '"+line.getString("randomid").replaceAll("'", "''")+"'";
			sqlList.add(sql);
		}
		try {
			Database dbcUp=new Database();
			try {
				dbcUp.beginTrans();
				for(int i = 0; i < sqlList.size(); i++){
					String _sql = sqlList.get(i);
					dbcUp.prepareStatement(_sql);
					dbcUp.executeUpdate();
				}
				dbcUp.commit();
			} finally {
				dbcUp.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Builds event rows for one organisation's code movements. Each unioned branch selects the
	 * imeihis rows of one ruleid, joins the bill or destruction table of that movement, and fills
	 * a fixed column list, with an eventname literal per branch.
	 */
	public void queryBill(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		// Date and time come from one Calendar reading and are joined into ActDate as yyyy-MM-dd
		// HH:mm:ss, the same literal on every row of the reply.
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String curDate=dformat.format(cal.getTime());
        String curTime=tformat.format(cal.getTime());
		JSONObject param = JSONObject.fromObject(parameter);
		String entid = param.getString("entid");
		String orgid = param.getString("orgid");
		// one (orgid, entid) pair per unioned select below
		ArrayList<String> params = new ArrayList<>();
		// i runs from 0 to 9, adding ten pairs for the ten branches. Adding or removing a branch
		// requires changing the bound, or the binding count no longer matches the markers.
		for(int i = 0; i <= 9; i++) {
			params.add(orgid);
			params.add(entid);
		}
		StringBuilder sb = new StringBuilder();
		// Every branch must list the same columns in the same order, because union all matches
		// them by position. Unused columns are filled with '' or N'' literals.
		sb.append(" select '321' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,c.elecCode as fromcorpid,");
		sb.append(" '' as tocorpid,e.idcard as CustomerID,2 as customeridtype,f.staffname as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,e.dates,e.ontime ");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join trbillmt e on a.billno = e.billno and a.entid = e.entid");
	    sb.append(" join staffdoc f on e.caozy = f.staffid and e.entid = f.entid");
	    // The first two branches share a ruleid and are told apart by e.busitype, 0 or 1. They
	    // take fromcorpid from the caller's own orgdoc row, while later branches take it, or
	    // tocorpid, from a joined supplydoc or a second orgdoc.
	    sb.append(" where a.ruleid = '0ohgoz1220anix5l' and e.busitype = 0 and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '103' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,e.remark as ReturnCase,c.elecCode as fromcorpid,");
		sb.append(" '' as tocorpid,e.idcard as CustomerID,2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,e.dates,e.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join trbillmt e on a.billno = e.billno and a.entid = e.entid");
	    sb.append(" where a.ruleid = '0ohgoz1220anix5l' and e.busitype = 1 and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '205' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,'' as fromcorpid,");
		sb.append(" i.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
		// Only this destruction branch sets DestoryType to 4 and fills the reason, plus the
		// executor and supervisor names and codes from two staffdoc joins.
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 4 as DestoryType,f.DestReason as DestoryCase,");
		sb.append(" g.staffname as DestructionExecutor,g.staffcode as DestrExecutorCID,");
		sb.append(" h.staffname as DestructionSupervisor,h.staffcode as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,f.dates,f.ontime");
		sb.append(" from imeihis a");
		sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
		sb.append(" join GspDestroy f on a.billno = f.billno and a.entid = f.entid");
		sb.append(" join supplydoc i on f.suppliersid = i.suppliersid and f.entid = i.entid");
		sb.append(" join staffdoc g on f.caozy = g.staffid and f.entid = g.entid");
		sb.append(" join staffdoc h on f.InspStId = h.staffid and f.entid = h.entid");
		sb.append(" where a.ruleid = '3u6bxinkbp7ladtu' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '206' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,'' as fromcorpid,");
		sb.append(" i.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,");
		sb.append(" N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,g.dates,g.ontime");
		sb.append(" from imeihis a");
		sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
		sb.append(" join ALExecDT f on a.billno = f.billno and a.billsn = f.billsn and a.entid = f.entid");
		// supplydoc is left-joined here, so rows whose ALExecDT line has no supplier still appear,
		// and myQuery turns their tocorpid into an empty string.
		sb.append(" left join supplydoc i on f.suppliersid = i.suppliersid and f.entid = i.entid");
		sb.append(" join ALExecMT g on a.billno = g.billno and a.entid = g.entid");
		sb.append(" where a.ruleid = '5fvnf6174ux9k844' and a.orgid = ? and a.entid = ?");
		sb.append(" union all");
		sb.append(" select '102' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,b.elecCode as fromcorpid,");
		sb.append(" '' as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join supplydoc b on a.rfid = b.suppliersid and a.entid = b.entid");
	    sb.append(" join gspinmt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '33gcok966lm9ksox' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '202' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,6 as ReturnType,d.remark as ReturnCase,'' as fromcorpid,");
		sb.append(" b.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join supplydoc b on a.rfid = b.suppliersid and a.entid = b.entid");
	    sb.append(" join GspOutMt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '5tx65yncahy1l91x' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '209' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,0 as ReturnType,N'' as ReturnCase, '' as fromcorpid,");
		sb.append(" b.elecCode as tocorpid,'' as CustomerID, 0 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
	    sb.append(" join gspoutmt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '2mz31gqq8tkixyeh' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '107' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,0 as ReturnType,N'' as ReturnCase, b.elecCode as fromcorpid,");
		sb.append(" '' as tocorpid,'' as CustomerID, 2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
	    sb.append(" join gspinmt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '2w5jlvk00zf1zeqx' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    // Two branches emit 202 and two emit 103, each pair with different ruleids and partner
	    // tables. ruleid is not selected, so eventname alone does not identify the source rule.
	    sb.append(" select '202' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,6 as ReturnType,d.remark as ReturnCase, '' as fromcorpid,");
		sb.append(" b.elecCode as tocorpid,'' as CustomerID, 0 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
	    sb.append(" join gspoutmt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '1zevips35n4nwqqx' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    sb.append(" select '103' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,d.remark as ReturnCase, b.elecCode as fromcorpid,");
		sb.append(" '' as tocorpid,'' as CustomerID, 2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'"+ curDate + " " + curTime + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
	    sb.append(" join gspinmt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '160cjqpt5p3ns3ft' and a.orgid = ? and a.entid = ?");
	    // The order by applies to the whole union, sorting all events by billno, then serialnum.
	    sb.append(" order by billno,serialnum");
	    String sql=sb.toString();
		JSONObject ret = myQuery(sql, params);
		resp.getWriter().write(ret.toString());
		return;
	}
	/**
	 * Returns a comma-separated list of the columns of tabName whose names also occur in
	 * hisTabName, compared case-insensitively and kept in tabName's order and spelling. For
	 * example, A, B, C against b, c, d gives B,C. If no column is shared, or a query fails,
	 * commonFlds stays empty and substring(0, -1) throws.
	 */
	private String getCommonFlds(String tabName,String hisTabName){
		Database dbc = null;
		Database dbc1 = null;
		String commonFlds="";
		try {
			dbc = new Database();
			String sql = "select * from " + tabName;
			dbc.prepareStatement(sql);
			ResultSet rs = dbc.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int number = metaData.getColumnCount();
			String[] column = new String[number];
			for(int j = 0;j<column.length;j++){
				column[j]=metaData.getColumnName(j+1);
			}
			dbc1 = new Database();
			String sqlhis = "select * from " + hisTabName;
			dbc1.prepareStatement(sqlhis);
			ResultSet rshis=dbc1.executeQuery();
			ResultSetMetaData metaDataHis = rshis.getMetaData();
			int numberHis = metaDataHis.getColumnCount();
			String[] columnHis = new String[numberHis];
			for(int j = 0;j<columnHis.length;j++){
				columnHis[j]=metaDataHis.getColumnName(j+1);
			}
			commonFlds="";
			for(int i = 0;i<column.length;i++){
				for (int j = 0; j < columnHis.length; j++) {
					if(column[i].toLowerCase().equals(columnHis[j].toLowerCase())){
						commonFlds += column[i]+",";
					}
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally{
			if (dbc != null) {
				dbc.close();
			}
			if (dbc1 != null) {
				dbc1.close();
			}
		}
		commonFlds=commonFlds.substring(0, commonFlds.length()-1);
		return commonFlds;
	}
	/**
	 * Moves rows from tbname into histbname. For each data element it builds a condition from
	 * keyfields and queues an insert-select of the shared columns, followed by a delete with the
	 * same condition. It then runs the whole list in one transaction.
	 */
	public void tranHis(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		JSONObject param = JSONObject.fromObject(parameter);
		JSONArray billArr = param.getJSONArray("data");
		String tbName = param.getString("tbname");
		String hisTbName = param.getString("histbname");
		String keyfields = param.getString("keyfields");
		String[] keylist = keyfields.split(",");
		// Table names may contain only word characters and dots, and keyfields must be
		// comma-separated words without spaces, since all three go into the SQL text unquoted.
		// Anything else is refused with code 10 before any database work.
		if(!tbName.matches("[\\w.]+") || !hisTbName.matches("[\\w.]+") || !keyfields.matches("\\w+(,\\w+)*")){
			mapret.put("response_code", "10");
			mapret.put("response_desc", "表名或字段名不合法！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		// One shared-column list serves as both the insert column list and the select list, so
		// values land in the columns they came from.
		String commonFlds = getCommonFlds(tbName,hisTbName);
		String fldname = "", val = "", condition = "";
		ArrayList<String> sqlList = new ArrayList<String>();
		for(int i = 0; i < billArr.size(); i++){
			JSONObject line = billArr.getJSONObject(i);
			condition = "";
			for(int j = 0; j < keylist.length; j++){
				fldname = keylist[j].trim();
				// Each key value is read from the data element under the exact key name, trimmed,
				// and quoted. A missing key makes getString throw.
				val = line.getString(keylist[j]).trim().replaceAll("'", "''");
				condition += fldname + "='"+val+"' and ";
			}
			// Cutting the last four characters removes the final and plus its trailing space. With
			// keys billno,entid the text ends in entid='E' and followed by a space, which becomes
			// entid='E' followed by a single space.
			condition = condition.substring(0, condition.length()-4);
			String hisInsSql = "insert into "+hisTbName+"("+commonFlds+") select "+commonFlds+" from "+tbName+" where "+condition;
			String hisDelSql = "delete from "+tbName+" where "+condition;
			System.out.println(hisInsSql);
			System.out.println(hisDelSql);
			// The insert is queued before its delete, so the history copy exists before the source
			// row is removed. Both run in the same transaction.
			sqlList.add(hisInsSql);
			sqlList.add(hisDelSql);
		}
		try {
			Database dbcUp=new Database();
			try {
				dbcUp.beginTrans();
				for(int i = 0; i < sqlList.size(); i++){
					String _sql = sqlList.get(i);
					dbcUp.prepareStatement(_sql);
					dbcUp.executeUpdate();
				}
				dbcUp.commit();
			} finally {
				dbcUp.close();
			}
		} catch (SQLException e) {
			// On failure this handler reports response_code 1000, not the 11 used by the other
			// write handlers.
			mapret.put("response_code", "1000");
			mapret.put("response_desc", e.getMessage());
			e.printStackTrace();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Runs one select, with string parameters bound by list position, and returns {rowCount,
	 * data}. data holds one map per row, keyed by lower-cased column name, with values trimmed and
	 * nulls turned into empty strings. Any exception is printed and the rows gathered so far are
	 * returned, so a query that fails before its first row comes back as rowCount 0 with empty
	 * data.
	 */
	private JSONObject myQuery(String sql, ArrayList<String> params){
		Database dbc = null;
		JSONArray lines = new JSONArray();
		int rowCount = 0;
		try {
			dbc = new Database();
			dbc.prepareStatement(sql);
			if(params!=null){
				for(int i = 0; i < params.size(); i++){
					dbc.setString(i, params.get(i));
				}
			}
			ResultSet rs = dbc.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int number = metaData.getColumnCount();
			String[] column = new String[number];
			for(int j = 0;j<column.length;j++){
				column[j]=metaData.getColumnName(j+1);
			}
			if (rs.next()) {
				do{
					// getRow gives the position of the current row, so after the loop rowCount
					// equals the number of rows read, for example 3 for three rows.
					rowCount = rs.getRow();
					Map<String, Object> row = new HashMap<String, Object>();
					for(int j = 0;j<column.length;j++){
						// A pkgratio column is stored under pkgratio and also yields num. This
						// branch reads codeLevel by name, so any query that selects pkgratio must
						// select codeLevel too.
						if(column[j].toLowerCase().equals("pkgratio")){
							String str=rs.getString("pkgratio");
							if(rs.wasNull()){
								str="";
							}
							row.put("pkgratio", str.trim());
							row.put("num", 1);
							String[] pkgratio = str.split(":");
							String codeLevel = rs.getString("codeLevel");
							// num follows the rule used in addElecCode: ratio 1:10:100 with
							// codeLevel 3 gives index 0 and 100/1 = 100. Without a colon in the
							// ratio, or with a non-numeric codeLevel, num stays at the 1 already
							// put in the row.
							if(isInteger(codeLevel) && pkgratio.length > 1) {
								int maxLevel = pkgratio.length;
								int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
								int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
								int num = 1;
								if (Integer.parseInt(pkgratio[idx]) > 0) 
								{
									num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
								}
								// wasNull reports on the last column read, which here is the
								// getInt of codeLevel.
								if(rs.wasNull()) {
									num=1;
								}
								row.put("num", num);
							}
						}else{
							String str=rs.getString(column[j]);
							if(rs.wasNull()){
								str="";
							}
							// Keys are lower-cased even when the query's names are mixed case, so
							// ElecKeyPass arrives as eleckeypass.
							row.put(column[j].toLowerCase(), str.trim());
						}
					}
					lines.add(row);
				} while (rs.next());
			} else {
				rowCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		JSONObject ret = new JSONObject();
		ret.put("rowCount", rowCount);
		ret.put("data", lines);
		return ret;
	}
	/**
	 * Reads the whole body as UTF-8 and joins its lines without separators, so line breaks inside
	 * the JSON disappear. An empty body gives an empty string, and a read error is printed while
	 * the text read so far is returned.
	 */
	private String readStreamParameter(ServletInputStream in){
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
			    buffer.append(line);
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						System.out.print(e.getMessage());
					}
				}
		}		
		return buffer.toString();
	}
	/**
	 * Marks each bill in data as done (isDone Y) by billCode and entSendId, in one transaction.
	 * This removes the bill from queryUperBillList's pending list.
	 */
	public void writeBackBillCode(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		req.setCharacterEncoding("UTF-8");
	    resp.setCharacterEncoding("UTF-8");
	    resp.setContentType("text/html; charset=utf-8");
	    String parameter = readStreamParameter(req.getInputStream());
	    Map<String, Object> mapret= new HashMap<>();
	    mapret.put("response_code", "200");
		mapret.put("response_desc", "");
		if("".equals(parameter)){
		    mapret.put("response_code", "10");
			mapret.put("response_desc", "请使用POST方法提交数据！");
			resp.getWriter().write(JSONObject.fromObject(mapret).toString());
			return;
		}
		ArrayList<String> sqlList = new ArrayList<String>();
		JSONObject param = JSONObject.fromObject(parameter);
		JSONArray lines = param.getJSONArray("data");
		for(int i = 0; i < lines.size(); i++){
			JSONObject line = lines.getJSONObject(i);
			String sql = "update alijkUpperOutBillList set isDone = 'Y' where billcode = '"+line.getString("billCode").replaceAll("'", "''")+"'" + " and entSendId = '"+line.getString("entSendId").replaceAll("'", "''")+"'";
			sqlList.add(sql);
		}
		try {
			Database dbcUp=new Database();
			try {
				dbcUp.beginTrans();
				for(int i = 0; i < sqlList.size(); i++){
					String _sql = sqlList.get(i);
					dbcUp.prepareStatement(_sql);
					dbcUp.executeUpdate();
				}
				dbcUp.commit();
			} finally {
				dbcUp.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		resp.getWriter().write(JSONObject.fromObject(mapret).toString());
		return;
	}
	/**
	 * Lists bill codes to upload, per rule, with the elecCode of sender and receiver, limited to
	 * rows where isPsy, isdrug, iskef and isephe are all N; queryUploadSpcBill handles rows where
	 * any of them is Y. Quotes in entid and orgid are doubled because both are placed inside
	 * literals.
	 */
	public void queryUploadBill(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		String parameter = readStreamParameter(req.getInputStream());
		JSONObject param = JSONObject.fromObject(parameter);
		String orgid = param.getString("orgid").replaceAll("'", "''");
		String entid = param.getString("entid").replaceAll("'", "''");
		
		StringBuffer sb = new StringBuffer();
		// Each branch joins imeihis through rfid to a partner table (clientdoc, supplydoc or
		// orgdoc) and to the header and lines of its bill. Outbound branches put the caller's
		// orgdoc elecCode in fromcorpid, and inbound branches put it in tocorpid. a.imeino != ''
		// drops rows without a code.
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN clientdoc c ON a.rfid = c.clientid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON d.billno = e.billno AND d.entid = e.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '3zijcd5y070deql1' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "'");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第1个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN supplydoc c ON a.rfid = c.suppliersid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '5tx65yncahy1l91x' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第2个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '1zevips35n4nwqqx' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第3个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '2mz31gqq8tkixyeh' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第4个规则模式结束 
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,d.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN gspdestroy c ON a.billno = c.billno AND a.entid = c.entid ");
		sb.append("JOIN supplydoc d ON d.suppliersid = c.suppliersid and d.entid = c.entid ");
		sb.append("JOIN staffdoc e ON c.caozy = e.staffid and c.entid = e.entid ");
		sb.append("JOIN staffdoc f ON c.inspstid = f.staffid and c.entid = f.entid ");
		sb.append("JOIN goodsattr g ON  c.goodsid = g.goodsid and c.entid = g.entid ");
		sb.append("WHERE a.ruleid = '3u6bxinkbp7ladtu' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第5个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,b.eleccode as fromcorpid,d.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN alexecdt c ON a.billno = c.billno AND a.billsn = c.billsn AND a.entid = c.entid ");
		sb.append("LEFT JOIN supplydoc d ON c.suppliersid = d.suppliersid AND c.entid = d.entid ");
		sb.append("JOIN alexecmt e on a.billno = e.billno AND a.entid = e.entid ");
		sb.append("JOIN goodsattr f on c.goodsid = f.goodsid AND c.entid = f.entid ");
		sb.append("WHERE a.ruleid = '5fvnf6174ux9k844' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第6个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN supplydoc c ON a.rfid = c.suppliersid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt e ON a.billno = e.billno AND a.entid = e.entid ");
		sb.append("JOIN gspindt f ON e.billno = f.billno AND e.entid = f.entid ");
		sb.append("JOIN goodsattr g ON f.goodsid = g.goodsid AND f.entid = g.entid ");
		sb.append("WHERE a.ruleid = '33gcok966lm9ksox' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第7个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspindt f ON d.billno = f.billno AND d.entid = f.entid ");
		sb.append("JOIN goodsattr g ON f.goodsid = g.goodsid AND f.entid = g.entid ");
		sb.append("WHERE a.ruleid = '160cjqpt5p3ns3ft' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第8个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,f.eleccode as fromcorpid,b.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN gspinmt c ON a.billno = c.billno AND a.entid = c.entid ");
		sb.append("JOIN gspindt d ON c.billno = d.billno AND c.entid = d.entid ");
		sb.append("JOIN goodsattr e ON d.goodsid = e.goodsid AND d.entid = e.entid ");
		sb.append("JOIN clientdoc f ON a.rfid = f.clientid ");
		sb.append("WHERE a.ruleid = '4h6bvgkw1e934j61' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N' ");
		//第9个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT distinct a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspindt e ON e.billno = d.billno AND d.entid = e.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '2w5jlvk00zf1zeqx' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N';");
		//第10个规则模式结束
		sb.append("SELECT distinct a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspindt e ON e.billno = d.billno AND d.entid = e.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '2w5jlvk00zf1zeqx' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND isPsy = 'N' AND isdrug = 'N' AND iskef = 'N' AND isephe = 'N'");
		//第11个规则模式结束
		Database dbc = null;
		try {
			JSONObject jsonObject = new JSONObject();
			dbc = new Database();
			// The reply is {response: text}: the array from DBUtil is turned into a string first,
			// so the caller has to parse response as JSON a second time. On a SQL error nothing is
			// written.
			jsonObject.put("response", DBUtil.queryJSONArray(dbc, sb.toString()).toString());
			resp.getWriter().write(jsonObject.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
		return;
	}
	/**
	 * Has the same shape as queryUploadBill, but for rows where at least one of isPsy, isdrug,
	 * iskef and isephe is Y. It uses no distinct and adds columns: transport details for the
	 * outbound branches, destruction details for the destroy branch, and empty strings elsewhere.
	 */
	public void queryUploadSpcBill(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		String parameter = readStreamParameter(req.getInputStream());
		JSONObject param = JSONObject.fromObject(parameter);
		String orgid = param.getString("orgid").replaceAll("'", "''");
		String entid = param.getString("entid").replaceAll("'", "''");
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid, ");
		// The four outbound branches fill drugtype, actdate, arriveDays and trafficType with fixed
		// literals, and take carrier and transmode from the bill's GspTraRecMt row. The inner join
		// leaves out any bill without such a row.
		sb.append("'1' as drugtype,'1970-01-01 00:00:00' as actdate,g.carrier as trafficker, ");
		sb.append("'5' as arriveDays,'2' as trafficType,g.transmode as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN clientdoc c ON a.rfid = c.clientid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON d.billno = e.billno AND d.entid = e.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("JOIN GspTraRecMt g ON a.billno = g.billno AND a.entid = g.entid ");
		sb.append("WHERE a.ruleid = '4szcn61oa8b0tz79' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第1个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid, ");
		sb.append("'1' as drugtype,'1970-01-01 00:00:00' as actdate,g.carrier as trafficker, ");
		sb.append("'5' as arriveDays,'2' as trafficType,g.transmode as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN supplydoc c ON a.rfid = c.suppliersid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("JOIN GspTraRecMt g ON a.billno = g.billno AND a.entid = g.entid ");
		sb.append("WHERE a.ruleid = '2ajc0ikub06h2dbl' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第2个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid, ");
		sb.append("'1' as drugtype,'1970-01-01 00:00:00' as actdate,g.carrier as trafficker, ");
		sb.append("'5' as arriveDays,'2' as trafficType,g.transmode as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("JOIN GspTraRecMt g ON a.billno = g.billno AND a.entid = g.entid ");
		sb.append("WHERE a.ruleid = '1zevips35n4nwqqx' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第3个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,c.eleccode as tocorpid, ");
		sb.append("'1' as drugtype,'1970-01-01 00:00:00' as actdate,g.carrier as trafficker, ");
		sb.append("'5' as arriveDays,'2' as trafficType,g.transmode as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspoutmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspoutdt e ON e.billno = d.billno AND e.entid = d.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("JOIN GspTraRecMt g ON a.billno = g.billno AND a.entid = g.entid ");
		sb.append("WHERE a.ruleid = '2mz31gqq8tkixyeh' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第4个规则模式结束 
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,d.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		// Only the destruction branch fills the staff names, their idcard values and the reason.
		// The other branches repeat the column list with empty strings so the union lines up.
		sb.append("e.staffname as destroyActor,e.idcard as destroyActorCert,f.staffname as destroyChecker,f.idcard as destroyCheckerCert,c.destreason as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN gspdestroy c ON a.billno = c.billno AND a.entid = c.entid ");
		sb.append("JOIN supplydoc d ON d.suppliersid = c.suppliersid and d.entid = c.entid ");
		sb.append("JOIN staffdoc e ON c.caozy = e.staffid and c.entid = e.entid ");
		sb.append("JOIN staffdoc f ON c.inspstid = f.staffid and c.entid = f.entid ");
		sb.append("JOIN goodsattr g ON  c.goodsid = g.goodsid and c.entid = g.entid ");
		sb.append("WHERE a.ruleid = '3u6bxinkbp7ladtu' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第5个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,b.eleccode as fromcorpid,d.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN alexecdt c ON a.billno = c.billno AND a.billsn = c.billsn AND a.entid = c.entid ");
		sb.append("LEFT JOIN supplydoc d ON c.suppliersid = d.suppliersid AND c.entid = d.entid ");
		sb.append("JOIN alexecmt e on a.billno = e.billno AND a.entid = e.entid ");
		sb.append("JOIN goodsattr f on c.goodsid = f.goodsid AND c.entid = f.entid ");
		sb.append("WHERE a.ruleid = '5fvnf6174ux9k844' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第6个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN supplydoc c ON a.rfid = c.suppliersid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt e ON a.billno = e.billno AND a.entid = e.entid ");
		sb.append("JOIN gspindt f ON e.billno = f.billno AND e.entid = f.entid ");
		sb.append("JOIN goodsattr g ON f.goodsid = g.goodsid AND f.entid = g.entid ");
		sb.append("WHERE a.ruleid = '33gcok966lm9ksox' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第7个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspindt f ON d.billno = f.billno AND d.entid = f.entid ");
		sb.append("JOIN goodsattr g ON f.goodsid = g.goodsid AND f.entid = g.entid ");
		sb.append("WHERE a.ruleid = '160cjqpt5p3ns3ft' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第8个规则模式结束 
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,f.eleccode as fromcorpid,b.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN gspinmt c ON a.billno = c.billno AND a.entid = c.entid ");
		sb.append("JOIN gspindt d ON c.billno = d.billno AND c.entid = d.entid ");
		sb.append("JOIN goodsattr e ON d.goodsid = e.goodsid AND d.entid = e.entid ");
		sb.append("JOIN clientdoc f ON a.rfid = f.clientid ");
		sb.append("WHERE a.ruleid = '33gcok966lm9ksox' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y') ");
		//第9个规则模式结束
		sb.append("UNION ALL ");
		sb.append("SELECT a.billcode,a.ruleid,c.eleccode as fromcorpid,b.eleccode as tocorpid, ");
		sb.append("'' as drugtype,'' as actdate,'' as trafficker, ");
		sb.append("'' as arriveDays,'' as trafficType,'' as distantType, ");
		sb.append("'' as destroyActor,'' as destroyActorCert,'' as destroyChecker,'' as destroyCheckerCert,'' as destroyReasonDes ");
		sb.append("FROM imeihis a JOIN orgdoc b ON a.entid = b.entid AND a.orgid = b.orgid ");
		sb.append("JOIN orgdoc c ON a.rfid = c.orgid AND a.entid = c.entid ");
		sb.append("JOIN gspinmt d ON a.billno = d.billno AND a.entid = d.entid ");
		sb.append("JOIN gspindt e ON e.billno = d.billno AND d.entid = e.entid ");
		sb.append("JOIN goodsattr f ON e.goodsid = f.goodsid AND e.entid = f.entid ");
		sb.append("WHERE a.ruleid = '2w5jlvk00zf1zeqx' AND a.imeino != '' ");
		sb.append("AND a.entid = '" + entid + "' AND a.orgid = '" + orgid + "' ");
		sb.append("AND (isPsy = 'Y' OR isdrug = 'Y' OR iskef = 'Y' OR isephe = 'Y')");
		//第10个规则模式结束
		Database dbc = null;
		try {
			JSONObject jsonObject = new JSONObject();
			dbc = new Database();
			jsonObject.put("response", DBUtil.queryJSONArray(dbc, sb.toString()).toString());
			resp.getWriter().write(jsonObject.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
		return;
	}
	/**
	 * Archives all imeihis rows of one billCode and entid into imeiHisBak, then deletes them. The
	 * copy runs first, so the rows are in the backup before they are removed. Both statements go
	 * through DBUtil.update on one connection with no beginTrans call, and nothing is written to
	 * the response.
	 */
	public void write2His(HttpServletRequest req,HttpServletResponse resp){
		Database dbc = null;
		try {
			dbc = new Database();
			String parameter = readStreamParameter(req.getInputStream());
		JSONObject param = JSONObject.fromObject(parameter);
		String billCode = param.getString("billCode").replaceAll("'", "''");
		String entid = param.getString("entid").replaceAll("'", "''");
		String sql = "INSERT INTO imeiHisBak (serialnum,entid,randomid,oldstate,newstate,billno,ruleid,"
				+ "billcode,billsn,orgid,imeino,rfid,rftype,busiattr) "
				+ "select serialnum,entid,randomid,oldstate,newstate,billno,ruleid,"
				+ "billcode,billsn,orgid,imeino,rfid,rftype,busiattr "
				+ "from imeihis where "+"billCode='"+billCode+"' and entid='"+entid+"'";
		String delSql = "delete from imeihis where "
				+ "billCode='"+billCode+"' and entid='"+entid+"'";
		System.out.println(sql);
		DBUtil.update(dbc, sql);
		System.out.println(delSql);
		DBUtil.update(dbc, delSql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	/**
	 * Passes the parsed body to XMLTemplateAli.execute, serialises the returned dom4j element with
	 * asXML, and writes it Base64-encoded from its UTF-8 bytes. On any error the exception is
	 * printed and nothing is written.
	 */
	public void makeUploadXml(HttpServletRequest req,HttpServletResponse resp){
		try {
			String parameter = readStreamParameter(req.getInputStream());
			JSONObject param = JSONObject.fromObject(parameter);
			Element e = new XMLTemplateAli().execute(param);
			String xml = e.asXML();
			Base64 base64 = new Base64();
			// getBytes with UTF-8 sets the byte form before encoding, independent of the
			// platform's default charset.
			xml = base64.encodeToString(xml.getBytes("UTF-8"));
			resp.getWriter().write(xml);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prints the SQL text of one 202 branch of queryBill, with a fixed ActDate and ending in union
	 * all, and touches no database.
	 */
	public static void main(String[] args){
		StringBuilder sb=new StringBuilder();
		sb.append(" select '202' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
		sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,6 as ReturnType,d.remark as ReturnCase,'' as fromcorpid,");
		sb.append(" b.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
		sb.append(" '' as \"Comment\",'2019-01-01 00:00:00' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
		sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
		sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
	    sb.append(" from imeihis a");
	    sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
	    sb.append(" join supplydoc b on a.rfid = b.suppliersid and a.entid = b.entid");
	    sb.append(" join GspOutMt d on a.billno = d.billno and a.entid = d.entid");
	    sb.append(" where a.ruleid = '5tx65yncahy1l91x' and a.orgid = ? and a.entid = ?");
	    sb.append(" union all");
	    System.out.println(sb);
	}
}
