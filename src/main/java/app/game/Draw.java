package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.HG;

/**
 * Shared drawing, text, resource and sound helpers.
 */
public final class Draw {

  /**
   * Every per-sprite array and the box slot table is sized from this count.
   */
  public static final int SPRITE_COUNT = 165;

  // sprite id of the digit strip used by drawNumber; frame 10 is the minus sign
  public static final int DIGITS = 131;

  /**
   * Used until resetDisplay reads the size of the current Displayable.
   */
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static int barWidth = 240;

  /**
   * Null until initFonts, so getFont fails before it has run.
   */
  private static Font[] fonts = null;
  /**
   * Until "/gt" and "/c" load, getString returns "" and getColor returns 0 for every id.
   */
  private static String[] strings = new String[0];
  private static int[] colors = new int[0];
  /**
   * All zero until "/f" loads, and while zero every sprite counts as unsized and draws nothing.
   */
  private static int[] spriteW = new int[SPRITE_COUNT];
  private static int[] spriteH = new int[SPRITE_COUNT];
  /**
   * Null until initImages; hasImage treats that as no sheet at all.
   */
  private static Image[] images = null;

  // placeholder boxes: per (sprite, sheet row) slot, shared by (w, h, colour)
  private static Image[] placeholderSlots = null;
  /**
   * Keyed by "w x h:rgb", so sprites of the same size and colour share one box image.
   */
  private static Hashtable placeholders = new Hashtable();
  private static final int[] PLACEHOLDER_COLORS = {
    0xe04040, 0x40b040, 0x4060e0, 0xe0c040, 0xc040c0, 0x40c0c0,
    0xe08030, 0x8060e0, 0x80c040, 0xe06090, 0x3090a0, 0xa0a0a0
  };

  private static int option = 0;
  private static final Random rng = new Random();
  /**
   * Built on the first call to sine.
   */
  private static int[] sineTable = null;

  /**
   * Set by initSound; while false, playSound and playSample return early.
   */
  private static boolean soundAvailable = false;
  /**
   * The one tone player now playing; stopPlayback takes and closes it.
   */
  private static Player player = null;

  private Draw() {
  }

  // ---- display and fonts ----

  public static void resetDisplay() {
    Displayable d = Display.getDisplay(HG.instance).getCurrent();
    // With nothing shown yet, the previous size is kept.
    if (d != null) {
      screenWidth = d.getWidth();
      screenHeight = d.getHeight();
    }
    barWidth = screenWidth;
  }

  public static void initFonts() {
    resetDisplay();
    // Fonts 0 and 1 are the same small plain font, and font 2 is bold medium.
    fonts = new Font[3];
    fonts[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fonts[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  }

  public static Font getFont(int size) {
    return fonts[size];
  }

  public static int getFontHeight(int size) {
    return getFont(size).getHeight();
  }

  public static int textWidth(String s, Font f) {
    if (s == null || s.length() == 0) {
      return 0;
    }
    return f.stringWidth(s);
  }

  // ---- text ----

  public static String[] wrapText(String text, Font f, int width) {
    return wrapTextAround(text, f, width, 0, 0);
  }

  /**
   * Each '\n' starts a paragraph, and an empty one still adds a "" line; e.g. "a\n\nb" gives "a",
   * "", "b", while a trailing '\n' adds nothing.
   */
  public static String[] wrapTextAround(String text, Font f, int width, int narrowLines, int indent) {
    if (text == null || text.length() == 0) {
      return new String[0];
    }
    Vector out = new Vector();
    int len = text.length();
    int start = 0;
    while (start < len) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = len;
      }
      wrapParagraph(text.substring(start, end), f, width, narrowLines, indent, out);
      start = end + 1;
    }
    String[] lines = new String[out.size()];
    out.copyInto(lines);
    return lines;
  }

  // adds the lines of one paragraph; the first "narrowLines" lines of the whole text are narrower
  private static void wrapParagraph(String para, Font f, int width, int narrowLines, int indent, Vector out) {
    int n = para.length();
    int i = 0;
    String line = null;
    while (i < n) {
      char c = para.charAt(i);
      // Runs of spaces and '\r' collapse, so words are always joined by exactly one space.
      if (c == ' ' || c == '\r') {
        i++;
        continue;
      }
      int j = i;
      while (j < n && para.charAt(j) != ' ' && para.charAt(j) != '\r') {
        j++;
      }
      String word = para.substring(i, j);
      i = j;
      // A line's first word is taken whatever its width, so a word is never broken and can
      // overflow.
      if (line == null) {
        line = word;
      } else {
        String joined = line + " " + word;
        int limit = out.size() < narrowLines ? width - indent : width;
        if (f.stringWidth(joined) <= limit) {
          line = joined;
        } else {
          out.addElement(line);
          line = word;
        }
      }
    }
    out.addElement(line != null ? line : "");
  }

