/*
 * Runs the real sketch through PApplet.runSketch in a temporary sketch folder that holds a
 * setting.txt, then feeds it mouse and key events and watches the results. Assertions poll sketch
 * fields or the files in the capture folder. await retries every 50 ms for up to 60 s before
 * failing, frames waits on frameCount, and count tallies capture files by extension. noLoop at the
 * end stops the draw loop.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Starts the real sketch in a P2D window (it needs DISPLAY, as under xvfb-run) and drives it with
// posted events, which the sketch's own thread handles as it does real ones.
public class WindowTest {
	constellation c = new constellation();
	/**
	 * cap may not exist until the first save; File.list then returns null, which count treats as
	 * zero.
	 */
	File dir, cap;

	void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(50))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	void frames(int k) throws InterruptedException {
		// At frame 10 with k of 2, this waits until frameCount reaches 13.
		int f = c.frameCount + k;
		await(() -> c.frameCount > f);
	}

	int count(String ext) {
		String[] names = cap.list();
		return names == null ? 0 : (int) Arrays.stream(names).filter(s -> s.endsWith(ext)).count();
	}

	void key(char k) {
		// The key code is the upper-case letter, matching AWT key codes for letters.
		c.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, Character.toUpperCase(k)));
	}

	void click(int x, int y, int button) {
		// The move comes first so that the pointer position is set before the click is handled.
		for (int action : new int[] { MouseEvent.MOVE, MouseEvent.CLICK })
			c.postEvent(new MouseEvent(null, 0, action, 0, x, y, button, 1));
	}

	@Test
	public void startsWithItsSettingsAndSavesCaptures() throws Exception {
		dir = Files.createTempDirectory("sketch").toFile();
		cap = new File(dir, "capture");
		Files.write(new File(dir, "setting.txt").toPath(), Arrays.asList("3", "0", ""));
		PApplet.runSketch(new String[] { "--sketch-path=" + dir, "constellation" }, c);
		// After one frame, the settings file is expected to have been read, giving nmax 3, nodew 1
		// and edgew 2.
		frames(1);
		assertEquals(3, c.nmax);
		assertEquals(1, c.nodew);
		assertEquals(2, c.edgew);

		click(100, 100, PConstants.LEFT);
		click(200, 120, PConstants.LEFT);
		click(150, 200, PConstants.LEFT);
		click(0, 0, PConstants.RIGHT);
		await(() -> c.mode == 1 && c.find.size() == 3);

		key('g');
		await(() -> count(".jpg") == 1);
		key('s');
		await(() -> count(".dxf") == 1);
		// Two more frames pass before the DXF text is read.
		frames(2);
		String text = new String(Files.readAllBytes(cap.listFiles((d, s) -> s.endsWith(".dxf"))[0].toPath()));
		assertTrue(text.contains("3DFACE"));
		assertTrue(text.trim().endsWith("EOF"));

		key('a');
		// The first 'a' is expected to keep saving images; the second should stop it, so after
		// three frames to settle, the count must not change over ten more.
		await(() -> count(".jpg") >= 4);
		key('a');
		frames(3);
		int saved = count(".jpg");
		frames(10);
		assertEquals(saved, count(".jpg"));
		c.noLoop();
	}
}
