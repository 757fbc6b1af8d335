/*
 * Static helpers that turn query results into JSON and load JSON-described records into staging
 * tables. myQuery runs a query through Database and maps each row to a map keyed by lowercased
 * column name. mySubQuery calls myQuery once for master rows and again for each master row's
 * details. receiveOrder and receiveDoc build literal insert statements from JSON keys and values
 * and stage them under one gzid in a transaction. They then call sm_ystrExec, read its outcome
 * through SendInfo.myQuery with sm_ystrQuery, and delete the staged rows in a finally block. The
 * remaining methods read a servlet stream, map characters to pinyin initials and derive a birth
 * date from an age.
 */
package welneria.util;

import com.artery.db.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;
import net.sourceforge.pinyin4j.PinyinHelper;

public class ToolUtil {
    /**
     * Runs the master query, then for each master row runs subsql with every case-insensitive
     * occurrence of :keyfield replaced by that row's value as a quoted literal. The detail array
     * is stored on the master row object in place, so the returned mast carries the details. The
     * same params map is passed to both queries. keyfield must match the lowercased key that
     * myQuery stores.
     */
    public static JSONObject mySubQuery(String sql, Map<String, Object> params, String nodeName, String subsql, String keyfield, String subNodeName){
        JSONObject mast = myQuery(sql, params, nodeName);
        System.out.println(mast);
        // A success result from myQuery has no rstFlag key, so only its error result, with rstFlag
        // "10" and no nodeName array, is returned here unchanged.
        if(mast.containsKey("rstFlag") && !"0".equals(mast.getString("rstFlag"))){
            return mast;
        }
        JSONArray lines = mast.getJSONArray(nodeName);
        for(int i=0; i<lines.size(); i++){
            JSONObject line = lines.getJSONObject(i);
            // Quotes are doubled before the value is wrapped, so A'1 becomes 'A''1'.
            // quoteReplacement stops $ or \ in the value from being read as group references by
            // replaceAll.
            String _subsql = subsql.replaceAll("(?i):" + keyfield, Matcher.quoteReplacement("'" + line.getString(keyfield).replace("'", "''") + "'"));
            JSONObject sub = myQuery(_subsql, params, subNodeName);
            line.put(subNodeName, sub.getJSONArray(subNodeName));
        }
        return mast;
    }
    
    /**
     * Linear scan that returns the msgNode string of the first object whose key field equals val,
     * or "" when none matches. val must not be null.
     */
    public static String findorder(JSONArray docInfo, String key, String val, String msgNode){
        for(int j=0; j<docInfo.size(); j++){
            JSONObject anOrder = docInfo.getJSONObject(j);
            String ordercode = anOrder.getString(key);
            if(val.equals(ordercode)){
                return anOrder.getString(msgNode);
            }
        }
        return "";
    }
    

    /**
     * True only when the text parses as an int. Null text, blank text and values outside the int
     * range all give false.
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
     * JSON keys are spliced into insert column lists, so a name must start with a letter or
     * underscore and continue with letters, digits, _, $ or #. Any other name throws and ends the
     * calling method before anything is inserted.
     */
    private static String checkFieldName(String fdname) throws SQLException {
        if (!fdname.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
            throw new SQLException("字段名不合法：" + fdname);
        }
        return fdname;
    }

