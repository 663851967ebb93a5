import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static helpers for drawing, loading, collision and random numbers.
public final class ImageLoader {
	private static final Random rng = new Random();

	// Resets the clip to the full 240x320 screen.
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	// True when the two rectangles overlap by more than margin pixels on both axes (margin 0: any overlap; touching edges do not count).
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int margin) {
		// With x1 0, w1 10 and x2 8: margin 0 gives 10 > 8 (overlap), and margin 2 gives 8 > 8 (no
		// overlap).
		return x1 + w1 - margin > x2 && x2 + w2 - margin > x1 && y1 + h1 - margin > y2 && y2 + h2 - margin > y1;
	}

	// The image of a resource, or null if it cannot be loaded.
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	// A random int in [lo, hi).
	public static int randomRange(int lo, int hi) {
		// hi must be greater than lo, since Random.nextInt throws for a bound of 0 or less;
		// randomRange(3, 7) gives 3 to 6.
		return lo + rng.nextInt(hi - lo);
	}

	// A random int in [0, n).
	public static int randomInt(int n) {
		return rng.nextInt(n);
	}

	// Splits text into lines no wider than width pixels in the game font; '\n' breaks a line, and an ASCII ',' separates entries and ends one (a '\n' right after it adds no empty line).
	public static String[] wrapText(String text, int width) {
		Font font = GameCanvas.gameFont != null ? GameCanvas.gameFont : Font.getDefaultFont();
		Vector lines = new Vector();
		int start = 0;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				continue;
			}
			if (c == ',') {
				lines.addElement(text.substring(start, i));
				if (i + 1 < n && text.charAt(i + 1) == '\n') {
					i++;
				}
				start = i + 1;
				continue;
			}
			// The width includes character i. Past the limit, the line ends before i and i starts
			// the next line. i > start keeps at least one character per line, even one wider than
			// width. Breaks fall between characters, not at spaces.
			if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// No empty last line after a trailing separator; empty text gives an empty array.
		if (start < n) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// Draws digits from a strip of ten equal glyphs 0-9, right-aligned at x when anchor has RIGHT (as 24 = RIGHT | TOP), else left-aligned (as 20).
	public static void drawNumber(Graphics g, String digits, Image digitStrip, int x, int y, int anchor) {
		// Glyph width is the strip width / 10, with any remainder dropped. digits must hold only
		// '0' to '9'.
		int w = digitStrip.getWidth() / 10;
		int h = digitStrip.getHeight();
		int len = digits.length();
		if ((anchor & Graphics.RIGHT) != 0) {
			// For example 3 digits of 8 px each at x 100 start at 76.
			x -= len * w;
		}
		for (int i = 0; i < len; i++) {
			int dx = x + i * w;
			g.setClip(dx, y, w, h);
			g.drawImage(digitStrip, dx - (digits.charAt(i) - '0') * w, y, Graphics.LEFT | Graphics.TOP);
		}
		resetClip(g);
	}

	// Draws s with a 1-pixel outline: in outlineColor shifted one pixel each way, then in textColor.
	public static void drawText(Graphics g, String s, int x, int y, int outlineColor, int textColor, int anchor) {
		g.setColor(outlineColor);
		// Four orthogonal offsets only, no diagonals.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	// The map bytes as loadMap parses them; the .map files are stored plain.
	public static byte[] decode(byte[] raw) {
		return raw;
	}
}
