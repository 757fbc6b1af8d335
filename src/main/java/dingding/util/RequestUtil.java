/*
 * Fetches a DingTalk access token over HTTP and reads raw servlet request bodies. requestToken
 * reads the corp id and secret from DMLUtil.findCorpInfo and calls the gettoken endpoint on a
 * configurable base URL with 2-second timeouts. When the reply has errcode 0, it fills an
 * Accesstoken, saves it with DMLUtil.saveToken and returns it. On any other outcome it returns an
 * Accesstoken with no fields set, which CacheUtil still puts into its map. readRequest joins the
 * lines of a request body into one string.
 */
package dingding.util;

import com.artery.Configuration;

import dingding.bean.Accesstoken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP请求钉钉服务器接口工具类
 *
 */
public class RequestUtil {
    /**
     * 请求钉钉服务器接口获取token
     * @return Accesstoken
     */
	public static Accesstoken requestToken() {
		// Created up front and always returned, so a failed request yields an object with null
		// fields rather than null.
		Accesstoken token = new Accesstoken();
		try {
			JSONObject corpInfo = DMLUtil.findCorpInfo();
			String corpId = corpInfo.getString("corpid");//钉钉企业id
			String corpSecret = corpInfo.getString("corpsecret");//钉钉企业密钥
			// The base URL comes from the "dingding.apiUrl" property and falls back to the public
			// host when it is unset.
			String url = Configuration.getProperty("dingding.apiUrl", "https://oapi.dingtalk.com") + "/gettoken?corpid=" + corpId + "&corpsecret=" + corpSecret;
			CloseableHttpClient httpClient = HttpClients.createDefault();
			CloseableHttpResponse response = null;
			try {
			// 创建httpGet远程连接实例
			HttpGet httpGet = new HttpGet(url);
			// 设置配置请求参数
			RequestConfig config = RequestConfig.custom().setSocketTimeout(2000)// 请求获取数据的超时时间
					.setConnectTimeout(2000)//设置链接请求的超时时间
					.build();
			// 为httpGet实例设置配置
			httpGet.setConfig(config);
			System.out.println("请求中，请稍候...");
			// 执行get请求得到返回对象
			response = httpClient.execute(httpGet, new BasicHttpContext());
			// Only HTTP 200 replies are parsed; any other status is just logged and the empty
			// token is returned.
			if (response.getStatusLine().getStatusCode() == 200) {
				System.out.println("请求成功");
				// 通过返回对象获取返回数据
				HttpEntity entity = response.getEntity();
				String resultStr;
				// 通过EntityUtils中的toString方法将结果转换为字符串
				if (entity != null) {
					resultStr = EntityUtils.toString(entity, "utf-8");
					JSONObject result = new JSONObject(resultStr);
					System.out.println("errcode=" + result.opt("errcode") + ",errmsg=" + result.opt("errmsg"));
					// The service reports errors through errcode in the body even on HTTP 200, so
					// only 0 produces a filled token.
					if(result.getInt("errcode") == 0){
						token.setAccesstoken(result.getString("access_token"));
						// The lifetime is fixed at 7200 seconds and not read from the reply;
						// together with lastModifyTime in epoch seconds, it drives CacheUtil's
						// expiry check.
						token.setExpires_in("7200");
						token.setGhcode("dingding");
						token.setCorpId(corpId);
						token.setCorpSecret(corpSecret);
						token.setLastModifyTime(String.valueOf(System.currentTimeMillis()/1000));
						DMLUtil.saveToken(token);
					}

				}
			} else {
				System.out.println("请求失败");
			}
			} finally {
				// Runs whether or not the request succeeded, so the response and client are closed
				// on every path.
				if (response != null) {
					response.close();
				}
				httpClient.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return token;
	}

	/**
	 * 读取POST请求
	 */
	public static String readRequest(HttpServletRequest request){
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		String msg = null;
		StringBuffer stringBuffer = null;

		try {
			// 获取流对象
			stringBuffer = new StringBuffer();
			inputStream = request.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			// readLine drops line terminators, so a multi-line body comes back joined with no
			// newlines; bytes are decoded with the platform default charset.
			while ((msg = bufferedReader.readLine()) != null) {
				stringBuffer.append(msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an IOException this returns whatever lines were read before the failure.
		return stringBuffer.toString();
	}

	/**
	 * Runs one token request by hand, outside the servlet container.
	 */
	public static void main(String[] args) {
		requestToken();
	}
}
