/*
 * Drives the whole game window as one AWT canvas. It keeps exactly one active part (menu, game,
 * editor, highscores or level chooser), sends mouse and key input to that part, and paints through
 * a two-buffer strategy. Input handlers set flags (areaChange, buttonClicked, keyPressed,
 * clipArea) and call update, which reads them to choose a full or clipped redraw and then clears
 * them. Part switches go through setActivePart, which resets input tracking and configures the key
 * handler, frames and cursor. start must run before anything is drawn, since update does nothing
 * until run is set. Splash messages pause normal drawing through messageStatus and a Swing timer.
 */
package JTP;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

public class Screen extends Canvas implements MouseInputListener {
    /**
     * Milliseconds between handled hover updates in handleMouseMovement.
     */
    private static final long minUpdateInterval = 30;
    /**
     * Key events handled more than this many milliseconds after their timestamp are dropped by
     * keyTyped, keyPressedNormal and keyPressedGame.
     */
    private static final int maxKeyboardHistory = 100;
    /**
     * Grid side passed both to Challenge.genSet and to the Editor, so generated and edited levels
     * share it.
     */
    private static final int gridSize = 15;
    private static final String levelSetDirectory = "levelsets/";
    private static final String fileExtension = "dat";
    private static final String customFontName = "fnt/komika_text_bold.ttf";
    private static final String tileFontName = "fnt/komika_hand.ttf";
    /**
     * Each name resolves to the class resource levelsets/<name>.dat. The order must match
     * mapMenuEntryToLevelSet and the indexes LevelChooser receives through defaultSets.
     */
    private static final String[] defaultSetNames = new String[]{
        "JTP",
        "2p_coop",
        "2p_vs",
        "2p_vs_alt"
    };
    /**
     * Static and filled once by initComponents; index i holds the set loaded from
     * defaultSetNames[i].
     */
    private static LevelSet[] defaultSets;

    //Frame graphics
    private static final Point fOffset = new Point(20, 20); //space from screen to grid
    private static final Color fGridFrameColor = new Color(245, 240, 119);
    private static final Color fCtrlFrameColor = new Color(245, 186, 92);
    private static final int fBorderSpacing = 20;
    private static final int fCurvature = 25;
    private static final float fThickness  = 3f;

    //Tile painter
    private static final Font tNumFont = new Font(
        Font.MONOSPACED, Font.BOLD, 22
    );
    private static final Font tCharFont = new Font(
        Font.SANS_SERIF, Font.BOLD, 24
    );
    private static final Color tCharColor = new Color(132, 62, 176);
    private static final Color tNumColor = Color.black;
    private static final int tileSize = 40;
    private static final int heightPerLevel = 5;

    //Splash message
    private static final Font sFont = new Font(Font.SANS_SERIF, Font.BOLD, 28);
    private static final Color sBgColor = new Color(0, 0, 0, 200);
    private static final Color sTxtColor = fGridFrameColor;
    private static final Color sBorderColor = fCtrlFrameColor;
    private static final int sLineSpacing = 10;
    private static final int sBorderSpacing = 15;
    private static final int sCurvature = 10;
    private static final float sBorderThickness = 3f;

    //Editor
    private static final Color eBgColor = Color.black;
    private static final Color eGridColor = new Color(64, 64, 64);
    private static final Color eGridHighlight = new Color(245, 120, 0);
    private static final Color eTxtColor = tCharColor;
    private static final Color eButtonHighlightColor = fCtrlFrameColor;
    private static final Font eTxtFont = new Font(Font.SANS_SERIF, Font.PLAIN, 20);
    private static final int eButtonSpacing = 20;
    private static final int eTileHeightLimit = 5;
    private static final float eButtonHighlightThickness = 3f;
    
    /**
     * Passed unchanged to ScreenFrames as the editor's control frame split.
     */
    private static final Point eCtrlFrameSplit = new Point(145, 252);
    private static final Cursor eGridCursor = new Cursor(Cursor.HAND_CURSOR);

    //Game player
    private static final Color gBgColor = Color.black;
    private static final Color gTxtColor = fGridFrameColor;
    private static final Font gTxtFont = new Font(Font.SANS_SERIF, Font.BOLD, 24);
    private static final int gStringSpacing = 21;
    private static final int gNumSpacing = 105;
    private static final int gCtrlTopFrameSize = 100;
    /**
     * Passed unchanged to ScreenFrames with gCtrlTopFrameSize for the game control frame layout.
     */
    private static final Point gCtrlFrameSplit[] = new Point[]{
        new Point(57, 80),
        new Point(136, 80),
        new Point(186, 80),
        new Point(186, 140)
    };
    private static final String gBeepSoundName = "snd/beep.wav";

    //Level chooser
    private static final Font lTxtFont = new Font(Font.SANS_SERIF, Font.BOLD, 26);
    private static final Color lTxtColor = gTxtColor;

    //Challenge settings
    private static final int cNumberOfLevels = 20;
    private static final int cLives = 10;
    private static final int cMinTileCount = 10;
    private static final int cMinTileCountIncrement = 10;
    private static final int cMaxTileHeight = 5;
    private static final int cTileOffset = 0;
    private static final int cGenRetries = 10;

    //Highscores
    private static final int hMaxHighscoreLetters = 15;
    private static final int hButtonSpacing = 25;
    private static final Color hButtonHighlightColor = fCtrlFrameColor;
    private static final float hButtonHighlightThickness = 3f;

    //Menu
    private static final Color mBgColor = Color.black;
    private static final int mVerticalOffset = 30;
    private static final int mButtonSpacing = 45;
    
    //Game parts
    private static final int MENU = 0;
    private static final int GAME = 1;
    private static final int EDITOR = 2;
    private static final int HIGHSCORES = 3;
    private static final int LEVELCHOOSER = 4;

