/*
 * Lays out and runs a scrollable form on the controller's canvas. Callers append labels, links,
 * images, text fields, choice lists, combo fields, radio buttons and spacers, and each one gets an
 * absolute y as it is added, row by row. paint runs every frame: it draws the widgets shifted by
 * scrollY, then reads the shared StringUtil key state to move focus, edit text or act through the
 * MapScreen controller. A pop-up menu, a suggestion list for combo fields and a yes/no confirm box
 * are layers selected by menuOpen, suggestionMode and messageVisible. Touches are matched against
 * Region lists filled while drawing and replayed as key presses on the game host, and LCDUI List
 * and TextBox screens report back through commandAction.
 */
package unnamed;

import unnamed.MapScreen.GameCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener so that the List and TextBox it puts on the Display report to
 * commandAction, which hands the display back to the controller's game host.
 */
public final class ListScreen implements CommandListener {
    /**
     * Compared by string in buildMenu, scheduleDetailMessage, drawLink, activateItem and
     * runMenuCommand to choose per-screen behaviour; the value "foundpoi" also turns on the
     * one-time hint in the constructor.
     */
    public String screenId;
    private Image radioOff;
    private Image radioOn;
    private Image arrowImage;
    private Image scrollUpImage;
    private Image scrollDownImage;
    /**
     * The priority only orders commands of the same type.
     */
    private static final Command cmdOk = new Command("Ok", Command.OK, 1);
    /**
     * These command objects are static, so every instance shares them; commandAction tells them
     * apart by reference identity.
     */
    private static final Command cmdSelect = new Command("Select", Command.ITEM, 1);
    private static final Command cmdClear = new Command("Clear", Command.SCREEN, 1);
    private static final Command cmdBack = new Command("Back", Command.BACK, 3);
    /**
     * Read only by hasParent in this class.
     */
    public ListScreen parent;
    public MapScreen controller;
    /**
     * Form rectangle on screen. Item y values are stored in absolute screen coordinates inside it,
     * and scrollY is added only when drawing and hit testing.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    /**
     * 1 means fill with bgColor; any other value draws Resources.background instead. The
     * constructor sets 1 through setBackground.
     */
    private int bgMode;
    private int bgColor;
    /**
     * paint repaints the form or menu only while this is true. It is left set while a text or
     * combo field has focus so that the blinking cursor keeps being drawn.
     */
    private boolean needsRedraw;
    private boolean showFoundHint;
    public TextBox textBox;
    public List choiceList;
    /**
     * Widgets in insertion order. Each index matches the same index in hitAreas, and the focused
     * widget is the first one whose active flag is set.
     */
    private Vector items;
    /**
     * Added to every item y when drawing. It starts at 0, moveDown only decreases it and moveUp
     * clamps it at 0, so it stays at or below zero.
     */
    private int scrollY;
    public int topPadding = 2;
    public int sidePadding = 2;
    public Font font;
    public int selectedColor;
    public int menuTextColor;
    private boolean menuOpen;
    private Vector menuItems;
    public int selectedMenu;
    public int menuX;
    public int menuHeight;
    public int menuWidth;
    /**
     * x just past the last widget added. A position of -4 chains the next widget after it with a
     * small gap, and a position of -1 resets it.
     */
    private int nextX;
    /**
     * Height of the tallest widget on the current row. When a new row starts it is added to itemY
     * and reset.
     */
    private int rowHeight;
    /**
     * y at which the current row starts. It begins at areaY and only grows as rows are added.
     */
    private int itemY;
    private long messageTime;
    /**
     * Set by scheduleDetailMessage together with messageTime. paint shows the focused item's full
     * caption once 2000 ms have passed and then clears it.
     */
    private boolean messagePending;
    /**
     * Key-driven edit buffer for the focused field. Its label holds the field's item index as a
     * decimal string, and that is how drawTextField, handleKeys and beginEdit tell whether focus
     * has moved to a different field and a new buffer is needed.
     */
    public TextInput pendingEdit;
    /**
     * True while key presses are being fed into pendingEdit. paint clears it when focus is not on
     * a text field and no suggestion list is open.
     */
    public boolean editing;
    /**
     * Matching combo entries rebuilt by filterSuggestions. suggestionSelected is an absolute index
     * into this list.
     */
    private Vector suggestions;
    private int suggestionSelected;
    // index range of the rows drawn with alternating stripes
    private int stripeStart;
    /**
     * Together with stripeStart this is a half-open range of item indexes, or -1 when unset, and
     * it is filled by markStripeStart and markStripeEnd.
     */
    private int stripeEnd;
    /**
     * Index of the first suggestion drawn. At most five rows show at once.
     */
    private int suggestionScroll;
    private int suggestionHeight;
    private int suggestionY;
    private boolean suggestionMode;
    /**
     * Set when an edit starts on non-empty text. The next typed key or delete then empties the
     * buffer first, so the whole old text is replaced.
     */
    private boolean textSelected;
    private String messageText;
    private String[] messageLines;
    private boolean messageVisible;
    private int messageHeight;
    /**
     * 101 deletes the focused favorite and 102 deletes all favorites when the confirm box is
     * accepted.
     */
    private int messageAction;
    /**
     * One entry per widget, null for spacers and labels. Positions include the scrollY at build
     * time, so moveFocus rebuilds the list after each move.
     */
    public Vector hitAreas;
    /**
     * Three regions in a fixed order, left, middle and right; pointerPressed maps index 0, 1 and 2
     * to the left soft key, fire and the right soft key.
     */
    public Vector softKeyAreas;
    /**
     * Filled while the menu is drawn, one row region per entry in the same order, and reset to
     * null whenever the menu closes.
     */
    private Vector menuHits;
    private Vector suggestionHits;
    private Region scrollUpArea;
    private Region scrollDownArea;
    /**
     * Set when a touch lands on a suggestion scroll arrow. handleSuggestionKeys then skips
     * clearing the key, and pointerReleased clears both flags.
     */
    private boolean upHeld;
    private boolean downHeld;
    /**
     * Up and down arrow regions for touch screens, built once on the first soft-key draw.
     */
    private Vector directionHits;

    /**
     * Starts with an empty layout whose first row is at areaY, and loads the arrow, radio and
     * scroll images. hitAreas is left null so that the first paint builds it.
     */
    public ListScreen(MapScreen controller, String id, int x, int y, int width, int height) {
        this.hitAreas = null;
        this.softKeyAreas = null;
        this.menuHits = null;
        this.suggestionHits = null;
        this.scrollDownArea = null;
        this.upHeld = false;
        this.downHeld = false;
        this.directionHits = null;
        this.font = Resources.smallFont;
        this.selectedColor = 16777215;
        this.menuTextColor = 0;
        this.screenId = id;
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
        this.arrowImage = StringUtil.loadImage("/listArrow.png");
        this.radioOff = StringUtil.loadImage("/radio0.png");
        this.radioOn = StringUtil.loadImage("/radio1.png");
        this.scrollDownImage = StringUtil.loadImage("/scrollDown.png");
        this.scrollUpImage = StringUtil.loadImage("/scrollUp.png");
        this.items = new Vector();
        this.scrollY = 0;
        this.rowHeight = 0;
        this.itemY = this.areaY;
        this.needsRedraw = true;
        this.bgMode = 0;
        this.stripeStart = -1;
        this.stripeEnd = -1;
        this.controller = controller;
        this.messagePending = false;
        this.showFoundHint = false;
        // The found-places screen shows a one-time hint on its first repaint if it has any links.
        if (this.screenId.equals("foundpoi")) {
            this.showFoundHint = true;
        }
        this.suggestionMode = false;
        this.suggestionHits = null;
        this.scrollUpArea = null;
        this.scrollDownArea = null;
        this.setBackground(16777215);
        this.hitAreas = null;
        // This runs after controller is assigned because the soft-key regions are placed using
        // controller.bottomBarHeight.
        this.buildSoftKeyAreas();
    }

    /**
     * Switches painting to a solid fill in the given colour instead of the background image.
     */
    private void setBackground(final int color) {
        this.bgMode = 1;
        this.bgColor = color;
    }

    /**
     * Rebuilds the pop-up menu for the current screen, the selected item's type and the
     * controller's routeStep. States 1 and 2 are the start and destination picking modes. Each
     * entry carries a code that runMenuCommand acts on.
     */
    private void buildMenu() {
        this.menuItems = new Vector();
        this.selectedMenu = 0;
        // -1 when no widget is focused; 3 is a link.
        final int type = this.selectedType();
        if (this.screenId.equals("foundpoi") || this.screenId.equals("favorites")) {
            // Only a focused link gets the pick or show entries; on these two screens no other
            // widget type adds an entry here.
            if (type == 3) {
                if (this.controller.routeStep == 1) {
                    this.menuItems.addElement(new ItemInfo("Seç(Başlangıç)", 15));
                    this.menuItems.addElement(new ItemInfo("Tarifi İptal Et", 16));
                } else if (this.controller.routeStep == 2) {
                    this.menuItems.addElement(new ItemInfo("Seç(Varış)", 15));
                    this.menuItems.addElement(new ItemInfo("Tarifi İptal Et", 16));
                } else {
                    this.menuItems.addElement(new ItemInfo("Haritada Göster", 1));
                    if (this.screenId.equals("foundpoi")) {
                        this.menuItems.addElement(new ItemInfo("Ayrıntı", 2));
                    }
                }
            }
        } else if (type == 3) {
            this.menuItems.addElement(new ItemInfo("Seç", 4));
        }
        // During start or destination picking, code 1 is added for every screen and return-to-map
        // is left out. Otherwise a focused favorites link also gets rename (7), delete (5) and
        // delete all (6), and every screen gets return to map (3).
        if (this.controller.routeStep == 1 || this.controller.routeStep == 2) {
            this.menuItems.addElement(new ItemInfo("Haritada Göster", 1));
        } else {
            if (this.screenId.equals("favorites") && type == 3) {
                this.menuItems.addElement(new ItemInfo("Favori İsmi Değiştir", 7));
                this.menuItems.addElement(new ItemInfo("Favoriyi Sil", 5));
                this.menuItems.addElement(new ItemInfo("Tüm Favorileri Sil", 6));
            }
            this.menuItems.addElement(new ItemInfo("Haritaya Dön", 3));
        }
        // Back (0) and exit (-1) end every menu, so the size check below always passes.
        this.menuItems.addElement(new ItemInfo("Geri", 0));
        this.menuItems.addElement(new ItemInfo("Çıkış", -1));
        if (this.menuItems.size() != 0) {
            // Each row takes topPadding plus one line height, and one more topPadding sits at the
            // top. Example: topPadding 2, line height 12 and 4 entries give 2 + 4 * 14 = 58.
            this.menuHeight = this.topPadding + this.menuItems.size() * (this.topPadding + StringUtil.lineHeight());
            final String[] labels = new String[this.menuItems.size()];
            for (int i = 0; i < labels.length; ++i) {
                labels[i] = ((ItemInfo)this.menuItems.elementAt(i)).label;
            }
            // Measured on the longest label followed by the map icon's width written as digits,
            // plus both side paddings and 2 pixels, with a floor of 80 pixels.
            this.menuWidth = this.sidePadding * 2 + 2 + StringUtil.textWidth(new StringBuffer(String.valueOf(labels[StringUtil.longestIndex(labels)])).append(this.controller.showOnMapSmallImage.getWidth()).toString());
            if (this.menuWidth < 80) {
                this.menuWidth = 80;
            }
        }
        // The menu is anchored at the left edge; drawMenu and the menu hit regions both start at
        // menuX.
        this.menuX = 0;
    }

