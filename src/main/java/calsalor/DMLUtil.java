/*
 * Static helpers move prescription data between a local system and a platform database through the
 * Database and DBUtil layer. They store raw prescription payloads, copy remote prescription
 * headers and details into presmt and presdt, and serve pending prescriptions. They also sync org
 * and goods rows pulled from the erpDataSync procedure. Most methods open a Database, run their
 * statements and close it in finally; a SQLException is printed and the method returns its default
 * value. Call order matters: savePresMt returns the orgid, entid and billno that savePresDt needs,
 * and erpUseProc tags each row with the dataType that platSaveData dispatches on.
 */
package calsalor;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 平台处方处理类
 */
public class DMLUtil {

    // 查找匹配字段
    public static List<String> findTable(String tbName) {
        // Returns the upper-cased column labels of tbName, which callers use as a filter so that
        // only matching JSON keys reach an insert. The list is created before the connection, so
        // any failure returns an empty or partly filled list rather than null.
        List<String> list = null;
        Database dbc = null;
        try {
            list = new ArrayList<String>();
            dbc = new Database();
            String sql = "";
            // Both dialect variants return no rows; only the result set metadata is read. Oracle
            // uses rownum < 1, and the other branch uses the TOP 0 form.
            if (dbc.isOracle()) {
                sql = new StringBuilder("select * from ").append(tbName).append(" where rownum < 1").toString();
            } else {
                sql = new StringBuilder("select top 0 * from ").append(tbName).toString();
            }
            ResultSet resultSet = dbc.executeQuery(sql);
            ResultSetMetaData data = resultSet.getMetaData();
            int colums = data.getColumnCount();
            for (int i = 1; i <= colums; i++) {
                // Labels are upper-cased here, so callers must compare against key.toUpperCase()
                // for a case-insensitive match.
                list.add(data.getColumnLabel(i).toUpperCase());
            }
            return list;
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

    //查询云端企业编码
    public static String findCloudEntid(String entid) {
        Database dbc = null;
        String cloudEntid = "";
        try {
            dbc = new Database();
            // Maps a caller-side enterprise code (useentid) to the entid stored in entdoc. The
            // same lookup appears in platFindEntid.
            String sql = "select entid from entdoc where useentid = ?";
            // If the query fails, the initial empty string is returned.
            cloudEntid = DBUtil.queryOne(dbc, sql, String.class, entid);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return cloudEntid;
    }

    //保存处方数据
    public static int savePres(String cloudEntid, String param) {

        Database dbc = null;
        // The creation time is stored as text with second precision in the JVM's default time
        // zone. findPres filters on this column.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int count = 0;
        try {
            dbc = new Database();
            String sql = "insert into presCollect (entid,createtime,data) values(?,?,?)";
            // count is the affected row count reported by DBUtil.update; it stays 0 when the
            // insert throws.
            count = DBUtil.update(dbc, sql, cloudEntid, date, param);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return count;
    }

    //根据时间查询处方数据
    public static JSONArray findPres(String entid, String beginDate, String endDate) {
        JSONArray result = new JSONArray();
        Database dbc = null;
        try {
            //查询处方数据
            dbc = new Database();
            // The join translates the caller's useentid to the stored entid. The time filter is
            // half-open (begin inclusive, end exclusive), so consecutive windows that share a
            // boundary do not return a row twice.
            String sql = "select data from presCollect a join entdoc b on a.entid = b.entid where b.useentid = ? and a.createtime >= ? and a.createtime < ?";
            // An exception leaves result as the empty array created above.
            result = DBUtil.queryJSONArray(dbc, sql, entid, beginDate, endDate);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return result;
    }

    //查询系统上次上传LastModifyTime
    public static String findLastModifyTime() {
        String lastModifyTime = "";
        Database dbc = null;
        try {
            dbc = new Database();
            // Reads the single sync marker row identified by this logtype/logcat pair, which is
            // the same pair saveLogTime writes.
            String sql = "select lastmodifytime from syncdoclogs where logtype = '处方' and logcat = '远程审方'";
            lastModifyTime = DBUtil.queryOne(dbc, sql, String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return lastModifyTime;
    }

    //查询总控企业编码
    public static String findSysMasterEntid() {
        String entid = "";
        Database dbc = null;
        try {
            dbc = new Database();
            // Looks up the entid flagged as the system master in entdoc.
            String sql = "select entid from entdoc where sysmaster = 'Y'";
            entid = DBUtil.queryOne(dbc, sql, String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return entid;
    }

    //处方主表数据入库
    public static JSONObject savePresMt(JSONObject param) {
        // These identity fields are filled from the incoming JSON and returned to the caller, who
        // passes them on to savePresDt.
        Database dbc = null;
        String orgid = "";
        String entid = "";
        int billno = 0;
        String billCode = "";
        String openPhyid = "";
        JSONObject result = new JSONObject();

        try {
            dbc = new Database();
            String sql = "";
            //查询处方主表字段
            List<String> columns = DMLUtil.findTable("rmtpresmt");
            StringBuilder flds = new StringBuilder();
            StringBuilder vals = new StringBuilder();
            List<Object> params = new ArrayList<Object>();
            Iterator<String> keys = param.keys();
            while (keys.hasNext()) {
                // The inner loop runs columns.size()+1 times but guards each step with hasNext.
                // For example, 3 keys against 20 columns consumes all 3 keys in one pass and the
                // outer while ends; the outer loop only repeats when there are more keys than
                // columns+1.
                for (int i = 0; i < columns.size() + 1; i++) {
                    if (keys.hasNext()) {
                        String key = keys.next();
                        // Identity fields are matched case-insensitively and captured whether or
                        // not they are also table columns.
                        if ("orgid".toUpperCase().equals(key.toUpperCase())) {
                            orgid = param.getString(key);
                        } else if ("entid".toUpperCase().equals(key.toUpperCase())) {
                            entid = param.getString(key);
                        } else if ("billno".toUpperCase().equals(key.toUpperCase())) {
                            // getInt throws org.json's unchecked JSONException if billno is not
                            // numeric. That exception is not caught by the SQLException handler.
                            billno = param.getInt(key);
                        } else if ("billCode".toUpperCase().equals(key.toUpperCase())) {
                            billCode = param.getString(key);
                        } else if ("openPhyid".toUpperCase().equals(key.toUpperCase())) {
                            openPhyid = param.getString(key);
                        }
                        // Matching keys are bound as parameters with their values converted to
                        // strings.
                        if (columns.contains(key.toUpperCase())) {
                            Object value = param.get(key);
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append("?,");
                            params.add(String.valueOf(value));
                        }
                    }
                }
            }
            // isdone is forced to 'N' so the header counts as pending for platFindPres.
            // lastIndexOf trims the trailing comma, so at least one key must match a column;
            // otherwise substring(0, -1) throws.
            sql = new StringBuilder("insert into rmtpresmt (isdone,")
                    .append(flds.substring(0, flds.lastIndexOf(",")))
                    .append(") values ('N',")
                    .append(vals.substring(0, vals.lastIndexOf(",")))
                    .append(")").toString();
            // The raw header must be written first because the presmt insert below selects from
            // it.
            DBUtil.update(dbc, sql, params.toArray());

            //查询默认审方人
            if (dbc.isOracle()) {
                // Picks one staff member of the org from pharmOrg as the default reviewer; with
                // several candidates, which row is returned is left to the database.
                sql = "select staffid from pharmOrg where orgid = ? and rownum < 2";
            } else {
                sql = "select top 1 staffid from pharmOrg where orgid = ?";
            }
            String ysid = DBUtil.queryOne(dbc, sql, String.class, orgid);

            //开方人机构号
            if (dbc.isOracle()) {
                // Finds an org of the prescribing staff member through staffdoc joined to userorg,
                // limited to one row.
                sql = "select a.orgid from staffdoc b join userorg a on b.entid = a.entid and b.staffid = a.staffid where b.staffid = ? and rownum < 2";
            } else {
                sql = "select top 1 a.orgid from staffdoc b join userorg a on b.entid = a.entid and b.staffid = a.staffid where b.staffid = ?";
            }
            String ysOrgid = DBUtil.queryOne(dbc, sql, String.class, openPhyid);

            //保存处方主表数据
            sql = new StringBuilder("insert into presmt(")
                    .append(" billno")   //处方号
                    .append(",entid")     //企业编码
                    .append(",billcode")  //处方号
                    .append(",ruleid")    //处方规则编码
                    .append(",dates")     //开方日期
                    .append(",ontime")    //开方时间
                    .append(",sysdates,") //系统日期
                    .append("contactid")  //病人ID
                    .append(",Contact")   //联系人
                    .append(",IdCard")    //身份证
                    .append(",Mobile")    //电话
                    .append(",Gender")    //性别
                    .append(",Hospital")  //医院
                    .append(",OpenPhy")   //开方人
                    .append(",caozy")     //操作员
                    .append(",DeptId")    //科室编码
                    .append(",OrgId")     //机构编码
                    .append(",Remark")    //备注
                    .append(",Summaries")  //摘要
                    .append(",IsEnd")       //是否完结
                    .append(",IsDone")      //是否调剂
                    .append(",BillState")   //处方状态
                    .append(",auditphy")    //审方人
                    .append(",diagnose)")   //诊断
                    .append(" select ")   //查询开始  插入语句
                    .append(billno).append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("'11so8a9lawelpluh'").append(",")
                    .append("a.dates,a.ontime,a.dates,a.contactid,a.Contact")
                    .append(",a.IdCard,a.Mobile,a.Gender,a.Hospital,b.staffname,a.caozy,'',")
                    .append("?")
                    .append(",a.Remark")
                    .append(", '远程诊方单'")
                    .append(",'N','N',0,")
                    .append("?")
                    .append(",diagnose from rmtpresmt a join staffdoc b on a.openphyid=b.staffid where a.billno=")
                    .append(billno)
                    .append(" and a.entid=")
                    .append("?")
                    .toString();    //查询结束  插入语句
            // Copies the just-inserted rmtpresmt row into presmt using INSERT ... SELECT, joined
            // with staffdoc to obtain the prescriber name. billno is inlined as a number, and the
            // binds fill in placeholder order: entid, billCode, prescriber org, reviewer, and
            // entid for the WHERE clause. If openphyid has no staffdoc row, the join yields
            // nothing and no presmt row is written.
            DBUtil.update(dbc, sql, entid, billCode, ysOrgid, ysid, entid);
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure an empty object is returned, so savePresDt's has("entid") check makes it
            // do nothing.
            return result;
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        // Only reached when both inserts ran without a SQLException.
        result.put("orgid", orgid);
        result.put("entid", entid);
        result.put("billno", billno);
        return result;
    }

    //处方明细数据入库
    public static void savePresDt(JSONArray mxs, JSONObject info) {
        // An empty info object, which savePresMt returns on failure, skips all detail processing.
        if (!info.has("entid")) {
            return;
        }
        Database dbc = null;
        // getString and getInt throw if savePresMt's keys are missing, so info must come from a
        // successful savePresMt.
        String entid = info.getString("entid");
        String orgid = info.getString("orgid");
        int billno = info.getInt("billno");
        try {
            // All statements are built first and executed later on one connection opened at the
            // end. A failure while building therefore writes nothing.
            List<String> sqlList = new ArrayList<String>();
            // 与sqlList一一对应的绑定参数
            List<Object[]> paramList = new ArrayList<Object[]>();
            //查询处方明细表字段
            List<String> columns = DMLUtil.findTable("rmtpresdt");
            for (int j = 0; j < mxs.length(); j++) {
                JSONObject param = mxs.getJSONObject(j);
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    StringBuilder flds = new StringBuilder();
                    StringBuilder vals = new StringBuilder();
                    List<Object> values = new ArrayList<Object>();
                    // billsn is reset for every group and inlined into the presdt select. A detail
                    // without a billsn key uses 0.
                    int billsn = 0;
                    // Same batching as in savePresMt: one group normally covers all keys of a
                    // detail object, and extra groups appear only when there are more keys than
                    // columns+1.
                    for (int i = 0; i < columns.size() + 1; i++) {
                        if (keys.hasNext()) {
                            String key = keys.next();
                            //查询明细行号  为主表关联用
                            if (param.has("billsn")) {
                                billsn = param.getInt("billsn");
                            }
                            // Only keys that match rmtpresdt columns are bound, with their values
                            // converted to strings.
                            if (columns.contains(key.toUpperCase())) {
                                Object value = param.get(key);
                                flds.append(new StringBuilder(key).append(",").toString());
                                vals.append("?,");
                                values.add(String.valueOf(value));
                            }
                        }
                    }
                    //插入处方明细语句
                    String sql = new StringBuilder("insert into rmtpresdt (")
                            .append(flds.substring(0, flds.lastIndexOf(",")))
                            .append(") values (")
                            .append(vals.substring(0, vals.lastIndexOf(",")))
                            .append(")").toString();
                    // This statement and its bind array are added at the same index, which is how
                    // the execution loop pairs them.
                    sqlList.add(sql);
                    paramList.add(values.toArray());

                    //查询语句插入未调剂表中
                    sql = new StringBuilder("insert into presdt")
                            .append("(billno")     //处方号
                            .append(",entid")      //企业号
                            .append(",billsn")     //行号
                            .append(",BillSort")   //种类
                            .append(",GoodsId")    //商品编码
                            .append(",PackId")     //包装编码
                            .append(",unit")       //单位
                            .append(",Meas")       //转换系数
                            .append(",BaseNum")    //基本包装数量
                            .append(",Num")        //数量
                            .append(",Remark")     //备注
                            .append(",WHOrgId")    //仓库
                            .append(",DosesNum")   //剂量
                            .append(",DoctGuide")  //用药指导
                            .append(",IsPreg")     //是否孕妇
                            .append(",RfBillNo")   //关联处方号
                            .append(",RfBillSn")   //关联处方行号
                            .append(",RfBillCode") //关联处方单号
                            .append(",RfRuleId")   //关联处方规则ID
                            .append(",dosage) ")   //用法
                            .append(" select ")    //利用select插入明细语句
                            .append(billno).append(",") //处方号
                            .append("a.entid,")    //企业号
                            .append(billsn).append(",") //行号
                            .append("a.BillSort,")      //种类
                            .append("a.GoodsId,")       //商品编码
                            .append("b.packid,")        //包装编码
                            .append("a.unit,")          //单位
                            .append("1,")               //转换系数
                            .append("a.num,")           //基础包装数量
                            .append("a.Num,")           //数量
                            .append("a.Remark ,")       //备注
                            .append("?,") //取赋予协议的机构编码
                            .append("a.DosesNum,a.DoctGuide,a.IsPreg,")//剂量,用药指导,是否孕妇
                            .append("c.billno,a.billsn,")             //主表关联
                            .append("c.billcode,")
                            .append("c.ruleid,")
                            .append("a.dosage from rmtpresdt a join pgprice b on a.goodsid=b.goodsid and a.entid=b.entid and b.isbase='Y' join rmtpresmt c on c.entid=a.entid and c.billno=a.billno")
                            .append(" where a.billno=") //判断条件
                            .append(billno).append(" and a.entid=").append("?")
                            .append(" and billsn = ").append(billsn).toString();
                    // Copies the matching raw detail into presdt by billno, entid and billsn. It
                    // joins pgprice for the goods' base package (isbase='Y') and the raw header
                    // for the reference billno, billcode and ruleid. Meas is fixed at 1 and
                    // BaseNum takes num. If the goods has no base pgprice row, no presdt row is
                    // produced.
                    sqlList.add(sql);
                    // Bind order follows the placeholders: the warehouse org (WHOrgId) from info,
                    // then entid for the WHERE clause.
                    paramList.add(new Object[]{orgid, entid});

                    //更新处方主表  标记已处理
                    sql = new StringBuilder("update rmtpresmt")
                            .append(" set isdone='Y'")
                            .append(" where entid=")
                            .append("?")
                            .append(" and billno=")
                            .append(billno).toString();
                    // Marks the header done. It is queued once per detail group, and the repeats
                    // set the same value.
                    sqlList.add(sql);
                    paramList.add(new Object[]{entid});
                }
            }
            // The connection is opened only after every statement has been built.
            dbc = new Database();
            // Runs in insertion order, so each rmtpresdt insert precedes the presdt select that
            // reads it. The first SQLException stops the loop, and later statements are skipped.
            for (int i = 0; i < sqlList.size(); i++) {
                String sql = sqlList.get(i);
                DBUtil.update(dbc, sql, paramList.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //保存每次请求时间
    public static void saveLogTime(String lastDownTime) {
        Database dbc = null;
        try {
            dbc = new Database();
            // Counts the sync marker rows to choose between update and insert, keeping one marker
            // row for this logtype/logcat pair.
            String querySql = "select count(*) from syncdoclogs where logtype = '处方' and logcat = '远程审方'";
            // The Integer result is auto-unboxed into count.
            int count = DBUtil.queryOne(dbc, querySql, Integer.class);
            // A non-zero count means the marker exists and is updated in place; zero inserts it
            // with the time given.
            if (count != 0) {
                String updateSql = "update syncdoclogs set lastModifyTime = ? where logtype = '处方' and logcat = '远程审方'";
                DBUtil.update(dbc, updateSql, lastDownTime);
            } else {
                String insertSql = "insert into syncdoclogs (logcat,logtype,lastmodifytime) values ('远程审方','处方',?)";
                DBUtil.update(dbc, insertSql, lastDownTime);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //查询单位总部企业编码在平台代码
    public static String platFindEntid(String useEntid) {
        Database dbc = null;
        String entid = "";
        try {
            dbc = new Database();
            // Translates a caller-side enterprise code into the platform entid. platSaveData calls
            // it once per record that has an entid key.
            String sql = "select entid from entdoc where useentid = ?";
            entid = DBUtil.queryOne(dbc, sql, String.class, useEntid);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return entid;
    }

    //获取平台处方表相关信息
    public static String platFindPres(String entid, String orgid) {
        JSONArray result = new JSONArray();
        Database dbc = null;
        try {
            dbc = new Database();
            //定义hz和mx sql语句
            String hzSql = "select * from rmtpresmt where isdone = 'N' and entid = ? and orgid = ?";
            String mxSql = "select * from rmtpresdt where billno = ? and entid = ?";
            //执行语句
            JSONArray hzList = DBUtil.queryJSONArray(dbc, hzSql, entid, orgid);
            List<Integer> billnos = new ArrayList<Integer>();
            for (int i = 0; i < hzList.length(); i++) {
                JSONObject object = new JSONObject();
                JSONObject eachHz = hzList.getJSONObject(i);
                // getInt throws if a header row lacks a numeric billno.
                int billno = eachHz.getInt("billno");
                billnos.add(billno);
                JSONArray mxList = DBUtil.queryJSONArray(dbc, mxSql, billno, entid);
                object.put("hz", eachHz);
                object.put("mx", mxList);
                // Each element of the result pairs a header under "hz" with its detail array under
                // "mx".
                result.put(object);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        // Serialized as JSON text; after an exception it holds whatever pairs were collected
        // before the failure.
        return result.toString();
    }

    //获取平台处方表相关信息测试用
    public static void main(String[] args) throws SQLException {
        JSONArray result = new JSONArray();
        Database dbc = new Database();
        //定义hz和mx sql语句
        String sql = "select * from presCollectMt";
        String sql2 = "select * from presCollectDt where billno = ?";
        //执行语句
        JSONArray hzList = DBUtil.queryJSONArray(dbc, sql);
        for (int i = 0; i < hzList.length(); i++) {
            JSONObject object = new JSONObject();
            JSONObject eachHz = hzList.getJSONObject(i);
            int billno = eachHz.getInt("billno");
            JSONArray mxList = DBUtil.queryJSONArray(dbc, sql2, billno);
            object.put("hz", eachHz);
            object.put("mx", mxList);
            result.put(object);
        }
        System.out.println(result);
    }

    //使用erpDataSync存储过程获取数据
    public static JSONArray erpUseProc(int type) {
        Database dbc = null;
        String sql = null;
        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        List<String> columnNames = new ArrayList<String>();
        JSONArray returnData = new JSONArray();
        try {
            dbc = new Database();
            // JDBC escape syntax for calling the erpDataSync procedure with one argument.
            sql = "{call erpDataSync(?)}";
            conn = dbc.getConnection();
            cs = conn.prepareCall(sql);
            // The argument is bound by the parameter name "type", so the procedure must declare a
            // parameter with that name.
            cs.setInt("type", type);
            rs = cs.executeQuery();
            //获取结果集信息，以下通过结果集列名获取数据
            rsmd = rs.getMetaData();
            // Column labels are collected once, so every row becomes a JSON object keyed by label.
            int count = rsmd.getColumnCount();
            for (int i = 1; i <= count; i++) {
                columnNames.add(rsmd.getColumnLabel(i));
            }
            // The three branches differ only in the dataType tag that platSaveData dispatches on.
            // Any other type value still runs the procedure but returns an empty array.
            if (type == 1) {
                while (rs.next()) {
                    JSONObject data = new JSONObject();
                    for (int i = 0; i < columnNames.size(); i++) {
                        String key = columnNames.get(i);
                        Object value = rs.getObject(key);
                        // In org.json, put with a null value removes the key, so SQL NULL columns
                        // are absent from the object.
                        data.put(key, value);
                    }
                    data.put("dataType", "1");
                    returnData.put(data);
                }
            } else if (type == 2) {
                while (rs.next()) {
                JSONObject data = new JSONObject();
                for (int i = 0; i < columnNames.size(); i++) {
                    String key = columnNames.get(i);
                    Object value = rs.getObject(key);
                    data.put(key, value);
                }
                data.put("dataType", "2");
                returnData.put(data);
                }
            } else if (type == 3) {
                while (rs.next()) {
                JSONObject data = new JSONObject();
                for (int i = 0; i < columnNames.size(); i++) {
                    String key = columnNames.get(i);
                    Object value = rs.getObject(key);
                    data.put(key, value);
                }
                data.put("dataType", "3");
                returnData.put(data);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return returnData;
    }

    //在platSaveData中调用 用于删除已存在的数据
    public static void delPlatRmtOrgdoc(String platEntid, String orgid, Database dbc) {
        try {
            if (dbc != null) {
                dbc = new Database();
            }
            // Removes the existing platform row for this entid/org so that the insert queued by
            // platSaveData does not duplicate it.
            String sql = "delete from rmtorgdoc where entid = ? and orgid = ?";
            DBUtil.update(dbc, sql, platEntid, orgid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //在platSaveData中调用 用于删除已存在的数据
    public static void delPlatRmtGoodsdoc(String platEntid, String orgid, String goodsid, Database dbc) {
        try {
            if (dbc != null) {
                dbc = new Database();
            }
            // Removes the existing goods row for this entid, org and goods before platSaveData
            // re-inserts it.
            String sql = "delete from rmtgoodsdoc where entid = ? and orgid = ? and goodsid = ?";
            DBUtil.update(dbc, sql, platEntid, orgid, goodsid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //在platSaveData中调用 用于删除已存在的数据
    public static void delPlatRmtGoodsInv(String platEntid, String orgid, String goodsid, Database dbc) {
        try {
            if (dbc != null) {
                dbc = new Database();
            }
            // Removes the existing inventory row for this entid, org and goods before platSaveData
            // re-inserts it.
            String sql = "delete from rmtgoodsinv where entid = ? and orgid = ? and goodsid = ?";
            DBUtil.update(dbc, sql, platEntid, orgid, goodsid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //将proc获取的机构信息、商品信息  数据入平台库
    public static void platSaveData(JSONArray data) {
        // Deletes run immediately while records are scanned; the inserts are queued in sqls and
        // run only after the loop.
        Database dbc = null;
        List<String> sqls = new ArrayList<String>();
        try {
            dbc = new Database();
            String sql = "";
            List<String> columns = null;
            Iterator<String> keys = null;
            for (int i = 0; i < data.length(); i++) {
                JSONObject each = data.getJSONObject(i);
                // dataType is the tag erpUseProc adds: "1" org, "2" goods, "3" inventory. Records
                // with any other tag are skipped.
                String dataType = each.getString("dataType");
                if ("1".equals(dataType)) {
                    // The column list is re-read for every record of this type.
                    columns = DMLUtil.findTable("RmtOrgDoc");
                    keys = each.keys();
                    StringBuffer flds = new StringBuffer();
                    StringBuffer vals = new StringBuffer();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The entid value is replaced by the platform entid from platFindEntid and
                        // is written even if ENTID is not in the column list. The record must also
                        // carry an "orgid" key, or getString throws.
                        if ("ENTID".equals(key.toUpperCase())) {
                            String value = each.getString(key);
                            //去平台查询企业编码
                            String platEntid = platFindEntid(value);
                            String orgid = each.getString("orgid");
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append(new StringBuilder("'").append(platEntid).append("',").toString());
                            //在生成SQL前 后执行对端数据删除操作
                            delPlatRmtOrgdoc(platEntid, orgid, dbc);
                        } else if (columns.contains(key.toUpperCase())) {
                            Object value = each.get(key);
                            flds.append(new StringBuilder(key).append(",").toString());
                            // Values are inlined as quoted literals with each single quote
                            // doubled; for example, a'b becomes 'a''b'.
                            vals.append(new StringBuilder("'").append(String.valueOf(value).replace("'", "''")).append("',").toString());
                        }
                    }
                        // At least one field must be collected, otherwise trimming the trailing
                        // comma fails.
                        sql = new StringBuilder("insert into RmtOrgDoc (")
                                .append(flds.substring(0, flds.lastIndexOf(",")))
                                .append(") values (")
                                .append(vals.substring(0, vals.lastIndexOf(",")))
                                .append(")").toString();
                        sqls.add(sql);
                } else if ("2".equals(dataType)) {
                    columns = DMLUtil.findTable("RmtGoodsDoc");
                    keys = each.keys();
                    StringBuffer flds = new StringBuffer();
                    StringBuffer vals = new StringBuffer();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Goods records need both "goodsid" and "orgid" keys for the delete below.
                        if ("ENTID".equals(key.toUpperCase())) {
                            String value = each.getString(key);
                            //去平台查询企业编码
                            String platEntid = platFindEntid(value);
                            String goodsid = each.getString("goodsid");
                            String orgid = each.getString("orgid");
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append(new StringBuilder("'").append(platEntid).append("',").toString());
                            //在生成SQL前 后执行对端数据删除操作
                            delPlatRmtGoodsdoc(platEntid, orgid, goodsid, dbc);
                        } else if (columns.contains(key.toUpperCase())) {
                            Object value = each.get(key);
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append(new StringBuilder("'").append(String.valueOf(value).replace("'", "''")).append("',").toString());
                        }
                    }
                        sql = new StringBuilder("insert into RmtGoodsDoc (")
                                .append(flds.substring(0, flds.lastIndexOf(",")))
                                .append(") values (")
                                .append(vals.substring(0, vals.lastIndexOf(",")))
                                .append(")").toString();
                        sqls.add(sql);
                } else if ("3".equals(dataType)) {
                    columns = DMLUtil.findTable("RmtGoodsInv");
                    keys = each.keys();
                    StringBuffer flds = new StringBuffer();
                    StringBuffer vals = new StringBuffer();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Inventory records are keyed the same way as goods: entid, orgid and
                        // goodsid.
                        if ("ENTID".equals(key.toUpperCase())) {
                            String value = each.getString(key);
                            //去平台查询企业编码
                            String platEntid = platFindEntid(value);
                            String goodsid = each.getString("goodsid");
                            String orgid = each.getString("orgid");
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append(new StringBuilder("'").append(platEntid).append("',").toString());
                            //在生成SQL前 后执行对端数据删除操作
                            delPlatRmtGoodsInv(platEntid, orgid, goodsid, dbc);
                        } else if (columns.contains(key.toUpperCase())) {
                            Object value = each.get(key);
                            flds.append(new StringBuilder(key).append(",").toString());
                            vals.append(new StringBuilder("'").append(String.valueOf(value).replace("'", "''")).append("',").toString());
                        }
                    }
                        sql = new StringBuilder("insert into RmtGoodsInv (")
                                .append(flds.substring(0, flds.lastIndexOf(",")))
                                .append(") values (")
                                .append(vals.substring(0, vals.lastIndexOf(","))
                                ).append(")").toString();
                        sqls.add(sql);
                }
            }
            // Inserts run in input order after all deletes. The first SQLException stops the
            // remaining inserts.
            for (int i = 0; i < sqls.size(); i++) {
                DBUtil.update(dbc, sqls.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
    }

    //erp系统用于获取所有的企业编码
    public static String erpGetEntid() {
        Database dbc = null;
        JSONArray entids = new JSONArray();
        try {
            dbc = new Database();
            // Returns every entid in entdoc as a JSON array of row objects serialized to text.
            String sql = "select entid from entdoc";
            entids = DBUtil.queryJSONArray(dbc, sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return entids.toString();
    }

    //直接通过entid查询调剂数据
    public static String platFindPres(String entid) {
        JSONArray result = new JSONArray();
        Database dbc = null;
        try {
            dbc = new Database();
            //定义hz和mx sql语句
            String hzSql = "select * from rmtpresmt where isdone = 'N' and entid = ?";
            String mxSql = "select * from rmtpresdt where billno = ? and entid = ?";
            //执行语句
            JSONArray hzList = DBUtil.queryJSONArray(dbc, hzSql, entid);
            List<Integer> billnos = new ArrayList<Integer>();
            for (int i = 0; i < hzList.length(); i++) {
                JSONObject object = new JSONObject();
                JSONObject eachHz = hzList.getJSONObject(i);
                int billno = eachHz.getInt("billno");
                billnos.add(billno);
                // One detail query per header, keyed by billno and entid.
                JSONArray mxList = DBUtil.queryJSONArray(dbc, mxSql, billno, entid);
                object.put("hz", eachHz);
                object.put("mx", mxList);
                result.put(object);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        // Serialized hz/mx pairs; after an exception it holds only the pairs built before the
        // failure.
        return result.toString();
    }
}
