import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// 游戏主画布类
public final class GameCanvas extends Canvas implements Runnable
{

    private int brightness = 128;

    private static boolean loaded = false;

    private String[] labels = null;
    private String[] labels2 = null;

    private int stage = 0;
    private int frameCount = 0;
    private int score = 0;
    private int lives = 0;
    private int playerRow = 0;
    private int[] indices = {
            2, 0, 0, 0, 0, 16, 0, 0, 0, 0
    };
    private int[] ids = {
            15, 0, 0, 0, 0, 26, 0, 0, 0, 0
    };

    private int mode = 0;
    private boolean isSoundOn = false;
    private boolean dialogOpen = false;
    private int fadeLevel = 0;
    private boolean isGameOver = false;
    private int frameCounter = 0;
    private boolean dirty = false;
    private boolean unlocked[] = new boolean[4];
    private boolean achieved[] = new boolean[3];
    private byte direction = 0;
    private boolean paused = false;
    private boolean paused2 = false;
    private int elapsed = 0;
    private int homeX = 0;
    private boolean bonusActive = true;
    private boolean bonusRush = false;
    private boolean bonusShield = false;
    private boolean bonusSpeed = false;
    private boolean started = false;
    private byte difficulty = 0;
    private String itemNames[] = null;
    private int runX = 0;
    private long bulletTime = 0L;
    private long startTime = 0L;
    private int counter = 0;
    private boolean emergency = true;
    private int coin = 0;
    private int enemy;
    private String text[] = null;
    private byte[] map = null;
    private byte[] itemData = null;
    private int height = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private byte[][] bg;
    private byte[][] fg;
    private Image imgMain = null;
    private static Image imgTiles[] = null;
    private Image imgBack[] = null;
    private Image imgItem = null;
    private Image imgPlayer[] = null;
    private Image imgEnemy[] = null;
    private Image imgStart = null;
    private Image imgAbout = null;
    private Image imgHelp = null;
    private Image imgStar[] = null;
    private int[] frameData = null;
    private int animFrame = 0;
    private int phase = 0;
    public static Font font;

    private int state = -1;
    private static int nextScreen = -1;
    private static int frame = 0;
    private static int frameDelayMs = 50;
    private int screenMode = 0;
    private iApp midlet = null;

    private Thread gameThread = null;

    private static boolean isPlaying = false;
    private static boolean backPressed = false;
    private static boolean actionHeld = false;
    private static boolean downHeld = false;
    private static boolean downPressed = false;
    private static boolean isPressedRight = false;
    private static boolean isPressedUp = false;
    private static boolean isPressedDown = false;
    private static boolean attackHeld = false;
    private static boolean actionPressed = false;
    private static boolean fireHeld = false;
    private static boolean altFireHeld = false;
    private int playerCount;
    private static int effectCount;
    private static int imageCacheCount = 0;
    private static String strTalk[] = new String[50];
    private static Image imgTalk[] = new Image[50];
    private Actor hero = null;
    private Actor sprites[] = new Actor[100];
    private ActorTemplate particles[] = new ActorTemplate[50];
    private Item effects[] = new Item[100];
    private int damageCount = 0;
    private int roleCount = 0;
    private int blastCount = 0;
    private int road = 0;
    private String[] messages = null;
    private int messageIndex = 0;
    private String[] lines = null;
    private static int save[] = new int[9];
    private int warningFlag = 0;
    private int step = 0;
    private boolean textDone = false;
    private int textLine = 0;
    private boolean textVisible = false;
    private boolean textPaused = false;
    private int linesPerPage = 11; // 每页显示的行数
    private boolean hasNextPage = false;
    private boolean altListActive = false;
    private int missCount = 0;
    private int lastTile = 0;
    private int comboCount;
    private int hitCounter = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int ground = 0;
    private Image imgCursor = null;
    private int cursorIndex;
    private String charInfo[];
    private int charStatus[];
    private boolean hasSms = false;
    private Image bufferImage = null;
    private Image rightArrowImage = null;
    private int nowLevel = 0;
    private boolean vibration = true;
    private int energy2 = 0;
    private int blockSize = 16; // 块大小
    private int vibrationMs;
    private int bgIdx;
    private Player player = null;
    private InputStream musicStream = null;
    private boolean musicLoaded = false;
    private int gold = 1;
    private int energy = 1;
    private String[] extra = null;
    private int dialogStep = 0;
    private static int category = 0;
    private Settings opt = null;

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

    private static String userText = "客服电话：000-00000000。";

    private static int[] levelScores = new int[12];
    // 各项发短信次数
    private static int[] smsLimits = { 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private BillingInfo billingInfo;
    private boolean isFreeMode = false;

    public GameCanvas(iApp midlet)
    {
        setFullScreenMode(true);
        this.midlet = midlet;
        font = Font.getFont(0, 0, 8);
        playMusic(-2);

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
        emergency = true;
        enterState(0);
        gameThread = new Thread(this);
        gameThread.start();
    }
}