    /**
     * One frame of the screen: fire any due detail message, repaint the menu or form when needed,
     * then either run the confirm box or dispatch keys, and finally copy the edit buffer into the
     * focused caption.
     */
    public final void paint(final Graphics graphics) {
        // Uses the focused item at the moment the delay expires. If focus has moved since the
        // message was scheduled, the newly focused item's caption is shown.
        if (this.messagePending && System.currentTimeMillis() - this.messageTime >= 2000L) {
            Widget item = this.selectedItem();
            String message = item.caption;
            // The hint goes on a second line after a fixed prefix.
            if (item.hint != null) {
                message = new StringBuffer(String.valueOf(message)).append("\nTür:").append(item.hint).toString();
            }
            this.controller.showMessage(message, 4);
            this.messagePending = false;
        }
        if (this.needsRedraw) {
            if (this.menuOpen) {
                this.drawMenu(graphics);
            } else {
                // Null only before the first paint, because moveFocus rebuilds the list after
                // every move.
                if (this.hitAreas == null) {
                    this.buildHitAreas();
                }
                // The flag is cleared right after, so the hint appears at most once per screen
                // even when there are no links.
                if (this.showFoundHint && this.hasLinks()) {
                    this.controller.showMessage("Aradığınız bilgiyi bulamadığınızda ya da daha fazla sonuç için Detaylı Arama'yı kullanabilirsiniz.", 4);
                }
                this.showFoundHint = false;
                // The clip leaves out the bottom bar except for one pixel row, so items scrolled
                // under the bar are not drawn over it.
                graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight - this.controller.bottomBarHeight + 1);
                if (this.bgMode == 1) {
                    graphics.setColor(this.bgColor);
                    graphics.fillRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight - this.controller.bottomBarHeight);
                } else {
                    graphics.drawImage(Resources.background, this.areaX, this.areaY, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setFont(Resources.smallFont);
                int stripeIndex = this.stripeStart;
                for (int i = 0; i < this.items.size(); ++i) {
                    final Widget item = (Widget)this.items.elementAt(i);
                    // stripeEnd is exclusive. Spacers (mode 0) are skipped, so they do not change
                    // the alternation.
                    if (item.mode != 0 && this.stripeStart != -1 && i >= this.stripeStart && i < this.stripeEnd) {
                        // The colour alternates by the count of striped rows drawn so far.
                        // Example: stripeStart 3, item 4 a spacer: item 3 uses the first colour,
                        // item 5 the second.
                        if ((stripeIndex - this.stripeStart) % 2 == 0) {
                            graphics.setColor(8890047);
                        } else {
                            graphics.setColor(16777215);
                        }
                        // A focused row overrides the stripe colour.
                        if (item.active) {
                            graphics.setColor(720684);
                        }
                        graphics.fillRect(this.areaX, item.y + this.scrollY, this.areaWidth, item.height);
                        ++stripeIndex;
                    }
                    // Spacers (mode 0) draw nothing. Every other mode goes to its own draw method,
                    // and an unknown mode draws nothing.
                    if (item.mode != 0) {
                        if (item.mode == 1) {
                            this.drawLabel(item, graphics);
                        } else if (item.mode == 7) {
                            this.drawImageItem(item, graphics);
                        } else if (item.mode == 3) {
                            this.drawLink(item, graphics);
                        } else if (item.mode == 2) {
                            this.drawTextField(item, graphics);
                        } else if (item.mode == 4) {
                            this.drawChoice(item, graphics);
                        } else if (item.mode == 6) {
                            this.drawComboField(item, graphics);
                        } else if (item.mode == 5) {
                            this.drawRadio(item, graphics);
                        }
                    }
                }
                final Widget activeItem;
                // The suggestion pop-up is drawn last so it covers the rows beneath it.
                if ((activeItem = this.selectedItem()).active && this.suggestionMode) {
                    this.drawSuggestions(activeItem, graphics);
                }
                // The clip is reset to the full screen so that the soft-key bar, which lies
                // outside the form clip, can be drawn.
                graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
                this.drawSoftKeys(graphics);
            }

            // Text and combo fields keep needsRedraw set so their cursor keeps blinking; other
            // widgets stop repainting until something changes.
            if (this.selectedItem().mode != 2 && this.selectedItem().mode != 6) {
                this.needsRedraw = false;
            }
        }
        // While the confirm box shows, it takes all keys and no form or menu keys are handled.
        if (this.messageVisible) {
            this.drawConfirm(graphics);
            return;
        }
        if (this.menuOpen) {
            this.handleMenuKeys();
        } else {
            this.handleKeys();
        }
        // Moving off a text field ends editing unless the suggestion list of a combo field is
        // open.
        if (this.selectedItem().mode != 2 && !this.suggestionMode) {
            this.editing = false;
        }
        // On touch devices the suggestion list edits the caption directly, so the buffer is not
        // copied while it is open. Otherwise commitIfExpired runs first and the preview replaces
        // the caption only when it differs, refiltering the suggestions as the text changes.
        if ((!this.suggestionMode || !this.controller.getGameHost().hasPointerEvents()) && this.editing) {
            this.pendingEdit.commitIfExpired();
            if (!this.pendingEdit.getPreview().equals(this.selectedItem().caption)) {
                this.selectedItem().caption = this.pendingEdit.getPreview();
                if (this.suggestionMode) {
                    this.filterSuggestions();
                }
            }
        }
    }

