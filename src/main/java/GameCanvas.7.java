import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean violationKeyHandled = false;
    private String[] labels2 = null;
    private int stage = 0;
    private int frameCount = 0;
    private int score = 0;
    private int lives = 0;
    private int[] values;
    private int frameCounter;
    private boolean dirty;
    private boolean[] unlocked;
    private boolean[] achieved;
    private byte direction;
    private boolean paused;
    private boolean bonusActive;
    private boolean bonusRush;
    private boolean bonusShield;
    private boolean bonusSpeed;
    private boolean started;
    private byte difficulty;
    private int cameraOffset;
    private long lastTime;
    private int cursor;
    private boolean flagL;
    private int coins;
    private int coinGoal;
    private String[] extraLines;
    private int kindCounter;
    private int tileWidth;
    private int tileHeight;
    private byte[][] tileMap;
    private static Image[] images = null;
    public static Font font;
    private static int nextScreen = -1;
    private static int frame = 0;
    private static boolean isPlaying = false;
    private static boolean backPressed = false;
    private int actorCount;
    private static int effectCount;
    private Actor player;
    private Actor[] actors;
    private Item[] effects;
    private static int[] savedStats = new int[9];
    private boolean encounterDone;
    private int cameraX;
    private int cameraY;

    private void updateGame2() {
        if (!this.dirty) {
            if (this.stage == 0) {
                if (!this.unlocked[0]) {
                    nextScreen = 24;
                } else {
                    this.dirty = true;
                }
            } else if (this.stage == 4) {
                if (!this.unlocked[1]) {
                    nextScreen = 24;
                } else {
                    this.dirty = true;
                }
            } else if (this.stage == 6) {
                if (!this.unlocked[2]) {
                    nextScreen = 24;
                } else {
                    this.dirty = true;
                }
            } else {
                this.dirty = true;
            }
        }

        if (this.stage == 25) {
            if (this.encounterDone) {
                if (!this.unlocked[3]) {
                    nextScreen = 24;
                }
            }
        }

        if (!this.dirty || this.paused) {
            return;
        }

        try {
            int tileX;
            int tileYFeet;
            int tileYOpp;

            if (this.stage == 6 && isInZone(this.player.posX, this.player.posY)) {
                if (this.flagL) {
                    this.flagL = false;
                    nextScreen = 27;
                }
            }

            updateGame();

            if (isPlaying) {
                resetKeys();
                this.frameCounter = 0;
                this.lastTime = System.currentTimeMillis();
                setMode(16);
            }

            if (backPressed) {
                resetKeys();
                this.lastTime = System.currentTimeMillis();
                setMode(20);
            }

            for (int i = 0; i < this.actorCount; i++) {
                this.actors[i].update();

                if (this.actors[i].kind != 0) {
                    updateEntity(this.actors[i]);
                }

                if (this.actors[i].kind == 5 ||
                        this.actors[i].kind == 13 && (this.actors[i].frameIndex == 0 || this.actors[i].frameIndex == 1) ||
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
                        if (this.effects[i].sprite.animId == 0 && this.effects[i].sprite.looping) {
                            this.effects[i].setAnim(1);
                            this.effects[i].frame = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.maxSpeedX += 5;

                                if (this.player.maxSpeedX > this.player.maxHealth) {
                                    this.player.maxSpeedX = this.player.maxHealth;
                                }
                            }
                        } else {
                            this.effects[i].frame++;
                            if (this.effects[i].frame > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].frame = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 27 && this.effects[i].alive) {
                        if (this.effects[i].sprite.animId == 0 && this.effects[i].sprite.looping) {
                            this.effects[i].setAnim(1);
                            this.effects[i].frame = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.hitDelay += 5;

                                if (this.player.hitDelay > this.player.spawnDelay) {
                                    this.player.hitDelay = this.player.spawnDelay;
                                }
                            }
                        } else {
                            this.effects[i].frame++;
                            if (this.effects[i].frame > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].frame = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 28 && this.effects[i].alive) {
                        if (this.effects[i].sprite.animId == 0 && this.effects[i].sprite.looping) {
                            this.effects[i].setAnim(1);
                            this.effects[i].frame = 0;
                        }

                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.scoreValue += 1;

                                if (this.player.scoreValue >= 999) {
                                    this.player.scoreValue = 999;
                                }
                            }
                        } else {
                            this.effects[i].frame++;
                            if (this.effects[i].frame > 30) {
                                this.effects[i].alive = false;
                                this.effects[i].frame = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 25 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.scoreValue += 2;

                                if (this.player.scoreValue >= 999) {
                                    this.player.scoreValue = 999;
                                }
                            }
                        }
                    }

                    if (this.effects[i].kind == 31 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.maxSpeedX = this.player.maxHealth;
                            }
                        }
                    }

                    if (this.effects[i].kind == 33 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;

                                if (!this.bonusActive) {
                                    this.bonusActive = true;
                                    this.bonusSpeed = true;
                                    frame = 0;
                                }
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.maxHealth += 50;
                            }
                        }
                    }

                    if (this.effects[i].kind == 32 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.hitDelay = this.player.spawnDelay;
                            }
                        }
                    }

                    if (this.effects[i].kind == 34 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            if (!this.effects[i].hit) {
                                this.effects[i].hit = true;

                                if (!this.bonusActive) {
                                    this.bonusActive = true;
                                    this.started = true;
                                    frame = 0;
                                }
                            }
                        }

                        if (this.effects[i].hit) {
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

                                this.effects[i].hit = false;
                                this.effects[i].alive = false;
                                this.player.spawnDelay += 50;
                            }
                        }
                    }

                    if (this.effects[i].kind == 36 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.achieved[0] = true;
                            this.direction = 1;
                        }
                    }

                    if (this.effects[i].kind == 37 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.achieved[1] = true;
                            this.direction = 2;

                            if (!this.bonusActive) {
                                this.bonusActive = true;
                                this.bonusRush = true;
                                frame = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 38 && this.effects[i].alive) {
                        if (this.effects[i].collidesWith(this.player)) {
                            this.effects[i].alive = false;
                            this.achieved[2] = true;
                            this.direction = 3;

                            if (!this.bonusActive) {
                                this.bonusActive = true;
                                this.bonusShield = true;
                                frame = 0;
                            }
                        }
                    }

                    if (this.effects[i].kind == 24 && this.effects[i].sprite.animId == 0 && this.effects[i].sprite.looping) {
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

            savedStats[2] = this.player.maxSpeedX;
            savedStats[3] = this.player.maxHealth;
            savedStats[4] = this.player.hitDelay;
            savedStats[5] = this.player.spawnDelay;
            savedStats[6] = this.player.scoreValue;
            savedStats[7] = this.player.tier;

            tileX = this.player.posX / this.tileWidth;
            tileYFeet = (this.player.posY - (this.player.height >> 1)) / this.tileHeight;
            tileYOpp = (this.player.posY - 1) / this.tileHeight;

            // Exit tiles under the player move it to a neighbouring stage and its entry point
            if (this.stage == 0 || this.stage == 1 || this.stage == 2) {
                if (this.tileMap[tileX][tileYFeet] == 48 || this.tileMap[tileX][tileYOpp] == 48) {
                    this.stage++;
                    this.frameCount = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.stage == 3) {
                if (this.tileMap[tileX][tileYFeet] == 47 || this.tileMap[tileX][tileYOpp] == 47) {
                    this.stage--;
                    this.frameCount = 1;
                    this.enterState(7);
                } else if (this.tileMap[tileX][tileYFeet] == 48 || this.tileMap[tileX][tileYOpp] == 48) {
                    this.stage++;
                    this.frameCount = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.stage == 4) {
                if (this.tileMap[tileX][tileYFeet] == 48 || this.tileMap[tileX][tileYOpp] == 48) {
                    this.stage = 6;
                    this.frameCount = 0;
                    this.enterState(7);
                }

                return;
            }

            if (this.tileMap[tileX][tileYFeet] == 11 || this.tileMap[tileX][tileYOpp] == 11) {
                if (this.stage == 5) {
                    this.stage = 6;
                    this.frameCount = 0;
                } else if (this.stage == 6) {
                    this.stage = 5;
                    this.frameCount = 0;
                } else if (this.stage == 7) {
                    this.stage = 6;
                    this.frameCount = 2;
                } else if (this.stage == 8) {
                    this.stage = 6;
                    this.frameCount = 1;
                } else if (this.stage == 9) {
                    this.stage = 8;
                    this.frameCount = 1;
                } else if (this.stage == 10) {
                    this.stage = 8;
                    this.frameCount = 2;
                } else if (this.stage == 11) {
                    this.stage = 10;
                    this.frameCount = 1;
                } else if (this.stage == 12) {
                    this.stage = 11;
                    this.frameCount = 1;
                } else if (this.stage == 13) {
                    this.stage = 9;
                    this.frameCount = 1;
                } else if (this.stage == 14) {
                    this.stage = 13;
                    this.frameCount = 1;
                } else if (this.stage == 15) {
                    this.stage = 13;
                    this.frameCount = 2;
                } else if (this.stage == 16) {
                    this.stage = 15;
                    this.frameCount = 1;
                } else if (this.stage == 17) {
                    this.stage = 16;
                    this.frameCount = 1;
                } else if (this.stage == 18) {
                    this.stage = 17;
                    this.frameCount = 1;
                } else if (this.stage == 19) {
                    this.stage = 18;
                    this.frameCount = 2;
                } else if (this.stage == 20) {
                    this.stage = 18;
                    this.frameCount = 1;
                } else if (this.stage == 21) {
                    this.stage = 20;
                    this.frameCount = 1;
                } else if (this.stage == 22) {
                    this.stage = 21;
                    this.frameCount = 1;
                } else if (this.stage == 23) {
                    this.stage = 22;
                    this.frameCount = 1;
                } else if (this.stage == 24) {
                    this.stage = 23;
                    this.frameCount = 1;
                }

                this.enterState(7);
                return;
            }

            if (this.tileMap[tileX][tileYFeet] == 12 || this.tileMap[tileX][tileYOpp] == 12) {
                if (this.stage == 6) {
                    this.stage = 8;
                    this.frameCount = 0;
                } else if (this.stage == 8) {
                    this.stage = 9;
                    this.frameCount = 0;
                } else if (this.stage == 9) {
                    this.stage = 13;
                    this.frameCount = 0;
                } else if (this.stage == 10) {
                    this.stage = 11;
                    this.frameCount = 0;
                } else if (this.stage == 11) {
                    this.stage = 12;
                    this.frameCount = 0;
                } else if (this.stage == 12) {
                    this.stage = 23;
                    this.frameCount = 2;
                } else if (this.stage == 13) {
                    this.stage = 14;
                    this.frameCount = 0;
                } else if (this.stage == 15) {
                    this.stage = 16;
                    this.frameCount = 0;
                } else if (this.stage == 16) {
                    this.stage = 17;
                    this.frameCount = 0;
                } else if (this.stage == 17) {
                    this.stage = 18;
                    this.frameCount = 0;
                } else if (this.stage == 18) {
                    this.stage = 20;
                    this.frameCount = 0;
                } else if (this.stage == 20) {
                    this.stage = 21;
                    this.frameCount = 0;
                } else if (this.stage == 21) {
                    this.stage = 22;
                    this.frameCount = 0;
                } else if (this.stage == 22) {
                    this.stage = 23;
                    this.frameCount = 0;
                } else if (this.stage == 23) {
                    this.stage = 24;
                    this.frameCount = 0;
                } else if (this.stage == 24) {
                    this.stage = 25;
                    this.frameCount = 0;
                }

                this.enterState(7);
                return;
            }

            if (this.tileMap[tileX][tileYFeet] == 13 || this.tileMap[tileX][tileYOpp] == 13) {
                if (this.stage == 6) {
                    this.stage = 7;
                    this.frameCount = 0;
                } else if (this.stage == 8) {
                    this.stage = 10;
                    this.frameCount = 0;
                } else if (this.stage == 13) {
                    this.stage = 15;
                    this.frameCount = 0;
                } else if (this.stage == 18) {
                    this.stage = 19;
                    this.frameCount = 0;
                } else if (this.stage == 23) {
                    this.stage = 12;
                    this.frameCount = 1;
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

    private void syncWithPlayer(Actor other) {
        if (!this.player.facingRight) {
            other.pose = 3;
            other.facingRight = true;
        }

        if (this.player.facingRight) {
            other.pose = 2;
            other.facingRight = false;
        }
    }
}
