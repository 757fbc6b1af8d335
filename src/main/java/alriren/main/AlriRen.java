/*
 * Turns a JSON order request into a QR code string by passing it to AlrirenService.getQrCode.
 * Before the call, arrays that arrived wrapped in quotes as strings are turned back into real JSON
 * arrays. The main method runs the same path on a fixed sample order and prints the result.
 */
package alriren.main;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import alriren.service.AlrirenService;

public class AlriRen {
	
	public String sendYyfw(HttpServletRequest request, HttpServletResponse response, JSONObject jsonparams) throws Exception{
		System.out.println(jsonparams);
		// Re-parses the request text so quoted arrays become arrays: {"a":"[{\"b\":1}]"} becomes
		// {"a":[{"b":1}]}. It does this by dropping the quote before "[" and after "]", then
		// removing every backslash.
		jsonparams = new JSONObject(jsonparams.toString().replace("\"[", "[").replace("]\"","]").replace("\\", ""));
		String qrCode = AlrirenService.getQrCode(jsonparams);
		return qrCode;
	}
	
	public static void main(String[] args) {
		String str = "{\"chainshopid\": \"588059e69c51ed0d7c978d7a\",\"shopid\": \"1012663\",\"userid\": \"\",\"orderno\": \"DSD00820180929173143\",\"itemInfo\": [{\"tymc\": \"尼德舒(替米沙坦片)\",\"count\": \"1\",\"txm\": \"6918200181600\",\"pzwh\": \"国药准字H20080114\",\"name\": \"尼德舒(替米沙坦片)\"},{\"tymc\": \"阿莫西林胶囊\",\"count\": \"1\",\"txm\": \"\",\"pzwh\": \"国药准字H43020076\",\"name\": \"阿莫西林胶囊\"}]}";
		JSONObject json = new JSONObject(str);
		str = json.toString();	
		// Same unquoting step as sendYyfw but without removing backslashes; the sample already
		// holds a real array, so nothing changes here.
		str = str.replace("\"[", "[").replace("]\"","]");
		json = new JSONObject(str);
		String qrCode = AlrirenService.getQrCode(json);
		System.out.println(qrCode);
	}
}
