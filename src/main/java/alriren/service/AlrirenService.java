/*
 * Renders an order's JSON text as a 300x300 QR code PNG and returns the image bytes as Base64
 * text, so the longer the order JSON, the denser the code.
 */
package alriren.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

public class AlrirenService {

	/**
	 * 用药服务二维码：把药店订单（连锁、门店、会员、单号、药品明细）编成二维码，返回 PNG 图片的 Base64 文本
	 */
	public static String getQrCode(JSONObject order) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets Chinese text in the order survive encoding, and margin 1 keeps a quiet zone
		// one module wide around the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(order.toString(), BarcodeFormat.QR_CODE, 300, 300, hints);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "png", out);
			return Base64.encodeBase64String(out.toByteArray());
		} catch (WriterException | IOException e) {
			// Checked encoding and image errors become unchecked, so callers never get an empty or
			// null image on failure.
			throw new RuntimeException("生成用药服务二维码失败", e);
		}
	}
}
