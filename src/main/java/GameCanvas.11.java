import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean loaded = false;
    private String[] labels2 = null;
    private int stage = 0;
    private int frameCount = 0;
    private int score = 0;
    private int lives = 0;
    private int playerRow = 0;
    private int[] indices;
    private int[] values;
    private boolean isSoundOn;
    private boolean dialogOpen;
    private int frameCounter;
    private boolean dirty;
    private boolean[] unlocked;
    private boolean[] achieved;
    private byte direction;
    private int homeX;
    private boolean bonusActive;
    private boolean started;
    private byte difficulty;
    private String[] menuItems;
    private int cameraOffset;
    private long lastTime;
    private int cursor;
    private int coins;
    private byte[] mapData;
    private byte[] spriteData;
    private int mapTileCount;
    private int mapCols;
    private int mapHeight;
    private int tileWidth;
    private int tileHeight;
    private static Image[] images = null;
    private Image background2;
    private Image[] enemyImages;
    private Image[] itemImages;
    private Image mapImage;
    private Image bgImage;
    public static Font font;
    private int screenMode;
    private iApp midlet;
    private static boolean isPlaying = false;
    private static boolean backPressed = false;
    private static boolean actionHeld = false;
    private static boolean isPressedRight = false;
    private static boolean isPressedUp = false;
    private int actorCount;
    private static int effectCount;
    private static int imageCacheCount = 0;
    private static String[] dialogTexts = new String[50];
    private static Image[] dialogIcons = new Image[50];
    private Actor player;
    private Actor[] actors2;
    private ActorTemplate[] actorTemplates;
    private Item[] effects;
    private int bulletIndex;
    private static int[] savedStats = new int[9];
    private int lastTile;
    private int hitCounter;
    private int cameraX;
    private int cameraY;
    private boolean hasSms;
    private boolean hasSave;

    private void applyMenuAction() {
        if (backPressed) {
            resetKeys();
        }
        if (isPressedRight) {
            resetKeys();
            cursor--;
            if (cursor < 0) {
                cursor = GameStrings.mainMenuOptions.length - 1;
            }
        }
        if (isPressedUp) {
            resetKeys();
            cursor++;
            if (cursor > (GameStrings.mainMenuOptions.length - 1)) {
                cursor = 0;
            }
        }
        if (actionHeld || isPlaying) {
            resetKeys();
            switch (cursor) {
                case 0:
                    enterState(46);
                    bonusActive = false;
                    homeX = 0;
                    dialogOpen = true;
                    bulletIndex = 0;
                    unlocked[0] = false;
                    unlocked[1] = false;
                    unlocked[2] = false;
                    unlocked[3] = false;
                    difficulty = (byte) 0;
                    direction = (byte) 0;
                    achieved[0] = false;
                    achieved[1] = false;
                    achieved[2] = false;
                    frameCount = 0;
                    screenMode = 0;
                    hitCounter = 0;
                    break;
                case 1:
                    if (hasSave) {
                        isSoundOn = true;
                        bonusActive = false;
                        homeX = 0;
                        bulletIndex = 0;
                        screenMode = 0;
                        GameCanvas game = this;
                        RecordStore recordStore;
                        try {
                            recordStore = RecordStore.openRecordStore("devil", true);

                            if (recordStore.getNumRecords() > 0) {
                                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                                DataInputStream dais = new DataInputStream(bais);

                                game.stage = dais.readInt();
                                game.unlocked[0] = dais.readBoolean();
                                game.unlocked[1] = dais.readBoolean();
                                game.unlocked[2] = dais.readBoolean();
                                game.unlocked[3] = dais.readBoolean();
                                game.achieved[0] = dais.readBoolean();
                                game.achieved[1] = dais.readBoolean();
                                game.achieved[2] = dais.readBoolean();
                                game.direction = dais.readByte();
                                game.difficulty = dais.readByte();
                                int n = savedStats.length;
                                for (int i = 0; i < n; i++) {
                                    savedStats[i] = dais.readInt();
                                }
                                dais.close();
                                bais.close();
                            }
                            recordStore.closeRecordStore();
                        } catch (Exception e) {
                            System.out.println("Can't load Role RMS");
                        }
                        lives = savedStats[0] / 16;
                        playerRow = (savedStats[1] / 16) - 1;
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

    private int advanceFrame() {
        coins++;
        repaint();
        serviceRepaints();
        return coins;
    }

    private static void clearImageCache() {
        dialogTexts = null;
        dialogIcons = null;
        System.gc();
        dialogTexts = new String[50];
        dialogIcons = new Image[50];
        imageCacheCount = 0;
    }

    // Returns the cached image for this name, loading and caching it on first use.
    public static Image loadImage(String fullname) {
        Image tImag = null;
        int index = -1;
        for (int i = 0; i < imageCacheCount; i++) {
            if (fullname.compareTo(dialogTexts[i]) == 0) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            dialogTexts[imageCacheCount] = fullname;
            dialogIcons[imageCacheCount] = ImageLoader.createImage(fullname);
            tImag = dialogIcons[imageCacheCount];
            imageCacheCount++;
        } else {
            tImag = dialogIcons[index];
        }
        return tImag;
    }

    private void spawnActor(int i_s, int i_frame, int i_x, int i_y) {
        boolean found = false;
        Actor tempActor = new Actor(i_s, actorTemplates[i_s]);
        tempActor.posX = i_x * tileWidth;
        tempActor.posY = i_y * tileHeight;
        tempActor.originX = tempActor.posX;
        tempActor.originY = tempActor.posY;
        tempActor.setFrameIndex(i_frame);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        // reuse a disabled slot of the same type, otherwise append
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == i_s && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnTileEffect(int eNow, int i_s, int i_f, int i_x, int i_y) {
        boolean found = false;
        Actor tempActor = new Actor(i_s, i_f);
        tempActor.posX = i_x * tileWidth;
        tempActor.posY = i_y * tileHeight;
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == 120 && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnAnimatedActor(int i_s, int i_x, int i_y, int i_speedX, int i_speedY, int i_frame) {
        boolean found = false;
        Actor tempActor = new Actor(i_s, actorTemplates[i_s]);
        tempActor.posX = i_x;
        tempActor.posY = i_y;
        tempActor.originX = tempActor.posX;
        tempActor.originY = tempActor.posY;
        tempActor.setFrameIndex(i_frame);
        tempActor.setSpeed(i_speedX, i_speedY);
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == i_s && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnSpecialActor(int i_s, int i_f, int i_speed, boolean facingRight, int i_x, int i_y) {
        boolean found = false;
        Actor tempActor = new Actor(9, actorTemplates[9]);
        tempActor.stateCode = (byte) 0;
        tempActor.posX = (i_x + 1) * tileWidth;
        tempActor.posY = (i_y + 1) * tileHeight;
        tempActor.setFrameIndex(0);
        tempActor.setType(9);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == 9 && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnDirectedActor(int type, int frameIndex, int tile, boolean facingRight, int col, int row) {
        boolean found = false;
        Actor tempActor = new Actor(type, actorTemplates[type]);
        if (tile == 0) {
            tempActor.stateCode = (byte) 0;
            tempActor.posX = (col * tileWidth) + 8;
            tempActor.posY = row * tileHeight;
        } else if (tile == 1) {
            tempActor.stateCode = (byte) 1;
            tempActor.posX = (col * tileWidth) + 8;
            tempActor.posY = ((row + 1) * tileHeight) + tempActor.height;
        } else if (tile == 2) {
            tempActor.stateCode = (byte) 2;
            tempActor.posX = (col + 1) * tileWidth;
            tempActor.posY = (row * tileHeight) + 8;
        } else if (tile == 3) {
            tempActor.stateCode = (byte) 3;
            tempActor.posX = col * tileWidth;
            tempActor.posY = (row * tileHeight) + 8;
        }
        tempActor.setFrameIndex(frameIndex);
        tempActor.setType(type);
        tempActor.enabled = true;
        tempActor.facingRight = facingRight;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == type && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    // Replaces the first actor of this type, enabled or not, otherwise appends.
    private void replaceActor(int type, int x, int y, int frameIndex) {
        boolean found = false;
        Actor tempActor = new Actor(type, actorTemplates[type]);
        tempActor.posX = x;
        tempActor.posY = y;
        tempActor.setFrameIndex(frameIndex);
        tempActor.enabled = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == type) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnTypeElevenActor(int frameIndex, int stateCode, int speedY, int col, int row) {
        boolean found = false;
        Actor tempActor = new Actor(11, actorTemplates[11]);
        tempActor.posX = col * tileWidth;
        tempActor.posY = row * tileHeight;
        tempActor.stateCode = (byte) stateCode;
        tempActor.setFrameIndex(0);
        tempActor.enabled = true;
        tempActor.facingRight = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].type == 11 && !actors2[i].enabled) {
                actors2[i] = tempActor;
                actors2[i].state = actorCount;
                found = true;
                break;
            }
        }
        if (!found) {
            tempActor.state = actorCount;
            actors2[actorCount++] = tempActor;
        }
    }

    private void spawnItem(int imgNum, int i_x, int i_y) {
        Item effectItem = new Item(imgNum, enemyImages[imgNum - 30], 1, 0);
        effectItem.x = i_x * tileWidth;
        effectItem.y = i_y * tileHeight;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == imgNum && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnEffect(int imgNum, int i_x, int i_y, int colSpace) {
        Item effectItem = new Item(actorTemplates[imgNum], imgNum, 0);
        effectItem.x = (i_x * tileWidth) + 8;
        effectItem.y = i_y * tileHeight;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == imgNum && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnEffectAt(int imgNum, int i_x, int i_y, int colSpace) {
        Item effectItem = new Item(actorTemplates[imgNum], imgNum, 0);
        effectItem.x = i_x;
        effectItem.y = i_y;
        effectItem.alive = true;
        boolean found = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].kind == imgNum && !effects[i].alive) {
                effects[i] = effectItem;
                found = true;
                break;
            }
        }
        if (!found) {
            effects[effectCount++] = effectItem;
        }
    }

    private void spawnBlockEffect(int imgNum, int i_x, int i_y, int colSpace) {
        Item effectItem = new Item(actorTemplates[24], 24, 2, background2);
        effectItem.x = (i_x * tileWidth) + 8;
        effectItem.y = i_y * tileHeight;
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

    private void spawnSpriteEffect(int i_x, int i_y, int colSpace) {
        Item effectItem = new Item(actorTemplates[20], 0);
        effectItem.kind = 20;
        effectItem.x = i_x;
        effectItem.y = i_y;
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

    private void fillBorder(int cols, int rows) {
        for (int i = 0; i < (cols * tileWidth) + 8; i += player.speedX) {
            tryScroll(0, true, false, false);
        }
        for (int i = 0; i < (rows * tileHeight) + 16; i += player.speedY) {
            tryScroll(1, false, false, true);
        }
    }

    private boolean tryMoveActor(Actor actor, int orientation) {
        int temp;
        int value = (player.posY / tileHeight) * mapCols + (player.posX / tileWidth);
        lastTile = 0;
        if (hasSms && ((temp = findMessage((player.posY / tileHeight) * mapCols + (player.posX / tileWidth))) != -1) && lastTile != value) {
            lastTile = value;
        }
        int x = actor.posX - (actor.width >> 1);
        int y = actor.posY;
        boolean canZ = false;
        if (actor.pending) {
            canZ = true;
        }
        if (orientation == 0) {
            if (actor.facingRight) {
                if (!actor.active) {
                    x += actor.speedX;
                } else {
                    x -= actor.speedX;
                }
            } else if (actor.active) {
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
                if (actor.active) {
                    if (!isPassable(x, y - 5, canZ)) {
                        return false;
                    }
                    if (!isPassable(x, (y - actor.sprite.getFrameHeight()) + 5, canZ)) {
                        return false;
                    }
                } else {
                    if (!isPassable(x + actor.width, y - 5, canZ)) {
                        return false;
                    }
                    if (!isPassable(x + actor.width, (y - actor.sprite.getFrameHeight()) + 5, canZ)) {
                        return false;
                    }
                }
            } else if (actor.active) {
                if (!isPassable(x + actor.width, y - 5, canZ)) {
                    return false;
                }
                if (!isPassable(x + actor.width, (y - actor.sprite.getFrameHeight()) + 5, canZ)) {
                    return false;
                }
            } else {
                if (!isPassable(x, y - 5, canZ)) {
                    return false;
                }
                if (!isPassable(x, (y - actor.sprite.getFrameHeight()) + 5, canZ)) {
                    return false;
                }
            }
        }
        boolean canAttack = true;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].alive) {
                GameCanvas gameCanvas = this;
                Item visible = effects[i];
                if (visible.x + visible.width / 2 > -gameCanvas.cameraX &&
                        visible.y + visible.width / 2 > -gameCanvas.cameraY &&
                        visible.x - visible.width / 2 < -gameCanvas.cameraX + 240 &&
                        visible.y - visible.width / 2 < -gameCanvas.cameraY + 320) {
                    int canAttackX = Math.abs(effects[i].x - actor.posX) / tileWidth;
                    Math.abs(effects[i].y - actor.posY);
                    if (effects[i].kind == 24 && canAttackX <= 8 && effects[i].sprite.animation == 2) {
                        effects[i].setAnim(0);
                    }
                }
            }
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors2[i].enabled && isOnScreen(actors2[i])) {
                Math.abs(actors2[i].posX - actor.posX);
                int attackY = Math.abs(actors2[i].posY - actor.posY) / tileHeight;
                if (actors2[i].state != actor.state && attackY == 0 &&
                        (actors2[i].type == 1 || actors2[i].type == 2 ||
                                actors2[i].type == 3 || actors2[i].type == 4 ||
                                actors2[i].type == 14 || actors2[i].type == 15) &&
                        actors2[i].maxSpeedX > 0) {
                    if (ImageLoader.overlaps(actors2[i].posX - (actors2[i].width >> 1), actors2[i].posY - actors2[i].sprite.getFrameHeight(), actors2[i].width, actors2[i].sprite.getFrameHeight(), player.posX - (player.width >> 1), player.posY - player.sprite.getFrameHeight(), player.width, player.sprite.getFrameHeight(), 0)) {
                        canAttack = false;
                    }
                    if (!canAttack && !actor.dead && !player.done && !player.flashing) {
                        player.flashing = true;
                        player.bonus = 0;
                        if (player.tier == 0) {
                            if (!player.waiting) {
                                if (player.facingRight) {
                                    player.setFrameIndex(28);
                                } else {
                                    player.setFrameIndex(29);
                                }
                                player.active = true;
                            }
                        } else if (player.tier == 1) {
                            if (player.facingRight) {
                                player.setFrameIndex(78);
                            } else {
                                player.setFrameIndex(79);
                            }
                            player.active = true;
                        } else if (player.tier == 2) {
                            if (player.frameIndex == 82 || player.frameIndex == 83) {
                                if (player.facingRight) {
                                    player.setFrameIndex(84);
                                } else {
                                    player.setFrameIndex(85);
                                }
                                // knock the player back at double speed
                                if (player.facingRight) {
                                    player.speedX = player.moveStep << 1;
                                    if (tryMoveActor(player, 0)) {
                                        tryScroll(0, false, false, false);
                                    }
                                    player.speedX = player.moveStep;
                                } else {
                                    player.speedX = player.moveStep << 1;
                                    if (tryMoveActor(player, 0)) {
                                        tryScroll(0, true, false, false);
                                    }
                                    player.speedX = player.moveStep;
                                }
                                player.active = true;
                            } else {
                                if (player.facingRight) {
                                    player.setFrameIndex(66);
                                } else {
                                    player.setFrameIndex(67);
                                }
                                player.active = true;
                            }
                        } else if (player.tier == 3) {
                            if (player.facingRight) {
                                player.setFrameIndex(70);
                            } else {
                                player.setFrameIndex(71);
                            }
                            player.active = true;
                        }
                        player.dead = true;
                        player.lives += 20;
                        player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                        player.maxSpeedX -= player.health;
                    }
                }
            }
        }
        return true;
    }

    private boolean resolveVerticalMove(Actor actor, int x, int y) {
        int x0 = (x - (actor.width >> 1)) / tileWidth;
        int x1 = (x - (actor.width >> 1) + actor.width) / tileWidth;
        int y0 = y / tileHeight;
        boolean z = false;
        int enemies = -1;
        if (actor.type == 120 && actor.variant == 0) {
            z = true;
        }
        if (actor.type == 0) {
            enemies = 0;
        }
        if (x0 >= 0 && x0 < mapCols && y0 >= 0 && y0 < mapHeight && x1 >= 0 && x1 < mapCols) {
            if (checkSwitch(x - (actor.width >> 1), y, enemies) && checkSwitch((x - (actor.width >> 1)) + actor.width, y, enemies)) {
                actor.startX = y0 * tileHeight;
                actor.visible = false;
                if (enemies == 0) {
                    player.posY = actors2[player.lastIndex].posY;
                }
                return true;
            }
            if (checkSwitch(x - (actor.width >> 1), y, enemies)) {
                actor.visible = true;
                actor.toggled = false;
                actor.startX = y0 * tileHeight;
                if (enemies == 0) {
                    player.posY = actors2[player.lastIndex].posY;
                }
                return true;
            }
            if (checkSwitch((x - (actor.width >> 1)) + actor.width, y, enemies)) {
                actor.visible = true;
                actor.toggled = true;
                actor.startX = y0 * tileHeight;
                if (enemies == 0) {
                    player.posY = actors2[player.lastIndex].posY;
                }
                return true;
            }
            if (!isPassable(x - (actor.width >> 1), y, z) && !isPassable((x - (actor.width >> 1)) + actor.width, y, z)) {
                actor.startX = y0 * tileHeight;
                actor.visible = false;
                return true;
            }
            if (!isPassable(x - (actor.width >> 1), y, z)) {
                actor.visible = true;
                actor.toggled = false;
                actor.startX = y0 * tileHeight;
                return true;
            }
            if (!isPassable((x - (actor.width >> 1)) + actor.width, y, z)) {
                actor.visible = true;
                actor.toggled = true;
                actor.startX = y0 * tileHeight;
                return true;
            }
            return false;
        }
        actor.startX = y0 * tileHeight;
        actor.posY = y0 * tileHeight;
        return true;
    }
}
