/*
 * Builds and runs a scrollable soft-key menu screen from packed screen records, and also sets up,
 * draws and steers an optional MoreGamesMenu navigator. loadResources reads every record once into
 * static byte arrays. showScreen pushes the current screen onto a history stack, resets, decodes
 * one record through readItems into components and soft-key commands, lets onEvent adjust
 * particular screens, and then calls layout to fix margins, the view rectangle and item offsets.
 * Each frame, updateScroll eases scrollPosition toward scrollTarget, handleKey moves the selection
 * or runs commands, and drawMenu paints visible items after writing each item's rectangle into the
 * static draw fields that drawTextItem and drawLineRange read. The draw fields, resourceData, the
 * text cache and the navigator are static and shared by every Menu instance.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Menu {
  /**
   * Index into resourceData of the screen shown, or -1 before any screen; onEvent's per-screen
   * changes and hasCloseEntry key on this value.
   */
  private int screenId = -1;
  /**
   * Layout style read from the first byte of the screen record; layout and drawMenu handle 3, 4
   * and 5 specially, and every other value takes the default list layout.
   */
  public int style = -1;
  private int param = -1;
  /**
   * Saved with each history entry and put back by popState.
   */
  private Object tag = null;
  private String title = null;
  /**
   * Laid-out title built once by drawMenu and dropped by setTitle, so a new title is laid out
   * again.
   */
  private int[] titleCache = null;
  /**
   * Cleared by layout for style 3; reset sets it back to true for every new screen.
   */
  public boolean opaque = true;
  private int contentHeight;
  private int topMargin;
  private int leftMargin;
  private int rightMargin;
  private int bottomMargin;
  /**
   * viewTop, viewBottom and the two edges bound the area items are drawn and clipped in; layout
   * derives them from the margins.
   */
  private int viewTop;
  public int leftEdge;
  public int rightEdge;
  private int viewBottom;
  public int viewWidth;
  private int viewHeight;
  /**
   * True while the eased scroll has not yet reached its target; drawTextItem bypasses the text
   * cache meanwhile.
   */
  private boolean scrolling;
  private boolean canScrollDown;
  private boolean canScrollUp;
  /**
   * Soft-key setup from record entries of type 2 and 3: an icon for drawChrome, a command id for
   * HG.runCommand and its argument, where -1 as the command means none is set.
   */
  public int leftCommandIcon;
  public int leftCommand;
  private int leftCommandArg;
  public int rightCommandIcon;
  public int rightCommand;
  private int rightCommandArg;
  private int fireCommand;
  /**
   * False until selectItem runs after layout, and again after a scroll with nonzero velocity;
   * while false, getSelectedItem returns null and the up and down keys first call focusNearest.
   */
  private boolean selectionValid;
  private int selectedIndex;
  private int scrollTarget;
  /**
   * Content coordinate shown at the vertical centre of the view, kept between viewHeight / 2 and
   * contentHeight - viewHeight / 2 so the list never scrolls past its ends; scrollTarget is where
   * it eases to.
   */
  private int scrollPosition;
  private int scrollVelocity;
  public int itemCount;
  private Component[] items;
  /**
   * Running totals of item sizes with one extra slot: itemOffsets[i] is item i's top,
   * itemOffsets[i + 1] its bottom, and the last slot holds contentHeight.
   */
  private int[] itemOffsets;
  private boolean layoutDone;
  /**
   * Stack of Object[] {screenId, param, selectedIndex, tag}, created on the first push; popState
   * restores from it.
   */
  private Stack history = null;
  /**
   * Rectangle of the item being painted, set by drawMenu just before each paint call and read by
   * drawTextItem and drawLineRange; drawCenterY is its vertical middle.
   */
  public static int drawX;
  public static int drawY;
  public static int drawCenterY;
  public static int drawWidth;
  public static int drawHeight;
  /**
   * One packed byte array per screen id, filled by loadResources and decoded by showScreen.
   */
  private static byte[][] resourceData = null;
  /**
   * Shared laid-out text for the current menu, rebuilt by drawTextItem whenever textCached is
   * false.
   */
  private static int[] textCache = null;
  private static boolean textCached = false;
  /**
   * Navigator created by initMoreGames; while it is null, the More Games methods below return
   * early or do nothing.
   */
  private static MoreGamesMenu moreGames = null;
  private static boolean moreGamesActive = false;

  /**
   * Runs once, since later calls find resourceData set. Each stored entry is type, then length,
   * then the entry's 4-byte values; an entry of length 5 keeps 5 - 3 = 2 ints, which is what
   * readItems reads for type 105. A failure part way prints the trace and leaves the later records
   * null.
   */
  public static void loadResources() {
    if (resourceData == null) {
      DataInputStream in = null;
      try {
        in = new DataInputStream(Draw.openResource("/mt"));
        resourceData = new byte[in.readByte()][];
        for (int i = 0; i < resourceData.length; i++) {
          // Each record starts with a style byte and an entry count; both are copied so
          // the stored array begins with the same two bytes that showScreen and readItems read
          // back.
          byte style = in.readByte();
          byte count = in.readByte();
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          out.write(style);
          out.write(count);
          for (int j = 1; j <= count; j++) {
            // The length byte comes before the type in the resource but is written after it, so
            // readItems can read the type first and skip the length.
            byte length = in.readByte();
            out.write(in.read());
            out.write(length);
            for (int k = 3; k < length; k++) {
              out.write(in.read());
              out.write(in.read());
              out.write(in.read());
              out.write(in.read());
            }
          }
          resourceData[i] = out.toByteArray();
        }
        return;
      } catch (Throwable err) {
        err.printStackTrace();
        return;
      } finally {
        try {
          in.close();
        } catch (Throwable err) {}
      }
    }
  }

  /**
   * Starts empty with default margins and commands; a screen is loaded only by a later showScreen
   * or show call.
   */
  public Menu() {
    reset();
  }

  /**
   * Loads the given screen at once without recording history.
   */
  public Menu(int id) {
    showScreen(id, -1, false);
  }

  /**
   * Clears the per-screen state but leaves screenId, param, tag, history and selectionValid as
   * they were; showScreen sets the first two right after calling this.
   */
  private void reset() {
    setTitle(null);
    topMargin = 0;
    leftMargin = 0;
    rightMargin = 0;
    bottomMargin = 0;
    viewWidth = 0;
    viewHeight = 0;
    canScrollDown = false;
    canScrollUp = false;
    leftCommandIcon = 0;
    leftCommand = -1;
    rightCommandIcon = 0;
    rightCommand = -1;
    fireCommand = -1;
    leftCommandArg = -1;
    rightCommandArg = -1;
    selectedIndex = -1;
    scrollTarget = 0;
    scrollPosition = 0;
    style = 1;
    opaque = true;
    layoutDone = false;
    itemCount = 0;
    itemOffsets = null;
    // Capacity 8; addItem and insertItem grow it by four slots when it is full.
    items = new Component[8];
    // textCached is static and shared by all menus, so clearing it here forces the cached text of
    // whichever menu is current to be laid out again.
    textCached = false;
  }

  /**
   * Does nothing once layoutDone is set, and relayout clears the flag to force a new pass. Margins
   * come from the style, followed by the view rectangle, item layouts and offsets, and finally the
   * first selection and scroll.
   */
  public void layout() {
    if (!layoutDone) {
      itemOffsets = new int[itemCount + 1];
      contentHeight = 0;
      switch (style) {
        default:
          int height = 0;
          int rows = 0;
          leftMargin = rightMargin = 24;
          if (title != null) {
            topMargin = Draw.getFontHeight(2) + 4;
          } else {
            topMargin = 4;
          }
          topMargin += Draw.spriteHeight(0);
          // grow the list area by whole rows, at least three of them
          while ((topMargin + height < Draw.screenHeight - 80 - 1 * Draw.spriteHeight(1)) || (rows < 3)) {
            height += Draw.spriteHeight(1);
            rows++;
          }
          // Example: screen height 320, topMargin 40 and 30-pixel rows stop the loop at height
          // 180, six rows, because 40 + 180 is no longer below 320 - 80 - 30 = 210; bottomMargin
          // becomes 320 - 220 - 4 = 96.
          bottomMargin = (Draw.screenHeight - (topMargin + height)) - 4;
          break;
        case 3:
          leftMargin = rightMargin = 20;
          topMargin = bottomMargin = Draw.screenHeight / 4;
          opaque = false;
          break;
        case 4:
          leftMargin = rightMargin = 20;
          topMargin = bottomMargin = Draw.screenHeight / 4;
          topMargin += Draw.spriteHeight(0);
          break;
        case 5:
          leftMargin = rightMargin = 24;
          topMargin = 24 + Draw.getFontHeight(2);
          bottomMargin = 24 + Draw.spriteHeight(11);
          topMargin += Draw.spriteHeight(0);
      }
      // The view starts 4 pixels under the top margin, and the usable edges sit 2 pixels inside
      // the side margins.
      viewTop = topMargin + 4;
      leftEdge = leftMargin + 2;
      rightEdge = Draw.screenWidth - rightMargin - 2;
      viewBottom = Draw.screenHeight - bottomMargin;
      viewWidth = rightEdge - leftEdge;
      viewHeight = viewBottom - viewTop;
      // Each item gets its owner before its layout runs, after the view sizes above are set;
      // computeOffsets then uses the sizes these layouts leave.
      for (int i = 0; i < itemCount; i++) {
        items[i].owner = this;
        items[i].layout();
      }
      computeOffsets();
      // Content taller than the view starts scrolled to the top, so only the down arrow shows
      // until updateScroll recomputes both flags.
      if (contentHeight > viewHeight) {
        canScrollDown = true;
        canScrollUp = false;
      }
      switch (style) {
        case 3:
          // Style 3 shrinks the view to the content plus 2 and centres it; a 160-pixel view
          // holding 100 pixels of content loses 58, and viewTop moves down and viewBottom up by 29
          // each.
          if (contentHeight + 2 < viewHeight) {
            int inc = viewHeight - contentHeight - 2;
            viewHeight -= inc;
            inc /= 2;
            viewTop += inc;
            topMargin += inc;
            viewBottom -= inc;
            bottomMargin -= inc;
           }
      }

      layoutDone = true;
      // A fresh screen selects the first selectable item; popState and relayout reselect
      // afterwards.
      if (selectedIndex == -1) {
        selectItem(findTopItem(), -1);
      }
      // Re-clamping the stored target and copying it to scrollPosition shows the screen at rest
      // instead of easing in.
      setScrollTarget(scrollTarget);
      scrollPosition = scrollTarget;
    }
  }

  /**
   * Lays the screen out again while keeping the user's place: a valid selection is reselected,
   * which may re-lay out that item and move scrollTarget, and an invalid one is restored as raw
   * fields. Restoring scrollPosition last makes the view ease from where it was toward any new
   * target.
   */
  public void relayout() {
    boolean selValid = selectionValid;
    int savedIndex = selectedIndex;
    int savedScroll = scrollPosition;
    layoutDone = false;
    layout();
    if (selValid) {
      selectItem(savedIndex, -1);
    } else {
      selectionValid = selValid;
      selectedIndex = savedIndex;
    }
    scrollPosition = savedScroll;
  }

  /**
   * Switches to screen 7 without adding a history entry.
   */
  public final void close() {
    showScreen(7, -1, false);
  }

  /**
   * Shows a screen and records the current one, so the back key can return to it.
   */
  public final void show(int scrId, int p) {
    showScreen(scrId, p, true);
  }

  /**
   * Only a screen already shown is pushed, so the first screen never leaves a -1 entry. Any
   * exception from decoding, onEvent or layout is caught here, and the menu keeps whatever state
   * it reached.
   */
  public final void showScreen(int scrId, int p, boolean hist) {
    try {
      int oldScrId = screenId;
      if ((hist) && (oldScrId != -1)) {
        if (history == null) {
          history = new Stack();
        }
        history.push(new Object[] {
          new Integer(screenId), new Integer(param), new Integer(selectedIndex), tag
        });
      }
      reset();
      screenId = scrId;
      param = p;
      // Screen -1 or a missing record leaves an empty menu with the default style 1, which onEvent
      // and layout still process.
      if ((scrId != -1) && (resourceData[scrId] != null)) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(resourceData[scrId]));
        style = in.readByte();
        readItems(this, in);
      }
      onEvent(this, scrId);
      layout();
    } catch (Exception exc) {
    }
  }

  /**
   * Returns to the previous screen without pushing again, then restores its selection and tag and
   * snaps scrollPosition to the new target; with no history it asks HG to close the menu.
   */
  public final void popState() {
    if ((history != null) && (history.size() > 0)) {
      Object[] entry = (Object[])history.pop();
      showScreen(((Integer)entry[0]).intValue(), ((Integer)entry[1]).intValue(), false);
      selectItem(((Integer)entry[2]).intValue(), -1);
      tag = entry[3];
      scrollPosition = scrollTarget;
    } else {
      HG.closeMenu();
    }
  }

  private boolean hasHistory() {
    if ((history != null) && (history.size() > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Searches the whole history, newest entry first, for an entry of screen 7.
   */
  public final boolean hasCloseEntry() {
    if (history != null) {
      int i = history.size();
      while (--i >= 0) {
        Object[] entry = (Object[])history.elementAt(i);
        if (((Integer)entry[0]).intValue() == 7) {
          return true;
        }
      }
    }
    return false;
  }

  private void setTitle(String newTitle) {
    title = newTitle;
    titleCache = null;
  }
  
  /**
   * A configured left command wins; otherwise icon 1 appears only over a focusable selection, and
   * -1 means drawChrome draws no left key.
   */
  public int getLeftSoftKey() {
    Component selectedItem = getSelectedItem();
    if (leftCommand != -1) {
      return leftCommandIcon;
    } else if ((selectedItem != null) && (selectedItem.focusable)) {
      return 1;
    } else {
      return -1;
    }
  }
  
  /**
   * Icon 2 appears when no right command is set and popState has an entry to restore, matching
   * what handleKey does for key 8.
   */
  public int getRightSoftKey() {
    if (rightCommand != -1) {
      return rightCommandIcon;
    } else if (hasHistory()) {
      return 2;
    } else {
      return -1;
    }
  }

  /**
   * Appends at itemCount, growing the array by four slots when it is full.
   */
  public final void addItem(Component newItem) {
    if (itemCount >= items.length) {
      Component[] tmp = new Component[items.length + 4];
      System.arraycopy(items, 0, tmp, 0, items.length);
      items = tmp;
    }
    items[itemCount] = newItem;
    itemCount += 1;
  }

  /**
   * Shifts items from pos upward by one; with three items and pos 1, items 2 and 1 move to slots 3
   * and 2 and the new item takes slot 1. pos must lie between 0 and itemCount.
   */
  public final void insertItem(Component newItem, int pos) {
    if (itemCount >= items.length) {
      Component[] tmp = new Component[items.length + 4];
      System.arraycopy(items, 0, tmp, 0, items.length);
      items = tmp;
    }
    int i = itemCount++;
    while (i > pos) {
      items[i] = items[--i];
    }
    items[pos] = newItem;
  }

  public final Component getItem(int pos) {
    return items[pos];
  }

  /**
   * Returns null while the selection is invalid or nothing is selected.
   */
  public final Component getSelectedItem() {
    if ((selectionValid) && (selectedIndex >= 0) && (selectedIndex < items.length)) {
      return items[selectedIndex];
    }
    return null;
  }

  /**
   * An item counts as selectable if it takes focus or is taller than a third of the view, so long
   * text can be stepped through by scrolling.
   */
  private boolean isSelectable(int i) {
    if ((items[i].focusable) || (items[i].size > viewHeight / 3)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first selectable item, or the first whose running height passes a third of the
   * view, or 0 when neither is found; sizes 20, 20 and 40 in a 90-pixel view with nothing
   * focusable give index 1, where the total 40 first passes 30.
   */
  private int findTopItem() {
    int h = 0;
    for (int i = 0; i < itemCount; i++) {
      h += items[i].size;
      if ((isSelectable(i)) || (h > viewHeight / 3)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * y is the item's top relative to viewTop, using the same centre-based mapping as drawMenu; any
   * overlap with the view counts as on screen.
   */
  private boolean isItemOnScreen(int i) {
    if ((i < 0) || (i >= itemCount)) {
      return false;
    }
    int y = itemOffsets[i] + viewHeight / 2 - scrollPosition;
    if ((y + items[i].size > 0) && (y < viewHeight)) {
      return true;
    }
    return false;
  }

  /**
   * Clamps i between the top item and a bottom bound found the same way from the end, so leading
   * and trailing non-selectable items that fit in a third of the view are never selected. Before
   * layout only the index is stored. A change re-lays out the old and new items and recomputes
   * offsets in case their sizes changed; arg is the key that caused the move, or -1.
   */
  private void selectItem(int i, int arg) {
    if ((itemCount <= 0) || (i >= itemCount)) {
      return;
    }
    int min = findTopItem();

    int h = 0;
    int m;
    for (m = itemCount - 1; m >= 0; m--) {
      h += items[m].size;
      if ((!isSelectable(m)) && (h <= viewHeight / 3)) {
        continue;
      }
      break;
    }
    int max = m >= 0 ? m : itemCount - 1;
    // -1 passes through unclamped and clears the selection.
    if (i != -1) {
      if (i < min) {
        i = min;
      }
      if (i >= max) {
        i = max;
      }
    }
    if (!layoutDone) {
      selectedIndex = i;
      return;
    }
    Component prevItem = selectedIndex != -1 ? items[selectedIndex] : null;
    Component newItem = i != -1 ? items[i] : null;
    int oldIndex = selectedIndex;
    selectedIndex = i;
    if ((oldIndex != i) || (!selectionValid)) {
      selectionValid = true;
      if (prevItem != null) {
        prevItem.layout();
      }
      if (newItem != null) {
        newItem.layout();
      }
      computeOffsets();
    }
    // A focusable item is centred in the view. A non-focusable item reached from a focusable one
    // gets its top at the view centre, or its bottom when key 2 moves back from the item just
    // below; an item at offset 100 with size 60 then gets target 160.
    if (newItem != null) {
      if (newItem.focusable) {
        setScrollTarget(itemOffsets[i] + newItem.size / 2);
      } else if ((prevItem != null) && (prevItem.focusable)) {
        setScrollTarget(itemOffsets[i]);
        if ((oldIndex == i + 1) && (arg == 2)) {
          setScrollTarget(scrollTarget + newItem.size);
        }
      }
    }
    textCached = false;
  }

  /**
   * Picks an item after the selection became invalid: the old selection if still visible, else the
   * top item if visible, else the last item spanning the view-centre position, else item 0.
   */
  private void focusNearest() {
    if ((selectedIndex != -1) && (isItemOnScreen(selectedIndex))) {
      selectItem(selectedIndex, -1);
      return;
    }
    int i = findTopItem();
    if (isItemOnScreen(i)) {
      selectItem(i, -1);
      return;
    }
    for (int j = itemCount; --j >= 0;) {
      int itemOffsY = itemOffsets[j];
      int itemsEnd = itemOffsY + items[j].size;
      if ((itemOffsY <= scrollPosition) && (itemsEnd >= scrollPosition)) {
        selectItem(j, -1);
        return;
      }
    }
    selectItem(0, -1);
  }

  private boolean activateItem(int i) {
    if ((i < 0) || (i >= itemCount)) {
      return false;
    }
    return items[i].activate();
  }

  /**
   * Clamps to the same range as scrollPosition; the lower bound is applied last, so content
   * shorter than the view pins the target at viewHeight / 2, for example 100 for a 200-pixel view
   * holding 150 pixels.
   */
  private void setScrollTarget(int target) {
    scrollTarget = target;
    if (scrollTarget > contentHeight - viewHeight / 2) {
      scrollTarget = contentHeight - viewHeight / 2;
    }
    if (scrollTarget < viewHeight / 2) {
      scrollTarget = viewHeight / 2;
    }
  }

  /**
   * Called once per frame. A nonzero velocity moves the list and decays by 8/10 each frame, so 20
   * becomes 16, 12, 9, 7, 5, 4, 3, 2, 1 and then 0; otherwise scrollPosition halves its distance
   * to scrollTarget.
   */
  public void updateScroll() {
    if (scrollVelocity != 0) {
      scrollPosition += scrollVelocity;
      scrollVelocity = (scrollVelocity << 3) / 10;
      if (scrollPosition > contentHeight - viewHeight / 2) {
        scrollPosition = contentHeight - viewHeight / 2;
        scrollVelocity = 0;
      }
      if (scrollPosition < viewHeight / 2) {
        scrollPosition = viewHeight / 2;
        scrollVelocity = 0;
      }
      // Scrolling with velocity drops the selection: its item is laid out again and offsets
      // recomputed while it is still selected, then selectionValid is cleared so the next up or
      // down key calls focusNearest.
      if ((selectionValid) && (scrollVelocity != 0)) {
        Component sel = getSelectedItem();
        if (sel != null) {
          sel.layout();
          computeOffsets();
        }
        selectionValid = false;
      }
      scrollTarget = scrollPosition;
      textCached = false;
    } else {
      // delta is taken before the one-pixel steps, so a remaining gap of 1 moves exactly one pixel
      // and delta / 2 adds nothing; from 90 toward 100 the position goes 95, 97, 98, 99, 100.
      // Integer halving alone would stop one pixel short.
      int delta = scrollTarget - scrollPosition;
      if (scrollPosition - scrollTarget == 1) {
        scrollPosition -= 1;
      }
      if (scrollPosition - scrollTarget == -1) {
        scrollPosition += 1;
      }
      scrollPosition += delta / 2;
      if ((scrolling = scrollPosition != scrollTarget)) {
        textCached = false;
      }
    }

    canScrollUp = true;
    canScrollDown = true;
    if (scrollPosition <= viewHeight / 2) {
      canScrollUp = false;
    }
    if ((scrollPosition >= contentHeight - viewHeight / 2) || (viewHeight > contentHeight)) {
      canScrollDown = false;
    }
    // Style 3 returns here, so those screens neither advance HG.elapsed and the Scroller nor fade
    // the background.
    switch (style) {
      case 3:
        return;
    }
    
    HG.elapsed += HG.frameTime;
    Scroller.tick(1000);
    // The fade level drops by an eighth each frame but by at least 1, so 40 goes to 35 and 7 goes
    // to 6.
    if (Scroller.fadeLevel > 0) {
      int dec = Scroller.fadeLevel / 8;
      if (dec <= 0) {
        dec = 1;
      }
      Scroller.fadeLevel -= dec;
    }
  }

  /**
   * Sums item sizes into itemOffsets; sizes 20, 30 and 10 give 0, 20, 50 and a final 60 that
   * becomes contentHeight. itemOffsets must already hold itemCount + 1 slots, as layout allocates
   * them.
   */
  private void computeOffsets() {
    contentHeight = 0;
    for (int i = 0; i < itemCount; i++) {
      Component item = items[i];
      if (item != null) {
        itemOffsets[i] = contentHeight;
        contentHeight += item.size;
      }
    }
    itemOffsets[itemCount] = contentHeight;
  }

  /**
   * The selected item sees the key first and its result seeds consumed; the switch then runs for
   * every key, and some cases overwrite consumed. Key 5 steps forward, 2 steps back, 6 fires, and
   * 7 and 8 run the left and right commands; held stops wrap-around and activation in several
   * cases.
   */
  public boolean handleKey(int key, boolean repeated, boolean held) {
    Component selItem = getSelectedItem();
    boolean consumed = false;
    consumed = (selItem != null) && (selItem.handleKey(key));
    switch (key) {
      case 5:
        if (!selectionValid) {
          focusNearest();
        } else {
          textCached = false;
          if (itemCount != 0) {
            // A focusable selection steps to the next selectable item; if none follows, newSel
            // stays at selectedIndex + 1 and selectItem's bounds clamp it. Past the end it wraps
            // to item 0 and reports the key as consumed.
            if (items[selectedIndex].focusable) {
              if (!held) {
                int newSel = selectedIndex + 1;
                if (newSel < itemCount) {
                  for (int i = newSel; i < itemCount; i++) {
                    if (isSelectable(i)) {
                      newSel = i;
                      break;
                    }
                  }
                }
                if (newSel >= itemCount) {
                  newSel = 0;
                  consumed = true;
                }
                selectItem(newSel, key);
              }
            } else {
              // A non-focusable selection scrolls 16 pixels per press and passes to the next item
              // once the target reaches this item's bottom or the end of the list; on the last
              // item a fresh press wraps to 0, while a held key stays at the bottom.
              scrollTarget += 16;
              if ((scrollTarget >= itemOffsets[(selectedIndex + 1)]) || (scrollTarget > contentHeight - viewHeight / 2)) {
                if (selectedIndex < itemCount - 1) {
                  selectItem(selectedIndex + 1, key);
                } else if (!held) {
                  selectItem(0, key);
                  consumed = true;
                } else {
                  setScrollTarget(contentHeight - viewHeight / 2);
                }
              }
              setScrollTarget(scrollTarget);
            }
          }
        }
        break;
      case 2:
        if (!selectionValid) {
          focusNearest();
        } else {
          textCached = false;
          if (itemCount != 0) {
            if (items[selectedIndex].focusable) {
              if (!held) {
                int newSel = selectedIndex - 1;
                if (newSel >= 0) {
                  // The loop stops before index 0, so item 0 is reached only when newSel starts
                  // there.
                  for (int i = newSel; i > 0; i--) {
                    if (isSelectable(i)) {
                      newSel = i;
                      break;
                    }
                  }
                }
                // Going before the top item wraps to the last one, which selectItem then clamps to
                // its bottom bound.
                if ((newSel < 0) || (newSel < findTopItem())) {
                  newSel = itemCount - 1;
                  consumed = true;
                }
                selectItem(newSel, key);
              }
            } else {
              // Mirror of the downward case: scroll up 16 pixels and move to the previous item
              // once the target passes this item's top or the start of the list.
              scrollTarget -= 16;
              if ((scrollTarget < itemOffsets[selectedIndex]) || (scrollTarget < viewHeight / 2)) {
                if ((selectedIndex > 0) && (selectedIndex > findTopItem())) {
                  selectItem(selectedIndex - 1, key);
                } else if (!held) {
                  selectItem(itemCount - 1, key);
                  consumed = true;
                } else {
                  setScrollTarget(viewHeight / 2);
                }
              }
              setScrollTarget(scrollTarget);
            }
          }
        }
        break;
      case 6:
        // When fireCommand is set, key 6 runs that command instead of activating the selected
        // item.
        if ((fireCommand != -1) && (!held)) {
          HG.runCommand(fireCommand, -1);
          consumed = true;
        } else if ((itemCount != 0) && (!held)) {
          consumed = activateItem(selectedIndex);
        }
        break;
      case 7:
        // A configured left command runs; otherwise the selected item is activated, and an invalid
        // selection passes -1 so activateItem returns false.
        if (leftCommand != -1) {
          HG.runCommand(leftCommand, leftCommandArg);
          consumed = true;
        }
        if (!consumed) {
          int index = selectionValid ? selectedIndex : -1;
          consumed = activateItem(index);
        }
        break;
      case 8:
        // The right command runs if set; otherwise, when history exists, the key goes back one
        // screen.
        if (rightCommand != -1) {
          HG.runCommand(rightCommand, rightCommandArg);
          consumed = true;
        }
        if ((!consumed) && (hasHistory())) {
          consumed = true;
          popState();
        }
        break;
    }
    return consumed;
  }

  /**
   * Draws text for the item currently described by the static draw fields.
   */
  public final void drawTextItem(Graphics g, String text, int anchor, int style, int color, int outline, boolean cached) {
    // The cached path is used only for the current menu while it is not scrolling; the static
    // cache is rebuilt once each time textCached is cleared.
    if ((cached) && (!scrolling) && (HG.currentMenu() == this)) {
      if (!textCached) {
        textCached = true;
        textCache =
          Draw.layoutText(textCache, text, drawX, drawY, drawWidth, drawHeight,
              anchor, style, color, outline);
      }
      Draw.drawText(g, textCache, text);
      Draw.resetClip(g);
    } else {
      // Uncached text is clipped to the item's column and the view's vertical band and drawn on
      // the item's centre line. Anchor bits 4, 8 and 1 have the Graphics LEFT, RIGHT and HCENTER
      // values; a line that fits moves to the right edge or the centre for bit 8 or bit 1.
      g.setClip(drawX, viewTop, drawWidth, viewHeight);
      int x = drawX;
      int y = drawCenterY;
      
      if ((anchor & 4) == 0) {
        if (Draw.textWidth(text, Draw.getFont(2)) < drawWidth) {
          if ((anchor & 8) != 0) {
            x += drawWidth;
          } else if ((anchor & 1) != 0) {
            x += drawWidth / 2;
          }
        } else {
          // too wide: drop centre/right alignment and anchor left
          anchor = anchor & ~9 | 0x4;
        }
      }
      Draw.drawString(g, x, y, text, 2, anchor, style, color, outline);
    }
  }

  /**
   * Centres each line between leftEdge and rightEdge, stepping down by the font-2 line height; the
   * array holds just the one title.
   */
  public final void drawTitle(Graphics g, String title, int style, int color, int outline, int y) {
    String[] lines = new String[1];
    lines[0] = title;
    int lineHeight = Draw.getFontHeight(2);
    int cx = (leftEdge + rightEdge) / 2;
    for (int i = 0; i < lines.length; i++) {
      int cy = y + i * lineHeight;
      Draw.drawString(g, cx, cy, lines[i], 2, 17, style, color, outline);
    }
  }

  public final void drawLines(Graphics g, String[] lines, int font, int align, int color) {
    drawLineRange(g, lines, 0, lines.length, font, align, 0, color, 0);
  }

  /**
   * Draws from line start on, beginning at drawY and stepping by the font's line height. Lines
   * whose bottom is still above viewTop are skipped but still advance the position, and drawing
   * stops once the next line's top passes viewBottom. Bits 1 and 8 of align move x to the centre
   * or right edge of the draw width.
   */
  public final void drawLineRange(Graphics g, String[] lines, int start, int count, int font, int align, int style, int color, int outline) {
    int lineHeight = Draw.getFontHeight(font);
    // The last index drawn is start + count - 1, capped at the array's end.
    int maxLine = start + count;
    if (maxLine > lines.length) {
      maxLine = lines.length;
    }
    int yPos = drawY;
    int xPos = drawX;
    if ((align & 1) != 0) {
      xPos += drawWidth / 2;
    } else if ((align & 8) != 0) {
      xPos += drawWidth;
    }
    for (int i = start; i < maxLine; i++) {
      if (yPos + lineHeight > viewTop) {
        Draw.drawString(g, xPos, yPos, lines[i], font, align, 0, color, 0);
      }
      yPos += lineHeight;
      if (yPos > viewBottom) {
        return;
      }
    }
  }

  /**
   * Reads the entry count, then each entry's type, skips its length byte, and reads as many ints
   * as the type needs. Types 1, 2 and 3 set the title or the left and right soft-key command; the
   * other known types build a component that is appended in record order.
   */
  private static void readItems(Menu menu, DataInputStream in) throws IOException {
    int numItems = in.readByte();
    for (int i = 0; i < numItems; i++) {
      byte type = in.readByte();
      in.readByte();
      Component item = null;
      switch (type) {
        case 1:
          menu.setTitle(Draw.getString(in.readInt()));
          break;
        case 106:
          item = new MultiLineText(in.readInt(), in.readInt(), 
                                   in.readInt(), in.readInt());
          break;
        case 107:
          item = new LocalizedText(in.readInt(), in.readInt(), in.readInt());
          break;
        case 105:
          item = new Icon(in.readInt(), in.readInt());
          break;
        case 101:
          item = new Button(in.readInt(), in.readInt(), in.readInt());
          break;
        case 108:
          // The first value is read as a full int and narrowed to a byte for Slider.
          item = new Slider((byte)in.readInt(), 
                            in.readInt(), in.readInt(), in.readInt(), 
                            in.readInt(), in.readInt());
          break;
        case 110:
          item = new TextLabel(in.readInt(), in.readInt(), in.readInt());
          break;
        case 109:
          item = new Spacer(in.readInt(), in.readInt());
          break;
        case 2:
          menu.leftCommandIcon = in.readInt();
          menu.leftCommand = in.readInt();
          menu.leftCommandArg = in.readInt();
          break;
        case 3:
          menu.rightCommandIcon = in.readInt();
          menu.rightCommand = in.readInt();
          menu.rightCommandArg = in.readInt();
      }
      if (item != null) {
        menu.addItem(item);
      }
    }
  }

  /**
   * Screen-specific changes made after an item list is decoded and before layout.
   */
  private static void onEvent(Menu menu, int scrId) {
    if (moreGames != null) {
      MoreGamesMenu navigator = moreGames;
      // With a configured navigator, screen 7 gets a toggle inserted at index 2, or at 0 when the
      // screen has no items; its second constructor argument depends on whether the navigator is
      // in mode 0.
      if ((menu != null) && (navigator.mode != -1) && ((navigator.url != null) || (navigator.entryCount != 0))) {
        switch (menu.screenId) {
          case 7:
            int pos = menu.itemCount;
            if (pos > 0) {
              pos = 2;
            }
            if (navigator.mode == 0) {
              menu.insertItem(new ToggleButton(navigator.title, 24577), pos);
            } else {
              menu.insertItem(new ToggleButton(navigator.title, 24578), pos);
            }
            break;
        }
        
      }
    }

    switch (scrId) {
      case 11:
        break;

      case 7: {
        MenuHooks.apply(menu);
        if (Draw.getOption() != 0) {
          Draw.setOption(1);
        }
        // MenuState.mode 0 drops the first item by shifting the rest down one slot; this runs
        // after the toggle above is inserted, so that toggle ends up at index 1.
        if (MenuState.mode == 0) {
          menu.itemCount--;
          for (int i = 0; i < menu.itemCount; i++) {
            menu.items[i] = menu.items[(i + 1)];
          }
        }
        break;
      }

      case 12: {
        HG.loadProgress();
        boolean scored = false;
        // Checks levelScores indices 1 to 10; with no positive score the last item is disabled,
        // which requires it to be a Button.
        for (int j = 0; j < 10; j++) {
          if (HG.levelScores[(j + 1)] > 0) {
            scored = true;
          }
        }
        if (!scored) {
          Button button = (Button)menu.items[menu.itemCount - 1];
          button.enabled = false;
        }
        break;
      }

      case 6: {
        String date = "20-12-2010 17:36:01";
        // Inserts a label built from a four-character slice of a fixed string at the top, then the
        // MIDlet-Version application property at index 3, counted after the first insertion.
        menu.insertItem(new TextLabel("(c) " + date.substring(6, 10)), 0);
        String version = HG.instance.getAppProperty("MIDlet-Version");
        menu.insertItem(new TextLabel(version), 3);
      }
    }
  }

  public static void onSpecialKey(int keyCode) {
    switch (keyCode) {
      case 16:
        HG.onAlternateAction();
        break;
      case 15:
        HG.onSpecialAction();
        break;
    }
  }

  /**
   * Fills with background colour 9, then draws the Scroller background at the current fade level.
   */
  public static void drawBackground(Graphics g) {
    Draw.fillBackground(g, Draw.getColor(9));
    Scroller.drawBackground(g, Scroller.fadeLevel);
  }

  /**
   * Paints the cached title, then the frame and panel for the style, then each item in order.
   * Style 4 draws the frame and falls into style 3's panel; style 5 draws the panel and falls into
   * the default frame. The panel is inset on every side by a third of sprite 135's size.
   */
  public static void drawMenu(Graphics g, Menu menu) {
    int titleTop = Draw.spriteHeight(0);
    if (menu.title != null) {
      int width = Draw.screenWidth;
      int height = Draw.getFontHeight(2) + 10;
      int textColor = Draw.getColor(10);
      int outlineColor = Draw.getColor(11);
      if (menu.titleCache == null) {
        menu.titleCache = Draw.layoutText(menu.titleCache, menu.title, 0, titleTop, width, height, 3, 1, textColor, outlineColor);
      }
      Draw.drawText(g, menu.titleCache, menu.title);
      Draw.resetClip(g);
    }
    switch (menu.style) {
      case 4:
        Draw.drawFrame(g, Draw.screenWidth / 2);
        //$FALL-THROUGH$
      case 3:
        Draw.drawPanel(g, menu.leftEdge + Draw.spriteWidth(135) / 3, menu.viewTop + Draw.spriteHeight(135) / 3, menu.viewWidth - (Draw.spriteWidth(135) << 1) / 3, menu.viewHeight - (Draw.spriteHeight(135) << 1) / 3, 135, Draw.getColor(25));
        break;
      case 5:
        Draw.drawPanel(g, menu.leftEdge + Draw.spriteWidth(135) / 3, menu.viewTop + Draw.spriteHeight(135) / 3, menu.viewWidth - (Draw.spriteWidth(135) << 1) / 3, menu.viewHeight - (Draw.spriteHeight(135) << 1) / 3, 135, Draw.getColor(25));
        //$FALL-THROUGH$
      default:
        Draw.drawFrame(g, Draw.screenWidth / 2);
        break;
    }

    // Top of the first item, placed so that content position scrollPosition lands at the view
    // centre. Items whose bottom is above topMargin are skipped, and the loop stops once the
    // running top passes viewBottom.
    int y = menu.viewTop + menu.viewHeight / 2 - menu.scrollPosition;
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    for (int i = 0; i < menu.itemCount; i++) {
      Component item = menu.items[i];
      int size = item.size;
      if (y + size > menu.topMargin) {
        drawX = menu.leftEdge;
        drawY = y;
        drawCenterY = y + size / 2;
        drawWidth = menu.viewWidth;
        drawHeight = size;
        // Each item is clipped to its part inside the view band; drawY 30, size 40 and viewTop 50
        // give a clip from 50 with height 20. clipRect intersects with the current clip, and the
        // saved clip is put back after each paint.
        int clipCY = drawY;
        int clipCH = drawHeight;
        if (clipCY < menu.viewTop) {
          clipCY = menu.viewTop;
          clipCH -= menu.viewTop - drawY;
        }
        if (clipCY + clipCH > menu.viewBottom) {
          clipCH -= clipCY + clipCH - menu.viewBottom;
        }
        g.clipRect(0, clipCY, Draw.screenWidth, clipCH);
        item.paint(g);
        g.setClip(clipX, clipY, clipW, clipH);
      }
      y += size;
      if (y > menu.viewBottom) {
        break;
      }
    }
  }

  /**
   * Draws the scroll arrows just right and left of the centre at the screen bottom when
   * updateScroll allows each direction, then the soft keys unless their icon is -1.
   */
  public static void drawChrome(Graphics g, Menu menu) {
    Draw.resetClip(g);
    int leftSoftKey = menu.getLeftSoftKey();
    int rightSoftKey = menu.getRightSoftKey();
    if (menu.canScrollDown) {
      Draw.drawSprite(g, Draw.screenWidth / 2 + 2, Draw.screenHeight, 2, 6, 36);
    }
    if (menu.canScrollUp) {
      Draw.drawSprite(g, Draw.screenWidth / 2 - 2 - Draw.spriteWidth(2), Draw.screenHeight, 2, 5, 36);
    }
    if (leftSoftKey != -1) {
      Scroller.drawLeftKey(g, leftSoftKey);
    }
    if (rightSoftKey != -1) {
      Scroller.drawRightKey(g, rightSoftKey);
    }
  }

  /**
   * Ten bytes with index 9 set to -1, indices 1 and 8 set to 1, and all others 0.
   */
  public static byte[] defaultSettings() {
    byte[] settings = new byte[10];
    settings[9] = -1;
    settings[6] = 0;
    settings[7] = 0;
    settings[8] = 1;
    settings[1] = 1;
    settings[2] = 0;
    settings[0] = 0;
    return settings;
  }

  /**
   * Reports false whenever no navigator exists.
   */
  public static boolean isMoreGamesActive() {
    return moreGames != null ? moreGamesActive : false;
  }

  /**
   * Creates the navigator by class name and fills it from its configuration. A direct URL gives
   * mode 0; otherwise the numbered game entries are counted, optional operator data, texts and
   * colours are read, and mode becomes 2 at the end. A failed load sets mode -1, and any
   * exception, such as a colour that is not valid hexadecimal, stops setup with mode left as it
   * was.
   */
  public static void initMoreGames() {
    try {
      moreGames = (MoreGamesMenu)Class.forName("app.game.MoreGamesMenu").newInstance();
      if (moreGames != null) {
        MoreGamesMenu navigator = moreGames;
        navigator.props = new Hashtable();
        if (!navigator.loadConfig()) {
          navigator.mode = -1;
          return;
        }
        navigator.title = navigator.fetchProp("moregames.name");
        if (navigator.title == null) {
          navigator.title = Draw.getString(138);
        }
        // The URL comes first from the application property whose key the configuration names,
        // then from the configuration itself.
        navigator.url = Draw.getAppProperty(navigator.fetchProp("moregames.url.jad.key"));
        if (navigator.url == null) {
          navigator.url = navigator.fetchProp("moregames.url");
        }
        if (navigator.url != null) {
          // A direct URL makes mode 0; a non-HTTP URL on a links-only navigator falls
          // through with mode unchanged.
          if ((MoreGamesMenu.isHttpUrl(navigator.url)) || (!navigator.linksOnly)) {
            navigator.mode = 0;
            return;
          }
        } else {
          if ((navigator.fetchProp("moregames.hook.images.and.link") != null) && (navigator.fetchProp("moregames.hook.images.and.link").equals("true"))) {
            navigator.linksOnly = true;
          }
          int i = 0;
          int nonHttpCount = 0;
          // Counts the numbered game entries starting at 1; nonHttpCount counts those whose link is
          // not HTTP while linksOnly.
          while (navigator.getProperty("moregames.game." + ++i + ".name") != null) {
            if ((navigator.linksOnly) && (!MoreGamesMenu.isHttpUrl(navigator.getProperty("moregames.game." + i + ".link")))) {
              nonHttpCount++;
            }
            navigator.entryCount += 1;
          }
          // If every listed game lacks an HTTP link on a links-only navigator, there is nothing to
          // open, so the count is cleared and setup stops.
          if ((nonHttpCount == navigator.entryCount) && (navigator.linksOnly)) {
            navigator.entryCount = 0;
            return;
          }
          // An operator name adds one entry after the games, and drawMoreGames treats index
          // entryCount as that operator page.
          if (navigator.fetchProp("moregames.operator.name") != null) {
            navigator.entryCount += 1;
          }
          if (navigator.fetchProp("moregames.operator.link.jad.key") != null) {
            // The operator link is looked up through the key the configuration names and stored
            // back under moregames.operator.link.
            String link = navigator.fetchProp(navigator.fetchProp("moregames.operator.link.jad.key"));
            if (link != null) {
              navigator.props.put("moregames.operator.link", link);
            }
          }
          if (navigator.fetchProp("moregames.text.visit") != null) {
            navigator.hint = navigator.fetchProp("moregames.text.visit");
          }
          if (navigator.fetchProp("moregames.text.back") != null) {
            navigator.caption = navigator.fetchProp("moregames.text.back");
          }
          if (navigator.fetchProp("moregames.device.platformrequest") != null) {
            navigator.browserAvailable = navigator.fetchProp("moregames.device.platformrequest").equals("true");
          }
          if (navigator.fetchProp("moregames.text.exitapp") != null) {
            navigator.showExitText = true;
          }
          // With linksOnly, currentGame is advanced to the first entry that has a link.
          if (navigator.linksOnly) {
            while (navigator.getGameLink(navigator.currentGame) == null) {
              navigator.currentGame += 1;
            }
          }
          // Each colour is parsed as hexadecimal, with defaults 0 for backgrounds and 16777215 for
          // text; colors holds the game pair, the operator pair, and the pair used on the operator
          // page when no browser is available.
          String bg = navigator.fetchProp("moregames.color.game.bg");
          if (bg != null) {
            navigator.colors[0] = Integer.parseInt(bg, 16);
          } else {
            navigator.colors[0] = 0;
          }
          String desc = navigator.fetchProp("moregames.color.game.desc");
          if (desc != null) {
            navigator.colors[1] = Integer.parseInt(desc, 16);
          } else {
            navigator.colors[1] = 16777215;
          }
          bg = navigator.fetchProp("moregames.color.operator.bg");
          if (bg != null) {
            navigator.colors[2] = Integer.parseInt(bg, 16);
          } else {
            navigator.colors[2] = 0;
          }
          desc = navigator.fetchProp("moregames.color.operator.desc");
          if (desc != null) {
            navigator.colors[3] = Integer.parseInt(desc, 16);
          } else {
            navigator.colors[3] = 16777215;
          }
          bg = navigator.fetchProp("moregames.color.na.bg");
          if (bg != null) {
            navigator.colors[4] = Integer.parseInt(bg, 16);
          } else {
            navigator.colors[4] = 0;
          }
          desc = navigator.fetchProp("moregames.color.na.desc");
          if (desc != null) {
            navigator.colors[5] = Integer.parseInt(desc, 16);
          } else {
            navigator.colors[5] = 16777215;
          }
          navigator.mode = 2;
        }
      }
    } catch (Throwable err) {}
  }

  /**
   * Command 1 opens the navigator URL when it is non-empty and leaves the navigator inactive; any
   * other command lays the navigator out and marks it active.
   */
  public static void moreGamesCommand(int command) {
    if (moreGames != null) {
      MoreGamesMenu navigator = moreGames;
      boolean isActive = true;
      switch (command) {
        case 1:
          isActive = false;
          if ((navigator.url != null) && (navigator.url.length() != 0)) {
            Draw.openUrl(navigator.url);
          }
          break;
        default:
          navigator.layout();
      }
      moreGamesActive = isActive;
    }
  }

  /**
   * Per tick: while there are no lines or scrollDelay is still positive, it counts down by 50;
   * after that the text scrolls one pixel per tick, but only when the lines are taller than the
   * text area.
   */
  public static void moreGamesTick() {
    if (moreGames != null) {
      MoreGamesMenu navigator = moreGames;
      if ((navigator.lines == null) || (navigator.scrollDelay > 0)) {
        navigator.scrollDelay -= 50;
      } else if (navigator.lines.length * Draw.getFontHeight(1) > navigator.textHeight) {
        navigator.scrollPos += 1;
      }
    }
  }

  /**
   * Lays the navigator out again, if one exists.
   */
  public static void moreGamesReset() {
    if (moreGames != null) {
      moreGames.layout();
    }
  }

  /**
   * Paints the navigator page: background and icon, the looping description, then the arrows and
   * the visit and back marks from the icon strip, or text in their place.
   */
  public static void drawMoreGames(Graphics g) {
    if (moreGames != null) {
      MoreGamesMenu navigator = moreGames;
      Draw.resetClip(g);
      Draw.fillBackground(g, navigator.colors[0]);
      g.setColor(navigator.colors[1]);
      if (!navigator.textMode) {
        // The operator page uses the operator colours when a browser is available and the third
        // pair otherwise, with its icon at the bottom right (Graphics BOTTOM | RIGHT); game pages
        // centre the icon 5 pixels from the top.
        if ((navigator.getProperty("moregames.operator.name") != null) && (navigator.currentGame == navigator.entryCount)) {
          if (navigator.browserAvailable) {
            Draw.fillBackground(g, navigator.colors[2]);
            g.setColor(navigator.colors[3]);
          } else {
            Draw.fillBackground(g, navigator.colors[4]);
            g.setColor(navigator.colors[5]);
          }
          if (navigator.gameIcon != null) {
            g.drawImage(navigator.gameIcon, Draw.screenWidth, Draw.screenHeight - navigator.iconHeight, 40);
          }
        }
        else if (navigator.gameIcon != null) {
          g.drawImage(navigator.gameIcon, Draw.screenWidth >> 1, 5, 17);
        }
      }
      if ((navigator.lines != null) && (navigator.lines.length > 0)) {
        // scroll the description lines in a loop, with two blank lines between passes
        int lineHeight = Draw.getFontHeight(1);
        int rowCount = navigator.lines.length + 2;
        // Lines wrap with two blank rows; for example, 3 lines at a 10-pixel height with scrollPos
        // 47 begin at line 4 % 5 = 4, a blank row, drawn 7 pixels above the text top.
        int yPos = navigator.bannerHeight - navigator.scrollPos % lineHeight;
        int line = navigator.scrollPos / lineHeight % rowCount;
        g.setClip(navigator.textX, navigator.bannerHeight, navigator.textWidth, navigator.textHeight);
        g.setFont(Draw.getFont(1));
        for (int i = 0; i < rowCount; i++) {
          if (line < navigator.lines.length) {
            Draw.drawString(g, Draw.screenWidth >> 1, yPos, navigator.lines[line], 1, 17, 0, navigator.colors[1], 0);
          }
          yPos += lineHeight;
          if (++line >= rowCount) {
            line = 0;
          }
        }
      }
      // Visiting is offered for a game that has a link; on the operator page it follows
      // browserAvailable, and text mode without a browser never offers it.
      boolean canVisit = false;
      if (navigator.getProperty("moregames.game." + navigator.currentGame + ".link") != null) {
        canVisit = true;
      }
      if ((navigator.getProperty("moregames.operator.link") != null) && (navigator.currentGame == navigator.entryCount)) {
        if (navigator.browserAvailable) {
          canVisit = true;
        } else {
          canVisit = false;
        }
      }
      if ((navigator.textMode) && (!navigator.browserAvailable)) {
        canVisit = false;
      }
      // When linksOnly, the arrow count is the number of entries that have a link, not the raw entry
      // count.
      int entries = navigator.entryCount;
      if (navigator.linksOnly) {
        entries = 0;
        for (int i = 0; i <= navigator.entryCount; i++) {
          if (navigator.getGameLink(i) != null) {
            entries++;
          }
        }
      }
      // The icon strip holds frames iconWidth wide side by side; drawing it shifted left by k
      // frames inside a one-frame clip shows frame k. The arrows use frames 5 and 4 and appear
      // only with more than one entry outside text mode.
      if ((navigator.iconStrip != null) && (entries > 1) && (navigator.entryCount > 1) && (!navigator.textMode)) {
        g.setClip(0, 0, navigator.iconWidth, Draw.screenHeight);
        g.drawImage(navigator.iconStrip, -(5 * navigator.iconWidth), (Draw.screenHeight >> 1) - (navigator.iconHeight >> 1), 20);
        g.setClip(Draw.screenWidth - navigator.iconWidth, 0, navigator.iconWidth, Draw.screenHeight);
        g.drawImage(navigator.iconStrip, Draw.screenWidth - navigator.iconWidth - (4 * navigator.iconWidth), (Draw.screenHeight >> 1) - (navigator.iconHeight >> 1), 20);
      }
      // Frame 0 marks visiting at the bottom left and frame 1 sits at the bottom right; without a
      // strip, the hint and caption text are drawn at those corners instead.
      if ((canVisit) && (navigator.iconStrip != null)) {
        g.setClip(0, Draw.screenHeight - navigator.iconHeight, navigator.iconWidth, navigator.iconHeight);
        g.drawImage(navigator.iconStrip, 0 * navigator.iconWidth, Draw.screenHeight - navigator.iconHeight, 20);
      }
      else if ((canVisit) && (navigator.iconStrip == null) && (navigator.hint != null)) {
        g.setClip(0, Draw.screenHeight - navigator.iconHeight, Draw.screenWidth, navigator.iconHeight);
        g.drawString(navigator.hint, 0, Draw.screenHeight, 36);
      }
      if (navigator.iconStrip != null) {
        g.setClip(Draw.screenWidth - navigator.iconWidth, Draw.screenHeight - navigator.iconHeight, navigator.iconWidth, navigator.iconHeight);
        g.drawImage(navigator.iconStrip, Draw.screenWidth - navigator.iconWidth - (1 * navigator.iconWidth), Draw.screenHeight - navigator.iconHeight, 20);
      }
      else if ((canVisit) && (navigator.iconStrip == null) && (navigator.hint != null)) {
        g.setClip(0, Draw.screenHeight - navigator.iconHeight, Draw.screenWidth, navigator.iconHeight);
        g.drawString(navigator.caption, Draw.screenWidth, Draw.screenHeight, 40);
      }
    }
  }

  /**
   * Returns whether the key was handled. In text mode key 7 opens the current link when a browser
   * exists and key 8 returns to the page view; otherwise keys 3 and 4 step between entries, 7
   * visits and 8 leaves the navigator.
   */
  public static boolean handleMoreGamesKey(int keyCode) {
    if (moreGames == null) {
      return false;
    }
    MoreGamesMenu navigator = moreGames;
    boolean consumed = false;
    if (navigator.textMode) {
      switch (keyCode) {
        case 7:
          if (navigator.browserAvailable) {
            navigator.openGameLink(navigator.currentGame);
            consumed = true;
          }
          break;
        case 8:
          navigator.textHeight = 0;
          navigator.textWidth = 0;
          navigator.bannerHeight = 0;
          navigator.textX = 0;
          navigator.lines = null;
          navigator.textMode = false;
          navigator.layout();
          consumed = true;
          break;
      }
    } else {
      switch (keyCode) {
        case 3:
          // With linksOnly the loop keeps stepping until getGameLink returns a link for the index
          // just tried; on going below 0, currentGame is set to entryCount + 1 so the next pass,
          // if the loop continues, tries entryCount.
          if (navigator.linksOnly) {
            int i;
            do {
              i = --navigator.currentGame;
              if (i >= 0) continue;
              navigator.currentGame = navigator.entryCount + 1;
            }
            while (navigator.getGameLink(i) == null);
          } else {
            // Without linksOnly, entries 1 to entryCount cycle and 0 is skipped.
            if (navigator.currentGame > 1) {
              navigator.currentGame -= 1;
            } else {
              navigator.currentGame = navigator.entryCount;
            }
          }
          navigator.layout();
          consumed = true;
          break;
        case 4:
          // Forward mirror: past entryCount, currentGame resets to 0 so the next pass tries entry
          // 1.
          if (navigator.linksOnly) {
            int i;
            do
            {
              i = ++navigator.currentGame;
              if (i <= navigator.entryCount) continue;
              navigator.currentGame = 0;
            }
            while (navigator.getGameLink(i) == null);
          } else {
            // Entries 1 to entryCount cycle, wrapping from the last back to 1.
            if (navigator.currentGame < navigator.entryCount) {
              navigator.currentGame += 1;
            } else {
              navigator.currentGame = 1;
            }
          }
          navigator.layout();
          consumed = true;
          break;
        case 7:
          // With a browser, the exit text is shown first when configured, otherwise the current
          // link opens; without one, the no-browser message is shown, except on the operator page
          // or when the operator is the only entry, where the key is simply consumed.
          if (navigator.entryCount > 0) {
            if ((navigator.getProperty("moregames.operator.name") != null) && (navigator.entryCount == 1)) {
              if (navigator.browserAvailable) {
                if (navigator.showExitText) {
                  navigator.showMessage(navigator.getProperty("moregames.text.exitapp"));
                } else {
                  navigator.openGameLink(navigator.currentGame);
                }
              } else {
                consumed = true;
                break;
              }
            } else if (navigator.browserAvailable) {
              if (navigator.showExitText) {
                navigator.showMessage(navigator.getProperty("moregames.text.exitapp"));
              } else {
                navigator.openGameLink(navigator.currentGame);
              }
            } else {
              if ((navigator.getProperty("moregames.operator.name") != null) && (navigator.entryCount == navigator.currentGame)) {
                consumed = true;
                break;
              }
              navigator.showMessage(navigator.getProperty("moregames.text.nobrowser"));
            }
          }
          consumed = true;
          break;
        case 8:
          // Leaving drops the loaded images and clears moreGamesActive.
          if (moreGames != null) {
            moreGames.gameIcon = null;
            moreGames.iconStrip = null;
          }
          moreGamesActive = false;
          consumed = true;
      }
    }
    if ((!consumed) && (moreGames != null) && (keyCode == 8) && (moreGamesActive)) {
      moreGamesActive = false;
      consumed = true;
    }
    return consumed;
  }
}
