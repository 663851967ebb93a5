import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;

// Starts iApp in MicroEmulator (one MIDlet per JVM: surefire forks a JVM per test class) and plays it
// through the canvas's key handlers; private members are read, set and called by reflection.
// The test classes extend it for its static helpers (the default package allows no static import).
class GameHarness {
    static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, KEY0 = 48;
    private static GameCanvas game;

    GameHarness() {
    }

    static synchronized GameCanvas game() {
        if (game == null) {
            // Run on a daemon thread so the emulator does not keep the test JVM alive.
            Thread host = new Thread(() -> org.microemu.app.Headless.main(
                    new String[] {"--usesystemclassloader", "--rms", "memory", "iApp"}));
            host.setDaemon(true);
            host.start();
            if (!waitFor(() -> iApp.instance != null
                    && Display.getDisplay(iApp.instance).getCurrent() instanceof GameCanvas, 30000)) {
                throw new IllegalStateException("iApp did not show its GameCanvas");
            }
            // Kept for the whole JVM, which can host only one MIDlet.
            game = (GameCanvas) Display.getDisplay(iApp.instance).getCurrent();
        }
        return game;
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(c.getName() + " has no field " + name);
        }
    }

    // A field of the canvas (instance or static), or of another object.
    static Object get(String name) {
        return get(game(), name);
    }

    /**
     * Only fields declared on the target's own class are found, not inherited ones. For a static
     * field the target is ignored.
     */
    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean getBool(String name) {
        // The field must be a boolean, or the cast throws ClassCastException.
        return (Boolean) get(name);
    }

    /**
     * The value must match the field's type after unboxing, so a byte field needs a (byte) value;
     * an Integer there throws IllegalArgumentException.
     */
    static void set(String name, Object value) {
        try {
            field(GameCanvas.class, name).set(game(), value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Calls a canvas method by name and argument count.
    static Object call(String name, Object... args) {
        // The first method with this name and argument count is used. For overloads with the same
        // count, the reflection order decides which one.
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(game(), args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(name + " threw", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("GameCanvas has no method " + name);
    }

    static int state() {
        return getInt("state");
    }

    static int screen() {
        return getInt("gameScreen");
    }

    static Actor player() {
        return (Actor) get("player");
    }

    // The first enabled actor of this kind in the stage.
    static Actor actor(int kind) {
        Actor[] actors = (Actor[]) get("actors");
        // actorCount is read again on each pass, so it follows the live count.
        for (int i = 0; i < getInt("actorCount"); i++) {
            if (actors[i] != null && actors[i].kind == kind && actors[i].enabled) {
                return actors[i];
            }
        }
        return null;
    }

    // The first front-layer cell {tx, ty} that holds this code, or null.
    static int[] cell(int code) {
        byte[][] front = (byte[][]) get("tileMap");
        // tileMap is indexed [tx][ty], column by column.
        for (int tx = 0; tx < front.length; tx++) {
            for (int ty = 0; ty < front[tx].length; ty++) {
                if (front[tx][ty] == code) {
                    return new int[] {tx, ty};
                }
            }
        }
        return null;
    }

    // The game loop's tick length in ms (50 in the game).
    static void tick(int ms) {
        try {
            // A static field, so there is no target object.
            field(GameCanvas.class, "frameDelayMs").set(null, ms);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                if (cond.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // a field not set up yet
            }
            // The condition is checked at least once even with timeout 0; hold relies on this for
            // a single check.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
        }
    }

    // Presses a key once the game takes keys (`inputBlocked` clear) and releases it 150 ms later.
    static void press(int key) {
        // The wait's result is ignored: after 5 s the key is pressed even if input is still
        // blocked.
        waitFor(() -> !getBool("inputBlocked"), 5000);
        game().keyPressed(key);
        // 150 ms covers several 50 ms ticks, so the loop sees the key as held. The 60 ms after
        // release give it time to act.
        sleep(150);
        game().keyReleased(key);
        sleep(60);
    }

    // Holds a key down until the condition holds (true) or the time is up (false).
    static boolean hold(int key, BooleanSupplier until, long timeoutMs) {
        game().keyPressed(key);
        long end = System.currentTimeMillis() + timeoutMs;
        boolean ok;
        // waitFor with timeout 0 is one check of the condition.
        while (!(ok = waitFor(until, 0)) && System.currentTimeMillis() < end) {
            game().keyPressed(key);      // a step may have cleared the flag (resetKeys)
            sleep(10);
        }
        game().keyReleased(key);
        return ok;
    }

    // Stops the loop from stepping any screen, so that the test can call enterState safely.
    static void park() {
        game();
        set("state", -1);
        // Three ticks plus 100 ms let a step already running finish before the caller changes
        // state.
        sleep(3L * getInt("frameDelayMs") + 100);
    }

    // Past the splash; the music prompt answered 否 if it is showing.
    static void begin() {
        game();
        waitFor(() -> state() != 0, 15000);
        // State 9 is the music prompt; right soft answers 否 and left soft 是.
        if (state() == 9) {
            press(SOFT_R);
        }
    }

    // The title menu (state 2) with its intro finished, from wherever the game is.
    static void toTitle() {
        begin();
        waitFor(() -> state() != 1, 3000);     // the title loading its images
        if (state() != 2) {
            park();
            set("titleStep", 0);     // enterState(2) sets state first and titleStep last
            call("enterState", 1);
        }
        // titleStep 2 with input clear means the menu takes keys.
        if (!waitFor(() -> state() == 2 && getInt("titleStep") == 2 && !getBool("inputBlocked"), 10000)) {
            throw new IllegalStateException("no title menu; state " + state());
        }
    }

    // Loads a stage the way an exit does (stage, entryPoint, enterState(7)) with a new game's hero,
    // and waits until it can be played (state 8, the opening wipe done).
    static void loadStage(int stage, int entryPoint) {
        begin();
        park();
        int[] stats = (int[]) get("savedStats");
        // A new hero built only to read a new game's starting values.
        Actor hero = new Actor(0, new ActorTemplate("/spr/role.sprite", "/spr/role.png"));
        // savedStats order: hp, maxHealth, mp, maxMp, money, form at 2-7, zeros at 0, 1 and 8. The
        // copy length is stats.length, so savedStats must not be longer than 9.
        int[] fresh = {0, 0, hero.hp, hero.maxHealth, hero.mp, hero.maxMp, hero.money, hero.form, 0};
        System.arraycopy(fresh, 0, stats, 0, stats.length);
        set("continueFromSave", false);
        set("newGame", false);
        set("stage", stage);
        set("entryPoint", entryPoint);
        set("wipeActive", true);     // as enterState(8) sets it; the stage's opening wipe clears it
        call("enterState", 7);
        // The stage check keeps a previous stage still in state 8 from counting.
        if (!waitFor(() -> state() == 8 && !getBool("wipeActive") && getInt("stage") == stage, 15000)) {
            throw new IllegalStateException("stage " + stage + " did not load; state " + state());
        }
    }
}
