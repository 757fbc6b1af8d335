/*
 * Sends a UTF-8 text/plain POST and returns the response body as JSON text with an added retValue
 * flag that marks a 2xx reply. It returns null when the URL or connection fails.
 */
package welneria.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class myHttpPost {
    public static String httpPost(String url, String parameter) {
        URL URL;
        String retStr = null;
        boolean success = false;
        try {
            URL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) URL.openConnection();
            byte[] requestStringBytes = parameter.getBytes("UTF-8");//将请求的参数转为对应编码的字节
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");//设置请求方式
            connection.setUseCaches(false);//是否启用缓存
            connection.setInstanceFollowRedirects(true);//是否自动执行HTTP重定向
            connection.setRequestProperty("Content-Type", "text/plain");//设置连接属性
            connection.setRequestProperty("Content-length", "" + requestStringBytes.length);//设置连接属性
            OutputStream out = connection.getOutputStream();//获取请求连接的输出流
            out.write(requestStringBytes);//将参数通过输出流发送给服务端
            out.flush();
            out.close();
            int responseCode = connection.getResponseCode();//获取HTTP响应代码
            BufferedReader reader=null;
            // Only 200, 201 and 202 count as success. Any other code reads the error stream and
            // sets retValue to false.
            if (200 == responseCode || 201 == responseCode || 202 == responseCode ) {
                success = true;
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            } else {
                // When the connection has no error stream, an empty reader is used, so the body
                // ends up empty and is handled below.
                reader = new BufferedReader(connection.getErrorStream() == null ? new StringReader("") : new InputStreamReader(connection.getErrorStream(), "utf-8"));
                System.out.println("请求服务" + url + "时，返回错误，错误号：" + String.valueOf(responseCode));
            }
            StringBuffer body = new StringBuffer("");
            String line = null;
            while((line = reader.readLine()) != null){
                body.append(line);
            }
            Map<String, Object> result = new HashMap<String, Object>();
            // An empty reply is replaced by {rstFlag:"100", rstMsg}, so the parse below always
            // receives JSON text.
            if("".equals(body.toString()) || body.length()==0){
                result.put("rstFlag", "100");
                result.put("rstMsg", "对方服务返回数据为空，请检查！");
                body.append(JSONObject.fromObject(result).toString());
            }
            JSONObject ret = JSONObject.fromObject(body.toString());
            // A status other than "0" is only logged, and the body is still returned as is.
            if(ret.containsKey("status") && !ret.getString("status").equals("0")){
               System.out.println(body.toString());
            }
            // retValue is added to the server's own JSON and overwrites any key of the same name.
            ret.put("retValue", success);
            retStr = ret.toString();
            reader.close();
            return retStr;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so retStr is still null here.
        return retStr;
    }
}