    /**
     * Returns {nodeName: [rows]} on success, with an empty array when there are no rows. Any
     * exception instead gives {rstFlag:"10", errMsg}. The connection is closed on both paths.
     */
    @SuppressWarnings("all")
    public static JSONObject myQuery(String sql, Map<String, Object> params, String nodeName){
        JSONObject ret = new JSONObject();//查询返回的结果集
        Database dbc = null;//数据库操作
        JSONArray lines = new JSONArray();//单据体
        int rowCount = 0;//数据库返回记录集条数
        try{
            //从数据库获取记录集
            dbc = new Database();
            ResultSet rs = dbc.executeQuery(sql, params);
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();//取得列数
            String[] column = new String[columnCount];
            for(int i=0; i<column.length; i++){
                column[i] = metaData.getColumnName(i + 1);//取得列名
            }
            if(rs.next()){
                do {
                    rowCount = rs.getRow();
                    Map<String, Object> row = new HashMap<String, Object>();
                    for(int i=0; i<column.length; i++){
                        // A pkgratio column needs a codeLevel column in the same result, or
                        // reading it throws and the whole query returns the error result.
                        if (column[i].toLowerCase().equals("pkgratio")) {
                            String pkgratioVal = rs.getString("pkgratio");
                            if(rs.wasNull()){//字段值为空
                                pkgratioVal = "";
                            }
                            // num defaults to 1 and is replaced below only when codeLevel is an
                            // integer and the ratio has at least two parts.
                            row.put("pkgratio", pkgratioVal.trim());
                            row.put("num",1);
                            String [] pkgratioParts = pkgratioVal.split(":");
                            String codeLevel= rs.getString("codeLevel");
                            if (isInteger(codeLevel) && pkgratioParts.length >1) {
                                int maxLevel = pkgratioParts.length;
                                int maxPkgAmt = Integer.parseInt(pkgratioParts[maxLevel - 1]);
                                // Trace for pkgratio "1:10:100": codeLevel 3 gives idx 0 and num
                                // 100/1 = 100; codeLevel 2 gives idx 1 and 100/10 = 10; codeLevel
                                // 1 gives idx 2 and 100/100 = 1. codeLevel must stay within the
                                // part count, or indexing throws.
                                int idx = Math.abs(rs.getInt("codeLevel") - maxLevel);
                                int num = 1;
                                // A zero divisor leaves num at 1. Integer division truncates, so
                                // 100/30 gives 3.
                                if (Integer.parseInt(pkgratioParts[idx])>0) {
                                    num = maxPkgAmt / Integer.parseInt(pkgratioParts[idx]);
                                }
                                if(rs.wasNull()){//字段值为空
                                    num = 1;
                                }
                                row.put("num", num);
                            }
                        }else {
                            // An SQL NULL comes back as null rather than a BigDecimal, so it takes
                            // the string branch and is stored as "".
                            Object afield = rs.getObject(column[i]);
                            // Numeric values that JDBC returns as BigDecimal are stored as Double,
                            // so callers see JSON numbers instead of strings.
                            if(BigDecimal.class.isInstance(afield)){//若查询到的字段为BigDecimal类型
                                Double amount = rs.getDouble(column[i]);
                                if(rs.wasNull()){
                                    amount = 0.0;
                                }
                                row.put(column[i].toLowerCase(), amount);
                            }
                            else if(!BigDecimal.class.isInstance(afield)){
                                String strVal = rs.getString(column[i]);
                                if(rs.wasNull()){//字段值为空
                                    strVal = "";
                                }
                                // memberid and p_memberid values are trimmed and lowercased. All
                                // other string columns are only trimmed. The second check below
                                // leaves the memberid value as set here.
                                if("memberid".equals(column[i].toLowerCase())) {
                                    row.put(column[i].toLowerCase(), strVal.trim().toLowerCase());
                                }
                                else{
                                    row.put(column[i].toLowerCase(), strVal.trim());
                                }
                                if("p_memberid".equals(column[i].toLowerCase())) {
                                    row.put(column[i].toLowerCase(), strVal.trim().toLowerCase());
                                }
                                else if(!"memberid".equals(column[i].toLowerCase())){
                                    row.put(column[i].toLowerCase(), strVal.trim());
                                }

                            }

                        }
                    }
                    lines.add(row);
                } while (rs.next());
            }
            else{
                rowCount = 0;
            }
            //获取记录集完成
        }
        catch(Exception e){
            // "10" is the query-failure code. The nodeName array is left out of this result.
            ret.put("rstFlag", "10");
            ret.put("errMsg", "查询数据时出现错误，原因：" + e.getMessage());
            return ret;
        }
        finally{
            if (dbc != null) {
                dbc.close();
            }
        }
        ret.put(nodeName, lines);
        return ret;
    }
    
