import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean restarting = false;
    private String[] textLines = null;
    private int stage = 0;
    private int digitIndex = 0;
    private int pageIndex = 0;
    private int lineIndex = 0;
    private int selectedIndex = 0;
    private int[] scores;
    private int frameCount;
    private boolean soundOn;
    private boolean[] keysDown;
    private boolean[] keysPressed;
    private boolean menuVisible;
    private boolean loadingDone;
    private int scrollX;
    private int scrollY;
    private boolean needsRepaint;
    private boolean running;
    private boolean useEnglish;
    private byte difficulty;
    private String[] menuItems;
    private int menuCount;
    private long timeAccum;
    private long lastMillis;
    private int frameDelay;
    private byte[] spriteRowMap;
    private byte[] tileAttributes;
    private int mapColumns;
    private int mapRows;
    private int tileWidth;
    private int viewColumns;
    private int tileHeight;
    private byte[][] backgroundLayer;
    private byte[][] tileMap;
    private static Image[] sharedImages = null;
    private Image backgroundImage;
    private Image[] tileImages;
    private Image[] spriteImages;
    private Image titleImage;
    private Image panelImage;
    private Image iconImage;
    private Image[] digitImages;
    private int[] colors;
    public static Font font;
    private int actorCount;
    private Actor player;
    private Actor[] actors;
    private int cameraX;
    private int cameraY;

    /** Per-frame update of one actor, dispatched on its kind. */
    private void updateEntity(Actor actor) {
        int dxSquared = squaredDeltaX(actor);
        int dySquared = squaredDeltaY(actor);
        handleContact(actor);
        updateWalkerMovement(actor);
        updateSlidingMovement(actor);

        if (actor.kind == 120 && actor.variant == 0 && actor.enabled) {
            if (!resolveVerticalMove(actor, actor.posX, actor.posY)) {
                actor.locked = true;
            }
            if (actor.locked && !resolveVerticalMove(actor, actor.posX, actor.posY)) {
                int fallSpeed = (actor.speedY += 4);
                actor.posY += fallSpeed;

                for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                    if (resolveVerticalMove(actor, actor.posX,
                            actor.posY + tileHeight * i)) {
                        actor.posY = actor.startX;
                        actor.speedX = actor.moveStep;
                        actor.speedY = actor.turnCount;
                        actor.dying = false;
                        actor.phase = 0;
                        actor.jumping = false;
                        actor.locked = false;
                        break;
                    }
                }
            }
        }
        if (actor.kind == 9 && actor.enabled) {
            if (actor.frameIndex == 1 && actor.isAtEnd()) {
                actor.enabled = false;
                int worldY = actor.posY;
                int srcWidth = actor.posX + 16;
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(26, ImageLoader.randomRange(actor.posX - 16, srcWidth), worldY, 0);
                }
                srcWidth = actor.posX + 16;
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(27, ImageLoader.randomRange(actor.posX - 16, srcWidth), worldY, 0);
                }
                srcWidth = actor.posX + 16;
                if (ImageLoader.randomInt(9) < 4) {
                    spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, srcWidth), worldY, 0);
                }
                srcWidth = actor.posX + 16;
                if (ImageLoader.randomInt(9) < 1) {
                    spawnEffectAt(28, ImageLoader.randomRange(actor.posX - 16, srcWidth), worldY, 0);
                }
            }
        }
        if (actor.kind == 10 && actor.enabled) {
            if (actor.frameIndex == 1 && actor.isAtEnd()) {
                actor.enabled = false;
                int worldY = actor.posY;
                // Drop an item: always on stage 1, otherwise by chance
                if (stage == 1) {
                    if (difficulty == 1 || difficulty == 0) {
                        spawnActor(12, 4, actor.posX / 16,
                                actor.posY / 16);
                    } else if (difficulty == 2) {
                        spawnActor(13, 4, actor.posX / 16,
                                actor.posY / 16);
                    }
                } else {
                    int chance = ImageLoader.randomInt(10);
                    if (chance < 1) {
                        if (difficulty == 1 || difficulty == 0) {
                            spawnActor(12, 4, actor.posX / 16,
                                    actor.posY / 16);
                        } else if (difficulty == 2) {
                            spawnActor(13, 4, actor.posX / 16,
                                    actor.posY / 16);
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
                if (actor.frameIndex == 0) {
                    actor.originX = actor.posX;
                    actor.originY = actor.posY;
                    if (actor.facingRight) {
                        actor.setFrameIndex(1);
                    } else {
                        actor.setFrameIndex(2);
                    }
                }
                if (actor.frameIndex == 1 || actor.frameIndex == 2) {
                    if (!actor.locked) {
                        if (resolveVerticalMove(actor, actor.posX, actor.posY)) {
                            if (canMove(actor)) {
                                actor.advance();
                            } else if (actor.facingRight) {
                                actor.setFrameIndex(3);
                            } else {
                                actor.setFrameIndex(3);
                            }
                        } else {
                            actor.locked = true;
                            actor.speedY = 0;
                        }
                    } else if (!resolveVerticalMove(actor, actor.posX, actor.posY)) {
                        int fallSpeed = (actor.speedY += 4);
                        actor.posY += fallSpeed;

                        for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                            if (resolveVerticalMove(actor, actor.posX,
                                    actor.posY + tileHeight * i)) {
                                actor.posY = actor.startX;
                                actor.speedX = actor.moveStep;
                                actor.speedY = actor.turnCount;
                                actor.dying = false;
                                actor.phase = 0;
                                actor.jumping = false;
                                actor.locked = false;
                                if (actor.facingRight) {
                                    actor.setFrameIndex(3);
                                } else {
                                    actor.setFrameIndex(3);
                                }
                                break;
                            }
                        }
                    }
                    if (!actor.dead && !actor.stopped) {
                        if (dxSquared <= actor.reach * actor.reach
                                && dySquared <= 10) {
                            if (player.dead || player.done || player.flashing) {
                                // do nothing
                            } else {
                                player.flashing = true;
                                player.bonus = 0;
                                if (actor.posX < player.posX) {
                                    player.facingRight = false;
                                }
                                if (actor.posX >= player.posX) {
                                    player.facingRight = true;
                                }
                                if (player.tier == 0) {
                                    if (player.facingRight) {
                                        player.setFrameIndex(28);
                                    } else {
                                        player.setFrameIndex(29);
                                    }
                                    player.active = true;
                                } else if (player.tier == 1) {
                                    if (player.facingRight) {
                                        player.setFrameIndex(78);
                                    } else {
                                        player.setFrameIndex(79);
                                    }
                                    player.active = true;
                                } else if (player.tier == 2) {
                                    if (player.facingRight) {
                                        player.setFrameIndex(66);
                                    } else {
                                        player.setFrameIndex(67);
                                    }
                                    player.active = true;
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
                                player.health = actor.attackPower
                                        - player.multiplier > 0
                                                ? actor.attackPower
                                                        - player.multiplier
                                                : 1;
                                player.maxSpeedX -= player.health;
                                if (player.maxSpeedX < 0) {
                                    player.maxSpeedX = 0;
                                }
                                if (actor.facingRight) {
                                    actor.setFrameIndex(3);
                                } else {
                                    actor.setFrameIndex(3);
                                }
                            }
                        } else if (dxSquared > actor.reach * actor.reach) {
                            player.dead = false;
                        }
                    }
                }
                if (actor.frameIndex == 3 && actor.isAtEnd()) {
                    actor.enabled = false;
                    actor.offsetX = 0;
                }
            } else {
                actor.offsetX++;
                if (actor.offsetX > 50) {
                    actor.offsetX = 0;
                    if (tileMap[actors[actor.partnerIndex].originX / 16 - 1][actors[actor.partnerIndex].originY
                            / 16] == 42) {
                        actors[actor.partnerIndex].enabled = true;
                        actors[actor.partnerIndex].setFrameIndex(0);
                        actors[actor.partnerIndex].facingRight = true;
                        actors[actor.partnerIndex].posX = actors[actor.partnerIndex].originX;
                        actors[actor.partnerIndex].posY = actors[actor.partnerIndex].originY;
                    } else if (tileMap[actor.originX / 16][actor.originY
                            / 16] == 43) {
                        actors[actor.partnerIndex].enabled = true;
                        actors[actor.partnerIndex].setFrameIndex(0);
                        actors[actor.partnerIndex].facingRight = false;
                        actors[actor.partnerIndex].posX = actors[actor.partnerIndex].originX;
                        actors[actor.partnerIndex].posY = actors[actor.partnerIndex].originY;
                    }
                }
            }
        }
        if (actor.kind == 7 && actor.enabled) {
            if (actor.frameIndex == 0 && dxSquared < 256) {
                actor.originX = actor.posX;
                actor.originY = actor.posY;
                boolean flag = actor.facingRight;
                actor.setFrameIndex(2);
                actor.locked = true;
                actor.speedY = 0;
            }
            if (actor.frameIndex == 2) {
                if (actor.locked) {
                    int fallSpeed = (actor.speedY += 4);
                    actor.posY += fallSpeed;

                    for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                        if (resolveVerticalMove(actor, actor.posX,
                                actor.posY + tileHeight * i)) {
                            actor.posY = actor.startX;
                            actor.speedX = actor.moveStep;
                            actor.speedY = actor.turnCount;
                            actor.dying = false;
                            actor.phase = 0;
                            actor.jumping = false;
                            actor.locked = false;
                            if (actor.facingRight) {
                                actor.setFrameIndex(1);
                                break;
                            }
                            actor.setFrameIndex(1);
                            break;
                        }
                        if (!actor.dead && !actor.stopped && !player.done
                                && squaredDeltaY(actor) <= actor.reach * actor.reach
                                && dxSquared <= actor.width * actor.width
                                && !player.dead && !player.done && !player.flashing) {
                            actor.setFrameIndex(1);
                            player.flashing = true;
                            player.bonus = 0;
                            if (player.tier == 0) {
                                if (player.facingRight) {
                                    player.setFrameIndex(28);
                                } else {
                                    player.setFrameIndex(29);
                                }
                                player.active = true;
                            } else if (player.tier == 1) {
                                if (player.facingRight) {
                                    player.setFrameIndex(78);
                                } else {
                                    player.setFrameIndex(79);
                                }
                                player.active = true;
                            } else if (player.tier == 2) {
                                if (player.facingRight) {
                                    player.setFrameIndex(66);
                                } else {
                                    player.setFrameIndex(67);
                                }
                                player.active = true;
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
                            player.health = actor.attackPower - player.multiplier > 0
                                    ? actor.attackPower - player.multiplier
                                    : 1;
                            player.maxSpeedX -= player.health;
                            if (player.maxSpeedX < 0) {
                                player.maxSpeedX = 0;
                            }
                            actor.posY = actor.startX;
                            actor.speedX = actor.moveStep;
                            actor.speedY = actor.turnCount;
                            actor.dying = false;
                            actor.phase = 0;
                            actor.jumping = false;
                            actor.locked = false;
                            break;
                        }
                    }
                } else {
                    boolean flag = actor.facingRight;
                    actor.setFrameIndex(2);
                }
            }
            if (actor.frameIndex == 1 && actor.sprite.finished) {
                player.dead = false;
                actor.enabled = false;
                actor.offsetX = 0;
            }
        }
        if (actor.kind == 12 && actor.enabled) {
            if (actor.frameIndex == 4) {
                if (actor.overlaps(player) && !actor.blocked) {
                    actor.blocked = true;
                }
                if (actor.blocked) {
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
                        actor.blocked = false;
                        actor.enabled = false;
                        difficulty = 2;
                    }
                }
            } else if (actor.frameIndex == 0) {
                if (!resolveVerticalMove(actor, actor.posX, actor.posY)) {
                    if (actor.posX < actor.originX + 10) {
                        actor.posY -= actor.speedY;
                    } else {
                        actor.posY += actor.speedY;
                    }
                    if (canMove(actor)) {
                        actor.posX += actor.speedX;
                    } else {
                        actor.setFrameIndex(2);
                    }
                } else {
                    actor.setFrameIndex(2);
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
                                    actors[i].posY,
                                    actors[i].width,
                                    actors[i].sprite.frameHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].health = 2
                                    * (player.attackPower - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1);
                        } else {
                            actors[i].health = player.attackPower
                                    - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1;
                        }
                        actors[i].maxSpeedX -= actors[i].health;
                        if (actors[i].maxSpeedX > 0
                                & actors[i].frameIndex != 12
                                && actors[i].frameIndex != 13) {
                            actors[i].dead = true;
                            actors[i].spawnCount = 5;
                            syncWithPlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setFrameIndex(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setFrameIndex(7);
                            }
                            spawnSpriteEffect(actors[i].posX,
                                    actors[i].posY
                                            - (actors[i].height >> 1),
                                    0);
                            actors[i].timerA++;
                            actor.setFrameIndex(2);
                        }
                    }
                }
            } else if (actor.frameIndex == 1) {
                if (!resolveVerticalMove(actor, actor.posX, actor.posY)) {
                    if (canMove(actor)) {
                        actor.posX -= actor.speedX;
                    } else {
                        actor.setFrameIndex(3);
                    }
                    if (actor.posX > actor.originX - 10) {
                        actor.posY -= actor.speedY;
                    } else {
                        actor.posY += actor.speedY;
                    }
                } else {
                    actor.setFrameIndex(3);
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
                                    actors[i].posY,
                                    actors[i].width,
                                    actors[i].sprite.frameHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].health = 2
                                    * (player.attackPower - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1);
                        } else {
                            actors[i].health = player.attackPower
                                    - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1;
                        }
                        actors[i].maxSpeedX -= actors[i].health;
                        if (actors[i].maxSpeedX > 0
                                & actors[i].frameIndex != 12
                                && actors[i].frameIndex != 13) {
                            actors[i].dead = true;
                            actors[i].spawnCount = 5;
                            syncWithPlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setFrameIndex(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setFrameIndex(7);
                            }
                            spawnSpriteEffect(actors[i].posX,
                                    actors[i].posY
                                            - (actors[i].height >> 1),
                                    0);
                            actors[i].timerA++;
                            actor.setFrameIndex(3);
                        }
                    }
                }
            }
            if (actor.frameIndex == 2 || actor.frameIndex == 3) {
                if (actor.sprite.finished) {
                    actor.enabled = false;
                }
            }
        }
        if (actor.kind == 13 && actor.enabled) {
            if (actor.frameIndex == 4) {
                if (actor.overlaps(player) && !actor.blocked) {
                    actor.blocked = true;
                }
                if (actor.blocked) {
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
                        actor.blocked = false;
                        actor.enabled = false;
                        difficulty = 1;
                    }
                }
            }
            if (actor.frameIndex == 0 || actor.frameIndex == 1) {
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
                                    actors[i].posY - actors[i].sprite.frameHeight(),
                                    actors[i].width,
                                    actors[i].sprite.frameHeight(),
                                    0)) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        if (ImageLoader.randomRange(0, 5) == 4) {
                            actors[i].health = 2
                                    * (player.attackPower - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1);
                        } else {
                            actors[i].health = player.attackPower
                                    - actors[i].multiplier > 0
                                            ? player.attackPower
                                                    - actors[i].multiplier
                                            : 1;
                        }
                        actors[i].maxSpeedX -= actors[i].health;
                        if (actors[i].maxSpeedX > 0
                                & actors[i].frameIndex != 12
                                && actors[i].frameIndex != 13) {
                            actors[i].dead = true;
                            actors[i].spawnCount = 5;
                            syncWithPlayer(actors[i]);
                            if (actors[i].facingRight) {
                                actors[i].setFrameIndex(6);
                            }
                            if (!actors[i].facingRight) {
                                actors[i].setFrameIndex(7);
                            }
                            spawnSpriteEffect(actors[i].posX,
                                    actors[i].posY - actors[i].height,
                                    0);
                            actors[i].timerA++;
                            if (actor.frameIndex == 0) {
                                actor.setFrameIndex(2);
                            }
                            if (actor.frameIndex == 1) {
                                actor.setFrameIndex(3);
                            }
                        }
                    }
                }
            }
            if (actor.frameIndex == 2 || actor.frameIndex == 3) {
                if (actor.sprite.finished) {
                    actor.enabled = false;
                }
            }
        }
        if ((actor.kind == 1 || actor.kind == 2 || actor.kind == 3
                || actor.kind == 4 || actor.kind == 14
                || actor.kind == 15)
                && actor.enabled) {
            if (actor.dead) {
                if (actor.spawnCount > 0) {
                    actor.spawnCount--;
                }
                if (actor.frameIndex == 6 || actor.frameIndex == 7) {
                    if (actor.sprite.frameTick < 2) {
                        if (canMove(actor)) {
                            actor.turnAround();
                        }
                        if (!resolveVerticalMove(actor, actor.posX,
                                actor.posY)) {
                            actor.locked = true;
                            actor.speedY = 0;
                        }
                    }
                }
                if (actor.frameIndex == 10 || actor.frameIndex == 11) {
                    if (actor.sprite.frameTick < 2) {
                        if (canMove(actor)) {
                            actor.turnAround();
                        }
                        if (!resolveVerticalMove(actor, actor.posX,
                                actor.posY)) {
                            actor.locked = true;
                            actor.speedY = 0;
                        }
                    } else {
                        actor.speedX = 3;
                        if (actor.facingRight) {
                            actor.setFrameIndex(8);
                        } else {
                            actor.setFrameIndex(9);
                        }
                    }
                }
                if (actor.frameIndex != 12) {
                    actor.getClass();
                }
                if (actor.isAtEnd()) {
                    actor.speedX = 3;
                    if (actor.maxSpeedX <= 0) {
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
                            setMode(22);
                        }
                    } else if (actor.frameIndex != 8 && actor.frameIndex != 9) {
                        actor.timerB = ImageLoader.randomRange(0, 25);
                        actor.dead = false;
                        actor.stopped = true;
                        actor.counter = 20;
                        actor.toggleFacing();
                    } else if ((actor.frameIndex == 8 || actor.frameIndex == 9)
                            && actor.isAtEnd()) {
                        actor.timerB = ImageLoader.randomRange(0, 25);
                        actor.dead = false;
                        actor.stopped = true;
                        actor.counter = 20;
                        actor.toggleFacing();
                    }
                }
            } else if (!actor.dead) {
                if (resolveVerticalMove(actor, actor.posX, actor.posY)
                        || actor.locked) {
                    // movement allowed
                } else {
                    actor.locked = true;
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
                            actor.setFrameIndex(2);
                        } else {
                            actor.setFrameIndex(3);
                        }
                    } else if (dxSquared <= actor.reach * actor.reach) {
                        if (actor.timerB >= 5) {
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.dead = false;
                            actor.toggleFacing();
                            actor.timerB = ImageLoader.randomRange(0, 25);
                        } else if (dySquared == 0) {
                            if (actor.facingRight) {
                                if (player.posX > actor.posX) {
                                    if (actor.frameIndex != 4
                                            && actor.frameIndex != 5) {
                                        player.dead = false;
                                        if (actor.facingRight) {
                                            actor.setFrameIndex(4);
                                        } else {
                                            actor.setFrameIndex(5);
                                        }
                                    }
                                    if (actor.frameIndex == 4
                                            || actor.frameIndex == 5) {
                                        if ((actor.kind == 1
                                                && actor.sprite.frameNumber == 5
                                                || actor.kind == 2
                                                        && actor.sprite.frameNumber == 6
                                                || actor.kind == 3
                                                        && actor.sprite.frameNumber == 3
                                                || actor.kind == 14
                                                        && actor.sprite.frameNumber == 4)
                                                && !player.dead
                                                && !player.done
                                                && !player.flashing) {
                                            player.flashing = true;
                                            player.bonus = 0;
                                            if (actor.posX < player.posX) {
                                                player.facingRight = false;
                                            }
                                            if (actor.posX >= player.posX) {
                                                player.facingRight = true;
                                            }
                                            if (player.tier == 0) {
                                                if (player.facingRight) {
                                                    player.setFrameIndex(
                                                            28);
                                                } else {
                                                    player.setFrameIndex(
                                                            29);
                                                }
                                                player.active = true;
                                            } else if (player.tier == 1) {
                                                if (player.facingRight) {
                                                    player.setFrameIndex(
                                                            78);
                                                } else {
                                                    player.setFrameIndex(
                                                            79);
                                                }
                                                player.active = true;
                                            } else if (player.tier == 2) {
                                                if (player.facingRight) {
                                                    player.setFrameIndex(
                                                            66);
                                                } else {
                                                    player.setFrameIndex(
                                                            67);
                                                }
                                                player.active = true;
                                            } else if (player.tier == 3) {
                                                if (player.facingRight) {
                                                    player.setFrameIndex(
                                                            70);
                                                } else {
                                                    player.setFrameIndex(
                                                            71);
                                                }
                                                player.active = true;
                                            }
                                            spawnSpriteEffect(
                                                    player.posX,
                                                    player.posY
                                                            - (player.height
                                                                    >> 1),
                                                    0);
                                            player.dead = true;
                                            player.lives += 20;
                                            player.health = actor.attackPower
                                                    - player.multiplier > 0 ? actor.attackPower
                                                            - player.multiplier
                                                            : 1;
                                            player.maxSpeedX -= player.health;
                                            if (player.maxSpeedX < 0) {
                                                player.maxSpeedX = 0;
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
                                            player.dead = false;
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
                                        actor.turnTo(player);
                                    }
                                    if (canMove(actor)) {
                                        actor.advance();
                                    }
                                    if (actor.facingRight) {
                                        actor.setFrameIndex(2);
                                    } else {
                                        actor.setFrameIndex(3);
                                    }
                                }
                            } else if (player.posX < actor.posX) {
                                if (actor.frameIndex != 4
                                        && actor.frameIndex != 5) {
                                    player.dead = false;
                                    if (actor.facingRight) {
                                        actor.setFrameIndex(4);
                                    } else {
                                        actor.setFrameIndex(5);
                                    }
                                }
                                if (actor.frameIndex == 4
                                        || actor.frameIndex == 5) {
                                    if ((actor.kind == 1
                                            && actor.sprite.frameNumber == 5
                                            || actor.kind == 2
                                                    && actor.sprite.frameNumber == 6
                                            || actor.kind == 3
                                                    && actor.sprite.frameNumber == 3
                                            || actor.kind == 14
                                                    && actor.sprite.frameNumber == 4)
                                            && !player.dead
                                            && !player.done
                                            && !player.flashing) {
                                        player.flashing = true;
                                        player.bonus = 0;
                                        if (actor.posX < player.posX) {
                                            player.facingRight = false;
                                        }
                                        if (actor.posX >= player.posX) {
                                            player.facingRight = true;
                                        }
                                        if (player.tier == 0) {
                                            if (player.facingRight) {
                                                player.setFrameIndex(28);
                                            } else {
                                                player.setFrameIndex(29);
                                            }
                                            player.active = true;
                                        } else if (player.tier == 1) {
                                            if (player.facingRight) {
                                                player.setFrameIndex(78);
                                            } else {
                                                player.setFrameIndex(79);
                                            }
                                            player.active = true;
                                        } else if (player.tier == 2) {
                                            if (player.facingRight) {
                                                player.setFrameIndex(66);
                                            } else {
                                                player.setFrameIndex(67);
                                            }
                                            player.active = true;
                                        } else if (player.tier == 3) {
                                            if (player.facingRight) {
                                                player.setFrameIndex(70);
                                            } else {
                                                player.setFrameIndex(71);
                                            }
                                            player.active = true;
                                        }
                                        spawnSpriteEffect(
                                                player.posX,
                                                player.posY
                                                        - (player.height
                                                                >> 1),
                                                0);
                                        player.dead = true;
                                        player.lives += 20;
                                        player.health = actor.attackPower
                                                - player.multiplier > 0 ? actor.attackPower
                                                        - player.multiplier
                                                        : 1;
                                        player.maxSpeedX -= player.health;
                                        if (player.maxSpeedX < 0) {
                                            player.maxSpeedX = 0;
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
                                        player.dead = false;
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
                                    actor.turnTo(player);
                                }
                                if (canMove(actor)) {
                                    actor.advance();
                                }
                                if (actor.facingRight) {
                                    actor.setFrameIndex(2);
                                } else {
                                    actor.setFrameIndex(3);
                                }
                            }
                        }
                    } else if (actor.facingRight) {
                        actor.setFrameIndex(0);
                    } else {
                        actor.setFrameIndex(1);
                    }
                    if (actor.kind == 4 || actor.kind == 15) {
                        if (actor.frameIndex == 4 && actor.isAtEnd()
                                && actor.sprite.frameTick == 2) {
                            spawnAnimatedActor(5, actor.posX + 24, actor.posY, 8, 0, 0);
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.dead = false;
                            actor.toggleFacing();
                            actor.timerB = ImageLoader.randomRange(0, 25);
                        }
                        if (actor.frameIndex == 5 && actor.isAtEnd()
                                && actor.sprite.frameTick == 2) {
                            spawnAnimatedActor(5, actor.posX - 24, actor.posY, -8, 0, 1);
                            actor.waiting = true;
                            actor.stopped = true;
                            actor.counter = 20;
                            player.dead = false;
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
                        actor.setFrameIndex(2);
                    } else {
                        actor.setFrameIndex(3);
                    }
                }
            }
            if (actor.locked && !resolveVerticalMove(actor, actor.posX, actor.posY)) {
                int fallSpeed = (actor.speedY += 4);
                actor.posY += fallSpeed;

                for (int i = 0; i < fallSpeed / tileHeight + 2; ++i) {
                    if (resolveVerticalMove(actor, actor.posX,
                            actor.posY + tileHeight * i)) {
                        if (actor.maxSpeedX > 0) {
                            if (actor.facingRight) {
                                actor.setFrameIndex(8);
                            } else {
                                actor.setFrameIndex(9);
                            }
                        } else {
                            if (actor.facingRight) {
                                actor.setFrameIndex(12);
                            } else {
                                actor.setFrameIndex(13);
                            }
                        }
                        actor.posY = actor.startX;
                        actor.speedX = actor.moveStep;
                        actor.speedY = actor.turnCount;
                        actor.dying = false;
                        actor.phase = 0;
                        actor.jumping = false;
                        actor.locked = false;
                        return;
                    }
                }
            }
        }
    }

}
