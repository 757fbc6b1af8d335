package ixrotra;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler reads its inputs from the params JSON and hands the work to common helpers.
 */
public class ruikanggoodsimpl {
	
	/**
	 * Posts params.data as JSON to params.url and stores the parsed reply in the table named by
	 * tmptbname under a new gzid. It returns that gzid on success, or "error:" plus the message on
	 * any failure.
	 */
	public String standard_down(HttpServletRequest request, HttpServletResponse response,JSONObject params){
		String gzid = common.getGZID();
		String url = params.optString("url");
		String tmptbname = params.optString("tmptbname");
		// A missing "data" object makes optJSONObject return null, so toString throws here,
		// outside the try, and the exception reaches the caller.
		String datastr = params.optJSONObject("data").toString();
		try {
			String result = common.parseResultToDB(common.postHttps(datastr, url), tmptbname, gzid);
			// Any result other than exactly "OK" is treated as error text and rethrown, so it is
			// logged and returned like any other failure.
			if(!result.equals("OK")){
				throw new Exception(result);
			}
		} catch (Exception e) {
			common.addDBLog("error", "search_standard_goods", e.getMessage());
			e.printStackTrace();
			return new StringBuilder().append("error:").append(e.getMessage()).toString();
		}
		return gzid;
	}
	
	/**
	 * Same flow as standard_down, but nothing is stored and "OK" is returned on success. Here a
	 * missing "data" object is caught, because it is read inside the try.
	 */
	public String standard_send(HttpServletRequest request, HttpServletResponse response,JSONObject params){
		String result = "OK";
		try {
			String url = params.optString("url");
			String datastr = params.optJSONObject("data").toString();
			result = common.parseResult(common.postHttps(datastr, url));
			if(!result.equals("OK")){
				throw new Exception(result);
			}
		} catch (Exception e) {
			common.addDBLog("error", "search_standard_goods", e.getMessage());
			e.printStackTrace();
			return new StringBuilder().append("error:").append(e.getMessage()).toString();
		}
		return result;
	}
	
	/**
	 * Writes its reply to the response instead of returning it: success true with code SUCCESS, or
	 * success false with a message.
	 */
	public void standard_receive(HttpServletRequest request, HttpServletResponse response,JSONObject params){
		try {
			String gzid = common.getGZID();
			String func = params.optString("func");
			JSONArray ja = params.optJSONArray("data");
			String result = common.parseReceiveToDB(ja, func, gzid);
			JSONObject jo = new JSONObject();
			if(result.equals("OK")){
				jo.put("code", "SUCCESS");
			}else{
				throw new Exception(result);
			}
			jo.put("success", true);
			response.getWriter().append(jo.toString());
		} catch (Exception e) {
			common.addDBLog("error", "standard_receive", e.getMessage());
			JSONObject jo = new JSONObject();
			// Writing the error reply can fail too (for example with a null response), so that
			// failure is only printed and never propagates.
			try {
				jo.put("success", false);
				jo.put("message", new StringBuilder().append("接收失败！").append(e.getMessage()).toString());
				response.getWriter().append(jo.toString());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception{
		JSONObject jo = new JSONObject();
		String ss = "{\"func\":\"result_goods_verify\",\"data\":[" +
				"{\"approvalno\":\"国药准字h10940187\",\"IsMedicare\":0,\"Sepc_id\":1,\"goodscode\":\"1111\",\"StandCode\":\"\",\"goodsname\":\"注射用头孢哌酮钠\","
				+ "\"manufacturer\":\"广州白云山天心制药股份有限公司\",\"Goodsspec\":\"120片\",\"Formula\":\"注射剂\",\"unit\":\"盒\",\"ID\":360,\"place\":\"\","
				+ "\"barcode\":\"66666669999999\",\"Goodsid\":\"G33DMXW4P2K\""
				+ "}]}";
		jo = new JSONObject(ss);
		// Passing a null response makes getWriter throw, so either outcome ends in the nested
		// catch.
		new ruikanggoodsimpl().standard_receive(null, null, jo);
	}
	
}
