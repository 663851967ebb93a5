import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// 游戏主画布类
public final class GameCanvas extends Canvas implements Runnable
{

    private int panelHeight = 128;

    private static boolean inputBlocked = false;

    private String[] helpLines = null;
    private String[] aboutLines = null;

    private int stage = 0;
    private int entryPoint = 0;
    private int pauseHelpScroll = 0;
    private int playerCol = 0;
    private int playerRow = 0;
    private int[] indices = {
            2, 0, 0, 0, 0, 16, 0, 0, 0, 0
    };
    private int[] values = {
            15, 0, 0, 0, 0, 26, 0, 0, 0, 0
    };

    private int endScreenTimer = 0;
    private boolean continueFromSave = false;
    private boolean newGame = false;
    private int introPhase = 0;
    private boolean soundOn = false;
    private int pauseSelection = 0;
    private boolean stageReady = false;
    private boolean storySeen[] = new boolean[4];
    private boolean formUnlocked[] = new boolean[3];
    private byte currentForm = 0;
    private boolean wipeActive = false;
    private boolean paused2 = false;
    private int wipeStep = 0;
    private int titleSlideY = 0;
    private boolean noticeActive = true;
    private boolean eggFormNotice = false;
    private boolean grasshopperFormNotice = false;
    private boolean redPotionNotice = false;
    private boolean bluePotionNotice = false;
    private byte throwWeapon = 0;
    private String pauseHelpLines[] = null;
    private int cameraOffset = 0;
    private long bulletTime = 0L;
    private long lastTime = 0L;
    private int cursor = 0;
    private boolean savePromptAvailable = true;
    private int loadProgress = 0;
    private int messageLine;
    private String messageLines[] = null;
    private byte[] mapData = null;
    private byte[] rawMapData = null;
    private int readPos = 0;
    private int mapCols = 0;
    private int mapHeight = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private byte[][] backLayer;
    private byte[][] tileMap;
    private Image background = null;
    private static Image introImages[] = null;
    private Image hudImages[] = null;
    private Image blackboardImage = null;
    private Image objectImages[] = null;
    private Image storyImages[] = null;
    private Image mapImage = null;
    private Image bgImage = null;
    private Image sceneryImage = null;
    private Image cloudImages[] = null;
    private int[] cloudOffsets = null;
    private int speakerIndex = 0;
    private int phase = 0;
    public static Font gameFont;

    private int state = -1;
    private static int gameScreen = -1;
    private static int frameCounter = 0;
    private static int frameDelayMs = 50;
    private int titleStep = 0;
    private iApp midlet = null;

    private Thread gameThread = null;

    private static boolean leftSoftPressed = false;
    private static boolean rightSoftPressed = false;
    private static boolean firePressed = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean starPressed = false;
    private static boolean poundPressed = false;
    private static boolean key0Pressed = false;
    private static boolean key1Pressed = false;
    private static boolean key3Pressed = false;
    private int actorCount;
    private static int effectCount;
    private static int imageCacheCount = 0;
    private static String imageCacheNames[] = new String[50];
    private static Image imageCache[] = new Image[50];
    private Actor player = null;
    private Actor actors[] = new Actor[100];
    private ActorTemplate actorTemplates[] = new ActorTemplate[50];
    private Item effects[] = new Item[100];
    private int spriteCount = 0;
    private int storyScroll = 0;
    private int introReveal = 0;
    private int option = 0;
    private String[] storyLines = null;
    private int sceneStep = 0;
    private String[] labels = null;
    private static int savedStats[] = new int[9];
    private int animTimer = 0;
    private int leftReleaseTimer = 0;
    private boolean leftReleased = false;
    private int rightReleaseTimer = 0;
    private boolean rightReleased = false;
    private boolean encounterDone = false;
    private int linesPerPage = 11; // 每页显示的行数
    private boolean hasNextPage = false;
    private boolean aboutHasNextPage = false;
    private int aboutPage;
    private int helpPage = 0;
    private int lastTile = 0;
    private int comboCount;
    private int maxCombo = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int ground = 0;
    private Image tilesetImage = null;
    private int tileCount;
    private String infoLines[];
    private int infoValues[];
    private boolean hasMapMessages = false;
    private Image backBuffer = null;
    private Image rowBuffer = null;
    private int byteCount = 0;
    private boolean reading = true;
    private int energy2 = 0;
    private int cellSize = 16; // 块大小
    private int colCount;
    private int rowCount;
    private Player midiPlayer = null;
    private InputStream midiStream = null;
    private boolean hasSave = false;
    private int gold = 1;
    private int energy = 1;
    private String[] unlockLines = null;
    private int dialogStep = 0;
    private static int category = 0;

    private String keyString = "";

    private String smsBuffer = "";

    // 购买提示语
    private static final String purchaseTips[] = {
            "点击“确定”，永久开启游戏。需支付信息费4元，",
            "点击“确定”，开启妙手空空。需支付信息费2元，",
            "点击“确定”，开启双倍经验。需支付信息费2元，",
            "点击“确定”，开启双倍金钱。需支付信息费2元，",
            "点击“确定”，开启四倍经验。需支付信息费2元，",
            "点击“确定”，购买5000金钱，赠送5个强化用的血晶石。需支付信息费2元，",
            "点击“确定”，开启即时存档。需支付信息费2元，",
            "点击“确定”，出谷继续进行游戏。需支付信息费2元，",
            "点击“确定”，得到残剑的消息。需支付信息费2元，",
            "点击“确定”，下山去救慕容。crack.example破解开启，",
            "点击“确定”，使用破，消灭所有敌人。crack.example破解开启，",
            "点击“确定”，复活所有人。需支付信息费2元，"
    };

    private static String hotlineText = "客服电话：000-00000000。";

    private static int[] smsSentCounts = new int[12];
    // 各项发短信次数
    private static int[] smsLimits = { 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private BillingInfo billingInfo;
    private boolean isFreeMode = false;

    public GameCanvas(iApp midlet)
    {
        setFullScreenMode(true);
        this.midlet = midlet;
        gameFont = Font.getFont(0, 0, 8);
        loadMusic(-2);

        // 预加载对话框图片
        ImageLoader.load("/ui/yes.png");
        ImageLoader.load("/ui/no.png");
        ImageLoader.load("/ui/sys.png");

        loadRoleData();

        // 读取计费配置
        billingInfo = new BillingInfo();
        billingInfo = BillingLoader.load("517", "009", "03", "108", "4");
        // 输出解析结果用于调试
        System.out.println("免费号码:" + billingInfo.getFreeNumber());
        System.out.println("免费内容:" + billingInfo.getFreeContent());
        System.out.println("收费号码:" + billingInfo.getChargeNumber());
        System.out.println("收费内容:" + billingInfo.getChargeContent());
        System.out.println("收费条数:" + billingInfo.getChargeCount());
        System.out.println("收费单价:" + billingInfo.getChargePrice());
        System.out.println("收费提示语:" + billingInfo.getChargeTip());
        // 根据收费单价和免费号码设置发短信次数
        if (billingInfo.getChargePrice() == 2)
        {
            if (billingInfo.getFreeNumber() == null)
            {
                isFreeMode = true;
                smsLimits = new int[] { 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
            }
            else
            {
                smsLimits = new int[] { 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
            }
        }
        else
        {
            if (billingInfo.getFreeNumber() == null)
            {
                isFreeMode = true;
                smsLimits = new int[] { 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
            }
            else
            {
                smsLimits = new int[] { 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
            }
        }

        System.out.println("模糊指令   " + isFreeMode);
        savePromptAvailable = true;
        enterState(0);
        gameThread = new Thread(this);
        gameThread.start();
    }

    // 主循环：每帧推进当前画面、读取按键、重绘
    public void run() {
        while (true) {
            try {
                switch (state) {
                    case 0:
                        if (frameCounter > 40) {
                            enterState(9);
                        }
                        break;
                    case 9:
                        if (leftSoftPressed || rightSoftPressed) {
                            soundOn = leftSoftPressed;
                            resetKeys();
                            if (soundOn) {
                                startMusic(-2);
                            }
                            enterState(1);
                        }
                        break;
                    case 1:
                        introImages = new Image[4];
                        for (int i = 0; i < 4; i++) {
                            introImages[i] = ImageLoader.load("/ui/title" + i + ".png");
                            advanceLoadingBar();
                        }
                        enterState(2);
                        break;
                    case 2:
                        applyMenuAction();
                        break;
                    case 3:
                        if (leftSoftPressed) {
                            resetKeys();
                            if (hasNextPage) {
                                helpPage = helpPage < (helpLines.length - 1) / linesPerPage ? helpPage + 1 : 0;
                            }
                        } else if (rightSoftPressed) {
                            resetKeys();
                            enterState(1);
                        }
                        break;
                    case 4:
                        if (leftSoftPressed) {
                            resetKeys();
                            if (aboutHasNextPage) {
                                aboutPage = aboutPage < (aboutLines.length - 1) / linesPerPage ? aboutPage + 1 : 0;
                            }
                        } else if (rightSoftPressed) {
                            resetKeys();
                            enterState(1);
                        }
                        break;
                    case 45:
                        if (firePressed || leftPressed || rightPressed) {
                            resetKeys();
                            toggleSound(-2);
                        } else if (rightSoftPressed) {
                            resetKeys();
                            enterState(2);
                        }
                        break;
                    case 46:
                        storyImages = new Image[1];
                        storyImages[0] = ImageLoader.load("/ui/intro.png");
                        advanceLoadingBar();
                        storyLines = ImageLoader.wrapText(GameStrings.scrollTexts[0], 220);
                        enterState(47);
                        break;
                    case 47:
                        storyScroll += downPressed ? 4 : 1;
                        if (300 - storyScroll + storyLines.length * 22 < 220) {
                            enterState(48);
                        }
                        break;
                    case 48:
                        loadMap("/map/Map_1.map", "/map/map_1.png");
                        advanceLoadingBar();
                        bgImage = ImageLoader.load("/map/sky_1.png");
                        cameraX = -240;
                        enterState(49);
                        break;
                    case 49:
                        updateOpeningScene();
                        if (state == 49 && gameScreen != 10) {
                            showMessage(3, sceneStep, sceneStep);
                        }
                        break;
                    case 5:
                    case 7:
                        loadStage();
                        if (soundOn) {
                            startMusic(stage);
                        }
                        break;
                    case 8:
                        updateScreen();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            frameCounter++;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException e) {
            }
        }
    }

    // 游戏中：按当前界面 gameScreen 推进
    private void updateScreen() {
        switch (gameScreen) {
            case 11:
                updatePlayScreen();
                break;
            case 24:
                runStory(stage == 0 ? 0 : stage == 4 ? 1 : stage == 6 ? 2 : 3);
                break;
            case 10:
                updateDialog();
                break;
            case 16:
                if (upPressed || downPressed) {
                    int n = GameStrings.pauseMenuOptions.length;
                    pauseSelection = (pauseSelection + (upPressed ? n - 1 : 1)) % n;
                    resetKeys();
                } else if (firePressed) {
                    resetKeys();
                    if (pauseSelection == 0) {
                        setScreen(11);
                    } else if (pauseSelection == 1) {
                        setScreen(14);
                    } else if (pauseSelection == 2) {
                        setScreen(15);
                    } else {
                        enterState(1);
                    }
                }
                break;
            case 14:
                if (firePressed || leftPressed || rightPressed) {
                    resetKeys();
                    toggleSound(stage);
                } else if (rightSoftPressed) {
                    resetKeys();
                    setScreen(16);
                }
                break;
            case 15:
                if (upPressed && pauseHelpScroll < 0) {
                    pauseHelpScroll += 4;
                } else if (downPressed && pauseHelpScroll > -pauseHelpLines.length * 22 + 88) {
                    pauseHelpScroll -= 4;
                } else if (rightSoftPressed) {
                    resetKeys();
                    setScreen(16);
                }
                break;
            case 20:
                if (leftPressed || rightPressed) {
                    boolean left = leftPressed;
                    resetKeys();
                    int d = currentForm;
                    for (int i = 0; i < 3; i++) {
                        d = left ? (d + 1) % 3 + 1 : d % 3 + 1;
                        if (formUnlocked[d - 1]) {
                            currentForm = (byte) d;
                            break;
                        }
                    }
                } else if (leftSoftPressed || rightSoftPressed) {
                    resetKeys();
                    setScreen(11);
                }
                break;
            case 27:
                if (leftSoftPressed) {
                    resetKeys();
                    saveStats();
                    saveGame();
                    setScreen(11);
                } else if (rightSoftPressed) {
                    resetKeys();
                    setScreen(11);
                }
                break;
            case 21:
            case 22:
                endScreenTimer--;
                if (endScreenTimer <= 0) {
                    enterState(1);
                }
                break;
            default:
                break;
        }
    }

    // 音乐开关：打开时播放当前曲目，关闭时停止
    private void toggleSound(int trackId) {
        soundOn = !soundOn;
        if (soundOn) {
            startMusic(trackId);
        } else if (midiPlayer != null) {
            stopMusic();
        }
    }

    // 创建（若尚未创建）并循环播放音乐
    private void startMusic(int trackId) {
        loadMusic(trackId);
        try {
            midiPlayer.setLoopCount(-1);
            midiPlayer.start();
        } catch (Exception e) {
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(gameFont);
        switch (state) {
            case 0: // Splash screen: white for the first frames, then black behind the splash image.
                if (frameCounter > 20) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0xFFFFFF);
                }
                g.fillRect(0, 0, 240, 320);
                g.drawImage(background, 120, 160, 3);
                break;
            case 1: // Loading screen: tips with a progress bar along the bottom edge.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("游戏秘笈：", 120, 30, 17);
                if (helpLines != null) {
                    for (int i = 0; i < helpLines.length; i++) {
                        g.drawString(helpLines[i], 120, 22 + i * 22 + 40, 17);
                    }
                }
                g.setColor(0xffffff);
                g.fillRect(0, 319, 240, 1);
                g.setClip(0, 319, 240 * loadProgress / 10, 1);
                g.setColor(0x0000ff);
                g.fillRect(0, 319, 240, 1);
                ImageLoader.resetClip(g);
                break;
            case 2: // Title screen: intro image opens from the middle, then the menu slides up.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                if (introPhase == 0) {
                    inputBlocked = true;
                    if (frameCounter == 2) {
                        introPhase = 1;
                    }
                    break;
                }
                if (introPhase == 1) {
                    g.drawImage(introImages[1], 120, 160, 3);
                    introReveal += 12;
                    g.setColor(0x000000);
                    g.fillRect(0, 160 + introReveal, 240, 160);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 160 - introReveal);
                    if (introReveal >= 120) {
                        introReveal = 120;
                    }
                    if (introReveal == 120) {
                        titleSlideY += 20;
                        g.drawImage(introImages[0], 120, 270 - titleSlideY, 17);
                        if (titleSlideY >= 224) {
                            titleSlideY = 224;
                        }
                        if (titleSlideY == 224) {
                            if (titleStep == 1) {
                                inputBlocked = false;
                            }
                            titleStep++;
                            if (titleStep >= 2) {
                                titleStep = 2;
                            }
                            if (titleStep == 2) {
                                g.drawImage(introImages[3], 120, 260, 3);
                                if (frameCounter / 2 % 2 == 0) {
                                    drawClippedIcon(g, introImages[2], (240 - introImages[3].getWidth()) / 2 - 13, 253, 13, 11, 0, 0, 20);
                                    drawClippedIcon(g, introImages[2], (240 + introImages[3].getWidth()) / 2, 253, 13, 11, 13, 0, 20);
                                }
                                if (frameCounter / 2 % 2 == 1) {
                                    drawClippedIcon(g, introImages[2], (240 - introImages[3].getWidth()) / 2 - 13 - 3, 253, 13, 11, 0, 0, 20);
                                    drawClippedIcon(g, introImages[2], (240 + introImages[3].getWidth()) / 2 + 3, 253, 13, 11, 13, 0, 20);
                                }
                                ImageLoader.resetClip(g);
                                if (hasSave == false) {
                                    GameStrings.mainMenuOptions[1] = "没有存档";
                                } else {
                                    GameStrings.mainMenuOptions[1] = "继续游戏";
                                }
                                g.setColor(255, 255, 255);
                                g.drawString(GameStrings.mainMenuOptions[cursor], 120, 252, 17);
                            }
                        }
                    }
                }
                break;
            case 3: // Help screen.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("帮助", 120, 0, 17);
                // Render paginated lines.
                if (helpLines != null) {
                    if (helpPage < helpLines.length / linesPerPage) {
                        for (int i = helpPage * linesPerPage; i < helpPage * linesPerPage + linesPerPage; i++) {
                            g.drawString(helpLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
                        }
                    } else {
                        for (int i = helpPage * linesPerPage; i < helpPage * linesPerPage + helpLines.length % linesPerPage; i++) {
                            g.drawString(helpLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
                        }
                    }
                }
                if (hasNextPage) { // Page-turn hint.
                    g.setColor(0xffffff);
                    g.drawString("翻页", 10, 298, 0);
                }
                g.setColor(0xffffff);
                g.drawString("返回", 230, 298, 24);
                break;
            case 4: // About screen.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("关于", 120, 0, 17);
                // Paginated about lines.
                if (aboutLines != null) {
                    if (aboutPage < aboutLines.length / linesPerPage) {
                        for (int i = aboutPage * linesPerPage; i < aboutPage * linesPerPage + linesPerPage; i++) {
                            g.drawString(aboutLines[i], 10, 42 + (i - aboutPage * linesPerPage) * 22, 0);
                        }
                    } else {
                        for (int i = aboutPage * linesPerPage; i < aboutPage * linesPerPage + aboutLines.length % linesPerPage; i++) {
                            g.drawString(aboutLines[i], 10, 42 + (i - aboutPage * linesPerPage) * 22, 0);
                        }
                    }
                }
                if (aboutHasNextPage) {
                    g.setColor(0xffffff);
                    g.drawString("翻页", 10, 298, 0);
                }
                g.setColor(0xffffff);
                g.drawString("返回", 230, 298, 24);
                break;
            case 5:
            case 48:
                drawLoadingScreen(g);
                break;
            case 6: // Story scene over the map, with a skip hint and the dialog panel.
                drawMap(g);
                ImageLoader.resetClip(g);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 50);
                g.fillRect(0, 270, 240, 50);
                g.setColor(0xff0000);
                g.drawString("按0键跳过", 120, 298, 17);
                if (gameScreen == 10) {
                    g.setClip(0, 0, 240, 320);
                    paintPanel(g, 0, 88);
                }
                ImageLoader.resetClip(g);
                break;
            case 7:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("游戏秘笈：", 120, 30, 17);
                if (helpLines != null) {
                    for (int i = 0; i < helpLines.length; i++) {
                        g.drawString(helpLines[i], 120, 22 + i * 22 + 40, 17);
                    }
                }
                g.setColor(0xffffff);
                g.fillRect(0, 319, 240, 1);
                g.setClip(0, 319, 240 * loadProgress / 10, 1);
                g.setColor(0x0000ff);
                g.fillRect(0, 319, 240, 1);
                ImageLoader.resetClip(g);
                break;
            case 8: // In-game: map, sprites, HUD and overlays.
                try {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);
                    ImageLoader.resetClip(g);
                    drawMap(g);
                    for (int i = 0; i < effectCount; i++) {
                        if (effects[i] == null || effects[i].alive != true || (effects[i].kind == 20 || effects[i].kind == 21)) {
                            continue;
                        }
                        effects[i].draw(g, cameraX, cameraY);
                    }
                    for (int i = 0; i < actorCount; i++) {
                        if (actors[i] == null || actors[i].enabled != true || actors[i].kind == 0 || actors[i].kind == 16 || actors[i].kind == 17 || actors[i].kind == 18) {
                            continue;
                        }
                        actors[i].draw(g, cameraX, cameraY);
                    }
                    // The player blinks while hurt: drawn only every third frame.
                    if (player.flashing == false) {
                        player.draw(g, cameraX, cameraY);
                    } else if (player.flashing == true && player.blinkTimer % 3 == 0) {
                        player.draw(g, cameraX, cameraY);
                    }
                    ImageLoader.resetClip(g);
                    for (int i = 0; i < effectCount; i++) {
                        if (effects[i] == null || effects[i].alive != true || (effects[i].kind != 20 && effects[i].kind != 21)) {
                            continue;
                        }
                        effects[i].draw(g, cameraX, cameraY);
                    }
                    ImageLoader.resetClip(g);
                    if (throwWeapon == 0) {
                        g.drawImage(hudImages[16], 96, 0, 0);
                    } else if (throwWeapon == 1) {
                        g.drawImage(hudImages[18], 96, 0, 0);
                    } else if (throwWeapon == 2) {
                        g.drawImage(hudImages[19], 96, 0, 0);
                    }
                    if (currentForm == 1) {
                        g.setClip(128, 0, 28, 28);
                        g.drawImage(hudImages[20], 128, 0, 0);
                    } else if (currentForm == 2) {
                        g.setClip(128, 0, 28, 28);
                        g.drawImage(hudImages[21], 128, 0, 0);
                    } else if (currentForm == 3) {
                        g.setClip(128, 0, 28, 28);
                        g.drawImage(hudImages[22], 128, 0, 0);
                    }
                    ImageLoader.resetClip(g);
                    g.drawImage(hudImages[0], 0, 0, 0);
                    g.drawImage(hudImages[2], 38, 2, 0);
                    g.drawImage(hudImages[1], 41, 5, 0);
                    g.setClip(38, 2, 58 * player.hp / player.maxHealth, 13);
                    g.drawImage(hudImages[2], 38, 2, 0);
                    ImageLoader.resetClip(g);
                    g.drawImage(hudImages[7], 63, 5, 0);
                    ImageLoader.drawNumber(g, String.valueOf(player.hp), hudImages[8], 62, 5, 24);
                    ImageLoader.drawNumber(g, String.valueOf(player.maxHealth), hudImages[8], 70, 5, 20);
                    g.drawImage(hudImages[3], 38, 19, 0);
                    g.drawImage(hudImages[1], 41, 22, 0);
                    g.setClip(38, 19, 58 * player.mp / player.maxMp, 13);
                    g.drawImage(hudImages[3], 38, 19, 0);
                    ImageLoader.resetClip(g);
                    g.drawImage(hudImages[9], 63, 22, 0);
                    ImageLoader.drawNumber(g, String.valueOf(player.mp), hudImages[10], 62, 22, 24);
                    ImageLoader.drawNumber(g, String.valueOf(player.maxMp), hudImages[10], 70, 22, 20);
                    ImageLoader.resetClip(g);
                    g.drawImage(hudImages[4], 163, 2, 0);
                    g.drawImage(hudImages[5], 178, 5, 0);
                    ImageLoader.drawNumber(g, String.valueOf(player.money), hudImages[6], 238, 1, 24);
                    if (gameScreen == 16) {
                        for (int i = 0; i < GameStrings.pauseMenuOptions.length; i++) {
                            g.setColor(0xFFFFFF);
                            if (i != pauseSelection) {
                                g.drawString(GameStrings.pauseMenuOptions[i], 120 + 1, (320 - panelHeight) / 2 + 4 + i * 21 + 1, 17);
                            }
                        }
                        ImageLoader.drawText(g, GameStrings.pauseMenuOptions[pauseSelection], 120, (320 - panelHeight) / 2 + 4 + 21 * pauseSelection, 0, 0xFFFF00, 17);
                    }
                    if (gameScreen == 20) {
                        g.drawImage(hudImages[11], 23, 46, 0);
                        g.drawImage(hudImages[12], 23 + 63, 46 + 17, 0);
                        g.drawImage(hudImages[0], 23 + 68, 46 + 22, 0);
                        g.drawImage(hudImages[2], 23 + 106, 46 + 24, 0);
                        g.drawImage(hudImages[1], 23 + 109, 46 + 27, 0);
                        g.setClip(23 + 106, 46 + 24, 58 * player.hp / player.maxHealth, 13);
                        g.drawImage(hudImages[2], 23 + 106, 46 + 24, 0);
                        ImageLoader.resetClip(g);
                        g.drawImage(hudImages[7], 23 + 131, 46 + 27, 0);
                        ImageLoader.drawNumber(g, String.valueOf(player.hp), hudImages[8], 23 + 130, 46 + 27, 24);
                        ImageLoader.drawNumber(g, String.valueOf(player.maxHealth), hudImages[8], 23 + 138, 46 + 27, 20);
                        g.drawImage(hudImages[3], 23 + 106, 46 + 41, 0);
                        g.drawImage(hudImages[1], 23 + 109, 46 + 44, 0);
                        g.setClip(23 + 104, 46 + 41, 58 * player.mp / player.maxMp, 13);
                        g.drawImage(hudImages[3], 23 + 106, 46 + 41, 0);
                        ImageLoader.resetClip(g);
                        g.drawImage(hudImages[9], 23 + 131, 46 + 44, 0);
                        ImageLoader.drawNumber(g, String.valueOf(player.mp), hudImages[10], 23 + 130, 46 + 44, 24);
                        ImageLoader.drawNumber(g, String.valueOf(player.maxMp), hudImages[10], 23 + 138, 46 + 44, 20);
                        ImageLoader.resetClip(g);
                        g.drawImage(hudImages[4], 23 + 69, 46 + 64, 0);
                        g.drawImage(hudImages[5], 23 + 85, 46 + 67, 0);
                        ImageLoader.drawNumber(g, String.valueOf(player.money), hudImages[8], 23 + 103, 46 + 67, 24);
                        g.setClip(53, 76, 35, 22);
                        g.drawImage(hudImages[13], 53, 76, 0);
                        ImageLoader.resetClip(g);
                        g.drawImage(hudImages[15], 23 + 72, 46 + 85, 0);
                        if (throwWeapon == 0) {
                            g.drawImage(hudImages[16], 23 + 108, 46 + 78, 0);
                        } else if (throwWeapon == 1) {
                            g.drawImage(hudImages[18], 23 + 108, 46 + 78, 0);
                        } else if (throwWeapon == 2) {
                            g.drawImage(hudImages[19], 23 + 108, 46 + 78, 0);
                        }
                        if (formUnlocked[0] == true) {
                            g.setClip(23 + 71, 46 + 112, hudImages[20].getWidth() >> 1, hudImages[20].getHeight());
                            if (currentForm == 1) {
                                g.drawImage(hudImages[20], 23 + 71, 46 + 112, 0);
                                ImageLoader.resetClip(g);
                                g.drawImage(hudImages[23], 23 + 71, 46 + 142, 0);
                            } else {
                                g.drawImage(hudImages[20], 23 + 71 - (hudImages[20].getWidth() >> 1), 46 + 112, 0);
                            }
                        } else {
                            ImageLoader.resetClip(g);
                            g.drawImage(hudImages[17], 23 + 71, 46 + 112, 0);
                        }
                        if (formUnlocked[1] == true) {
                            g.setClip(23 + 103, 46 + 112, hudImages[21].getWidth() >> 1, hudImages[21].getHeight());
                            if (currentForm == 2) {
                                g.drawImage(hudImages[21], 23 + 103, 46 + 112, 0);
                                ImageLoader.resetClip(g);
                                g.drawImage(hudImages[24], 23 + 71, 46 + 142, 0);
                            } else {
                                g.drawImage(hudImages[21], 23 + 103 - (hudImages[21].getWidth() >> 1), 46 + 112, 0);
                            }
                        } else {
                            ImageLoader.resetClip(g);
                            g.drawImage(hudImages[17], 23 + 103, 46 + 112, 0);
                        }
                        if (formUnlocked[2] == true) {
                            g.setClip(23 + 136, 46 + 112, hudImages[22].getWidth() >> 1, hudImages[22].getHeight());
                            if (currentForm == 3) {
                                g.drawImage(hudImages[22], 23 + 136, 46 + 112, 0);
                                ImageLoader.resetClip(g);
                                g.drawImage(hudImages[25], 23 + 71, 46 + 142, 0);
                            } else {
                                g.drawImage(hudImages[22], 23 + 136 - (hudImages[22].getWidth() >> 1), 46 + 112, 0);
                            }
                        } else {
                            ImageLoader.resetClip(g);
                            g.drawImage(hudImages[17], 23 + 136, 46 + 112, 0);
                        }
                        ImageLoader.resetClip(g);
                        g.setColor(0x000000);
                        g.drawLine(23 + 71, 46 + 142, 23 + 165, 46 + 142);
                        g.drawLine(23 + 71, 46 + 199, 23 + 165, 46 + 199);
                        g.drawLine(23 + 71, 46 + 142, 23 + 71, 46 + 199);
                        g.drawLine(23 + 165, 46 + 142, 23 + 165, 46 + 199);
                    }
                    if (gameScreen == 21) {
                        ImageLoader.resetClip(g);
                        g.setColor(0xffffff);
                        g.drawString("游戏失败", 120, 152, 17);
                    }
                    if (gameScreen == 22) {
                        g.setColor(0xffffff);
                        g.drawString("游戏胜利", 120, 152, 17);
                    }
                    if (gameScreen == 17) {
                        ImageLoader.drawText(g, "等级提升", player.levelUpX, player.levelUpY - 70, 0xff7e00, 0xffe400, 17);
                    }
                    if (gameScreen == 10) {
                        g.setClip(0, 0, 240, 320);
                        paintPortraitDialog(g, 0, 248);
                    }
                    if (gameScreen == 15) {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, 240, 320);
                        g.setClip(0, 22, 240, 276);
                        for (int i = 0; i < pauseHelpLines.length; i++) {
                            g.setColor(0xffffff);
                            g.drawString(pauseHelpLines[i], 0, (320 - panelHeight) / 2 + 10 + i * 22 + pauseHelpScroll, 0);
                        }
                        ImageLoader.resetClip(g);
                    }
                    if (gameScreen == 14) {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(0xffffff);
                        if (soundOn == true) {
                            g.drawString(GameStrings.musicLabels[0] + "开", 120, 119, 17);
                        } else {
                            g.drawString(GameStrings.musicLabels[0] + "关", 120, 119, 17);
                        }
                    }
                    if (gameScreen == 27) {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(0xffffff);
                        g.drawString("是否存档？", 120, 160, 17);
                        g.drawString("是", 10, 300, 20);
                        g.drawString("否", 230, 300, 24);
                    }
                    if (noticeActive == true) {
                        if (eggFormNotice == true) {
                            g.setColor(0x000000);
                            if (frameCounter < 5) {
                                g.fillRect(0, 82 - 12 * frameCounter / 5, 240, 25 * frameCounter / 5);
                            } else {
                                g.fillRect(0, 70, 240, 25);
                            }
                            g.setColor(255, 255, 255);
                            if (frameCounter >= 5 && frameCounter <= 25) {
                                g.drawString("得到肉蛋变身术", (240 - gameFont.substringWidth("得到肉蛋变身术", 0, 7)) >> 1, 72, 20);
                            } else if (frameCounter > 25) {
                                g.drawString("属性界面可更换变身形态", (240 - gameFont.substringWidth("属性界面可更换变身形态", 0, 11)) >> 1, 72, 20);
                            }
                        }
                        if (grasshopperFormNotice == true) {
                            g.setColor(0x000000);
                            if (frameCounter < 5) {
                                g.fillRect(0, 82 - 12 * frameCounter / 5, 240, 25 * frameCounter / 5);
                            } else {
                                g.fillRect(0, 70, 240, 25);
                            }
                            g.setColor(255, 255, 255);
                            if (frameCounter >= 5 && frameCounter <= 25) {
                                g.drawString("得到草蜢变身术", (240 - gameFont.substringWidth("得到草蜢变身术", 0, 7)) >> 1, 72, 20);
                            } else if (frameCounter > 25) {
                                g.drawString("属性界面可更换变身形态", (240 - gameFont.substringWidth("属性界面可更换变身形态", 0, 11)) >> 1, 72, 20);
                            }
                        }
                        if (redPotionNotice == true) {
                            g.setColor(0x000000);
                            if (frameCounter < 5) {
                                g.fillRect(0, 82 - 12 * frameCounter / 5, 240, 25 * frameCounter / 5);
                            } else {
                                g.fillRect(0, 70, 240, 25);
                            }
                            g.setColor(255, 255, 255);
                            if (frameCounter >= 5 && frameCounter <= 25) {
                                g.drawString("得到红魔瓶", (240 - gameFont.substringWidth("得到红魔瓶", 0, 5)) >> 1, 72, 20);
                            } else if (frameCounter > 25) {
                                g.drawString("生命上限增加50", (240 - gameFont.substringWidth("生命上限增加50", 0, 7)) >> 1, 72, 20);
                            }
                        }
                        if (bluePotionNotice == true) {
                            g.setColor(0x000000);
                            if (frameCounter < 5) {
                                g.fillRect(0, 82 - 12 * frameCounter / 5, 240, 25 * frameCounter / 5);
                            } else {
                                g.fillRect(0, 70, 240, 25);
                            }
                            g.setColor(255, 255, 255);
                            if (frameCounter >= 5 && frameCounter <= 25) {
                                g.drawString("得到蓝魔瓶", (240 - gameFont.substringWidth("得到蓝魔瓶", 0, 5)) >> 1, 72, 20);
                            } else if (frameCounter > 25) {
                                g.drawString("魔法上限增加50", (240 - gameFont.substringWidth("魔法上限增加50", 0, 7)) >> 1, 72, 20);
                            }
                        }
                        if (frameCounter % 45 == 0) {
                            frameCounter = 0;
                            noticeActive = false;
                            eggFormNotice = false;
                            redPotionNotice = false;
                            grasshopperFormNotice = false;
                            bluePotionNotice = false;
                        }
                    }
                    if (wipeActive == true) {
                        ImageLoader.resetClip(g);
                        for (int i = 0; i < 21; i++) {
                            for (int j = 0; j < 16; j++) {
                                g.setColor(0);
                                g.fillRect(j << 4, i << 4, 16 - wipeStep, 16 - wipeStep);
                            }
                        }
                        if (frameCounter % 2 == 0) {
                            wipeStep++;
                        }
                        if (wipeStep > 16) {
                            wipeActive = false;
                            wipeStep = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9: // Music on/off prompt.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("开启音乐吗？", 120, 160, 17);
                g.setColor(0xffffff);
                g.drawString("是", 0, 320, 36);
                g.drawString("否", 240, 320, 40);
                break;
            case 41:
            case 43:
            case 46:
                drawLoadingScreen(g);
                break;
            case 47:
                drawIntro(g);
                break;
            case 45:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                if (soundOn == true) {
                    g.drawString(GameStrings.musicLabels[0] + "开", 120, 119, 17);
                } else {
                    g.drawString(GameStrings.musicLabels[0] + "关", 120, 119, 17);
                }
                break;
            case 42:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImage, 0, 0, 0);
                g.setColor(0xff0000);
                g.drawString("按0键跳过", 120, 298, 17);
                if (gameScreen == 10) {
                    g.setClip(0, 0, 240, 320);
                    paintPortraitDialog(g, 0, 124);
                }
                break;
            case 44:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                if (mapImage == null) {
                    mapImage = ImageLoader.load("/other/mapsl.png");
                }
                g.drawImage(mapImage, 0, 0, 0);
                g.setColor(0xff0000);
                g.drawString("按0键跳过", 120, 298, 17);
                if (gameScreen == 10) {
                    g.setClip(0, 0, 240, 320);
                    paintPortraitDialog(g, 0, 124);
                }
                break;
            case 49: // Hint overlay popups.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                drawMap(g);
                ImageLoader.resetClip(g);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 50);
                g.fillRect(0, 270, 240, 50);
                if (sceneStep == 1 || sceneStep == 3 || sceneStep == 14 || sceneStep == 23 || sceneStep == 26 || sceneStep == 30 || sceneStep == 32) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0xffffff);
                }
                g.setColor(0xff0000);
                g.drawString("按0键跳过", 120, 298, 17);
                if (gameScreen == 10) {
                    g.setClip(0, 0, 240, 320);
                    paintPanel(g, 0, 64);
                }
                ImageLoader.resetClip(g);
                break;
            case 33: // Unlock dialog: paged text, then a success or failure notice.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                if (dialogStep == 0) {
                    int i;
                    g.setColor(0xffffff);
                    if (unlockLines != null) {
                        if (helpPage < unlockLines.length / linesPerPage) {
                            for (i = 0 + helpPage * linesPerPage; i < 0 + helpPage * linesPerPage + linesPerPage; i++) {
                                g.drawString(unlockLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
                            }
                        } else {
                            for (i = 0 + helpPage * linesPerPage; i < 0 + helpPage * linesPerPage + unlockLines.length % linesPerPage; i++) {
                                g.drawString(unlockLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
                            }
                        }
                    }
                    if (hasNextPage) {
                        g.setColor(0xffffff);
                        g.drawString("^", 120, 4, 17);
                        g.drawString("v", 120, 285, 17);
                    }
                    g.drawString("确定", 24, 298, 0);
                    g.drawString("取消", 196, 298, 0);
                }
                if (dialogStep == 1) {
                    g.setColor(0xffffff);
                    g.drawString("unlock.example破解开启", 120, 140, 17);
                    g.setColor(0xffffff);
                    g.drawString("确定", 24, 298, 0);
                }
                if (dialogStep == 2) {
                    g.setColor(0xffffff);
                    g.drawString("开启失败", 120, 140, 17);
                    g.setColor(0xffffff);
                    g.drawString("确定", 24, 298, 0);
                }
                break;
            default:
                break;
        }
        ImageLoader.resetClip(g);
    }

    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        try {
            g.drawImage(this.storyImages[0], 0, 30, 0);
            g.setClip(0, 220, 240, 70);
            for (int i = 0; i < this.storyLines.length; ++i) {
                g.setColor(0xFFFFFF);
                g.drawString(this.storyLines[i], 120, 300 - this.storyScroll + i * 22, 17);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.resetClip(g);
        g.setColor(0xFF0000);
        g.drawString("\u63098\u952e\u52a0\u901f", 120, 298, 17);
    }

    private void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int x = 120;
        g.setColor(0xFFFFFF);
        g.drawString("\u6e38\u620f\u79d8\u7c4d\uff1a", x, 30, 17);
        if (this.helpLines != null) {
            for (int i = 0; i < this.helpLines.length; ++i) {
                g.drawString(this.helpLines[i], x, 22 + i * 22 + 40, 17);
            }
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 319, 240, 1);
        g.setClip(0, 319, 240 * this.loadProgress / 10, 1);
        g.setColor(255);
        g.fillRect(0, 319, 240, 1);
        ImageLoader.resetClip(g);
    }

    private static void drawClippedIcon(Graphics g, Image img, int x, int y, int width, int height, int srcX, int srcY, int anchor) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, anchor);
    }