    /**
     * Draws the bottom bar: the left and right labels, then on key devices a middle label for
     * selectable types, or on touch devices the up and down arrows.
     */
    private void drawSoftKeys(final Graphics graphics) {
        graphics.drawImage(this.controller.menuBarImage, 0, Resources.screenHeight - this.controller.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
        StringUtil.setFontStyle(1);
        graphics.setFont(this.font);
        final int selectedType;
        // With a combo's suggestion list open, only the right label is drawn, because the left
        // soft key then commits the suggestion.
        if ((selectedType = this.selectedType()) == 6 && this.suggestionMode) {
            // The y value is the bottom of the text, centred in the bar.
            StringUtil.drawText(graphics, "Geri", Resources.screenWidth - 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            StringUtil.drawText(graphics, "Menü", 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
            StringUtil.drawText(graphics, "Geri", Resources.screenWidth - 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // Key devices show the middle label for links, choices and radios, for combo fields only
        // while suggestions are open, and never for text fields.
        if (!this.controller.getGameHost().hasPointerEvents()) {
            if (selectedType != 3 && selectedType != 4 && selectedType != 6 && selectedType != 5) {
                return;
            }
            if (selectedType != 6) {
                StringUtil.drawText(graphics, "Seç", Resources.screenWidth / 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            if (!this.suggestionMode) {
                return;
            }
            StringUtil.drawText(graphics, "Seç", Resources.screenWidth / 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            // The two icons sit on either side of the screen centre, 2 pixels apart.
            graphics.drawImage(this.controller.arrowUpImage, Resources.screenWidth / 2 - 2, Resources.screenHeight - this.controller.bottomBarHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            graphics.drawImage(this.controller.arrowDownImage, Resources.screenWidth / 2 + 2, Resources.screenHeight - this.controller.bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            // Built once from the first draw, and both regions use the up image's size.
            if (this.directionHits == null) {
                (this.directionHits = new Vector()).addElement(new Region(Resources.screenWidth / 2 - 2, Resources.screenHeight - this.controller.bottomBarHeight / 2, this.controller.arrowUpImage.getWidth(), this.controller.arrowUpImage.getHeight(), Graphics.RIGHT | Graphics.VCENTER));
                this.directionHits.addElement(new Region(Resources.screenWidth / 2 + 2, Resources.screenHeight - this.controller.bottomBarHeight / 2, this.controller.arrowUpImage.getWidth(), this.controller.arrowUpImage.getHeight(), Graphics.LEFT | Graphics.VCENTER));
            }
        }
    }

    /**
     * Draws the pop-up menu above the bottom bar, highlights the selected row and registers touch
     * regions for the rows.
     */
    private void drawMenu(final Graphics graphics) {
        // The clip covers the menu plus 5 pixels above it. The background image is shifted left so
        // that its right edge ends at menuX + menuWidth.
        graphics.setClip(0, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight - 5, Resources.screenWidth, this.menuHeight + 5);
        graphics.drawImage(this.controller.menuBackImage, this.menuX - (this.controller.menuBackImage.getWidth() - this.menuWidth), Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight - 5, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(Resources.smallFont);
        StringUtil.setFontStyle(2);
        for (int i = 0; i < this.menuItems.size(); ++i) {
            graphics.setColor(this.menuTextColor);
            if (!((ItemInfo)this.menuItems.elementAt(i)).active) {
                graphics.setColor(14737523);
            }
            if (this.selectedMenu == i) {
                graphics.setColor(12044759);
                graphics.fillRect(this.menuX, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight + this.topPadding + i * (this.topPadding + StringUtil.lineHeight()), this.menuWidth - this.sidePadding - 2, StringUtil.lineHeight());
                if (((ItemInfo)this.menuItems.elementAt(i)).active) {
                    graphics.setColor(this.selectedColor);
                } else {
                    graphics.setColor(14737523);
                }
            }
            // Regions are added only until there is one per entry, so later frames do not
            // duplicate them, and the list index equals the menu index.
            if (this.menuHits == null) {
                this.menuHits = new Vector();
            }
            if (this.menuHits != null && this.menuHits.size() < this.menuItems.size()) {
                this.menuHits.addElement(new Region(this.menuX, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight + this.topPadding + i * (this.topPadding + StringUtil.lineHeight()), this.menuWidth - this.sidePadding - 2, StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
            }
            final String label = ((ItemInfo)this.menuItems.elementAt(i)).label;
            graphics.setFont(this.font);
            graphics.setColor(255);
            StringUtil.drawText(graphics, label, this.menuX + this.sidePadding, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight + this.topPadding + i * (this.topPadding + StringUtil.lineHeight()), Graphics.LEFT | Graphics.TOP);
            // Code 2 gets the detail icon and code 1 the map icon, both right-aligned and
            // vertically centred on the row.
            if (((ItemInfo)this.menuItems.elementAt(i)).code == 2) {
                // Both icons are centred vertically using the map icon's height.
                graphics.drawImage(this.controller.detailSmallImage, this.menuX + this.menuWidth - this.sidePadding, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight + this.topPadding + i * (this.topPadding + StringUtil.lineHeight()) + StringUtil.lineHeight() / 2 - this.controller.showOnMapSmallImage.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
            } else if (((ItemInfo)this.menuItems.elementAt(i)).code == 1) {
                graphics.drawImage(this.controller.showOnMapSmallImage, this.menuX + this.menuWidth - this.sidePadding, Resources.screenHeight - this.controller.bottomBarHeight - this.menuHeight + this.topPadding + i * (this.topPadding + StringUtil.lineHeight()) + StringUtil.lineHeight() / 2 - this.controller.showOnMapSmallImage.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
            }
        }
        graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
        // The bar is redrawn after the clip is restored, with close and select labels for the
        // menu.
        graphics.drawImage(this.controller.menuBarImage, 0, Resources.screenHeight - this.controller.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(Resources.smallFont);
        StringUtil.setFontStyle(1);
        StringUtil.drawText(graphics, "Kapat", 1, Resources.screenHeight - this.controller.bottomBarHeight + (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        StringUtil.drawText(graphics, "Seç", Resources.screenWidth / 2, Resources.screenHeight - this.controller.bottomBarHeight + (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }

    // Shows the full caption after a delay when the link carries a hint or its caption does not fit.
    private void scheduleDetailMessage(final Widget item) {
        // Only links on the found-places screen can get the delayed message. Anywhere else, and on
        // a link that needs none, any pending message is cancelled.
        if (this.screenId.equals("foundpoi") && item.mode == 3) {
            int pixelX = 0;
            if (item.xMode == -1) {
                pixelX = this.areaX + item.offsetX;
            } else if (item.xMode == -2) {
                pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
            }
            // A non-blank hint always schedules the message, whatever the width.
            if (item.hint != null && item.hint.trim().length() != 0) {
                this.messagePending = true;
                this.messageTime = System.currentTimeMillis();
                return;
            }
            // Room from the link's left edge to the screen edge, less the category icon and a
            // 1-pixel gap. Example: screen 240, x 20, icon 16 leaves 203, so a 210-pixel caption
            // schedules the message.
            int available = Resources.screenWidth - pixelX;
            if (item.kind != -1) {
                available = Resources.screenWidth - pixelX - MapPoint.iconFor((short)0, item.kind).getWidth() - 1;
            }
            if (StringUtil.textWidth(item.caption) > available) {
                this.messagePending = true;
                this.messageTime = System.currentTimeMillis();
                return;
            }
            // The link fits and has no hint, so any pending message from the previous focus is
            // dropped.
            this.messagePending = false;
        } else {
            this.messagePending = false;
        }
    }

    /**
     * Draws a link either as a button image with centred text (button) or as a line of text, with an
     * optional category icon to the left. Text that does not fit is cut and ends with a dot.
     */
    private void drawLink(final Widget item, final Graphics graphics) {
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        }
        // A focused button uses the second background image. A focused text link gets an outline 2
        // pixels wider on each side, except on the found-places screen.
        if (item.active) {
            if (item.button) {
                graphics.drawImage(this.controller.linkBack2Image, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
            } else if (!this.screenId.equals("foundpoi") || this.screenId.equals("favorites")) {
                graphics.setColor(16711680);
                graphics.drawRect(pixelX - 2, item.y + this.scrollY, item.getWidth() + 4, item.height);
            }
        } else if (item.button) {
            graphics.drawImage(this.controller.linkBackImage, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(1718903);
        StringUtil.setFontStyle(1);
        // Style 1 by default, 0 on the result and favorites screens, and 2 for text links
        // elsewhere.
        if (this.screenId.equals("foundpoi") || this.screenId.equals("favorites")) {
            StringUtil.setFontStyle(0);
        }
        else if (!item.button) {
            StringUtil.setFontStyle(2);
        }
        if (item.button) {
            // The text is centred on the button and placed vertically in the middle of the row.
            StringUtil.drawText(graphics, item.caption, pixelX + item.getWidth() / 2, item.y + (item.height - StringUtil.lineHeight()) / 2 + this.scrollY, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // The same available width as in scheduleDetailMessage, so the cut-off here matches the
        // case that triggers the delayed full-caption message.
        int width = Resources.screenWidth - pixelX;
        if (item.kind != -1) {
            width = Resources.screenWidth - pixelX - MapPoint.iconFor((short)0, item.kind).getWidth() - 1;
        }
        String caption = item.caption;
        // Finds the first prefix that reaches the width and keeps one character fewer plus a dot.
        // Example: if the first 8 characters reach the width, the first 7 are drawn followed by
        // ".".
        if (StringUtil.textWidth(caption) > width) {
            for (int i = 1; i < caption.length(); ++i) {
                if (StringUtil.textWidth(caption.substring(0, i)) >= width) {
                    caption = new StringBuffer(String.valueOf(caption.substring(0, i - 1))).append(".").toString();
                    break;
                }
            }
        }
        // The icon goes to the left of pixelX with a 1-pixel gap, vertically aligned with the
        // text.
        if (item.kind != -1) {
            graphics.drawImage(MapPoint.iconFor((short)0, item.kind), pixelX - 1 - MapPoint.iconFor((short)0, item.kind).getWidth(), item.y + (item.height - StringUtil.lineHeight()) / 2 + this.scrollY, Graphics.LEFT | Graphics.TOP);
        }
        StringUtil.drawText(graphics, caption, pixelX, item.y + (item.height - StringUtil.lineHeight()) / 2 + this.scrollY, Graphics.LEFT | Graphics.TOP);
    }

    private void drawLabel(final Widget item, final Graphics graphics) {
        graphics.setColor(1718903);
        // The item's fontStyle field is used as the font style unless the default style is set.
        if (item.defaultStyle) {
            StringUtil.setFontStyle(2);
        } else {
            StringUtil.setFontStyle(item.fontStyle);
        }
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        }
        // Wrapped lines from addLabel are spaced by line height plus 2; centred labels centre each
        // line on the middle of the area.
        if (item.lines != null) {
            for (int i = 0; i < item.lines.length; ++i) {
                if (item.xMode == -2) {
                    StringUtil.drawText(graphics, item.lines[i], this.areaX + this.areaWidth / 2, item.y + i * (StringUtil.lineHeight() + 2) + this.scrollY, Graphics.HCENTER | Graphics.TOP);
                }
                else {
                    StringUtil.drawText(graphics, item.lines[i], pixelX, item.y + i * (StringUtil.lineHeight() + 2) + this.scrollY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        else {
            StringUtil.drawText(graphics, item.caption, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawImageItem(final Widget item, final Graphics graphics) {
        int pixelX = 0;
        // -4 is placed like -1, from areaX plus the stored offset.
        if (item.xMode == -1 || item.xMode == -4) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        }
        graphics.drawImage(item.icon, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a text field box of width fieldWidth, with a caption that scrolls left to keep the end
     * visible, a box around the multi-tap character waiting to be confirmed, and a blinking
     * cursor. Without touch input, focusing the field starts an edit buffer for it.
     */
    private void drawTextField(final Widget item, final Graphics graphics) {
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            // Centring uses the field width fieldWidth, not getWidth.
            pixelX = this.areaX + this.areaWidth / 2 - item.fieldWidth / 2;
        }
        // On key devices, focusing this field starts a new buffer from its caption when none is
        // active or the active one belongs to another item index. needsRedraw is set so the next
        // frame shows the new state.
        if (item.active && !this.controller.getGameHost().hasPointerEvents() && (!this.editing || (this.editing && this.pendingEdit != null && !this.pendingEdit.label.equals(new StringBuffer().append(this.selectedIndex()).toString())))) {
            this.editing = true;
            this.controller.showMessage("Silmek için: #", 3);
            // A NUMERIC field's constraints pick the digit mode for the TextInput. Any other
            // value uses the multi-tap mode.
            if ((item.constraints & TextField.NUMERIC) != 0x0) {
                this.pendingEdit = new TextInput(0, 1, new StringBuffer().append(this.selectedIndex()).toString(), item.caption);
            } else {
                this.pendingEdit = new TextInput(1, 1, new StringBuffer().append(this.selectedIndex()).toString(), item.caption);
            }
            this.needsRedraw = true;
        }
        if (item.active) {
            graphics.setColor(-1);
        } else {
            graphics.setColor(13558515);
        }
        // The fill is one pixel right of the outline and line height plus 2 tall, so the outline
        // encloses it.
        graphics.fillRect(pixelX + 1, item.y + this.scrollY, item.fieldWidth, StringUtil.lineHeight() + 2);
        if (item.active) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(0);
        }
        graphics.drawRect(pixelX, item.y + this.scrollY, item.fieldWidth + 1, StringUtil.lineHeight() + 2);
        graphics.setFont(Resources.smallFont);
        // Text is clipped to the field; isClipInside then skips all text when the field is partly
        // outside the form area.
        graphics.setClip(pixelX, item.y + this.scrollY, item.fieldWidth, StringUtil.lineHeight() + 2);
        if (this.isClipInside(graphics)) {
            graphics.setColor(1718903);
            StringUtil.setFontStyle(2);
            // A long caption on a focused field is shifted left by its overflow. Example: a field
            // 80 wide and caption plus ">" 100 wide shifts the text 20 pixels left so the end
            // stays visible.
            if (StringUtil.textWidth(new StringBuffer(String.valueOf(item.caption)).append(">").toString()) > item.fieldWidth && item.active) {
                pixelX -= StringUtil.textWidth(new StringBuffer(String.valueOf(item.caption)).append(">").toString()) - item.fieldWidth;
            }
            StringUtil.drawText(graphics, item.caption, pixelX + 2, item.y + 1 + this.scrollY, Graphics.LEFT | Graphics.TOP);
            if (item.active && this.pendingEdit != null && this.pendingEdit.getPendingString() != null) {
                graphics.setColor(16711680);
                final char lastChar;
                graphics.drawRect(pixelX + 2 + StringUtil.textWidth(item.caption) - StringUtil.charWidth(lastChar = item.caption.charAt(item.caption.length() - 1)), item.y + 1 + this.scrollY, StringUtil.charWidth(lastChar), StringUtil.lineHeight());
            }
            // The cursor shows for 5 frames out of every 10, so it blinks.
            if (item.active && GameCanvas.frameCounter % 10 < 5) {
                graphics.setColor(1718903);
                graphics.setFont(Resources.boldFont);
                graphics.drawString("|", pixelX + 2 + StringUtil.textWidth(item.caption), item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Restores the form clip for the widgets drawn after this one.
        graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    }

    /**
     * Draws a choice as a box getWidth() - 20 wide with the arrow image in the last 20 pixels,
     * showing the entry getCurrentItem returns. Selection happens in an LCDUI List opened by
     * handleKeys.
     */
    private void drawChoice(final Widget item, final Graphics graphics) {
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        } else if (item.xMode == -4) {
            // -4 uses the stored offset as an absolute x, without adding areaX.
            pixelX = item.offsetX;
        }
        graphics.setColor(10867912);
        graphics.fillRect(pixelX, item.y + this.scrollY, item.getWidth() - 20, this.arrowImage.getHeight() - 1);
        graphics.setColor(0);
        if (item.active) {
            graphics.setColor(16711680);
            graphics.drawRect(pixelX, item.y + this.scrollY, item.getWidth() - 20 + 1, this.arrowImage.getHeight() - 1);
            graphics.setColor(-1);
            graphics.fillRect(pixelX + 1, item.y + this.scrollY + 1, item.getWidth() - 20, this.arrowImage.getHeight() - 2);
            graphics.setColor(0);
        } else {
            graphics.setColor(0);
            graphics.drawRect(pixelX, item.y + this.scrollY, item.getWidth() - 20 + 1, this.arrowImage.getHeight() - 1);
        }
        graphics.drawImage(this.arrowImage, pixelX + item.getWidth() - 20, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
        // The text is clipped to the box so long entries do not run over the arrow.
        graphics.setClip(pixelX, item.y + this.scrollY, item.getWidth() - 20 + 1, this.arrowImage.getHeight());
        StringUtil.setFontStyle(2);
        StringUtil.drawText(graphics, item.getCurrentItem(), pixelX + 1, item.y + this.scrollY + 2, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    }

    /**
     * While this field's suggestions are open, drawSuggestions draws its text in the pop-up, so
     * nothing is drawn here.
     */
    private void drawComboField(final Widget item, final Graphics graphics) {
        if (item.active && this.suggestionMode) {
            return;
        }
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        } else if (item.xMode == -4) {
            pixelX = item.offsetX;
        }
        if (item.active) {
            graphics.setColor(-1);
        } else {
            graphics.setColor(13558515);
        }
        graphics.fillRect(pixelX + 1, item.y + this.scrollY, item.getWidth(), StringUtil.lineHeight() + 2);
        if (item.active) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(0);
        }
        graphics.drawRect(pixelX, item.y + this.scrollY, item.getWidth() + 1, StringUtil.lineHeight() + 2);
        graphics.setFont(Resources.smallFont);
        graphics.setClip(pixelX, item.y + this.scrollY, item.getWidth(), StringUtil.lineHeight() + 2);
        if (this.isClipInside(graphics)) {
            graphics.setColor(1718903);
            StringUtil.setFontStyle(2);
            // Same left shift as in drawTextField, but measured against getWidth().
            if (StringUtil.textWidth(new StringBuffer(String.valueOf(item.caption)).append(">").toString()) > item.getWidth() && item.active) {
                pixelX -= StringUtil.textWidth(new StringBuffer(String.valueOf(item.caption)).append(">").toString()) - item.getWidth();
            }
            StringUtil.drawText(graphics, item.caption, pixelX + 2, item.y + 1 + this.scrollY, Graphics.LEFT | Graphics.TOP);
            // The cursor is drawn only on key devices; on touch screens the caption is chosen from
            // the list.
            if (item.active && !this.controller.getGameHost().hasPointerEvents() && GameCanvas.frameCounter % 10 < 5) {
                graphics.setColor(1718903);
                graphics.setFont(Resources.boldFont);
                graphics.drawString("|", pixelX + 2 + StringUtil.textWidth(item.caption), item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    }

    /**
     * Draws a radio button. Its on state is stored in the item's checked flag, and handleKeys
     * keeps at most one radio on.
     */
    private void drawRadio(final Widget item, final Graphics graphics) {
        int pixelX = 0;
        if (item.xMode == -1) {
            pixelX = this.areaX + item.offsetX;
        } else if (item.xMode == -2) {
            pixelX = this.areaX + this.areaWidth / 2 - item.getWidth() / 2;
        }
        if (item.checked) {
            graphics.drawImage(this.radioOn, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(this.radioOff, pixelX, item.y + this.scrollY, Graphics.LEFT | Graphics.TOP);
        }
        if (item.active) {
            graphics.setColor(16711680);
            graphics.drawRect(pixelX - 2, item.y + this.scrollY, item.getWidth() + 4, item.height);
        }
        graphics.setColor(1718903);
        // The caption sits 2 pixels right of the radio image and is centred vertically in the row.
        StringUtil.drawText(graphics, item.caption, pixelX + this.radioOff.getWidth() + 2, item.y + (item.height - StringUtil.lineHeight()) / 2 + this.scrollY, Graphics.LEFT | Graphics.TOP);
    }

    public final boolean hasParent() {
        if (this.parent != null) {
            return true;
        }
        return false;
    }

    /**
     * Lets outside code force a repaint of the form on the next paint.
     */
    public final void requestRedraw() {
        this.needsRedraw = true;
    }

    /**
     * True when the clip lies between areaX and the right screen edge and inside the area
     * vertically. Fields partly scrolled out of the area therefore draw no text.
     */
    private boolean isClipInside(final Graphics graphics) {
        if (graphics.getClipX() >= this.areaX && graphics.getClipX() + graphics.getClipWidth() <= Resources.screenWidth && graphics.getClipY() >= this.areaY && graphics.getClipY() + graphics.getClipHeight() <= this.areaY + this.areaHeight) {
            return true;
        }
        return false;
    }

    /**
     * Clears the active flag on every widget; callers then set it on the new target so only that
     * one is focused.
     */
    private void clearSelection() {
        for (int i = 0; i < this.items.size(); ++i) {
            ((Widget)this.items.elementAt(i)).active = false;
        }
    }

    /**
     * Returns 0 both when the first widget is focused and when nothing is focused.
     */
    private int selectedIndex() {
        int i = 0;
        while (i < this.items.size()) {
            if (((Widget)this.items.elementAt(i)).active) return i;
            i++;
        }
        return 0;
    }

    /**
     * Counts links in list order, starting at 0, up to the focused one. Example: label, link,
     * focused link gives 1. With no focused link it returns the number of links minus 1, which is
     * -1 when there are none.
     */
    private int selectedLinkNumber() {
        int j = -1;
        int i = 0;
        while (i < this.items.size()) {
            if (((Widget)this.items.elementAt(i)).mode == 3) {
                j = j + 1;
                if (((Widget)this.items.elementAt(i)).active) {
                    System.out.println(new StringBuffer("linkNo: ").append(j).toString());
                    return j;
                }
            }
            i++;
        }
        System.out.println(new StringBuffer("linkNo: ").append(j).toString());
        return j;
    }

    /**
     * The mode of the first focused widget, or -1 when none is focused.
     */
    private int selectedType() {
        int i = 0;
        while (i < this.items.size())
        {
            if (((Widget)this.items.elementAt(i)).active) return ((Widget)this.items.elementAt(i)).mode;
            i++;
        }
        return -1;
    }

    private boolean hasLinks() {
        int i = 0;
        while (i < this.items.size())
        {
            if (((Widget)this.items.elementAt(i)).mode == 3) return true;
            i++;
        }
        return false;
    }

    /**
     * Falls back to the first widget when none is focused, so the form must hold at least one
     * widget; on an empty Vector, elementAt throws.
     */
    private Widget selectedItem() {
        int i = 0;
        while (i < this.items.size())
        {
            if (((Widget)this.items.elementAt(i)).active) return (Widget)this.items.elementAt(i);
            i++;
        }
        return (Widget)this.items.elementAt(0);
    }

    /**
     * -1 picks the last widget, so a caller can tune the widget it has just added.
     */
    public final Widget itemAt(final int index) {
        if (index == -1) {
            return (Widget)this.items.elementAt(this.items.size() - 1);
        }
        return (Widget)this.items.elementAt(index);
    }

    /**
     * First widget whose title equals s, or null when none matches.
     */
    private Widget findItem(final String s) {
        int i = 0;
        while (i < this.items.size())
        {
            if (((Widget)this.items.elementAt(i)).title.equals(s)) return (Widget)this.items.elementAt(i);
            i++;
        }
        return null;
    }

    /**
     * Key dispatch for the form when neither the menu nor the confirm box is open. Each handled
     * press is cleared at the end so it acts only once.
     */
    private void handleKeys() {
        // An open suggestion list takes all keys.
        if (this.selectedType() == 6 && this.suggestionMode) {
            this.handleSuggestionKeys();
            return;
        }
        // Any key hides the controller's current message.
        if (StringUtil.keyCode() != 0) {
            this.controller.hideMessage();
        }
        // Keys 2 and 4 move focus up and keys 8 and 6 move it down; moveFocus clears the key
        // itself.
        if (StringUtil.isKeyPressed(2) || StringUtil.isKeyPressed(4)) {
            this.moveFocus(2);
            return;
        }
        if (StringUtil.isKeyPressed(8) || StringUtil.isKeyPressed(6)) {
            this.moveFocus(8);
            return;
        }
        // Key 1 opens the menu, rebuilt for the current focus.
        if (StringUtil.isKeyPressed(1)) {
            this.buildMenu();
            this.menuOpen = true;
            this.needsRedraw = true;
        } else if (StringUtil.isKeyPressed(3)) {
            this.controller.goBack();
        } else if (StringUtil.isKeyPressed(5)) {
            final Widget selectedItem;
            if ((selectedItem = this.selectedItem()).mode != 3 && selectedItem.mode != 2) {
                if (selectedItem.mode == 4) {
                    (this.choiceList = new List(selectedItem.title, List.IMPLICIT)).setCommandListener(this);
                    this.choiceList.addCommand(ListScreen.cmdSelect);
                    this.choiceList.setSelectCommand(ListScreen.cmdSelect);
                    this.choiceList.addCommand(ListScreen.cmdBack);
                    for (int i = 0; i < selectedItem.items.length; ++i) {
                        this.choiceList.append(selectedItem.items[i], null);
                    }
                    Display.getDisplay(this.controller.getMidlet()).setCurrent(this.choiceList);
                } else if (selectedItem.mode == 6) {
                    if (!this.controller.getGameHost().hasPointerEvents()) {
                        if (!this.editing || (this.editing && this.pendingEdit != null && !this.pendingEdit.label.equals(new StringBuffer().append(this.selectedIndex()).toString()))) {
                            this.beginEdit(selectedItem);
                        }
                    } else {
                        this.beginEdit(selectedItem);
                    }
                } else if (selectedItem.mode == 5) {
                    for (int j = 0; j < this.items.size(); ++j) {
                        final Widget widget;
                        if ((widget = (Widget)this.items.elementAt(j)).mode == 5) {
                            widget.checked = false;
                        }
                    }
                    selectedItem.checked = true;
                    if (this.screenId.equals("searchform")) {
                        this.setListFilter(selectedItem);
                    }
                }
            } else {
                this.activateItem();
            }
            this.needsRedraw = true;
        } else if (StringUtil.keyCode() == 0) {
            return;
        } else if (!this.menuOpen) {
            // While editing, key 9 or pound deletes one character and any other key code goes to
            // the buffer.
            if (this.editing) {
                if (StringUtil.isKeyPressed(9) || StringUtil.keyCode() == Canvas.KEY_POUND) {
                    this.pendingEdit.backspace();
                }
                else {
                    this.pendingEdit.pressKey(StringUtil.keyCode());
                }
                this.needsRedraw = true;
            }
            final Widget selectedItem;
            // A key on a combo field that is not being edited starts an edit, passing that key on
            // as the first input.
            if ((selectedItem = this.selectedItem()).mode == 6) {
                if (!this.editing || (this.editing && this.pendingEdit != null && !this.pendingEdit.label.equals(new StringBuffer().append(this.selectedIndex()).toString()))) {
                    this.beginEdit(selectedItem);
                }
            }
        }
        StringUtil.clearKey();
    }

    /**
     * Direction 2 or 4 moves up and 8 or 6 moves down. The hit areas are rebuilt because the move
     * may have changed scrollY.
     */
    private void moveFocus(final int direction) {
        if (direction == 2 || direction == 4) {
            this.moveUp();
            this.needsRedraw = true;
            StringUtil.clearKey();
            this.buildHitAreas();
        } else if (direction == 8 || direction == 6) {
            this.moveDown();
            this.needsRedraw = true;
            StringUtil.clearKey();
            this.buildHitAreas();
        }
    }

    /**
     * Key 5 runs the highlighted entry and key 1 closes the menu. Up and down wrap around, so with
     * 5 entries, up from entry 0 goes to entry 4.
     */
    private void handleMenuKeys() {
        if (StringUtil.keyCode() != 0) {
            this.controller.hideMessage();
        }
        if (StringUtil.isKeyPressed(5)) {
            this.runMenuCommand();
            StringUtil.clearKey();
            return;
        }
        if (StringUtil.isKeyPressed(1)) {
            this.menuOpen = false;
            this.menuHits = null;
            this.needsRedraw = true;
            StringUtil.clearKey();
            return;
        }
        if (StringUtil.isKeyPressed(4) || StringUtil.isKeyPressed(2)) {
            if (this.selectedMenu > 0) {
                --this.selectedMenu;
            } else {
                this.selectedMenu = this.menuItems.size() - 1;
            }
            StringUtil.clearKey();
            this.needsRedraw = true;
        } else if (StringUtil.isKeyPressed(6) || StringUtil.isKeyPressed(8)) {
            if (this.selectedMenu < this.menuItems.size() - 1) {
                ++this.selectedMenu;
            } else {
                this.selectedMenu = 0;
            }
            StringUtil.clearKey();
            this.needsRedraw = true;
        }
    }

    /**
     * Acts on the focused link according to screenId and the link's title, calling the matching
     * controller method; on touch devices a text field opens a TextBox instead.
     */
    private void activateItem() {
        final Widget selectedItem;
        if ((selectedItem = this.selectedItem()).mode == 3) {
            final String title = selectedItem.title;
            if (this.screenId.equals("foundpoi") || this.screenId.equals("favorites")) {
                // While a route start or destination is being picked, a link on these screens
                // selects that place instead of showing it.
                if (this.controller.routeStep == 1 || this.controller.routeStep == 2) {
                    if (this.screenId.equals("foundpoi")) {
                        this.controller.selectResult(title);
                    } else if (this.screenId.equals("favorites")) {
                        this.controller.selectFavorite(title);
                    }
                    return;
                }
                if (this.screenId.equals("foundpoi")) {
                    this.controller.showResultOnMap(title);
                    return;
                }
                if (this.screenId.equals("favorites")) {
                    this.controller.goToFavorite(title);
                }
            } else if (this.screenId.equals("searchform")) {
                // The search form's search and online search links both read the region caption
                // and the name text caption.
                if (title.equals("search")) {
                    this.controller.searchAddress(this.findItem("bolgeliste").caption, this.findItem("isimtext").caption);
                } else if (title.equals("onlinesearch")) {
                    this.controller.searchDetailed(this.findItem("bolgeliste").caption, this.findItem("isimtext").caption);
                }
            } else if (this.screenId.equals("neartomescreen")) {
                // The same two link titles on this screen pass the selected index of the category
                // choice instead.
                if (title.equals("search")) {
                    this.controller.searchRegion(this.findItem("yakinpoiler").index);
                } else if (title.equals("onlinesearch")) {
                    this.controller.searchByCategory(this.findItem("yakinpoiler").index);
                }
            } else if (this.screenId.equals("searchphar")) {
                if (title.equals("search")) {
                    // Key devices read the typed or picked caption of the district field, touch
                    // devices its current list entry.
                    if (!this.controller.getGameHost().hasPointerEvents()) {
                        this.controller.searchOnDutyPharmacy(this.findItem("ilceliste").caption);
                    } else {
                        this.controller.searchOnDutyPharmacy(this.findItem("ilceliste").getCurrentItem());
                    }
                }
            } else if (this.screenId.equals("addfav")) {
                if (title.equals("save")) {
                    this.controller.addFavorite(this.findItem("favname").caption);
                }
            } else if (this.screenId.equals("editfavorite")) {
                if (title.equals("save")) {
                    // Renaming reads both captions with captionOf, which yields an empty string
                    // for a missing title rather than null.
                    this.controller.renameFavorite(this.captionOf("favname"), this.captionOf("newfavname"));
                }
            } else if (this.screenId.equals("helpmain")) {
                // Help links pass both their title and their visible caption.
                this.controller.openHelpTopic(title, selectedItem.caption);
            }
        } else if (selectedItem.mode == 2 && this.controller.getGameHost().hasPointerEvents()) {
            // Up to 100 characters.
            this.showTextBox(selectedItem.title, selectedItem.caption, 100, TextField.ANY);
        }
    }

    /**
     * Runs the highlighted menu entry. An inactive entry does nothing and leaves the menu open.
     */
    private void runMenuCommand() {
        if (!((ItemInfo)this.menuItems.elementAt(this.selectedMenu)).active) {
            return;
        }
        final int code;
        // Codes 4, 0, 2, -1 and 3 act on any screen; the others are handled only on the result and
        // favorites screens and elsewhere just close the menu.
        if ((code = ((ItemInfo)this.menuItems.elementAt(this.selectedMenu)).code) == 4) {
            this.activateItem();
        } else if (code == 0) {
            this.controller.goBack();
        } else if (code == 2) {
            // The detail request takes the focused link's position among links, not its item
            // index.
            this.controller.requestResultDetails(this.selectedLinkNumber());
        } else if (code == -1) {
            this.controller.saveAndClose();
        } else if (code == 3) {
            this.controller.resetNavigation();
        } else if (this.screenId.equals("foundpoi") || this.screenId.equals("favorites")) {
            if (code == 1) {
                final Widget selectedItem;
                if ((selectedItem = this.selectedItem()).mode == 3) {
                    final String title = selectedItem.title;
                    if (this.screenId.equals("foundpoi")) {
                        this.controller.showResultOnMap(title);
                    } else if (this.screenId.equals("favorites")) {
                        this.controller.goToFavorite(title);
                    }
                }
            } else if (code == 7) {
                this.controller.showEditFavorite(this.selectedItem().title);
            } else if (code == 5) {
                // The delete actions only open the confirm box; drawConfirm performs them once the
                // user accepts.
                this.showConfirm("Silme işlemini onaylıyor musunuz?", 101);
            } else if (code == 6) {
                this.showConfirm("Tüm favori listesi silinecek, onaylıyor musunuz?", 102);
            } else if (code == 15) {
                final Widget selectedItem;
                if ((selectedItem = this.selectedItem()).mode == 3) {
                    final String title = selectedItem.title;
                    if (this.screenId.equals("foundpoi")) {
                        this.controller.selectResult(title);
                    } else if (this.screenId.equals("favorites")) {
                        this.controller.selectFavorite(title);
                    }
                }
            } else if (code == 16) {
                this.controller.resetRoute();
            }
        }
        // Every active entry closes the menu and drops its row regions, because the next buildMenu
        // may produce a different number of rows.
        this.menuOpen = false;
        this.menuHits = null;
        this.needsRedraw = true;
    }

    /**
     * Choosing the radio titled "bolgeye" takes the region list out of focus moves, and choosing
     * "listeye" puts it back.
     */
    private void setListFilter(final Widget widget) {
        if (widget.title.equals("bolgeye")) {
            this.findItem("bolgeliste").selectable = false;
        } else if (widget.title.equals("listeye")) {
            this.findItem("bolgeliste").selectable = true;
        }
    }

    /**
     * Focuses the first selectable interactive widget whose unscrolled bounds lie inside the area.
     * Other active flags are not cleared, and nothing is focused when none qualifies.
     */
    public final void selectFirstVisible() {
        int i = 0;
        while (i < this.items.size())
        {
            Widget w = (Widget)this.items.elementAt(i);
            if (w.y >= this.areaY && w.y + w.height <= this.areaY + this.areaHeight) {
                if (w.mode == 2 || w.mode == 3 || w.mode == 4 || w.mode == 6 || w.mode == 5) {
                    if (w.selectable) {
                        w.active = true;
                        return;
                    }
                }
            }
            i++;
        }
    }

    /**
     * At the last widget it only scrolls by 10 while that widget still extends below the area.
     */
    private void moveDown() {
        if (this.selectedIndex() == this.items.size() - 1) {
            if (this.selectedItem().y + this.selectedItem().height + this.scrollY > this.areaY + this.areaHeight) {
                this.scrollY -= 10;
            }
            return;
        }
        this.editing = false;
        final int i = this.selectedIndex();
        int j = i + 1;
        // Walking forward, the first widget past the visible bottom (area minus bar) scrolls the
        // form instead of taking focus. Example: bottom 290 and widget bottom 295 scrolls by 5; at
        // 310 it scrolls by 10.
        while (j < this.items.size()) {
            final Widget widget;
            if ((widget = (Widget)this.items.elementAt(j)).y + this.scrollY + widget.height > this.areaY + this.areaHeight - this.controller.bottomBarHeight) {
                final int overflow;
                if ((overflow = widget.y + this.scrollY + widget.height - (this.areaY + this.areaHeight - this.controller.bottomBarHeight)) < 10) {
                    this.scrollY -= overflow;
                    return;
                }
                this.scrollY -= 10;
                return;
            } else {
                // The first fully visible, selectable interactive widget before that point takes
                // focus and may schedule its detail message.
                if (widget.y + this.scrollY >= this.areaY && widget.y + widget.height + this.scrollY <= this.areaY + this.areaHeight && (widget.mode == 2 || widget.mode == 3 || widget.mode == 4 || widget.mode == 6 || widget.mode == 5) && widget.selectable) {
                    this.clearSelection();
                    widget.active = true;
                    this.scheduleDetailMessage(widget);
                    return;
                }
                ++j;
            }
        }
        ((Widget)this.items.elementAt(i)).active = true;
        // No widget took focus, so the current one is marked active again.
        if (((Widget)this.items.elementAt(i)).mode != 2 && !this.suggestionMode) {
            this.editing = false;
        }
    }

    /**
     * At the first widget it scrolls up by 10, clamped at 0.
     */
    private void moveUp() {
        if (this.selectedIndex() == 0) {
            if (this.scrollY < 0) {
                this.scrollY += 10;
                if (this.scrollY > 0) {
                    this.scrollY = 0;
                }
            }
            return;
        }
        this.editing = false;
        final int start = this.selectedIndex() - 1;
        for (int i = start; i >= 0; --i) {
            final Widget widget = (Widget)this.items.elementAt(i);
            // Walking back, a widget whose top is above the area scrolls the form just enough to
            // bring that top to areaY, and focus stays put until the next press. Example: areaY
            // 20, y 40 and scrollY -30 give hidden 10, so scrollY becomes -20.
            if (widget.y + this.scrollY < this.areaY) {
                final int hidden = this.areaY - (widget.y + this.scrollY);
                this.scrollY += hidden;
                if (this.scrollY > 0) {
                    this.scrollY = 0;
                }
                return;
            }
            // Otherwise the nearest earlier selectable interactive widget takes focus; labels,
            // images and spacers are passed over.
            if ((widget.mode == 2 || widget.mode == 3 || widget.mode == 4 || widget.mode == 6 || widget.mode == 5) && widget.selectable) {
                this.clearSelection();
                widget.active = true;
                this.scheduleDetailMessage(widget);
                return;
            }
        }
    }

    /**
     * Appends a label (mode 1), wrapping its caption into several lines when it is wider than the
     * space to the right of x.
     */
    public final void addLabel(final String title, final String caption, final int x, final boolean newRow, final boolean button) {
        final Widget widget = new Widget();
        widget.setMode(1);
        widget.title = title;
        widget.caption = caption;
        widget.fontStyle = 0;
        widget.button = button;
        // -1 resets the chain, -4 places the label 5 pixels after the previous widget, and any
        // other value is passed to setX unchanged.
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            this.nextX += 5;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        int maxWidth;
        // -2 wraps to the width after areaX; any other x wraps to the width from x to the screen
        // edge.
        if (x == -2) {
            maxWidth = Resources.screenWidth - this.areaX;
        } else {
            maxWidth = Resources.screenWidth - x;
        }
        String[] lines;
        // A wrapped label always starts a new row and sets the row height to lines * (line height
        // + 2). Example: 3 lines at line height 12 give 42.
        if ((lines = StringUtil.wrapText(caption, maxWidth)).length > 1) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
            if (lines.length * (StringUtil.lineHeight() + 2) > this.rowHeight) {
                this.rowHeight = lines.length * (StringUtil.lineHeight() + 2);
            }
            widget.height = lines.length * (StringUtil.lineHeight() + 2);
        } else {
            // A single-line label starts a new row only when asked. It is as tall as the link
            // button image or the line height plus 2, and it raises rowHeight if taller.
            lines = null;
            if (newRow) {
                this.itemY += this.rowHeight;
                this.rowHeight = 0;
            }
            if (button) {
                widget.height = this.controller.linkBackImage.getHeight();
            } else {
                widget.height = StringUtil.lineHeight() + 2;
            }
            if (widget.height > this.rowHeight) {
                this.rowHeight = widget.height;
            }
        }
        widget.lines = lines;
        widget.y = this.itemY;
        widget.width = StringUtil.textWidth(widget.caption);
        // The next chained widget starts 2 pixels after this caption.
        this.nextX = widget.offsetX + StringUtil.textWidth(widget.caption) + 2;
        this.items.addElement(widget);
    }

    /**
     * Appends a link (mode 3). kind -1 means no category icon; any other kind adds the icon width
     * and a 1-pixel gap to the width. hint feeds the delayed detail message.
     */
    public final void addLink(final String title, final String caption, final int x, final boolean newRow, final boolean button, final short kind, final String hint) {
        final Widget widget = new Widget();
        widget.setMode(3);
        widget.title = title;
        widget.caption = caption;
        widget.button = button;
        widget.kind = kind;
        widget.hint = hint;
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            this.nextX += 5;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        if (newRow) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
        }
        widget.y = this.itemY;
        if (kind == -1) {
            widget.width = StringUtil.textWidth(widget.caption);
        } else {
            widget.width = MapPoint.iconFor((short)0, kind).getWidth() + 1 + StringUtil.textWidth(widget.caption);
        }
        // Button links take the background image's size, with 2 pixels of height added. Text links
        // are line height plus 4 tall.
        if (button) {
            if (this.controller.linkBackImage.getHeight() + 2 > this.rowHeight) {
                this.rowHeight = this.controller.linkBackImage.getHeight() + 2;
            }
            this.nextX = widget.offsetX + this.controller.linkBackImage.getWidth() + 2;
            widget.height = this.controller.linkBackImage.getHeight() + 2;
            widget.width = this.controller.linkBackImage.getWidth();
        } else {
            this.nextX = widget.offsetX + StringUtil.textWidth(caption);
            if ((widget.height = StringUtil.lineHeight() + 4) > this.rowHeight) {
                this.rowHeight = widget.height;
            }
        }
        this.items.addElement(widget);
    }

    /**
     * Appends an image (mode 7). Unlike the other adders, the row height is set outright to the
     * icon height plus 2 rather than raised to it, and the widget is 2 pixels taller again.
     */
    public final void addImage(final String title, final Image icon, final int x, final boolean newRow) {
        final Widget widget;
        (widget = new Widget()).setMode(7);
        widget.title = title;
        widget.icon = icon;
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            // Chained images use a 2-pixel gap instead of 5.
            this.nextX += 2;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        if (newRow) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
        }
        widget.y = this.itemY;
        this.rowHeight = widget.icon.getHeight() + 2;
        this.nextX = widget.offsetX + this.rowHeight;
        widget.height = this.rowHeight + 2;
        this.items.addElement(widget);
    }

    /**
     * Adds a text field of width fieldWidth. constraints is kept on the item, and its NUMERIC bit
     * picks the input mode in drawTextField and beginEdit. The last parameter is not used.
     */
    public final void addTextField(final String title, final String caption, final int x, final int fieldWidth, final boolean newRow, final int constraints, final int unused) {
        final Widget widget = new Widget();
        widget.setMode(2);
        widget.title = title;
        widget.caption = caption;
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            this.nextX += 5;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        if (newRow) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
        }
        widget.y = this.itemY;
        // The box width is taken from fieldWidth, so chaining, drawing and hit testing all use it
        // rather than the caption width.
        widget.setFieldWidth(fieldWidth);
        widget.constraints = constraints;
        this.nextX = widget.offsetX + widget.fieldWidth + 2;
        // Line height plus 4 tall; the row height is raised to it if needed.
        if ((widget.height = StringUtil.lineHeight() + 4) > this.rowHeight) {
            this.rowHeight = widget.height;
        }
        this.items.addElement(widget);
    }

    /**
     * Appends a choice list (mode 4) with a fixed height of 19. The entries are shown in an LCDUI
     * List when it is activated.
     */
    public final void addChoice(final String title, final String[] items, final int x, final boolean newRow) {
        final Widget widget = new Widget();
        widget.setMode(4);
        widget.title = title;
        widget.setItems(items);
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            this.nextX += 5;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        if (newRow) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
        }
        widget.y = this.itemY;
        this.nextX = widget.offsetX + widget.getWidth() + 2;
        if ((widget.height = 19) > this.rowHeight) {
            this.rowHeight = widget.height;
        }
        this.items.addElement(widget);
    }

    /**
     * Appends a combo field (mode 6). Its entries serve as suggestions for the typed caption, and
     * it has a fixed height of 19.
     */
    public final void addComboField(String title, final String[] items, final int x, final boolean newRow) {
        final Widget widget;
        (widget = new Widget()).setMode(6);
        widget.title = title;
        widget.setItems(items);
        if (x == -1) {
            widget.setX(this.nextX = x);
        } else if (x == -4) {
            this.nextX += 5;
            widget.setX(this.nextX);
        } else {
            widget.setX(x);
        }
        if (newRow) {
            this.itemY += this.rowHeight;
            this.rowHeight = 0;
        }
        widget.y = this.itemY;
        this.nextX = widget.offsetX + widget.getWidth() + 2;
        if ((widget.height = 19) > this.rowHeight) {
            this.rowHeight = widget.height;
        }

        this.items.addElement(widget);
    }

    /**
     * Opens the suggestion list and starts an edit. On key devices the key that started it is used
     * at once; on touch devices the caption is emptied.
     */
    private void beginEdit(final Widget item) {
        // This runs first so the suggestions are filtered against the caption before any key
        // changes it.
        this.openSuggestions();
        if (!this.controller.getGameHost().hasPointerEvents()) {
            this.editing = true;
            this.controller.showMessage("Silmek için: #", 3);
            if ((item.constraints & TextField.NUMERIC) != 0x0) {
                this.pendingEdit = new TextInput(0, 1, new StringBuffer().append(this.selectedIndex()).toString(), item.caption);
            } else {
                this.pendingEdit = new TextInput(1, 1, new StringBuffer().append(this.selectedIndex()).toString(), item.caption);
            }
            // Existing text starts out selected, so the next key replaces it instead of adding to
            // it.
            if (this.pendingEdit.getPreview().length() > 0) {
                this.textSelected = true;
            }
            // Delete on selected text empties the buffer. Any other starting key goes to the
            // buffer and drops the selection.
            if (StringUtil.isKeyPressed(9) || StringUtil.keyCode() == Canvas.KEY_POUND) {
                if (this.textSelected) {
                    this.pendingEdit.clear();
                    this.textSelected = false;
                }
            } else {
                this.pendingEdit.pressKey(StringUtil.keyCode());
                this.textSelected = false;
            }
        } else {
            item.caption = "";
        }
        this.needsRedraw = true;
    }

    /**
     * Sizes the pop-up for five rows plus a 24-pixel edit line and 4 pixels of margin. Example:
     * line height 12 gives 24 + 70 + 4 = 98. It is placed at the field's unscrolled y.
     */
    private void openSuggestions() {
        StringUtil.setFontStyle(0);
        final Widget selectedItem = this.selectedItem();
        this.suggestionHeight = 24 + 5 * (StringUtil.lineHeight() + 2) + 4;
        this.suggestionY = selectedItem.y;
        this.filterSuggestions();
        this.suggestionMode = true;
        this.suggestionScroll = 0;
    }

    private void drawSuggestions(final Widget widget, final Graphics graphics) {
        graphics.setColor(3434900);
        // A two-pixel frame, 10 pixels in from each screen edge, around a filled inner panel.
        graphics.fillRect(10, this.suggestionY, Resources.screenWidth - 20, this.suggestionHeight);
        graphics.setColor(16777215);
        graphics.fillRect(12, this.suggestionY + 2, Resources.screenWidth - 24, this.suggestionHeight - 4);
        StringUtil.setFontStyle(2);
        int pixelX = 13;
        graphics.setClip(13, this.suggestionY + 2 + this.scrollY, Resources.screenWidth - 24, StringUtil.lineHeight() + 2);
        if (this.isClipInside(graphics)) {
            graphics.setColor(1718903);
            StringUtil.setFontStyle(2);
            if (StringUtil.textWidth(new StringBuffer(String.valueOf(widget.caption)).append(">").toString()) > Resources.screenWidth - 24 && widget.active) {
                // The caption scrolls left by its overflow against the field width fieldWidth, so the
                // end of long text stays in view.
                pixelX -= StringUtil.textWidth(new StringBuffer(String.valueOf(widget.caption)).append(">").toString()) - widget.fieldWidth;
            }
            // Selected text is shown with a filled background behind the caption.
            if (this.textSelected) {
                graphics.setColor(14203835);
                graphics.fillRect(pixelX, this.suggestionY + 2 + 1 + this.scrollY, StringUtil.textWidth(widget.caption) + 2, StringUtil.lineHeight());
            }
            StringUtil.drawText(graphics, widget.caption, pixelX, this.suggestionY + 2 + 1 + this.scrollY, Graphics.LEFT | Graphics.TOP);
            if (widget.active && !this.controller.getGameHost().hasPointerEvents()) {
                if (this.pendingEdit != null && this.pendingEdit.getPendingString() != null) {
                    graphics.setColor(16711680);
                    final char lastChar;
                    graphics.drawRect(pixelX + StringUtil.textWidth(widget.caption) - StringUtil.charWidth(lastChar = widget.caption.charAt(widget.caption.length() - 1)), this.suggestionY + 2 + 1 + this.scrollY, StringUtil.charWidth(lastChar), StringUtil.lineHeight());
                }
                graphics.setColor(1718903);
                if (GameCanvas.frameCounter % 10 < 5) {
                    graphics.setFont(Resources.boldFont);
                    graphics.drawString("|", pixelX + StringUtil.textWidth(widget.caption), this.suggestionY + 2 + 1 + this.scrollY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
        graphics.setColor(255);
        // A separator under the edit line; the rows start 24 pixels below suggestionY.
        graphics.drawLine(12, this.suggestionY + 3 + 19 + 1, Resources.screenWidth - 12, this.suggestionY + 3 + 19 + 1);
        StringUtil.setFontStyle(2);
        int visible;
        // Up to five rows are drawn from suggestionScroll.
        if (this.suggestions.size() >= 5) {
            visible = 5;
        } else {
            visible = this.suggestions.size();
        }
        int k = this.suggestionScroll;
        int row = 0;
        while (k < this.suggestionScroll + visible) {
            if (k == this.suggestionSelected) {
                graphics.setColor(14078655);
                graphics.fillRect(12, this.suggestionY + 3 + 19 + 2 + row * (StringUtil.lineHeight() + 2), Resources.screenWidth - 24, StringUtil.lineHeight() + 2);
                graphics.setColor(1718903);
            }
            if (this.suggestionHits == null) {
                this.suggestionHits = new Vector();
            }
            // Regions are added once per filter, since filterSuggestions resets the list;
            // pointerPressed adds suggestionScroll to the row index it finds.
            if (this.suggestionHits != null && this.suggestionHits.size() < visible) {
                this.suggestionHits.addElement(new Region(12, this.suggestionY + 3 + 19 + 2 + row * (StringUtil.lineHeight() + 2), Resources.screenWidth - 24 - this.scrollUpImage.getWidth(), StringUtil.lineHeight() + 2, Graphics.LEFT | Graphics.TOP));
            }
            StringUtil.drawText(graphics, this.suggestions.elementAt(k).toString(), 12, this.suggestionY + 3 + 19 + 2 + row * (StringUtil.lineHeight() + 2), Graphics.LEFT | Graphics.TOP);
            ++k;
            ++row;
        }
        // Arrows appear only when there are more than five suggestions. The up arrow shows while
        // scrolled down; the down arrow shows while suggestionScroll + 5 < size. Example: 8
        // entries show the down arrow for scroll 0 to 2.
        if (this.suggestions.size() > 5) {
            if (this.suggestionScroll > 0) {
                graphics.drawImage(this.scrollUpImage, Resources.screenWidth - 12, this.suggestionY + 3 + 19 + 2, Graphics.RIGHT | Graphics.TOP);
                if (this.scrollUpArea == null) {
                    this.scrollUpArea = new Region(Resources.screenWidth - 12, this.suggestionY + 3 + 19 + 2, this.scrollUpImage.getWidth(), this.scrollUpImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
                }
            } else {
                this.scrollUpArea = null;
            }
            if (this.suggestionScroll + 5 <= this.suggestions.size() - 1) {
                graphics.drawImage(this.scrollDownImage, Resources.screenWidth - 12, this.suggestionY + 2 + this.suggestionHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
                if (this.scrollDownArea == null) {
                    this.scrollDownArea = new Region(Resources.screenWidth - 12, this.suggestionY + 2 + this.suggestionHeight - 4, this.scrollDownImage.getWidth(), this.scrollDownImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                }
            } else {
                this.scrollDownArea = null;
            }
        }
    }

    /**
     * Rebuilds the suggestion list. Touch devices get every entry; key devices get only the
     * entries that start with the caption, compared case-sensitively, and none while the caption
     * is empty.
     */
    private void filterSuggestions() {
        this.suggestions = new Vector();
        final Widget selectedItem = this.selectedItem();
        if (this.controller.getGameHost().hasPointerEvents()) {
            for (int i = 0; i < selectedItem.items.length; ++i) {
                this.suggestions.addElement(selectedItem.items[i]);
            }
        } else {
            if (selectedItem.caption.length() == 0) {
                this.suggestionSelected = 0;
                this.suggestionHits = null;
                this.scrollSuggestions();
                return;
            }
            for (int i = 0; i < selectedItem.items.length; ++i) {
                if (selectedItem.items[i].startsWith(selectedItem.caption)) {
                    this.suggestions.addElement(selectedItem.items[i]);
                }
            }
        }
        // The selection goes back to the first row, and the row regions are dropped so the next
        // draw rebuilds them for the new list.
        this.suggestionSelected = 0;
        this.suggestionHits = null;
        this.scrollSuggestions();
    }

    /**
     * Moves the window by one row to follow the selection. This works because the key handlers
     * change suggestionSelected one step at a time, and wrap-arounds set suggestionScroll
     * themselves.
     */
    private void scrollSuggestions() {
        if (this.suggestions.size() <= 5) {
            this.suggestionScroll = 0;
            return;
        }
        if (this.suggestionSelected >= this.suggestionScroll + 5) {
            ++this.suggestionScroll;
        }
        if (this.suggestionSelected < this.suggestionScroll) {
            --this.suggestionScroll;
        }
    }

    /**
     * Keys while a combo's suggestion list is open: move the selection, cancel, commit, or type
     * into the field.
     */
    private void handleSuggestionKeys() {
        if (StringUtil.isKeyPressed(2)) {
            if (this.suggestions.size() > 0) {
                if (this.suggestionSelected > 0) {
                    --this.suggestionSelected;
                    this.scrollSuggestions();
                } else {
                    // Wrapping from the top selects the last entry and shows the last five rows.
                    this.suggestionSelected = this.suggestions.size() - 1;
                    if (this.suggestions.size() > 5) {
                        this.suggestionScroll = this.suggestions.size() - 5;
                    } else {
                        this.suggestionScroll = 0;
                    }
                }
            }
            this.needsRedraw = true;

            // While a touch arrow is held, returning here skips clearKey and leaves the key state
            // for the next frame; pointerReleased clears it.
            if (this.upHeld) {
                return;
            }
        }
        else if (StringUtil.isKeyPressed(8)) {
            if (this.suggestions.size() > 0) {
                if (this.suggestionSelected < this.suggestions.size() - 1) {
                    ++this.suggestionSelected;
                    this.scrollSuggestions();
                } else {
                    this.suggestionSelected = 0;
                    this.suggestionScroll = 0;
                }
            }
            this.needsRedraw = true;
            if (this.downHeld) {
                return;
            }
        } else if (StringUtil.isKeyPressed(3)) {
            this.suggestionMode = false;
            this.suggestionHits = null;
            this.scrollUpArea = null;
            this.scrollDownArea = null;
            this.needsRedraw = true;
            this.editing = false;
            this.moveUp();
        } else if (StringUtil.isKeyPressed(5) || StringUtil.isKeyPressed(1)) {
            final Widget selectedItem = this.selectedItem();
            if (this.suggestions.size() > 0) {
                for (int i = 0; i < selectedItem.items.length; ++i) {
                    if (selectedItem.items[i].equals(this.suggestions.elementAt(this.suggestionSelected).toString())) {
                        selectedItem.index = i;
                        selectedItem.caption = selectedItem.items[i];
                        break;
                    }
                }
            }
            this.suggestionMode = false;
            this.suggestionHits = null;
            this.scrollUpArea = null;
            this.scrollDownArea = null;
            this.needsRedraw = true;
            this.editing = false;
            this.moveDown();
        } else if (!StringUtil.isKeyPressed(4)) {
            if (StringUtil.isKeyPressed(6)) {
                if (this.textSelected) {
                    this.textSelected = false;
                }
                StringUtil.clearKey();
                return;
            }
            if (StringUtil.keyCode() == 0) {
                return;
            }
            if (this.editing) {
                // Delete clears the whole buffer while text is selected, otherwise one character.
                // A typed key first empties a selected buffer.
                if (StringUtil.isKeyPressed(9) || StringUtil.keyCode() == Canvas.KEY_POUND) {
                    if (this.textSelected) {
                        this.pendingEdit.clear();
                        this.textSelected = false;
                    } else {
                        this.pendingEdit.backspace();
                    }
                } else {
                    if (this.textSelected) {
                        this.pendingEdit.clear();
                        this.textSelected = false;
                    }
                    this.pendingEdit.pressKey(StringUtil.keyCode());
                }
                this.needsRedraw = true;
            }
        }
        StringUtil.clearKey();
    }

    /**
     * Appends an empty row of the given height. Its mode is left at the Widget default, and paint
     * draws nothing for mode 0.
     */
    public final void addSpacer(final int height) {
        final Widget widget;
        (widget = new Widget()).title = "";
        this.itemY += this.rowHeight;
        widget.y = this.itemY;
        this.rowHeight = height;
        widget.height = height;
        this.items.addElement(widget);
    }

    /**
     * Call before adding the rows to stripe; the range starts at the index of the next widget
     * added.
     */
    public final void markStripeStart() {
        if (this.items == null) {
            this.stripeStart = 0;
            return;
        }
        this.stripeStart = this.items.size();
    }

    /**
     * Call after the last striped row. Example: start 2 and end 6 stripe items 2 to 5.
     */
    public final void markStripeEnd() {
        this.stripeEnd = this.items.size();
    }

    private String captionOf(final String s) {
        int i = 0;
        while (i < this.items.size())
        {
            if (((Widget)this.items.elementAt(i)).title.equals(s))
            {
                return ((Widget)this.items.elementAt(i)).caption;
            }
            i++;
        }
        return "";
    }

    /**
     * Shows an LCDUI TextBox with Ok, Back and Clear commands. commandAction writes the result
     * back into the focused widget.
     */
    private void showTextBox(String title, String text, int maxSize, int constraints) {
        this.textBox = new TextBox(title, text, maxSize, constraints);
        this.textBox.addCommand(cmdOk);
        this.textBox.addCommand(cmdBack);
        this.textBox.addCommand(cmdClear);
        this.textBox.setCommandListener(this);
        Display.getDisplay(this.controller.getMidlet()).setCurrent(this.textBox);
    }

    /**
     * Handles commands from the pushed List and TextBox. Select and Ok write into the focused
     * widget, Select, Ok and Back return to the game host, and Clear empties the box and keeps it
     * showing.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == ListScreen.cmdSelect) {
            // The List's selected index becomes the focused widget's index, which getCurrentItem
            // then shows.
            this.selectedItem().index = ((List)displayable).getSelectedIndex();
            Display.getDisplay(this.controller.getMidlet()).setCurrent(this.controller.getGameHost());
        } else if (command == ListScreen.cmdOk) {
            Display.getDisplay(this.controller.getMidlet()).setCurrent(this.controller.getGameHost());
            ((Widget)this.items.elementAt(this.selectedIndex())).caption = this.textBox.getString();
            this.textBox = null;
        } else if (command == ListScreen.cmdBack) {
            Display.getDisplay(this.controller.getMidlet()).setCurrent(this.controller.getGameHost());
            this.textBox = null;
        } else if (command == ListScreen.cmdClear) {
            // The TextBox stays on screen, so the user can keep typing.
            this.textBox.setString("");
        }
        this.needsRedraw = true;
    }

    /**
     * Opens the yes/no box for the given action code and sizes it from the wrapped text. Example:
     * 2 lines at line height 12 give 2 + 28 + 4 + 12 + 1 = 47.
     */
    private void showConfirm(final String messageText, final int messageAction) {
        this.messageVisible = true;
        this.needsRedraw = true;
        this.messageText = messageText;
        this.messageAction = messageAction;
        StringUtil.setFontStyle(2);
        this.messageLines = StringUtil.wrapText(this.messageText, Resources.screenWidth - 8);
        this.messageHeight = 2 + this.messageLines.length * (StringUtil.lineHeight() + 2) + 4 + StringUtil.lineHeight() + 1;
    }

    /**
     * Draws the confirm box at the bottom of the screen and reads its keys each frame. Key 3
     * dismisses it; key 1 or 5 runs action 101 or 102.
     */
    private void drawConfirm(final Graphics graphics) {
        final int top = Resources.screenHeight - this.messageHeight;
        graphics.setColor(3434900);
        graphics.fillRect(2, top, Resources.screenWidth - 4, this.messageHeight + 4);
        graphics.setColor(16777215);
        graphics.fillRect(4, top + 2, Resources.screenWidth - 8, this.messageHeight + 2);
        graphics.setColor(1718903);
        StringUtil.setFontStyle(0);
        int lineY = top + 2;
        for (int i = 0; i < this.messageLines.length; ++i) {
            StringUtil.drawText(graphics, this.messageLines[i], Resources.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += StringUtil.lineHeight() + 2;
        }
        lineY += 4;
        StringUtil.setFontStyle(2);
        StringUtil.drawText(graphics, "Evet", 5, lineY, Graphics.LEFT | Graphics.TOP);
        StringUtil.drawText(graphics, "Hayır", Resources.screenWidth - 5, lineY, Graphics.RIGHT | Graphics.TOP);
        if (StringUtil.isKeyPressed(3)) {
            this.messageVisible = false;
            this.needsRedraw = true;
        } else if (StringUtil.isKeyPressed(1) || StringUtil.isKeyPressed(5)) {
            // Any action code other than 101 or 102 leaves the box showing.
            if (this.messageAction == 101) {
                this.messageVisible = false;
                this.needsRedraw = true;
                this.controller.deleteFavorite(this.selectedItem().title);
            } else if (this.messageAction == 102) {
                this.messageVisible = false;
                this.needsRedraw = true;
                this.controller.deleteAllFavorites();
            }
            // The key is cleared on every path, so one press cannot also act on the form in a
            // later frame.
            StringUtil.clearKey();
            return;
        }
        StringUtil.clearKey();
    }

    /**
     * One entry per widget, kept in step with items: spacers and labels get null, and every other
     * mode gets a region at its drawn position, including the current scrollY.
     */
    private void buildHitAreas() {
        this.hitAreas = new Vector();
        for (int i = 0; i < this.items.size(); ++i) {
            final Widget widget;
            if ((widget = (Widget)this.items.elementAt(i)).mode == 0 || widget.mode == 1) {
                this.hitAreas.addElement(null);
            } else {
                int left = 0;
                if (widget.xMode == -1) {
                    left = this.areaX + widget.offsetX;
                } else if (widget.xMode == -2) {
                    left = this.areaX + this.areaWidth / 2 - widget.getWidth() / 2;
                }
                // Widths come from getWidth(), except for text fields.
                int width = widget.getWidth();
                // Text fields are as wide as fieldWidth, matching drawTextField.
                if (widget.mode == 2) {
                    width = widget.fieldWidth;
                }
                this.hitAreas.addElement(new Region(left, widget.y + this.scrollY, width, widget.height, Graphics.LEFT | Graphics.TOP));
            }
        }
    }

    /**
     * Regions around the three soft-key labels, using the same anchors as drawSoftKeys. Widths are
     * measured on sample text.
     */
    private void buildSoftKeyAreas() {
        (this.softKeyAreas = new Vector()).addElement(new Region(2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("KKKKK"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.BOTTOM));
        this.softKeyAreas.addElement(new Region(Resources.screenWidth / 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("KKK"), StringUtil.lineHeight(), Graphics.HCENTER | Graphics.BOTTOM));
        this.softKeyAreas.addElement(new Region(Resources.screenWidth - 2, Resources.screenHeight - (this.controller.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("KKKKK"), StringUtil.lineHeight(), Graphics.RIGHT | Graphics.BOTTOM));
    }

    /**
     * Checks the soft keys first, then menu rows, then either the arrows and item regions or the
     * suggestion controls. Each hit becomes a key press on the game host, which the key handlers
     * in paint pick up.
     */
    public final void pointerPressed(final int x, final int y) {
        int i = 0;
        while (i < this.softKeyAreas.size())
        {
            if (((Region)this.softKeyAreas.elementAt(i)).contains(x, y)) {
                if (i == 0) {
                    this.controller.getGameHost().keyPressed(GameCanvas.keySoftLeft);
                }
                if (i == 1) {
                    // on touch screens the middle key only acts while the menu is open
                    if (this.controller.getGameHost().hasPointerEvents() && !this.menuOpen) {
                        // break rather than return, so the touch goes on to the later checks; the
                        // arrow icons on touch screens lie in the middle of the bar, over this
                        // region.
                        break;
                    }
                    this.controller.getGameHost().keyPressed(GameCanvas.keyFire);
                }
                if (i == 2) {
                    this.controller.getGameHost().keyPressed(GameCanvas.keySoftRight);
                }
                return;
            }
            i++;
        }
        if (this.menuOpen && this.menuHits != null) {
            i = 0;
            while (i < this.menuHits.size())
            {
                // Selecting the row and pressing fire runs it through handleMenuKeys and
                // runMenuCommand.
                if (((Region)this.menuHits.elementAt(i)).contains(x, y)) {
                    this.selectedMenu = i;
                    this.controller.getGameHost().keyPressed(GameCanvas.keyFire);
                    return;
                }
                i++;
            }
        }
        if (!this.suggestionMode) {
            if (this.directionHits != null) {
                i = 0;
                while (i < this.directionHits.size())
                {
                    System.out.println(new StringBuffer("dir touch: ").append(((Region)this.directionHits.elementAt(i)).serialize()).toString());
                    if (((Region)this.directionHits.elementAt(i)).contains(x, y)) {
                        if (i == 0) {
                            this.moveFocus(2);
                        }
                        if (i == 1) {
                            this.moveFocus(8);
                        }
                        return;
                    }
                    i++;
                }
            }
            i = 0;
            while (i < this.hitAreas.size())
            {
                // Tapping a widget focuses it and presses fire, which activates it on the next
                // frame.
                if (this.hitAreas.elementAt(i) != null && ((Region)this.hitAreas.elementAt(i)).contains(x, y)) {
                    this.clearSelection();
                    ((Widget)this.items.elementAt(i)).active = true;
                    this.controller.getGameHost().keyPressed(GameCanvas.keyFire);
                    return;
                }
                i++;
            }
        } else {
            // A scroll arrow presses up or down and marks it held, so the step repeats until the
            // touch is released.
            if (this.scrollUpArea != null && this.scrollUpArea.contains(x, y)) {
                this.controller.getGameHost().keyPressed(GameCanvas.keyUp);
                this.upHeld = true;
                return;
            }
            if (this.scrollDownArea != null && this.scrollDownArea.contains(x, y)) {
                this.controller.getGameHost().keyPressed(GameCanvas.keyDown);
                this.downHeld = true;
                return;
            }
            if (this.suggestionHits != null) {
                i = 0;
                while (i < this.suggestionHits.size())
                {
                    if (((Region)this.suggestionHits.elementAt(i)).contains(x, y)) {
                        // Regions are per visible row, so the scroll offset is added to get the
                        // absolute suggestion index.
                        this.suggestionSelected = this.suggestionScroll + i;
                        this.controller.getGameHost().keyPressed(GameCanvas.keyFire);
                        return;
                    }
                    i++;
                }
            }
            // A touch anywhere else while suggestions are open also presses fire.
            this.controller.getGameHost().keyPressed(GameCanvas.keyFire);
        }
    }

    /**
     * Ends a held scroll-arrow touch by clearing the key state and both held flags.
     */
    public final void pointerReleased() {
        if (this.upHeld || this.downHeld) {
            StringUtil.clearKey();
            this.upHeld = false;
            this.downHeld = false;
        }
    }
}
