/*
 * Test entry points that build fixed JSON parameter sets and hand them to ServiceUtil. Two of them
 * upload bill data, each combining a test SQL query with an XML file path taken from the
 * configuration key gsk.ali.xmlfname. The other two run an upstream outbound-bill query and a drug
 * lookup by code, and the lookup forwards the caller's request and response.
 */
package com.briretec.gskclient.test;

import com.artery.Configuration;
import com.briretec.gskclient.util.ServiceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ALi {
	
	/**
	 * 上传出入库明细
	 * */
	public void aliUploadInOutBillInfo(HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		//测试用的业务数据查询sql
		String sql = "SELECT top 1 '83002040002876486007' AS code,'333' AS CorpOrderID, '2017-01-01 00:00:00' AS ActDate,'ReturnWareHouseOut' name,'WareHouseOut' mainaction from alijkMyEntInfo";
		// The configured value wins, and the local default path applies only when gsk.ali.xmlfname
		// is not set.
		String xmlfname = Configuration.getProperty("gsk.ali.xmlfname", "D:\\109销售出20170328001香港测试103-107-1.xml");//测试传入的xml数据文件
		// The sql and xmlfname keys give ServiceUtil the test business rows and the XML source,
		// while the keys that follow describe the bill itself.
		param.put("sql",sql);
		param.put("xmlfname",xmlfname);
		param.put("authRefSeqNo","");
		param.put("billCode","11111");//单据编号
		// This return bill sends dataType 202 and drugType 3, whereas the special-drug bill below
		// sends billType 201 and drugType 1.
		param.put("dataType","202");
		param.put("entType", "5");//当前调用方机构类型
		param.put("drugType", "3");
		// Both upload methods use the same receiving and sending enterprise ids, so they exercise
		// the same partner pair.
		param.put("partnerIdRecv", "00000000000020671781");//收货企业id
		param.put("partnerIdSend", "00000000000020671794");//发货企业id
		param.put("uploadFileName", "测试退货出库单09-21.xml");//上传文件名
		param.put("billInOutDate", "2017-01-01 00:00:00");//出入库日期
		ServiceUtil.uploadInOutBillInfoService(param);
	}
	
	
	/**
	 * 自动上传特药配货单信息
	 * */
	public void aliAutotollUploadSpecBill(HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		//测试用的业务数据查询sql
		String sql = "SELECT top 1 '89400040000087905605' AS code,'22222' AS CorpOrderID, '2017-01-01 00:00:00' AS ActDate,'SalesWareHouseOut' name,'WareHouseOut' mainaction from alijkMyEntInfo";
		String xmlfname = Configuration.getProperty("gsk.ali.xmlfname", "D:\\109销售出20170328001香港测试103-107-1.xml");//测试传入的xml数据文件
		param.put("sql",sql);
		param.put("xmlfname",xmlfname);
		param.put("authRefSeqNo","");
		param.put("billCode","22222");//单据编号
		param.put("billType","201");
		param.put("entType", "5");//当前调用方机构类型
		param.put("drugType", "1");
		param.put("partnerIdRecv", "00000000000020671781");//收货企业id
		param.put("partnerIdSend", "00000000000020671794");//发货企业id
		param.put("uploadFileName", "测试特药销售出库单09-21.xml");//上传文件名
		param.put("billInOutDate", "2017-01-01 00:00:00");//出入库日期
		// The transport fields (handler, expected days, transport type and distance type) are set
		// only for the special-drug bill, not for the plain upload above.
		param.put("trafficker", "小明");//运输经办人
		param.put("arriveDays", "10");//预计到达天数
		param.put("trafficType", "3");//运输方式
		param.put("distantType", "3");//距离类型
		param.put("isSpecially", "1");//特殊管理标识
		param.put("sepciallyNotes", "重要药品");//特殊管理说明
		// The destroy-related fields are still sent, as empty strings, alongside the
		// special-management flag and note.
		param.put("destroyActor", "");//销毁经办人
		param.put("destroyActorCert", "");//销毁经办人证件号
		param.put("destroyChecker", "");//销毁复核人
		param.put("destroyCheckerCert", "");//销毁复核人证件号
		param.put("destroyReasonDes", "");//销毁原因描述
		ServiceUtil.autotollUploadSpecBillService(param);  
	}	
	
	/**
	 * 查询上游企业出库单信息
	 * */
	public void aliqueryUperEntChkOutInfoWithCode(HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("authRefSeqNo","");
		param.put("billCode","0001");
		param.put("entSendId","320000000000127972");//发货企业id
		ServiceUtil.queryUperEntChkOutInfoWithCodeService();
	} 
	
	/**
	 * 根据附码查询药品信息
	 * */
	public String aliQueryCodeRelationFromOneCode(HttpServletRequest request,HttpServletResponse response,JSONObject param)throws Exception {
		// The string returned by ServiceUtil is passed back to the caller unchanged.
		String result = ServiceUtil.querDrugInfoFromCodeList(request,response);
		return result;
	}	
}
