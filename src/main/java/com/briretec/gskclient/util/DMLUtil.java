/*
 * Reads a table's column names, keeps a per-prefix sync cursor (last modified time and current
 * page) in aljkdate, and turns one JSON page of drug records into delete/insert statements for
 * alijkDrugInfo_copy. saveDrugInfo first calls findTableJg so that only JSON keys matching a
 * column, compared in upper case, become columns. It flattens product, subtype and resCode levels
 * into one row per resCode and runs every statement in one transaction. findModifyTime and
 * updateModifyTime read and write the same aljkdate row keyed by prefix.
 */
package com.briretec.gskclient.util;

import com.briretec.gskclient.bean.DateAndPage;
import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DMLUtil {

	/**
	 * 获取指定表的列名（大写）
	 * @param tabName
	 * @return
	 */
	public static List<String> findTableJg(String tabName){
		Database dbc = null;
		List<String> list= null;
		try {
			list = new ArrayList<String>();
			// Asking for zero rows still yields the result metadata, which is all this method
			// reads.
			String sqlString = new StringBuilder("select top 0 * from ").append(tabName).toString();
			dbc = new Database();
			ResultSet resultSet = dbc.executeQuery(sqlString);
			ResultSetMetaData data = resultSet.getMetaData();
			int colums = data.getColumnCount();
			for (int i = 1; i <= colums; i++) { //数据库中序号从1开始
				list.add(data.getColumnName(i).toUpperCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){dbc.close();dbc = null;}
		}
		// The list is created before any call that can fail, so on error the caller gets the
		// columns collected so far, possibly none, rather than null.
		return list;
	}
	
	
	/**
	 * 获取时间信息
	 * @param prefix	标识
	 * @return
	 */
	public static DateAndPage  findModifyTime(String prefix){
		
		Database dbc = null;
		String sql = null;
		DateAndPage dAp = null;
		try{
			dbc = new Database();
			sql = "select lastmodifytime,curpage from aljkdate where prefix = ?";
			dAp = (DateAndPage)DBUtil.queryOne(dbc, sql, DateAndPage.class, new Object[]{prefix});
			// A prefix with no row yet starts from "2000-01-01 00:00:00" and page 1; if the query
			// throws instead, dAp stays null and null is returned.
			if(dAp == null){
				dAp = new DateAndPage();
				dAp.setLastmodifytime("2000-01-01 00:00:00");
				dAp.setCurpage(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
		return dAp;
	}
	
	
	/**
	 * 存储更新时间和页码
	 * @param lastmodifyTime
	 * @param curPage
	 * @param prefix
	 */
	public static void updateModifyTime(String lastmodifyTime,String curPage,String prefix){
		Database dbc = null;
		String sql = null;
		try {
			dbc = new Database();
			sql = "select lastmodifytime from aljkdate where prefix = ?";
			String time = (String)DBUtil.queryOne(dbc, sql, String.class, new Object[]{prefix});
			// Whether the row exists is judged by its time value, so a row whose lastmodifytime is
			// empty gets a second row inserted rather than being updated.
			if(time == null || "".equals(time)){		//insert
				
				sql = "insert into aljkdate (prefix,lastmodifytime,curpage)values(?,?,?)";
				DBUtil.update(dbc, sql,new Object[]{prefix,lastmodifyTime,curPage});
			}else{	//update
				sql = "update aljkdate set lastmodifytime=?,curpage=? where prefix = ?";
				DBUtil.update(dbc ,sql ,new Object[]{lastmodifyTime,curPage,prefix});
			}
	
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	/**
	 * 保存jg药品信息
	 */
	public static void saveDrugInfo(String parameter){
		List<String> columsNames =findTableJg("alijkDrugInfo_copy");
		JSONObject param = JSONObject.fromObject(parameter);
		ArrayList<String> sqllist = new ArrayList<String>();

		JSONArray drugList = param.getJSONObject("retObj").getJSONArray("productList");
		for (int i = 0; i < drugList.size(); i ++) {//一页数据信息
			JSONObject curline = drugList.getJSONObject(i);// 一个主体信息
			// Each fragment ends with a comma; the fixed trailing columns code7_8, basenum and
			// page close the list.
			String flds = "";
			String vals = "";
			//取公有信息
			for (Iterator<?> iterator = curline.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if ("subTypeList".equals(key)|| !columsNames.contains(key.toUpperCase()))
					continue;
				flds += key + ",";
				// Doubling single quotes keeps a value inside its SQL string literal.
				vals += "'" + curline.getString(key).replaceAll("'", "''") + "'" + ",";
			}
			//取规格信息
			for (Iterator<?> iterator = curline.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if ("subTypeList".equals(key)) {
					JSONArray subTypeList = curline.getJSONArray("subTypeList");
					for (int j = 0; j < subTypeList.size(); j++) {
						String subTypeFlds = "";
						String subTypeVals = "";
						JSONObject curSubTypeLine = subTypeList.getJSONObject(j);
						for (Iterator<?> subType = curSubTypeLine.keys(); subType.hasNext();) {
							String subTypeKey = (String) subType.next();
							if ("resCodeList".equals(subTypeKey)|| !columsNames.contains(subTypeKey.toUpperCase()))
								continue;
							subTypeFlds += subTypeKey + ",";
							subTypeVals += "'" + curSubTypeLine.getString(subTypeKey).replaceAll("'", "''") + "'" + ",";
						}
						// 获取 resCodeList
						for (Iterator<?> subType = curSubTypeLine.keys(); subType.hasNext();) {
							String subTypeKey = (String) subType.next();
							if ("resCodeList".equals(subTypeKey)) {
								JSONArray resCodeList = curSubTypeLine.getJSONArray("resCodeList");
								// One row is built per resCode entry, each repeating the product
								// and subtype values gathered above.
								for (int k = 0; k < resCodeList.size(); k++) {// 7-8编码
									JSONObject curResCode = resCodeList.getJSONObject(k);
									String resCodeFlds = "";
									String resCodeVals = "";
									for (Iterator<?> resCode = curResCode.keys(); resCode.hasNext();) {
										String resCodeKey = (String) resCode.next();	
										if (!columsNames.contains(resCodeKey.toUpperCase()))
											continue;
										resCodeFlds += resCodeKey + ",";
										resCodeVals += "'"+ curResCode.getString(resCodeKey).replaceAll("'", "''")+ "'"+ ",";
									}
									//判断pkgRatio值
									String str = curResCode.getString("pkgRatio");
									String[] pkgratio = str.split(":");
									String codeLevel = curResCode.getString("codeLevel");
									int num = 1;
									if(isInteger(codeLevel)&&pkgratio.length>1){	//判断codeLevel是否为整型
										int maxLevel = pkgratio.length;			//得到pkgRatio最大封装级别
										int maxPkgAmt =Integer.parseInt(pkgratio[maxLevel - 1]);//得到最大封装级别对应的基数
										int idx = Math.abs(curResCode.getInt("codeLevel") - maxLevel);
										if(Integer.parseInt(pkgratio[idx])>0){
									           num =  maxPkgAmt / Integer.parseInt(pkgratio[idx]);
										}
									}
										String code7_8 = curResCode.getString("codePrefix").replaceAll("'", "''")+ curResCode.getString("resCode").replaceAll("'", "''");
										// Deleting by code7_8 just before inserting means each
										// code holds only the newest row, including when it
										// repeats within one page.
										String sql0 = 
												new StringBuilder("delete from alijkDrugInfo_copy where code7_8 = '")
												.append(code7_8)
												.append("'")
												.toString();
										String sql = 
												new StringBuilder("insert into alijkDrugInfo_copy(").append(flds).append(subTypeFlds).append(resCodeFlds).append("code7_8,basenum,page")
												.append(") values ("   ).append(vals).append(subTypeVals).append(resCodeVals)
												.append("'")
												.append(code7_8)
												.append("',")
												.append(new Integer(num).toString())
												.append(",")
												.append("'")
												.append(param.getString("page").replaceAll("'", "''"))
												.append("'")
												.append(")")
												.toString();
										// The delete is added before its insert, and the list is
										// run in order.
										sqllist.add(sql0);
										sqllist.add(sql);
								}
							}
						}
					}
				}
			}
		}
		Database dbcUp = null;
		try{
			dbcUp = new Database();
			// Statements run in one transaction and commit only after all have succeeded; an
			// SQLException skips the commit and is printed.
			dbcUp.beginTrans();
			for(int i = 0;i<sqllist.size();i++){
				String _sql = sqllist.get(i);
		    	System.out.println(_sql);
				dbcUp.prepareStatement(_sql);
				dbcUp.executeUpdate();
			}
			dbcUp.commit();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			dbcUp.close();
			dbcUp = null;
		}
	}
	/**
	 * 判断是否为整数
	 * @param codeLevel 需要判断的数值
	 * @return
	 */
	private static boolean isInteger(String codeLevel){
		try {
			Integer.parseInt(codeLevel);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