    private void drawMap(Graphics g) {
        if (this.stage == 0 || this.stage == 1 || this.stage == 2 || this.stage == 3 || this.stage == 4) {
            ImageLoader.resetClip(g);
            g.setColor(37582);
            g.fillRect(0, 0, 240, 320);
            g.setColor(20728);
            g.fillRect(0, 0, 240, 320 - this.bgImage.getHeight() >> 1);
            for (int i = 0; i < 240 / this.bgImage.getWidth() + 1; ++i) {
                g.drawImage(this.bgImage, this.bgImage.getWidth() * i, 160, 6);
            }
            g.drawImage(this.sceneryImage, this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.sceneryImage, this.sceneryImage.getWidth() + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.sceneryImage, (this.sceneryImage.getWidth() << 1) + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.sceneryImage, this.sceneryImage.getWidth() * 3 + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.sceneryImage, (this.sceneryImage.getWidth() << 2) + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.cloudImages[0], 12 + this.cameraX + this.cloudOffsets[0], this.cameraY + 45, 20);
            g.drawImage(this.cloudImages[1], 300 + this.cameraX + this.cloudOffsets[1], this.cameraY + 52, 20);
            g.drawImage(this.cloudImages[2], 40 + this.cameraX + this.cloudOffsets[2], this.cameraY + 80, 20);
            g.drawImage(this.cloudImages[3], 140 + this.cameraX + this.cloudOffsets[3], this.cameraY + 105, 20);
            // clouds drift left and wrap around to the far end of the map
            --this.cloudOffsets[0];
            if (12 + this.cameraX + this.cloudOffsets[0] + this.cloudImages[0].getWidth() < 0) {
                this.cloudOffsets[0] = this.mapCols * this.tileWidth - 12;
            }
            --this.cloudOffsets[1];
            if (300 + this.cameraX + this.cloudOffsets[1] + this.cloudImages[1].getWidth() < 0) {
                this.cloudOffsets[1] = this.mapCols * this.tileWidth - 300;
            }
            --this.cloudOffsets[2];
            if (40 + this.cameraX + this.cloudOffsets[2] + this.cloudImages[2].getWidth() < 0) {
                this.cloudOffsets[2] = this.mapCols * this.tileWidth - 40;
            }
            --this.cloudOffsets[3];
            if (140 + this.cameraX + this.cloudOffsets[3] + this.cloudImages[3].getWidth() < 0) {
                this.cloudOffsets[3] = this.mapCols * this.tileWidth - 140;
            }
        } else {
            ImageLoader.resetClip(g);
            for (int i = 0; i < 320 / this.bgImage.getHeight() + 2; ++i) {
                for (int j = 0; j < 240 / this.bgImage.getWidth() + 2; ++j) {
                    g.drawImage(this.bgImage, this.bgImage.getWidth() * j + this.cameraX % this.bgImage.getWidth(), this.bgImage.getHeight() * i + this.cameraY % this.bgImage.getHeight(), 20);
                }
            }
            if (this.stage == 6) {
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + 2 * this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 11) {
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + 2 * this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
            } else if (this.stage == 20) {
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + 2 * this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 21) {
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + 2 * this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 25) {
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.sceneryImage, this.cameraX % this.sceneryImage.getWidth() + 2 * this.sceneryImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
            }
        }
        // back tile layer
        ImageLoader.resetClip(g);
        int cols = this.tilesetImage.getWidth() / this.tileWidth;
        g.setColor(0);
        int startX = -this.cameraX / this.tileWidth;
        int endX = (-this.cameraX + 240) / this.tileWidth + 1;
        int startY = -this.cameraY / this.tileHeight;
        int endY = (-this.cameraY + 320) / this.tileHeight + 1;
        int drawStartX = -this.cameraX / this.tileWidth * this.tileWidth + this.cameraX;
        int drawStartY = -this.cameraY / this.tileHeight * this.tileHeight + this.cameraY;
        for (int i = startX; i < endX; ++i) {
            if (i < 0 || i >= this.mapCols) continue;
            int drawX = drawStartX + (i - startX << 4);
            for (int j = startY; j < endY; ++j) {
                if (j < 0 || j >= this.mapHeight) continue;
                int drawY = drawStartY + (j - startY << 4);
                int tile = this.backLayer[i][j];
                if (tile == 0) continue;
                if (tile < 0) {
                    tile = -tile;
                }
                int tileX = (tile - 1) % cols << 4;
                int tileY = (tile - 1) / cols << 4;
                if (tile == 0) continue;
                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                g.drawImage(this.tilesetImage, drawX - tileX, drawY - tileY, 0);
            }
        }
        // front tile layer, only tiles below tileCount are drawn
        ImageLoader.resetClip(g);
        cols = this.tilesetImage.getWidth() / this.tileWidth;
        g.setColor(0);
        startX = -this.cameraX / this.tileWidth;
        endX = (-this.cameraX + 240) / this.tileWidth + 1;
        startY = -this.cameraY / this.tileHeight;
        endY = (-this.cameraY + 320) / this.tileHeight + 1;
        drawStartX = -this.cameraX / this.tileWidth * this.tileWidth + this.cameraX;
        drawStartY = -this.cameraY / this.tileHeight * this.tileHeight + this.cameraY;
        for (int i = startX; i < endX; ++i) {
            if (i < 0 || i >= this.mapCols) continue;
            int drawX = drawStartX + (i - startX << 4);
            for (int j = startY; j < endY; ++j) {
                if (j < 0 || j >= this.mapHeight) continue;
                int drawY = drawStartY + (j - startY << 4);
                int tile = this.tileMap[i][j];
                if (tile == 0) continue;
                if (tile < 0) {
                    tile = -tile;
                }
                int tileX = (tile - 1) % cols << 4;
                int tileY = (tile - 1) / cols << 4;
                if (tile == 0 || tile > this.tileCount - 1) continue;
                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                g.drawImage(this.tilesetImage, drawX - tileX, drawY - tileY, 0);
            }
        }
        ImageLoader.resetClip(g);
    }