    private Menu menu;
    private GamePlayer gamePlayer;
    private Editor editor;
    private Highscores highscores;
    private LevelChooser levelChooser;
    private ScreenFrames frames;
    private KeyHandler keyHandler;
    
    private JOptionPane optionPane;
    private JFileChooser fileChooser;
    
    private Cursor currentCursor;
    /**
     * Swapped with currentCursor by swapCursor. It starts as the editor hand cursor, so one swap
     * switches to it and a second swap restores the default.
     */
    private Cursor nextCursor;
    private Cursor blankCursor;
    private int activePart;
    /**
     * -1 while no button is tracked; otherwise the button number recorded by mousePressed.
     * mouseReleased acts only on a release of that same button.
     */
    private int mouseDown;
    private TilePainter tPainter;
    /**
     * Region returned by a part's updateUI. update clips its next redraw to it and then sets it
     * back to null.
     */
    private Rectangle clipArea;
    /**
     * False while update draws, and left false after a message is shown until the next update.
     * Input handlers check it before acting.
     */
    private boolean paintingDone;
    private boolean run;
    private boolean buttonClicked;
    private boolean keyPressed;
    /**
     * Set by setActivePart to force a full redraw. mouseMoved ignores movement while it is set.
     */
    private boolean areaChange;
    private boolean cursorHidden;
    private boolean screenExited;
    /**
     * Cleared while a game key is being processed, so keyPressedGame drops a second key until the
     * first move finishes.
     */
    private boolean gameMoveComplete;
    private boolean keyboardRepeatsAllowed;
    /**
     * Set by game results 6 and 7 and by returnToMenu. The next update logs a highscore if scoring
     * is enabled, then clears the flag.
     */
    private boolean recordScore;
    private boolean keyDown;
    
    private SplashMessage message;
    private Images imgData;
    private BufferStrategy buffering;
    private Graphics2D g2;
    private long lastUpdateTime;
    private long currentTime;
    
