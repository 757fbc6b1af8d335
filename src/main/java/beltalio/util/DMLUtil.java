/*
 * Runs paged, filtered reads against the drugproductent and DrugOperate tables through the
 * Database and DBUtil helpers. Each method opens its own Database and first counts the matching
 * rows. It then fetches one page ordered by a key column, passes the rows through a MyUtil method,
 * and returns an object holding totalRecords and items. Search text is wrapped in % for substring
 * LIKE matching and bound as parameters, while page sizes and offsets are ints concatenated into
 * T-SQL TOP clauses. On SQLException the trace is printed and an empty object is returned.
 */
package beltalio.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMLUtil {

	/**
	 * Sample run of findOper with type 2: a one-character entName filter, blank yingYzz, the first
	 * page of 50, with the result printed.
	 */
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		param.put("pageno",1);
		param.put("pagesize",50);
		param.put("entName","店");
		param.put("yingYzz", "");
		System.out.println(findOper(param,2));
	}//main
	

	/**
	 * 查数据,根据省份和企业名查询
	 */
	public static JSONObject findByAll(JSONObject param){
		Database dbc = null;
		String sql = "";
		JSONArray items = new JSONArray();
		JSONObject result = new JSONObject();
		try{
			dbc = new Database();
			int pageNo = param.getInt("pageno");
			int pageSize = param.getInt("pagesize");
			// 查询条件以绑定参数传入
			String provinceLike = "%" + param.get("provinceName") + "%";
			String entLike = "%" + param.getString("entName") + "%";
			sql = "select count(*) from drugproductent where province_Name like ?"
							+ " and entName like ?";
			// The count uses the same filters as the page query, so totalRecords is the size of
			// the whole filtered set, not of one page; a null count would throw
			// NullPointerException when unboxed to int.
			int totalRecords = (int)DBUtil.queryOne(dbc, sql, Integer.class, new Object[]{provinceLike, entLike});
			
			// Page 1 is simply the first pageSize rows by entCode. Later pages use NOT IN to drop
			// the first pageSize*(pageNo-1) entCodes of the same ordering and take the next
			// pageSize. For example, pageNo 3 with pageSize 50 excludes the top 100 entCodes and
			// returns the next 50.
			if(pageNo == 1){
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where province_Name like ?"
							+ " and entName like ? "
							+ "order by entCode";

				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{provinceLike, entLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}else{
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where province_Name like ?"
							+ " and entName like ? "
							+ "and entCode not in "
							+ "(select top " + pageSize*(pageNo-1) + " entCode "
							+ "from drugproductent "
							+ "where province_Name like ?"
							+ " and entName like ? "
							+ "order by entCode) "
							+ "order by entCode";

				// Four bindings because the subquery repeats both filters; their order follows the
				// placeholders: outer province and name first, then the subquery's pair.
				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{provinceLike, entLike, provinceLike, entLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			// dbc stays null if the Database constructor threw, so close runs only on a connection
			// that was opened, after success and after SQLException alike.
			if(dbc != null){
				dbc.close();
			}
		}//try_catch_finally
		return result;
	}//findByAll
	
	/**
	 * 查数据,根据省份查询
	 */
	public static JSONObject findByProvince(JSONObject param){
		Database dbc = null;
		String sql = "";
		JSONArray items = new JSONArray();
		JSONObject result = new JSONObject();
		try{
			dbc = new Database();
			int pageNo = param.getInt("pageno");
			int pageSize = param.getInt("pagesize");
			String provinceLike = "%" + param.getString("provinceName") + "%";
			// Same count-then-page scheme as findByAll, with the province pattern as the only
			// filter.
			sql = "select count(*) from drugproductent "
							+ "where province_Name like ?";
			int totalRecords = (int)DBUtil.queryOne(dbc, sql, Integer.class, new Object[]{provinceLike});
			
			if(pageNo == 1){
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where province_Name like ? "
							+ "order by entCode";
				
				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{provinceLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}else{
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where province_Name like ? "
							+ "and entCode not in "
							+ "(select top " + pageSize*(pageNo-1) + " entCode "
							+ "from drugproductent "
							+ "where province_Name like ? "
							+ "order by entCode) "
							+ "order by entCode";
				
				// The province pattern is bound twice: once for the outer filter and once for the
				// subquery that picks the rows to skip.
				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{provinceLike, provinceLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}//try_catch_finally
		return result;
	}//findByProvince
	
	/**
	 * 查数据,根据企业名查询
	 */
	public static JSONObject findByEntName(JSONObject param){
		Database dbc = null;
		String sql = "";
		JSONArray items = new JSONArray();
		JSONObject result = new JSONObject();
		try{
			dbc = new Database();
			int pageNo = param.getInt("pageno");
			int pageSize = param.getInt("pagesize");
			// Mirrors findByProvince, with entName as the only filter.
			String entLike = "%" + param.getString("entName") + "%";
			sql = "select count(*) from drugproductent "
							+ "where entName like ?";
			int totalRecords = (int)DBUtil.queryOne(dbc, sql, Integer.class, new Object[]{entLike});
			
			if(pageNo == 1){
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where entName like ? "
							+ "order by entCode";
				
				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{entLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}else{
				sql = "select top " + pageSize + " entCode,copCode,typeCode,province_Name,entName,legalRep,entRes,QADirName,"
							+ "registerAddress,productAddress,productScope,OrgCertDate,ValDate,Authority,"
							+ "AuthPeo,regulator,supervisor,supportPhone "
							+ "from drugproductent "
							+ "where entName like ? "
							+ "and entCode not in "
							+ "(select top " + pageSize*(pageNo-1) + " entCode "
							+ "from drugproductent "
							+ "where entName like ? "
							+ "order by entCode) "
							+ "order by entCode";
				// The name pattern is bound twice: for the outer filter and for the skip subquery.
				items = DBUtil.queryJSONArray(dbc, sql, new Object[]{entLike, entLike});
				items = MyUtil.modifyScope(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}//try_catch_finally
		return result;
	}//findByEntName
	
	/**
	 * 客户查询
	 */
	public static JSONObject findOper(JSONObject param,int type){
		Database dbc = null;
		String sql = "";
		JSONObject result = new JSONObject();
		try{
			dbc = new Database();
			int pageNo = param.getInt("pageno");
			int pageSize = param.getInt("pagesize");
			JSONArray items = new JSONArray();
			Object[] args = new Object[]{};
			// type picks the filter: 0 matches both yingyzz and entName, 1 yingyzz only, 2 entName
			// only. args is rebuilt to hold one pattern per placeholder, in placeholder order.
			sql = "select count(*) from DrugOperate where ";
			if(type == 0){
				sql += "yingyzz like ? "
							+ "and entName like ?";
				args = new Object[]{"%" + param.getString("yingYzz") + "%", "%" + param.getString("entName") + "%"};
			}else if(type == 1){
				sql += "yingyzz like ?";
				args = new Object[]{"%" + param.getString("yingYzz") + "%"};
			}else if(type == 2){
				sql += "entName like ?";
				args = new Object[]{"%" + param.getString("entName") + "%"};
			}
			
			// The count uses the same filter as the page query below, so totalRecords covers every
			// match, not just one page.
			int totalRecords = (int)DBUtil.queryOne(dbc, sql, Integer.class, args);
			
			// Page 1 takes the first pageSize rows ordered by yingYzz. Later pages exclude, by
			// yingYzz value, the first pageSize*(pageNo-1) rows under the same filter. For
			// example, pageNo 2 with pageSize 50 skips 50 rows.
			if(pageNo == 1){
				sql = "select top " + pageSize + " yingYzz,entName,registerAddress,whAddress,legalRep,"
							+ "entRes,QADirName,operMode,businessCont,OrgCertDate,ValDate,OrgCertDate "
							+ "from DrugOperate where ";
				args = new Object[]{};
				if(type == 0){
					sql += "yingyzz like ? "
								+ "and entName like ? "
								+ "order by yingYzz";
					args = new Object[]{"%" + param.getString("yingYzz") + "%", "%" + param.getString("entName") + "%"};
				}else if(type == 1){
					sql += "yingyzz like ? "
								+ "order by yingyzz";
					args = new Object[]{"%" + param.getString("yingYzz") + "%"};
				}else if(type == 2){
					sql += "entName like ? "
								+ "order by yingyzz";
					args = new Object[]{"%" + param.getString("entName") + "%"};
				}
				
				
				items = DBUtil.queryJSONArray(dbc, sql, args);
				items = MyUtil.modifyDh(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}else{
				sql = "select top " + pageSize + " yingYzz,entName,registerAddress,whAddress,legalRep,"
							+ "entRes,QADirName,operMode,businessCont,OrgCertDate,ValDate "
							+ "from DrugOperate ";
				args = new Object[]{};
				if(type == 0){
					sql += "where yingYzz like ? "
								+ "and entName like ? "
								+ "and yingYzz not in "
								+ "(select top " + pageSize*(pageNo-1) + " yingYzz "
								+ "from DrugOperate "
								+ "where entName like ? "
								+ "and yingYzz like ? "
								+ "order by yingYzz) "
								+ "order by yingYzz";
					// The subquery tests entName before yingYzz, so the last two bindings come in
					// the reverse order of the first two, which keeps each pattern on its own
					// column.
					args = new Object[]{"%" + param.getString("yingYzz") + "%", "%" + param.getString("entName") + "%",
							"%" + param.getString("entName") + "%", "%" + param.getString("yingYzz") + "%"};
				}else if(type == 1){
					sql += "where yingYzz like ? "
								+ "and yingYzz not in "
								+ "(select top " + pageSize*(pageNo-1) + " yingYzz "
								+ "from DrugOperate "
								+ "where yingYzz like ? "
								+ "order by yingYzz) "
								+ "order by yingYzz";
					// The yingYzz pattern is bound twice: for the outer filter and then for the
					// skip subquery.
					args = new Object[]{"%" + param.getString("yingYzz") + "%", "%" + param.getString("yingYzz") + "%"};
				}else if(type == 2){
					sql += "where entName like ? "
								+ "and yingYzz not in "
								+ "(select top " + pageSize*(pageNo-1) + " yingYzz "
								+ "from DrugOperate "
								+ "where entName like ? "
								+ "order by yingYzz) "
								+ "order by yingYzz";
					// The entName pattern is bound twice: for the outer filter and then for the
					// skip subquery.
					args = new Object[]{"%" + param.getString("entName") + "%", "%" + param.getString("entName") + "%"};
				}
				items = DBUtil.queryJSONArray(dbc, sql, args);
				// The array returned by MyUtil.modifyDh replaces the raw rows before they are
				// stored in result.
				items = MyUtil.modifyDh(items);
				result.put("totalRecords", totalRecords);
				result.put("items", items);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}//try_catch_finally
		return result;
	}//findOper
	
}//class
