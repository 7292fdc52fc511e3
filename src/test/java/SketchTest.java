/*
 * Tests that drive a constellation instance with no window, setting its public mouse and key
 * fields the way Processing fills them and then calling its handlers directly. Each test checks
 * the sketch state the handlers leave behind: star count, star positions, the find edge list, mode
 * and flags. click writes every input field before mouseClicked runs, and place turns x, y pairs
 * into plain left clicks. JUnit builds a fresh test object for each test method, so every test
 * starts from a new sketch.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import processing.core.PConstants;
import processing.core.PVector;

// The sketch's own handlers, called as Processing calls them, with no window.
public class SketchTest {
	constellation c = new constellation();

	/**
	 * keyPressed and keyCode are set together so that a shift click reads as a held Shift key, and
	 * a plain click clears both.
	 */
	void click(int x, int y, int button, boolean shift) {
		c.mouseX = x;
		c.mouseY = y;
		c.mouseButton = button;
		c.keyPressed = shift;
		c.keyCode = shift ? PConstants.SHIFT : 0;
		c.mouseClicked();
	}

	/**
	 * Arguments are read as x, y pairs, so their count must be even.
	 */
	void place(int... xy) {
		for (int i = 0; i < xy.length; i += 2) click(xy[i], xy[i + 1], PConstants.LEFT, false);
	}

	@Test
	public void leftClickPlacesStarsUpToNalloc() {
		place(10, 20, 30, 40);
		assertEquals(2, c.n);
		assertEquals(new PVector(30, 40), c.pt[1].p);
		// Lowering nalloc to the current count of 2 should make the next left click add nothing.
		c.nalloc = 2;
		place(50, 60);
		assertEquals(2, c.n);
	}

	@Test
	public void shiftClickRemovesStarWithinScopeAndItsEdges() {
		place(0, 0, 100, 0, 250, 0, 450, 0);
		click(0, 0, PConstants.RIGHT, false);
		// Three cluster steps after the starting right click build the edges among the four stars
		// on the x axis.
		for (int i = 0; i < 3; i++) c.stepCluster();
		// (105, 3) lies about 5.8 from the star at (100, 0), so that star goes; later stars shift
		// down one index and only the edge 250 to 450 remains, now 1 to 2.
		click(105, 3, PConstants.LEFT, true);
		assertEquals(3, c.n);
		assertEquals(250, c.pt[1].p.x, 0);
		assertEquals(1, c.find.size());
		constellation.lineseg e = (constellation.lineseg) c.find.get(0);
		assertArrayEquals(new int[] { 1, 2, 0, 1 }, new int[] { e.inode, e.jnode, c.pt[0].count, c.pt[1].count });
		// The nearest remaining star is (250, 0), about 112 away, so nothing is removed.
		click(150, 50, PConstants.LEFT, true);
		assertEquals(3, c.n);
	}

	@Test
	public void rightClickStartsThenClears() {
		place(0, 0, 100, 0);
		// Nonzero count and d0 let the assertions show that the first right click resets them.
		c.pt[0].count = 2;
		c.d0 = 5;
		click(0, 0, PConstants.RIGHT, false);
		assertEquals(1, c.mode);
		assertTrue(c.find.isEmpty());
		assertEquals(0, c.d0, 0);
		assertEquals(0, c.pt[0].count);
		click(0, 0, PConstants.RIGHT, false);
		assertEquals(0, c.mode);
		assertEquals(0, c.n);
	}

	@Test
	public void stepClusterLinksNearestFirstAndFlagsCrossing() {
		c.nmax = 1;
		// Stars 2 and 3 are 10 apart, while 0 and 1 are about 70 apart; segment 0 to 1 crosses
		// segment 2 to 3 near (105, 100), so the later edge is flagged.
		place(104, 70, 106, 140, 100, 100, 110, 100);
		click(0, 0, PConstants.RIGHT, false);
		for (int i = 0; i < 3; i++) c.stepCluster();
		assertEquals(2, c.find.size());
		constellation.lineseg a = (constellation.lineseg) c.find.get(0);
		constellation.lineseg b = (constellation.lineseg) c.find.get(1);
		assertArrayEquals(new int[] { 2, 3, 0 }, new int[] { a.inode, a.jnode, a.flag });
		assertArrayEquals(new int[] { 0, 1, 1 }, new int[] { b.inode, b.jnode, b.flag });
	}

	@Test
	public void intersectTellsCrossingTouchingAndParallel() {
		PVector o = new PVector(0, 0), r = new PVector(2, 0), hit = new PVector();
		// A crossing is expected to return 1, a touch at an endpoint 0, and parallel lines -1.
		assertEquals(1, c.intersect(o, r, new PVector(1, -1), new PVector(1, 1), hit));
		assertEquals(0, c.intersect(o, r, r, new PVector(2, 2), hit));
		assertEquals(-1, c.intersect(o, r, new PVector(0, 1), new PVector(2, 1), hit));
	}

	@Test
	public void vTogglesStars() {
		c.key = 'v';
		c.keyPressed();
		assertFalse(c.vdisp);
	}
}
