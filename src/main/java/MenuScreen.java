/*
 * Runs a game's title and main menu as a small state machine: state 0 takes input, states 1 and 2
 * show a text page in a MenuPanel, state 3 fans the item list in and slides the cursor up, state 4
 * slides it back out, and state 5 picks a start level. Callers change state by writing
 * pendingState; update() applies it and runs enterState() before its per-state logic, and paint()
 * draws whatever that state needs. The section and item in currentSection and currentItem are
 * static, so a new MenuScreen resumes where the last one left off. Images and page texts are
 * loaded from one pack in the constructor and kept for the screen's life.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
    implements GameView
{

    /**
     * Starts with the cursor parked off screen; if a list section was open before, it begins in
     * state 3 so the list fans in again. enterState() is called directly because update() only
     * runs it when pendingState differs from state.
     */
    public MenuScreen()
    {
        currentY = offscreenY;
        targetY = offscreenY;
        needsSave = false;
        loadResources();
        sectionItems = new byte[sectionIds.length][];
        initItemTable();
        if(currentSection == 0)
            state = 0;
        else
            state = 3;
        pendingState = state;
        enterState();
    }

    public final void hideNotify()
    {
    }

    public final void showNotify()
    {
    }

    /**
     * Because pendingState is set to the same value, the next update() will not run enterState()
     * for this change.
     */
    public final void setState(int i)
    {
        state = (byte)i;
        pendingState = state;
    }

    /**
     * Clears dialog and title, then sets up the new state; every state except 1 and 2 leaves both
     * null.
     */
    public final void enterState()
    {
        dialog = null;
        title = null;
        switch(state)
        {
        default:
            break;

        case 0:
            break;

        case 1:
            title = "\u5E2E\u52A9";
            // The panel's height leaves room for the 30-pixel title band that drawMenuPage draws
            // above it; with height(1)=200 and height(0)=20 it gets 200-40-30=130.
            dialog = new MenuPanel(0, buttonSprites.width(0), (buttonSprites.height(1)) - (buttonSprites.height(0) << 1) - 30, 0xFF07C6EC, 0xFF000000, 0xFFFBEDE0, 0);
            dialog.padding = 8;
            dialog.setText(pageTexts[0]);
            dialog.textColor = 0xFF07C6EC;
            dialog.shadowColor = 0xFF07ECCE;
            break;

        case 2:
            title = "\u5173\u4E8E";
            dialog = new MenuPanel(2, buttonSprites.width(0), (buttonSprites.height(1)) - (buttonSprites.height(0) << 1) - 30, 0xFF07C6EC, 0xFF000000, 0xFFFBEDE0, 0);
            dialog.padding = 8;
            dialog.setText(pageTexts[1]);
            dialog.alignment = 3;
            dialog.textColor = 0xFF07C6EC;
            dialog.shadowColor = 0xFF07ECCE;
            break;

        case 3:
            if(currentSection != 0)
            {
                // A row sits 32 pixels above the next, counted up from offscreenY: with 6 items
                // and currentItem 0 the target is offscreenY-192, and the last item is
                // offscreenY-32.
                targetY = offscreenY - (sectionItems[currentSection].length - currentItem) * 32;
                currentY = offscreenY;
            } else
            {
                targetY = offscreenY;
                currentY = offscreenY;
            }
            // Items start stacked at offscreenY and spread apart as slideOffset grows to 32 in
            // state 3.
            slideOffset = 0;
            break;

        case 4:
            targetY = offscreenY;
            break;

        case 5:
            break;
        }
    }

    /**
     * Moves currentY a third of the way toward targetY each call, clamped to 6 to 50 pixels: a
     * 100-pixel gap moves 2100/64=32, while a 3-pixel gap would step 6 and is snapped to the
     * target, so the target is always reached.
     */
    private void slideToTarget()
    {
        if(currentY > targetY)
        {
            currentY -= Math.min(Math.max(((currentY - targetY) * 21), 384), 3200) / 64;
            if(currentY < targetY)
                currentY = targetY;
        } else
        if(currentY < targetY)
        {
            currentY += Math.min(Math.max(((targetY - currentY) * 21), 384), 3200) / 64;
            if(currentY > targetY)
                currentY = targetY;
        }
    }

    public final void update()
    {
        if(state != pendingState)
        {
            state = pendingState;
            enterState();
        }
        switch(state)
        {
        default:
            break;

        case 0:
            // Leaves a list section, either on that key mask or on confirming an item with id 7.
            // The search finds the entry in another section's table that holds this section's id;
            // with sectionIds {-1,0}, section 1's id 0 is found at section 0, item 0, so leaving
            // returns to the title.
            if(currentSection != 0 && (Controller.pressed(0x20000) || sectionItems[currentSection][currentItem] == 7 && Controller.pressed(0x50020)))
            {
                // Settings are saved once, when leaving a section while needsSave is set.
                if(needsSave)
                {
                    needsSave = false;
                    Controller.saveRecords();
                }
                search:
                for(byte section = 0; section < sectionItems.length; section++)
                {
                    if(sectionItems[section] == null)
                        continue;
                    for(byte item = 0; item < sectionItems[section].length; item++)
                    {
                        if(sectionItems[section][item] != sectionIds[currentSection])
                            continue;
                        foundSection = section;
                        foundItem = item;
                        break search;
                    }

                }

                // The switch itself happens in state 4, after the slide-out finishes.
                pendingState = 4;
            } else
            if(Controller.pressed(0x50020) || currentSection == 0 && Controller.pressed(-1))
            {
                boolean found = false;
                for(byte section = 0; section < sectionIds.length; section++)
                {
                    if(sectionItems[currentSection][currentItem] != sectionIds[section] || sectionItems[section] == null)
                        continue;
                    foundSection = section;
                    foundItem = 0;
                    found = true;
                    break;
                }

                if(found)
                {
                    if(foundSection != 0)
                    {
                        // A non-title destination first slides the current view out; state 4 then
                        // commits foundSection and foundItem.
                        pendingState = 4;
                    } else
                    {
                        currentItem = foundItem;
                        currentSection = foundSection;
                        pendingState = 3;
                    }
                } else
                {
                    runAction(sectionItems[currentSection][currentItem]);
                }
            } else
            if(Controller.pressed(4100))
            {
                // Both directions wrap around the list and only move targetY; slideToTarget
                // animates the cursor toward it.
                currentItem--;
                if(currentItem < 0)
                    currentItem = (byte)(sectionItems[currentSection].length - 1);
                targetY = offscreenY - (sectionItems[currentSection].length - currentItem) * 32;
            } else
            if(Controller.pressed(8448))
            {
                currentItem++;
                if(currentItem >= sectionItems[currentSection].length)
                    currentItem = 0;
                targetY = offscreenY - (sectionItems[currentSection].length - currentItem) * 32;
            }
            slideToTarget();
            break;

        case 1:
        case 2:
            dialog.update();
            if(Controller.pressed(0x20000))
                Controller.openMenu(3);
            break;

        case 3:
            // The items finish spreading first, then the cursor slides. The step is clamped to 3
            // to 20 pixels: from 0 the offset goes 10, 17, 21, 24, 27, 30, then 32.
            if(slideOffset == 32)
            {
                if(currentY != targetY)
                    slideToTarget();
                else
                    pendingState = 0;
            } else
            {
                slideOffset += Math.min(Math.max(((32 - slideOffset) * 21), 192), 1280) / 64;
                if(slideOffset > 32)
                    slideOffset = 32;
            }
            break;

        case 4:
            // Waits until the items have collapsed by 20 pixels a frame and the cursor is back at
            // offscreenY, then switches section and slides the new list in, or idles on the title.
            if(slideOffset == 0 && currentY == targetY)
            {
                currentItem = foundItem;
                currentSection = foundSection;
                if(currentSection != 0)
                    pendingState = 3;
                else
                    pendingState = 0;
            } else
            {
                slideOffset -= 20;
                if(slideOffset < 0)
                    slideOffset = 0;
            }
            slideToTarget();
            break;

        case 5:
            // The range is 0 to 10, or 0 to 19 once save value 2 exceeds 1; both keys wrap at the
            // ends.
            if(Controller.pressed(20500))
            {
                selection--;
                if(selection < 0)
                    if(Controller.getSaveValue(2) > 1)
                        selection = 19;
                    else
                        selection = 10;
            } else
            if(Controller.pressed(41280))
            {
                selection++;
                if(Controller.getSaveValue(2) > 1)
                {
                    if(selection > 19)
                        selection = 0;
                } else
                if(selection > 10)
                    selection = 0;
            }
            if(Controller.pressed(0x50020))
            {
                // The tens digit picks the world and the units digit the level: selection 13 gives
                // world 1, level 3, shown as 4. The start values match runAction item 1.
                GameScreen.world = (byte)(selection > 9 ? 1 : 0);
                GameScreen.level = (byte)(selection % 10);
                GameScreen.hearts = 3;
                GameScreen.lives = 4;
                GameScreen.coins = 0;
                Controller.setScreen(6);
            } else
            if(Controller.pressed(0x20000))
                Controller.openMenu(3);
            break;
        }
    }

    public final void paint(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 3:
        case 4:
            // Anchor 20 is Graphics.TOP|LEFT, so the prebuilt background covers the screen from
            // its origin.
            g.drawImage(background, Assets.screenX, Assets.screenY, 20);
            if(currentSection != 0)
            {
                // Item i is drawn slideOffset*(len-i) above offscreenY, so at slideOffset 32 each
                // row lines up with the cursor target from enterState. Drawing from the last item
                // to the first leaves earlier items on top while they overlap.
                for(int i = sectionItems[currentSection].length - 1; i >= 0; i--)
                    drawItem(g, sectionItems[currentSection][i], menuX, offscreenY - slideOffset * (sectionItems[currentSection].length - i));

                drawCursor(g, menuX, currentY);
            } else
            {
                drawBlinkingSprite(g, titleX, titleY);
            }
            break;

        case 1:
        case 2:
            drawMenuPage(g);
            break;

        case 5:
            Controller.fillScreen(g, 0xFF09D6F7);
            // The level picker shows item 3, then item 8 or 9 depending on whether selection is in
            // the first ten, then a plate numbered 1 to 10.
            drawItem(g, 3, menuX, (Assets.screenY + (Assets.screenHeight >> 1)) - (highlightSprite.height(0) << 1) - 8);
            drawItem(g, selection <= 9 ? 8 : 9, menuX, (Assets.screenY + (Assets.screenHeight >> 1)) - highlightSprite.height(0));
            highlightSprite.drawRegion(g, 0, menuX, Assets.screenY + (Assets.screenHeight >> 1) + 8, 0, 0, 0, 3);
            Assets.setFont(16);
            Assets.drawText(g, String.valueOf(selection % 10 + 1), 0xff000000, 0xffffffff, menuX, Assets.screenY + (Assets.screenHeight >> 1) + 8, 0, 0, 0, 3);
            overlaySprites.drawRegion(g, 0, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 36);
            overlaySprites.drawRegion(g, 1, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 40);
            break;
        }
    }

    private final void drawMenuPage(Graphics g)
    {
        Controller.fillScreen(g, 0xFFFBEDE0);
        Assets.setFont(16);
        // The title fills a 30-pixel band just above the frame. The frame's top is
        // (screenHeight-height(1))/2 + height(0), because the panel is 2*height(0)+30 shorter than
        // height(1).
        Assets.drawText(g, title, 0xFFA0F0FF, 0xFF033CAE, Assets.screenX, Assets.screenY + (((Assets.screenHeight - buttonSprites.height(1)) + (buttonSprites.height(0) << 1)) >> 1), Assets.screenWidth, 30, 256, 3);
        dialog.paint(g, Assets.screenX + ((Assets.screenWidth - dialog.width) >> 1), Assets.screenY + ((Assets.screenHeight - dialog.height - 30) >> 1) + 30);
        buttonSprites.drawRegion(g, 0, Assets.screenX + ((Assets.screenWidth - buttonSprites.width(0)) >> 1), Assets.screenY + ((Assets.screenHeight - buttonSprites.height(1)) >> 1), buttonSprites.width(0), buttonSprites.height(1), 0, 20);
        buttonSprites.drawRegion(g, 0, Assets.screenX + ((Assets.screenWidth - buttonSprites.width(0)) >> 1), Assets.screenY + ((Assets.screenHeight - buttonSprites.height(1)) >> 1), buttonSprites.width(0), buttonSprites.height(1), 0, 36);
        buttonSprites.drawRegion(g, 1, Assets.screenX + ((((Assets.screenWidth - buttonSprites.width(0)) - (buttonSprites.width(1) << 1)) >> 1)), Assets.screenY + ((Assets.screenHeight - buttonSprites.height(1)) >> 1), buttonSprites.width(0) + (buttonSprites.width(1) << 1), buttonSprites.height(1), 0, 6);
        buttonSprites.drawRegion(g, 1, Assets.screenX + ((((Assets.screenWidth - buttonSprites.width(0)) - (buttonSprites.width(1) << 1)) >> 1)), Assets.screenY + ((Assets.screenHeight - buttonSprites.height(1)) >> 1), buttonSprites.width(0) + (buttonSprites.width(1) << 1), buttonSprites.height(1), 0, 10);
        // The footer is offset vertically by Trig.sin of an angle driven by the frame count,
        // scaled by 3 and shifted right by 6.
        footerSprite.drawRegion(g, 0, Assets.screenX + 3, (Assets.screenY + 5) + (Trig.sin(Controller.frame() * 30 << 6) * 3 >> 6), Assets.screenWidth - 6, Assets.screenHeight - 10, 0, 40);
    }

    /**
     * Section 0 holds only item 0, which opens section 1. Section 1 always offers items 1, 4, 5
     * and 6, adds item 3 when save value 2 is positive, and adds item 2 first when saved progress
     * is nonzero: save value 4, or value 3 or 4 when value 2 is positive.
     */
    private void initItemTable()
    {
        sectionItems[0] = new byte[1];
        if(Controller.getSaveValue(2) > 0)
        {
            if(Controller.getSaveValue(3) > 0 || Controller.getSaveValue(4) > 0)
                sectionItems[1] = (new byte[] {
                    2, 1, 3, 4, 5, 6
                });
            else
                sectionItems[1] = (new byte[] {
                    1, 3, 4, 5, 6
                });
        } else
        if(Controller.getSaveValue(4) > 0)
            sectionItems[1] = (new byte[] {
                2, 1, 4, 5, 6
            });
        else
            sectionItems[1] = (new byte[] {
                1, 4, 5, 6
            });
    }

    /**
     * Ids outside 1 to 6 do nothing. Id 1 starts world 0, level 0 with fixed stats; id 2 resumes
     * the world and level from save values 3 and 4 and the stats from getSaveStat.
     */
    private static void runAction(int itemId)
    {
        switch(itemId)
        {
        case 1:
            GameScreen.world = 0;
            GameScreen.level = 0;
            GameScreen.hearts = 3;
            GameScreen.lives = 4;
            GameScreen.coins = 0;
            Controller.setScreen(6);
            break;

        case 2:
            GameScreen.world = (byte)Controller.getSaveValue(3);
            GameScreen.level = (byte)Controller.getSaveValue(4);
            GameScreen.hearts = Controller.getSaveStat(0);
            GameScreen.lives = Controller.getSaveStat(1);
            GameScreen.coins = Controller.getSaveStat(2);
            Controller.setScreen(6);
            break;

        case 3:
            Controller.openMenu(5);
            break;

        case 4:
            Controller.openMenu(1);
            break;

        case 5:
            Controller.openMenu(2);
            break;

        case 6:
            Controller.setScreen(0);
            break;
        }
    }

    private void drawBlinkingSprite(Graphics g, int x, int y)
    {
        // Shows the title sprite on 7 of every 10 frames, 60 pixels below the centre.
        if(Controller.frame() % 10 < 7)
            itemSprites.drawRegion(g, 0, x, y + 60, 0, 0, 0, 3);
    }

    private void drawItem(Graphics g, int itemId, int x, int y)
    {
        // The highlight plate goes under the item sprite at the same anchor point.
        highlightSprite.drawRegion(g, 0, x, y, 0, 0, 0, 3);
        itemSprites.drawRegion(g, itemId, x, y, 0, 0, 0, 3);
    }

    private void drawCursor(Graphics g, int x, int y)
    {
        // The two cursors sit just outside the highlight plate's half-width, one on each side.
        // Their sine offsets have opposite signs, so they move toward and away from the plate
        // together.
        cursorSprite.drawRegion(g, 0, (x - (highlightSprite.width(0) >> 1) - cursorSprite.width(0)) + ((Trig.sin(((Controller.frame() * 30) << 6)) * 3) >> 6), y, 0, 0, 0, 6);
        cursorSprite.drawRegion(g, 0, (x + (highlightSprite.width(0) >> 1) + cursorSprite.width(0)) - ((Trig.sin(((Controller.frame() * 30) << 6)) * 3) >> 6), y, 0, 0, 2, 10);
    }

    private void loadResources()
    {
        // Every image and loadData call must come between openPack and closePack.
        Assets.openPack("/menu.pak");
        cursorSprite = new ImageStrip();
        cursorSprite.add(Assets.image(16));
        itemSprites = new ImageStrip();
        // Item ids index these frames directly, so images 5 to 15 become item ids 0 to 10.
        for(int i = 0; i < 11; i++)
            itemSprites.add(Assets.image(5 + i));

        highlightSprite = new ImageStrip();
        highlightSprite.add(Assets.image(17));
        buttonSprites = new ImageStrip();
        for(int i = 0; i < 4; i++)
            buttonSprites.add(Assets.image(3 + i));

        footerSprite = new ImageStrip();
        footerSprite.add(Assets.image(0));
        overlaySprites = new ImageStrip();
        overlaySprites.add(Assets.image(20));
        overlaySprites.add(Assets.image(1));
        // The background is composited once into an off-screen image, so paint needs only one
        // drawImage for it.
        background = Image.createImage(Assets.screenWidth, Assets.screenHeight);
        backgroundGraphics = background.getGraphics();
        Image layerImg = Assets.image(2);
        // Shift binds looser than minus, so this is (width - imageWidth) >> 1, which centres the
        // layer; the next layer is centred horizontally and sits on the bottom edge.
        backgroundGraphics.drawImage(layerImg, background.getWidth() - layerImg.getWidth() >> 1, background.getHeight() - layerImg.getHeight() >> 1, 20);
        layerImg = Assets.image(19);
        backgroundGraphics.drawImage(layerImg, background.getWidth() - layerImg.getWidth() >> 1, background.getHeight() - layerImg.getHeight(), 20);
        // Entry 0 fills the state 1 page and entry 1 the state 2 page.
        pageTexts = (new String[] {
            Assets.toText(Assets.loadData(22)), Assets.toText(Assets.loadData(21))
        });
        Assets.closePack();
    }

    /**
     * Static finals are computed once when the class initializes, from the Assets screen values at
     * that time.
     */
    private static final int titleX = Assets.screenX + (Assets.screenWidth >> 1);
    private static final int titleY = Assets.screenY + (Assets.screenHeight >> 1);
    private static final int menuX = Assets.screenX + (Assets.screenWidth >> 1);
    /**
     * The list base and the cursor's rest position are 10 pixels below the screen's bottom edge.
     */
    private static final int offscreenY = Assets.screenY + Assets.screenHeight + 10;
    private byte state;
    /**
     * Holds the state requested for the next update(); it differs from state only until update()
     * applies it.
     */
    private byte pendingState;
    private MenuPanel dialog;
    private String title;
    // item id that opens each section; section 0 is the title screen
    private byte sectionIds[] = {
        -1, 0
    };
    private byte sectionItems[][];
    private ImageStrip cursorSprite;
    private ImageStrip itemSprites;
    private ImageStrip highlightSprite;
    private ImageStrip buttonSprites;
    private ImageStrip footerSprite;
    private ImageStrip overlaySprites;
    private String pageTexts[];
    private Image background;
    private Graphics backgroundGraphics;
    /**
     * Static, so the open section and item survive when a new MenuScreen is built.
     */
    private static byte currentSection = 0;
    private static byte currentItem = 0;
    /**
     * These hold the destination chosen in state 0 until state 4 finishes sliding out.
     */
    private byte foundSection;
    private byte foundItem;
    /**
     * Holds the spacing between rows, from 0 (stacked) to 32 (fully spread).
     */
    private int slideOffset;
    private int currentY;
    private int targetY;
    private boolean needsSave;
    /**
     * Holds the level picker's index from 0 to 19; values over 9 select world 1.
     */
    public byte selection;
}
