import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The animated sprite of an actor or item: the animations of a .sprite file over its sheet image, and a playback state.
// Each frame is {sx, sy, w, h, ox, oy, ticks} followed by its hit boxes, four values (bx, by, bw, bh) per box.
public final class ActorTemplate {
	public int animation;
	public int frame;
	public int frameTick;
	public boolean finished;
	private int x;
	private int y;
	private boolean[] loops;
	private short[][][] frames;
	private Image image;

	public ActorTemplate(String spritePath, String imagePath) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spritePath));
			int animCount = in.readUnsignedByte();
			loops = new boolean[animCount];
			frames = new short[animCount][][];
			// One buffer is reused for every frame's first seven values; each frame gets its own
			// copy, so later reads never change earlier frames.
			short[] head = new short[7];
			for (int a = 0; a < animCount; a++) {
				loops[a] = in.readUnsignedByte() != 0;
				frames[a] = new short[in.readUnsignedByte()][];
				for (int i = 0; i < frames[a].length; i++) {
					for (int k = 0; k < 6; k++) {
						head[k] = in.readShort();
					}
					// Ticks is an unsigned byte (0-255). Because update counts a tick before
					// comparing, 0 and 1 both show the frame for one tick.
					head[6] = (short)in.readUnsignedByte();
					// Room for the head plus four shorts per hit box, for example 2 boxes give 7 +
					// 8 = 15 shorts.
					short[] f = new short[7 + in.readUnsignedByte() * 4];
					System.arraycopy(head, 0, f, 0, 7);
					for (int k = 7; k < f.length; k++) {
						f[k] = in.readShort();
					}
					frames[a][i] = f;
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(spritePath + ": " + e);
		}
		// ImageLoader.load returns null for a missing image, and the frames are still kept.
		image = ImageLoader.load(imagePath);
	}

	// Shares the parsed frames and the image; the playback state is copied and then kept apart.
	public ActorTemplate(ActorTemplate t) {
		loops = t.loops;
		frames = t.frames;
		image = t.image;
		animation = t.animation;
		frame = t.frame;
		frameTick = t.frameTick;
		finished = t.finished;
		x = t.x;
		y = t.y;
	}

	// An offset added to the point given to draw.
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setAnimation(int n) {
		animation = n;
		frame = 0;
		frameTick = 0;
		finished = false;
	}

	public void setFrame(int f) {
		frame = f;
		frameTick = 0;
	}

	// One tick. A looping animation wraps to its first frame; any other holds its last frame and sets finished once that frame has had its ticks.
	public void update() {
		short[][] anim = frames[animation];
		frameTick++;
		// With ticks 3, the first two calls return here and the third moves on.
		if (frameTick < anim[frame][6]) {
			return;
		}
		if (frame < anim.length - 1) {
			frame++;
			frameTick = 0;
		} else if (loops[animation]) {
			frame = 0;
			frameTick = 0;
		} else {
			// Frame stays on the last one and frameTick keeps growing; only setAnimation clears
			// finished.
			finished = true;
		}
	}

	// Draws the current frame with its anchor (normally the bottom centre) at x, y.
	public void draw(Graphics g, int x, int y) {
		short[] f = frames[animation][frame];
		int dx = x + this.x + f[4];
		int dy = y + this.y + f[5];
		// The clip limits drawing to this frame's cell. The whole sheet is drawn shifted by (-sx,
		// -sy), so for example sx 32 at dx 100 puts the sheet at 68.
		g.setClip(dx, dy, f[2], f[3]);
		g.drawImage(image, dx - f[0], dy - f[1], Graphics.LEFT | Graphics.TOP);
		// The caller's clip is not kept; it is always reset to the full screen.
		ImageLoader.resetClip(g);
	}

	public int getFrameCount() {
		return frames[animation].length;
	}

	public int getWidth() {
		return frames[animation][frame][2];
	}

	public int getHeight() {
		return frames[animation][frame][3];
	}

	// Hit box values of the current frame, relative to the anchor; a frame without that box throws ArrayIndexOutOfBoundsException.
	public int getBoxX(int box) {
		return frames[animation][frame][7 + box * 4];
	}

	public int getBoxY(int box) {
		return frames[animation][frame][8 + box * 4];
	}

	public int getBoxWidth(int box) {
		return frames[animation][frame][9 + box * 4];
	}

	public int getBoxHeight(int box) {
		return frames[animation][frame][10 + box * 4];
	}
}