    //去除控制字符（保留换行、回车），并转义单引号
    public static String replaceCtrlStr(String val){
        // The class intersection removes 0x00–0x1f except LF (0x0a) and CR (0x0d), so "a\tb'c"
        // becomes "ab''c".
        Pattern pattern = Pattern.compile("[\\x00-\\x1f&&[^\\x0a\\x0d]]");
        Matcher matcher = pattern.matcher(val);
        String replaced = matcher.replaceAll("");
        replaced = replaced.replaceAll("'", "''");
        return replaced;
    }
    
    /**
     * Each bill in orderInfo becomes one header insert into hztbname. Each element of its ITEMINFO
     * array becomes a detail insert into mxtbname, and each USERINFO element becomes an insert
     * into usertbname, all under one gzid. type 1 puts billcode in detail rows and checks with
     * billCheck, while type 2 leaves it out and uses cfCheck. Result codes are 0 (ok), 10 (insert
     * failed), 11 (procedure failed), 12 (check failed) and 13 (some orders rejected).
     */
    public static JSONObject receiveOrder(String data, String hztbname, String mxtbname, String usertbname, int type) throws SQLException {
        JSONObject jsonParam = JSONObject.fromObject(data);

        JSONArray bills = jsonParam.getJSONArray("orderInfo");
        ArrayList<String> sqls = new ArrayList<String>();
        JSONObject result = new JSONObject();
        result.put("rstFlag", "0");
        result.put("errMsg", "");
        UUID uuid = UUID.randomUUID();
        String gzid = uuid.toString();
        // Doubles are written with exactly two decimals and no grouping, so 3.14159 becomes "3.14"
        // and 5.0 becomes "5.00".
        DecimalFormat decimalFormat =new DecimalFormat("###0.00");
        String userInfo="";
        for(int i=0; i<bills.size(); i++){
            JSONObject bill = bills.getJSONObject(i);
            String billcode = "";
            String ItemInfo = "";
            // Reset for each bill so that a bill without USERINFO does not insert the previous
            // bill's users.
            userInfo = "";
            StringBuilder hzflds = new StringBuilder();
            StringBuilder hzvals = new StringBuilder();
            for(Iterator<?> it=bill.keys(); it.hasNext();){
                String fdname = it.next().toString();
                String val = "";
                Object objval = bill.get(fdname);
                if(Double.class.isInstance(objval))
                   val = decimalFormat.format(bill.getDouble(fdname));
                else
                  val = bill.getString(fdname);

                // These three keys, matched case-insensitively, are taken out of the column list.
                // CRMBILLCODE goes into the fixed crmbillcode column, and ITEMINFO and USERINFO
                // are parsed as nested arrays.
                if("CRMBILLCODE".equals(fdname.toUpperCase())){
                    billcode = bill.getString(fdname);
                    continue;
                }
                else if("ITEMINFO".equals(fdname.toUpperCase())){
                    ItemInfo = bill.getString(fdname);
                    continue;
                }
                else if("USERINFO".equals(fdname.toUpperCase())){
                    userInfo = bill.getString(fdname);
                    continue;
                }
                hzflds.append(","+checkFieldName(fdname));
                hzvals.append(",'"+ replaceCtrlStr(val) +"'");
            }
            sqls.add("insert into "+hztbname+"(gzid, crmbillcode"+hzflds.toString()+") values('"+gzid+"','"+billcode+"'" +
                    hzvals.toString()+")");
            JSONArray items = JSONArray.fromObject(ItemInfo);
            for(int j=0; j<items.size(); j++){
                JSONObject item = items.getJSONObject(j);
                StringBuilder mxflds = new StringBuilder();
                StringBuilder mxvals = new StringBuilder();
                for(Iterator<?> it=item.keys(); it.hasNext();){
                    String fdname = it.next().toString();
                    String val = "";
                    Object objval = item.get(fdname);
                    if(Double.class.isInstance(objval))
                        val = decimalFormat.format(item.getDouble(fdname));
                    else
                        val = item.getString(fdname);

                    mxflds.append(","+checkFieldName(fdname));
                    mxvals.append(",'"+ replaceCtrlStr(val) +"'");
                }
                if(type==1) {
                    sqls.add("insert into " + mxtbname + "(gzid,billcode" + mxflds.toString() + ") " +
                            " values('" + gzid + "','" + billcode + "'" + mxvals.toString() + ")");
                }
                else if(type==2) {
                    sqls.add("insert into " + mxtbname + "(gzid" + mxflds.toString() + ") " +
                            " values('" + gzid + "'" + mxvals.toString() + ")");
                }
            }

            // User rows are inserted only when the bill carried a non-empty USERINFO value.
            if (userInfo !=null &&! "".equals(userInfo) && userInfo.length()!=0) {
                JSONArray users = JSONArray.fromObject(userInfo);
                for(int j=0; j<users.size(); j++){
                    JSONObject user = users.getJSONObject(j);
                    StringBuilder userflds = new StringBuilder();
                    StringBuilder uservals = new StringBuilder();
                    for(Iterator<?> it=user.keys(); it.hasNext();){
                        String fdname = it.next().toString();
                        String val = "";
                        Object objval = user.get(fdname);
                        if(Double.class.isInstance(objval))
                            val = decimalFormat.format(user.getDouble(fdname));
                        else
                            val = user.getString(fdname);

                        userflds.append(","+checkFieldName(fdname));
                        uservals.append(",'"+ replaceCtrlStr(val) +"'");
                    }
                    sqls.add("insert into "+usertbname+"(gzid,billcode"+userflds.toString()+") "+
                            " values('"+gzid+"','"+billcode+"'"+uservals.toString()+")");
                }
            }

        }
        JSONObject para = null;
        // Separate connections are used: dbcExec for staging inserts and cleanup, dbcExecSp for
        // the procedure call.
        Database dbcExec = new Database();
        Database dbcExecSp = new Database();
        try{
            dbcExec.beginTrans();
            for(int i=0; i<sqls.size(); i++){
                System.out.println(sqls.get(i));
                dbcExec.prepareStatement(sqls.get(i));
                dbcExec.executeUpdate();
            }
            // Inserts are committed before the procedure runs, because the procedure runs on the
            // other connection and would not see uncommitted rows.
            dbcExec.commit();
            try {
                dbcExecSp.beginTrans();
                // The procedure gets the gzid and the header table name as p_biaoshi.
                dbcExecSp.prepareStatement("call sm_ystrExec(p_gzid => '" + gzid + "', p_biaoshi => '"+hztbname+"')");
                dbcExecSp.executeUpdate();
                dbcExecSp.commit();
            }
            catch(Exception e){
                dbcExecSp.rollback();
                result.put("rstFlag", "11");
                result.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
                // Returning here still runs the finally block, so the staged rows for this gzid
                // are deleted.
                return JSONObject.fromObject(result);
            }
            try{
                Map<String, Object> par = new HashMap<String, Object>();
                // Any type other than 1 or 2 leaves the action parameter unset.
                if(type==1){
                    par.put("action", "billCheck");
                }
                else if(type==2){
                    par.put("action", "cfCheck");
                }

                par.put("gzid", gzid);
                para = JSONObject.fromObject(SendInfo.myQuery("call sm_ystrQuery(p_gzid => :gzid, p_action => :action, c_cursor => :__oracle_cursor)", par, "docInfo"));

            }
            catch(Exception e){
                result.put("rstFlag", "12");
                result.put("errMsg", "检查接收结果时出现错误，原因：" + e.getMessage());
                // An empty docInfo is included so callers can read the node even on this error
                // path.
                result.put("docInfo", new JSONArray());
                return JSONObject.fromObject(result);
            }

        }
        catch(Exception e){
            // Only the uncommitted inserts are rolled back here. The finally cleanup still runs
            // afterwards.
            dbcExec.rollback();
            result.put("rstFlag", "10");
            result.put("errMsg", "插入临时表出错，原因：" + e.getMessage());
            return JSONObject.fromObject(result);
        }
        finally{
            dbcExecSp.close();
            // Runs on every exit path and deletes this gzid's rows from the header and detail
            // tables, and from the user table unless its name is "".
            dbcExec.beginTrans();
            dbcExec.prepareStatement("delete "+hztbname+" where gzid = '" + gzid + "'");
            dbcExec.executeUpdate();
            dbcExec.prepareStatement("delete "+mxtbname+" where gzid = '" + gzid + "'");
            dbcExec.executeUpdate();
            if(!"".equals(usertbname)) {
                dbcExec.prepareStatement("delete " + usertbname + " where gzid = '" + gzid + "'");
                dbcExec.executeUpdate();
            }
            dbcExec.commit();
            dbcExec.close();
        }
        if(para != null){
            // A non-empty docInfo lists orders the check rejected and turns the result into code
            // 13. The array is copied into the result either way.
            if(para.getJSONArray("docInfo").size() > 0){
                result.put("rstFlag", "13");
                result.put("errMsg", "部分订单不满足下单条件，详情见docinfo");
            }
            result.put("docInfo", para.getJSONArray("docInfo"));
        }
        return JSONObject.fromObject(result);
    }

