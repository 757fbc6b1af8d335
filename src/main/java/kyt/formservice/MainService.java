/*
 * Connects HTTP and JSON callers to KytService: the handlers take a "code" or drug fields from a
 * JSON object and pass them to KytService, returning or writing its string reply. queryDrugHttp
 * reads that JSON from the raw request body and writes the reply itself.
 */
package kyt.formservice;

import calsalor.Util;

import com.taobao.api.ApiException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kyt.service.KytService;

import org.json.JSONObject;

public class MainService {
	public void queryDrugHttp(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		try {
			// The encoding is set before getWriter is called, so the writer sends UTF-8.
			response.setCharacterEncoding("utf-8");
			request.setCharacterEncoding("utf-8");
			out= response.getWriter();
		String par = calsalor.Util.readStreamParameter(request.getInputStream());
		JSONObject param = new JSONObject(par);
		// A missing "code" key throws org.json's unchecked JSONException, which no catch here
		// handles, so it escapes after finally closes the writer.
		String code = param.getString("code");
		String result = "";
		result = KytService.queryCode(code);
		out.println(result);
		out.flush();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (out!=null) {
				out.close();
			}
			
		}
	}
	
	public String queryDrug(HttpServletRequest request, HttpServletResponse response,JSONObject param) {
		String result = "";
		try {
			String code = param.getString("code");
			result = KytService.queryCode(code);
			System.out.println(result);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		// On ApiException the result stays "", so callers see the same value as an empty reply.
		return result;
	}

	public String uploadBill(HttpServletRequest request, HttpServletResponse response,JSONObject param) {
		return null;
			
	}
	
	public String queryDrugInfo(HttpServletRequest request, HttpServletResponse response,JSONObject param) {
		System.out.println("药品对码");
		String goodsName = param.getString("goodsName");
		String approvalNo = param.getString("approvalNo");
		try {
			KytService.drugTable(goodsName, approvalNo);
		} catch (ApiException e) {
			e.printStackTrace();
			// "" marks failure and "success" marks completion; drugTable's own result is not
			// passed back.
			return "";
		}
		return "success";
			
	}

	/**
	 * 查询零配件
	 */
	public void queryListParts() {
		try {
			KytService.queryListParts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queryUpout() {

	}

	public String code2Goods(String code) {
		String result = "";
		try {
			result = KytService.queryCode(code);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * ApiException is not caught here and ends the run.
	 */
	public static void main(String[] args) throws ApiException {
		KytService.queryCodeRelation();
	}
}
