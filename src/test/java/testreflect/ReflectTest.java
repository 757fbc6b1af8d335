/*
 * Runs testreflect.test.Test.main with System.out swapped for a UTF-8 buffer and checks that the
 * one trimmed line it prints is the expected Chinese sentence; the finally block puts the real
 * stream back even if main throws.
 */
package testreflect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ReflectTest {

	@Test
	void classAIsLoadedAndSaysTheName() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			testreflect.test.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("我的名字是小白", printed.toString("UTF-8").trim());
	}
}
