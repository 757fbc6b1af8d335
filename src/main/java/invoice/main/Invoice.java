/*
 * Servlet-style handlers take a billCode request parameter, load header rows (type "HZ") and
 * detail rows (type "MX") through DMLUtil.useProc, and pass them to MainService either to issue an
 * invoice or to call chFp with the kk_fphm and kk_fpdm stored for that bill. getFp is the complete
 * flow. It branches on the first header row's kplx and confirms a successful call with
 * MainService.queryInvoice. It then stores PDF and QR data, or writes the returned error text back
 * through DMLUtil.saveMsg. When the response mentions TOKEN, it refreshes the cached kpm once per
 * request. The test methods forward billCode straight to single MainService calls.
 */
package invoice.main;

import invoice.bean.Info;
import invoice.service.MainService;
import invoice.util.CacheUtil;
import invoice.util.DMLUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Invoice {
	
	/**
	 * 发票开据
	 */
	public static void giveInvoice(HttpServletRequest request,HttpServletResponse response){
		//根据传入的billcode查询发票头信息和明细信息,调用开票接口
		
		String billCode = request.getParameter("billCode");
		//调用存储过程查询集合,查询普通发票头信息
		List<Info> hzInfo = DMLUtil.useProc(billCode,"HZ");
		//用大头寸表+明细表组装请求json,调用开票api
		List<Info> mxInfo = DMLUtil.useProc(billCode,"MX");
		// The getFp response is discarded here, so this handler writes no status or message back
		// to the database or the response.
		MainService.getFp(hzInfo,mxInfo);
	}
	
	/**
	 * 红冲发票
	 */
	public static void chInvoice(HttpServletRequest request,HttpServletResponse response){
		//根据billcode查询发票代码号码
		String billCode = request.getParameter("billCode");
		// findHmDm returns an org.json JSONObject, while MainService results use net.sf.json,
		// which is why the latter is written fully qualified; both values come from the row whose
		// list column equals billCode.
		JSONObject result = DMLUtil.findHmDm(billCode);
		String fphm = result.getString("kk_fphm");
		String fpdm = result.getString("kk_fpdm");
		
		//查询发票头信息
		List<Info> hzInfo = DMLUtil.useProc(billCode,"HZ");
		//查询发票明细信息
		List<Info> mxInfo = DMLUtil.useProc(billCode,"MX");
		//调用红冲发票方法,打印结果
		net.sf.json.JSONObject ch = 
		MainService.chFp(hzInfo, mxInfo, fphm, fpdm);
		// The chFp response is only printed; unlike getFp, this handler persists no status or
		// error text.
		System.out.println(ch);
	}
	
	
	/****test*****/
	
	
	
	public static void test1(HttpServletRequest request,HttpServletResponse response){
		// The returned kpm is not handed to CacheUtil here, unlike the retry path in getFp.
		MainService.getKpm();
	}
	public void test2(HttpServletRequest request,HttpServletResponse response){
		// The billCode parameter is passed on as fpqqlsh, so in these test handlers the bill code
		// itself is used as the request serial.
		String fpqqlsh = request.getParameter("billCode");
		System.out.println(fpqqlsh + "--------------------------");
		MainService.queryInvoice(fpqqlsh);
	}
	public void test3(HttpServletRequest request,HttpServletResponse response){
		String fpqqlsh = request.getParameter("billCode");
		MainService.downPdf(fpqqlsh);
	}
	public void test4(HttpServletRequest request,HttpServletResponse response){
		String fpqqlsh = request.getParameter("billCode");
		MainService.getQRcode(fpqqlsh);
	}
	public void test5(HttpServletRequest request,HttpServletResponse response) throws InterruptedException{
		String fpqqlsh = request.getParameter("billCode");
		MainService.getFp(fpqqlsh);
	}
	public void test6(HttpServletRequest request,HttpServletResponse response) throws InterruptedException{
		String fpqqlsh = request.getParameter("billCode");
		MainService.queryFp(fpqqlsh);
	}
	
	/**
	 * 判断发票开票结果,如果
	 * 开票成功,调用查询api,显示结果为成功,存储pdf,qr
	 * 开票成功,调用查询api,显示结果为失败,记录错误信息
	 * 开票失败,token过期重新获取token,递归调用开票方法
	 * 开票失败,其他原因,记录错误信息
	 */
	public void getFp(HttpServletRequest request,HttpServletResponse response) throws InterruptedException{
		
		//根据billcode查询发票头信息和明细信息
		String billCode = request.getParameter("billCode");
		// Both lists come from the same stored procedure; useProc returns null when its query
		// fails, and hzInfo.get(0) below needs at least one header row.
		List<Info> hzInfo = DMLUtil.useProc(billCode,"HZ");
		List<Info> mxInfo = DMLUtil.useProc(billCode,"MX");
		//判断开票类型,0:普通开票
		if("0".equals(hzInfo.get(0).getKplx())){
			//开票
			net.sf.json.JSONObject kfp = MainService.getFp(hzInfo,mxInfo);
			// A null result is only logged to the console, so kk_msg keeps whatever it held
			// before.
			if(kfp == null){
				System.out.println("连接超时或者结果为空");
				return;
			}
			// mark "1" in the header is treated as success, and the invoice is then confirmed
			// through queryInvoice before PDF and QR data are saved.
			if("1".equals(kfp.getJSONObject("header").getString("mark"))){
				//开具成功,调用查询接口
				net.sf.json.JSONObject csfp = MainService.queryInvoice(billCode);
				if("1".equals(csfp.getJSONObject("header").getString("mark"))){
					//查询成功,存储发票pdf和qrcode信息
					MainService.saveCodeOrPdf(billCode);
				}else if(!csfp.has("body")){
					DMLUtil.saveMsg(billCode, csfp.getJSONObject("header").getString("mx"));
				}else{
					net.sf.json.JSONObject body = csfp.getJSONObject("body");
					net.sf.json.JSONObject data = body.getJSONObject("data");
					net.sf.json.JSONObject KPJG = data.getJSONObject("KPJG");
					//得到返回异常信息并存储
					String YCMX = KPJG.getString("YCMX");
					DMLUtil.saveMsg(billCode, YCMX);
				}
			}else if(kfp.getJSONObject("header").getString("mx").contains("TOKEN") && request.getAttribute("kpmRetried") == null){
				//token失效,重新获取token
				request.setAttribute("kpmRetried", Boolean.TRUE);
				String kpm = MainService.getKpm();
				CacheUtil.setKpm(kpm);
				// The retry reruns the whole method, reloading both row lists from the database
				// before calling MainService again.
				getFp(request,response);
			}else{
				net.sf.json.JSONObject header = kfp.getJSONObject("header");
				String msg = header.getString("mx");
				DMLUtil.saveMsg(billCode, msg);
			}
		}else if("1".equals(hzInfo.get(0).getKplx())){
			//获取发票代码号码,调用红冲api
			//返回正常,调用查询发票
			JSONObject result = DMLUtil.findHmDm(billCode);
			String fphm = result.getString("kk_fphm");
			String fpdm = result.getString("kk_fpdm");
			//调用红字方法,调用查询方法
			net.sf.json.JSONObject ch = 
			MainService.chFp(hzInfo, mxInfo, fphm, fpdm);
			if(ch == null){
				System.out.println("连接超时或者结果为空");
				return;
			}
			if("1".equals(ch.getJSONObject("header").getString("mark"))){
				
				//开具成功,调用查询接口
				net.sf.json.JSONObject csfp = MainService.queryInvoice(billCode);
				if("1".equals(csfp.getJSONObject("header").getString("mark"))){
					//查询成功,存储发票pdf和qrcode信息
					MainService.saveCodeOrPdf(billCode);
				}else{
					net.sf.json.JSONObject chHeader = ch.getJSONObject("header");
					String chMsg = chHeader.getString("mx");
					//存储错误信息
					DMLUtil.saveMsg(billCode, chMsg);
				}
			}else if(ch.getJSONObject("header").getString("mx").contains("TOKEN") && request.getAttribute("kpmRetried") == null){
				request.setAttribute("kpmRetried", Boolean.TRUE);
				String kpm = MainService.getKpm();
				CacheUtil.setKpm(kpm);
				getFp(request,response);
			}else{
				net.sf.json.JSONObject header = ch.getJSONObject("header");
				String msg = header.getString("mx");
				DMLUtil.saveMsg(billCode, msg);
			}
		}
		
	}
}
