import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the game's text with the phone's own fonts. Each style is a colour, a font style and a
// font size. Every caller gives the centre of the text as x, so the text is centred on x with its
// top at y, whatever anchor is passed.
public final class TextPainter {

    static int[] normalStyle;    // values and text lines on the menu screens
    static int[] labelStyle;     // labels of the result screens
    static int[] digitFont;      // clock and speed read-outs of the race
    static int[] pauseFont;      // "pause" on the black bar
    static int[] normalFont;     // menu items
    static int[] selectedFont;   // the highlighted menu item, letter or country
    static int[] titleFont;      // the country screen, on light grey

    static void init() {
        normalStyle = new int[]{0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_SMALL};
        labelStyle = new int[]{0xFFCC00, Font.STYLE_PLAIN, Font.SIZE_SMALL};
        digitFont = new int[]{0xFFFF00, Font.STYLE_BOLD, Font.SIZE_MEDIUM};
        pauseFont = new int[]{0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM};
        normalFont = new int[]{0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_SMALL};
        selectedFont = new int[]{0xFF0000, Font.STYLE_BOLD, Font.SIZE_SMALL};
        titleFont = new int[]{0x000000, Font.STYLE_PLAIN, Font.SIZE_SMALL};
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor, int[] style) {
        g.setColor(style[0]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style[1], style[2]));
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    // In these two the int before the font is 0 at every call and changes nothing here.
    static void drawText(Graphics g, String text, int x, int y, int anchor, int effect, int[] font) {
        drawText(g, text, x, y, anchor, font);
    }

    static void drawBitmapText(Graphics g, String text, int x, int y, int anchor, int effect, int[] font) {
        drawText(g, text, x, y, anchor, font);
    }
}