    /**
     * The nodeName value may be an array or a single object, and a single object is wrapped in a
     * one-element array. Each row is inserted with gzid and, for dataType 0 or 1, a dataType
     * column. sm_ystrExec then runs, sm_ystrQuery is called with action = tbname, and this gzid's
     * rows are deleted.
     */
    public static JSONObject receiveDoc(String data, String tbname, String nodeName, int dataType) throws SQLException {
        JSONObject jsonParam = JSONObject.fromObject(data);
        JSONArray docs = null;
        // The value's JSON text is tokenized only to see whether it starts an array or an object.
        Object listArray=new JSONTokener(jsonParam.getString(nodeName)).nextValue();
        if(listArray instanceof JSONArray)
            docs = jsonParam.getJSONArray(nodeName);
        else
            {
                docs= new JSONArray();
                docs.add(jsonParam.getJSONObject(nodeName));
            }
        JSONObject result = new JSONObject();
        result.put("rstFlag", "0");
        result.put("errMsg", "");
        ArrayList<String> sqls = new ArrayList<String>();
        UUID uuid = UUID.randomUUID();
        String gzid = "";
        // For this table the caller supplies the gzid inside the node, which must then be a single
        // object. The gzid is removed from the first row so it is not inserted as a column.
        if("tmp_CommissionRequest".equals(tbname)){
            gzid = jsonParam.getJSONObject(nodeName).getString("gzid");//系统已经预存的gzid
            docs.getJSONObject(0).remove("gzid");//gzid用于返回数据，不入临时表
        }
        else {
           gzid = uuid.toString();
        }
        for(int i=0; i<docs.size(); i++){
            StringBuilder flds = new StringBuilder();
            StringBuilder vals = new StringBuilder();
            JSONObject line = docs.getJSONObject(i);
            flds.append("gzid");
            vals.append("'" + gzid + "'");
            // Other dataType values add no dataType column at all.
            if(dataType==0) {
                flds.append(",dataType");
                vals.append(",'" + 0 + "'");
            }
            else if(dataType==1){
                flds.append(",dataType");
                vals.append(",'" + 1 + "'");
            }
            for(Iterator<?> it=line.keys(); it.hasNext();){
                String fdname = it.next().toString();
                String val = line.getString(fdname);
                // The text "null", in any letter case, is stored as an empty string.
                if("null".equals(val.toLowerCase())) {
                    val="";
                }
                val =replaceCtrlStr(val);
                flds.append(","+checkFieldName(fdname));
                vals.append(",'"+ val +"'");
            }
            sqls.add("insert into "+tbname+"("+flds.toString()+") values("+vals.toString()+")");
        }
        Database dbcExec = new Database();
        try{
            dbcExec.beginTrans();
            for(int i=0; i<sqls.size(); i++){
                System.out.println(sqls.get(i));
                dbcExec.prepareStatement(sqls.get(i));
                dbcExec.executeUpdate();
            }
            dbcExec.commit();
        }
        catch(Exception e){
            dbcExec.rollback();
            result.put("rstFlag", "10");
            result.put("errMsg", "登记临时表时出现错误，原因：" + e.getMessage());
            return result;
        }
        finally{
            dbcExec.close();
        }

        //3.执行sm_ystrExec
        JSONObject para = null;
        Database dbcExecSp = new Database();
        try{
            // The inner catch handles only a procedure failure, with code 11. An exception from
            // the result query is not caught here, so it leaves the method after the finally
            // cleanup.
            try{
              dbcExecSp.beginTrans();
              dbcExecSp.prepareStatement("call sm_ystrExec(p_gzid => '" + gzid + "', p_biaoshi => '"+tbname+"')");
              dbcExecSp.executeUpdate();
              dbcExecSp.commit();
            }
            catch(Exception e){
                dbcExecSp.rollback();
                result.put("rstFlag", "11");
                result.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
                return result;
            }
            //4.查询执行结果
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("gzid", gzid);
            par.put("action", tbname);
            para = JSONObject.fromObject(SendInfo.myQuery("call sm_ystrQuery(p_gzid => :gzid, p_action => :action,c_cursor=>:__oracle_cursor)", par, "docInfo"));
        }
        finally{
            // Cleanup uses the procedure connection and runs even after a rollback or an early
            // return.
            dbcExecSp.beginTrans();
            dbcExecSp.prepareStatement("delete " + tbname + " where gzid = '" + gzid + "'");
            dbcExecSp.executeUpdate();
            dbcExecSp.commit();
            dbcExecSp.close();
        }
        if(para != null){
            System.out.println(para.getJSONArray("docInfo"));
            if(para.getJSONArray("docInfo").size() > 0){
                // If the first row carries memberid or billno, the rows are taken as returned data
                // and the code stays "0". Any other non-empty result lists failures and gives code
                // 13.
                if(para.getJSONArray("docInfo").getJSONObject(0).has("memberid")||para.getJSONArray("docInfo").getJSONObject(0).has("billno")){
                    result.put("docInfo", para.getJSONArray("docInfo"));
                }
                else {
                    result.put("rstFlag", "13");
                    result.put("errMsg", "部分资料同步失败，详情见docinfo");
                    result.put("docInfo", para.getJSONArray("docInfo"));
                }

            }

        }
        return result;
    }
    
