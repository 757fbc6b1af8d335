/*
 * Receives a multipart upload callback, stores each file part through BelvaVel.file2Attr and
 * collects the form fields into a JSON object. Field values are normalised as they are read:
 * timestamp fields become formatted dates and other_data goes through BelvaVel.unicode2Cn. The
 * client is answered with a state JSON before the collected fields and the attachment id are
 * passed to CloudBelvavel.execCallback.
 */
package cloud.ralvatia;

import cloud.jalteren.CloudBelvavel;
import belvavel.main.BelvaVel;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

import welneria.util.LogUtil;

public class BelvavelCallback {
	//数据接收回调接口
	public void dataRec(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		// Both encodings are set before the request is parsed and before the writer is obtained,
		// since neither takes effect after those points.
		request.setCharacterEncoding("UTF-8");  
	    response.setCharacterEncoding("UTF-8");
	    JSONObject result = new JSONObject();
	    PrintWriter out = null;
	    boolean isMultipart = ServletFileUpload.isMultipartContent(request);
	    // Non-multipart requests return at once with no response body written.
	    if(!isMultipart){
	        return;
	    }
	    DiskFileItemFactory factory = new DiskFileItemFactory();
	    ServletFileUpload fileUpload = new ServletFileUpload(factory);
	    BufferedInputStream bis = null;
		FileOutputStream fos = null;
			try {
				out = response.getWriter();
				JSONObject param = new JSONObject();
				@SuppressWarnings("unchecked")
				List<FileItem> items = fileUpload.parseRequest(request);
				LogUtil.write2Io(items.toString(), "糖护", "糖护日志");
				// Holds the id of the last file part handled, and stays 0 when the upload carries
				// no file.
				int attachId = 0;
				for(FileItem item:items){
		            if (!item.isFormField()){
		            	bis = new BufferedInputStream(item.getInputStream());
		            	attachId = BelvaVel.file2Attr(bis, item.getName(), item.getSize());
		            	LogUtil.write2Io("文件"+item.getName()+"已上传,附件id为"+attachId, "糖护", "糖护日志");
		            }else{
		            	String key = item.getFieldName();
		            	// A field named delete is stored under the key deleted.
		            	if("delete".equals(key)){
		            		key = "deleted";
		            	}
		            	String value = "";
		            	if("time".equals(key)){
		            		value = item.getString("utf-8");
		            		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		// The field carries seconds, and appending three zeros turns them into
		            		// milliseconds, so "1700000000" becomes 1700000000000 before it is
		            		// formatted in the JVM's default time zone.
		            		value = sdf.format(new Date(Long.valueOf(value+"000")));
		            	}else if("other_data".equals(key)){
		            		value = item.getString("utf-8");
		            		value = BelvaVel.unicode2Cn(value);
		            	}else if("birth".equals(key)){
		            		value = item.getString("utf-8");
		            		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		            		// Same seconds-to-milliseconds conversion as for time, but only the
		            		// date part is kept.
		            		value = sdf.format(new Date(Long.valueOf(value+"000")));
		            	}else{
		            		value = item.getString("utf-8");
		            	}
		            	// Keys are lower-cased, so fields whose names differ only in case
		            	// overwrite one another.
		            	param.put(key.toLowerCase(),value);
		            }
		        }
				// The ok reply is written and flushed before execCallback runs, so the client does
				// not wait for the downstream step.
				result.put("state", "ok");
				out.write(result.toString());
				out.flush();
				param.put("attachId",attachId);
				CloudBelvavel cloudBelvavel = new CloudBelvavel();
				cloudBelvavel.execCallback(param);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.write2Io("内部错误:"+e.toString(), "内部", "糖护日志");
				// On any failure, the exception text itself is returned as the state value.
				result.put("state", e.toString());
				out.write(result.toString());
				out.flush();
			}finally{
				if(bis!=null){
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(out!=null){
					out.close();
				}
			}
	}
}
