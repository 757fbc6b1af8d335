package alriren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import support.Program;

class AlriRenTest {

	@Test
	void theOrderComesBackAsAQrCode() throws Exception {
		// The service returns a Base64 PNG. The test reads the QR code back to check that the
		// order JSON is what was encoded.
		String png = Program.service("AlriRen.sendYyfw", "{\"chainshopid\":\"C1\",\"shopid\":\"1012663\",\"userid\":\"\",\"orderno\":\"DSD001\","
				+ "\"itemInfo\":[{\"tymc\":\"阿莫西林胶囊\",\"count\":\"1\",\"txm\":\"\",\"pzwh\":\"国药准字H43020076\",\"name\":\"阿莫西林胶囊\"}]}");
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
				ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png))))));
		// The QR text must be the order JSON itself, parsed directly.
		JSONObject order = new JSONObject(new MultiFormatReader().decode(bitmap).getText());
		assertEquals("DSD001", order.getString("orderno"));
		// Checks that non-ASCII text survives QR encoding.
		assertEquals("阿莫西林胶囊", order.getJSONArray("itemInfo").getJSONObject(0).getString("tymc"));
	}
}
