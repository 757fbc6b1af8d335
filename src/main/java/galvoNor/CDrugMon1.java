/*
 * Provides HTTP handlers that each read a JSON request body, query or change database tables, and
 * reply with JSON. Query handlers bind request fields as string parameters and pass them to
 * myQuery, which opens its own connection and returns rowCount plus rows keyed by lowercase column
 * name, deriving a base number num wherever a pkgratio column appears. Most write handlers first
 * turn the payload into a list of SQL statements, often keeping only JSON keys that findTableJg
 * reports as columns, then run that list in one transaction on a new Database. Most handlers
 * reject an empty body with response_code 10, and handlers whose payload carries retCode stop
 * unless it is 1000. addUperOutBillList2, addUperOutBill2, addEntInfos2 and addDrugInfos2 take the
 * body as a string and return the reply text, so their servlet wrappers only read the stream and
 * write the result.
 */
package galvoNor;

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

public class CDrugMon1 {

    /**
     * 根据商品编码查询商品信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void getGoodsIdFromCode(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Setting the response encoding before getWriter is first called makes the writer emit
        // UTF-8, so the Chinese error text below arrives intact; the body itself is decoded as
        // UTF-8 in readStreamParameter whatever the request encoding says. Each request handler in
        // the class repeats this preamble.
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        // readStreamParameter yields an empty string both for an empty body and when reading
        // fails, and that empty string is the only case rejected below with code 10; a malformed
        // non-empty body goes straight to JSONObject.fromObject.
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        // The reply map starts as success and is overwritten only on the error path; on success
        // this handler writes the myQuery result instead of the map.
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        // json-lib's getString throws when productCode is absent, so such a request ends in an
        // exception rather than a JSON reply.
        String productCode = param.getString("productCode");
        // Each product row is joined to its attribute row on both goodsid and entid, so a match
        // stays within one enterprise's data; the single placeholder is bound to productCode. Keys
        // in the returned data are the lowercased column names, such as elecgoodscode.
        String sql = "select a.goodsid,a.goodscode,a.goodsname,b.ElecGoodsCode  from goodsdoc a join goodsattr b on a.goodsid=b.goodsid and a.entid = b.entid where b.ElecGoodsCode = ?";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(productCode);
        // myQuery catches its own errors and still returns rowCount 0 with an empty data array, so
        // a failed lookup and a code with no match look the same to the caller.
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * 根据企业ID和机构ID查询有关信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void queryOrgInfo(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        // Binding order matters: entid fills the first placeholder and orgid the second, following
        // the order of the list passed to myQuery.
        String sql = "select ElecKeyPass, ElecEntType, orgid, orgName, elecCode from orgdoc where entid = ? and orgid = ?";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(entid);
        map1.add(orgid);
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * Looks up alijkLicense rows whose ukey and skey both equal the uKey and sKey sent in the body
     * and returns them as myQuery JSON; an unmatched pair gives rowCount 0 with empty data.
     */
    public void queryLicense(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        String uKey = param.getString("uKey");
        String sKey = param.getString("sKey");

        String sql = "select entid, orgid, ukey, skey, usStr from alijkLicense where ukey = ? and skey = ?";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(uKey);
        map1.add(sKey);
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * 根据码号查询商品信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void queryDrugInfo(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        String imeiNo = param.getString("imeiNo");
        // First source is the code's own imeiDoc row joined to its batchcode row on entid, goodsid
        // and angleid. Because the select includes PkgRatio and CodeLevel, myQuery adds a computed
        // num to each row; for example pkgratio 1:10:40 at code level 2 gives 40 / 10 = 4.
        String sql = "select a.randomid,a.goodsid,b.BatchCode,a.PkgRatio,a.CodeLevel,a.PhysicType,"
                + "b.producedate,b.valdate,a.angleid,a.PElecCode from imeiDoc a join batchcode b "
                + "on a.entid = b.entid and a.goodsid = b.goodsid and a.angleid = b.angleid where a.IMEINo = ? ";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(imeiNo);
        JSONObject ret = this.myQuery(sql, map1);
        // A hit in imeiDoc ends the request; only when no row matches does the lookup fall back to
        // the upstream bill table below.
        if (ret.getInt("rowCount") > 0) {
            ret.put("dataSrc", "skzy");
            resp.getWriter().write(ret.toString());
            return;
        }
        // Fallback source is the upstream outbound bill line whose code equals the requested one.
        // Left joins keep that row when goodsAttr has no ElecGoodsCode for its prodSeqNo or
        // batchcode has no matching batch, and myQuery turns the resulting null goodsid or angleid
        // into empty strings. This select has no pkgratio column, so no num is computed.
        String sql2 = "select a.produceBatchNo as batchcode,a.produceDate,a.validEndDate as valdate,a.code,a.pkgAmount as num,"
                + "b.goodsid,c.angleid from alijkUpperOutBill a left join goodsAttr b on a.prodSeqNo = b.ElecGoodsCode left join "
                + "batchcode c on a.produceBatchNo = c.batchcode and b.goodsid = c.goodsid where a.code = ? ";
        ArrayList<String> map2 = new ArrayList<String>();
        map2.add(imeiNo);
        JSONObject ret2 = this.myQuery(sql2, map2);
        // dataSrc is set to skzy on both paths, including when the fallback also finds nothing.
        ret2.put("dataSrc", "skzy");
        resp.getWriter().write(ret2.toString());
    }

    /**
     * 查询未拆分码
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void queryNotSubLinkCode(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        // Unlike most handlers here, this one parses the body without first checking for an empty
        // string.
        JSONObject param = JSONObject.fromObject(parameter);
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        // Returns the codes still flagged isSubLink = 'N' for one entid and orgid;
        // writeBackSubLink sets that flag to 'Y' by RandomId, which removes those rows from later
        // results of this query.
        String sql = "select randomid,goodsid,imeino,entid,orgid,angleid,proddate from imeiDoc a "
                + "where entid = ? and orgid = ? and a.isSubLink = 'N'";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(entid);
        map1.add(orgid);
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * 增加电子监管码信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void addElecCode(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(map1)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        // Only retCode 1000 continues; any other retCode and its retMessage are passed through
        // unchanged as this handler's response_code and response_desc.
        if (!"1000".equals(param.getString("retCode"))) {
            map1.put("response_code", param.getString("retCode"));
            map1.put("response_desc", param.getString("retMessage"));
            resp.getWriter().write((JSONObject.fromObject(map1)).toString());
            return;
        }
        // Statements are collected first and run later in one transaction: updSqlList holds the
        // update for the code equal to elecCode, sqlList the inserts for every other code in
        // codeRelation.
        ArrayList<String> sqlList = new ArrayList<String>();
        ArrayList<String> updSqlList = new ArrayList<String>();
        JSONArray billJsonArr = param.getJSONObject("retObj").getJSONObject("baseInfos").getJSONArray("baseInfo");
        String elecCode = "";
        Date date = new Date();

        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        // productInfo, prodSeqNo and elecCode are overwritten on each pass rather than collected,
        // so after these loops they hold the values of the last baseInfo line and its last proInfo
        // entry; with two baseInfo lines only the second one's ratio, batch and dates reach the
        // SQL below.
        JSONObject productInfo = new JSONObject();
        String prodSeqNo = "";
        for (int i = 0; i < billJsonArr.size(); i++) {
            JSONObject line = billJsonArr.getJSONObject(i);
            prodSeqNo = line.getString("prodseqno");
            productInfo.put("productCode", line.getString("productCode"));
            productInfo.put("physicType", line.getString("physicType"));
            productInfo.put("pkgRatio", line.getString("pkgRatio"));
            JSONArray proInfos = line.getJSONArray("proInfos");
            for (int j = 0; j < proInfos.size(); j++) {
                JSONArray proInfoList = proInfos.getJSONObject(j).getJSONArray("proInfo");
                for (int p = 0; p < proInfoList.size(); p++) {
                    productInfo.put("produceBatchNo", proInfoList.getJSONObject(p).getString("produceBatchNo"));
                    productInfo.put("produceDate", proInfoList.getJSONObject(p).getString("produceDate"));
                    productInfo.put("validEndDate", proInfoList.getJSONObject(p).getString("validEndDate"));
                    productInfo.put("pkgAmount", proInfoList.getJSONObject(p).getString("pkgAmount"));
                    elecCode = proInfoList.getJSONObject(p).getString("piatsCode");
                }
            }
        }

        // codeRelation is optional; without it no update or insert is queued, though the
        // transaction below still reads the IME counter and writes back its unchanged value.
        if (param.getJSONObject("retObj").containsKey("codeRelation")) {
            JSONArray rbillJsonArr = param.getJSONObject("retObj").getJSONObject("codeRelation").getJSONArray("codeInfoList");

            for (int i = 0; i < rbillJsonArr.size(); i++) {
                JSONObject rline = rbillJsonArr.getJSONObject(i);
                String sql = "";
                // 根据包装转换率和码级计算基数
                String str = productInfo.getString("pkgRatio");
                // Base number: the pkgRatio parts are split on colons and the part at index
                // |codeLevel - part count| divides the last part. With 1:10:40, level 3 picks
                // index 0 and gives 40 / 1 = 40, level 2 gives 40 / 10 = 4 and level 1 gives 40 /
                // 40 = 1. A one-part ratio, a non-integer level or a zero divisor leaves num at 1;
                // idx stays inside the array only for levels from 1 to twice the part count minus
                // one.
                String[] pkgratio = str.split(":");
                String codeLevel = rline.getString("codeLevel");
                int num = 1;
                if (CDrugMon1.isInteger(codeLevel) && pkgratio.length > 1) {
                    int maxLevel = pkgratio.length;
                    int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
                    int idx = Math.abs(rline.getInt("codeLevel") - maxLevel);
                    if (Integer.parseInt(pkgratio[idx]) > 0) {
                        num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
                    }
                }
                // The code equal to the last piatsCode is updated in place by imeino with the
                // ratio, type, level, parent code, base number and prodSeqNo; every other code
                // becomes a new row. Each embedded value has its single quotes doubled so it stays
                // inside its SQL literal.
                if (elecCode.equals(rline.getString("code"))) {
                    sql = "update imeidoc set pkgRatio='" + productInfo.getString("pkgRatio").replaceAll("'", "''")
                            + "', physicType = '" + productInfo.getString("physicType").replaceAll("'", "''")
                            + "', codelevel = '" + rline.getString("codeLevel").replaceAll("'", "''")
                            + "', PElecCode = '" + rline.getString("parentCode").replaceAll("'", "''")
                            + "',basenum = " + (new Integer(num)).toString()
                            + ", prodSeqNo = '" + prodSeqNo.replaceAll("'", "''") + "'"
                            + " where imeino = '" + elecCode.replaceAll("'", "''") + "'";
                    updSqlList.add(sql);
                } else {
                    // RandomId is the only placeholder and is filled inside the transaction from
                    // the IME counter. goodsid, entid, orgid and angleid come from the top level
                    // of the request, the batch and dates from productInfo, ProdDate is today's
                    // date as yyyy-MM-dd, and IMEIState '0' and issublink 'Y' are fixed.
                    sql = "insert into imeidoc(RandomId,GoodsId,IMEINo,EntId,OrgId,PhysicType,PkgRatio,CodeLevel,PElecCode,angleid,batchcode,"
                            + "producedate,valdate,basenum,ProdDate,IMEIState,issublink,prodSeqNo) values(?,'"
                            + param.getString("goodsid").replaceAll("'", "''")
                            + "','" + rline.getString("code").replaceAll("'", "''")
                            + "','" + param.getString("entid").replaceAll("'", "''")
                            + "','" + param.getString("orgid").replaceAll("'", "''")
                            + "','" + productInfo.getString("physicType").replaceAll("'", "''")
                            + "','" + productInfo.getString("pkgRatio").replaceAll("'", "''")
                            + "','" + rline.getString("codeLevel").replaceAll("'", "''")
                            + "','" + rline.getString("parentCode").replaceAll("'", "''")
                            + "','" + param.getString("angleid").replaceAll("'", "''")
                            + "','" + productInfo.getString("produceBatchNo").replaceAll("'", "''")
                            + "','" + productInfo.getString("produceDate").replaceAll("'", "''")
                            + "','" + productInfo.getString("validEndDate").replaceAll("'", "''")
                            + "','" + (new Integer(num)).toString()
                            + "','" + df1.format(date)
                            + "','0','Y','" + prodSeqNo.replaceAll("'", "''") + "')";
                    sqlList.add(sql);
                }
            }
        }
        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();

            String sql1 = "select recnum from specialCode where prefix = 'IME'";
            // The self-assignment changes no data but makes the transaction write the IME counter
            // row before reading it, so under row locking a concurrent request waits here until
            // commit instead of reading the same recnum and handing out the same RandomId values.
            dbcUp.prepareStatement("update specialCode set recnum = recnum where prefix = 'IME'");
            dbcUp.executeUpdate();
            dbcUp.prepareStatement(sql1);
            ResultSet rsRec = dbcUp.executeQuery();
            // The result of next() is not checked: with no IME row, getString fails with an
            // SQLException and the request answers code 11. String.valueOf turns a null recnum
            // into the text null, which fails isInteger and starts numbering from 0.
            rsRec.next();
            String recnum = String.valueOf(rsRec.getString(1)).trim();
            int RandomId = 0;
            if (CDrugMon1.isInteger(recnum)) {
                RandomId = Integer.parseInt(recnum);
            }
            // Updates run before inserts, all inside the same transaction as the counter read.
            for (int i = 0; i < updSqlList.size(); i++) {
                String _sql = updSqlList.get(i);
                dbcUp.prepareStatement(_sql);
                dbcUp.executeUpdate();
            }
            for (int i = 0; i < sqlList.size(); i++) {
                // Each insert takes the next counter value: from recnum 500 with three inserts the
                // rows get 501, 502 and 503, and 503 is written back below. setInt uses 0 for the
                // first placeholder, the same zero-based convention myQuery follows with
                // setString.
                RandomId = RandomId + 1;
                String _sql = sqlList.get(i);
                dbcUp.prepareStatement(_sql);
                dbcUp.setInt(0, RandomId);
                dbcUp.executeUpdate();
            }
            String sqlRand = "update specialCode set recnum = ? where prefix = 'IME'";
            dbcUp.prepareStatement(sqlRand);
            dbcUp.setInt(0, RandomId);
            dbcUp.executeUpdate();
            dbcUp.commit();
        } catch (SQLException e) {
            // An SQL failure skips the commit and the counter write-back, logs the trace and
            // answers code 11 with the driver's message.
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            resp.getWriter().write((JSONObject.fromObject(map1)).toString());
            return;
        } finally {
            if (dbcUp != null) {
                dbcUp.close();
            }
        }
        resp.getWriter().write((JSONObject.fromObject(map1)).toString());
    }

    /**
     * 添加上游出库信息
     */
    public void addUperOutBillList(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        // All parsing and database work happen in addUperOutBillList2, which takes the raw body
        // string and returns the reply JSON text.
        String str = this.addUperOutBillList2(parameter);
        resp.getWriter().write(str);
    }
    /**
     * 添加上游出库信息列表2
     * @param parameter
     * @return
     */
    public String addUperOutBillList2(String parameter) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            return ((JSONObject.fromObject(map1)).toString());
        }
        JSONObject param = JSONObject.fromObject(parameter);
        if (!"1000".equals(param.getString("retCode"))) {
            map1.put("response_code", param.getString("retCode"));
            map1.put("response_desc", param.getString("retMessage"));
            return ((JSONObject.fromObject(map1)).toString());
        }
        String mtFlds = "";
        String mtVals = "";
        String dtFlds = "";
        String dtVals = "";
        ArrayList<String> sqllist = new ArrayList<String>();
        // Column names come back uppercased and each incoming key is uppercased before the lookup,
        // so keys match columns case-insensitively and keys without a column are dropped.
        List<String> columsNames = this.findTableJg("alijkUpperOutBillList");
        // Here uperEntChkOutInfo is an array of bills; addUperOutBill2 reads the same key as a
        // single object.
        JSONArray bills = param.getJSONObject("retObj").getJSONArray("uperEntChkOutInfo");
        String preBillCode = "";
        for (int i = 0; i < bills.size(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            String billCode = bill.getString("billCode");
            String entSendId = bill.getString("entSendId");

            // One delete is queued per run of consecutive entries with the same billCode, using
            // that run's first entSendId. For bills A, A, B, the rows of A are deleted once and
            // those of B once, each delete queued ahead of that bill's inserts.
            if (!preBillCode.equals(billCode)) {
                String sql = "delete from alijkUpperOutBillList where billCode = '" + billCode.replaceAll("'", "''") + "' and entSendId = '" + entSendId.replaceAll("'", "''") + "'";
                sqllist.add(sql);
                preBillCode = billCode;
            }
            mtFlds = "";
            mtVals = "";
            // Header fields are every key of the bill except drugInfos that has a column; each
            // value is quoted with single quotes doubled, and the trailing comma is kept because
            // detail fields and entid, orgid and isdone follow in the insert.
            Iterator<?> it = bill.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if ("drugInfos".equals(key) || !columsNames.contains(key.toUpperCase())) {
                    continue;
                }
                mtFlds = mtFlds + key + ",";
                mtVals = mtVals + "'" + bill.getString(key).replaceAll("'", "''") + "',";
            }
            // One insert per drugInfos entry: the header fields repeated, that entry's
            // drugInfoList fields, and the request-level entid and orgid with isdone 'N', so
            // queryUperBillList lists the bill until writeBackBillCode marks it done. A bill with
            // an empty drugInfos gets its delete but no inserts.
            JSONArray lines = bill.getJSONArray("drugInfos");
            for (int j = 0; j < lines.size(); j++) {
                JSONObject line = lines.getJSONObject(j).getJSONObject("drugInfoList");
                dtFlds = "";
                dtVals = "";
                Iterator<?> it1 = line.keys();
                while (it1.hasNext()) {
                    String key = (String) it1.next();
                    if (!columsNames.contains(key.toUpperCase())) {
                        continue;
                    }
                    dtFlds = dtFlds + key + ",";
                    dtVals = dtVals + "'" + line.getString(key).replaceAll("'", "''") + "',";
                }
                sqllist.add("insert into alijkUpperOutBillList (" + mtFlds + dtFlds + "entid,orgid,isdone)"
                        + " values(" + mtVals + dtVals + "'" + param.getString("entid").replaceAll("'", "''") + "','" + param.getString("orgid").replaceAll("'", "''") + "','N')");
            }
        }
        // All deletes and inserts run in one transaction in the order queued, so each delete runs
        // before the inserts queued after it.
        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();
            for (int i = 0; i < sqllist.size(); i++) {
                String _sql = sqllist.get(i);
                dbcUp.prepareStatement(_sql);
                dbcUp.executeUpdate();
            }
            dbcUp.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            return ((JSONObject.fromObject(map1)).toString());
        } finally {
            dbcUp.close();
        }
        return ((JSONObject.fromObject(map1)).toString());
    }

    /**
     * 查询待处理的上游出库单据列表
     */
    public void queryUperBillList(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        // Lists each distinct billcode and entSendId pair still at isdone 'N' for the given entid
        // and orgid, adding the partner's refEntSeqNo from alijkMyEntInfo; the inner join leaves
        // out pairs whose entSendId has no partner row there.
        String sql = "select distinct a.billcode, a.entSendId, b.refEntSeqNo  from alijkUpperOutBillList a join alijkMyEntInfo b on a.entSendId = b.entSeqNo where a.entid = ? and a.orgid = ? and a.isdone = 'N'";

        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(entid);
        map1.add(orgid);
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * 添加上游出库单信息
     */
    public void addUperOutBill(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        String str = this.addUperOutBill2(parameter);
        resp.getWriter().write(str);
    }

    /**
     * 添加上游出库单信息2
     * @param parameter
     * @return
     */
    public String addUperOutBill2(String parameter) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            return ((JSONObject.fromObject(map1)).toString());
        }
        JSONObject param = JSONObject.fromObject(parameter);
        if (!"1000".equals(param.getString("retCode"))) {
            map1.put("response_code", param.getString("retCode"));
            map1.put("response_desc", param.getString("retMessage"));
            return ((JSONObject.fromObject(map1)).toString());
        }

        // Unlike the list variant, retObj.uperEntChkOutInfo is a single bill object here, and its
        // drugInfos array must be present or getJSONArray throws.
        JSONObject billMt = param.getJSONObject("retObj").getJSONObject("uperEntChkOutInfo");
        JSONArray billDt = billMt.getJSONArray("drugInfos");
        ArrayList<String> sqllist = new ArrayList<String>();
        List<String> columsNames = this.findTableJg("alijkUpperOutBill");
        String mtFlds = "";
        String mtVals = "";
        // Header fields: every key except drugInfos that matches a column of alijkUpperOutBill,
        // with trailing commas kept so line and code fields can follow.
        Iterator<?> it = billMt.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            if ("drugInfos".equals(key) || !columsNames.contains(key.toUpperCase())) {
                continue;
            }
            mtFlds = mtFlds + key + ",";
            mtVals = mtVals + "'" + billMt.getString(key).replaceAll("'", "''") + "',";
        }
        String billCode = billMt.getString("billCode");
        String entSendId = billMt.getString("entSendId");

        // A single delete for this billCode and entSendId is queued ahead of all inserts, so
        // resending a bill replaces its rows instead of adding to them.
        String sql = "delete from alijkUpperOutBill where billCode = '" + billCode.replaceAll("'", "''") + "' and entSendId = '" + entSendId.replaceAll("'", "''") + "'";
        sqllist.add(sql);

        // Line fields: every key of drugInfoList except codeInfoList that matches a column.
        for (int i = 0; i < billDt.size(); i++) {
            JSONObject curline = billDt.getJSONObject(i).getJSONObject("drugInfoList");
            String flds = "";
            String vals = "";
            Iterator<?> iterator = curline.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if ("codeInfoList".equals(key) || !columsNames.contains(key.toUpperCase())) {
                    continue;
                }
                flds += key + ",";
                vals += "'" + curline.getString(key).replaceAll("'", "''") + "',";
            }

            // This second pass over the keys only looks for codeInfoList, so its body runs at most
            // once per line, and a line without codeInfoList produces no row at all.
            iterator = curline.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!"codeInfoList".equals(key)) {
                    continue;
                }

                JSONArray code = curline.getJSONArray("codeInfoList");
                // One row per code: a line carrying three codes adds three inserts, each repeating
                // the header and line fields.
                for (int j = 0; j < code.size(); j++) {
                    JSONObject curcode = code.getJSONObject(j);
                    String codeflds = "";
                    String codevals = "";
                    Iterator<?> code1 = curcode.keys();
                    while (code1.hasNext()) {
                        String codeKey = (String) code1.next();
                        // prepnSpec is always kept and stored in column prepnSpec1, whether or not
                        // the table has a prepnSpec column; every other code key needs a matching
                        // column.
                        if (!"prepnSpec".equals(codeKey) && !columsNames.contains(codeKey.toUpperCase())) {
                            continue;
                        }
                        if ("prepnSpec".equals(codeKey)) {
                            codeflds += "prepnSpec1" + ",";
                        } else {
                            codeflds += codeKey + ",";
                        }
                        codevals = codevals + "'" + curcode.getString(codeKey).replaceAll("'", "''") + "',";
                    }
                    // Only the code lists lose their trailing comma; mtFlds and flds keep theirs
                    // and join straight onto codeflds. Each code must contribute at least one
                    // field, since an empty list makes substring(0, -1) throw.
                    codeflds = codeflds.substring(0, codeflds.length() - 1);
                    codevals = codevals.substring(0, codevals.length() - 1);
                    // Columns and values are concatenated in the same order, header then line then
                    // code, so each value lines up with its column.
                    String sql1 = "insert into alijkUpperOutBill(" + mtFlds + flds + codeflds + ") values(" + mtVals + vals + codevals + ")";
                    sqllist.add(sql1);
                }
            }
        }

        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();
            for (int i = 0; i < sqllist.size(); i++) {
                String _sql = sqllist.get(i);
                dbcUp.prepareStatement(_sql);
                dbcUp.executeUpdate();
            }
            dbcUp.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            return ((JSONObject.fromObject(map1)).toString());
        } finally {
            dbcUp.close();
        }
        return ((JSONObject.fromObject(map1)).toString());

    }

    /**
     * 添加合作企业信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void addEntInfos(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        String str = this.addEntInfos2(parameter);
        resp.getWriter().write(str);
    }

    /**
     * 添加合作企业信息2
     * @param parameter
     * @return
     */
    public String addEntInfos2(String parameter) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            return ((JSONObject.fromObject(map1)).toString());
        }
        JSONObject param = JSONObject.fromObject(parameter);
        if (!"1000".equals(param.getString("retCode"))) {
            map1.put("response_code", param.getString("retCode"));
            map1.put("response_desc", param.getString("retMessage"));
            return ((JSONObject.fromObject(map1)).toString());
        }
        // Each entPartnerList entry becomes one alijkMyEntInfo row built from those of its keys
        // that match a column.
        JSONArray entList = param.getJSONObject("retObj").getJSONArray("entPartnerList");
        List<String> columsNames = this.findTableJg("alijkMyEntInfo");
        ArrayList<String> sqllist = new ArrayList<String>();
        for (int i = 0; i < entList.size(); i++) {
            JSONObject curline = entList.getJSONObject(i);
            String flds = "";
            String vals = "";
            Iterator<?> iterator = curline.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!columsNames.contains(key.toUpperCase())) {
                    continue;
                }
                flds += key + ",";
                vals += "'" + curline.getString(key).replaceAll("'", "''") + "',";
            }
            // The trailing comma is cut here, so an entry with no matching key makes substring
            // throw.
            flds = flds.substring(0, flds.length() - 1);
            vals = vals.substring(0, vals.length() - 1);
            // Delete by partnerSeqNo followed by insert replaces any earlier row for that partner;
            // partnerSeqNo must be present in the entry even when it is not a column.
            String delSql = "delete from alijkMyEntInfo where partnerSeqNo = '" + curline.getString("partnerSeqNo").replaceAll("'", "''") + "'";
            sqllist.add(delSql);
            sqllist.add("insert into alijkMyEntInfo(" + flds + ") values(" + vals + ")");
        }

        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();
            for (int i = 0; i < sqllist.size(); i++) {
                String _sql = sqllist.get(i);
                // Each statement is echoed to standard output before it runs.
                System.out.println(_sql);
                dbcUp.prepareStatement(_sql);
                dbcUp.executeUpdate();
            }
            dbcUp.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            return ((JSONObject.fromObject(map1)).toString());
        } finally {
            dbcUp.close();
        }
        return ((JSONObject.fromObject(map1)).toString());
    }

    /**
     * Thin wrapper: addDrugInfos2 parses the body and writes the products, and this handler only
     * sends its JSON reply.
     */
    public void addDrugInfos(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        String str = this.addDrugInfos2(parameter);
        resp.getWriter().write(str);
    }

    /**
     * 获取表字段列表
     *
     * @param table
     * @return
     */
    public List<String> findTableJg(String table) {
        List<String> list = null;
        Database dbc = null;
        try {
            list = new ArrayList<String>();
            // The T-SQL top 0 clause returns no rows but still carries the full column metadata,
            // which is all that is read here; the table name is concatenated into the SQL, and
            // every caller in this class passes a fixed table name.
            String sql = "select top 0 * from " + table;
            dbc = new Database();
            ResultSet resultSet = dbc.executeQuery(sql);
            ResultSetMetaData data = resultSet.getMetaData();
            int colums = data.getColumnCount();
            for (int i = 1; i <= colums; i++) {
                // JDBC column indexes start at 1; names are uppercased so callers can compare them
                // with key.toUpperCase().
                list.add(data.getColumnName(i).toUpperCase());
            }
        } catch (Exception e) {
            // On failure the list created above is returned empty, not null, so callers then drop
            // every incoming key.
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
                dbc = null;
            }
        }
        return list;
    }

    public String addDrugInfos2(String parameter) throws IOException {
        // The column list is fetched before the body is checked, so even an empty body costs a
        // metadata query.
        List<String> columsNames = this.findTableJg("alijkDrugInfo_copy");
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            return ((JSONObject.fromObject(map1)).toString());

        }
        JSONObject param = JSONObject.fromObject(parameter);
        if (!"1000".equals(param.getString("retCode"))) {
            map1.put("response_code", param.getString("retCode"));
            map1.put("response_desc", param.getString("retMessage"));
            return ((JSONObject.fromObject(map1)).toString());

        }
        // page is required: getString throws when it is missing, and the same value is read again
        // with getInt and written into every inserted row.
        System.out.println(param.getString("page"));
        ArrayList<String> sqllist = new ArrayList<String>();
        // Products nest three levels deep, product, subTypeList entry and resCodeList entry, and
        // one row is written per resCode combining the matching fields of all three levels.
        JSONArray drugList = param.getJSONObject("retObj").getJSONArray("productList");
        for (int i = 0; i < drugList.size(); i++) {
            JSONObject curline = drugList.getJSONObject(i);
            String flds = "";
            String vals = "";
            Iterator<?> iterator = curline.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Product-level fields, skipping the nested subTypeList, with trailing commas kept
                // for the fields that follow.
                if ("subTypeList".equals(key) || !columsNames.contains(key.toUpperCase())) {
                    continue;
                }
                flds += key + ",";
                vals += "'" + curline.getString(key).replaceAll("'", "''") + "',";
            }

            // Second pass only to reach subTypeList; its body runs at most once per product, and a
            // product without it writes nothing.
            iterator = curline.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!"subTypeList".equals(key)) {
                    continue;
                }
                JSONArray subTypeList = curline.getJSONArray("subTypeList");
                for (int j = 0; j < subTypeList.size(); j++) {
                    String subTypeFlds = "";
                    String subTypeVals = "";
                    JSONObject curSubTypeLine = subTypeList.getJSONObject(j);
                    Iterator<?> subType = curSubTypeLine.keys();
                    while (subType.hasNext()) {
                        String subTypeKey = (String) subType.next();
                        // Subtype-level fields, skipping the nested resCodeList.
                        if ("resCodeList".equals(subTypeKey) || !columsNames.contains(subTypeKey.toUpperCase())) {
                            continue;
                        }
                        subTypeFlds += subTypeKey + ",";
                        subTypeVals += "'" + curSubTypeLine.getString(subTypeKey).replaceAll("'", "''") + "',";
                    }
                    subType = curSubTypeLine.keys();
                    while (subType.hasNext()) {
                        String subTypeKey = (String) subType.next();
                        if (!"resCodeList".equals(subTypeKey)) {
                            continue;
                        }
                        JSONArray resCodeList = curSubTypeLine.getJSONArray("resCodeList");
                        for (int k = 0; k < resCodeList.size(); k++) {
                            JSONObject curResCode = resCodeList.getJSONObject(k);
                            String resCodeFlds = "";
                            String resCodeVals = "";
                            Iterator<?> resCode = curResCode.keys();
                            while (resCode.hasNext()) {
                                String resCodeKey = (String) resCode.next();
                                // Code-level fields: every key that matches a column, which
                                // includes pkgRatio and codeLevel when the table has such columns.
                                if (!columsNames.contains(resCodeKey.toUpperCase())) {
                                    continue;
                                }
                                resCodeFlds += resCodeKey + ",";
                                resCodeVals += "'" + curResCode.getString(resCodeKey).replaceAll("'", "''") + "',";
                            }

                            // 根据包装转换率和码级计算基数
                            String str = curResCode.getString("pkgRatio");
                            // Same base-number rule as addElecCode and myQuery, read from this
                            // code's own pkgRatio and codeLevel: with 1:5:20 and level 2, idx is 1
                            // and num is 20 / 5 = 4; a one-part ratio keeps num at 1.
                            String[] pkgratio = str.split(":");
                            String codeLevel = curResCode.getString("codeLevel");
                            int num = 1;
                            if (CDrugMon1.isInteger(codeLevel) && pkgratio.length > 1) {
                                int maxLevel = pkgratio.length;
                                int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
                                int idx = Math.abs(curResCode.getInt("codeLevel") - maxLevel);
                                if (Integer.parseInt(pkgratio[idx]) > 0) {
                                    num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
                                }
                            }

                            // code7_8 is codePrefix followed by resCode, already quote-escaped,
                            // and acts as the row key: the delete and insert for it are queued
                            // together so a repeated download replaces the earlier row.
                            String code7_8 = curResCode.getString("codePrefix").replaceAll("'", "''")
                                    + curResCode.getString("resCode").replaceAll("'", "''");
                            String sql0 = "delete from alijkDrugInfo_copy where code7_8 = '" + code7_8 + "'";
                            // The trailing commas of the three field lists run straight into
                            // code7_8, basenum and page; basenum and page are written unquoted as
                            // numbers.
                            String sql = "insert into alijkDrugInfo_copy(" + flds + subTypeFlds + resCodeFlds + "code7_8,basenum,page) values ("
                                    + vals + subTypeVals + resCodeVals + "'" + code7_8 + "'," + (new Integer(num)).toString()
                                    + "," + param.getInt("page") + ")";
                            sqllist.add(sql0);
                            sqllist.add(sql);
                        }
                    }
                }

            }
        }
        // All delete and insert pairs run in one transaction, each echoed to standard output
        // before it executes.
        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();
            for (int i = 0; i < sqllist.size(); i++) {
                String _sql = sqllist.get(i);
                System.out.println(_sql);
                dbcUp.prepareStatement(_sql);
                dbcUp.executeUpdate();
            }
            dbcUp.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            return ((JSONObject.fromObject(map1)).toString());
        } finally {
            dbcUp.close();
            dbcUp = null;
        }
        return ((JSONObject.fromObject(map1)).toString());
    }

    /**
     * 记录最后更新时间：传入的日期时间、是否已初始化、当前页和传入的标识，
     * 按标识存在则更新，否则新增；查询见getLastModDate方法
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void writeBackLastModDate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> map1 = new HashMap<>();
        map1.put("response_code", "200");
        map1.put("response_desc", "");
        if ("".equals(parameter)) {
            map1.put("response_code", "10");
            map1.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(map1)).toString());
            return;
        }
        JSONObject param = JSONObject.fromObject(parameter);
        // Defaults when the keys are absent: isInit Y and curPage 0; prefix and lastModifyTime
        // have no default and must be sent.
        String isInit = "Y";
        int curPage = 0;

        if (param.containsKey("isInit")) {
            isInit = param.getString("isInit");
        }
        if (param.containsKey("curPage")) {
            curPage = param.getInt("curPage");
        }

        // The existence check runs on its own connection through myQuery before the transaction
        // opens, and decides between insert and update.
        String sql = "select * from alijkLastDownTime a where a.prefix = ?";
        ArrayList<String> map2 = new ArrayList<String>();
        map2.add(param.getString("prefix"));
        JSONObject qryret = this.myQuery(sql, map2);

        String sql0 = "insert into alijkLastDownTime(lastModifyTime,isInit,curPage,prefix) values( ?, ?, ?, ?)";
        String sql1 = "update alijkLastDownTime set lastModifyTime = ?, isInit = ?, curPage = ? where prefix = ?";
        Database dbcUp = null;
        try {
            dbcUp = new Database();
            dbcUp.beginTrans();
            // Both statements list their placeholders as lastModifyTime, isInit, curPage, prefix,
            // so the same four bindings below serve either branch; reordering the columns in only
            // one statement would store values in the wrong columns.
            if (qryret.getInt("rowCount") > 0) {
                dbcUp.prepareStatement(sql1);
            } else {
                dbcUp.prepareStatement(sql0);
            }
            // lastModifyTime is stored as the string received, without parsing or reformatting.
            dbcUp.setString(0, param.getString("lastModifyTime"));
            dbcUp.setString(1, isInit);
            dbcUp.setInt(2, curPage);
            dbcUp.setString(3, param.getString("prefix"));
            dbcUp.executeUpdate();
            dbcUp.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            map1.put("response_code", "11");
            map1.put("response_desc", e.getMessage());
            resp.getWriter().write((JSONObject.fromObject(map1)).toString());
            return;
        } finally {
            dbcUp.close();
        }
        resp.getWriter().write((JSONObject.fromObject(map1)).toString());
    }

    /**
     * 查询最后更新时间
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void getLastModDate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        // No empty-body check here: the body must carry prefix. The reply holds every column of
        // the matching alijkLastDownTime rows, as written by writeBackLastModDate.
        JSONObject param = JSONObject.fromObject(parameter);
        String sql = "select * from alijkLastDownTime a where a.prefix = ?";
        ArrayList<String> map1 = new ArrayList<String>();
        map1.add(param.getString("prefix"));
        JSONObject ret = this.myQuery(sql, map1);
        resp.getWriter().write(ret.toString());
    }

    /**
     * 判断字符串是否是整数
     */
    private static boolean isInteger(String value) {
        // Accepts exactly what Integer.parseInt accepts: an optional sign and decimal digits
        // within int range. null, blanks, spaces around the digits and values such as 3000000000
        // all return false.
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 写回拆零更新成功标志
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void writeBackSubLink(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        ArrayList<String> sqlList = new ArrayList<String>();
        JSONObject param = JSONObject.fromObject(parameter);
        // data is an array of objects each carrying randomid; each one queues an update setting
        // isSubLink to Y for that RandomId.
        JSONArray lines = param.getJSONArray("data");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String sql = "update imeiDoc set isSubLink = 'Y' where RandomId = '" + line.getString("randomid").replaceAll("'", "''") + "'";
            sqlList.add(sql);
        }

        // The inner finally closes the connection while the outer catch only logs, so the reply is
        // the 200 map whether or not the updates committed.
        Database dbcUp;
        try {
            dbcUp = new Database();
            try {
                dbcUp.beginTrans();
                for (int i = 0; i < sqlList.size(); i++) {
                    String _sql = sqlList.get(i);
                    dbcUp.prepareStatement(_sql);
                    dbcUp.executeUpdate();
                }
                dbcUp.commit();
            } finally {
                dbcUp.close();
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
    }

    /**
     * 查询单据，参数 orgid、entid；按单号和流水号升序输出每个码的事件信息
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void queryBill(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        // Date and time are formatted once, so every row in the reply carries the same ActDate
        // text in the form yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String curDate = dformat.format(cal.getTime());
        String curTime = tformat.format(cal.getTime());
        JSONObject param = JSONObject.fromObject(parameter);
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");

        // Each union branch ends with a.orgid = ? and a.entid = ?, so the list holds one orgid,
        // entid pair per branch in that order: ten branches, twenty values. Adding or removing a
        // branch requires changing this loop bound to match.
        ArrayList<String> params = new ArrayList<String>();
        for (int i = 0; i <= 9; i++) {
            params.add(orgid);
            params.add(entid);
        }
        StringBuilder sb = new StringBuilder();
        // Every branch of the union all must produce the same 28 columns in the same order; fields
        // a branch does not use are filled with empty strings, N'' literals or fixed numbers.
        sb.append(
                " select '321' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,"
                + "c.elecCode as fromcorpid,");
        sb.append(
                " '' as tocorpid,e.idcard as CustomerID,2 as customeridtype,f.staffname as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,e.dates,e.ontime ");
        sb.append(" from imeihis a");
        sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join trbillmt e on a.billno = e.billno and a.entid = e.entid");
        sb.append(" join staffdoc f on e.caozy = f.staffid and e.entid = f.entid");
        // The ruleid literal picks this branch's imeihis rows. This branch and the next share the
        // same ruleid and split on trbillmt.busitype 0 and 1; only the busitype 0 branch joins
        // staffdoc to fill Actor.
        sb.append(
                " where a.ruleid = '0ohgoz1220anix5l' and e.busitype = 0 and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '103' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(" a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,e.remark as ReturnCase,c.elecCode as fromcorpid,");
        sb.append(
                " '' as tocorpid,e.idcard as CustomerID,2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,e.dates,e.ontime");
        sb.append(" from imeihis a");
        sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join trbillmt e on a.billno = e.billno and a.entid = e.entid");
        sb.append(
                " where a.ruleid = '0ohgoz1220anix5l' and e.busitype = 1 and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '205' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,'' as fromcorpid,");
        sb.append(
                " i.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
        // This branch alone fills the destruction columns: DestoryType 4, the reason from
        // GspDestroy, and executor and supervisor names and codes from two separate staffdoc joins
        // on caozy and InspStId.
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 4 as DestoryType,f.DestReason as DestoryCase,");
        sb.append(
                " g.staffname as DestructionExecutor,g.staffcode as DestrExecutorCID,");
        sb.append(
                " h.staffname as DestructionSupervisor,h.staffcode as DestrSupervisorCID,");
        sb.append(" '' as UpperCorpOrderID,'' as InCorpOrderID,f.dates,"
                + "f.ontime");
        sb.append(" from imeihis a");
        sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join GspDestroy f on a.billno = f.billno and a.entid = f.entid");
        sb.append(
                " join supplydoc i on f.suppliersid = i.suppliersid and f.entid = i.entid");
        sb.append(
                " join staffdoc g on f.caozy = g.staffid and f.entid = g.entid");
        sb.append(
                " join staffdoc h on f.InspStId = h.staffid and f.entid = h.entid");
        sb.append(" where a.ruleid = '3u6bxinkbp7ladtu' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '206' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,'' as fromcorpid,");
        sb.append(
                " i.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(" N'' as DestructionExecutor,'' as DestrExecutorCID,");
        sb.append(
                " N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,g.dates,g.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join ALExecDT f on a.billno = f.billno and a.billsn = f.billsn and a.entid = f.entid");
        // A left join here keeps rows whose ALExecDT line has no supplier; their tocorpid comes
        // back null and myQuery returns it as an empty string. Dates come from the ALExecMT header
        // g.
        sb.append(
                " left join supplydoc i on f.suppliersid = i.suppliersid and f.entid = i.entid");
        sb.append(
                " join ALExecMT g on a.billno = g.billno and a.entid = g.entid");
        sb.append(" where a.ruleid = '5fvnf6174ux9k844' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '102' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,N'' as ReturnCase,b.elecCode as fromcorpid,");
        sb.append(
                " '' as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(" join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        // In this and the next branch imeihis.rfid is matched against supplydoc.suppliersid; the
        // last four branches match rfid against orgdoc.orgid instead.
        sb.append(
                " join supplydoc b on a.rfid = b.suppliersid and a.entid = b.entid");
        sb.append(
                " join gspinmt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '33gcok966lm9ksox' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '202' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,6 as ReturnType,d.remark as ReturnCase,'' as fromcorpid,");
        sb.append(
                " b.elecCode as tocorpid,'' as CustomerID,2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join supplydoc b on a.rfid = b.suppliersid and a.entid = b.entid");
        sb.append(
                " join GspOutMt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '5tx65yncahy1l91x' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '209' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,0 as ReturnType,N'' as ReturnCase, '' as fromcorpid,");
        sb.append(
                " b.elecCode as tocorpid,'' as CustomerID, 0 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
        sb.append(
                " join gspoutmt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '2mz31gqq8tkixyeh' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '107' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,0 as ReturnType,N'' as ReturnCase, b.elecCode as fromcorpid,");
        sb.append(
                " '' as tocorpid,'' as CustomerID, 2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
        sb.append(
                " join gspinmt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '2w5jlvk00zf1zeqx' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '202' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,6 as ReturnType,d.remark as ReturnCase, '' as fromcorpid,");
        sb.append(
                " b.elecCode as tocorpid,'' as CustomerID, 0 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
        sb.append(
                " join gspoutmt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '1zevips35n4nwqqx' and a.orgid = ? and a.entid = ?");
        sb.append(" union all");
        sb.append(
                " select '103' as eventname,a.serialnum,a.entid,a.billno,a.billcode as BillID,'' as OutBillNo,");
        sb.append(
                " a.billcode as CorpOrderID,a.billsn,a.IMEINo as code,1 as ReturnType,d.remark as ReturnCase, b.elecCode as fromcorpid,");
        sb.append(
                " '' as tocorpid,'' as CustomerID, 2 as customeridtype,N'' as Actor,");
        sb.append(" '' as \"Comment\",'" + curDate + " " + curTime
                + "' as ActDate, 0 as DestoryType,N'' as DestoryCase,");
        sb.append(
                " N'' as DestructionExecutor,'' as DestrExecutorCID,N'' as DestructionSupervisor,'' as DestrSupervisorCID,");
        sb.append(
                " '' as UpperCorpOrderID,'' as InCorpOrderID,d.dates,d.ontime");
        sb.append(" from imeihis a");
        sb.append(
                " join orgdoc c on a.orgid = c.orgid and a.entid = c.entid");
        sb.append(
                " join orgdoc b on a.rfid = b.orgid and a.entid = b.entid");
        sb.append(
                " join gspinmt d on a.billno = d.billno and a.entid = d.entid");
        sb.append(" where a.ruleid = '160cjqpt5p3ns3ft' and a.orgid = ? and a.entid = ?");

        // The order by applies to the whole union, so events from all branches interleave by
        // billno and then serialnum.
        sb.append(" order by billno,serialnum");
        String sql = sb.toString();
        // myQuery binds the twenty values as strings in list order.
        JSONObject ret = this.myQuery(sql, params);
        resp.getWriter().write(ret.toString());
    }

    /**
     * Returns the column names the two tables share, comma-separated, which tranHis uses as both
     * the insert column list and the select list.
     */
    private String getCommonFlds(String tabName, String hisTabName) {
        Database dbc = null;
        Database dbc1 = null;
        String sql;
        String commonFlds = "";

        try {
            dbc = new Database();
            // Only the metadata of this select is read; the rows themselves are never fetched.
            sql = "select * from " + tabName;
            dbc.prepareStatement(sql);

            ResultSet rs = dbc.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int number = metaData.getColumnCount();
            String[] column = new String[number];    //获取列的表头信息

            for (int j = 0; j < column.length; j++) {
                column[j] = metaData.getColumnName(j + 1);
            }

            dbc1 = new Database();
            String sqlhis = "select * from " + hisTabName;
            dbc1.prepareStatement(sqlhis);

            ResultSet rshis = dbc1.executeQuery();
            ResultSetMetaData metaDataHis = rshis.getMetaData();
            int numberHis = metaDataHis.getColumnCount();
            String[] columnHis = new String[numberHis];    //获取列的表头信息

            for (int j = 0; j < columnHis.length; j++) {
                columnHis[j] = metaDataHis.getColumnName(j + 1);
            }
            // Columns are matched case-insensitively, keeping the source table's spelling and
            // order: source BillNo, EntId, Memo against history billno, entid, HisDate gives
            // BillNo,EntId.
            commonFlds = "";
            for (int i = 0; i < column.length; i++) {
                for (int j = 0; j < columnHis.length; j++) {
                    if (column[i].toLowerCase().equals(columnHis[j].toLowerCase())) {
                        commonFlds += column[i] + ",";
                    }
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
            if (dbc1 != null) {
                dbc1.close();
            }
        }
        // Cuts the trailing comma. With no shared column, or after an SQLException leaves the
        // string empty, substring(0, -1) throws.
        commonFlds = commonFlds.substring(0, commonFlds.length() - 1);
        return commonFlds;
    }


    /**
     * 历史单据入库，json记录需入库的表名，需入库的历史表名，及要入库的单据的value值
     * 取源表和历史表的共同字段，insert into 历史表名(字段名1,字段名2,……) select 字段名1,字段名2,……
     * from 表名 where 字段名=字段值，再从源表删除
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void tranHis(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        //{"tbname":"gspinmt", "histbname":"GspInHisMt", "keyfields":"billno,billid,entid,zidorgid", "data":[{"billno":"3049", "billid":"", "entid":"", "":""}, {"billno":"3032", "billid":"", "entid":"", "":""}]}
        JSONObject param = JSONObject.fromObject(parameter);
        JSONArray billArr = param.getJSONArray("data"); // JSONArray 里面是JSONObject对象
        String tbName = param.getString("tbname");
        String hisTbName = param.getString("histbname");
        String keyfields = param.getString("keyfields");
        // keyfields is split before the check below and used both as column names and as keys into
        // each data object.
        String[] keylist = keyfields.split(",");
        // Table names may hold only word characters and dots, and keyfields must be word
        // characters separated by single commas, since all three are concatenated into the SQL;
        // anything else is rejected with code 10 before any query runs.
        if (!tbName.matches("[\\w.]+") || !hisTbName.matches("[\\w.]+") || !keyfields.matches("\\w+(,\\w+)*")) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "表名或字段名不合法！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        // Both tables are read for metadata before any data row is processed.
        String commonFlds = this.getCommonFlds(tbName, hisTbName);
        String fldname = "";
        String val = "";
        ArrayList<String> sqlList = new ArrayList<String>();
        for (int i = 0; i < billArr.size(); i++) {
            JSONObject line = billArr.getJSONObject(i); // JSONArray 里面是JSONObject对象
            String condition = "";
            // 拼接条件，一般是单号和单号的值
            for (int j = 0; j < keylist.length; j++) {
                fldname = keylist[j].trim();
                // Each data object must contain every key field, or getString throws; values are
                // trimmed and their single quotes doubled.
                val = line.getString(keylist[j]).trim().replaceAll("'", "''");
                condition += fldname + "='" + val + "' and ";
            }
            condition = condition.substring(0, condition.length() - 4);

            // The copy into the history table is queued before the delete from the source, so the
            // rows still exist when the insert-select reads them; both run in the one transaction
            // below.
            String hisInsSql = "insert into " + hisTbName + "(" + commonFlds + ") select " + commonFlds + " from " + tbName + " where " + condition; // 完成插入到历史表数据
            String hisDelSql = "delete from " + tbName + " where " + condition; // 从源表删除单据
            sqlList.add(hisInsSql);
            sqlList.add(hisDelSql);
        }
        Database dbcUp;
        try {
            dbcUp = new Database();
            try {
                dbcUp.beginTrans();
                for (int i = 0; i < sqlList.size(); i++) {
                    String _sql = sqlList.get(i);
                    dbcUp.prepareStatement(_sql);
                    dbcUp.executeUpdate();
                }
                dbcUp.commit();
            } finally {
                dbcUp.close();
            }
        } catch (SQLException e2) {
            // Unlike most other write handlers, a failure here is reported with response_code 1000
            // and the driver's message.
            mapret.put("response_code", "1000");
            mapret.put("response_desc", e2.getMessage());
            e2.printStackTrace();
        }
        resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
    }

    /**
     * 执行查询，@params是执行查询时的条件变量，如果没有，那该SQL里就不能有变量
     *
     * @param sql    需要执行的语句
     * @param params 是执行查询时的条件变量，如果没有，那该SQL里就不能有变量
     * @return
     */
    private JSONObject myQuery(String sql, ArrayList<String> params) {
        // Each call opens its own connection and closes it in finally, so a query made by a
        // handler does not share a transaction with that handler's later updates.
        Database dbc = null;
        String sql2;
        JSONArray lines = new JSONArray();
        int rowCount = 0;
        try {
            dbc = new Database();
            sql2 = sql;
            dbc.prepareStatement(sql2);

            // Values are bound as strings with zero-based indexes in list order, so the list must
            // hold one value per placeholder; null means the SQL has none.
            if (params != null) { // SQL条件变量
                for (int i = 0; i < params.size(); i++) {
                    dbc.setString(i, params.get(i));
                }
            }

            ResultSet rs = dbc.executeQuery();
            // 获得列的信息
            ResultSetMetaData metaData = rs.getMetaData();
            // columnCount表示该数据表的字段数
            int number = metaData.getColumnCount();
            String[] column = new String[number];
            //获取列的表头信息
            for (int j = 0; j < column.length; j++) {
                column[j] = metaData.getColumnName(j + 1);
            }
            // 根据字段名获取表中该列的字段值
            if (rs.next()) {
                do {
                    rowCount = rs.getRow();
                    Map<String, Object> map1 = new HashMap<>();
                    for (int j = 0; j < column.length; j++) {
                        // A pkgratio column is stored trimmed under pkgratio and also yields num,
                        // defaulting to 1. Any query returning pkgratio must also return
                        // codeLevel, since getString("codeLevel") otherwise throws and the catch
                        // below stops reading further rows.
                        if (column[j].toLowerCase().equals("pkgratio")) {
                            String str = rs.getString("pkgratio"); // 2:4
                            if (rs.wasNull()) {
                                str = "";
                            }
                            map1.put("pkgratio", str.trim());
                            map1.put("num", 1);
                            // With 1:1:10:40 and code level 2 there are four parts, the divisor
                            // index is |2 - 4| = 2, and num is 40 / 10 = 4; a null or one-part
                            // ratio keeps num at 1.
                            String[] pkgratio = str.split(":"); // 1:1:10:40

                            // 根据包装转换率和码级计算基数
                            String codeLevel = rs.getString("codeLevel");
                            if (CDrugMon1.isInteger(codeLevel) && pkgratio.length > 1) {
                                int maxLevel = pkgratio.length;
                                int maxPkgAmt = Integer.parseInt(pkgratio[maxLevel - 1]);
                                int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
                                int num = 1;
                                if (Integer.parseInt(pkgratio[idx]) > 0) {
                                    num = maxPkgAmt / Integer.parseInt(pkgratio[idx]);
                                }

                                // wasNull here reports the getInt read of codeLevel just above.
                                if (rs.wasNull()) {
                                    num = 1;
                                }
                                map1.put("num", num);
                            }
                        } else {
                            // Every other column is returned as a trimmed string under its
                            // lowercased name, with SQL null turned into an empty string, so
                            // numbers and dates reach the client as text.
                            String str = rs.getString(column[j]);
                            if (rs.wasNull()) {  // 防止空指针
                                str = "";
                            }
                            map1.put(column[j].toLowerCase(), str.trim());
                        }
                    }
                    lines.add(map1);
                } while (rs.next());
            } else {
                rowCount = 0;
            }
        } catch (Exception e) {
            // Any exception is only logged: rows gathered before it are still returned, and
            // rowCount may count the row that was being read when it failed.
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }

        // Result shape shared by every query handler: rowCount and a data array of row maps.
        JSONObject ret = new JSONObject();
        ret.put("rowCount", rowCount);
        ret.put("data", lines);
        return ret;
    }

    /**
     * Reads the whole request body as UTF-8 and returns it; on a read error the message is printed
     * and whatever was read so far is returned, possibly the empty string.
     */
    private String readStreamParameter(ServletInputStream in) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            // readLine drops line terminators, so a body spread over several lines is joined
            // without newlines; JSON stays valid because raw newlines may only occur between
            // tokens.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (Exception e) {
            System.out.print(e.getMessage());
        } finally {
            if (reader != null) {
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
     * 写回获取的单据号码
     *
     * @param req
     * @param resp
     * @throws IOException
     */
    public void writeBackBillCode(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=utf-8");
        String parameter = this.readStreamParameter(req.getInputStream());
        Map<String, Object> mapret = new HashMap<>();
        mapret.put("response_code", "200");
        mapret.put("response_desc", "");
        if ("".equals(parameter)) {
            mapret.put("response_code", "10");
            mapret.put("response_desc", "请使用POST方法提交数据！");
            resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
            return;
        }
        ArrayList<String> sqlList = new ArrayList<String>();
        JSONObject param = JSONObject.fromObject(parameter);
        JSONArray lines = param.getJSONArray("data");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // Marks every alijkUpperOutBillList row of the given billCode and entSendId as done,
            // which removes that bill from the results of queryUperBillList.
            String sql = "update alijkUpperOutBillList set isDone = 'Y' where billcode = '" + line.getString("billCode").replaceAll("'", "''")
                    + "'" + " and entSendId = '" + line.getString("entSendId").replaceAll("'", "''") + "'";
            sqlList.add(sql);
        }

        // As in writeBackSubLink, an SQL failure is only logged and the reply is still the 200
        // map.
        Database dbcUp;
        try {
            dbcUp = new Database();
            try {
                dbcUp.beginTrans();
                for (int i = 0; i < sqlList.size(); i++) {
                    String _sql = sqlList.get(i);
                    dbcUp.prepareStatement(_sql);
                    dbcUp.executeUpdate();
                }
                dbcUp.commit();
            } finally {
                dbcUp.close();
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        resp.getWriter().write((JSONObject.fromObject(mapret)).toString());
    }
}
