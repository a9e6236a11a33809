/*
 * Loads a "more games" list from a UTF-8 key=value resource and the application properties, then
 * lays out one entry's wrapped description for scrolling display. loadConfig fills the shared
 * props table first, and an application property replaces a file value with the same key. layout,
 * getGameLink and openGameLink then read that table through getProperty, keyed by currentGame and
 * entryCount, which the caller sets. props starts null and is never created here, so it must be
 * assigned before loadConfig runs. layout and showMessage both write the text rectangle, lines and
 * scroll state that drawing code reads.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu
{
  public String title;
  public String caption;
  public String hint;
  public String url;
  public int mode = -1;
  public int entryCount = 0;
  public Hashtable props = null;
  /**
   * Soft-key icon strip holding six equal-width frames side by side; null when the image could not
   * be loaded.
   */
  public Image iconStrip = null;
  public Image gameIcon = null;
  public int textX = 0;
  public int bannerHeight = 0;
  public int textWidth = 0;
  public int textHeight = 0;
  public int scrollPos = 0;
  public int scrollDelay = 0;
  public String[] lines = null;
  public int iconWidth = 0;
  public int iconHeight = 0;
  public int currentGame = 1;
  public boolean textMode = false;
  public boolean browserAvailable = true;
  public boolean showExitText = false;
  public boolean linksOnly = false;
  public int[] colors = new int[6];
  
  public final void openGameLink(int gameIndex)
  {
    String link;
    
    // A null or empty link, such as an index with no configured link, does nothing.
    if (((link = getGameLink(gameIndex)) == null) || (link.equals(""))) {
    	return;
    }
    
    Draw.openUrl(link);
  }
  
  public final void layout()
  {
    if (this.iconStrip == null)
    {
      try
      {
        this.iconStrip = Image.createImage("/mg/softkeyicons.png");
        // Each of the six frames is a sixth of the strip, so a 96-pixel strip gives 16-pixel
        // icons.
        this.iconWidth = (this.iconStrip.getWidth() / 6);
        this.iconHeight = this.iconStrip.getHeight();
      }
      catch (Exception e)
      {
        this.iconStrip = null;
        this.iconWidth = (this.iconHeight = 0);
      }
    }
    
    if (this.iconStrip == null) {
      // Without the strip, the reserved icon area falls back to a square the height of font 1.
      this.iconWidth = (this.iconHeight = Draw.getFontHeight(1));
    }
    this.textX = this.iconWidth;
    
    // One icon width of margin on each side: a 176-pixel screen with 16-pixel icons leaves 144
    // pixels for text.
    this.textWidth = (Draw.screenWidth - 2 * this.textX);
    // Default banner height, replaced below only when a game icon loads.
    this.bannerHeight = 5;
    
    this.textHeight = (Draw.screenHeight - (this.bannerHeight + this.iconHeight));
    
    String gameDescription = "";
    String gameName = getProperty("moregames.game." + this.currentGame + ".name");
    // When entryCount is 0 and jarsize1 is set, that text replaces every game description and no
    // game icon is loaded.
    if ((this.entryCount == 0) && (getProperty("moregames.text.jarsize1") != null))
    {
      gameDescription = getProperty("moregames.text.jarsize1");
    }
    else if (gameName != null)
    {
      // A missing desc key gives null here, and lines then keep their value from the previous
      // layout.
      gameDescription = (String)this.props.get("moregames.game." + this.currentGame + ".desc");
      try
      {
        this.gameIcon = Image.createImage("/mg/game" + this.currentGame + ".png");
        // The banner is the icon height plus 10 pixels; if the image fails, the default of 5
        // stays.
        this.bannerHeight = (this.gameIcon.getHeight() + 10);
      }
      catch (Exception e)
      {
        this.gameIcon = null;
      }
    }
    else if ((getProperty("moregames.operator.name") != null) && (this.currentGame == this.entryCount))
    {
      // The operator entry sits at currentGame == entryCount and is reached only when no game name
      // exists for that index; without a browser the nobrowser text is shown instead.
      if (this.browserAvailable) {
        gameDescription = (String)this.props.get("moregames.operator.desc");
      } else {
        gameDescription = (String)this.props.get("moregames.text.nobrowser");
      }
      try
      {
        this.gameIcon = Image.createImage("/mg/operator.png");
        this.bannerHeight = 5;
      }
      catch (Exception e)
      {
        this.gameIcon = null;
      }
    }
    // This recomputes textHeight from the final bannerHeight and overrides the earlier value, leaving
    // out iconHeight when icons are present.
    this.textHeight = (Draw.screenHeight - (this.bannerHeight + (this.iconStrip != null ? 0 : this.iconHeight)));
    if (gameDescription != null) {
      this.lines = Draw.wrapText(gameDescription, Draw.getFont(1), this.textWidth);
    }
    // Every relayout restarts scrolling from the top and resets scrollDelay to 800.
    this.scrollPos = 0;
    this.scrollDelay = 800;
  }
  
  public final boolean loadConfig()
  {
    try
    {
      // An empty stream returns false, and an exception here, such as a missing resource giving a
      // null stream, also ends in false.
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/mi"));
      if (dis.available() <= 0) {
    	  dis.close();
    	  return false;
      }
      // Decode or parse errors are swallowed, so whatever was parsed is kept, application
      // properties are still merged and the method still returns true.
      try
      {
        int c = 0;
        StringBuffer contents = new StringBuffer();
        while ((c = readUtf8Char(dis)) != -1) {
        	contents.append((char)c);
        }
        parseProps(contents.toString());
      }
      catch (Exception e) {}
      dis.close();
      

      String jadKey;
      // Games are numbered from 1, and the scan stops at the first index whose name is absent from
      // both sources, so a gap ends the list. A .link.jad.key value names another property whose
      // value, when present, replaces that game's link.
      for (int index = 1;; index++)
      {
        loadProp("moregames.game." + index + ".name");
        loadProp("moregames.game." + index + ".desc");
        loadProp("moregames.game." + index + ".link");
        String link;
        if (((jadKey = fetchProp("moregames.game." + index + ".link.jad.key")) != null) && (
            (link = fetchProp(jadKey)) != null)) {
          this.props.put("moregames.game." + index + ".link", link);
        }
        
        if (getProperty("moregames.game." + index + ".name") == null) {
        	break;
        }
      }
      loadProp("moregames.operator.name");
      loadProp("moregames.operator.desc");
      loadProp("moregames.operator.link");
      loadProp("moregames.operator.link.jad.key");
      loadProp("moregames.text.exitapp");
      loadProp("moregames.text.nobrowser");
      loadProp("moregames.text.jarsize1");
      return true;
    }
    catch (Exception ex) {}
    return false;
  }
  
  private void parseProps(String s)
  {
    if (s == null) {
      return;
    }
    int start = 0;
    int end = 0;
    // entries are "key=value" lines ending in CR LF
    while ((end = s.indexOf('\r', start)) != -1)
    {
      int separator = 0;
      // Once no '=' remains, the rest of the text is ignored; a last line with no CR is never read
      // either.
      if ((separator = s.indexOf('=', start)) == -1) {
        break;
      }
      // a line with no equals sign (a blank one, say) is skipped
      if (separator > end) {
        start = end + 2;
        continue;
      }
      // For "a=1\r\nb=2\r\n" the first pass finds end 3 and separator 1, stores a as 1, and
      // restarts at index 5, past the CR LF.
      String name = s.substring(start, separator++);
      String value = s.substring(separator, end);
      this.props.put(name, value);
      // An application property of the same name overrides the file value just stored.
      loadProp(name);
      start = end + 2;
    }
  }
  
  private void loadProp(String key)
  {
    String value;
    // Only an existing application property is copied, so otherwise the file value is kept.
    if ((value = Draw.getAppProperty(key)) != null) {
      this.props.put(key, value);
    }
  }
  
  public final String fetchProp(String key)
  {
    // The key is refreshed from the application properties before it is read, so that source wins.
    loadProp(key);
    return getProperty(key);
  }
  
  public final String getProperty(String key)
  {
    // Null and empty keys return null, which lets fetchProp take an absent jad-key value without
    // failing.
    if ((key == null) || (key.equals(""))) {
    	return null;
    }
    return (String)this.props.get(key);
  }
  
  // decodes one UTF-8 character from the stream, -1 at the end
  private static int readUtf8Char(InputStream stream)
  {
    if (stream == null) {
      return -1;
    }
    boolean hasResult = false;
    int result = -1;
    int remaining = 0;
    int current = 0;
    int accumulator = 0;
    try
    {
      while ((!hasResult) && ((current = stream.read()) != -1))
      {
        // Each continuation byte (10xxxxxx) fills the next six bits from the top: for C3 A9 the
        // lead gives 0x03 << 6 = 0xC0, and the continuation adds 0x29, giving 0xE9.
        if ((remaining > 0) && ((current & 0xC0) == 128))
        {
          remaining--;
          accumulator |= (current & 0x3F) << remaining * 6;
          if (remaining != 0) continue;
          result = accumulator;
          hasResult = true;
        }
        else
        {
          // Any other byte starts a new character and drops any partial one; stray continuation
          // bytes and bytes 0xF8 and above reach the continue below and are skipped.
          remaining = 0;
          accumulator = 0;
          if ((current & 0x80) == 0)
          {
            result = current;
            hasResult = true;
          }
          else if ((current & 0xE0) == 192)
          {
            remaining = 1;
            accumulator = (current & 0x1F) << 6;
          }
          else if ((current & 0xF0) == 224)
          {
            remaining = 2;
            accumulator = (current & 0xF) << 12;
          }
          else
          {
            if ((current & 0xF8) != 240) continue;
            remaining = 3;
            accumulator = (current & 0x7) << 18;
          }
        }
      }
    }
    catch (Exception e) {}
    // A sequence cut short by end of stream, or an exception before a character completes, yields
    // -1.
    return result;
  }
  
  public final String getGameLink(int gameIndex)
  {
    // The last slot means the operator only when an operator name is configured; otherwise the
    // index is a plain game number.
    if ((gameIndex == this.entryCount) && (getProperty("moregames.operator.name") != null)) {
      return getProperty("moregames.operator.link");
    }
    return getProperty("moregames.game." + gameIndex + ".link");
  }
  
  public static boolean isHttpUrl(String url)
  {
    if (url == null) {
    	return false;
    }
    return url.startsWith("http://");
  }
  
  public final void showMessage(String text)
  {
    // Full-screen text: no side margins or banner, so wrapping uses the whole screen width.
    this.textX = 0;
    this.bannerHeight = 0;
    this.textWidth = Draw.screenWidth;
    this.textHeight = Draw.screenHeight;
    this.textMode = true;
    this.lines = Draw.wrapText(text, Draw.getFont(1), this.textWidth);
    this.scrollPos = 0;
    this.scrollDelay = 800;
  }
}
