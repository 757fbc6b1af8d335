/*
 * Opens the label controller with dzbqImpl.open_zkjl, sends two labels with send_zkjl, and checks
 * the frames LabelController recorded.
 */
package rentavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import dzbq.LabelController;
import support.Program;

class DzbqTest {

	@Test
	void labelsAreSentToTheOpenedController() throws Exception {
		assertEquals("ok", Program.service("dzbqImpl.open_zkjl", "{\"host\":\"localhost\"}"));
		assertEquals("ok", Program.service("dzbqImpl.send_zkjl", "{\"bq\":[[\"2001\",\"12.5\",\"j\"],[\"2002\",\"特价\",\"k\"]]}"));
		List<String> frames = null;
		// Frames arrive asynchronously, so this polls up to 50 times at 100 ms, about 5 seconds,
		// until two are seen; the third field comes out upper-cased.
		for (int i = 0; i < 50 && (frames = LabelController.frames()).size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals("[2001,12.5,J, 2002,特价,K]", frames.toString());
	}
}