    /**
     * 0 means no message is on screen, 1 means a requested message is shown, and 2 means a second
     * message raised by the game state update is shown.
     */
    private int messageStatus;
    private Timer messageTimer;
    /**
     * Run by the timer when a message's display length ends, and called directly when a press or
     * space closes a message. It refreshes hover state at the current pointer position without
     * repainting, then lets updateScreen advance messageStatus.
     */
    private ActionListener messageCloser = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            messageTimer.stop();
            handleMouseMovement(scaled(getMousePosition()), false, false);
            updateScreen();
        }
    };
    
    private double scaleFactor;
    
    /**
     * Only sets flags, the message timer and the frame layout. initComponents calls
     * createBufferStrategy, which AWT permits only on a displayable canvas, so that work waits for
     * start.
     */
    public Screen(double scaleFactor) throws NumberFormatException {
        this.scaleFactor = scaleFactor;
        mouseDown = -1;
        keyDown = false;
        screenExited = false;
        cursorHidden = false;
        areaChange = false;
        keyPressed = false;
        buttonClicked = false;
        run = false;
        keyboardRepeatsAllowed = true;
        gameMoveComplete = true;
        paintingDone = true;
        messageTimer = new Timer(1000, messageCloser);
        initFrames();
    }

    /**
     * Reports the frame layout's size multiplied by scaleFactor. For example, a 900 wide area at
     * factor 1.5 reports 1350. It falls back to the canvas size until the frames exist.
     */
    @Override
    public Dimension getSize() {
        if (frames == null || frames.getWholeDrawArea() == null) {
            return super.getSize();
        } else {
            return new Dimension(
                (int)(frames.getWholeDrawArea().getSize().width*scaleFactor), 
                (int)(frames.getWholeDrawArea().getSize().height*scaleFactor)
            );
        }
    }

    @Override
    public void update(Graphics g) {
        // A nonzero status means a message is showing. Any update then releases the painting lock
        // that handleMessages left set, and stops the repeating close timer.
        if (messageStatus != 0) {
            paintingDone = true;
            messageTimer.stop();
        }
        if (run && paintingDone) {
            paintingDone = false;
            //handle screen messages
            if (message.requested() || messageStatus == 1) {
                handleMessages();
                if (messageStatus != 0) {
                    return;
                }
            } else {
                // Status 2 ends here, on the first update with no new request.
                messageStatus = 0;
            }
            //record score if necessary
            if (recordScore) {
                if (gamePlayer.scoringEnabled()) {
                    logHighscore();
                }
                recordScore = false;
            }
            
            try {
                g2 = getBufferedGraphics();
                // The game always redraws fully; only the other parts use clipArea.
                if (activePart == GAME) { //game drawing
                    gamePlayer.draw(g2);
                    areaChange = false;
                } else if (activePart == EDITOR) { //editor drawing
                    // For the editor, a part change wins over a button click, a click over a key
                    // press, and a key over a clipped hover update. With no flag set, it redraws
                    // everything.
                    if (areaChange) {
                        editor.drawAll(g2);
                        areaChange = false;
                    } else if (buttonClicked) {
                        editor.drawClickUpdate(g2);
                        buttonClicked = false;
                    } else if (keyPressed) {
                        editor.drawKeyUpdate(g2);
                        keyPressed = false;
                    } else if (clipArea != null) {
                        g2.setClip(clipArea);
                        editor.drawUpdate(g2);
                        clipArea = null;
                    } else {
                        editor.drawAll(g2);
                    }
                } else if (activePart == HIGHSCORES) { //highscore drawing
                    if (clipArea != null) {
                        g2.setClip(clipArea);
                        highscores.drawUpdate(g2);
                        clipArea = null;
                    } else {
                        highscores.drawAll(g2);
                        areaChange = false;
                    }
                } else if (activePart == LEVELCHOOSER) { //level chooser drawing
                    levelChooser.drawAll(g2);
                    areaChange = false;
                } else { //menu drawing
                    // The menu redraws fully after a part change or when no hover region is
                    // pending.
                    if (areaChange || clipArea == null) {
                        menu.drawAll(g2);
                        areaChange = false;
                    } else {
                        g2.setClip(clipArea);
                        menu.drawUpdate(g2);
                        clipArea = null;
                    }
                }
            } finally {
                // The graphics are released even if a draw throws. Each getBufferedGraphics call
                // returns a fresh context that must be disposed.
                g2.dispose();
            }
            buffering.show();
            paintingDone = true;
        }
        // Runs after every update while a game level has not started, including updates whose
        // drawing was skipped.
        if (activePart == GAME && gamePlayer.levelHasNotStarted()) {
            keyHandler.autoStart();
        }
    }

    /**
     * Drawing goes to the buffer strategy, so the Graphics passed in by AWT is not used.
     */
    @Override
    public void paint(Graphics g) {
        update(null);
    }

    protected void updateScreen() {
        update(null);
    }

    /**
     * Clears tracked presses. Without this, a key or button whose release was never seen would
     * keep mouseDown or keyDown set and block later input.
     */
    protected void handleDeactivation() {
        keyDown = false;
        mouseDown = -1;
        keyHandler.reset();
    }

    protected Images getImageData() {
        return imgData;
    }

    /**
     * Divides by scaleFactor and truncates, so (150, 75) at factor 1.5 becomes (100, 50). The (-1,
     * -1) off-canvas point becomes (0, 0) at factors above 1, because the cast truncates toward
     * zero.
     */
    private Point scaled(Point p) {
        return new Point((int)(p.x/scaleFactor), (int)(p.y/scaleFactor));
    }

    public boolean scaled() {
        return scaleFactor != 1d;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (run && !areaChange && (paintingDone || screenExited) && !keyDown && !keyHandler.keyDown()) {
            handleMouseMovement(scaled(e.getPoint()), true, true);
        }
    }

    /**
     * When updatePossible is false, only the part's hover state is refreshed: no repaint happens.
     * When newPosition is false, a cursor hidden during play stays hidden.
     */
    private void handleMouseMovement(Point p, boolean updatePossible, boolean newPosition) {
        currentTime = System.currentTimeMillis();
        // Hover handling runs at most once per minUpdateInterval; moves inside that window are
        // dropped, not queued. Leaving the canvas bypasses the limit once so hover highlights get
        // cleared.
        if (currentTime - lastUpdateTime >= minUpdateInterval || screenExited) {
            if (activePart == MENU && screenExited) {
                menu.setLastUpdateAsKey();
            }
            lastUpdateTime = currentTime;
            screenExited = false;
            if (activePart == GAME) {
                // The cursor hidden by a game move reappears only on real pointer movement.
                if (cursorHidden && newPosition) {
                    cursorHidden = false;
                    setCursor(currentCursor);
                }
                if (gamePlayer.updateUI(p) && updatePossible) {
                    updateScreen();
                }
            } else if (activePart == EDITOR) {
                // The editor repaints, and may swap cursors, only when it returns a region or asks
                // for a redraw.
                clipArea = editor.updateUI(p);
                if (clipArea != null || editor.redrawWanted()) {
                    if (editor.cursorChange()) {
                        swapCursor();
                    }
                    if (updatePossible) {
                        updateScreen();
                    }
                }
            } else if (activePart == MENU) {
                clipArea = menu.updateUI(p);
                if (clipArea != null && updatePossible) {
                    updateScreen();
                }
            } else if (activePart == LEVELCHOOSER) {
                clipArea = levelChooser.updateUI(p);
                if (clipArea != null && updatePossible) {
                    updateScreen();
                }
            } else { //highscores
                clipArea = highscores.updateUI(p);
                if (clipArea != null && updatePossible) {
                    updateScreen();
                }
            }
        }
        // Drops the region computed without a repaint. Otherwise the next update would clip to a
        // stale area.
        if (!updatePossible) {
            clipArea = null;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Releases of other buttons, or releases with no tracked press, are ignored.
        if (mouseDown != -1 && e.getButton() == mouseDown) { 
            int typeOfClick;
            if (activePart == EDITOR) {
                // The editor returns to the menu on 20 or 21, starts test mode on 18, and repaints
                // its click state on any other code except -1.
                typeOfClick = editor.clickResult(e.getButton(), this);
                if (typeOfClick == 20 || typeOfClick == 21) {
                    setActivePart(MENU, true);
                } else if (typeOfClick == 18) {
                    activateTestMode();
                } else if (typeOfClick != -1) {
                    buttonClicked = true;
                    updateScreen();
                }
            } else if (activePart == LEVELCHOOSER) {
                // The level chooser, highscores and menu read the current pointer position, not
                // the event point. Level chooser 0 repaints, 4 starts the chosen level, and 5
                // returns to the menu.
                typeOfClick = levelChooser.clickResult(scaled(getMousePosition()));
                if (typeOfClick == 0) {
                    updateScreen();
                } else if (typeOfClick == 4) {
                    // Repeats are allowed only when the game mode is 0, the mode one player
                    // choices set.
                    keyboardRepeatsAllowed = gamePlayer.getGameMode() == 0;
                    gamePlayer.setLevel(levelChooser.getChosenLevel());
                    setActivePart(GAME, true);
                } else if (typeOfClick == 5) {
                    setActivePart(MENU, true);
                }
            } else if (activePart == HIGHSCORES) {
                typeOfClick = highscores.clickResult(scaled(getMousePosition()));
                if (typeOfClick == 0) {
                    setActivePart(MENU, true);
                } else if (typeOfClick != -1) {
                    updateScreen();
                }
            } else if (activePart == MENU) {
                typeOfClick = menu.clickResult(scaled(getMousePosition()));
                performMenuChoice(typeOfClick);
            } else {
                // In the game, only result 12 acts; it returns to the editor during test mode and
                // to the menu otherwise.
                typeOfClick = gamePlayer.clickResult(e.getButton());
                if (typeOfClick == 12) {
                    setActivePart(gamePlayer.testModeActive() ? EDITOR : MENU, true);
                }
            }
            // Cleared only after the matching release, so mousePressed accepts the next press.
            mouseDown = -1;
        }
    }

    private void performMenuChoice(int choice) {
        LevelSet newLevelSet;
        switch (choice) {
            case Menu.MENU_CHANGED:
                updateScreen();
                break;
            case Menu.MAIN_EDITOR: //media merge sub menu
                if (ProgressHandler.areaUnlocked(ProgressHandler.EDITOR)) {
                    // A submenu opened with a key is given entry 0; one opened with the mouse is
                    // given the pointer position.
                    if (keyDown || keyHandler.keyDown()) {
                        menu.setMenu(Menu.MENU_EDITOR, 0);
                    } else {
                        menu.setMenu(Menu.MENU_EDITOR, scaled(getMousePosition()));
                    }
                } else {
                    message.request(ProgressHandler.getRequestMessage(ProgressHandler.EDITOR, false));
                }
                updateScreen();
                break;
            case Menu.MAIN_HIGHSCORES: //highscores
                if (ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE)) {
                    setActivePart(HIGHSCORES, true);
                } else {
                    message.request("Highscores are for Challenge modes which you haven't unlocked yet");
                    updateScreen();
                }
                break;
            case Menu.MAIN_HELP: //help
                message.requestHelp();
                updateScreen();
                break;
            case Menu.MAIN_EXIT:
                System.exit(0); //exit the program
            case Menu.ONEP_NORMAL:
            case Menu.TWOP_COOP_NORMAL:
            case Menu.TWOP_VS_SIM:
            case Menu.TWOP_VS_ALT: //default level sets
                // One player normal is always allowed; versus alternate unlocks all four sets,
                // versus all but alternate, and cooperative only cooperative normal.
                if (choice == Menu.ONEP_NORMAL 
                    || ProgressHandler.areaUnlocked(ProgressHandler.TWOP_VS_ALT)
                    || (choice != Menu.TWOP_VS_ALT && ProgressHandler.areaUnlocked(ProgressHandler.TWOP_VS))
                    || (choice == Menu.TWOP_COOP_NORMAL && ProgressHandler.areaUnlocked(ProgressHandler.TWOP_COOP))
                ) {
                    // The same index selects the shared default set and is passed as setLevelSet's
                    // second argument: 0 through 3 from the menu order.
                    gamePlayer.setLevelSet(
                        defaultSets[mapMenuEntryToLevelSet(choice)],
                        mapMenuEntryToLevelSet(choice),
                        false,
                        getBufferedGraphics()
                    );
                    if (choice == Menu.ONEP_NORMAL) {
                        keyboardRepeatsAllowed = true;
                        gamePlayer.activateMediaMerge();
                    } else {
                        keyboardRepeatsAllowed = false;
                    }
                    // Normal modes with saved progress go to the level chooser. The break leaves
                    // the switch before the direct start into the game.
                    if (choice == Menu.ONEP_NORMAL || choice == Menu.TWOP_COOP_NORMAL) {
                        gamePlayer.enableUnlocking();
                        if (ProgressHandler.progressMade(choice == Menu.TWOP_COOP_NORMAL)) {
                            message.cancel();
                            // Chooser slot 1 is chosen for cooperative normal and slot 0 for one
                            // player.
                            levelChooser.setLevelSet((choice == Menu.TWOP_COOP_NORMAL) ? 1 : 0);
                            setActivePart(LEVELCHOOSER, true);
                            break;
                        }
                    }
                    setActivePart(GAME, true);
                } else {
                    // Each message id is the lowest area that would unlock that choice. One player
                    // normal never reaches here.
                    int levelSet = -1;
                    switch (choice) {
                        case Menu.TWOP_COOP_NORMAL: 
                            levelSet = ProgressHandler.TWOP_COOP;
                            break;
                        case Menu.TWOP_VS_SIM: 
                            levelSet = ProgressHandler.TWOP_VS;
                            break;
                        case Menu.TWOP_VS_ALT:
                            levelSet = ProgressHandler.TWOP_VS_ALT;
                            break;
                    }
                    message.request(ProgressHandler.getRequestMessage(levelSet, false));
                    updateScreen();
                }
                break;
            case Menu.ONEP_CHALLENGE:
            case Menu.TWOP_COOP_CHALLENGE: //challenges
                // The one player challenge opens with either challenge area, the cooperative one
                // only with its own; the message id below is the lowest area each would need.
                if (ProgressHandler.areaUnlocked(ProgressHandler.TWOP_CHALLENGE)
                    || (choice == Menu.ONEP_CHALLENGE && ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE))
                ) {
                    // Each challenge choice builds a new random set with the challenge constants.
                    // The last argument is true only for the cooperative challenge.
                    newLevelSet = Challenge.genSet(
                        cNumberOfLevels, cLives, cMinTileCount,
                        gridSize, cTileOffset, cMaxTileHeight, 
                        cMinTileCountIncrement, choice == Menu.TWOP_COOP_CHALLENGE
                    );
                    gamePlayer.setLevelSet(newLevelSet, 
                        (choice == Menu.ONEP_CHALLENGE) ? 0 : 1, true,
                        getBufferedGraphics()
                    );
                    gamePlayer.setLives(cLives, getBufferedGraphics());
                    setActivePart(GAME, true);
                    // Set after setActivePart, so the GAME setup runs with the previous value.
                    // Repeats are allowed only for one player.
                    keyboardRepeatsAllowed = choice == Menu.ONEP_CHALLENGE;
                } else {
                    message.request(ProgressHandler.getRequestMessage(
                        (choice == Menu.ONEP_CHALLENGE) ? ProgressHandler.ONEP_CHALLENGE : ProgressHandler.TWOP_CHALLENGE, false
                    ));
                    updateScreen();
                }
                break;
            case Menu.ONEP_LOAD:
            case Menu.TWOP_COOP_LOAD:
            case Menu.TWOP_VS_LOAD: //load level set from file
                if (ProgressHandler.areaUnlocked(ProgressHandler.LOAD_CUSTOM)) {
                    // A null name from the dialog skips loading.
                    String filename = IO.getUserFile(fileChooser, 0, fileExtension, this);
                    if (filename != null) {
                        // The load type is 0 for one player, 1 for cooperative and 4 for versus.
                        int type = 0;
                        if (choice == Menu.TWOP_VS_LOAD) {
                            type = 4;
                        } else if (choice == Menu.TWOP_COOP_LOAD) {
                            type = 1;
                        }
                        if (IO.gameLoadLevelSet(gamePlayer, filename, optionPane, this, type, getBufferedGraphics())) {
                            // Only one player and cooperative files with more than one level go
                            // through the chooser, in custom slot 2. Versus files and single-level
                            // files start directly.
                            boolean multipleLevels = (type == 0 || type == 1) && gamePlayer.getLevelSet().getSize() > 1;
                            if (!multipleLevels) {
                                setActivePart(GAME, false);
                                keyboardRepeatsAllowed = choice == Menu.ONEP_LOAD;
                            } else {
                                message.cancel();
                                levelChooser.setCustomLevelSet(gamePlayer.getLevelSet(), type == 1);
                                levelChooser.setLevelSet(2);
                                setActivePart(LEVELCHOOSER, false);
                            }
                        }
                    }
                } else {
                    message.request(ProgressHandler.getRequestMessage(ProgressHandler.LOAD_CUSTOM, false));
                    updateScreen();
                }
                break;
            case Menu.EDITOR_NEW:
            case Menu.EDITOR_LOAD: //open level set in editor
                // The dialog mode is 1 for a new set and 2 for loading one.
                String fileName = IO.getUserFile(fileChooser, (choice == Menu.EDITOR_NEW) ? 1 : 2, fileExtension, this);
                if (fileName != null) {
                    if (IO.editorLoadLevelSet(editor, fileName, optionPane, this, getBufferedGraphics())) {
                        setActivePart(EDITOR, false);
                    }
                }
                break;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Any button closes a message that has no forced length, and the press is consumed.
        if (messageStatus != 0 && !message.hasForcedLength()) {
            messageCloser.actionPerformed(null);
            return;
        }
        // A press is tracked only when painting is done, no key is held, and no other button is
        // already down.
        if (paintingDone && !keyDown && !keyHandler.keyDown() && mouseDown == -1) {
            mouseDown = e.getButton();
            if (activePart == MENU) {
                // The menu gets a hover refresh at the pointer first, with newPosition false,
                // before the press is handed to it.
                handleMouseMovement(scaled(getMousePosition()), true, false);
                menu.mousePressed(e.getButton(), scaled(e.getPoint()));
            } else if (activePart == EDITOR) {
                if (editor.mousePressed(e.getButton())) {
                    updateScreen();
                }
            } else if (activePart == LEVELCHOOSER) {
                levelChooser.mousePressed(e.getButton(), scaled(e.getPoint()));
            } else if (activePart == HIGHSCORES) {
                highscores.mousePressed(e.getButton(), scaled(e.getPoint()));
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging is handled as plain movement, so hover follows the pointer while a button is
        // held.
        mouseMoved(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // screenExited lets this move through mouseMoved's painting check and through the rate
        // limit, so the final hover state is cleared.
        screenExited = true;
        mouseMoved(e);
    }

    public void keyReleased(KeyEvent e) {
        keyDown = false;
    }

    /**
     * Typed characters matter only in highscores, and stale events are dropped. Only result 4
     * triggers a repaint.
     */
    public void keyTyped(KeyEvent e) {
        if (activePart == HIGHSCORES && System.currentTimeMillis() - e.getWhen() <= maxKeyboardHistory) {
            if (highscores.keyTypedResult(e.getKeyChar()) == 4) {
                updateScreen();
            }
        }
    }

    public void keyPressedNormal(KeyEvent e) {
        // Space closes a message that has no forced length.
        if (messageStatus != 0 && !message.hasForcedLength() && e.getKeyCode() == KeyEvent.VK_SPACE) {
            messageCloser.actionPerformed(null);
            return;
        }
        if (paintingDone && mouseDown == -1) {
            // keyDown is set before the staleness check, so a dropped stale press still blocks
            // mouse input until keyReleased.
            keyDown = true;
            if (System.currentTimeMillis() - e.getWhen() > maxKeyboardHistory) {
                return;
            }
            int typeOfClick;
            if (activePart == EDITOR) {
                typeOfClick = editor.keyResult(e.getKeyCode(), this);
                // Leaving the editor by key skips the repaint inside setActivePart. The editor
                // cursor is reset and the editor entry is selected first, so the single repaint
                // shows the right highlight.
                if (typeOfClick == 20) {
                    setActivePart(MENU, false);
                    if (editor.cursorChange(true)) {
                        swapCursor();
                    }
                    menu.setEntryIndex(Menu.MAIN_EDITOR);
                    updateScreen();
                } else if (typeOfClick == 18) {
                    activateTestMode();
                } else if (typeOfClick != -1) {
                    keyPressed = true;
                    updateScreen();
                }
            } else if (activePart == MENU) {
                typeOfClick = menu.keyResult(e.getKeyCode());
                if (typeOfClick == Menu.MENU_MOVED) {
                    // Menu moves by key repaint only the region returned by keyUpdateUI; every
                    // other result is handled as a menu choice.
                    clipArea = menu.keyUpdateUI();
                    updateScreen();
                } else {
                    performMenuChoice(typeOfClick);
                }
            } else if (activePart == LEVELCHOOSER) {
                typeOfClick = levelChooser.keyResult(e.getKeyCode());
                if (typeOfClick == 0) {
                    updateScreen();
                } else if (typeOfClick == 5) {
                    setActivePart(MENU, true);
                } else if (typeOfClick == 4) {
                    keyboardRepeatsAllowed = gamePlayer.getGameMode() == 0;
                    gamePlayer.setLevel(levelChooser.getChosenLevel());
                    setActivePart(GAME, true);
                }
            } else {
                // This branch serves highscores and any part not matched above. Result 0 returns
                // to the menu with the highscores entry selected; results 1 to 4 repaint.
                typeOfClick = highscores.keyResult(e.getKeyCode(), this);
                switch (typeOfClick) {
                    case 0:
                        setActivePart(MENU, false);
                        menu.setEntryIndex(Menu.MAIN_HIGHSCORES);
                        updateScreen();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        updateScreen();
                        break;
                }
            }
        }
    }

    public void keyPressedGame(int code, int modifiers, long eventTime) {
        if (messageStatus != 0 && !message.hasForcedLength() && code == KeyEvent.VK_SPACE) {
            messageCloser.actionPerformed(null);
            return;
        }
        // gameMoveComplete blocks overlapping moves. It and keyDown are cleared on every exit path
        // below.
        if (paintingDone && mouseDown == -1 && gameMoveComplete) {
            gameMoveComplete = false;
            keyDown = true;
            if (System.currentTimeMillis() - eventTime > maxKeyboardHistory) {
                keyDown = false;
                gameMoveComplete = true;
                return;
            }
            int gameMoveResult = gamePlayer.performMoves(code, modifiers);    
            switch (gameMoveResult) {
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                    // Results 5, 7, 8, 10 and 11 hide the cursor and repaint; only 7 records a
                    // score.
                    recordScore = gameMoveResult == 7;
                    if (!cursorHidden) {
                        cursorHidden = true;
                        setCursor(blankCursor);
                    }
                    // For result 5 with any code other than 4, the game timer is stopped and
                    // toggled around the repaint, then unpaused.
                    if (code != 4 && gameMoveResult == 5) {
                        gamePlayer.stopAndToggleTimer();
                    }
                    updateScreen();
                    if (code != 4 && gameMoveResult == 5) {
                        gamePlayer.unpauseTimer();
                    }
                    break;
                case 6:
                case 12:
                    // Result 6 records a score and repaints. Result 12 leaves for the editor in
                    // test mode and for the menu otherwise.
                    recordScore = gameMoveResult == 6;
                    if (gameMoveResult == 12) {
                        setActivePart(gamePlayer.testModeActive() ? EDITOR : MENU, true);
                    } else {
                        updateScreen();
                    }
                    break;
                case 13:
                    updateScreen();
                    break;
            }
            keyDown = false;
            gameMoveComplete = true;
        }
    }

    /**
     * initComponents must finish before run is set; update draws nothing until run is true.
     */
    public void start(SplashControl splashControl) throws IOException {
        initComponents(splashControl);
        run = true;
        updateScreen();
    }

    protected boolean automaticMovesLeft() {
        return gamePlayer.automaticMovesLeft();
    }

    private void handleMessages() {
        switch (messageStatus) {
            // Draws the game under the message when in game or when a score is pending, then shows
            // the message over the draw area.
            case 0: //request handling       
                try {
                    g2 = getBufferedGraphics();
                    if (activePart == GAME || recordScore) {
                        gamePlayer.draw(g2);
                    }
                    message.display(frames.getDrawArea(), g2);
                } finally {
                    g2.dispose();
                }
                buffering.show();
                messageStatus = 1;
                // A positive display length closes the message by timer. Otherwise only a press or
                // space closes it.
                if (message.getDisplayLength() > 0) {
                    messageTimer.setInitialDelay((int)message.getDisplayLength());
                    messageTimer.restart();
                }
                keyHandler.enableSpaceKey();
                break;
                
            // Runs on the update after a message closes. Game states 7 and 6 switch to the menu
            // first without a repaint; then the game state is advanced.
            case 1: //game handling
                messageStatus = 0;
                if (activePart == GAME) {
                    if (gamePlayer.getState() == 7 || gamePlayer.getState() == 6) {
                        setActivePart(MENU, false);
                    }
                    gamePlayer.updateState(true);
                    // A message requested by that state update is shown at once, with status 2.
                    if (message.requested()) {
                        try {
                            g2 = getBufferedGraphics();
                            gamePlayer.draw(g2);
                            message.display(frames.getDrawArea(), g2);
                        } finally {
                            g2.dispose();
                        }
                        buffering.show();
                        messageStatus = 2;
                        if (message.getDisplayLength() > 0) {
                            messageTimer.setInitialDelay((int)message.getDisplayLength());
                            messageTimer.restart();
                        }
                    }
                }
                break;
        }
    }

    private void activateTestMode() {
        // The default cursor is restored if the editor reports a cursor change.
        if (editor.cursorChange(true)) {
            swapCursor();
        }
        // Repeats are allowed only for one player test sets. The second setLevelSet argument is 2
        // for two player sets and 0 otherwise.
        keyboardRepeatsAllowed = !editor.getTestSet().isTwoPlayer();
        gamePlayer.setLevelSet(
            editor.getTestSet(), 
            editor.getTestSet().isTwoPlayer() ? 2 : 0, 
            false, getBufferedGraphics()
        );
        gamePlayer.activateTestMode();
        setActivePart(GAME, true);
    }

    private void logHighscore() {
        //disables keyhandler to prevent default actions without actual highscore handling
        keyHandler.setMode(0, false);
        // The first argument is true when the game mode is 1.
        highscores.dealWithScore(gamePlayer.getGameMode() == 1, gamePlayer.getScore());
        setActivePart(HIGHSCORES, false);
    }

    private void setActivePart(int part, boolean userUpdateMightNeedInput) {
        // Every switch forces a full redraw and drops tracked presses.
        areaChange = true;
        keyDown = false;
        mouseDown = -1;
        switch (part) {
            case GAME:
                // Game mode 0 selects key handler mode 1 and every other mode selects 2. The
                // second setMode argument is true only for modes 0 and 1.
                int gameMode = gamePlayer.getGameMode();
                keyHandler.setMode((gameMode == 0) ? 1 : 2, 
                    gameMode == 0 || gameMode == 1
                );
                frames.setCtrlFrameType(gamePlayer.currentFrameMode());
                frames.setBgColor(gBgColor);
                gamePlayer.updateUI(scaled(getMousePosition()));
                break;
            case MENU:
                keyHandler.setMode(0, false);
                frames.setCtrlFrameType(-1);
                frames.setBgColor(mBgColor);
                // The branches test activePart before it is overwritten below, so they still see
                // the part being left.
                if (activePart == GAME) {
                    // Leaving the game revokes the media merge tile, restores the visible cursor
                    // and allows repeats again.
                    gamePlayer.revokeMediaMergeTile();
                    menu.setMenu(Menu.MENU_MAIN, scaled(getMousePosition()));
                    setCursor(currentCursor);
                    cursorHidden = false;
                    keyboardRepeatsAllowed = true;
                } else if (activePart == EDITOR || activePart == HIGHSCORES || activePart == LEVELCHOOSER) {
                    menu.setMenu(Menu.MENU_MAIN, scaled(getMousePosition()));
                } else {
                    menu.updateUI(scaled(getMousePosition()));
                }
                break;
            case EDITOR:
                if (activePart == GAME) {
                    // Coming back from test play, the key handler is set to mode 0 and the cursor
                    // hidden by game moves is shown again.
                    keyHandler.setMode(0, true);
                    setCursor(currentCursor);
                    cursorHidden = false;
                }
                frames.setCtrlFrameType(5);
                frames.setBgColor(eBgColor);
                editor.updateUI(scaled(getMousePosition()));
                if (editor.cursorChange()) {
                    swapCursor();
                }
                break;
            // Highscores and the level chooser leave the key handler mode and the frames as they
            // were.
            case HIGHSCORES:
                highscores.updateUI(scaled(getMousePosition()));
                break;
            case LEVELCHOOSER:
                levelChooser.updateUI(scaled(getMousePosition()));
                break;
        }
        activePart = part;
        // When false, the caller repaints itself later, as keyPressedNormal does after setting the
        // menu entry.
        if (userUpdateMightNeedInput) {
            updateScreen();
        }
    }

    /**
     * Indexes into defaultSets, so this order must match defaultSetNames: one player normal to the
     * first set, cooperative normal to the second, the two versus modes to the last two. Any other
     * code gives -1, which is no valid array index.
     */
    private int mapMenuEntryToLevelSet(int menuEntryCode) {
        switch (menuEntryCode) {
            case Menu.ONEP_NORMAL: return 0;
            case Menu.TWOP_COOP_NORMAL: return 1;
            case Menu.TWOP_VS_SIM: return 2;
            case Menu.TWOP_VS_ALT: return 3;
            default: return -1;
        }
    }

    /**
     * Exchanges the two stored cursors and applies the new current one, so two calls restore the
     * original.
     */
    private void swapCursor() {
        Cursor temp = currentCursor;
        currentCursor = nextCursor;
        nextCursor = temp;
        setCursor(currentCursor);
    }

    /**
     * The repaint inside setActivePart logs the pending score first. If scoring is enabled, that
     * switches straight on to highscores.
     */
    protected void returnToMenu() {
        recordScore = true;
        setActivePart(MENU, true);
    }

    /**
     * If the square's side is the 640 passed in, the control frame starts at x 680 and is 200
     * wide. The union with an empty rectangle at the origin spans (0,0) to (880,660), and padding
     * makes the whole area 900 by 680.
     */
    private void initFrames() {
        Rectangle wholeScreen;
        Square gridSquare;
        Rectangle ctrlFrame;
        //gameplay frame
        gridSquare = new Square(fOffset.x, fOffset.y, 640);
        ctrlFrame = new Rectangle(
            gridSquare.x + gridSquare.width + fBorderSpacing,
            gridSquare.y, 200, gridSquare.height
        );
        wholeScreen = new Rectangle().union(ctrlFrame);
        wholeScreen.setSize(
            wholeScreen.getSize().width + fBorderSpacing,
            wholeScreen.getSize().height + fBorderSpacing
        );
        frames = new ScreenFrames(
            wholeScreen, gridSquare, ctrlFrame, eCtrlFrameSplit, gCtrlTopFrameSize, gCtrlFrameSplit,
            mBgColor, fGridFrameColor, fCtrlFrameColor, 
            fBorderSpacing, fCurvature, tileSize, heightPerLevel, fThickness
        );
    }

    /**
     * Each step reports progress to the splash. The buffer strategy and g2 come first because
     * SplashMessage, TilePainter and LevelChooser receive g2. tPainter is built before the parts
     * that take it. Listeners are added last, so no event reaches a part before it exists.
     */
    private void initComponents(SplashControl splashControl) throws IOException {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        createBufferStrategy(2);
        buffering = getBufferStrategy();
        g2 = getBufferedGraphics();
        splashControl.updateProgress();
        keyHandler = new KeyHandler(this);
        splashControl.updateProgress();
        //load default level sets
        defaultSets = new LevelSet[defaultSetNames.length];
        String currentLevelSet = null;
        try {
            for (int i = 0; i < defaultSets.length; i++) {
                currentLevelSet = levelSetDirectory + defaultSetNames[i] + "." + fileExtension;
                defaultSets[i] = LevelSet.load(getClass().getResource(currentLevelSet));
                splashControl.updateProgress();
            }
        } catch (Exception e) {
            // Any failure becomes an IOException naming the resource that was being loaded.
            throw new IOException("Failed to load " + currentLevelSet);
        }
        imgData = new Images();
        splashControl.updateProgress();
        while (imgData.moreToLoad()) {
            imgData.loadNextSet();
            splashControl.updateProgress();
        }
        currentCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        nextCursor = eGridCursor; //editor cursor
        splashControl.updateProgress();
        
        // A 1 by 1 image with no set pixels gives an invisible cursor, which is used while
        // playing.
        blankCursor = getToolkit().createCustomCursor(
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), 
            new Point(0, 0), "null"
        );
        splashControl.updateProgress();
        
        Font komikaBold = loadFont(customFontName, Font.TRUETYPE_FONT, Font.BOLD, 24);
        splashControl.updateProgress();
        
        message = new SplashMessage(
            deriveFont(komikaBold, sFont), sBgColor, sTxtColor, sBorderColor,
            sLineSpacing, sBorderSpacing, sCurvature, sBorderThickness, frames, imgData, g2
        );
        splashControl.updateProgress();
        
        Font komikaHand = loadFont(tileFontName, Font.TRUETYPE_FONT, Font.BOLD, 24);
        splashControl.updateProgress();
        
        tPainter = new TilePainter(imgData, frames, this,
            deriveFont(komikaBold, tNumFont), deriveFont(komikaHand, tCharFont),
            tNumColor, tCharColor, eGridColor, eGridHighlight, g2
        );
        splashControl.updateProgress();
        
        menu = new Menu(frames, tPainter, mVerticalOffset, mButtonSpacing);
        activePart = MENU;
        splashControl.updateProgress();
        
        highscores = new Highscores(imgData, frames, tPainter, 
            hButtonHighlightColor, hButtonHighlightThickness, 
            hButtonSpacing, hMaxHighscoreLetters
        );
        splashControl.updateProgress();
        
        gamePlayer = new GamePlayer(imgData, frames, tPainter, 
            gTxtColor, deriveFont(komikaBold, gTxtFont), 
            gStringSpacing, gNumSpacing, null, null, 
            gBeepSoundName, message, this
        );
        splashControl.updateProgress();
        
        editor = new Editor(imgData, frames, tPainter, 
            gridSize, eTileHeightLimit, eButtonSpacing, 
            eButtonHighlightThickness, eButtonHighlightColor,
            deriveFont(komikaBold, eTxtFont), eGridColor, eGridHighlight, 
            eTxtColor, null, fileExtension, null
        );
        splashControl.updateProgress();
     
        levelChooser = new LevelChooser(tPainter, imgData, frames, defaultSets,
            deriveFont(komikaBold, lTxtFont), lTxtColor, g2
        );
        splashControl.updateProgress();
        
        optionPane = new JOptionPane();
        splashControl.updateProgress();
        fileChooser = new JFileChooser(".");
        fileChooser.setFileFilter(new LevelSetFilter(fileExtension));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(keyHandler);
        setCursor(currentCursor);
    }

    protected KeyHandler getKeyHandler() {
        return keyHandler;
    }

    /**
     * Any failure, including a missing resource, falls back to SansSerif bold 24 and prints a
     * warning instead of throwing.
     */
    private Font loadFont(String file, int type, int properties, int size) {
        Font f;
        try {
            InputStream in = getClass().getResource(file).openStream();
            f = Font.createFont(type, in).deriveFont(properties, size);
            in.close();
        } catch (Exception e) {
            f = new Font(Font.SANS_SERIF, Font.BOLD, 24);
            System.out.println("Warning: Skipping " + file + " (Default font will be used)");
        }
        return f;
    }

    /**
     * Keeps the face of font and takes style and size from src. For example, komikaBold with sFont
     * gives the custom face in bold at 28.
     */
    private Font deriveFont(Font font, Font src) {
        return font.deriveFont(src.getStyle(), src.getSize());
    }

    /**
     * Scales every drawing by scaleFactor, so parts draw in unscaled layout coordinates. Render
     * quality 0 favors speed and 1 turns on text antialiasing only. Quality 2 adds shape
     * antialiasing at factor 1 and bilinear interpolation otherwise.
     */
    private Graphics2D getBufferedGraphics() {
        final Graphics2D g2 = (Graphics2D)buffering.getDrawGraphics();
        g2.scale(scaleFactor, scaleFactor);
        switch (frames.getRenderQuality()) {
            case 0: //speed
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
                break;
            case 1: 
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                break;
            case 2: //quality
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                if (scaleFactor == 1d) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                } else {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                }
                break;
        }
        return g2;
    }

    /**
     * Never returns null: (-1, -1) stands for a pointer outside the canvas, so callers can pass
     * the result straight to scaled.
     */
    @Override
    public Point getMousePosition() throws HeadlessException {
        Point p = super.getMousePosition();
        if (p != null) {
            return p;
        } else {
            return new Point(-1, -1);
        }
    }

    /**
     * Clicks are handled through the mousePressed and mouseReleased pair instead.
     */
    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}
}
