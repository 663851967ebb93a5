import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean inputBlocked = false;
    private String[] textLines = null;
    private int stage = 0;
    private int menuIndex = 0;
    private int menuTop = 0;
    private int menuTimer = 0;
    private int[] layout;
    private int frame;
    private boolean active;
    private boolean visible;
    private int selection;
    private boolean[] unlocked;
    private boolean[] achieved;
    private byte direction;
    private boolean completed;
    private byte difficulty;
    private String[] dialogLines;
    private int dialogIndex;
    private byte[] mapData;
    private byte[] rawMapData;
    private int readPos;
    private int mapCols;
    private int mapHeight;
    private int tileWidth;
    private int tileHeight;
    private byte[][] backLayer;
    private byte[][] tileMap;
    private Image[] images;
    private Image[] frames;
    private int state;
    private static int nextScreen = -1;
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
    private Actor player;
    private Actor[] actors;
    private Item[] effects;
    private static int[] savedStats = new int[9];
    private int leftReleaseTimer;
    private boolean leftReleased;
    private int rightReleaseTimer;
    private boolean rightReleased;
    private int missCount;
    private int lastTile;
    private int cameraX;
    private int cameraY;
    private Image tilesetImage;
    private int tileCount;
    private String[] infoLines;
    private int[] infoValues;
    private boolean hasMapMessages;
    private Image backBuffer;
    private Image rowBuffer;
    private int byteCount;
    private boolean reading;
    private int cellSize;
    private int colCount;
    private int rowCount;
    private Player midiPlayer;
    private InputStream midiStream;
    private int gold;
    private int energy;
    private static String hotlineText = "\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
    private static int[] smsSentCounts = new int[12];
    private static int[] smsLimits = {4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private Billing billing;
    private boolean chargeFirstMessage;

    private boolean canMove(Actor e) {
        boolean flag = false;
        if (e.kind == 120 && e.variant == 0) {
            flag = true;
            e.facingRight = player.facingRight;
        }
        Actor actor;
        int l = ((actor = player).posY / tileHeight) * mapCols + actor.posX / tileWidth;
        lastTile = 0;
        int i1;
        if (hasMapMessages && (i1 = findMessage(l)) != -1 && lastTile != l) {
            lastTile = l;
        }
        int i = e.posX - (e.width >> 1);
        int j = e.posY - (e.height >> 1);
        int k = e.width;
        int l1 = e.height;
        int i2;
        if (e.facingRight) {
            if (!e.dead) {
                i2 = i + e.speedX;
            } else {
                i2 = i - e.speedX;
            }
        } else if (e.dead) {
            i2 = i + e.speedX;
        } else {
            i2 = i - e.speedX;
        }
        if (i2 < 0 || j < 0 || i2 + k >= mapCols * tileWidth || j + l1 >= mapHeight * tileHeight) {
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
            if (flag) {
                if (e.facingRight) {
                    int j1 = i2 + e.width;
                    if (!isPassable(j1, e.posY - 5, flag)) {
                        return false;
                    }
                } else if (!isPassable(i2, e.posY - 5, flag)) {
                    return false;
                }
            } else if (resolveVerticalMove(e, i2 + (e.width >> 1), j + (e.height >> 1))) {
                if (e.facingRight) {
                    if (e.dead) {
                        if (!isPassable(i2, e.posY - 5, flag) || !isPassable(i2, e.posY - e.sprite.height() + 5, flag)) {
                            return false;
                        }
                    } else {
                        int k1 = i2 + e.width;
                        if (!isPassable(k1, e.posY - 5, flag) || !isPassable(k1, e.posY - e.sprite.height() + 5, flag)) {
                            return false;
                        }
                    }
                } else if (e.dead) {
                    int l2 = i2 + e.width;
                    if (!isPassable(l2, e.posY - 5, flag) || !isPassable(l2, e.posY - e.sprite.height() + 5, flag)) {
                        return false;
                    }
                } else if (!isPassable(i2, e.posY - 5, flag) || !isPassable(i2, e.posY - e.sprite.height() + 5, flag)) {
                    return false;
                }
            } else if ((e.kind == 1 || e.kind == 2 || e.kind == 3 || e.kind == 4 || e.kind == 14 || e.kind == 15) &&
                    e.maxSpeedX > 0) {
                e.toggleFacing();
                e.timerB = ImageLoader.random(0, 25);
                e.dead = false;
                e.stopped = true;
                e.rewardValue = 20;
                return false;
            }
        }
        boolean flag1 = true;
        for (int i3 = 0; i3 < actorCount; i3++) {
            if (actors[i3].enabled && isOnScreen(actors[i3])) {
                int k2 = Math.abs(actors[i3].posX - e.posX) / tileWidth;
                int i4 = Math.abs(actors[i3].posY - e.posY) / tileHeight;
                if (actors[i3].state != e.state && k2 < 20 && i4 < 20) {
                    if (actors[i3].hitsTarget(e)) {
                        flag1 = false;
                    }
                    if (!flag1 && actors[i3].kind == 0 && e.kind != 6 && e.kind != 5 && e.kind != 19 && e.kind != 13 && !flag) {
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

    private boolean isInZone(int pointX, int pointY) {
        Item actorObj;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == 35 && pointX <= (actorObj = effects[i]).x + actorObj.width && pointX >= actorObj.x && pointY <= actorObj.y + actorObj.height &&
                    pointY >= actorObj.y) {
                return true;
            }
        }

        return false;
    }

    private boolean checkSwitch(int pointX, int pointY, int flag) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 120 && actors[i].variant == 1 && pointX <= actors[i].posX + actors[i].width && pointX >= actors[i].posX &&
                    pointY <= actors[i].posY + actors[i].height && pointY >= actors[i].posY) {
                if (flag == 0) {
                    player.lastIndex = i;
                }
                return true;
            }
        }

        return false;
    }

    private boolean checkBlockCollision(int i, int j, int k, int l) {
        for (int i1 = 0; i1 < actorCount; i1++) {
            if (actors[i1].kind == 120 && actors[i1].variant == 0 && ImageLoader.intersects(i, j, k, l, actors[i1].posX
                    - actors[i1].width / 2, actors[i1].posY - actors[i1].height, actors[i1].width, actors[i1].height, 0)) {
                if (i > actors[i1].posX - actors[i1].width / 2) {
                    player.reversed = true;
                } else {
                    player.reversed = false;
                }
                player.lastTarget = i1;
                return ImageLoader.intersects(i, j, k, l, actors[i1].posX - actors[i1].width / 2, actors[i1].posY -
                        actors[i1].height, actors[i1].width, actors[i1].height, 0);
            }
        }

        return false;
    }

    private boolean isPassable(int posX, int posY, boolean flag) {
        int k = posX / tileWidth;
        int j1 = posY / tileHeight;
        if (k >= 0 && k < mapCols && j1 >= 0 && j1 < mapHeight && backLayer[k][j1] >= 0 && tileMap[k][j1] >= 0) {
            if (!flag) {
                // the first block found at this point stops movement unless it is the player's current target
                for (int i1 = 0; i1 < actorCount; i1++) {
                    if (actors[i1].kind == 120 && actors[i1].variant == 0 && posX <= actors[i1].posX + actors[i1].width / 2
                            && posX >= actors[i1].posX - actors[i1].width / 2 && posY <= actors[i1].posY
                            && posY >= actors[i1].posY - actors[i1].height) {
                        if (player.lastTarget != i1) {
                            return false;
                        }
                        break;
                    }
                }
            }
            int j2 = posY;
            int k2 = posX;
            boolean flag2 = false;
            int j = 0;
            do {
                if (j >= actorCount) {
                    break;
                }
                Actor actorObj;
                if ((actorObj = actors[j]).kind == 9 && actorObj.enabled && k2 <= actorObj.posX + actorObj.width / 2 && k2 >= actorObj.posX - actorObj.width / 2 &&
                        j2 <= actorObj.posY && j2 >= actorObj.posY - actorObj.height) {
                    flag2 = true;
                    break;
                }
                j++;
            } while (true);
            if (flag2) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void panCamera(boolean fx) {
        if (fx) {
            cameraX += 3;
        } else {
            cameraX -= 3;
        }
    }

    private void applyInput(int i) {
        tryScroll(i, player.facingRight, player.jumping, player.locked);
    }

    private void tryScroll(int action, boolean facingRight, boolean jumping, boolean locked) {
        int playerScreenX = player.posX + player.width / 2;
        playerScreenX += 10;
        playerScreenX += cameraX;
        int playerScreenY = player.posY;
        playerScreenY += cameraY;
        if (canScroll(action, facingRight, jumping, locked, playerScreenX, playerScreenY) &&
                !scrollCamera(action, player.speedX, player.speedY, facingRight, jumping, locked)) {
            player.move(action, facingRight, jumping, locked);
        } else {
            player.move(action, facingRight, jumping, locked);
        }
    }

    private static boolean canScroll(int i, boolean flag, boolean flag1, boolean flag2, int j, int k) {
        if (i == 0) {
            if (flag) {
                if (j < 120) {
                    return false;
                }
            } else if (j > 120) {
                return false;
            }
        } else if (i == 1) {
            if (flag2) {
                if (k < 160) {
                    return false;
                }
            } else if (flag1 && k > 160) {
                return false;
            }
        }
        return true;
    }

    private boolean scrollCamera(int action, int speedX, int speedY, boolean facingRight, boolean jumping, boolean locked) {
        if (action == 0) {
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
        if (action == 1) {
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
            if (locked) {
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
        tilesetImage = ImageLoader.loadImage(tileset);
        System.gc();
        int ai[] = new int[1];
        int ai1[] = new int[1];
        InputStream newAddress;
        try {
            // first pass counts the bytes, second pass reads them
            newAddress = getClass().getResourceAsStream(filename);
            reading = true;
            byteCount = 0;
            while (reading) {
                ai[byteCount] = newAddress.read();
                if (ai[byteCount] != -1) {
                    System.arraycopy(ai, 0, ai1, 0, ai.length);
                    byteCount++;
                    ai = new int[byteCount + 1];
                    System.arraycopy(ai1, 0, ai, 0, ai1.length);
                    ai1 = new int[byteCount + 1];
                } else {
                    reading = false;
                }
            }
            newAddress.close();
            newAddress = getClass().getResourceAsStream(filename);
            rawMapData = new byte[ai.length - 1];
            newAddress.read(rawMapData);
            newAddress.close();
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
        for (int k = 0; k < mapHeight; k++) {
            for (int l = 0; l < mapCols; l++) {
                backLayer[l][k] = mapData[readPos++];
                tileMap[l][k] = mapData[readPos++];
            }
        }

        byte byte1;
        if ((byte1 = mapData[readPos++]) > 0) {
            hasMapMessages = true;
            infoLines = new String[byte1];
            infoValues = new int[byte1];
            for (int l1 = 0; l1 < byte1; l1++) {
                int i3 = (mapData[readPos++] << 8 | mapData[readPos++] & 255);
                byte j3 = mapData[readPos++];
                infoValues[l1] = i3;
                infoLines[l1] = new String(mapData, readPos, j3);
                readPos += j3;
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

    private int findMessage(int mx) {
        for (int j = 0; j < infoValues.length; j++) {
            if (mx == infoValues[j] && infoLines[j] != null) {
                return j;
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
                if (state == 8 && nextScreen == 11) {
                    if (!rightReleased) {
                        rightReleaseTimer = 0;
                        rightReleased = true;
                    }
                    player.exploded = false;
                    return;
                }
                break;
            case -3:
            case 52:
                leftPressed = false;
                if (state == 8 && nextScreen == 11) {
                    if (!leftReleased) {
                        leftReleaseTimer = 0;
                        leftReleased = true;
                    }
                    player.exploded = false;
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
                if (state == 8 && nextScreen == 11 && player.exploded) {
                    player.exploded = false;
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

    private void playMusic(int trackId) {
        try {
            if (midiPlayer != null) {
                return;
            }
            if (trackId < 0) {
                midiStream = getClass().getResourceAsStream("/menu.mid");
            } else if (trackId == 0 || trackId == 4) {
                midiStream = (unlocked[0] && unlocked[1]) ?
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

    private void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("devil", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(stage);
            dos.writeBoolean(unlocked[0]);
            dos.writeBoolean(unlocked[1]);
            dos.writeBoolean(unlocked[2]);
            dos.writeBoolean(unlocked[3]);
            dos.writeBoolean(achieved[0]);
            dos.writeBoolean(achieved[1]);
            dos.writeBoolean(achieved[2]);
            dos.writeByte(direction);
            dos.writeByte(difficulty);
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
        return new StringBuffer(String.valueOf(billing.getPrice())).append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d1").append(totalCount).
                append("\u6761\u77ed\u4fe1\uff0c").append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(sentCount).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(remainCount).append(
                "\u6761\u77ed\u4fe1\u3002").toString();
    }

    // Purchase prompt for an item; unless chargeFirstMessage is set, the first message is not counted.
    private String buildMessage(int level) {
        missCount = 0;
        String s;
        if (chargeFirstMessage) {
            s = new StringBuffer(String.valueOf(purchasePrompts[level])).append(buildSmsText(smsSentCounts[level], smsLimits[level],
                    smsLimits[level] - smsSentCounts[level])).append(hotlineText).append(billing.getServiceText()).toString();
        } else {
            if (smsSentCounts[level] == 0) {
                s = new StringBuffer(String.valueOf(purchasePrompts[level])).append(hotlineText).append(billing.getServiceText()).append(
                        "\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002").toString();
            } else {
                s = new StringBuffer(String.valueOf(purchasePrompts[level])).append(buildSmsText(smsSentCounts[level] - 1, smsLimits[level] - 1, smsLimits[level] -
                        smsSentCounts[level])).append(hotlineText).append(billing.getServiceText()).toString();
            }
        }
        return s;
    }
}