  public static String formatLabel(String s) {
    return s != null ? s : "";
  }

  /**
   * HCENTER takes precedence over RIGHT; with neither bit, x is already the left edge.
   */
  private static int alignX(int x, int w, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0) {
      return x - w / 2;
    }
    if ((anchor & Graphics.RIGHT) != 0) {
      return x - w;
    }
    return x;
  }

  // baseline is treated as bottom here; drawString handles it for text
  private static int alignY(int y, int h, int anchor) {
    if ((anchor & Graphics.VCENTER) != 0) {
      return y - h / 2;
    }
    if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
      return y - h;
    }
    return y;
  }

  public static void drawString(Graphics g, int x, int y, String text, int font, int anchor,
      int style, int color, int outline) {
    if (text == null) {
      return;
    }
    Font f = getFont(font);
    // Alignment is computed here and the text is then drawn TOP | LEFT, so VCENTER works for text,
    // which Graphics.drawString itself rejects.
    x = alignX(x, f.stringWidth(text), anchor);
    // BASELINE on its own lifts y by the font's baseline; combined with VCENTER or BOTTOM, alignY
    // handles it instead.
    if ((anchor & Graphics.BASELINE) != 0 && (anchor & (Graphics.VCENTER | Graphics.BOTTOM)) == 0) {
      y -= f.getBaselinePosition();
    } else {
      y = alignY(y, f.getHeight(), anchor);
    }
    g.setFont(f);
    // Style 1 or above draws four copies one pixel off in the outline colour, then the text over
    // them.
    if (style >= 1) {
      g.setColor(outline);
      g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(color);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /** cache = { x, y, w, h, anchor, style, color, outline } */
  public static int[] layoutText(int[] cache, String text, int x, int y, int w, int h,
      int anchor, int style, int color, int outline) {
    // The array is reused when it holds at least 8 entries, so callers must keep the returned
    // array.
    if (cache == null || cache.length < 8) {
      cache = new int[8];
    }
    cache[0] = x;
    cache[1] = y;
    cache[2] = w;
    cache[3] = h;
    cache[4] = anchor;
    cache[5] = style;
    cache[6] = color;
    cache[7] = outline;
    return cache;
  }

  // text boxes are titles and button labels, so they use font 2
  public static void drawText(Graphics g, int[] cache, String text) {
    if (cache == null || text == null) {
      return;
    }
    int x = cache[0], y = cache[1], w = cache[2], h = cache[3], anchor = cache[4];
    Font f = getFont(2);
    int tw = f.stringWidth(text);
    // This narrows the current clip and leaves it narrowed; resetClip sets it back to the whole
    // screen.
    g.clipRect(x, y, w, h);
    // Text wider than the box stays left-aligned and is cut by the clip.
    if (tw <= w) {
      if ((anchor & Graphics.HCENTER) != 0) {
        x += (w - tw) / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
        x += w - tw;
      }
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y += (h - f.getHeight()) / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y += h - f.getHeight();
    }
    drawString(g, x, y, text, 2, Graphics.TOP | Graphics.LEFT, cache[5], cache[6], cache[7]);
  }

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  // ---- tables ----

  public static int getColor(int id) {
    return id >= 0 && id < colors.length ? colors[id] : 0;
  }

  public static String getString(int id) {
    if (id < 0 || id >= strings.length || strings[id] == null) {
      return "";
    }
    return strings[id];
  }

  public static InputStream openResource(String name) {
    return Draw.class.getResourceAsStream(name);
  }

  /**
   * The lines of a UTF-8 text resource, without their '\r'; a final newline adds no line.
   */
  public static String[] readLines(String name) throws IOException {
    InputStream in = openResource(name);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[512];
    int n;
    // The loop stops on -1 at end of stream, and also on a read of 0.
    while ((n = in.read(chunk)) > 0) {
      buf.write(chunk, 0, n);
    }
    in.close();
    // Decoding only after the whole stream is read keeps multibyte characters intact across
    // 512-byte chunks.
    String text = new String(buf.toByteArray(), "UTF-8");
    Vector v = new Vector();
    int start = 0;
    int len = text.length();
    while (start < len) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = len;
      }
      int cut = end;
      // Only one '\r' directly before each line end is dropped.
      if (cut > start && text.charAt(cut - 1) == '\r') {
        cut--;
      }
      v.addElement(text.substring(start, cut));
      start = end + 1;
    }
    String[] lines = new String[v.size()];
    v.copyInto(lines);
    return lines;
  }

  public static void loadResource(String name) throws IOException {
    String[] lines = readLines(name);
    // The resource name selects which table is replaced; other names are read and ignored.
    if ("/gt".equals(name)) {
      strings = new String[lines.length];
      for (int i = 0; i < lines.length; i++) {
        strings[i] = unescape(lines[i]);
      }
    } else if ("/c".equals(name)) {
      colors = new int[lines.length];
      for (int i = 0; i < lines.length; i++) {
        // Each line is one hex colour, e.g. "ff8000" gives 0xff8000.
        colors[i] = Integer.parseInt(lines[i].trim(), 16);
      }
    } else if ("/f".equals(name)) {
      // Fresh arrays give size 0 to ids missing from the file, and lines past SPRITE_COUNT are
      // ignored.
      spriteW = new int[SPRITE_COUNT];
      spriteH = new int[SPRITE_COUNT];
      for (int i = 0; i < lines.length && i < SPRITE_COUNT; i++) {
        String s = lines[i].trim();
        int sp = s.indexOf(' ');
        // A line without a space leaves its sprite unsized.
        if (sp > 0) {
          spriteW[i] = Integer.parseInt(s.substring(0, sp));
          spriteH[i] = Integer.parseInt(s.substring(sp + 1).trim());
        }
      }
      // Cached boxes were built from the old sizes, so they are dropped.
      flushCache();
    }
  }

  // a two-character "\n" in a string line becomes a newline
  private static String unescape(String s) {
    // Strings with no escape are returned unchanged; a backslash before any other character is
    // kept.
    if (s.indexOf("\\n") < 0) {
      return s;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
        sb.append('\n');
        i++;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }


  // ---- sprites ----

  // callers (MultiLineText) use 0 or -1 for "no sprite", so id 0 (the banner) never counts here
  public static boolean hasSprite(int id) {
    return id > 0 && sized(id);
  }

  private static boolean sized(int id) {
    return id >= 0 && id < SPRITE_COUNT && spriteW[id] > 0 && spriteH[id] > 0;
  }

  public static int spriteWidth(int id) {
    return id >= 0 && id < SPRITE_COUNT ? spriteW[id] : 0;
  }

  public static int spriteHeight(int id) {
    return id >= 0 && id < SPRITE_COUNT ? spriteH[id] : 0;
  }

  /**
   * The frame is ignored because every frame of a sprite has the same size.
   */
  public static int spriteWidth(int id, int frame) {
    return spriteWidth(id);
  }

  public static int spriteHeight(int id, int frame) {
    return spriteHeight(id);
  }

  public static void initImages() {
    Image[] loaded = new Image[SPRITE_COUNT];
    // Only sized ids are loaded, each from "/s/<id>.png".
    for (int id = 0; id < SPRITE_COUNT; id++) {
      if (sized(id)) {
        try {
          loaded[id] = Image.createImage("/s/" + id + ".png");
        } catch (Throwable e) {
          // no sheet: the sprite is drawn as a placeholder box
          loaded[id] = null;
        }
      }
    }
    // images is assigned only after every sheet has loaded.
    images = loaded;
    flushCache();
  }

  private static boolean hasImage(int id) {
    return images != null && id >= 0 && id < SPRITE_COUNT && images[id] != null;
  }

  /**
   * frame: bit 9 (512) mirrors, the low 9 bits are the frame index in a sheet of 16 frames
   * per row.
   */
  public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
    if (!sized(id)) {
      return;
    }
    int w = spriteW[id];
    int h = spriteH[id];
    x = alignX(x, w, anchor);
    y = alignY(y, h, anchor);
    // The low 9 bits allow frames 0 to 511.
    int index = frame & 511;
    if (hasImage(id)) {
      Image img = images[id];
      // E.g. frame 18 of a 20x30 sprite is cut from (40, 30), the third column of the second row.
      int sx = (index & 15) * w;
      int sy = (index >> 4) * h;
      // A frame that lies outside the sheet is drawn as a box.
      if (sx + w <= img.getWidth() && sy + h <= img.getHeight()) {
        int trans = (frame & 512) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, sx, sy, w, h, trans, x, y, Graphics.TOP | Graphics.LEFT);
        return;
      }
    }
    // drawn as an image built from the pixels, one colour for each group of 32 frames: unlike
    // drawRGB on some hosts (MicroEmulator) drawImage respects the clip, blends alpha and accepts
    // off-screen positions
    g.drawImage(placeholder(id, index >> 5, w, h), x, y, Graphics.TOP | Graphics.LEFT);
  }

  private static Image placeholder(int id, int row, int w, int h) {
    if (placeholderSlots == null) {
      placeholderSlots = new Image[SPRITE_COUNT * 32];
    }
    // A slot for each (id, group of 32 frames); the groups run 0 to 15, since index is at most
    // 511.
    int slot = id * 32 + (row & 31);
    Image box = placeholderSlots[slot];
    if (box == null) {
      // E.g. id 3, row 1: (21 + 5) % 12 = 2 gives 0x4060e0.
      int rgb = PLACEHOLDER_COLORS[(id * 7 + row * 5) % PLACEHOLDER_COLORS.length];
      String key = w + "x" + h + ":" + rgb;
      box = (Image) placeholders.get(key);
      if (box == null) {
        int[] px = new int[w * h];
        // The inside is translucent (alpha 0x60) and the one-pixel border is opaque.
        int fill = 0x60000000 | rgb;
        int border = 0xff000000 | rgb;
        for (int yy = 0; yy < h; yy++) {
          for (int xx = 0; xx < w; xx++) {
            boolean edge = xx == 0 || yy == 0 || xx == w - 1 || yy == h - 1;
            px[yy * w + xx] = edge ? border : fill;
          }
        }
        box = Image.createRGBImage(px, w, h, true);
        placeholders.put(key, box);
      }
      placeholderSlots[slot] = box;
    }
    return box;
  }

  // ---- numbers ----

  public static int digitCount(int value) {
    // The count includes the minus sign; e.g. -42 gives 3.
    return String.valueOf(value).length();
  }

  public static void drawNumber(Graphics g, int x, int y, int value, int anchor) {
    String s = String.valueOf(value);
    int cw = spriteWidth(DIGITS);
    int ch = spriteHeight(DIGITS);
    // The width is digits times the strip's frame width; e.g. -42 with 8-pixel digits is 24 wide.
    x = alignX(x, s.length() * cw, anchor);
    y = alignY(y, ch, anchor);
    boolean art = hasImage(DIGITS);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int cx = x + i * cw;
      if (art) {
        // '-' maps to frame 10, and digits to frames 0 to 9 through c - '0'.
        drawSprite(g, cx, y, DIGITS, c == '-' ? 10 : c - '0', Graphics.TOP | Graphics.LEFT);
      } else {
        // black with a white outline so it reads on dark and light backgrounds
        drawString(g, cx + cw / 2, y + ch / 2, String.valueOf(c), 1,
            Graphics.HCENTER | Graphics.VCENTER, 1, 0x000000, 0xffffff);
      }
    }
  }

  // ---- bars and panels ----

  public static int getBarHeight(int style) {
    switch (style) {
      case 1:
        return getFontHeight(2) + 8;
      case 3:
        return 6;
      default:
        return getFontHeight(1) + 4;
    }
  }

  /**
   * Style 3 is a flat strip in colour 16; the other styles are rounded boxes with an outline.
   */
  public static void drawBar(Graphics g, int x, int y, int w, int style) {
    int h = getBarHeight(style);
    if (style == 3) {
      g.setColor(getColor(16));
      g.fillRect(x, y, w, h);
      return;
    }
    g.setColor(getColor(13));
    g.fillRoundRect(x, y, w, h, 8, 8);
    g.setColor(getColor(15));
    // Using w - 1 and h - 1 keeps the outline inside the filled area.
    g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
  }

  public static void fillBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public static void drawFrame(Graphics g, int centerX) {
    // Sprite 0 is drawn hanging from the top edge, centred on centerX.
    drawSprite(g, centerX, 0, 0, 0, Graphics.TOP | Graphics.HCENTER);
  }

  public static void drawPanel(Graphics g, int x, int y, int w, int h, int spriteId, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    // Two nested rectangles give a two-pixel border in colour 10.
    g.setColor(getColor(10));
    g.drawRect(x, y, w - 1, h - 1);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
  }

  // ---- caches and misc ----

  public static void clearScreen() {
    // Only the box cache is dropped; nothing is painted.
    flushCache();
  }

  public static void flushCache() {
    placeholderSlots = null;
    placeholders.clear();
  }

  public static int getOption() {
    return option;
  }

  public static void setOption(int v) {
    option = v;
  }

  public static int random(int n) {
    // Returns 0 to n - 1; e.g. random(1921) - 960 spans -960 to 960.
    return n <= 0 ? 0 : rng.nextInt(n);
  }

  /**
   * Limits v to 0..max; with a negative max the result is 0.
   */
  public static int clamp(int v, int max) {
    if (v > max) {
      v = max;
    }
    return v < 0 ? 0 : v;
  }

  /** 16.16 fixed point, period 512: sine(128) = 65536. */
  public static int sine(int a) {
    if (sineTable == null) {
      int[] t = new int[512];
      for (int i = 0; i < 512; i++) {
        // i * PI / 256 makes 512 steps one full turn, and the next line rounds half away from
        // zero.
        double v = Math.sin(i * Math.PI / 256.0) * 65536.0;
        t[i] = (int) (v < 0 ? v - 0.5 : v + 0.5);
      }
      sineTable = t;
    }
    // The mask also wraps negative angles; e.g. -128 reads entry 384, which is -65536.
    return sineTable[a & 511];
  }

  public static void openUrl(String url) {
    try {
      // A failed request is ignored.
      HG.instance.platformRequest(url);
    } catch (ConnectionNotFoundException e) {}
  }

  public static String getAppProperty(String key) {
    if (key == null || key.length() == 0) {
      return null;
    }
    return HG.instance.getAppProperty(key);
  }

  // ---- sound ----

  public static void initSound() {
    // the media API may be missing or stubbed; an empty type list still counts as present
    try {
      Manager.getSupportedContentTypes(null);
      soundAvailable = true;
    } catch (Throwable e) {
      soundAvailable = false;
    }
  }

  public static void playSound(int id) {
    if (!soundAvailable) {
      return;
    }
    // Setting 5 is the volume, 0 to 100; 0 or below stays silent.
    int volume = HG.getSetting((byte) 5);
    if (volume <= 0) {
      return;
    }
    // Each id raises the pitch by one semitone from middle C (60); e.g. id 10 plays note 70 for
    // 120 ms.
    int note = 60 + id;
    if (note > 127) {
      note = 127;
    }
    try {
      Manager.playTone(note, 120, volume > 100 ? 100 : volume);
    } catch (Throwable e) {
      // no audio device
    }
  }

  public static void playSample(int key, int track) {
    // The previous player is stopped first, even when sound is off or the level is 0.
    stopPlayback();
    if (!soundAvailable) {
      return;
    }
    try {
      // key picks the setting that gives this sample's volume.
      int level = HG.getSetting((byte) key);
      if (level <= 0) {
        return;
      }
      Player p = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
      if (p == null) {
        return;
      }
      player = p;
      p.realize();
      ToneControl tone = (ToneControl) p.getControl("ToneControl");
      if (tone != null) {
        tone.setSequence(toneSequence(track));
      }
      // the sound-volume preview (key 5) plays once; music loops
      p.setLoopCount(key == 5 ? 1 : -1);
      p.prefetch();
      VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
      if (vc != null) {
        vc.setLevel(level > 100 ? 100 : level);
      }
      p.start();
    } catch (Throwable e) {
      // Any failure while setting up the player closes whatever was opened.
      stopPlayback();
    }
  }

  // a short phrase; the track number picks the root note and the order of the steps
  private static byte[] toneSequence(int track) {
    // Six steps of an arpeggio; e.g. track 7 has root C4 + 2 and shift 1, so it plays 4, 7, 12, 7,
    // 4, 0.
    int[] steps = { 0, 4, 7, 12, 7, 4 };
    int root = ToneControl.C4 + (track % 6) * 2;
    int shift = track % 3;
    // Header (4 bytes), six note/duration pairs and a final rest: 18 bytes.
    byte[] seq = new byte[4 + steps.length * 2 + 2];
    int n = 0;
    seq[n++] = ToneControl.VERSION;
    seq[n++] = 1;
    seq[n++] = ToneControl.TEMPO;
    seq[n++] = 30;
    for (int i = 0; i < steps.length; i++) {
      seq[n++] = (byte) (root + steps[(i + shift) % steps.length]);
      seq[n++] = 8;
    }
    seq[n++] = ToneControl.SILENCE;
    seq[n++] = 16;
    return seq;
  }

  public static void stopPlayback() {
    Player p = player;
    // The field is cleared before closing, and stop and close each fail on their own so close
    // still runs.
    player = null;
    if (p != null) {
      try {
        p.stop();
      } catch (Throwable e) {}
      try {
        p.close();
      } catch (Throwable e) {}
    }
  }
}