    //流数据转字符串
    public static String readStreamParameter(ServletInputStream in){
        // Lines are read as UTF-8 and joined without separators, so "a\nb" becomes "ab". On a read
        // error the message is printed and the text read so far is returned.
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            String line = null ;
            while ((line = reader.readLine()) != null) {
                buffer.append(line) ;
            }
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }finally{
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
     * For each character the first letter of pinyin4j's first reading is kept, and characters with
     * no pinyin are kept as they are. For example, "中A" gives "zA".
     */
    public static String getHeaderLetter(String name) {
        String convert = "";
        for (int j = 0; j < name.length(); j++) {
            char word = name.charAt(j);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert+= pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }
    /**
     * Birth year is the current year minus age, the month is the current month padded to two
     * digits, and the day is always 01. Age 30 in month 3 gives "<year−30>-03-01". Non-numeric age
     * throws NumberFormatException.
     */
    public static String age2Birth(String age){
        Calendar calendar = Calendar.getInstance(); 
        String newMonth = "";
        int year = calendar.get(Calendar.YEAR);
        int birthYear = year - Integer.valueOf(age);
        int month = (calendar.get(Calendar.MONTH) + 1);

        if(month<10){
            newMonth = "0"+month;
        }
        else{
            newMonth =month+"";
        }
        String birth =birthYear+"-"+newMonth+"-01";
        return birth;
    }

}