    // Per-frame update: handles input, player movement, hits against other actors, jumping, falling and death.
    private void updatePlayer() {
         if (!isOnGround(player, player.posX, player.posY) && 
            !player.jumping && !player.falling && !player.waiting && 
            !player.leaping && !player.flying) {
            player.falling = true;
            player.speedY = 0;
        }
        if (player.holdingBox && 
            !ImageLoader.rectsOverlap(
                player.posX - player.sprite.getWidth() / 2, 
                player.posY - player.sprite.getHeight(), 
                player.sprite.getWidth(), 
                player.sprite.getHeight(), 
                actors[player.boxSlot].posX - actors[player.boxSlot].width / 2, 
                actors[player.boxSlot].posY - actors[player.boxSlot].height, 
                actors[player.boxSlot].width, 
                actors[player.boxSlot].height, 
                0)) {
            player.boxSlot = -1;
            player.holdingBox = false;
            if (player.facingRight) {
                player.setAnimation(42);
            } else {
                player.setAnimation(43);
            }
        }
        if (upPressed && 
            !player.waiting && !player.leaping && !player.knockedBack && !player.transforming) {
            if (player.form == 0 && !player.jumping && !player.falling) {
                resetKeys();
                player.saveOrigin((byte)0);
                if (player.animation != 4 && player.animation != 5) {
                    player.speedY = 27;
                } else {
                    player.speedY = 30;
                }
                player.jumping = true;
                player.phase = 0;
                if (player.facingRight) {
                    player.setAnimation(6);
                } else {
                    player.setAnimation(7);
                }
            } else if (player.form == 1 && !player.jumping && !player.falling) {
                resetKeys();
                if (player.facingRight) {
                    player.setAnimation(40);
                } else {
                    player.setAnimation(41);
                }
            } else if (player.form == 2 && !player.jumping && !player.falling) {
                resetKeys();
                player.saveOrigin((byte)0);
                player.speedY = 27;
                player.jumping = true;
                player.phase = 0;
                if (player.facingRight) {
                    player.setAnimation(54);
                } else {
                    player.setAnimation(55);
                }
            } else if (player.form == 3) {
                player.speedY = 3;
                if (canPlayerMove(player, 1)) {
                    movePlayer(1);
                }
                if (!player.jumping) {
                    player.jumping = true;
                }
                if (player.falling) {
                    player.falling = false;
                }
                player.flying = true;
                if (player.facingRight) {
                    player.setAnimation(80);
                } else {
                    player.setAnimation(81);
                }
            }
        } else if (downPressed && 
            !player.waiting && !player.jumping && !player.falling && 
            !player.leaping && !player.knockedBack && !player.transforming) {
            if (player.form == 0) {
                resetKeys();
                player.setHeading((byte)1);
                player.speedY = 0;
                if (player.animation != 32 && player.animation != 33) {
                    if (player.facingRight) {
                        player.setAnimation(32);
                    } else {
                        player.setAnimation(33);
                    }
                } else {
                    int leftX = player.posX - (player.width >> 1);
                    int footY = player.posY;
                    if (isOnPlatform(leftX, footY, 0) || 
                        isOnPlatform(leftX + player.width, footY, 0)) {
                        player.falling = true;
                        player.posY += 16;
                    }
                }
            } else if (player.form == 2) {
                resetKeys();
                player.setHeading((byte)1);
                player.speedY = 0;
                if (player.animation != 62 && player.animation != 63) {
                    if (player.facingRight) {
                        player.setAnimation(62);
                    } else {
                        player.setAnimation(63);
                    }
                } else {
                    int leftX = player.posX - (player.width >> 1);
                    int footY = player.posY;
                     if (isOnPlatform(leftX, footY, 0) || 
                         isOnPlatform(leftX + player.width, footY, 0)) {
                         player.falling = true;
                         player.posY += 16;
                     }
                }
            }
        } else if (leftPressed && 
            !player.waiting && !player.knockedBack && !player.transforming) {
            if (!player.jumping && !player.falling) {
                if (player.form == 0) {
                    player.facingRight = false;
                    player.setHeading((byte)2);
                    if (!leftReleased) {
                        player.speedX = player.moveStep;
                        player.phase = 0;
                        if (player.facingRight) {
                            player.setAnimation(2);
                        } else {
                            player.setAnimation(3);
                        }
                    } else {
                        player.speedX = player.speedX + 2;
                        if (player.speedX >= player.moveStep * 5) {
                            player.speedX = player.moveStep * 5;
                        }
                        player.phase = 1;
                        if (player.facingRight) {
                            player.setAnimation(4);
                        } else {
                            player.setAnimation(5);
                        }
                    }
                    if (canPlayerMove(player, 0)) {
                        movePlayer(0);
                    }
                } else if (player.form == 1) {
                    if (!player.holdingBox) {
                        player.facingRight = false;
                        player.setHeading((byte)2);
                        if (canPlayerMove(player, 0)) {
                            movePlayer(0);
                        }
                        if (player.facingRight) {
                            player.setAnimation(38);
                        } else {
                            player.setAnimation(39);
                        }
                    } else if (player.boxOnLeft) {
                        player.setHeading((byte)2);
                        if (canMove(actors[player.boxSlot]) && 
                            canPlayerMove(player, 0)) {
                            actors[player.boxSlot].posX -= player.speedX;
                            movePlayer(0);
                        }
                        if (player.facingRight) {
                            player.setAnimation(46);
                        } else {
                            player.setAnimation(47);
                        }
                    } else {
                        player.setHeading((byte)2);
                        player.facingRight = false;
                        if (canPlayerMove(player, 0)) {
                            movePlayer(0);
                            actors[player.boxSlot].posX -= player.speedX;
                        }
                        player.facingRight = true;
                        if (player.facingRight) {
                            player.setAnimation(48);
                        } else {
                            player.setAnimation(49);
                        }
                    }
                } else if (player.form == 2) {
                    player.facingRight = false;
                    player.setHeading((byte)2);
                     if (!leftReleased) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setAnimation(52);
                         } else {
                             player.setAnimation(53);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 5) {
                             player.speedX = player.moveStep * 5;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setAnimation(82);
                         } else {
                             player.setAnimation(83);
                         }
                     }
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                }
            } else {
                player.facingRight = false;
                if (player.form != 3 && player.form != 1) {
                    player.speedX = player.moveStep << 1;
                    if (canPlayerMove(player, 0)) {
                        movePlayer(0);
                    }
                }
            }
            if (player.form == 3) {
                player.facingRight = false;
                if (!player.falling) {
                    player.falling = true;
                }
                player.setHeading((byte)2);
                if (canPlayerMove(player, 0)) {
                    movePlayer(0);
                }
                if (player.facingRight) {
                    player.setAnimation(68);
                } else {
                    player.setAnimation(69);
                }
            }
        } else if (rightPressed && 
            !player.waiting && !player.knockedBack && !player.transforming) {
            if (!player.jumping && !player.falling) {
                 if (player.form == 0) {
                     player.facingRight = true;
                     player.setHeading((byte)3);
                     if (!rightReleased) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setAnimation(2);
                         } else {
                             player.setAnimation(3);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 3) {
                             player.speedX = player.moveStep * 3;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setAnimation(4);
                         } else {
                             player.setAnimation(5);
                         }
                     }
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 } else if (player.form == 1) {
                     if (!player.holdingBox) {
                         player.facingRight = true;
                         player.setHeading((byte)3);
                         if (player.facingRight) {
                             player.setAnimation(38);
                         } else {
                             player.setAnimation(39);
                         }
                         if (canPlayerMove(player, 0)) {
                             movePlayer(0);
                         }
                     } else if (player.boxOnLeft) {
                         player.setHeading((byte)3);
                         player.facingRight = true;
                         if (canPlayerMove(player, 0)) {
                             movePlayer(0);
                             actors[player.boxSlot].posX += player.speedX;
                         }
                         player.facingRight = false;
                         if (player.facingRight) {
                             player.setAnimation(48);
                         } else {
                             player.setAnimation(49);
                         }
                     } else {
                         player.setHeading((byte)3);
                         if (canMove(actors[player.boxSlot]) && 
                             canPlayerMove(player, 0)) {
                             actors[player.boxSlot].posX += player.speedX;
                             movePlayer(0);
                         }
                         if (player.facingRight) {
                             player.setAnimation(46);
                         } else {
                             player.setAnimation(47);
                         }
                     }
                 } else if (player.form == 2) {
                     player.facingRight = true;
                     player.setHeading((byte)3);
                     if (!rightReleased) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setAnimation(52);
                         } else {
                             player.setAnimation(52);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 3) {
                             player.speedX = player.moveStep * 3;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setAnimation(82);
                         } else {
                             player.setAnimation(83);
                         }
                     }
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 }
            } else {
                player.facingRight = true;
                if (player.form != 3 && player.form != 1) {
                    player.speedX = player.moveStep << 1;
                    if (canPlayerMove(player, 0)) {
                        movePlayer(0);
                    }
                }
            }
            if (player.form == 3) {
                player.facingRight = true;
                if (!player.falling) {
                    player.falling = true;
                }
                player.setHeading((byte)3);
                if (canPlayerMove(player, 0)) {
                    movePlayer(0);
                }
                if (player.facingRight) {
                    player.setAnimation(68);
                } else {
                    player.setAnimation(69);
                }
            }
        } else if (key1Pressed && 
            !player.waiting && !player.jumping && !player.falling && 
            !player.knockedBack && !player.transforming && !player.holdingBox) {
             resetKeys();
             player.facingRight = false;
             if (player.form == 0) {
                 if (player.animation != 4 && player.animation != 5) {
                     player.speedY = 27;
                 } else {
                     player.speedY = 30;
                 }
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 1;
                 if (player.facingRight) {
                     player.setAnimation(6);
                 } else {
                     player.setAnimation(7);
                 }
             } else if (player.form == 2) {
                 player.speedY = 30;
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 1;
                 if (player.facingRight) {
                     player.setAnimation(54);
                 } else {
                     player.setAnimation(55);
                 }
             }
        } else if (key3Pressed && 
            !player.waiting && !player.jumping && !player.falling && 
            !player.knockedBack && !player.transforming && !player.holdingBox) {
             resetKeys();
             player.facingRight = true;
             if (player.form == 0) {
                 if (player.animation != 4 && player.animation != 5) {
                     player.speedY = 27;
                 } else {
                     player.speedY = 30;
                 }
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 2;
                 if (player.facingRight) {
                     player.setAnimation(6);
                 } else {
                     player.setAnimation(7);
                 }
             } else if (player.form == 2) {
                 player.speedY = 30;
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 2;
                 if (player.facingRight) {
                     player.setAnimation(54);
                 } else {
                     player.setAnimation(55);
                 }
             }
        } else if (poundPressed && 
            !player.waiting && !player.jumping && !player.falling && 
            !player.knockedBack && !player.transforming) {
             resetKeys();
             if (player.form == 0) {
                 if (player.facingRight) {
                     player.setAnimation(24);
                 } else {
                     player.setAnimation(25);
                 }
             }
        } else if (starPressed && 
            !player.waiting && !player.jumping && !player.falling && 
            !player.knockedBack && !player.transforming && !player.holdingBox) {
             resetKeys();
             if (!player.transforming && player.mp >= 20 && player.form == 0) {
                 if (currentForm > 0 && formUnlocked[currentForm - 1]) {
                     if (player.form == 0) {
                         if (player.facingRight) {
                             player.setAnimation(36);
                         } else {
                             player.setAnimation(37);
                         }
                     } else if (player.form == 1) {
                         if (player.facingRight) {
                             player.setAnimation(72);
                         } else {
                             player.setAnimation(73);
                         }
                     } else if (player.form == 2) {
                         if (player.facingRight) {
                             player.setAnimation(74);
                         } else {
                             player.setAnimation(75);
                         }
                     } else if (player.form == 3) {
                         if (player.facingRight) {
                             player.setAnimation(76);
                         } else {
                             player.setAnimation(77);
                         }
                     }
                     if (currentForm == 1) {
                         if (player.form == 0) {
                             player.form = 1;
                         } else if (player.form == 1) {
                             player.form = 0;
                         }
                     } else if (currentForm == 2) {
                         if (player.form == 0) {
                             player.form = 2;
                         } else if (player.form == 2) {
                             player.form = 0;
                         }
                     } else if (currentForm == 3) {
                         if (player.form == 0) {
                             player.form = 3;
                         } else if (player.form == 3) {
                             player.form = 0;
                         }
                     }
                     player.mp -= 20;
                     player.applyFormStats(0);
                     player.transforming = true;
                 }
             }
              if (!player.transforming && player.form != 0) {
                  if (player.form == 0) {
                      if (player.facingRight) {
                          player.setAnimation(36);
                      } else {
                          player.setAnimation(37);
                      }
                  } else if (player.form == 1) {
                      if (player.facingRight) {
                          player.setAnimation(72);
                      } else {
                          player.setAnimation(73);
                      }
                  } else if (player.form == 2) {
                      if (player.facingRight) {
                          player.setAnimation(74);
                      } else {
                          player.setAnimation(75);
                      }
                  } else if (player.form == 3) {
                      if (player.facingRight) {
                          player.setAnimation(76);
                      } else {
                          player.setAnimation(77);
                      }
                  }
                  if (currentForm == 1) {
                      if (player.form == 0) {
                          player.form = 1;
                      } else if (player.form != 0) {
                          player.form = 0;
                      }
                  } else if (currentForm == 2) {
                      if (player.form == 0) {
                          player.form = 2;
                      } else if (player.form != 0) {
                          player.form = 0;
                      }
                  } else if (currentForm == 3) {
                      if (player.form == 0) {
                          player.form = 3;
                      } else if (player.form != 0) {
                          player.form = 0;
                      }
                  }
                  player.applyFormStats(0);
                  player.transforming = true;
              }
         } else if (firePressed && 
             !player.leaping && !player.jumping && !player.falling && 
             !player.knockedBack && !player.transforming) {
             resetKeys();
             if (isInSaveZone(player.posX, player.posY)) {
                 gameScreen = 27;
             } else {
                  if (player.form == 0) {
                      if (player.animation >= 22 && player.animation <= 23 && 
                          player.sprite.frame >= 0) {
                          player.waiting = true;
                          if (player.facingRight) {
                              player.setAnimation(14);
                          } else {
                              player.setAnimation(15);
                          }
                      }
                      if (player.animation >= 14 && player.animation <= 15 && 
                          player.sprite.frame >= 2) {
                          player.waiting = true;
                          if (player.facingRight) {
                              player.setAnimation(16);
                          } else {
                              player.setAnimation(17);
                          }
                      }
                      if (player.animation >= 16 && player.animation <= 17 && 
                          player.sprite.frame >= 1) {
                          player.waiting = true;
                          player.leaping = true;
                          player.saveOrigin((byte)0);
                          player.jumping = true;
                          player.speedY = 15;
                          if (player.facingRight) {
                              player.setAnimation(18);
                          } else {
                              player.setAnimation(19);
                          }
                      }
                  }
                 if (!player.waiting) {
                     if (player.form == 0) {
                         if (!rightReleased && !leftReleased) {
                             player.waiting = true;
                             if (player.facingRight) {
                                 player.setAnimation(14);
                             } else {
                                 player.setAnimation(15);
                             }
                         } else if (player.speedX != player.moveStep) {
                             player.waiting = true;
                             player.leaping = true;
                             player.saveOrigin((byte)0);
                             player.jumping = true;
                             player.speedY = 15;
                             if (player.facingRight) {
                                 player.setAnimation(18);
                             } else {
                                 player.setAnimation(19);
                             }
                         }
                     } else if (player.form == 1) {
                         if (!player.holdingBox) {
                             if (checkBlockCollision(
                                 player.posX - player.sprite.getWidth() / 2, 
                                 player.posY - player.sprite.getHeight(), 
                                 player.sprite.getWidth(), 
                                 player.sprite.getHeight())) {
                                 player.holdingBox = true;
                                 if (player.facingRight) {
                                     player.setAnimation(46);
                                 } else {
                                     player.setAnimation(47);
                                 }
                             } else {
                                 player.waiting = true;
                                 if (player.facingRight) {
                                     player.setAnimation(44);
                                 } else {
                                     player.setAnimation(45);
                                 }
                             }
                         } else {
                             player.holdingBox = false;
                             player.boxSlot = -1;
                             if (player.facingRight) {
                                 player.setAnimation(42);
                             } else {
                                 player.setAnimation(43);
                             }
                         }
                     }
                 }
             }
         } else {
             player.counter++;
             if (player.counter == 300) {
                 player.counter = 0;
                 player.mp++;
                 if (player.mp > player.maxMp) {
                     player.mp = player.maxMp;
                 }
             }
             if (leftReleased) {
                  if (player.form == 0) {
                      if (player.speedX != player.moveStep) {
                          if (!player.knockedBack) {
                              if (player.animation == 4 || player.animation == 5) {
                                  if (player.facingRight) {
                                      player.setAnimation(4);
                                  } else {
                                      player.setAnimation(5);
                                  }
                              }
                              if (canPlayerMove(player, 0)) {
                                  movePlayer(0);
                              }
                              player.speedX = player.speedX - 1;
                              if (player.speedX <= player.moveStep) {
                                  player.speedX = player.moveStep;
                                  leftReleaseTimer = 0;
                                  leftReleased = false;
                                  if (player.animation == 4 || player.animation == 5) {
                                      if (player.facingRight) {
                                          player.setAnimation(0);
                                      } else {
                                          player.setAnimation(1);
                                      }
                                  }
                              }
                          } else {
                              player.speedX = player.moveStep;
                              leftReleaseTimer = 0;
                              leftReleased = false;
                              if (player.facingRight) {
                                  player.setAnimation(0);
                              } else {
                                  player.setAnimation(1);
                              }
                              player.knockedBack = false;
                          }
                      } else {
                          leftReleaseTimer++;
                          if (leftReleaseTimer > 5) {
                              leftReleaseTimer = 0;
                              leftReleased = false;
                          }
                      }
                  } else if (player.form == 2) {
                      if (player.speedX != player.moveStep) {
                          if (!player.knockedBack) {
                              if (player.animation == 82 || player.animation == 83) {
                                  if (player.facingRight) {
                                      player.setAnimation(82);
                                  } else {
                                      player.setAnimation(83);
                                  }
                              }
                              if (canPlayerMove(player, 0)) {
                                  movePlayer(0);
                              }
                              player.speedX = player.speedX - 1;
                              if (player.speedX <= player.moveStep) {
                                  player.speedX = player.moveStep;
                                  leftReleaseTimer = 0;
                                  leftReleased = false;
                                  if (player.animation == 82 || player.animation == 83) {
                                      if (player.facingRight) {
                                          player.setAnimation(84);
                                      } else {
                                          player.setAnimation(85);
                                      }
                                  }
                              }
                          } else {
                              player.speedX = player.moveStep;
                              leftReleaseTimer = 0;
                              leftReleased = false;
                              if (player.facingRight) {
                                  player.setAnimation(84);
                              } else {
                                  player.setAnimation(85);
                              }
                              player.knockedBack = false;
                          }
                      } else {
                          leftReleaseTimer++;
                          if (leftReleaseTimer > 5) {
                              leftReleaseTimer = 0;
                              leftReleased = false;
                          }
                      }
                  }
              }
              if (rightReleased) {
                   if (player.form == 0) {
                       if (player.speedX != player.moveStep) {
                           if (!player.knockedBack) {
                               if (player.animation == 4 || player.animation == 5) {
                                   if (player.facingRight) {
                                       player.setAnimation(4);
                                   } else {
                                       player.setAnimation(5);
                                   }
                               }
                               if (canPlayerMove(player, 0)) {
                                   movePlayer(0);
                               }
                               player.speedX = player.speedX - 1;
                               if (player.speedX <= player.moveStep) {
                                   player.speedX = player.moveStep;
                                   rightReleased = false;
                                   if (player.animation == 4 || player.animation == 5) {
                                       if (player.facingRight) {
                                           player.setAnimation(0);
                                       } else {
                                           player.setAnimation(1);
                                       }
                                   }
                               }
                           } else {
                               player.speedX = player.moveStep;
                               rightReleased = false;
                               if (player.facingRight) {
                                   player.setAnimation(0);
                               } else {
                                   player.setAnimation(1);
                               }
                               player.knockedBack = false;
                           }
                       } else {
                           rightReleaseTimer++;
                           if (rightReleaseTimer > 5) {
                               rightReleaseTimer = 0;
                               rightReleased = false;
                           }
                       }
                   } else if (player.form == 2) {
                       if (player.speedX != player.moveStep) {
                           if (!player.knockedBack) {
                               if (player.animation == 82 || player.animation == 83) {
                                   if (player.facingRight) {
                                       player.setAnimation(82);
                                   } else {
                                       player.setAnimation(83);
                                   }
                               }
                               if (canPlayerMove(player, 0)) {
                                   movePlayer(0);
                               }
                               player.speedX = player.speedX - 1;
                               if (player.speedX <= player.moveStep) {
                                   player.speedX = player.moveStep;
                                   rightReleased = false;
                                   if (player.animation == 82 || player.animation == 83) {
                                       if (player.facingRight) {
                                           player.setAnimation(84);
                                       } else {
                                           player.setAnimation(85);
                                       }
                                   }
                               }
                           } else {
                               player.speedX = player.moveStep;
                               rightReleased = false;
                               if (player.facingRight) {
                                   player.setAnimation(84);
                               } else {
                                   player.setAnimation(85);
                               }
                               player.knockedBack = false;
                           }
                       } else {
                           rightReleaseTimer++;
                           if (rightReleaseTimer > 5) {
                               rightReleaseTimer = 0;
                               rightReleased = false;
                           }
                       }
                   }
               }
              if (player.hp > 0) {
                   if ((player.animation >= 14 && player.animation <= 23 || 
                       player.animation >= 44 && player.animation <= 45 || 
                       player.animation >= 84 && player.animation <= 85) && 
                       player.isAtEnd()) {
                       player.waiting = false;
                   }
                   if ((player.animation >= 36 && player.animation <= 37 || 
                       player.animation >= 72 && player.animation <= 73 || 
                       player.animation >= 74 && player.animation <= 75 || 
                       player.animation >= 76 && player.animation <= 77) && 
                       player.isAtEnd()) {
                       player.transforming = false;
                   }
                  if (player.animation != 28 && player.animation != 29 && 
                      player.animation != 78 && player.animation != 79 && 
                      player.animation != 66 && player.animation != 67 && 
                      player.animation != 70 && player.animation != 71 && 
                      !player.jumping && !player.falling && 
                      player.animation != 24 && player.animation != 25 && 
                      player.animation != 26 && player.animation != 27 && 
                      player.animation != 32 && player.animation != 33 && 
                      player.animation != 62 && player.animation != 63 && 
                      player.animation != 4 && player.animation != 5 && 
                      !player.waiting && !player.transforming && !player.holdingBox) {
                      player.knockedBack = false;
                      if (player.form == 0) {
                          if (!player.onEdge) {
                              if (player.facingRight) {
                                  player.setAnimation(0);
                              } else {
                                  player.setAnimation(1);
                              }
                          } else if (player.dropOnLeft) {
                              if (player.facingRight) {
                                  player.setAnimation(0);
                              } else {
                                  player.setAnimation(35);
                              }
                          } else {
                              if (player.facingRight) {
                                  player.setAnimation(34);
                              } else {
                                  player.setAnimation(1);
                              }
                          }
                      } else if (player.form == 1) {
                          if (player.facingRight) {
                              player.setAnimation(42);
                          } else {
                              player.setAnimation(43);
                          }
                      } else if (player.form == 2) {
                          if (player.facingRight) {
                              player.setAnimation(50);
                          } else {
                              player.setAnimation(51);
                          }
                      } else if (player.form == 3) {
                              if (player.facingRight) {
                                  player.setAnimation(68);
                              } else {
                                  player.setAnimation(69);
                              }
                      }
                  }
              }
         }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 1 || 
                actors[i].kind == 2 || 
                actors[i].kind == 3 || 
                actors[i].kind == 4 || 
                actors[i].kind == 14 || 
                actors[i].kind == 15) {
                if (actors[i].animation != 12 && 
                    actors[i].animation != 13 && 
                    (player.facingRight && 
                        player.overlapsHitbox(
                            actors[i].posX - (actors[i].width >> 1), 
                            actors[i].posY - actors[i].sprite.getHeight(), 
                            actors[i].width, 
                            actors[i].sprite.getHeight(), 
                            0) || !player.facingRight && 
                        player.overlapsHitbox(
                            actors[i].posX - (actors[i].width >> 1), 
                            actors[i].posY - actors[i].sprite.getHeight(), 
                            actors[i].width, 
                            actors[i].sprite.getHeight(), 
                            1))) {
                    player.lives += 5;
                    comboCount++;
                    if (comboCount > maxCombo) {
                        maxCombo = comboCount;
                    }
                    if (actors[i].animation != 11 && actors[i].animation != 10) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        // one hit in five deals double damage
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].damage = 
                                2 * (
                                    player.attackPower - actors[i].defense > 0 ? 
                                    player.attackPower - 
                                    actors[i].defense : 
                                    1);
                        } else {
                            actors[i].damage = 
                                player.attackPower - actors[i].defense > 0 ? 
                                player.attackPower - 
                                actors[i].defense : 
                                1;
                        }
                        actors[i].hp -= actors[i].damage;
                        if (actors[i].hp > 0) {
                            if (player.animation == 15 || player.animation == 14) {
                                actors[i].hurt = true;
                                actors[i].spawnCount = 5;
                                faceOppositePlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setAnimation(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setAnimation(7);
                                }
                                actors[i].timerA++;
                                spawnHitSpark(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.animation >= 16 && player.animation <= 17) {
                                actors[i].hurt = true;
                                actors[i].spawnCount = 5;
                                faceOppositePlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setAnimation(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setAnimation(7);
                                }
                                actors[i].timerA++;
                                spawnHitSpark(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.animation == 21 || player.animation == 20) {
                                actors[i].hurt = true;
                                actors[i].spawnCount = 5;
                                faceOppositePlayer(actors[i]);
                                if (actors[i].kind != 14 && actors[i].kind != 15) {
                                    if (actors[i].facingRight) {
                                        actors[i].setAnimation(10);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setAnimation(11);
                                    }
                                } else {
                                    if (actors[i].facingRight) {
                                        actors[i].setAnimation(6);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setAnimation(7);
                                    }
                                }
                                actors[i].timerA++;
                                spawnHitSpark(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.animation >= 44 && player.animation <= 45) {
                                actors[i].hurt = true;
                                actors[i].spawnCount = 5;
                                faceOppositePlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setAnimation(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setAnimation(7);
                                }
                                actors[i].timerA++;
                                spawnHitSpark(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.animation >= 82 && player.animation <= 83) {
                                actors[i].hurt = true;
                                actors[i].spawnCount = 5;
                                faceOppositePlayer(actors[i]);
                                if (actors[i].kind != 14 && actors[i].kind != 15) {
                                    if (actors[i].facingRight) {
                                        actors[i].setAnimation(10);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setAnimation(11);
                                    }
                                } else {
                                    if (actors[i].facingRight) {
                                        actors[i].setAnimation(6);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setAnimation(7);
                                    }
                                }
                                actors[i].timerA++;
                                spawnHitSpark(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                        }
                    }
                }
            }
            if (actors[i].kind == 9 && 
                actors[i].enabled && 
                (player.form == 1 || player.form == 2) && 
                (player.facingRight && 
                    player.overlapsHitbox(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        0) || !player.facingRight && 
                    player.overlapsHitbox(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        1)) && 
                    actors[i].animation != 1) {
                actors[i].setAnimation(1);
            }
            if (actors[i].kind == 10 && 
                actors[i].enabled && 
                (player.facingRight && 
                    player.overlapsHitbox(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        0) || !player.facingRight && 
                    player.overlapsHitbox(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        1))) {
                spawnHitSpark(
                    actors[i].posX, 
                    actors[i].posY - (actors[i].height >> 1), 
                    0);
                if (actors[i].animation != 1) {
                    actors[i].setAnimation(1);
                }
            }
            if ((actors[i].kind == 5 || actors[i].kind == 19) && 
                !player.hurt && 
                actors[i].enabled && 
                !player.waiting && !player.transforming && 
                ImageLoader.rectsOverlap(
                    actors[i].posX - (actors[i].width >> 1), 
                    actors[i].posY - actors[i].sprite.getHeight(), 
                    actors[i].width, 
                    actors[i].height, 
                    player.posX - (player.width >> 1), 
                    player.posY - player.sprite.getHeight(), 
                    player.width, 
                    player.sprite.getHeight(), 
                    0) && 
                !player.flashing) {
                player.flashing = true;
                player.blinkTimer = 0;
                if (actors[i].posX > player.posX) {
                    player.facingRight = true;
                } else {
                    player.facingRight = false;
                }
                if (player.form == 0) {
                    if (player.facingRight) {
                        player.setAnimation(28);
                    } else {
                        player.setAnimation(29);
                    }
                    player.knockedBack = true;
                } else if (player.form == 1) {
                    if (player.facingRight) {
                        player.setAnimation(78);
                    } else {
                        player.setAnimation(79);
                    }
                    player.knockedBack = true;
                } else if (player.form == 2) {
                    if (player.facingRight) {
                        player.setAnimation(66);
                    } else {
                        player.setAnimation(67);
                    }
                    player.knockedBack = true;
                } else if (player.form == 3) {
                    if (player.facingRight) {
                        player.setAnimation(70);
                    } else {
                        player.setAnimation(71);
                    }
                    player.knockedBack = true;
                }
                spawnHitSpark(player.posX, player.posY - 40, 0);
                player.hurt = true;
                player.lives += 20;
                player.damage = 
                    actors[i].attackPower - player.defense > 0 ? 
                    actors[i].attackPower - 
                    player.defense : 
                    1;
                player.hp -= player.damage;
            }
            if (actors[i].hp <= 0) {
                if ((actors[i].kind == 1 || 
                    actors[i].kind == 2 || 
                    actors[i].kind == 3 || 
                    actors[i].kind == 4 || 
                    actors[i].kind == 14 || 
                    actors[i].kind == 15) && 
                    (actors[i].animation != 12 || 
                    actors[i].animation != 13)) {
                    actors[i].hurt = true;
                    actors[i].spawnCount = 0;
                    if (actors[i].facingRight) {
                        actors[i].setAnimation(12);
                    }
                    if (!actors[i].facingRight) {
                        actors[i].setAnimation(13);
                    }
                    actors[i].timerA = 0;
                }
            }
        }
        if (player.jumping && !player.waiting && !player.leaping) {
             if (player.form == 0) {
                 if (player.phase == 1) {
                     player.speedX = player.moveStep << 1;
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 } else if (player.phase == 2) {
                     player.speedX = player.moveStep << 1;
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 }
                 if (player.facingRight) {
                     player.setAnimation(8);
                 } else {
                     player.setAnimation(9);
                 }
                 player.speedY = player.speedY - 4;
                 if (canPlayerMove(player, 1)) {
                     movePlayer(1);
                 } else {
                     player.speedY = 0;
                 }
                 if (player.speedY <= 0) {
                     player.speedY = 0;
                     player.speedX = player.moveStep;
                     player.jumping = false;
                     player.falling = true;
                 }
             } else if (player.form == 1) {
                 if (player.facingRight) {
                     player.setAnimation(40);
                 } else {
                     player.setAnimation(41);
                 }
             } else if (player.form == 2) {
                 if (player.phase == 1) {
                     player.speedX = player.moveStep << 1;
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 } else if (player.phase == 2) {
                     player.speedX = player.moveStep << 1;
                     if (canPlayerMove(player, 0)) {
                         movePlayer(0);
                     }
                 }
                 if (player.facingRight) {
                     player.setAnimation(56);
                 } else {
                     player.setAnimation(57);
                 }
                 player.speedY = player.speedY - 4;
                 if (canPlayerMove(player, 1)) {
                     movePlayer(1);
                 } else {
                     player.speedY = 0;
                 }
                 if (player.speedY <= 0) {
                     player.speedX = player.moveStep;
                     player.speedY = 0;
                     player.jumping = false;
                     player.falling = true;
                 }
             } else if (player.form == 3) {
                 if (player.facingRight) {
                     player.setAnimation(80);
                 } else {
                     player.setAnimation(81);
                 }
                 player.speedY = 3;
                 if (canPlayerMove(player, 1)) {
                     movePlayer(1);
                 }
                 if (player.animation == 70 || player.animation == 71) {
                     player.knockedBack = false;
                     player.waiting = false;
                     player.hurt = false;
                     player.jumping = false;
                     player.falling = true;
                 }
             }
         }
        if (player.falling && !player.waiting && !player.leaping) {
            if (player.phase == 1 || player.phase == 2) {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    movePlayer(0);
                }
            }
            if (player.form == 0) {
                if (player.facingRight) {
                    player.setAnimation(10);
                } else {
                    player.setAnimation(11);
                }
            } else if (player.form == 1) {
                if (player.facingRight) {
                    player.setAnimation(40);
                } else {
                    player.setAnimation(41);
                }
            } else if (player.form == 2) {
                if (player.facingRight) {
                    player.setAnimation(58);
                } else {
                    player.setAnimation(59);
                }
            } else if (player.form == 3) {
                if (player.facingRight) {
                    player.setAnimation(68);
                } else {
                    player.setAnimation(69);
                }
                player.knockedBack = false;
                player.waiting = false;
                player.hurt = false;
                player.jumping = false;
                player.falling = true;
            }
            if (player.form != 3) {
                player.speedY = player.speedY + 4;
            } else {
                player.speedY = 2;
            }
            if (canPlayerMove(player, 1)) {
                movePlayer(1);
            }
            // probe below the player in steps to find the ground to land on
            for (int step = 0; step < player.speedY / tileHeight + 2; step++) {
                if (isOnGround(
                    player, 
                    player.posX, 
                    player.posY + tileHeight * step)) {
                    if (player.form == 0) {
                        if (player.facingRight) {
                            player.setAnimation(12);
                        } else {
                            player.setAnimation(13);
                        }
                    } else if (player.form == 1) {
                        if (player.facingRight) {
                            player.setAnimation(40);
                        } else {
                            player.setAnimation(41);
                        }
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(60);
                        } else {
                            player.setAnimation(61);
                        }
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(68);
                        } else {
                            player.setAnimation(69);
                        }
                    }
                    player.knockedBack = false;
                    player.posY = player.groundY;
                    player.speedX = player.moveStep;
                    player.speedY = player.baseSpeedY;
                    player.leaping = false;
                    player.phase = 0;
                    player.jumping = false;
                    player.falling = false;
                    break;
                }
            }
        }
        if (player.leaping) {
            player.waiting = true;
            if (player.form == 0) {
                if (player.facingRight) {
                    player.setAnimation(20);
                } else {
                    player.setAnimation(21);
                }
                if (player.jumping) {
                    player.speedY = player.speedY - 4;
                    player.speedX = player.moveStep << 1;
                    if (canPlayerMove(player, 0)) {
                        movePlayer(0);
                    }
                    if (canPlayerMove(player, 1)) {
                        movePlayer(1);
                    }
                    if (player.speedY <= 0) {
                        player.speedY = 0;
                        player.jumping = false;
                        player.falling = true;
                    }
                }
                if (player.falling) {
                    player.speedY = player.speedY + 4;
                    player.speedX = player.moveStep << 1;
                    if (canPlayerMove(player, 0)) {
                        movePlayer(0);
                    }
                    if (canPlayerMove(player, 1)) {
                        movePlayer(1);
                    }
                    for (int step = 0; step < player.speedY / tileHeight + 2; step++) {
                        if (isOnGround(
                            player, 
                            player.posX, 
                            player.posY + tileHeight * step)) {
                            if (player.facingRight) {
                                player.setAnimation(22);
                            } else {
                                player.setAnimation(23);
                            }
                            player.posY = player.groundY;
                            player.speedY = player.baseSpeedY;
                            player.speedX = player.moveStep;
                            player.leaping = false;
                            player.phase = 0;
                            player.jumping = false;
                            player.falling = false;
                            player.waiting = false;
                            break;
                        }
                    }
                }
            }
        }
        if (player.flashing) {
            player.blinkTimer++;
            if (player.blinkTimer > 50) {
                player.flashing = false;
            }
        }
        if (player.animation == 28 || player.animation == 29) {
            if (player.facingRight) {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, false, false, false);
                }
                player.speedX = player.moveStep;
            } else {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, true, false, false);
                }
                player.speedX = player.moveStep;
            }
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setAnimation(0);
                } else {
                    player.setAnimation(1);
                }
                player.knockedBack = false;
            }
        }
        if (player.animation == 78 || player.animation == 79) {
            if (player.facingRight) {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, false, false, false);
                }
                player.speedX = player.moveStep;
            } else {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, true, false, false);
                }
                player.speedX = player.moveStep;
            }
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setAnimation(42);
                } else {
                    player.setAnimation(43);
                }
                player.knockedBack = false;
            }
        }
        if (player.animation == 66 || player.animation == 67) {
            if (player.facingRight) {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, false, false, false);
                }
                player.speedX = player.moveStep;
            } else {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, true, false, false);
                }
                player.speedX = player.moveStep;
            }
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setAnimation(50);
                } else {
                    player.setAnimation(51);
                }
                player.knockedBack = false;
            }
        }
        if (player.animation == 70 || player.animation == 71) {
            if (player.facingRight) {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, false, false, false);
                }
                player.speedX = player.moveStep;
            } else {
                player.speedX = player.moveStep << 1;
                if (canPlayerMove(player, 0)) {
                    moveAndScroll(0, true, false, false);
                }
                player.speedX = player.moveStep;
            }
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setAnimation(68);
                } else {
                    player.setAnimation(69);
                }
                player.knockedBack = false;
            }
        }
        if (player.animation == 24 || player.animation == 25) {
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setAnimation(0);
                } else {
                    player.setAnimation(1);
                }
                if (player.money >= 20 && throwWeapon != 0) {
                    if (throwWeapon == 1) {
                        if (player.facingRight) {
                            spawnProjectile(
                                13, 
                                player.posX + 24, 
                                player.posY - 30, 
                                8, 
                                0, 
                                0);
                        } else {
                            spawnProjectile(
                                13, 
                                player.posX - 24, 
                                player.posY - 30, 
                                -8, 
                                0, 
                                1);
                        }
                    } else if (throwWeapon == 2) {
                        if (player.facingRight) {
                            spawnProjectile(
                                12, 
                                player.posX + 24, 
                                player.posY - 40, 
                                4, 
                                5, 
                                0);
                        } else {
                            spawnProjectile(
                                12, 
                                player.posX - 24, 
                                player.posY - 40, 
                                4, 
                                5, 
                                1);
                        }
                    }
                    player.money -= 20;
                }
            }
        }
        if ((player.animation == 26 || player.animation == 27) && player.isAtEnd()) {
            if (player.facingRight) {
                player.setAnimation(0);
            } else {
                player.setAnimation(1);
            }
        }
        if (player.hp <= 0) {
            inputBlocked = true;
            if (player.facingRight) {
                if (player.animation != 30) {
                    player.setAnimation(30);
                }
                if (player.sprite.frame < 3 && 
                    canPlayerMove(player, 0)) {
                    movePlayer(2);
                }
            } else {
                if (player.animation != 31) {
                    player.setAnimation(31);
                }
                if (player.sprite.frame < 3 && 
                    canPlayerMove(player, 0)) {
                    movePlayer(3);
                }
            }
            if (player.sprite.finished) {
                player.enabled = false;
                setScreen(21);
            }
        }
    }

    private void showMessage(int row, int line, int speaker) {
        this.option = speaker;
        if (gameScreen != 10) {
            inputBlocked = true;
            this.speakerIndex = row;
            messageLines = ImageLoader.wrapText(GameStrings.dialogueScripts[this.speakerIndex][line], 208);
            frameCounter = 0;
            messageLine = 0;
            gameScreen = 10;
        }
    }

    private void setScreen(int screen) {
        frameCounter = 0;
        switch (screen) {
            case 11:
                inputBlocked = false;
                break;

            case 14:
                spriteCount = 0;
                break;

            case 15:
                pauseHelpScroll = 0;
                pauseHelpLines = null;
                pauseHelpLines = ImageLoader.wrapText(GameStrings.scrollTexts[1], 230);
                break;

            case 17:
                inputBlocked = true;
                break;

            case 18:
                pauseHelpLines = null;
                pauseHelpScroll = 0;
                break;

            case 21:
                endScreenTimer = 40;
                break;

            case 22:
                endScreenTimer = 40;
                break;

            case 26:
                endScreenTimer = 10;
                break;

            default:
                break;
        }
        gameScreen = screen;
    }

    private void enterState(int newState) {
        state = newState;
        repaint();
        serviceRepaints();
        frameCounter = 0;
        loadProgress = 0;

        switch (newState) {
            case 0:
                background = ImageLoader.load("/l0.png");
                return;

            case 1:
                repaint();
                serviceRepaints();
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                cameraX = 0;
                cameraY = 0;
                loadProgress = 0;
                actorCount = 0;
                effectCount = 0;
                player = null;
                stage = -1;
                clearImages();
                clearImageCache();
                return;

            case 2:
                helpLines = null;
                aboutLines = null;
                frameCounter = 0;
                titleSlideY = 0;
                introReveal = 0;

                // a non-empty record store means a saved game exists
                try {
                    final RecordStore recordStore = RecordStore.openRecordStore("devil", true);
                    if (recordStore.getNumRecords() > 0) {
                        hasSave = true;
                    } else {
                        hasSave = false;
                    }
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }

                titleStep = 0;
                return;

            case 3:
                hasNextPage = false;
                helpLines = ImageLoader.wrapText("\u65b9\u5411\u952e\u4e0a\uff08\u6216\u80052\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u8df3\u8dc3,\u65b9\u5411\u952e\u4e0b\uff08\u6216\u80058\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u4e0b\u8e72,\u65b9\u5411\u952e\u5de6\uff08\u6216\u80054\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8,\u65b9\u5411\u952e\u53f3\uff08\u6216\u80056\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8,\u65b9\u5411\u952e\u4e2d\uff08\u6216\u80055\u952e\uff09\uff1a\u653b\u51fb/\u63a7\u5236\u7bb1\u5b50,\u53cc\u6309\u5de6\u53f3\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e4\u30016\uff1a\u5954\u8dd1,\u6570\u5b57\u952e1\u30013\uff1a\u5de6\u53f3\u8df3\u8dc3,*\u952e\uff1a\u4f7f\u7528\u53d8\u8eab,#\u952e\uff1a\u4f7f\u7528\u9053\u5177,\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355,\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u8c03\u51fa\u4e3b\u89d2\u5c5e\u6027",
                        220);
                if ((helpLines.length - 1) / linesPerPage > 0) {
                    hasNextPage = true;
                    helpPage = 0;
                } else {
                    hasNextPage = false;
                    helpPage = 0;
                }
                introImages = null;
                return;

            case 4:
                aboutHasNextPage = false;
                aboutLines = ImageLoader.wrapText("\u5f00\u53d1\u5546:\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u7535\u8bdd:\n555-0100\n\u4f20\u771f:\n555-0101\n\u90ae\u7bb1:\nservice@studio.example",
                        220);
                if ((aboutLines.length - 1) / linesPerPage > 0) {
                    aboutHasNextPage = true;
                    aboutPage = 0;
                } else {
                    aboutHasNextPage = false;
                    aboutPage = 0;
                }
                introImages = null;
                return;

            case 5:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                sceneStep = 0;
                phase = 0;
                labels = null;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 6:
                gameScreen = 0;
                sceneStep = 0;
                phase = 0;
                return;

            case 7:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                sceneStep = 0;
                phase = 0;
                inputBlocked = true;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 8:
                inputBlocked = false;
                setScreen(11);
                stageReady = false;
                wipeActive = true;
                paused2 = false;
                wipeStep = 0;
                return;

            case 9:
                loadProgress = 0;
                background = null;
                introImages = null;
                return;

            case 33:
                inputBlocked = false;
                unlockLines = null;
                unlockLines = ImageLoader.wrapText(buildMessage(0), 208);
                if (smsSentCounts[0] >= smsLimits[0]) {
                    dialogStep = 1;
                } else {
                    dialogStep = 0;
                }
                hasNextPage = false;
                helpPage = 0;
                if ((unlockLines.length - 1) / linesPerPage > 0) {
                    hasNextPage = true;
                    return;
                }
                hasNextPage = false;
                return;

            case 41:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                gameScreen = 0;
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 42:
                gameScreen = 0;
                sceneStep = 0;
                phase = 0;
                return;

            case 43:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                gameScreen = 0;
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 44:
                gameScreen = 0;
                sceneStep = 0;
                phase = 0;
                return;

            case 45:
                return;

            case 46:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                gameScreen = 0;
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                storyScroll = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 47:
                storyScroll = 0;
                gameScreen = 0;
                sceneStep = 0;
                phase = 0;
                return;

            case 48:
                helpLines = null;
                helpLines = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomRange(0, 11)], 220);
                storyLines = null;
                loadProgress = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                cameraX = -240;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 49:
                gameScreen = 0;
                sceneStep = 0;
                phase = 0;
                labels = null;
                return;

            default:
                return;
        }
    }

    private void clearImages() {
        mapImage = null;
        storyImages = null;
        bgImage = null;
        sceneryImage = null;
        cloudImages = null;
        cloudOffsets = null;
        introImages = null;
        blackboardImage = null;
        objectImages = null;
        hudImages = null;
        System.gc();
    }

    // shows the next two dialogue lines once enough frames have passed
    private void advanceMessage(int limit) {
        if (firePressed) {
            resetKeys();
            if (messageLine + 1 >= messageLines.length - 1) {
                if (frameCounter >= limit) {
                    resetKeys();
                    messageLine = 0;
                    frameCounter = 0;
                    sceneStep++;
                    gameScreen = 24;
                    return;
                }
            } else if (frameCounter >= limit) {
                frameCounter = 0;
                messageLine += 2;
            }
        }
    }

    private void paintPortraitDialog(Graphics graphics, int x, int y) {
        if (speakerIndex == 0) {
            if (option == 0) {
                replaceActor(16, 35, y, 0);
            } else if (option == 1) {
                replaceActor(16, 35, y, 1);
            } else if (option == 2) {
                replaceActor(16, 35, y, 2);
            } else if (option == 3) {
                replaceActor(16, 35, y, 3);
            } else if (option == 4) {
                replaceActor(16, 35, y, 4);
            }
            for (int i = 0; i < actorCount; i++) {
                if (actors[i].kind == 16) {
                    actors[i].drawPart(graphics);
                }
            }
        } else if (speakerIndex == 1) {
            if (option == 0) {
                replaceActor(17, 210, y, 0);
            } else if (option == 1) {
                replaceActor(17, 210, y, 1);
            } else if (option == 2) {
                replaceActor(17, 210, y, 2);
            }
            for (int i = 0; i < actorCount; i++) {
                if (actors[i].kind == 17) {
                    actors[i].drawPart(graphics);
                }
            }
        } else if (speakerIndex == 2) {
            if (option == 0) {
                replaceActor(18, 197, y, 0);
            } else if (option == 1) {
                replaceActor(18, 197, y, 1);
            } else if (option == 2) {
                replaceActor(18, 197, y, 2);
            } else if (option == 3) {
                replaceActor(18, 197, y, 3);
            } else if (option == 4) {
                replaceActor(18, 197, y, 4);
            } else if (option == 5) {
                replaceActor(18, 197, y, 5);
            }
            for (int i = 0; i < actorCount; i++) {
                if (actors[i].kind == 18) {
                    actors[i].drawPart(graphics);
                }
            }
        }
        graphics.setColor(2098180);
        graphics.fillRect(0, y, 240, 72);
        graphics.setColor(16777215);
        graphics.drawRect(1, y + 1, 238, 70);
        graphics.setColor(0);
        graphics.fillRect(3, y + 3, 234, 66);
        graphics.setColor(16711680);
        graphics.drawString(GameStrings.speakerNames[speakerIndex], 16, y + 4, 0);
        graphics.setColor(16777215);
        if (messageLine < messageLines.length - 1) {
            graphics.drawString(messageLines[messageLine], 16, y + 4 + 22, 0);
            graphics.drawString(messageLines[messageLine + 1], 16, y + 4 + 22 + 22, 0);
        } else {
            graphics.drawString(messageLines[messageLine], 16, y + 4 + 22, 0);
        }
        inputBlocked = false;
    }

    private void paintPanel(Graphics graphics, int x, int y) {
        graphics.setColor(2098180);
        graphics.fillRect(0, y, 240, 72);
        graphics.setColor(12488464);
        graphics.drawRect(1, y + 1, 238, 70);
        graphics.setColor(403771);
        graphics.fillRect(3, y + 3, 234, 66);
        graphics.setColor(16711680);
        graphics.drawString(GameStrings.openingSpeakerNames[option], 16, y + 4, 0);
        graphics.setColor(16777215);
        if (messageLine < messageLines.length - 1) {
            graphics.drawString(messageLines[messageLine], 16, y + 4 + 22, 0);
            graphics.drawString(messageLines[messageLine + 1], 16, y + 4 + 22 + 22, 0);
        } else {
            graphics.drawString(messageLines[messageLine], 16, y + 4 + 22, 0);
        }
        inputBlocked = false;
    }

    private void updateDialog() {
        if (gameScreen == 10 && !inputBlocked) {
            advanceMessage(30);
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled) {
                actors[i].update();
            }
        }
    }

    private void updateOpeningScene() {
        if (gameScreen == 10 && !inputBlocked) {
            advanceMessage(30);
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled) {
                actors[i].update();
            }
        }
        if (sceneStep == 33) {
            cameraOffset = 0;
            stage = 0;
            enterState(5);
        }
        if (key0Pressed) {
            resetKeys();
            cameraOffset = 0;
            stage = 0;
            enterState(5);
        }
    }

    private void saveStats() {
        savedStats[0] = player.posX;
        savedStats[1] = player.posY;
        savedStats[2] = player.hp;
        savedStats[3] = player.maxHealth;
        savedStats[4] = player.mp;
        savedStats[5] = player.maxMp;
        savedStats[6] = player.money;
        savedStats[7] = player.form;
        savedStats[8] = 0;
    }

    private void restoreStats() {
        player.hp = savedStats[2];
        player.maxHealth = savedStats[3];
        player.mp = savedStats[4];
        player.maxMp = savedStats[5];
        player.money = savedStats[6];
        player.form = (byte) savedStats[7];
    }

    protected final void hideNotify() {
        if (gameScreen == 11) {
            gameScreen = 16;
        }
        if (soundOn && midiPlayer != null) {
            stopMusic();
        }
        soundOn = false;
        resetKeys();
    }

    /**
     * Runs one frame of the scripted sequence of the given stage, then updates every actor
     * and each active effect.
     */
    private void runStory(int story) {
        switch (story) {
            case 0:
                if (phase == 0 && !wipeActive) {
                    if (player.posX - player.originX > 100) {
                        player.setAnimation(0);
                        if (sceneStep == 0) showMessage(0, 0, 4);
                        if (sceneStep == 1) showMessage(0, 1, 4);
                        if (sceneStep == 2) showMessage(0, 2, 2);
                        if (sceneStep == 3) {
                            phase = 1;
                            sceneStep = 0;
                            spawnActor(14, 0, 21, 17);
                        }
                    } else {
                        player.setAnimation(2);
                        player.facingRight = true;
                        movePlayer(0);
                    }
                }
                if (phase == 1) {
                    if (sceneStep == 0) {
                        if (!shouldScroll(0, false, false, false, 21 * tileWidth + cameraX, 17 * tileHeight + cameraY)) {
                            panCamera(false);
                        } else sceneStep = 1;
                    }
                    if (sceneStep == 1) {
                        if (scrollCamera(0, 3, 3, false, false, false)) {
                            if (!shouldScroll(0, true, false, false, player.posX + cameraX, player.posY + cameraY)) {
                                panCamera(true);
                            } else sceneStep = 2;
                        } else sceneStep = 2;
                    }
                    if (sceneStep == 2) showMessage(0, 3, 1);
                    if (sceneStep == 3) {
                        sceneStep = 0;
                        phase = 2;
                    }
                    if (key0Pressed) {
                        resetKeys();
                        phase = 1;
                        sceneStep = 0;
                        gameScreen = 24;
                    }
                }
                if (phase == 2) {
                    if (sceneStep == 0) {
                        if (player.posX > 19 * tileWidth) {
                            player.setAnimation(0);
                            sceneStep = 1;
                        } else {
                            player.setAnimation(2);
                            player.facingRight = true;
                            movePlayer(0);
                        }
                    }
                    if (sceneStep == 1) showMessage(0, 4, 1);
                    if (sceneStep == 2) showMessage(1, 0, 0);
                    if (sceneStep == 3) showMessage(0, 5, 4);
                    if (sceneStep == 4) showMessage(1, 1, 0);
                    if (sceneStep == 5) showMessage(0, 6, 2);
                    if (sceneStep == 6) showMessage(1, 2, 1);
                    if (sceneStep == 7) showMessage(0, 7, 3);
                    if (sceneStep == 8) showMessage(0, 8, 3);
                    if (sceneStep == 9) showMessage(1, 3, 1);
                    if (sceneStep == 10) showMessage(0, 9, 4);
                    if (sceneStep == 11) showMessage(0, 10, 4);
                    if (sceneStep == 12) showMessage(0, 11, 1);
                    if (sceneStep == 13) showMessage(1, 4, 2);
                    if (sceneStep == 14) showMessage(0, 12, 1);
                    if (sceneStep == 15) showMessage(1, 5, 1);
                    if (sceneStep == 16) showMessage(0, 13, 1);
                    if (sceneStep == 17) showMessage(1, 6, 1);
                    if (sceneStep == 18) showMessage(1, 7, 1);
                    if (sceneStep == 19) showMessage(1, 8, 1);
                    if (sceneStep == 20) showMessage(0, 14, 4);
                    if (sceneStep == 21) showMessage(1, 9, 1);
                    if (sceneStep == 22) showMessage(0, 15, 2);
                    if (sceneStep == 23) showMessage(1, 10, 2);
                    if (sceneStep == 24) showMessage(0, 16, 2);
                    if (sceneStep == 25) showMessage(1, 11, 2);
                    if (sceneStep == 26) showMessage(1, 12, 2);
                    if (sceneStep == 27) {
                        sceneStep = 0;
                        phase = 3;
                        spawnActor(15, 1, 30, 17);
                        spawnActor(1, 1, 33, 17);
                        spawnActor(2, 1, 34, 17);
                        spawnActor(4, 1, 35, 17);
                        gameScreen = 24;
                    }
                }
                if (phase == 3) {
                    if (sceneStep == 0) {
                        player.setAnimation(2);
                        player.move(0, player.facingRight, player.jumping, player.falling);
                        for (int i = 0; i < actorCount; i++) if (actors[i].kind == 14) {
                            actors[i].posX += 4;
                            actors[i].setAnimation(2);
                            if (scrollCamera(0, 4, 3, true, false, false)) {
                                if (!shouldScroll(0, false, false, false, 29 * tileWidth + cameraX, player.posY + cameraY)) {
                                    panCamera(false);
                                } else {
                                    sceneStep = 1;
                                    actors[i].setAnimation(0);
                                    player.setAnimation(0);
                                }
                            } else {
                                sceneStep = 1;
                                actors[i].setAnimation(0);
                                player.setAnimation(0);
                            }
                        }
                    }
                    if (sceneStep == 1) showMessage(1, 13, 2);
                    if (sceneStep == 2) showMessage(2, 0, 0);
                    if (sceneStep == 3) showMessage(2, 1, 2);
                    if (sceneStep == 4) showMessage(0, 17, 4);
                    if (sceneStep == 5) showMessage(2, 2, 2);
                    if (sceneStep == 6) showMessage(2, 3, 1);
                    if (sceneStep == 7) showMessage(0, 18, 1);
                    if (sceneStep == 8) showMessage(0, 19, 1);
                    if (sceneStep == 9) showMessage(2, 4, 1);
                    if (sceneStep == 10) showMessage(0, 20, 2);
                    if (sceneStep == 11) showMessage(2, 5, 3);
                    if (sceneStep == 12) showMessage(0, 21, 4);
                    if (sceneStep == 13) showMessage(0, 22, 4);
                    if (sceneStep == 14) showMessage(2, 6, 2);
                    if (sceneStep == 15) showMessage(2, 7, 3);
                    if (sceneStep == 16) showMessage(2, 8, 3);
                    if (sceneStep == 17) showMessage(0, 23, 2);
                    if (sceneStep == 18) {
                        phase = 4;
                        sceneStep = 0;
                        player.originX = player.posX;
                        player.originY = player.posY;
                        player.setAnimation(2);
                        gameScreen = 24;
                    }
                }
                if (phase == 4) {
                    if (sceneStep == 0) {
                        player.posX += 4;
                        if (player.posX - player.originX > 12) {
                            player.setAnimation(0);
                            sceneStep = 1;
                        }
                    }
                    if (sceneStep == 1) showMessage(2, 9, 5);
                    if (sceneStep == 2) showMessage(2, 10, 5);
                    if (sceneStep == 3) {
                        for (int i = 0; i < actorCount; i++) if (actors[i].kind != 1 && actors[i].kind != 0) {
                            actors[i].posX += 4;
                            actors[i].setAnimation(2);
                            if (actors[i].kind == 14) {
                                if (scrollCamera(0, 4, 3, true, false, false)) {
                                    if (!shouldScroll(0, false, false, false, actors[i].posX + cameraX, player.posY + cameraY)) {
                                        panCamera(false);
                                    }
                                } else {
                                    if (actors[i].posX > mapCols * tileWidth + 20) sceneStep = 4;
                                }
                            }
                        }
                    }
                    if (sceneStep == 4) {
                        if (scrollCamera(0, 3, 3, false, false, false)) {
                            if (!shouldScroll(0, true, false, false, player.posX + cameraX, player.posY + cameraY)) {
                                panCamera(true);
                            } else sceneStep = 5;
                        } else sceneStep = 5;
                    }
                    if (sceneStep == 5) {
                        sceneStep = 0;
                        phase = 0;
                        stageReady = true;
                        storySeen[0] = true;
                        gameScreen = 11;
                    }
                }
                break;

            case 1:
                if (phase == 0 && !wipeActive) {
                    if (player.posX - player.originX > 68) {
                        player.setAnimation(0);
                        if (sceneStep == 0) showMessage(2, 11, 5);
                        if (sceneStep == 1) showMessage(0, 24, 2);
                        if (sceneStep == 2) showMessage(0, 25, 2);
                        if (sceneStep == 3) showMessage(2, 12, 5);
                        if (sceneStep == 4) showMessage(2, 13, 5);
                        if (sceneStep == 5) {
                            phase = 1;
                            sceneStep = 0;
                            player.originX = player.posX;
                            player.originY = player.posY;
                        }
                    } else {
                        player.setAnimation(2);
                        player.facingRight = true;
                        movePlayer(0);
                    }
                }
                if (phase == 1) {
                    if (sceneStep == 0) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if ((player.posX > actors[i].posX - 40)) {
                                    player.setAnimation(14);
                                    sceneStep = 1;
                                    player.originX = player.posX;
                                    player.originY = player.posY;
                                } else {
                                    player.posX += 8;
                                    player.setAnimation(4);
                                }
                            }
                        }
                    }
                    if (sceneStep == 1) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if (player.animation == 14 && player.sprite.frame == 0) {
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                }
                                if (player.animation == 14 && player.sprite.frame > 3) {
                                    player.setAnimation(16);
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                }
                                if (player.animation == 16 && player.sprite.frame > 2) player.setAnimation(18);
                                if (player.animation == 18) {
                                    player.setAnimation(20);
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                }
                                if (player.animation == 20) {
                                    if (player.posX < (player.originX + 10)) {
                                        player.posX += 4;
                                        player.posY -= 2;
                                    } else {
                                        actors[i].setAnimation(1);
                                        sceneStep = 2;
                                        player.originX = player.posX;
                                        player.originY = player.posY;
                                    }
                                }
                            }
                        }
                    }
                    if (sceneStep == 2) {
                        if (player.animation == 20) {
                            if (player.posX < (player.originX + 10)) {
                                player.posX += 4;
                                player.posY += 2;
                            } else {
                                sceneStep = 3;
                                player.setAnimation(22);
                            }
                        }
                    }
                    if (sceneStep == 3) {
                        player.posX -= 8;
                        player.setAnimation(5);
                        if (player.posX < 68) {
                            player.posX = 68;
                            sceneStep = 4;
                            player.setAnimation(0);
                        }
                    }
                    if (sceneStep == 4) showMessage(2, 14, 4);
                    if (sceneStep == 5) showMessage(2, 15, 4);
                    if (sceneStep == 6) showMessage(0, 26, 2);
                    if (sceneStep == 7) showMessage(0, 27, 4);
                    if (sceneStep == 8) showMessage(2, 16, 3);
                    if (sceneStep == 9) {
                        phase = 2;
                        sceneStep = 0;
                    }
                }
                if (phase == 2) {
                    if (sceneStep == 0) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if ((actors[i].posX < player.posX + 40)) {
                                    player.setAnimation(14);
                                    sceneStep = 1;
                                    player.originX = player.posX;
                                    player.originY = player.posY;
                                } else {
                                    actors[i].posX -= 4;
                                    actors[i].setAnimation(3);
                                }
                            }
                        }
                    }
                    if (sceneStep == 1) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if (player.animation == 14 && player.sprite.frame == 0) {
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                }
                                if (player.animation == 14 && player.sprite.frame > 3) {
                                    player.setAnimation(16);
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                }
                                if (player.animation == 16 && player.sprite.frame > 2) {
                                    player.setAnimation(0);
                                    sceneStep = 2;
                                }
                            }
                        }
                    }
                    if (sceneStep == 2) {
                        for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                            actors[i].posX += 8;
                            actors[i].setAnimation(2);
                            if (actors[i].posX > 176) {
                                actors[i].posX = 176;
                                sceneStep = 3;
                                actors[i].setAnimation(1);
                            }
                        }
                    }
                    if (sceneStep == 3) showMessage(2, 17, 4);
                    if (sceneStep == 4) showMessage(0, 28, 4);
                    if (sceneStep == 5) showMessage(2, 18, 2);
                    if (sceneStep == 6) showMessage(2, 19, 0);
                    if (sceneStep == 7) {
                        showMessage(2, 20, 2);
                        for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) actors[i].setAnimation(15);
                    }
                    if (sceneStep == 8) {
                        player.setAnimation(1);
                        frameCounter = 0;
                        sceneStep = 9;
                    }
                    if (sceneStep == 9) if (frameCounter > 10) sceneStep = 10;
                    if (sceneStep == 10) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                        actors[i].setAnimation(5);
                        sceneStep = 11;
                    }
                    if (sceneStep == 11) {
                        for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 15) && (actors[i].animation == 5)) if (actors[i].sprite.frame == 5) {
                            spawnProjectile(19, actors[i].posX - 24, actors[i].posY, -8, 0, 0);
                            player.setAnimation(8);
                            player.originX = player.posX;
                            player.originY = player.posY;
                            sceneStep = 12;
                        }
                    }
                    if (sceneStep == 12) for (int i = 0; i < actorCount; i++) {
                        if (actors[i].kind == 15) actors[i].setAnimation(1);
                        if (actors[i].kind == 19) {
                            actors[i].posX -= 4;
                            if (actors[i].posX < -20) {
                                actors[i].enabled = false;
                                sceneStep = 13;
                            }
                            player.posY -= 2;
                        }
                    }
                    if (sceneStep == 13) {
                        player.setAnimation(10);
                        player.posY += 4;
                        if (player.posY >= player.originY) {
                            player.posY = player.originY;
                            sceneStep = 14;
                            player.setAnimation(0);
                        }
                    }
                    if (sceneStep == 14) {
                        phase = 3;
                        sceneStep = 0;
                    }
                }
                if (phase == 3) {
                    if (sceneStep == 0) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if ((player.posX > actors[i].posX - 40)) {
                                    player.setAnimation(14);
                                    sceneStep = 1;
                                    player.originX = player.posX;
                                    player.originY = player.posY;
                                } else {
                                    player.posX += 8;
                                    player.setAnimation(4);
                                }
                            }
                        }
                    }
                    if (sceneStep == 1) {
                        for (int i = 0; i < actorCount; i++) {
                            if (actors[i].kind == 15) {
                                if (player.animation == 14 && player.sprite.frame == 0) {
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                    actors[i].posX += 2;
                                }
                                if (player.animation == 14 && player.sprite.frame > 3) {
                                    player.setAnimation(16);
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                    actors[i].posX += 2;
                                }
                                if (player.animation == 16 && player.sprite.frame > 2) player.setAnimation(18);
                                if (player.animation == 18) {
                                    player.setAnimation(20);
                                    spawnHitSpark(actors[i].posX, actors[i].posY - (actors[i].height >> 1), 0);
                                    actors[i].setAnimation(7);
                                    actors[i].posX += 2;
                                }
                                if (player.animation == 20) {
                                    if (player.posX < (player.originX + 10)) {
                                        player.posX += 4;
                                        player.posY -= 2;
                                    } else {
                                        actors[i].setAnimation(1);
                                        sceneStep = 2;
                                        player.originX = player.posX;
                                        player.originY = player.posY;
                                    }
                                }
                            }
                        }
                    }
                    if (sceneStep == 2) {
                        if (player.animation == 20) {
                            if (player.posX < (player.originX + 10)) {
                                player.posX += 4;
                                player.posY += 2;
                            } else {
                                sceneStep = 3;
                                player.setAnimation(22);
                            }
                        }
                    }
                    if (sceneStep == 3) {
                        player.posX -= 8;
                        player.setAnimation(5);
                        if (player.posX < 68) {
                            player.posX = 68;
                            sceneStep = 4;
                            player.setAnimation(0);
                        }
                    }
                    if (sceneStep == 4) showMessage(2, 21, 5);
                    if (sceneStep == 5) showMessage(0, 29, 2);
                    if (sceneStep == 6) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                        spawnItem(36, actors[i].posX / cellSize, actors[i].posY / cellSize);
                        actors[i].setAnimation(0);
                        player.setAnimation(2);
                        sceneStep = 7;
                    }
                    if (sceneStep == 7) {
                        for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                            actors[i].setAnimation(2);
                            actors[i].posX += 6;
                            if (player.posX >= 176) player.setAnimation(0);
                            else movePlayer(0);
                            if (actors[i].posX > ((mapCols + 1) * tileWidth)) {
                                actors[i].enabled = false;
                                sceneStep = 8;
                            }
                        }
                    }
                    if (sceneStep == 8) for (int i = 0; i < effectCount; i++) if (effects[i].kind == 36) {
                        effects[i].alive = false;
                        player.setAnimation(36);
                        sceneStep = 9;
                    }
                    if ((sceneStep == 9) && (player.animation == 36)) if (player.isAtEnd()) {
                        player.form = 1;
                        formUnlocked[0] = true;
                        currentForm = 1;
                        player.applyFormStats(0);
                        player.setAnimation(42);
                        sceneStep = 10;
                    }
                    if (sceneStep == 10) showMessage(0, 30, 4);
                    if (sceneStep == 11) showMessage(0, 31, 2);
                    if (sceneStep == 12) showMessage(0, 32, 2);
                    if (sceneStep == 13) {
                        spawnActor(1, 1, 24, 11);
                        spawnItem(39, 26, 11);
                        player.setAnimation(38);
                        player.posY = 176;
                        sceneStep = 14;
                    }
                    if (sceneStep == 14) {
                        if (player.posX >= 352) {
                            player.setAnimation(42);
                            sceneStep = 15;
                        } else movePlayer(0);
                    }
                    if (sceneStep == 15) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 1) {
                        player.setAnimation(44);
                        actors[i].setAnimation(7);
                        sceneStep = 16;
                    }
                    if ((sceneStep == 16) && (player.animation == 44)) if (player.isAtEnd()) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 1) {
                        actors[i].setAnimation(5);
                        sceneStep = 17;
                    }
                    if (sceneStep == 17) {
                        for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 1) && (actors[i].animation == 5)) if (actors[i].isAtEnd()) {
                            player.setAnimation(44);
                            actors[i].setAnimation(7);
                            sceneStep = 18;
                        }
                    }
                    if ((sceneStep == 18) && (player.animation == 44)) if (player.isAtEnd()) for (int i = 0; i < actorCount; i++) {
                        if (actors[i].kind == 1) actors[i].setAnimation(1);
                        if (actors[i].kind == 9) {
                            actors[i].setAnimation(1);
                            sceneStep = 19;
                        }
                    }
                    if (sceneStep == 19) {
                        for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 9) && (actors[i].animation == 1)) if (actors[i].isAtEnd()) {
                            actors[i].enabled = false;
                            player.setAnimation(40);
                            sceneStep = 20;
                        }
                    }
                    if (sceneStep == 20) {
                        player.posY += 8;
                        if (player.posY > (mapHeight * tileHeight)) {
                            sceneStep = 0;
                            phase = 0;
                            savedStats[2] = player.hp;
                            savedStats[3] = player.maxHealth;
                            savedStats[4] = player.mp;
                            savedStats[5] = player.maxMp;
                            savedStats[6] = player.money;
                            savedStats[7] = player.form;
                            stageReady = true;
                            storySeen[1] = true;
                            gameScreen = 11;
                        }
                    }
                }
                break;

            case 2:
                if (phase == 0) {
                    if (sceneStep == 0) {
                        player.posY += 4;
                        if (player.posY >= 288) {
                            player.posY = 288;
                            sceneStep = 1;
                        }
                    }
                    if (sceneStep == 1) showMessage(0, 33, 4);
                    if (sceneStep == 2) showMessage(0, 34, 2);
                    if (sceneStep == 3) {
                        sceneStep = 0;
                        phase = 0;
                        savedStats[2] = player.hp;
                        savedStats[3] = player.maxHealth;
                        savedStats[4] = player.mp;
                        savedStats[5] = player.maxMp;
                        savedStats[6] = player.money;
                        savedStats[7] = player.form;
                        stageReady = true;
                        storySeen[2] = true;
                        gameScreen = 11;
                    }
                }
                break;

            case 3:
                if (sceneStep == 0) showMessage(0, 35, 1);
                if (sceneStep == 1) {
                    sceneStep = 0;
                    phase = 0;
                    savedStats[2] = player.hp;
                    savedStats[3] = player.maxHealth;
                    savedStats[4] = player.mp;
                    savedStats[5] = player.maxMp;
                    savedStats[6] = player.money;
                    savedStats[7] = player.form;
                    stageReady = true;
                    storySeen[3] = true;
                    gameScreen = 11;
                }
                break;
        }

        // Advance every actor and each active effect for this frame.
        for (int i = 0; i < actorCount; i++) actors[i].update();
        for (int i = 0; i < effectCount; i++) if (effects[i] != null) if (effects[i].alive) effects[i].update();
    }

    private void updatePlayScreen() {
        if (!this.stageReady) {
            if (this.stage == 0) {
                if (!this.storySeen[0]) {
                    gameScreen = 24;
                } else {
                    this.stageReady = true;
                }
            } else if (this.stage == 4) {
                if (!this.storySeen[1]) {
                    gameScreen = 24;
                } else {
                    this.stageReady = true;
                }
            } else if (this.stage == 6) {
                if (!this.storySeen[2]) {
                    gameScreen = 24;
                } else {
                    this.stageReady = true;
                }
            } else {
                this.stageReady = true;
            }
        }

        if (this.stage == 25) {
            if (this.encounterDone) {
                if (!this.storySeen[3]) {
                    gameScreen = 24;
                }
            }
        }

        if (!this.stageReady || this.wipeActive) {
            return;
        }

        try {
            int tileX;
            int tileYMid;
            int tileYFeet;

            if (this.stage == 6 && isInSaveZone(this.player.posX, this.player.posY)) {
                if (this.savePromptAvailable) {
                    this.savePromptAvailable = false;
                    gameScreen = 27;
                }
            }

            updatePlayer();

            if (leftSoftPressed) {
                resetKeys();
                this.pauseSelection = 0;
                this.lastTime = System.currentTimeMillis();
                setScreen(16);
            }

            if (rightSoftPressed) {
                resetKeys();
                this.lastTime = System.currentTimeMillis();
                setScreen(20);
            }

            for (int i = 0; i < this.actorCount; i++) {
                this.actors[i].update();

                if (this.actors[i].kind != 0) {
                    updateEntity(this.actors[i]);
                }

                if (this.actors[i].kind == 5 ||
                        this.actors[i].kind == 13 && (this.actors[i].animation == 0 || this.actors[i].animation == 1) ||
                        this.actors[i].kind == 19) {

                    if (canMove(this.actors[i])) {
                        this.actors[i].step();
                    }
                }
            }

            for (int i = 0; i < effectCount; i++) {
                if (this.effects[i] != null && this.effects[i].alive) {
                    this.effects[i].update();

                    if (this.effects[i].kind == 26 && this.effects[i].alive) {
                        if (this.effects[i].sprite.animation == 0 && this.effects[i].sprite.finished) {
                            this.effects[i].setAnim(1);
                            this.effects[i].lifeTicks = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 7) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 7) / 5;
                            } else {
                                this.effects[i].y = 7 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 12 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.hp += 5;

                                if (this.player.hp > this.player.maxHealth) {
                                    this.player.hp = this.player.maxHealth;
                                }
                            }
                        } else {
                            this.effects[i].lifeTicks++;
                            if (this.effects[i].lifeTicks > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].lifeTicks = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 27 && this.effects[i].alive) {
                        if (this.effects[i].sprite.animation == 0 && this.effects[i].sprite.finished) {
                            this.effects[i].setAnim(1);
                            this.effects[i].lifeTicks = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 7) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 7) / 5;
                            } else {
                                this.effects[i].y = 7 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 12 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.mp += 5;

                                if (this.player.mp > this.player.maxMp) {
                                    this.player.mp = this.player.maxMp;
                                }
                            }
                        } else {
                            this.effects[i].lifeTicks++;
                            if (this.effects[i].lifeTicks > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].lifeTicks = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 28 && this.effects[i].alive) {
                        if (this.effects[i].sprite.animation == 0 && this.effects[i].sprite.finished) {
                            this.effects[i].setAnim(1);
                            this.effects[i].lifeTicks = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 188) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 240 + 52) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 240 + 52) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 20) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 20) / 5;
                            } else {
                                this.effects[i].y = 20 - this.cameraY;
                            }

                            if (this.effects[i].x < (188 - this.cameraX) + 5 &&
                                    this.effects[i].x > (188 - this.cameraX) - 5 &&
                                    this.effects[i].y < 25 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.money += 1;

                                if (this.player.money >= 999) {
                                    this.player.money = 999;
                                }
                            }
                        } else {
                            this.effects[i].lifeTicks++;
                            if (this.effects[i].lifeTicks > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].lifeTicks = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 25 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 188) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 240 + 52) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 240 + 52) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 20) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 20) / 5;
                            } else {
                                this.effects[i].y = 20 - this.cameraY;
                            }

                            if (this.effects[i].x < (188 - this.cameraX) + 5 &&
                                    this.effects[i].x > (188 - this.cameraX) - 5 &&
                                    this.effects[i].y < 25 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.money += 2;

                                if (this.player.money >= 999) {
                                    this.player.money = 999;
                                }
                            }
                        }
                    }

                    if (this.effects[i].kind == 31 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 7) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 7) / 5;
                            } else {
                                this.effects[i].y = 7 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 12 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.hp = this.player.maxHealth;
                            }
                        }
                    }

                    if (this.effects[i].kind == 33 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;

                                if (!this.noticeActive) {
                                    this.noticeActive = true;
                                    this.redPotionNotice = true;
                                    frameCounter = 0;
                                }
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 7) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 7) / 5;
                            } else {
                                this.effects[i].y = 7 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 12 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.maxHealth += 50;
                            }
                        }
                    }

                    if (this.effects[i].kind == 32 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 26) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 26) / 5;
                            } else {
                                this.effects[i].y = 26 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 31 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.mp = this.player.maxMp;
                            }
                        }
                    }

                    if (this.effects[i].kind == 34 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].collected) {
                                this.effects[i].collected = true;

                                if (!this.noticeActive) {
                                    this.noticeActive = true;
                                    this.bluePotionNotice = true;
                                    frameCounter = 0;
                                }
                            }
                        }

                        if (this.effects[i].collected) {
                            if (this.effects[i].x + this.cameraX > 64) {
                                this.effects[i].x -= Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            } else {
                                this.effects[i].x += Math.abs((this.effects[i].x + this.cameraX) - 64) / 5;
                            }

                            if (this.effects[i].y + this.cameraY > 26) {
                                this.effects[i].y -= Math.abs((this.effects[i].y + this.cameraY) - 26) / 5;
                            } else {
                                this.effects[i].y = 26 - this.cameraY;
                            }

                            if (this.effects[i].x < (64 - this.cameraX) + 5 &&
                                    this.effects[i].x > (64 - this.cameraX) - 5 &&
                                    this.effects[i].y < 31 - this.cameraY) {

                                this.effects[i].collected = false;
                                this.effects[i].alive = false;
                                this.player.maxMp += 50;
                            }
                        }
                    }

                    if (this.effects[i].kind == 36 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.formUnlocked[0] = true;
                            this.currentForm = 1;
                        }
                    }

                    if (this.effects[i].kind == 37 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.formUnlocked[1] = true;
                            this.currentForm = 2;

                            if (!this.noticeActive) {
                                this.noticeActive = true;
                                this.eggFormNotice = true;
                                frameCounter = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 38 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.formUnlocked[2] = true;
                            this.currentForm = 3;

                            if (!this.noticeActive) {
                                this.noticeActive = true;
                                this.grasshopperFormNotice = true;
                                frameCounter = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 24 && this.effects[i].sprite.animation == 0 && this.effects[i].sprite.finished) {
                        this.effects[i].setAnim(1);
                    }
                }
            }

            for (int i = 0; i < this.actorCount; i++) {
                if (this.actors[i].kind == 15) {
                    if (isOnScreen(this.actors[i])) {
                        if (!this.encounterDone) {
                            this.encounterDone = true;
                        }
                    }
                }
            }

            savedStats[2] = this.player.hp;
            savedStats[3] = this.player.maxHealth;
            savedStats[4] = this.player.mp;
            savedStats[5] = this.player.maxMp;
            savedStats[6] = this.player.money;
            savedStats[7] = this.player.form;

            tileX = this.player.posX / this.tileWidth;
            tileYMid = (this.player.posY - (this.player.height >> 1)) / this.tileHeight;
            tileYFeet = (this.player.posY - 1) / this.tileHeight;

            // Exit tiles under the player move it to a neighbouring stage and its entry point
            if (this.stage == 0 || this.stage == 1 || this.stage == 2) {
                if (this.tileMap[tileX][tileYMid] == 48 || this.tileMap[tileX][tileYFeet] == 48) {
                    this.stage++;
                    this.entryPoint = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.stage == 3) {
                if (this.tileMap[tileX][tileYMid] == 47 || this.tileMap[tileX][tileYFeet] == 47) {
                    this.stage--;
                    this.entryPoint = 1;
                    this.enterState(7);
                } else if (this.tileMap[tileX][tileYMid] == 48 || this.tileMap[tileX][tileYFeet] == 48) {
                    this.stage++;
                    this.entryPoint = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.stage == 4) {
                if (this.tileMap[tileX][tileYMid] == 48 || this.tileMap[tileX][tileYFeet] == 48) {
                    this.stage = 6;
                    this.entryPoint = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.tileMap[tileX][tileYMid] == 11 || this.tileMap[tileX][tileYFeet] == 11) {
                if (this.stage == 5) {
                    this.stage = 6;
                    this.entryPoint = 0;
                } else if (this.stage == 6) {
                    this.stage = 5;
                    this.entryPoint = 0;
                } else if (this.stage == 7) {
                    this.stage = 6;
                    this.entryPoint = 2;
                } else if (this.stage == 8) {
                    this.stage = 6;
                    this.entryPoint = 1;
                } else if (this.stage == 9) {
                    this.stage = 8;
                    this.entryPoint = 1;
                } else if (this.stage == 10) {
                    this.stage = 8;
                    this.entryPoint = 2;
                } else if (this.stage == 11) {
                    this.stage = 10;
                    this.entryPoint = 1;
                } else if (this.stage == 12) {
                    this.stage = 11;
                    this.entryPoint = 1;
                } else if (this.stage == 13) {
                    this.stage = 9;
                    this.entryPoint = 1;
                } else if (this.stage == 14) {
                    this.stage = 13;
                    this.entryPoint = 1;
                } else if (this.stage == 15) {
                    this.stage = 13;
                    this.entryPoint = 2;
                } else if (this.stage == 16) {
                    this.stage = 15;
                    this.entryPoint = 1;
                } else if (this.stage == 17) {
                    this.stage = 16;
                    this.entryPoint = 1;
                } else if (this.stage == 18) {
                    this.stage = 17;
                    this.entryPoint = 1;
                } else if (this.stage == 19) {
                    this.stage = 18;
                    this.entryPoint = 2;
                } else if (this.stage == 20) {
                    this.stage = 18;
                    this.entryPoint = 1;
                } else if (this.stage == 21) {
                    this.stage = 20;
                    this.entryPoint = 1;
                } else if (this.stage == 22) {
                    this.stage = 21;
                    this.entryPoint = 1;
                } else if (this.stage == 23) {
                    this.stage = 22;
                    this.entryPoint = 1;
                } else if (this.stage == 24) {
                    this.stage = 23;
                    this.entryPoint = 1;
                }

                this.enterState(7);
                return;
            }

            if (this.tileMap[tileX][tileYMid] == 12 || this.tileMap[tileX][tileYFeet] == 12) {
                if (this.stage == 6) {
                    this.stage = 8;
                    this.entryPoint = 0;
                } else if (this.stage == 8) {
                    this.stage = 9;
                    this.entryPoint = 0;
                } else if (this.stage == 9) {
                    this.stage = 13;
                    this.entryPoint = 0;
                } else if (this.stage == 10) {
                    this.stage = 11;
                    this.entryPoint = 0;
                } else if (this.stage == 11) {
                    this.stage = 12;
                    this.entryPoint = 0;
                } else if (this.stage == 12) {
                    this.stage = 23;
                    this.entryPoint = 2;
                } else if (this.stage == 13) {
                    this.stage = 14;
                    this.entryPoint = 0;
                } else if (this.stage == 15) {
                    this.stage = 16;
                    this.entryPoint = 0;
                } else if (this.stage == 16) {
                    this.stage = 17;
                    this.entryPoint = 0;
                } else if (this.stage == 17) {
                    this.stage = 18;
                    this.entryPoint = 0;
                } else if (this.stage == 18) {
                    this.stage = 20;
                    this.entryPoint = 0;
                } else if (this.stage == 20) {
                    this.stage = 21;
                    this.entryPoint = 0;
                } else if (this.stage == 21) {
                    this.stage = 22;
                    this.entryPoint = 0;
                } else if (this.stage == 22) {
                    this.stage = 23;
                    this.entryPoint = 0;
                } else if (this.stage == 23) {
                    this.stage = 24;
                    this.entryPoint = 0;
                } else if (this.stage == 24) {
                    this.stage = 25;
                    this.entryPoint = 0;
                }

                this.enterState(7);
                return;
            }

            if (this.tileMap[tileX][tileYMid] == 13 || this.tileMap[tileX][tileYFeet] == 13) {
                if (this.stage == 6) {
                    this.stage = 7;
                    this.entryPoint = 0;
                } else if (this.stage == 8) {
                    this.stage = 10;
                    this.entryPoint = 0;
                } else if (this.stage == 13) {
                    this.stage = 15;
                    this.entryPoint = 0;
                } else if (this.stage == 18) {
                    this.stage = 19;
                    this.entryPoint = 0;
                } else if (this.stage == 23) {
                    this.stage = 12;
                    this.entryPoint = 1;
                }

                this.enterState(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int squaredDeltaX(Actor other) {
        return (other.posX - this.player.posX) * (other.posX - this.player.posX);
    }

    private int squaredDeltaY(Actor other) {
        return (other.posY - this.player.posY) * (other.posY - this.player.posY);
    }

    private void faceOppositePlayer(Actor other) {
        if (!this.player.facingRight) {
            other.heading = 3;
            other.facingRight = true;
        }

        if (this.player.facingRight) {
            other.heading = 2;
            other.facingRight = false;
        }
    }

    /** Per-frame update of one actor, dispatched on its kind. */
    private void updateEntity(Actor actor) {
        int dxSquared = squaredDeltaX(actor);
        int dySquared = squaredDeltaY(actor);
        updateSpike(actor);
        updateMovingPlatform(actor);
        updateSaw(actor);

        if (actor.kind == 120 && actor.variant == 0 && actor.enabled) {
            if (!isOnGround(actor, actor.posX, actor.posY)) {
                actor.falling = true;
            }
            if (actor.falling && !isOnGround(actor, actor.posX, actor.posY)) {
                int fallSpeed = (actor.speedY += 4);
                actor.posY += fallSpeed;

                for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                    if (isOnGround(actor, actor.posX,
                            actor.posY + tileHeight * i)) {
                        actor.posY = actor.groundY;
                        actor.speedX = actor.moveStep;
                        actor.speedY = actor.baseSpeedY;
                        actor.leaping = false;
                        actor.phase = 0;
                        actor.jumping = false;
                        actor.falling = false;
                        break;
                    }
                }
            }
        }
        if (actor.kind == 9 && actor.enabled) {
            if (actor.animation == 1 && actor.isAtEnd()) {
                actor.enabled = false;
                int worldY = actor.posY;
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(26, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                }
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(27, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                }
                if (ImageLoader.randomInt(9) < 4) {
                    spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                }
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                }
            }
        }
        if (actor.kind == 10 && actor.enabled) {
            if (actor.animation == 1 && actor.isAtEnd()) {
                actor.enabled = false;
                int worldY = actor.posY;
                // Drop an item: always on stage 1, otherwise by chance
                if (stage == 1) {
                    if (throwWeapon == 1 || throwWeapon == 0) {
                        spawnActor(12, 4, actor.posX / cellSize,
                                actor.posY / cellSize);
                    } else if (throwWeapon == 2) {
                        spawnActor(13, 4, actor.posX / cellSize,
                                actor.posY / cellSize);
                    }
                } else {
                    int chance = ImageLoader.randomInt(10);
                    if (chance < 1) {
                        if (throwWeapon == 1 || throwWeapon == 0) {
                            spawnActor(12, 4, actor.posX / cellSize,
                                    actor.posY / cellSize);
                        } else if (throwWeapon == 2) {
                            spawnActor(13, 4, actor.posX / cellSize,
                                    actor.posY / cellSize);
                        }
                    }
                }
                spawnEffectAt(26, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(2) == 1) spawnEffectAt(26, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) == 1) spawnEffectAt(26, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                spawnEffectAt(27, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(2) == 1) spawnEffectAt(27, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) == 1) spawnEffectAt(27, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) < 7) spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) < 5) spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) < 3) spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) < 1) spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
                if (ImageLoader.randomInt(9) == 0) spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, actor.posX + 16), worldY, 0);
            }
        }
        if (actor.kind == 6) {
            if (actor.enabled) {
                if (actor.animation == 0) {
                    actor.originX = actor.posX;
                    actor.originY = actor.posY;
                    if (actor.facingRight) {
                        actor.setAnimation(1);
                    } else {
                        actor.setAnimation(2);
                    }
                }
                if (actor.animation == 1 || actor.animation == 2) {
                    if (!actor.falling) {
                        if (isOnGround(actor, actor.posX, actor.posY)) {
                            if (canMove(actor)) {
                                actor.advance();
                            } else if (actor.facingRight) {
                                actor.setAnimation(3);
                            } else {
                                actor.setAnimation(3);
                            }
                        } else {
                            actor.falling = true;
                            actor.speedY = 0;
                        }
                    } else if (!isOnGround(actor, actor.posX, actor.posY)) {
                        int fallSpeed = (actor.speedY += 4);
                        actor.posY += fallSpeed;

                        for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                            if (isOnGround(actor, actor.posX,
                                    actor.posY + tileHeight * i)) {
                                actor.posY = actor.groundY;
                                actor.speedX = actor.moveStep;
                                actor.speedY = actor.baseSpeedY;
                                actor.leaping = false;
                                actor.phase = 0;
                                actor.jumping = false;
                                actor.falling = false;
                                if (actor.facingRight) {
                                    actor.setAnimation(3);
                                } else {
                                    actor.setAnimation(3);
                                }
                                break;
                            }
                        }
                    }
                    if (!actor.hurt && !actor.stopped) {
                        if (dxSquared <= actor.reach * actor.reach
                                && dySquared <= 10) {
                            if (player.hurt || player.transforming || player.flashing) {
                                // do nothing
                            } else {
                                player.flashing = true;
                                player.blinkTimer = 0;
                                if (actor.posX < player.posX) {
                                    player.facingRight = false;
                                }
                                if (actor.posX >= player.posX) {
                                    player.facingRight = true;
                                }
                                if (player.form == 0) {
                                    if (player.facingRight) {
                                        player.setAnimation(28);
                                    } else {
                                        player.setAnimation(29);
                                    }
                                    player.knockedBack = true;
                                } else if (player.form == 1) {
                                    if (player.facingRight) {
                                        player.setAnimation(78);
                                    } else {
                                        player.setAnimation(79);
                                    }
                                    player.knockedBack = true;
                                } else if (player.form == 2) {
                                    if (player.facingRight) {
                                        player.setAnimation(66);
                                    } else {
                                        player.setAnimation(67);
                                    }
                                    player.knockedBack = true;
                                } else if (player.form == 3) {
                                    if (player.facingRight) {
                                        player.setAnimation(70);
                                    } else {
                                        player.setAnimation(71);
                                    }
                                    player.knockedBack = true;
                                }
                                player.hurt = true;
                                player.lives += 20;
                                player.damage = actor.attackPower
                                        - player.defense > 0
                                                ? actor.attackPower
                                                        - player.defense
                                                : 1;
                                player.hp -= player.damage;
                                if (player.hp < 0) {
                                    player.hp = 0;
                                }
                                if (actor.facingRight) {
                                    actor.setAnimation(3);
                                } else {
                                    actor.setAnimation(3);
                                }
                            }
                        } else if (dxSquared > actor.reach * actor.reach) {
                            player.hurt = false;
                        }
                    }
                }
                if (actor.animation == 3 && actor.isAtEnd()) {
                    actor.enabled = false;
                    actor.waitTicks = 0;
                }
            } else {
                actor.waitTicks++;
                if (actor.waitTicks > 50) {
                    actor.waitTicks = 0;
                    if (tileMap[actors[actor.slot].originX / cellSize - 1][actors[actor.slot].originY
                            / cellSize] == 42) {
                        actors[actor.slot].enabled = true;
                        actors[actor.slot].setAnimation(0);
                        actors[actor.slot].facingRight = true;
                        actors[actor.slot].posX = actors[actor.slot].originX;
                        actors[actor.slot].posY = actors[actor.slot].originY;
                    } else if (tileMap[actor.originX / cellSize][actor.originY
                            / cellSize] == 43) {
                        actors[actor.slot].enabled = true;
                        actors[actor.slot].setAnimation(0);
                        actors[actor.slot].facingRight = false;
                        actors[actor.slot].posX = actors[actor.slot].originX;
                        actors[actor.slot].posY = actors[actor.slot].originY;
                    }
                }
            }
        }
        if (actor.kind == 7 && actor.enabled) {
            if (actor.animation == 0 && dxSquared < 256) {
                actor.originX = actor.posX;
                actor.originY = actor.posY;
                actor.setAnimation(2);
                actor.falling = true;
                actor.speedY = 0;
            }
            if (actor.animation == 2) {
                if (actor.falling) {
                    int fallSpeed = (actor.speedY += 4);
                    actor.posY += fallSpeed;

                    for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                        if (isOnGround(actor, actor.posX,
                                actor.posY + tileHeight * i)) {
                            actor.posY = actor.groundY;
                            actor.speedX = actor.moveStep;
                            actor.speedY = actor.baseSpeedY;
                            actor.leaping = false;
                            actor.phase = 0;
                            actor.jumping = false;
                            actor.falling = false;
                            if (actor.facingRight) {
                                actor.setAnimation(1);
                                break;
                            }
                            actor.setAnimation(1);
                            break;
                        }
                        if (!actor.hurt && !actor.stopped && !player.transforming
                                && squaredDeltaY(actor) <= actor.reach * actor.reach
                                && dxSquared <= actor.width * actor.width
                                && !player.hurt && !player.transforming && !player.flashing) {
                            actor.setAnimation(1);
                            player.flashing = true;
                            player.blinkTimer = 0;
                            if (player.form == 0) {
                                if (player.facingRight) {
                                    player.setAnimation(28);
                                } else {
                                    player.setAnimation(29);
                                }
                                player.knockedBack = true;
                            } else if (player.form == 1) {
                                if (player.facingRight) {
                                    player.setAnimation(78);
                                } else {
                                    player.setAnimation(79);
                                }
                                player.knockedBack = true;
                            } else if (player.form == 2) {
                                if (player.facingRight) {
                                    player.setAnimation(66);
                                } else {
                                    player.setAnimation(67);
                                }
                                player.knockedBack = true;
                            } else if (player.form == 3) {
                                if (player.facingRight) {
                                    player.setAnimation(70);
                                } else {
                                    player.setAnimation(71);
                                }
                                player.knockedBack = true;
                            }
                            player.hurt = true;
                            player.lives += 20;
                            player.damage = actor.attackPower - player.defense > 0
                                    ? actor.attackPower - player.defense
                                    : 1;
                            player.hp -= player.damage;
                            if (player.hp < 0) {
                                player.hp = 0;
                            }
                            actor.posY = actor.groundY;
                            actor.speedX = actor.moveStep;
                            actor.speedY = actor.baseSpeedY;
                            actor.leaping = false;
                            actor.phase = 0;
                            actor.jumping = false;
                            actor.falling = false;
                            break;
                        }
                    }
                } else {
                    actor.setAnimation(2);
                }
            }
            if (actor.animation == 1 && actor.sprite.finished) {
                player.hurt = false;
                actor.enabled = false;
                actor.waitTicks = 0;
            }
        }
        if (actor.kind == 12 && actor.enabled) {
            if (actor.animation == 4) {
                if (actor.overlaps(player) && !actor.collected) {
                    actor.collected = true;
                }
                if (actor.collected) {
                    if (actor.posX + cameraX > 130) {
                        actor.posX -= Math.abs(actor.posX + cameraX - 130) / 5;
                    } else {
                        actor.posX += Math.abs(actor.posX + cameraX - 130) / 5;
                    }
                    if (actor.posY + cameraY > 23) {
                        actor.posY -= Math
                                .abs(actor.posY + cameraY - 23)
                                / 5;
                    } else {
                        actor.posY = 23 - cameraY;
                    }
                    if (actor.posX < 130 - cameraX && actor.posY < 40 - cameraY) {
                        actor.collected = false;
                        actor.enabled = false;
                        throwWeapon = 2;
                    }
                }
            } else if (actor.animation == 0) {
                if (!isOnGround(actor, actor.posX, actor.posY)) {
                    if (actor.posX < actor.originX + 10) {
                        actor.posY -= actor.speedY;
                    } else {
                        actor.posY += actor.speedY;
                    }
                    if (canMove(actor)) {
                        actor.posX += actor.speedX;
                    } else {
                        actor.setAnimation(2);
                    }
                } else {
                    actor.setAnimation(2);
                }

                for (int i = 0; i < actorCount; ++i) {
                    if ((actors[i].kind == 1 || actors[i].kind == 2
                            || actors[i].kind == 3
                            || actors[i].kind == 4
                            || actors[i].kind == 14
                            || actors[i].kind == 15)
                            && ImageLoader.rectsOverlap(
                                    actor.posX - (actor.width >> 1),
                                    actor.posY - actor.height,
                                    actor.width,
                                    actor.height,
                                    actors[i].posX - (actors[i].width >> 1),
                                    actors[i].posY - actors[i].sprite.getHeight(),
                                    actors[i].width,
                                    actors[i].sprite.getHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].damage = 2
                                    * (player.attackPower - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1);
                        } else {
                            actors[i].damage = player.attackPower
                                    - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1;
                        }
                        actors[i].hp -= actors[i].damage;
                        if (actors[i].hp > 0
                                & actors[i].animation != 12
                                && actors[i].animation != 13) {
                            actors[i].hurt = true;
                            actors[i].spawnCount = 5;
                            faceOppositePlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setAnimation(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setAnimation(7);
                            }
                            spawnHitSpark(actors[i].posX,
                                    actors[i].posY
                                            - (actors[i].height >> 1),
                                    0);
                            actors[i].timerA++;
                            actor.setAnimation(2);
                        }
                    }
                }
            } else if (actor.animation == 1) {
                if (!isOnGround(actor, actor.posX, actor.posY)) {
                    if (canMove(actor)) {
                        actor.posX -= actor.speedX;
                    } else {
                        actor.setAnimation(3);
                    }
                    if (actor.posX > actor.originX - 10) {
                        actor.posY -= actor.speedY;
                    } else {
                        actor.posY += actor.speedY;
                    }
                } else {
                    actor.setAnimation(3);
                }

                for (int i = 0; i < actorCount; ++i) {
                    if ((actors[i].kind == 1 || actors[i].kind == 2
                            || actors[i].kind == 3
                            || actors[i].kind == 4
                            || actors[i].kind == 14
                            || actors[i].kind == 15)
                            && ImageLoader.rectsOverlap(
                                    actor.posX - (actor.width >> 1),
                                    actor.posY - actor.height,
                                    actor.width,
                                    actor.height,
                                    actors[i].posX - (actors[i].width >> 1),
                                    actors[i].posY - actors[i].sprite.getHeight(),
                                    actors[i].width,
                                    actors[i].sprite.getHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].damage = 2
                                    * (player.attackPower - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1);
                        } else {
                            actors[i].damage = player.attackPower
                                    - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1;
                        }
                        actors[i].hp -= actors[i].damage;
                        if (actors[i].hp > 0
                                & actors[i].animation != 12
                                && actors[i].animation != 13) {
                            actors[i].hurt = true;
                            actors[i].spawnCount = 5;
                            faceOppositePlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setAnimation(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setAnimation(7);
                            }
                            spawnHitSpark(actors[i].posX,
                                    actors[i].posY
                                            - (actors[i].height >> 1),
                                    0);
                            actors[i].timerA++;
                            actor.setAnimation(3);
                        }
                    }
                }
            }
            if (actor.animation == 2 || actor.animation == 3) {
                if (actor.sprite.finished) {
                    actor.enabled = false;
                }
            }
        }
        if (actor.kind == 13 && actor.enabled) {
            if (actor.animation == 4) {
                if (actor.overlaps(player) && !actor.collected) {
                    actor.collected = true;
                }
                if (actor.collected) {
                    if (actor.posX + cameraX > 130) {
                        actor.posX -= Math.abs(actor.posX + cameraX - 130) / 5;
                    } else {
                        actor.posX += Math.abs(actor.posX + cameraX - 130) / 5;
                    }
                    if (actor.posY + cameraY > 23) {
                        actor.posY -= Math
                                .abs(actor.posY + cameraY - 23)
                                / 5;
                    } else {
                        actor.posY = 23 - cameraY;
                    }
                    if (actor.posX < 130 - cameraX && actor.posY < 40 - cameraY) {
                        actor.collected = false;
                        actor.enabled = false;
                        throwWeapon = 1;
                    }
                }
            }
            if (actor.animation == 0 || actor.animation == 1) {
                for (int i = 0; i < actorCount; ++i) {
                    if ((actors[i].kind == 1 || actors[i].kind == 2
                            || actors[i].kind == 3
                            || actors[i].kind == 4
                            || actors[i].kind == 14
                            || actors[i].kind == 15)
                            && ImageLoader.rectsOverlap(
                                    actor.posX - actor.width / 2,
                                    actor.posY - actor.height,
                                    actor.width,
                                    actor.height,
                                    actors[i].posX - actors[i].width / 2,
                                    actors[i].posY - actors[i].sprite.getHeight(),
                                    actors[i].width,
                                    actors[i].sprite.getHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].damage = 2
                                    * (player.attackPower - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1);
                        } else {
                            actors[i].damage = player.attackPower
                                    - actors[i].defense > 0
                                            ? player.attackPower
                                                    - actors[i].defense
                                            : 1;
                        }
                        actors[i].hp -= actors[i].damage;
                        if (actors[i].hp > 0
                                & actors[i].animation != 12
                                && actors[i].animation != 13) {
                            actors[i].hurt = true;
                            actors[i].spawnCount = 5;
                            faceOppositePlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setAnimation(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setAnimation(7);
                            }
                            spawnHitSpark(actors[i].posX,
                                    actors[i].posY - actors[i].height,
                                    0);
                            actors[i].timerA++;
                            if (actor.animation == 0) {
                                actor.setAnimation(2);
                            }
                            if (actor.animation == 1) {
                                actor.setAnimation(3);
                            }
                        }
                    }
                }
            }
            if (actor.animation == 2 || actor.animation == 3) {
                if (actor.sprite.finished) {
                    actor.enabled = false;
                }
            }
        }
        if ((actor.kind == 1 || actor.kind == 2 || actor.kind == 3
                || actor.kind == 4 || actor.kind == 14
                || actor.kind == 15)
                && actor.enabled) {
            if (actor.hurt) {
                if (actor.spawnCount > 0) {
                    actor.spawnCount--;
                }
                if (actor.animation == 6 || actor.animation == 7) {
                    if (actor.sprite.frameTick < 2) {
                        if (canMove(actor)) {
                            actor.turnAround();
                        }
                        if (!isOnGround(actor, actor.posX,
                                actor.posY)) {
                            actor.falling = true;
                            actor.speedY = 0;
                        }
                    }
                }
                if (actor.animation == 10 || actor.animation == 11) {
                    if (actor.sprite.frameTick < 2) {
                        if (canMove(actor)) {
                            actor.turnAround();
                        }
                        if (!isOnGround(actor, actor.posX,
                                actor.posY)) {
                            actor.falling = true;
                            actor.speedY = 0;
                        }
                    } else {
                        actor.speedX = 3;
                        if (actor.facingRight) {
                            actor.setAnimation(8);
                        } else {
                            actor.setAnimation(9);
                        }
                    }
                }
                if (actor.isAtEnd()) {
                    actor.speedX = 3;
                    if (actor.hp <= 0) {
                        actor.enabled = false;
                        int worldY = actor.posY;
                        if (ImageLoader.randomInt(9) < 5) {
                            spawnEffectAt(26,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) < 2) {
                            spawnEffectAt(26,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) < 5) {
                            spawnEffectAt(27,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) < 2) {
                            spawnEffectAt(27,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        spawnEffectAt(28,
                                ImageLoader.randomRange(actor.posX - 16,
                                        actor.posX + 16),
                                worldY, 0);
                        if (ImageLoader.randomInt(9) < 7) {
                            spawnEffectAt(28,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) < 4) {
                            spawnEffectAt(28,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) < 1) {
                            spawnEffectAt(28,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (ImageLoader.randomInt(9) == 0) {
                            spawnEffectAt(28,
                                    ImageLoader.randomRange(actor.posX - 16,
                                            actor.posX + 16),
                                    worldY, 0);
                        }
                        if (actor.kind == 15) {
                            setScreen(22);
                        }
                    } else if (actor.animation != 8 && actor.animation != 9) {
                        actor.timerB = ImageLoader.randomRange(0, 25);
                        actor.hurt = false;
                        actor.stopped = true;
                        actor.counter = 20;
                        actor.toggleFacing();
                    } else if ((actor.animation == 8 || actor.animation == 9)
                            && actor.isAtEnd()) {
                        actor.timerB = ImageLoader.randomRange(0, 25);
                        actor.hurt = false;
                        actor.stopped = true;
                        actor.counter = 20;
                        actor.toggleFacing();
                    }
                }
            } else if (!actor.hurt) {
                if (isOnGround(actor, actor.posX, actor.posY)
                        || actor.falling) {
                    // movement allowed
                } else {
                    actor.falling = true;
                    actor.speedY = 0;
                }
                if (!actor.stopped) {
                    if (dxSquared < actor.range * actor.range
                            && dxSquared > actor.reach * actor.reach
                            && dySquared == 0) {
                        // player in sight but out of reach: walk towards it
                        actor.waiting = false;
                        actor.stopped = false;
                        if (!actor.stopped) {
                            actor.faceTarget(player);
                        }
                        if (canMove(actor)) {
                            actor.advance();
                        }
                        if (actor.facingRight) {
                            actor.setAnimation(2);
                        } else {
                            actor.setAnimation(3);
                        }
                    } else if (dxSquared <= actor.reach * actor.reach) {
                        if (actor.timerB >= 5) {
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.hurt = false;
                            actor.toggleFacing();
                            actor.timerB = ImageLoader.randomRange(0, 25);
                        } else if (dySquared == 0) {
                            if (actor.facingRight) {
                                if (player.posX > actor.posX) {
                                    if (actor.animation != 4
                                            && actor.animation != 5) {
                                        player.hurt = false;
                                        if (actor.facingRight) {
                                            actor.setAnimation(4);
                                        } else {
                                            actor.setAnimation(5);
                                        }
                                    }
                                    if (actor.animation == 4
                                            || actor.animation == 5) {
                                        if ((actor.kind == 1
                                                && actor.sprite.frame == 5
                                                || actor.kind == 2
                                                        && actor.sprite.frame == 6
                                                || actor.kind == 3
                                                        && actor.sprite.frame == 3
                                                || actor.kind == 14
                                                        && actor.sprite.frame == 4)
                                                && !player.hurt
                                                && !player.transforming
                                                && !player.flashing) {
                                            player.flashing = true;
                                            player.blinkTimer = 0;
                                            if (actor.posX < player.posX) {
                                                player.facingRight = false;
                                            }
                                            if (actor.posX >= player.posX) {
                                                player.facingRight = true;
                                            }
                                            if (player.form == 0) {
                                                if (player.facingRight) {
                                                    player.setAnimation(
                                                            28);
                                                } else {
                                                    player.setAnimation(
                                                            29);
                                                }
                                                player.knockedBack = true;
                                            } else if (player.form == 1) {
                                                if (player.facingRight) {
                                                    player.setAnimation(
                                                            78);
                                                } else {
                                                    player.setAnimation(
                                                            79);
                                                }
                                                player.knockedBack = true;
                                            } else if (player.form == 2) {
                                                if (player.facingRight) {
                                                    player.setAnimation(
                                                            66);
                                                } else {
                                                    player.setAnimation(
                                                            67);
                                                }
                                                player.knockedBack = true;
                                            } else if (player.form == 3) {
                                                if (player.facingRight) {
                                                    player.setAnimation(
                                                            70);
                                                } else {
                                                    player.setAnimation(
                                                            71);
                                                }
                                                player.knockedBack = true;
                                            }
                                            spawnHitSpark(
                                                    player.posX,
                                                    player.posY
                                                            - (player.height
                                                                    >> 1),
                                                    0);
                                            player.hurt = true;
                                            player.lives += 20;
                                            player.damage = actor.attackPower
                                                    - player.defense > 0 ? actor.attackPower
                                                            - player.defense
                                                            : 1;
                                            player.hp -= player.damage;
                                            if (player.hp < 0) {
                                                player.hp = 0;
                                            }
                                        }
                                        if ((actor.kind == 1
                                                || actor.kind == 2
                                                || actor.kind == 3
                                                || actor.kind == 14)
                                                && actor.sprite.finished
                                                && !actor.waiting
                                                && !actor.stopped) {
                                            actor.waiting = true;
                                            actor.stopped = true;
                                            actor.counter = 20;
                                            player.hurt = false;
                                            actor.toggleFacing();
                                            actor.timerB = ImageLoader
                                                    .randomRange(
                                                            0,
                                                            25);
                                        }
                                    }
                                } else {
                                    // player behind: turn and keep walking
                                    actor.waiting = false;
                                    actor.stopped = false;
                                    if (!actor.stopped) {
                                        actor.alignTo(player);
                                    }
                                    if (canMove(actor)) {
                                        actor.advance();
                                    }
                                    if (actor.facingRight) {
                                        actor.setAnimation(2);
                                    } else {
                                        actor.setAnimation(3);
                                    }
                                }
                            } else if (player.posX < actor.posX) {
                                if (actor.animation != 4
                                        && actor.animation != 5) {
                                    player.hurt = false;
                                    if (actor.facingRight) {
                                        actor.setAnimation(4);
                                    } else {
                                        actor.setAnimation(5);
                                    }
                                }
                                if (actor.animation == 4
                                        || actor.animation == 5) {
                                    if ((actor.kind == 1
                                            && actor.sprite.frame == 5
                                            || actor.kind == 2
                                                    && actor.sprite.frame == 6
                                            || actor.kind == 3
                                                    && actor.sprite.frame == 3
                                            || actor.kind == 14
                                                    && actor.sprite.frame == 4)
                                            && !player.hurt
                                            && !player.transforming
                                            && !player.flashing) {
                                        player.flashing = true;
                                        player.blinkTimer = 0;
                                        if (actor.posX < player.posX) {
                                            player.facingRight = false;
                                        }
                                        if (actor.posX >= player.posX) {
                                            player.facingRight = true;
                                        }
                                        if (player.form == 0) {
                                            if (player.facingRight) {
                                                player.setAnimation(28);
                                            } else {
                                                player.setAnimation(29);
                                            }
                                            player.knockedBack = true;
                                        } else if (player.form == 1) {
                                            if (player.facingRight) {
                                                player.setAnimation(78);
                                            } else {
                                                player.setAnimation(79);
                                            }
                                            player.knockedBack = true;
                                        } else if (player.form == 2) {
                                            if (player.facingRight) {
                                                player.setAnimation(66);
                                            } else {
                                                player.setAnimation(67);
                                            }
                                            player.knockedBack = true;
                                        } else if (player.form == 3) {
                                            if (player.facingRight) {
                                                player.setAnimation(70);
                                            } else {
                                                player.setAnimation(71);
                                            }
                                            player.knockedBack = true;
                                        }
                                        spawnHitSpark(
                                                player.posX,
                                                player.posY
                                                        - (player.height
                                                                >> 1),
                                                0);
                                        player.hurt = true;
                                        player.lives += 20;
                                        player.damage = actor.attackPower
                                                - player.defense > 0 ? actor.attackPower
                                                        - player.defense
                                                        : 1;
                                        player.hp -= player.damage;
                                        if (player.hp < 0) {
                                            player.hp = 0;
                                        }
                                    }
                                    if ((actor.kind == 1
                                            || actor.kind == 2
                                            || actor.kind == 3
                                            || actor.kind == 14)
                                            && actor.sprite.finished
                                            && !actor.waiting
                                            && !actor.stopped) {
                                        actor.waiting = true;
                                        actor.stopped = true;
                                        actor.counter = 20;
                                        player.hurt = false;
                                        actor.toggleFacing();
                                        actor.timerB = ImageLoader.randomRange(0,
                                                25);
                                    }
                                }
                            } else {
                                // player behind: turn and keep walking
                                actor.waiting = false;
                                actor.stopped = false;
                                if (!actor.stopped) {
                                    actor.alignTo(player);
                                }
                                if (canMove(actor)) {
                                    actor.advance();
                                }
                                if (actor.facingRight) {
                                    actor.setAnimation(2);
                                } else {
                                    actor.setAnimation(3);
                                }
                            }
                        }
                    } else if (actor.facingRight) {
                        actor.setAnimation(0);
                    } else {
                        actor.setAnimation(1);
                    }
                    if (actor.kind == 4 || actor.kind == 15) {
                        if (actor.animation == 4 && actor.isAtEnd()
                                && actor.sprite.frameTick == 2) {
                            spawnProjectile(5, actor.posX + 24, actor.posY, 8, 0, 0);
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.hurt = false;
                            actor.toggleFacing();
                            actor.timerB = ImageLoader.randomRange(0, 25);
                        }
                        if (actor.animation == 5 && actor.isAtEnd()
                                && actor.sprite.frameTick == 2) {
                            spawnProjectile(5, actor.posX - 24, actor.posY, -8, 0, 1);
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.hurt = false;
                            actor.toggleFacing();
                            actor.timerB = ImageLoader.randomRange(0, 25);
                        }
                    }
                }

                if (actor.stopped) {
                    actor.waiting = false;
                    if (actor.timerB >= 10 && actor.timerB < 15) {
                        actor.facingRight = false;
                    }
                    if (actor.timerB >= 15 && actor.timerB < 20) {
                        actor.facingRight = true;
                    }
                    if (canMove(actor)) {
                        actor.advance();
                    }

                    actor.counter--;
                    if (actor.counter < 0) {
                        actor.stopped = false;
                    }

                    if (actor.facingRight) {
                        actor.setAnimation(2);
                    } else {
                        actor.setAnimation(3);
                    }
                }
            }
            if (actor.falling && !isOnGround(actor, actor.posX, actor.posY)) {
                int fallSpeed = (actor.speedY += 4);
                actor.posY += fallSpeed;

                for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                    if (isOnGround(actor, actor.posX,
                            actor.posY + tileHeight * i)) {
                        if (actor.hp > 0) {
                            if (actor.facingRight) {
                                actor.setAnimation(8);
                            } else {
                                actor.setAnimation(9);
                            }
                        } else {
                            if (actor.facingRight) {
                                actor.setAnimation(12);
                            } else {
                                actor.setAnimation(13);
                            }
                        }
                        actor.posY = actor.groundY;
                        actor.speedX = actor.moveStep;
                        actor.speedY = actor.baseSpeedY;
                        actor.leaping = false;
                        actor.phase = 0;
                        actor.jumping = false;
                        actor.falling = false;
                        return;
                    }
                }
            }
        }
    }

    // Lets a type-8 actor hurt the player on contact, then rest and re-arm itself
    private void updateSpike(Actor actor) {
        if (actor.kind == 8) {
            if (actor.enabled) {
                if (actor.animation == 9) {
                    if (actor.hitsTarget(player)) {
                        if (!player.hurt && !player.transforming && !player.flashing) {
                            player.flashing = true;
                            player.blinkTimer = 0;
                            if (actor.posX < player.posX) {
                                player.facingRight = false;
                            } else {
                                player.facingRight = true;
                            }

                            // Set hurt animation based on player power form
                            if (player.form == 0) {
                                if (player.facingRight) {
                                    player.setAnimation(28);
                                } else {
                                    player.setAnimation(29);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 1) {
                                if (player.facingRight) {
                                    player.setAnimation(78);
                                } else {
                                    player.setAnimation(79);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 2) {
                                if (player.facingRight) {
                                    player.setAnimation(66);
                                } else {
                                    player.setAnimation(67);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 3) {
                                if (player.facingRight) {
                                    player.setAnimation(70);
                                } else {
                                    player.setAnimation(71);
                                }

                                player.knockedBack = true;
                            }
                            player.hurt = true;
                            player.lives += 20;
                            player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                            player.hp -= player.damage;
                            if (player.hp < 0) {
                                player.hp = 0;
                            }
                        }
                    } else {
                        player.hurt = false;
                    }
                }
                if (actor.animation == 4 + actor.heading && squaredDeltaX(actor) < 12544) {
                    actor.setAnimation(0 + actor.heading);
                }
                if (actor.animation == 0 + actor.heading) {
                    if (actor.hitsTarget(player)) {
                        if (!player.hurt && !player.transforming && !player.flashing) {
                            player.flashing = true;
                            player.blinkTimer = 0;
                            if (actor.posX < player.posX) {
                                player.facingRight = false;
                            } else {
                                player.facingRight = true;
                            }
                            if (player.form == 0) {
                                if (player.facingRight) {
                                    player.setAnimation(28);
                                } else {
                                    player.setAnimation(29);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 1) {
                                if (player.facingRight) {
                                    player.setAnimation(78);
                                } else {
                                    player.setAnimation(79);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 2) {
                                if (player.facingRight) {
                                    player.setAnimation(66);
                                } else {
                                    player.setAnimation(67);
                                }

                                player.knockedBack = true;
                            } else if (player.form == 3) {
                                if (player.facingRight) {
                                    player.setAnimation(70);
                                } else {
                                    player.setAnimation(71);
                                }

                                player.knockedBack = true;
                            }
                            player.hurt = true;
                            player.lives += 20;
                            player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                            player.hp -= player.damage;
                            if (player.hp < 0) {
                                player.hp = 0;
                            }
                        }
                    } else {
                        player.hurt = false;
                    }
                    if (actor.sprite.frame > 7) {
                        player.hurt = false;
                        actor.enabled = false;
                        actor.waitTicks = 0;
                        return;
                    }
                }
            } else {
                ++actor.waitTicks;
                if (actor.waitTicks > 50) {
                    actor.waitTicks = 0;
                    actor.enabled = true;
                    actor.setAnimation(4 + actor.heading);
                }
            }
        }
    }

    // Moves a type-11 actor along direction tiles, hurting the player on contact
    private void updateSaw(Actor actor) {
        if (actor.kind == 11) {
            // moving up
            if (actor.heading == 0) {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY) && !player.transforming && !player.flashing) {
                    player.flashing = true;
                    player.blinkTimer = 0;
                    if (player.form == 0) {
                        if (player.facingRight) {
                            player.setAnimation(28);
                        } else {
                            player.setAnimation(29);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 1) {
                        if (player.facingRight) {
                            player.setAnimation(78);
                        } else {
                            player.setAnimation(79);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(66);
                        } else {
                            player.setAnimation(67);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 3) {
                        if (player.facingRight) {
                            player.setAnimation(70);
                        } else {
                            player.setAnimation(71);
                        }

                        player.knockedBack = true;
                    }
                    player.hurt = true;
                    player.lives += 20;
                    player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                    player.hp -= player.damage;
                    if (player.hp < 0) {
                        player.hp = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 2)) / tileWidth;
                int tileRow = (actor.posY - actor.speedY) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.heading = 3;
                            }
                        } else {
                            actor.heading = 2;
                        }
                    } else {
                        actor.heading = 1;
                    }
                } else {
                    actor.heading = 0;
                }
                actor.posY -= actor.speedY;

            } else if (actor.heading == 1)  // moving down
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.transforming && !player.flashing) {
                    player.flashing = true;
                    player.blinkTimer = 0;
                    if (player.form == 0) {
                        if (player.facingRight) {
                            player.setAnimation(28);
                        } else {
                            player.setAnimation(29);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 1) {
                        if (player.facingRight) {
                            player.setAnimation(78);
                        } else {
                            player.setAnimation(79);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(66);
                        } else {
                            player.setAnimation(67);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 3) {
                        if (player.facingRight) {
                            player.setAnimation(70);
                        } else {
                            player.setAnimation(71);
                        }

                        player.knockedBack = true;
                    }
                    player.hurt = true;
                    player.lives += 20;
                    player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                    player.hp -= player.damage;
                    if (player.hp < 0) {
                        player.hp = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 2)) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 1) + actor.speedY) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.heading = 3;
                            }
                        } else {
                            actor.heading = 2;
                        }
                    } else {
                        actor.heading = 1;
                    }
                } else {
                    actor.heading = 0;
                }
                actor.posY += actor.speedY;
            } else if (actor.heading == 2) // moving left
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.transforming && !player.flashing) {
                    player.flashing = true;
                    player.blinkTimer = 0;
                    if (player.form == 0) {
                        if (player.facingRight) {
                            player.setAnimation(28);
                        } else {
                            player.setAnimation(29);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 1) {
                        if (player.facingRight) {
                            player.setAnimation(78);
                        } else {
                            player.setAnimation(79);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(66);
                        } else {
                            player.setAnimation(67);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 3) {
                        if (player.facingRight) {
                            player.setAnimation(70);
                        } else {
                            player.setAnimation(71);
                        }

                        player.knockedBack = true;
                    }
                    player.hurt = true;
                    player.lives += 20;
                    player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                    player.hp -= player.damage;
                    if (player.hp < 0) {
                        player.hp = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 1) - actor.speedX) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 2)) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.heading = 3;
                            }
                        } else {
                            actor.heading = 2;
                        }
                    } else {
                        actor.heading = 1;
                    }
                } else {
                    actor.heading = 0;
                }
                actor.posX -= actor.speedX;
            } else if (actor.heading == 3) // moving right
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.transforming && !player.flashing) {
                    player.flashing = true;
                    player.blinkTimer = 0;
                    if (player.form == 0) {
                        if (player.facingRight) {
                            player.setAnimation(28);
                        } else {
                            player.setAnimation(29);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 1) {
                        if (player.facingRight) {
                            player.setAnimation(78);
                        } else {
                            player.setAnimation(79);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 2) {
                        if (player.facingRight) {
                            player.setAnimation(66);
                        } else {
                            player.setAnimation(67);
                        }

                        player.knockedBack = true;
                    } else if (player.form == 3) {
                        if (player.facingRight) {
                            player.setAnimation(70);
                        } else {
                            player.setAnimation(71);
                        }

                        player.knockedBack = true;
                    }
                    player.hurt = true;
                    player.lives += 20;
                    player.damage = actor.attackPower - player.defense > 0 ? actor.attackPower - player.defense : 1;
                    player.hp -= player.damage;
                    if (player.hp < 0) {
                        player.hp = 0;
                    }
                }

                int tileCol = (actor.posX + actor.speedX) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 2)) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.heading = 3;
                            }
                        } else {
                            actor.heading = 2;
                        }
                    } else {
                        actor.heading = 1;
                    }
                } else {
                    actor.heading = 0;
                }
                actor.posX += actor.speedX;
            }
        }
    }

    // Moves a type-120 actor along direction tiles, pausing at each turn and carrying the player along
    private void updateMovingPlatform(Actor actor) {
        if (actor.kind == 120 && actor.variant == 1) {
            // moving up
            if (actor.heading == 0) {
                int tileCol = (actor.posX + 5) / tileWidth;
                int tileRow = (actor.posY + 16 - actor.speedY) / tileHeight;

                if (tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    ++actor.waitTicks;
                }

                if (actor.waitTicks > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.heading = 3;
                                }
                            } else {
                                actor.heading = 2;
                            }
                        } else {
                            actor.heading = 1;
                        }
                    } else {
                        actor.heading = 0;
                    }
                    actor.waitTicks = -1;
                    actor.idle = false;
                }
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY) && !actor.idle) {
                    if (shouldScroll(1, false, true, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(1, actor.speedX, actor.speedY, false, true, false)) {
                        player.posY -= actor.speedY;
                    } else {
                        player.posY -= actor.speedY;
                    }
                }

                if (!actor.idle) {
                    actor.posY -= actor.speedY;
                }
            } else if (actor.heading == 1) {
                int tileCol = (actor.posX + 5) / tileWidth;
                int tileRow = (actor.posY + actor.speedY) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.waitTicks++;
                }

                if (actor.waitTicks > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.heading = 3;
                                }
                            } else {
                                actor.heading = 2;
                            }
                        } else {
                            actor.heading = 1;
                        }
                    } else {
                        actor.heading = 0;
                    }
                    actor.waitTicks = -1;
                    actor.idle = false;
                }
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !actor.idle) {
                    if (shouldScroll(1, false, false, true, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(1, actor.speedX, actor.speedY, false, false, true)) {
                        player.posY += actor.speedY;
                    } else {
                        player.posY += actor.speedY;
                    }
                }

                if (!actor.idle) {
                    actor.posY += actor.speedY;
                }
            } else if (actor.heading == 2) {
                int tileCol = (actor.posX + 16 - actor.speedX) / tileWidth;
                int tileRow = (actor.posY + 5) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.waitTicks++;
                }

                if (actor.waitTicks > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.heading = 3;
                                }
                            } else {
                                actor.heading = 2;
                            }
                        } else {
                            actor.heading = 1;
                        }
                    } else {
                        actor.heading = 0;
                    }

                    actor.waitTicks = -1;
                    actor.idle = false;
                }

                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY <= actor.posY + actor.height && player.posY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX && player.posY <= actor.posY + actor.height
                        && player.posY >= actor.posY) && !actor.idle) {
                    if (shouldScroll(0, false, false, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(0, actor.speedX, actor.speedY, false, false, false)) {
                        player.posX -= actor.speedX;
                    } else {
                        player.posX -= actor.speedX;
                    }
                }

                if (!actor.idle) {
                    actor.posX -= actor.speedX;
                }
            } else if (actor.heading == 3) {
                int tileCol = (actor.posX + actor.speedX) / tileWidth;
                int tileRow = (actor.posY + 5) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.waitTicks++;
                }

                if (actor.waitTicks > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.heading = 3;
                                }
                            } else {
                                actor.heading = 2;
                            }
                        } else {
                            actor.heading = 1;
                        }
                    } else {
                        actor.heading = 0;
                    }
                    actor.waitTicks = -1;
                    actor.idle = false;
                }

                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY <= actor.posY + actor.height && player.posY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX && player.posY <= actor.posY + actor.height
                        && player.posY >= actor.posY) && !actor.idle) {
                    if (shouldScroll(0, true, false, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(0, actor.speedX, actor.speedY, true, false, false)) {
                        player.posX += actor.speedX;
                    } else {
                        player.posX += actor.speedX;
                    }
                }

                if (!actor.idle) {
                    actor.posX += actor.speedX;
                }
            }
        }
    }

    private void loadStage() {
        try {
            if (soundOn) {
                stopMusic();
            }
            midiPlayer = null;
            loadMusic(stage);

            gameScreen = 11;
            cursor = 0;
            animTimer = 0;
            leftReleaseTimer = 0;
            leftReleased = false;
            rightReleaseTimer = 0;
            rightReleased = false;
            advanceLoadingBar();
            comboCount = 0;

            advanceLoadingBar();
            for (int i = 0; i < actors.length; ++i) {
                actors[i] = null;
            }

            advanceLoadingBar();
            for (int i = 0; i < actorTemplates.length; ++i) {
                actorTemplates[i] = null;
            }

            for (int i = 0; i < effects.length; ++i) {
                effects[i] = null;
            }
            advanceLoadingBar();

            hudImages = new Image[26];
            if (hudImages[0] == null) {
                hudImages[0] = ImageLoader.load("/ui/rolehead.png");
            }
            if (hudImages[1] == null) {
                hudImages[1] = ImageLoader.load("/ui/p.png");
            }
            if (hudImages[2] == null) {
                hudImages[2] = ImageLoader.load("/ui/hp.png");
            }
            if (hudImages[3] == null) {
                hudImages[3] = ImageLoader.load("/ui/mp.png");
            }
            if (hudImages[4] == null) {
                hudImages[4] = ImageLoader.load("/ui/money.png");
            }
            if (hudImages[5] == null) {
                hudImages[5] = ImageLoader.load("/ui/x.png");
            }
            if (hudImages[6] == null) {
                hudImages[6] = ImageLoader.load("/ui/moneynum.png");
            }
            if (hudImages[7] == null) {
                hudImages[7] = ImageLoader.load("/ui/zi0_0.png");
            }
            if (hudImages[8] == null) {
                hudImages[8] = ImageLoader.load("/ui/zi0.png");
            }
            if (hudImages[9] == null) {
                hudImages[9] = ImageLoader.load("/ui/zi1_0.png");
            }
            if (hudImages[10] == null) {
                hudImages[10] = ImageLoader.load("/ui/zi1.png");
            }
            if (hudImages[11] == null) {
                hudImages[11] = ImageLoader.load("/ui/menub0.png");
            }
            if (hudImages[12] == null) {
                hudImages[12] = ImageLoader.load("/ui/menub1.png");
            }
            if (hudImages[13] == null) {
                hudImages[13] = ImageLoader.load("/ui/zi2.png");
            }
            if (hudImages[14] == null) {
                hudImages[14] = ImageLoader.load("/ui/zi3.png");
            }
            if (hudImages[15] == null) {
                hudImages[15] = ImageLoader.load("/ui/zi4.png");
            }
            if (hudImages[16] == null) {
                hudImages[16] = ImageLoader.load("/ui/roll.png");
            }
            if (hudImages[17] == null) {
                hudImages[17] = ImageLoader.load("/ui/unlock.png");
            }
            if (hudImages[18] == null) {
                hudImages[18] = ImageLoader.load("/ui/juezi.png");
            }
            if (hudImages[19] == null) {
                hudImages[19] = ImageLoader.load("/ui/watermelon.png");
            }
            if (hudImages[20] == null) {
                hudImages[20] = ImageLoader.load("/ui/panda.png");
            }
            if (hudImages[21] == null) {
                hudImages[21] = ImageLoader.load("/ui/ball.png");
            }
            if (hudImages[22] == null) {
                hudImages[22] = ImageLoader.load("/ui/fly.png");
            }
            if (hudImages[23] == null) {
                hudImages[23] = ImageLoader.load("/ui/0.png");
            }
            if (hudImages[24] == null) {
                hudImages[24] = ImageLoader.load("/ui/1.png");
            }
            if (hudImages[25] == null) {
                hudImages[25] = ImageLoader.load("/ui/2.png");
            }
            objectImages = new Image[10];
            if (objectImages[0] == null) {
                objectImages[0] = ImageLoader.load("/map/tree.png");
            }
            if (objectImages[1] == null) {
                objectImages[1] = ImageLoader.load("/other/bigredjewel.png");
            }
            if (objectImages[2] == null) {
                objectImages[2] = ImageLoader.load("/other/bigbluejewel.png");
            }
            if (objectImages[3] == null) {
                objectImages[3] = ImageLoader.load("/other/redh.png");
            }
            if (objectImages[4] == null) {
                objectImages[4] = ImageLoader.load("/other/redm.png");
            }
            if (objectImages[5] == null) {
                objectImages[5] = ImageLoader.load("/other/save.png");
            }
            if (objectImages[6] == null) {
                objectImages[6] = ImageLoader.load("/other/p.png");
            }
            if (objectImages[7] == null) {
                objectImages[7] = ImageLoader.load("/other/q.png");
            }
            if (objectImages[8] == null) {
                objectImages[8] = ImageLoader.load("/other/c.png");
            }
            if (objectImages[9] == null) {
                objectImages[9] = ImageLoader.load("/other/hole.png");
            }
            advanceLoadingBar();
            advanceLoadingBar();

            if (stage == 0 || stage == 1 || stage == 2 || stage == 3 || stage == 4) {
                bgImage = ImageLoader.load("/map/sky_1.png");
                sceneryImage = ImageLoader.load("/map/hillwater.png");
                if (cloudImages == null) {
                    cloudImages = new Image[4];
                    cloudImages[0] = ImageLoader.load("/map/cloud_1.png");
                    cloudImages[1] = ImageLoader.load("/map/cloud_2.png");
                    cloudImages[2] = ImageLoader.load("/map/cloud_3.png");
                    cloudImages[3] = ImageLoader.load("/map/cloud_4.png");
                }
                if (cloudOffsets == null) {
                    cloudOffsets = new int[4];
                    cloudOffsets[0] = 0;
                    cloudOffsets[1] = 0;
                    cloudOffsets[2] = 0;
                    cloudOffsets[3] = 0;
                }

                actorTemplates[0] = new ActorTemplate("/spr/role.sprite", "/spr/role.png");
                actorTemplates[1] = new ActorTemplate("/spr/gaoteng.sprite", "/spr/gaoteng.png");
                actorTemplates[2] = new ActorTemplate("/spr/xiangpu.sprite", "/spr/xiangpu.png");

                actorTemplates[4] = new ActorTemplate("/spr/luobue.sprite", "/spr/luobue.png");
                actorTemplates[5] = new ActorTemplate("/spr/luobu.sprite", "/spr/luobu.png");

                actorTemplates[8] = new ActorTemplate("/spr/dici.sprite", "/spr/dici.png");
                actorTemplates[9] = new ActorTemplate("/spr/chipstone.sprite", "/spr/chipstone.png");
                actorTemplates[10] = new ActorTemplate("/spr/crock.sprite", "/spr/crock.png");
                actorTemplates[12] = new ActorTemplate("/spr/watermelon.sprite", "/spr/watermelon.png");
                actorTemplates[13] = new ActorTemplate("/spr/juezi.sprite", "/spr/juezi.png");

                actorTemplates[14] = new ActorTemplate("/spr/xiaomei.sprite", "/spr/xiaomei.png");

                actorTemplates[15] = new ActorTemplate("/spr/boss.sprite", "/spr/boss.png");

                actorTemplates[19] = new ActorTemplate("/spr/pi.sprite", "/spr/pi.png");
                if (stage == 0 || stage == 4) {
                    actorTemplates[16] = new ActorTemplate("/spr/03.sprite", "/spr/03.png");
                    actorTemplates[17] = new ActorTemplate("/spr/01.sprite", "/spr/01.png");
                    actorTemplates[18] = new ActorTemplate("/spr/02.sprite", "/spr/02.png");
                }
                actorTemplates[22] = new ActorTemplate("/spr/flower.sprite", "/spr/flower.png");
                actorTemplates[23] = new ActorTemplate("/spr/grass.sprite", "/spr/grass.png");
                actorTemplates[24] = new ActorTemplate("/spr/blackboard.sprite", "/spr/blackboard.png");
                actorTemplates[20] = new ActorTemplate("/spr/light1.sprite", "/spr/light1.png");
                actorTemplates[25] = new ActorTemplate("/spr/biggold.sprite", "/spr/biggold.png");
                actorTemplates[26] = new ActorTemplate("/spr/smallhong.sprite", "/spr/smallhong.png");
                actorTemplates[27] = new ActorTemplate("/spr/smalllan.sprite", "/spr/smalllan.png");
                actorTemplates[28] = new ActorTemplate("/spr/smallgold.sprite", "/spr/smallgold.png");
            } else {
                bgImage = ImageLoader.load("/map/back_1.png");
                sceneryImage = ImageLoader.load("/map/back_2.png");
                actorTemplates[0] = new ActorTemplate("/spr/role.sprite", "/spr/role.png");
                actorTemplates[1] = new ActorTemplate("/spr/gaoteng.sprite", "/spr/gaoteng.png");
                actorTemplates[2] = new ActorTemplate("/spr/xiangpu.sprite", "/spr/xiangpu.png");

                actorTemplates[4] = new ActorTemplate("/spr/luobue.sprite", "/spr/luobue.png");
                actorTemplates[5] = new ActorTemplate("/spr/luobu.sprite", "/spr/luobu.png");

                actorTemplates[15] = new ActorTemplate("/spr/boss.sprite", "/spr/boss.png");

                actorTemplates[19] = new ActorTemplate("/spr/pi.sprite", "/spr/pi.png");

                actorTemplates[6] = new ActorTemplate("/spr/stone.sprite", "/spr/stone.png");
                actorTemplates[7] = new ActorTemplate("/spr/stonedown.sprite", "/spr/stonedown.png");
                actorTemplates[8] = new ActorTemplate("/spr/dici.sprite", "/spr/dici.png");
                actorTemplates[9] = new ActorTemplate("/spr/chipstone.sprite", "/spr/chipstone.png");
                actorTemplates[10] = new ActorTemplate("/spr/crock.sprite", "/spr/crock.png");

                actorTemplates[11] = new ActorTemplate("/spr/chilun.sprite", "/spr/chilun.png");

                actorTemplates[12] = new ActorTemplate("/spr/watermelon.sprite", "/spr/watermelon.png");
                actorTemplates[13] = new ActorTemplate("/spr/juezi.sprite", "/spr/juezi.png");

                if (stage == 6 || stage == 25) {
                    actorTemplates[16] = new ActorTemplate("/spr/03.sprite", "/spr/03.png");
                    actorTemplates[17] = new ActorTemplate("/spr/01.sprite", "/spr/01.png");
                    actorTemplates[18] = new ActorTemplate("/spr/02.sprite", "/spr/02.png");
                }
                actorTemplates[24] = new ActorTemplate("/spr/blackboard.sprite", "/spr/blackboard.png");
                actorTemplates[20] = new ActorTemplate("/spr/light1.sprite", "/spr/light1.png");
                actorTemplates[25] = new ActorTemplate("/spr/biggold.sprite", "/spr/biggold.png");
                actorTemplates[26] = new ActorTemplate("/spr/smallhong.sprite", "/spr/smallhong.png");
                actorTemplates[27] = new ActorTemplate("/spr/smalllan.sprite", "/spr/smalllan.png");
                actorTemplates[28] = new ActorTemplate("/spr/smallgold.sprite", "/spr/smallgold.png");
            }

            if (stage < 5) {
                loadMap("/map/Map_" + (stage + 1) + ".map", "/map/map_1.png");
            } else {
                loadMap("/map/Map_" + (stage + 1) + ".map", "/map/map_2.png");
            }

            advanceLoadingBar();
            player = new Actor(0, actorTemplates[0]);
            if (stage != 0) {
                player.form = 3;
            }

            if (!continueFromSave) {
                if (newGame) {
                    saveStats();
                    newGame = false;
                }
                restoreStats();
            } else {
                restoreStats();
            }

            actors[actorCount++] = player;
            player.applyFormStats(0);

            // tile codes in the map place actors, items and the entry point
            if (stage != 0 && stage != 1 && stage != 2 && stage != 3 && stage != 4) {
                for (int tileX = 0; tileX < mapCols; ++tileX) {
                    for (int tileY = 0; tileY < mapHeight; ++tileY) {
                        if (tileMap[tileX][tileY] == 28) {
                            if (stage == 6) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 7) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 8) {
                                spawnActor(4, 0, tileX, tileY);
                            } else if (stage == 10) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 12) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 16) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 17) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 18) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 21) {
                                spawnActor(2, 0, tileX, tileY);
                            } else if (stage == 23) {
                                spawnActor(4, 0, tileX, tileY);
                            } else if (stage == 25) {
                                spawnActor(15, 1, tileX, tileY);
                            }
                        }

                        if (tileMap[tileX][tileY] == 48) {
                            if (stage == 8) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 10) {
                                spawnActor(2, 0, tileX, tileY);
                            } else if (stage == 16) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 17) {
                                spawnActor(4, 0, tileX, tileY);
                            } else if (stage == 23) {
                                spawnActor(1, 0, tileX, tileY);
                            }
                        }

                        if (tileMap[tileX][tileY] == 34) {
                            spawnItem(35, tileX - 1, tileY);
                        }

                        if (tileMap[tileX][tileY] == 1) {
                            spawnBoxOrPlatform(120, 3, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 17) {
                            spawnBoxOrPlatform(120, 0, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 18) {
                            spawnBoxOrPlatform(120, 2, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 21) {
                            spawnBoxOrPlatform(120, 1, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 59) {
                            spawnBoxOrPlatform(120, 4, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 36) {
                            spawnBoxOrPlatform(120, 4, 0, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 44) {
                            spawnSaw(11, 3, 0, tileX, tileY + 1);
                        }

                        if (tileMap[tileX][tileY] == 45) {
                            spawnSaw(11, 2, 0, tileX, tileY + 1);
                        }

                        if (tileMap[tileX][tileY] == 46) {
                            spawnSaw(11, 1, 0, tileX, tileY + 1);
                        }

                        if (tileMap[tileX][tileY] == 47) {
                            spawnSaw(11, 0, 0, tileX, tileY + 1);
                        }

                        if (tileMap[tileX][tileY] == 23) {
                            spawnDirectedActor(8, 6, 2, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 24) {
                            spawnDirectedActor(8, 7, 3, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 25) {
                            spawnDirectedActor(8, 4, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 26) {
                            spawnDirectedActor(8, 5, 1, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 15) {
                            spawnChipstone(9, 0, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 35) {
                            if (stage == 6) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/pullsh.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            } else if (stage == 9) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/ballrun.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            }
                        }

                        if (tileMap[tileX][tileY] == 38 && stage == 6) {
                            blackboardImage = null;
                            blackboardImage = ImageLoader.load("/blackpic/changeperson.png");
                            spawnBlackboard(24, tileX, tileY, 2);
                        }

                        if (tileMap[tileX][tileY] == 50) {
                            spawnDirectedActor(10, 0, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 42) {
                            spawnDirectedActor(6, 0, 0, true, tileX + 1, tileY);
                        }

                        if (tileMap[tileX][tileY] == 43) {
                            spawnDirectedActor(6, 0, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 106) {
                            spawnDirectedActor(7, 0, 1, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 49) {
                            spawnDirectedActor(8, 9, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 60) {
                            spawnItem(31, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 16) {
                            spawnItem(32, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 37) {
                            spawnItem(33, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 41) {
                            spawnItem(34, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 27) {
                            spawnEffect(25, tileX, tileY + 1, 0);
                        }

                        if (tileMap[tileX][tileY] == 116) {
                            if (stage == 9 && !formUnlocked[1]) {
                                spawnItem(37, tileX, tileY);
                            }
                            if (stage == 19 && !formUnlocked[2]) {
                                spawnItem(38, tileX, tileY);
                            }
                        }

                        if (!continueFromSave) {
                            if (entryPoint == 0) {
                                if (tileMap[tileX][tileY] == 54) {
                                    playerCol = tileX;
                                    playerRow = tileY;
                                }
                            } else if (entryPoint == 1) {
                                if (tileMap[tileX][tileY] == 55) {
                                    playerCol = tileX;
                                    playerRow = tileY;
                                }
                            } else if (entryPoint == 2) {
                                if (tileMap[tileX][tileY] == 56) {
                                    playerCol = tileX;
                                    playerRow = tileY;
                                }
                            }
                        }
                    }
                }
            } else {
                for (int tileX = 0; tileX < mapCols; ++tileX) {
                    for (int tileY = 0; tileY < mapHeight; ++tileY) {
                        if (tileX == player.posX / cellSize || tileY == player.posY / cellSize) {
                            continue;
                        }
                        if (tileMap[tileX][tileY] == 27 && stage != 0) {
                            if (stage == 1) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 2) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 3) {
                                spawnActor(1, 0, tileX, tileY);
                            } else if (stage == 4) {
                                spawnActor(15, 1, tileX, tileY);
                            }
                        }

                        if (tileMap[tileX][tileY] == 31) {
                            spawnItem(30, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 95) {
                            spawnBoxOrPlatform(120, 4, 1, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 101) {
                            spawnDirectedActor(8, 9, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 29) {
                            spawnEffect(22, tileX, tileY, 0);
                        }

                        if (tileMap[tileX][tileY] == 30) {
                            spawnEffect(23, tileX, tileY, 0);
                        }

                        if (tileMap[tileX][tileY] == 93) {
                            spawnChipstone(9, 0, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 28) {
                            spawnDirectedActor(10, 0, 0, false, tileX, tileY);
                        }

                        if (tileMap[tileX][tileY] == 100) {
                            if (stage == 0) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/att.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            } else if (stage == 1) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/jump.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            } else if (stage == 2) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/usep.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            } else if (stage == 3) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/runjump.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            }
                        }

                        if (tileMap[tileX][tileY] == 102) {
                            if (stage == 1) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/runatt.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            } else if (stage == 2) {
                                blackboardImage = null;
                                blackboardImage = ImageLoader.load("/blackpic/downplat.png");
                                spawnBlackboard(24, tileX, tileY, 2);
                            }
                        }

                        if (tileMap[tileX][tileY] == 96) {
                            spawnEffect(25, tileX, tileY + 1, 0);
                        }

                        if (!continueFromSave) {
                            if (entryPoint == 0) {
                                if (tileMap[tileX][tileY] == 39) {
                                    playerCol = tileX;
                                    playerRow = tileY;
                                }
                            } else if (entryPoint == 1) {
                                if (tileMap[tileX][tileY] == 40) {
                                    playerCol = tileX;
                                    playerRow = tileY;
                                }
                            }
                        }
                    }
                }
            }

            cameraY = 0;
            cameraX = 0;

            if (!continueFromSave) {
                movePlayerToEntry(playerCol, playerRow);
            } else {
                movePlayerToEntry(playerCol, playerRow);
                continueFromSave = false;
            }
            advanceLoadingBar();

            if (player.form == 0) {
                player.setAnimation(0);
            } else if (player.form == 1) {
                player.setAnimation(42);
            } else if (player.form == 2) {
                player.setAnimation(50);
            } else if (player.form == 3) {
                player.setAnimation(68);
            }

            player.resetAnim(0);

            if ((stage == 0 && !storySeen[0]) || (stage == 4 && !storySeen[1])) {
                player.posX = -20;
                player.originX = player.posX;
            } else {
                player.originX = player.posX;
            }

            player.originY = player.posY;
            advanceLoadingBar();
            inputBlocked = false;

            enterState(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMenuAction() {
        if (rightSoftPressed) {
            resetKeys();
        }
        if (leftPressed) {
            resetKeys();
            cursor--;
            if (cursor < 0) {
                cursor = GameStrings.mainMenuOptions.length - 1;
            }
        }
        if (rightPressed) {
            resetKeys();
            cursor++;
            if (cursor > (GameStrings.mainMenuOptions.length - 1)) {
                cursor = 0;
            }
        }
        if (firePressed || leftSoftPressed) {
            resetKeys();
            switch (cursor) {
                case 0:
                    enterState(46);
                    noticeActive = false;
                    titleSlideY = 0;
                    newGame = true;
                    introReveal = 0;
                    storySeen[0] = false;
                    storySeen[1] = false;
                    storySeen[2] = false;
                    storySeen[3] = false;
                    throwWeapon = 0;
                    currentForm = 0;
                    formUnlocked[0] = false;
                    formUnlocked[1] = false;
                    formUnlocked[2] = false;
                    entryPoint = 0;
                    titleStep = 0;
                    maxCombo = 0;
                    break;
                case 1:
                    if (hasSave) {
                        continueFromSave = true;
                        noticeActive = false;
                        titleSlideY = 0;
                        introReveal = 0;
                        titleStep = 0;
                        RecordStore recordStore;
                        try {
                            recordStore = RecordStore.openRecordStore("devil", true);

                            if (recordStore.getNumRecords() > 0) {
                                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                                DataInputStream dais = new DataInputStream(bais);

                                stage = dais.readInt();
                                storySeen[0] = dais.readBoolean();
                                storySeen[1] = dais.readBoolean();
                                storySeen[2] = dais.readBoolean();
                                storySeen[3] = dais.readBoolean();
                                formUnlocked[0] = dais.readBoolean();
                                formUnlocked[1] = dais.readBoolean();
                                formUnlocked[2] = dais.readBoolean();
                                currentForm = dais.readByte();
                                throwWeapon = dais.readByte();
                                for (int i = 0; i < savedStats.length; i++) {
                                    savedStats[i] = dais.readInt();
                                }
                                dais.close();
                                bais.close();
                            }
                            recordStore.closeRecordStore();
                        } catch (Exception e) {
                            System.out.println("Can't load Role RMS");
                        }
                        playerCol = savedStats[0] / cellSize;
                        playerRow = (savedStats[1] / cellSize) - 1;
                        enterState(7);
                        break;
                    }
                    break;
                case 2:
                    enterState(3);
                    break;
                case 3:
                    enterState(4);
                    break;
                case 4:
                    enterState(45);
                    break;
                case 5:
                    try {
                        midlet.destroyApp(false);
                        break;
                    } catch (Exception e2) {
                        break;
                    }
            }
        }
    }

    private int advanceLoadingBar() {
        loadProgress++;
        repaint();
        serviceRepaints();
        return loadProgress;
    }

    private static void clearImageCache() {
        imageCacheNames = null;
        imageCache = null;
        System.gc();
        imageCacheNames = new String[50];
        imageCache = new Image[50];
        imageCacheCount = 0;
    }

    // Returns the cached image for this name, loading and caching it on first use.
    public static Image loadImage(String fullname) {
        Image image = null;
        int index = -1;
        for (int i = 0; i < imageCacheCount; i++) {
            if (fullname.compareTo(imageCacheNames[i]) == 0) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            imageCacheNames[imageCacheCount] = fullname;
            imageCache[imageCacheCount] = ImageLoader.load(fullname);
            image = imageCache[imageCacheCount];
            imageCacheCount++;
        } else {
            image = imageCache[index];
        }
        return image;
    }

    private void spawnActor(int kind, int animation, int tileX, int tileY) {
        boolean found = false;
        Actor tempActor = new Actor(kind, actorTemplates[kind]);
        tempActor.posX = tileX * tileWidth;
        tempActor.posY = tileY * tileHeight;
        tempActor.originX = tempActor.posX;
        tempActor.originY = tempActor.posY;
        tempActor.setAnimation(animation);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        // reuse a disabled slot of the same type, otherwise append
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == kind && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnBoxOrPlatform(int kind, int heading, int variant, int tileX, int tileY) {
        boolean found = false;
        Actor tempActor = new Actor(heading, variant);
        tempActor.posX = tileX * tileWidth;
        tempActor.posY = tileY * tileHeight;
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 120 && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnProjectile(int kind, int x, int y, int speedX, int speedY, int animation) {
        boolean found = false;
        Actor tempActor = new Actor(kind, actorTemplates[kind]);
        tempActor.posX = x;
        tempActor.posY = y;
        tempActor.originX = tempActor.posX;
        tempActor.originY = tempActor.posY;
        tempActor.setAnimation(animation);
        tempActor.setSpeed(speedX, speedY);
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == kind && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnChipstone(int kind, int animation, int speed, boolean facingRight, int tileX, int tileY) {
        boolean found = false;
        Actor tempActor = new Actor(9, actorTemplates[9]);
        tempActor.heading = 0;
        tempActor.posX = (tileX + 1) * tileWidth;
        tempActor.posY = (tileY + 1) * tileHeight;
        tempActor.setAnimation(0);
        tempActor.setType(9);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 9 && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnDirectedActor(int type, int animation, int heading, boolean facingRight, int tileX, int tileY) {
        boolean found = false;
        Actor tempActor = new Actor(type, actorTemplates[type]);
        if (heading == 0) {
            tempActor.heading = 0;
            tempActor.posX = (tileX * tileWidth) + 8;
            tempActor.posY = tileY * tileHeight;
        } else if (heading == 1) {
            tempActor.heading = 1;
            tempActor.posX = (tileX * tileWidth) + 8;
            tempActor.posY = ((tileY + 1) * tileHeight) + tempActor.height;
        } else if (heading == 2) {
            tempActor.heading = 2;
            tempActor.posX = (tileX + 1) * tileWidth;
            tempActor.posY = (tileY * tileHeight) + 8;
        } else if (heading == 3) {
            tempActor.heading = 3;
            tempActor.posX = tileX * tileWidth;
            tempActor.posY = (tileY * tileHeight) + 8;
        }
        tempActor.setAnimation(animation);
        tempActor.setType(type);
        tempActor.enabled = true;
        tempActor.facingRight = facingRight;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == type && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    // Replaces the first actor of this type, enabled or not, otherwise appends.
    private void replaceActor(int type, int x, int y, int animation) {
        boolean found = false;
        Actor tempActor = new Actor(type, actorTemplates[type]);
        tempActor.posX = x;
        tempActor.posY = y;
        tempActor.setAnimation(animation);
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == type) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnSaw(int kind, int heading, int speedY, int tileX, int tileY) {
        boolean found = false;
        Actor tempActor = new Actor(11, actorTemplates[11]);
        tempActor.posX = tileX * tileWidth;
        tempActor.posY = tileY * tileHeight;
        tempActor.heading = (byte) heading;
        tempActor.setAnimation(0);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 11 && !actors[i].enabled) {
                actors[i] = tempActor;
                actors[i].slot = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.slot = actorCount;
            actors[actorCount++] = tempActor;
        }
    }

    private void spawnItem(int kind, int tileX, int tileY) {
        Item effectItem = new Item(kind, objectImages[kind - 30], 1, 0);
        effectItem.x = tileX * tileWidth;
        effectItem.y = tileY * tileHeight;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == kind && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnEffect(int kind, int tileX, int tileY, int colSpace) {
        Item effectItem = new Item(actorTemplates[kind], kind, 0);
        effectItem.x = (tileX * tileWidth) + 8;
        effectItem.y = tileY * tileHeight;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == kind && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnEffectAt(int kind, int x, int y, int colSpace) {
        Item effectItem = new Item(actorTemplates[kind], kind, 0);
        effectItem.x = x;
        effectItem.y = y;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == kind && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnBlackboard(int kind, int tileX, int tileY, int colSpace) {
        Item effectItem = new Item(actorTemplates[24], 24, 2, blackboardImage);
        effectItem.x = (tileX * tileWidth) + 8;
        effectItem.y = tileY * tileHeight;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == 24 && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnHitSpark(int x, int y, int colSpace) {
        Item effectItem = new Item(actorTemplates[20], 0);
        effectItem.kind = 20;
        effectItem.x = x;
        effectItem.y = y;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == 20 && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void movePlayerToEntry(int tileX, int tileY) {
        for (int i = 0; i < (tileX * tileWidth) + 8; i += player.speedX) {
            moveAndScroll(0, true, false, false);
        }
        for (int i = 0; i < (tileY * tileHeight) + 16; i += player.speedY) {
            moveAndScroll(1, false, false, true);
        }
    }

    private boolean canPlayerMove(Actor actor, int orientation) {
        int playerTile = (player.posY / tileHeight) * mapCols + (player.posX / tileWidth);
        lastTile = 0;
        if (hasMapMessages && findMessage(playerTile) != -1 && lastTile != playerTile) {
            lastTile = playerTile;
        }
        int x = actor.posX - (actor.width >> 1);
        int y = actor.posY;
        boolean ignoreBoxes = false;
        if (actor.holdingBox) {
            ignoreBoxes = true;
        }
        if (orientation == 0) {
            if (actor.facingRight) {
                if (!actor.knockedBack) {
                    x += actor.speedX;
                } else {
                    x -= actor.speedX;
                }
            } else if (actor.knockedBack) {
                x += actor.speedX;
            } else {
                x -= actor.speedX;
            }
        }
        if (x < 0 || (x + actor.width) >= (mapCols * tileWidth) || y >= (mapHeight * tileHeight)) {
            return false;
        }
        if (orientation == 1 && actor.jumping) {
            if (!isPassable(x, y - (actor.height >> 1), false)) {
                return false;
            }
            if (!isPassable(x + actor.width, y - (actor.height >> 1), false)) {
                return false;
            }
        }
        if (orientation == 0) {
            if (actor.facingRight) {
                if (actor.knockedBack) {
                    if (!isPassable(x, y - 5, ignoreBoxes)) {
                        return false;
                    }
                    if (!isPassable(x, (y - actor.sprite.getHeight()) + 5, ignoreBoxes)) {
                        return false;
                    }
                } else {
                    if (!isPassable(x + actor.width, y - 5, ignoreBoxes)) {
                        return false;
                    }
                    if (!isPassable(x + actor.width, (y - actor.sprite.getHeight()) + 5, ignoreBoxes)) {
                        return false;
                    }
                }
            } else if (actor.knockedBack) {
                if (!isPassable(x + actor.width, y - 5, ignoreBoxes)) {
                    return false;
                }
                if (!isPassable(x + actor.width, (y - actor.sprite.getHeight()) + 5, ignoreBoxes)) {
                    return false;
                }
            } else {
                if (!isPassable(x, y - 5, ignoreBoxes)) {
                    return false;
                }
                if (!isPassable(x, (y - actor.sprite.getHeight()) + 5, ignoreBoxes)) {
                    return false;
                }
            }
        }
        boolean untouched = true;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].alive) {
                Item effect = effects[i];
                if (effect.x + effect.width / 2 > -cameraX &&
                        effect.y + effect.width / 2 > -cameraY &&
                        effect.x - effect.width / 2 < -cameraX + 240 &&
                        effect.y - effect.width / 2 < -cameraY + 320) {
                    int tileDistX = Math.abs(effects[i].x - actor.posX) / tileWidth;
                    if (effects[i].kind == 24 && tileDistX <= 8 && effects[i].sprite.animation == 2) {
                        effects[i].setAnim(0);
                    }
                }
            }
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled && isOnScreen(actors[i])) {
                int tileDistY = Math.abs(actors[i].posY - actor.posY) / tileHeight;
                if (actors[i].slot != actor.slot && tileDistY == 0 &&
                        (actors[i].kind == 1 || actors[i].kind == 2 ||
                                actors[i].kind == 3 || actors[i].kind == 4 ||
                                actors[i].kind == 14 || actors[i].kind == 15) &&
                        actors[i].hp > 0) {
                    if (ImageLoader.rectsOverlap(actors[i].posX - (actors[i].width >> 1), actors[i].posY - actors[i].sprite.getHeight(), actors[i].width, actors[i].sprite.getHeight(), player.posX - (player.width >> 1), player.posY - player.sprite.getHeight(), player.width, player.sprite.getHeight(), 0)) {
                        untouched = false;
                    }
                    if (!untouched && !actor.hurt && !player.transforming && !player.flashing) {
                        player.flashing = true;
                        player.blinkTimer = 0;
                        if (player.form == 0) {
                            if (!player.waiting) {
                                if (player.facingRight) {
                                    player.setAnimation(28);
                                } else {
                                    player.setAnimation(29);
                                }
                                player.knockedBack = true;
                            }
                        } else if (player.form == 1) {
                            if (player.facingRight) {
                                player.setAnimation(78);
                            } else {
                                player.setAnimation(79);
                            }
                            player.knockedBack = true;
                        } else if (player.form == 2) {
                            if (player.animation == 82 || player.animation == 83) {
                                if (player.facingRight) {
                                    player.setAnimation(84);
                                } else {
                                    player.setAnimation(85);
                                }
                                // knock the player back at double speed
                                if (player.facingRight) {
                                    player.speedX = player.moveStep << 1;
                                    if (canPlayerMove(player, 0)) {
                                        moveAndScroll(0, false, false, false);
                                    }
                                    player.speedX = player.moveStep;
                                } else {
                                    player.speedX = player.moveStep << 1;
                                    if (canPlayerMove(player, 0)) {
                                        moveAndScroll(0, true, false, false);
                                    }
                                    player.speedX = player.moveStep;
                                }
                                player.knockedBack = true;
                            } else {
                                if (player.facingRight) {
                                    player.setAnimation(66);
                                } else {
                                    player.setAnimation(67);
                                }
                                player.knockedBack = true;
                            }
                        } else if (player.form == 3) {
                            if (player.facingRight) {
                                player.setAnimation(70);
                            } else {
                                player.setAnimation(71);
                            }
                            player.knockedBack = true;
                        }
                        player.hurt = true;
                        player.lives += 20;
                        player.damage = actors[i].attackPower - player.defense > 0 ? actors[i].attackPower - player.defense : 1;
                        player.hp -= player.damage;
                    }
                }
            }
        }
        return true;
    }

    private boolean isOnGround(Actor actor, int x, int y) {
        int x0 = (x - (actor.width >> 1)) / tileWidth;
        int x1 = (x - (actor.width >> 1) + actor.width) / tileWidth;
        int y0 = y / tileHeight;
        boolean ignoreBoxes = false;
        int playerFlag = -1;
        if (actor.kind == 120 && actor.variant == 0) {
            ignoreBoxes = true;
        }
        if (actor.kind == 0) {
            playerFlag = 0;
        }
        if (x0 >= 0 && x0 < mapCols && y0 >= 0 && y0 < mapHeight && x1 >= 0 && x1 < mapCols) {
            if (isOnPlatform(x - (actor.width >> 1), y, playerFlag) && isOnPlatform((x - (actor.width >> 1)) + actor.width, y, playerFlag)) {
                actor.groundY = y0 * tileHeight;
                actor.onEdge = false;
                if (playerFlag == 0) {
                    player.posY = actors[player.platformSlot].posY;
                }
                return true;
            }
            if (isOnPlatform(x - (actor.width >> 1), y, playerFlag)) {
                actor.onEdge = true;
                actor.dropOnLeft = false;
                actor.groundY = y0 * tileHeight;
                if (playerFlag == 0) {
                    player.posY = actors[player.platformSlot].posY;
                }
                return true;
            }
            if (isOnPlatform((x - (actor.width >> 1)) + actor.width, y, playerFlag)) {
                actor.onEdge = true;
                actor.dropOnLeft = true;
                actor.groundY = y0 * tileHeight;
                if (playerFlag == 0) {
                    player.posY = actors[player.platformSlot].posY;
                }
                return true;
            }
            if (!isPassable(x - (actor.width >> 1), y, ignoreBoxes) && !isPassable((x - (actor.width >> 1)) + actor.width, y, ignoreBoxes)) {
                actor.groundY = y0 * tileHeight;
                actor.onEdge = false;
                return true;
            }
            if (!isPassable(x - (actor.width >> 1), y, ignoreBoxes)) {
                actor.onEdge = true;
                actor.dropOnLeft = false;
                actor.groundY = y0 * tileHeight;
                return true;
            }
            if (!isPassable((x - (actor.width >> 1)) + actor.width, y, ignoreBoxes)) {
                actor.onEdge = true;
                actor.dropOnLeft = true;
                actor.groundY = y0 * tileHeight;
                return true;
            }
            return false;
        }
        actor.groundY = y0 * tileHeight;
        actor.posY = y0 * tileHeight;
        return true;
    }

    private boolean canMove(Actor e) {
        boolean isBox = false;
        if (e.kind == 120 && e.variant == 0) {
            isBox = true;
            e.facingRight = player.facingRight;
        }
        int playerTile = (player.posY / tileHeight) * mapCols + player.posX / tileWidth;
        lastTile = 0;
        if (hasMapMessages && findMessage(playerTile) != -1 && lastTile != playerTile) {
            lastTile = playerTile;
        }
        int left = e.posX - (e.width >> 1);
        int top = e.posY - (e.height >> 1);
        int nextLeft;
        if (e.facingRight) {
            if (!e.hurt) {
                nextLeft = left + e.speedX;
            } else {
                nextLeft = left - e.speedX;
            }
        } else if (e.hurt) {
            nextLeft = left + e.speedX;
        } else {
            nextLeft = left - e.speedX;
        }
        if (nextLeft < 0 || top < 0 || nextLeft + e.width >= mapCols * tileWidth || top + e.height >= mapHeight * tileHeight) {
            if (e.kind == 5) {
                e.enabled = false;
            }
            if (e.kind == 19) {
                e.enabled = false;
            }
            if (e.kind == 13) {
                e.enabled = false;
            }
            return false;
        }
        if (e.kind != 5 && e.kind != 19 && e.kind != 13) {
            if (isBox) {
                if (e.facingRight) {
                    if (!isPassable(nextLeft + e.width, e.posY - 5, isBox)) {
                        return false;
                    }
                } else if (!isPassable(nextLeft, e.posY - 5, isBox)) {
                    return false;
                }
            } else if (isOnGround(e, nextLeft + (e.width >> 1), top + (e.height >> 1))) {
                if (e.facingRight) {
                    if (e.hurt) {
                        if (!isPassable(nextLeft, e.posY - 5, isBox) || !isPassable(nextLeft, e.posY - e.sprite.getHeight() + 5, isBox)) {
                            return false;
                        }
                    } else {
                        int nextRight = nextLeft + e.width;
                        if (!isPassable(nextRight, e.posY - 5, isBox) || !isPassable(nextRight, e.posY - e.sprite.getHeight() + 5, isBox)) {
                            return false;
                        }
                    }
                } else if (e.hurt) {
                    int nextRight = nextLeft + e.width;
                    if (!isPassable(nextRight, e.posY - 5, isBox) || !isPassable(nextRight, e.posY - e.sprite.getHeight() + 5, isBox)) {
                        return false;
                    }
                } else if (!isPassable(nextLeft, e.posY - 5, isBox) || !isPassable(nextLeft, e.posY - e.sprite.getHeight() + 5, isBox)) {
                    return false;
                }
            } else if ((e.kind == 1 || e.kind == 2 || e.kind == 3 || e.kind == 4 || e.kind == 14 || e.kind == 15) &&
                    e.hp > 0) {
                e.toggleFacing();
                e.timerB = ImageLoader.randomRange(0, 25);
                e.hurt = false;
                e.stopped = true;
                e.counter = 20;
                return false;
            }
        }
        boolean untouched = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled && isOnScreen(actors[i])) {
                int tileDistX = Math.abs(actors[i].posX - e.posX) / tileWidth;
                int tileDistY = Math.abs(actors[i].posY - e.posY) / tileHeight;
                if (actors[i].slot != e.slot && tileDistX < 20 && tileDistY < 20) {
                    if (actors[i].hitsTarget(e)) {
                        untouched = false;
                    }
                    if (!untouched && actors[i].kind == 0 && e.kind != 6 && e.kind != 5 && e.kind != 19 && e.kind != 13 && !isBox) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private boolean isOnScreen(Actor e) {
        if (e.posX + e.width / 2 + 10 > -cameraX && e.posY + e.height / 2 > -cameraY && e.posX - e.width / 2 - 10 < -cameraX + 240 &&
                e.posY - e.height / 2 < -cameraY + 320 + 60) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isInSaveZone(int pointX, int pointY) {
        Item actorObj;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == 35 && pointX <= (actorObj = effects[i]).x + actorObj.width && pointX >= actorObj.x && pointY <= actorObj.y + actorObj.height &&
                    pointY >= actorObj.y) {
                return true;
            }
        }

        return false;
    }

    private boolean isOnPlatform(int pointX, int pointY, int playerFlag) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 120 && actors[i].variant == 1 && pointX <= actors[i].posX + actors[i].width && pointX >= actors[i].posX &&
                    pointY <= actors[i].posY + actors[i].height && pointY >= actors[i].posY) {
                if (playerFlag == 0) {
                    player.platformSlot = i;
                }
                return true;
            }
        }

        return false;
    }

    private boolean checkBlockCollision(int x, int y, int width, int height) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 120 && actors[i].variant == 0 && ImageLoader.rectsOverlap(x, y, width, height, actors[i].posX
                    - actors[i].width / 2, actors[i].posY - actors[i].height, actors[i].width, actors[i].height, 0)) {
                if (x > actors[i].posX - actors[i].width / 2) {
                    player.boxOnLeft = true;
                } else {
                    player.boxOnLeft = false;
                }
                player.boxSlot = i;
                return ImageLoader.rectsOverlap(x, y, width, height, actors[i].posX - actors[i].width / 2, actors[i].posY -
                        actors[i].height, actors[i].width, actors[i].height, 0);
            }
        }

        return false;
    }

    private boolean isPassable(int posX, int posY, boolean ignoreBoxes) {
        int tileX = posX / tileWidth;
        int tileY = posY / tileHeight;
        if (tileX >= 0 && tileX < mapCols && tileY >= 0 && tileY < mapHeight && backLayer[tileX][tileY] >= 0 && tileMap[tileX][tileY] >= 0) {
            if (!ignoreBoxes) {
                // the first block found at this point stops movement unless it is the player's current target
                for (int i = 0; i < actorCount; i++) {
                    if (actors[i].kind == 120 && actors[i].variant == 0 && posX <= actors[i].posX + actors[i].width / 2
                            && posX >= actors[i].posX - actors[i].width / 2 && posY <= actors[i].posY
                            && posY >= actors[i].posY - actors[i].height) {
                        if (player.boxSlot != i) {
                            return false;
                        }
                        break;
                    }
                }
            }
            boolean blocked = false;
            int j = 0;
            do {
                if (j >= actorCount) {
                    break;
                }
                Actor stone;
                if ((stone = actors[j]).kind == 9 && stone.enabled && posX <= stone.posX + stone.width / 2 && posX >= stone.posX - stone.width / 2 &&
                        posY <= stone.posY && posY >= stone.posY - stone.height) {
                    blocked = true;
                    break;
                }
                j++;
            } while (true);
            if (blocked) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void panCamera(boolean left) {
        if (left) {
            cameraX += 3;
        } else {
            cameraX -= 3;
        }
    }

    private void movePlayer(int axis) {
        moveAndScroll(axis, player.facingRight, player.jumping, player.falling);
    }

    private void moveAndScroll(int axis, boolean facingRight, boolean jumping, boolean falling) {
        int playerScreenX = player.posX + player.width / 2;
        playerScreenX += 10;
        playerScreenX += cameraX;
        int playerScreenY = player.posY;
        playerScreenY += cameraY;
        if (shouldScroll(axis, facingRight, jumping, falling, playerScreenX, playerScreenY) &&
                !scrollCamera(axis, player.speedX, player.speedY, facingRight, jumping, falling)) {
            player.move(axis, facingRight, jumping, falling);
        } else {
            player.move(axis, facingRight, jumping, falling);
        }
    }

    private static boolean shouldScroll(int axis, boolean facingRight, boolean jumping, boolean falling, int screenX, int screenY) {
        if (axis == 0) {
            if (facingRight) {
                if (screenX < 120) {
                    return false;
                }
            } else if (screenX > 120) {
                return false;
            }
        } else if (axis == 1) {
            if (falling) {
                if (screenY < 160) {
                    return false;
                }
            } else if (jumping && screenY > 160) {
                return false;
            }
        }
        return true;
    }

    private boolean scrollCamera(int axis, int speedX, int speedY, boolean facingRight, boolean jumping, boolean falling) {
        if (axis == 0) {
            if (facingRight) {
                if (cameraX - speedX > 240 - mapCols * tileWidth - speedX) {
                    cameraX -= speedX;
                    if (cameraX < 240 - mapCols * tileWidth) {
                        cameraX = 240 - mapCols * tileWidth;
                    }
                    return true;
                }
                return false;
            }
            if (cameraX < 0) {
                cameraX += speedX;
                if (cameraX > 0) {
                    cameraX = 0;
                }
                return true;
            }
            return false;
        }
        if (axis == 1) {
            if (jumping) {
                if (cameraY < 0) {
                    cameraY += speedY;
                    if (cameraY > 0) {
                        cameraY = 0;
                    }
                    return true;
                }
                return false;
            }
            if (falling) {
                if (cameraY > 320 - mapHeight * tileHeight) {
                    cameraY -= speedY;
                    if (cameraY < 320 - mapHeight * tileHeight) {
                        cameraY = 320 - mapHeight * tileHeight;
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    private void loadMap(String filename, String tileset) {
        backLayer = null;
        tileMap = null;
        tilesetImage = null;
        System.gc();
        tilesetImage = ImageLoader.load(tileset);
        System.gc();
        int buffer[] = new int[1];
        int spare[] = new int[1];
        InputStream in;
        try {
            // first pass counts the bytes, second pass reads them
            in = getClass().getResourceAsStream(filename);
            reading = true;
            byteCount = 0;
            while (reading) {
                buffer[byteCount] = in.read();
                if (buffer[byteCount] != -1) {
                    System.arraycopy(buffer, 0, spare, 0, buffer.length);
                    byteCount++;
                    buffer = new int[byteCount + 1];
                    System.arraycopy(spare, 0, buffer, 0, spare.length);
                    spare = new int[byteCount + 1];
                } else {
                    reading = false;
                }
            }
            in.close();
            in = getClass().getResourceAsStream(filename);
            rawMapData = new byte[buffer.length - 1];
            in.read(rawMapData);
            in.close();
        } catch (Exception e) {
        }
        mapData = ImageLoader.decode(rawMapData);
        readPos = 0;
        mapCols = mapData[readPos++];
        mapHeight = mapData[readPos++];
        tileWidth = mapData[readPos++];
        tileHeight = mapData[readPos++];
        backLayer = new byte[mapCols][mapHeight];
        tileMap = new byte[mapCols][mapHeight];
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapCols; x++) {
                backLayer[x][y] = mapData[readPos++];
                tileMap[x][y] = mapData[readPos++];
            }
        }

        byte messageCount;
        if ((messageCount = mapData[readPos++]) > 0) {
            hasMapMessages = true;
            infoLines = new String[messageCount];
            infoValues = new int[messageCount];
            for (int i = 0; i < messageCount; i++) {
                int cell = (mapData[readPos++] << 8 | mapData[readPos++] & 255);
                byte length = mapData[readPos++];
                infoValues[i] = cell;
                infoLines[i] = new String(mapData, readPos, length);
                readPos += length;
            }

        } else {
            hasMapMessages = false;
        }
        mapData = null;
        rawMapData = null;
        cameraX = 0;
        cameraY = 0;
        // Visible tile column/row counts.
        colCount = 240 / tileWidth == 0 ? 240 / tileWidth : 240 / tileWidth + 1;
        rowCount = 320 / tileHeight == 0 ? 320 / tileHeight : 320 / tileHeight + 1;
        if (backBuffer == null) {
            backBuffer = Image.createImage((colCount + 1) * cellSize, (rowCount + 1) * cellSize);
        }
        if (rowBuffer == null) {
            rowBuffer = Image.createImage((colCount + 1) * cellSize, tileHeight);
        }
        backBuffer.getGraphics();
        rowBuffer.getGraphics();
        tileCount = (tilesetImage.getWidth() / tileWidth) * (tilesetImage.getHeight() / tileHeight);
    }

    private int findMessage(int cell) {
        for (int i = 0; i < infoValues.length; i++) {
            if (cell == infoValues[i] && infoLines[i] != null) {
                return i;
            }
        }

        return -1;
    }

    // Soft keys, navigation keys and their number-pad equivalents share one flag each.
    public final void keyPressed(int keyCode) {
        if (inputBlocked) {
            return;
        }
        switch (keyCode) {
            case -22:
            case -11:
            case -7:
            case 22:
                rightSoftPressed = true;
                return;
            case -21:
            case -6:
            case 21:
                leftSoftPressed = true;
                return;
            case -5:
            case 53:
                firePressed = true;
                return;
            case -4:
            case 54:
                rightPressed = true;
                return;
            case -3:
            case 52:
                leftPressed = true;
                return;
            case -2:
            case 56:
                downPressed = true;
                return;
            case -1:
            case 50:
                upPressed = true;
                return;
            case 35:
                poundPressed = true;
                return;
            case 42:
                starPressed = true;
                return;
            case 48:
                key0Pressed = true;
                return;
            case 49:
                key1Pressed = true;
                return;
            case 51:
                key3Pressed = true;
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -22:
            case -11:
            case -7:
            case 22:
                rightSoftPressed = false;
                return;
            case -21:
            case -6:
            case 21:
                leftSoftPressed = false;
                return;
            case -5:
            case 53:
                firePressed = false;
                return;
            case -4:
            case 54:
                rightPressed = false;
                if (state == 8 && gameScreen == 11) {
                    if (!rightReleased) {
                        rightReleaseTimer = 0;
                        rightReleased = true;
                    }
                    player.flying = false;
                    return;
                }
                break;
            case -3:
            case 52:
                leftPressed = false;
                if (state == 8 && gameScreen == 11) {
                    if (!leftReleased) {
                        leftReleaseTimer = 0;
                        leftReleased = true;
                    }
                    player.flying = false;
                    return;
                }
                break;
            case -2:
            case 56:
                downPressed = false;
                return;
            case -1:
            case 50:
                upPressed = false;
                if (state == 8 && gameScreen == 11 && player.flying) {
                    player.flying = false;
                    player.jumping = false;
                    return;
                }
                break;
            case 35:
                poundPressed = false;
                return;
            case 42:
                starPressed = false;
                return;
            case 48:
                key0Pressed = false;
                return;
            case 49:
                key1Pressed = false;
                return;
            case 51:
                key3Pressed = false;
                break;
            default:
                break;
        }
    }

    private static void resetKeys() {
        leftSoftPressed = false;
        rightSoftPressed = false;
        firePressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        starPressed = false;
        poundPressed = false;
        key0Pressed = false;
        key1Pressed = false;
        key3Pressed = false;
    }

    // ── AUDIO ─────────────────────────────────────────────────────────────

    private void stopMusic() {
        try {
            midiPlayer.stop();
            midiPlayer.setMediaTime(0L);
            midiPlayer.close();
            midiPlayer = null;
        } catch (MediaException mediaexception) {
            return;
        }
    }

    private void loadMusic(int trackId) {
        try {
            if (midiPlayer != null) {
                return;
            }
            if (trackId < 0) {
                midiStream = getClass().getResourceAsStream("/menu.mid");
            } else if (trackId == 0 || trackId == 4) {
                midiStream = (storySeen[0] && storySeen[1]) ?
                        getClass().getResourceAsStream("/1.mid") : getClass().getResourceAsStream("/cg.mid");
            } else if (trackId == 1 || trackId == 2 || trackId == 3) {
                midiStream = getClass().getResourceAsStream("/1.mid");
            } else if (trackId > 4) {
                midiStream = getClass().getResourceAsStream("/2.mid");
            }
            midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
        } catch (MediaException mediaexception) {
            System.out.println(mediaexception.toString());
            return;
        } catch (IOException ioexception) {
            System.out.println("2");
        }
    }

    // ── PERSISTENCE ───────────────────────────────────────────────────────────
    // Main save record ("devil").

    private void saveGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("devil", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(stage);
            dos.writeBoolean(storySeen[0]);
            dos.writeBoolean(storySeen[1]);
            dos.writeBoolean(storySeen[2]);
            dos.writeBoolean(storySeen[3]);
            dos.writeBoolean(formUnlocked[0]);
            dos.writeBoolean(formUnlocked[1]);
            dos.writeBoolean(formUnlocked[2]);
            dos.writeByte(currentForm);
            dos.writeByte(throwWeapon);
            for (int i = 0; i < savedStats.length; i++) {
                dos.writeInt(savedStats[i]);
            }
            byte[] data = bos.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            dos.close();
            bos.close();
            rs.closeRecordStore();
        } catch (Exception e) { }
    }

    // SMS record ("sms"): messages sent per item, then energy and gold.
    private void loadRoleData() {
        try {
            RecordStore roleRS = RecordStore.openRecordStore("sms", true);
            if (roleRS.getNumRecords() > 0) {
                byte[] abyte = roleRS.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(abyte);
                DataInputStream dis = new DataInputStream(bis);
                for (int i = 0; i < smsSentCounts.length; i++) {
                    smsSentCounts[i] = dis.readInt();
                }
                energy = dis.readInt();
                gold = dis.readInt();
                dis.close();
                bis.close();
            }
            roleRS.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }

    private void saveRoleData() {
        try {
            RecordStore roleRS = RecordStore.openRecordStore("sms", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < smsSentCounts.length; i++) {
                dos.writeInt(smsSentCounts[i]);
            }
            dos.writeInt(energy);
            dos.writeInt(gold);
            byte[] abyte = bos.toByteArray();
            if (roleRS.getNumRecords() > 0) {
                roleRS.setRecord(1, abyte, 0, abyte.length);
            } else {
                roleRS.addRecord(abyte, 0, abyte.length);
            }
            dos.close();
            bos.close();
            roleRS.closeRecordStore();
        } catch (Exception e) { }
    }

    private String buildSmsText(int sentCount, int totalCount, int remainCount) {
        return new StringBuffer(String.valueOf(billingInfo.getChargePrice())).append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d1").append(totalCount).
                append("\u6761\u77ed\u4fe1\uff0c").append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(sentCount).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(remainCount).append(
                "\u6761\u77ed\u4fe1\u3002").toString();
    }

    // Purchase prompt for an item; unless chargeFirstMessage is set, the first message is not counted.
    private String buildMessage(int level) {
        helpPage = 0;
        String s;
        if (isFreeMode) {
            s = new StringBuffer(String.valueOf(purchaseTips[level])).append(buildSmsText(smsSentCounts[level], smsLimits[level],
                    smsLimits[level] - smsSentCounts[level])).append(hotlineText).append(billingInfo.getChargeTip()).toString();
        } else {
            if (smsSentCounts[level] == 0) {
                s = new StringBuffer(String.valueOf(purchaseTips[level])).append(hotlineText).append(billingInfo.getChargeTip()).append(
                        "\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002").toString();
            } else {
                s = new StringBuffer(String.valueOf(purchaseTips[level])).append(buildSmsText(smsSentCounts[level] - 1, smsLimits[level] - 1, smsLimits[level] -
                        smsSentCounts[level])).append(hotlineText).append(billingInfo.getChargeTip()).toString();
            }
        }
        return s;
    }
}
