/*
 * Opens an Alipay member card for one user, given a card template and the user's access token.
 * openCard builds the biz content with net.sf.json from the template id, the user id and generated
 * serial and card numbers. It then executes the open request and only prints whether it succeeded,
 * along with the response body.
 */
package zfb.main;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayMarketingCardOpenRequest;
import com.alipay.api.response.AlipayMarketingCardOpenResponse;
import com.artery.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

public class Huiyuankakaika {
	public static void openCard(String userid,String token,String tempId) throws AlipayApiException {
		String serverUrl = Configuration.getProperty("zfb.serverUrl", "https://openapi.alipay.com/gateway.do");
		String appId = Configuration.getProperty("zfb.appid", "YOUR_APP_ID");	
		String privateKey =Configuration.getProperty("zfb.privateKey", "YOUR_PRIVATE_KEY");		 
		String format = Configuration.getProperty("zfb.format","json");
		String charset =Configuration.getProperty("zfb.charset","GBK");		
		String alipayPublicKey =Configuration.getProperty("zfb.alipayPublicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxUazchX/BpW1yp7alMqxR7XRTwByk8D/TBwp6tlS+dL0uIAats3OGYWlz2CTOvUdARQ45H8LyXeOmZdO3egZnGZA1whcwJx4K/1SEvIlGggp16Pga22B5FVL3NujEJ4MhRm5yeHU/9qTX/lwjFpwlkyaBLgu7qi3KQUaIHZbCCHVaxTcPWTNHSbwxoD4j6nFy/hZ1D/fTvLPKLdEfUIlWGvISsj4orViDtXg/bLZ625YS3TJDTIgk76mKRJ5uvFJaC7Kpl9171QHgk7E55E81w3pd5yYyTvDvMoTgTJcfCB8soEPL8Hmz/ZnMqY/NUws/OGqd7XJzLFy8IeTknIi0wIDAQAB");		
		String signType = Configuration.getProperty("zfb.signType","RSA2");
		
		//new一个SDK客户端对象用来调用api
		AlipayClient alipayClient = new DefaultAlipayClient(serverUrl,appId,privateKey,format,charset,alipayPublicKey,signType);
		//new一个开卡请求对象
		AlipayMarketingCardOpenRequest request = new AlipayMarketingCardOpenRequest();
		//设置入参参数
		JSONObject cardParam = new JSONObject();
		//会员属性信息
		JSONObject card_user_info = new JSONObject();
		//会员卡信息
		JSONObject card_ext_info = new JSONObject();
		// Time of day to the millisecond as nine digits: 14:05:09.123 gives 140509123.
		cardParam.put("out_serial_no", new SimpleDateFormat("HHmmssSSS").format(new Date()));//唯一标识流水
		cardParam.put("card_template_id", tempId);
		card_user_info.put("user_uni_id", userid);//获取的user_id
		card_user_info.put("user_uni_id_type", "UID");
		card_ext_info.put("open_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));//会员开卡成功日期
		// Fixed expiry date, not derived from the open date.
		card_ext_info.put("valid_date", "2020-01-01 00:00:00");
		// Formatted from a fresh Date, so it can differ from out_serial_no if a millisecond passes
		// between the two calls.
		card_ext_info.put("external_card_no", new SimpleDateFormat("HHmmssSSS").format(new Date()));
		cardParam.put("card_user_info", card_user_info);
		cardParam.put("card_ext_info", card_ext_info);
		request.setBizContent(cardParam.toString());
		// The token passed here is the user's access token, sent with the request alongside the
		// app's own signature.
		AlipayMarketingCardOpenResponse response = alipayClient.execute(request, token);
		// The outcome is only printed; nothing is returned, and only an AlipayApiException from
		// execute reaches the caller.
		if(response.isSuccess()){
			System.out.println("开卡成功");
			System.out.println(response.getBody());
		} else {
			System.out.println("开卡失败");
			System.out.println(response.getBody());
		}
	
	}
}
