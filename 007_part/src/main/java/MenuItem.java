import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One thing on a screen: nothing, a picture, or a block of word-wrapped text lines. Text is
 * shown plain (kind 1), as a menu entry (3, or 5 when highlighted) or as a boxed caption (4).
 */
public class MenuItem {
	/** 0 empty, 1 text, 2 picture, 3 menu entry, 4 caption, 5 highlighted menu entry. */
	int kind;
	/** 0 centres each line, any other value puts it at the left. */
	int align;
	Image image;
	char[] chars;
	int[] lineStarts;
	int[] lineWidths;
	byte[] fontIndices;
	int maxWidth;

	private final JavaGolfMIDlet midlet;

	public MenuItem(JavaGolfMIDlet midlet, int kind, int align) {
		this.midlet = midlet;
		this.kind = kind;
		this.align = align;
	}

	/** Shows this picture; the item keeps the picture itself, so drawing into it shows. */
	public void set(Image img) {
		image = img;
		chars = null;
		kind = 2;
	}

	public void set(MenuItem other) {
		kind = other.kind;
		align = other.align;
		image = other.image;
		chars = other.chars;
		lineStarts = other.lineStarts;
		lineWidths = other.lineWidths;
		fontIndices = other.fontIndices;
		maxWidth = other.maxWidth;
	}

	public Graphics getGraphics() {
		return image.getGraphics();
	}

	public int getWidth() {
		return kind == 0 ? 0 : kind == 2 ? image.getWidth() : maxWidth;
	}

	public int getHeight() {
		if (kind == 0) {
			return 0;
		} else if (kind == 2) {
			return image.getHeight();
		}
		return textHeight() + (kind == 1 ? 0 : 4);
	}

	private int textHeight() {
		int h = 0;
		for (int k = 0; k < fontIndices.length; k++) {
			h += midlet.fonts[fontIndices[k]].getHeight();
		}
		return h;
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		if (kind == 0) {
			return;
		} else if (kind == 2) {
			g.drawImage(image, x, y, anchor);
			return;
		}
		int colour = 0x000000;
		if (kind != 1) {
			// Menu entries and captions get a box; the highlighted entry an inverted one.
			g.setColor(kind == 5 ? 0xffffff : 0x204020);
			g.fillRect(x, y, maxWidth, getHeight());
			g.setColor(0xffffff);
			g.drawRect(x, y, maxWidth - 1, getHeight() - 1);
			colour = kind == 5 ? 0x000000 : 0xffffff;
			y += 2;
		}
		g.setColor(colour);
		for (int k = 0; k < fontIndices.length; k++) {
			g.setFont(midlet.fonts[fontIndices[k]]);
			int lineX = align == 0 ? x + ((maxWidth - lineWidths[k]) >> 1) : x + 2;
			g.drawChars(chars, lineStarts[k] + 1, lineStarts[k + 1] - lineStarts[k] - 1, lineX, y, Graphics.TOP | Graphics.LEFT);
			y += midlet.fonts[fontIndices[k]].getHeight();
		}
		g.setFont(midlet.fonts[0]);
	}
}
