import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean loaded = false;

    private String[] labels2 = null;
    private String[] aboutLines = null;

    private int stage = 0;
    private int frameCount = 0;
    private int score = 0;
    private int[] indices;
    private int[] values;
    private int mode;

    private boolean isGameOver;
    private boolean dirty;
    private boolean paused;
    private boolean paused2;

    private int elapsed;
    private int homeX;

    private String[] menuItems;
    private int cameraOffset;

    private int coins;
    private int coinGoal;

    private String[] extraLines;

    private Image background;
    private static Image[] images = null;

    private Image[] heroImages;
    private Image background2;
    private Image[] enemyImages;
    private Image[] itemImages;
    private Image mapImage;
    private Image bgImage;
    private Image frameImage;
    private Image[] cloudImages;
    private int[] cloudOffsets;
    private int effectIndex;
    private int phase;
    private int state;


    private static int nextScreen = -1;
    private static int frame = 0;
    private int screenMode;

    private static boolean actionHeld = false;
    private static boolean actionPressed = false;

    private int actorCount;
    private static int effectCount;

    private Actor player;
    private Actor[] actors;

    private int spriteCount;
    private int particleCount;
    private int bulletIndex;
    private int option;
    private String[] creditLines;
    private int hintIndex;
    private String[] labels;

    private static int[] savedStats = new int[9];

    private int linesPerPage;
    private boolean hasNextPage;

    private boolean altListActive;
    private int aboutPage;
    private int missCount;

    private int cameraX;
    private int cameraY;
    private boolean hasSave;
    private String[] helpLines;
    private int dialogStep;

    private static int[] levelScores = new int[12];
    private static int[] smsLimits = new int[]{4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    private void showMessage(int index, int line, int opt) {
        this.option = opt;
        if (nextScreen != 10) {
            loaded = true;
            this.effectIndex = index;
            extraLines = ImageLoader.wrapText(GameStrings.dialogueScripts[this.effectIndex][line], 208);
            frame = 0;
            coinGoal = 0;
            nextScreen = 10;
        }
    }

    private void setMode(int screen) {
        frame = 0;
        switch (screen) {
            case 11:
                loaded = false;
                break;

            case 14:
                spriteCount = 0;
                break;

            case 15:
                score = 0;
                menuItems = null;
                menuItems = ImageLoader.wrapText(GameStrings.creditsText[1], 230);
                break;

            case 17:
                loaded = true;
                break;

            case 18:
                menuItems = null;
                score = 0;
                break;

            case 21:
                mode = 40;
                break;

            case 22:
                mode = 40;
                break;

            case 26:
                mode = 10;
                break;

            default:
                break;
        }
        nextScreen = screen;
    }

    private void enterState(int newState) {
        state = newState;
        repaint();
        serviceRepaints();
        frame = 0;
        coins = 0;

        switch (newState) {
            case 0:
                background = ImageLoader.loadImage("/l0.png");
                return;

            case 1:
                repaint();
                serviceRepaints();
                labels2 = null;
                int controlScriptIndex = ImageLoader.randomInt(0, 11);
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[controlScriptIndex], 220);
                cameraX = 0;
                cameraY = 0;
                coins = 0;
                actorCount = 0;
                effectCount = 0;
                player = null;
                stage = -1;
                clearImages();
                clearImageCache();
                return;

            case 2:
                labels2 = null;
                aboutLines = null;
                frame = 0;
                homeX = 0;
                bulletIndex = 0;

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

                screenMode = 0;
                return;

            case 3:
                hasNextPage = false;
                labels2 = ImageLoader.wrapText("\u65b9\u5411\u952e\u4e0a\uff08\u6216\u80052\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u8df3\u8dc3,\u65b9\u5411\u952e\u4e0b\uff08\u6216\u80058\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u4e0b\u8e72,\u65b9\u5411\u952e\u5de6\uff08\u6216\u80054\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8,\u65b9\u5411\u952e\u53f3\uff08\u6216\u80056\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8,\u65b9\u5411\u952e\u4e2d\uff08\u6216\u80055\u952e\uff09\uff1a\u653b\u51fb/\u63a7\u5236\u7bb1\u5b50,\u53cc\u6309\u5de6\u53f3\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e4\u30016\uff1a\u5954\u8dd1,\u6570\u5b57\u952e1\u30013\uff1a\u5de6\u53f3\u8df3\u8dc3,*\u952e\uff1a\u4f7f\u7528\u53d8\u8eab,#\u952e\uff1a\u4f7f\u7528\u9053\u5177,\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355,\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u8c03\u51fa\u4e3b\u89d2\u5c5e\u6027",
                        220);
                if ((labels2.length - 1) / linesPerPage > 0) {
                    hasNextPage = true;
                    missCount = 0;
                } else {
                    hasNextPage = false;
                    missCount = 0;
                }
                images = null;
                return;

            case 4:
                altListActive = false;
                aboutLines = ImageLoader.wrapText("\u5f00\u53d1\u5546:\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u7535\u8bdd:\n555-0100\n\u4f20\u771f:\n555-0101\n\u90ae\u7bb1:\nservice@studio.example",
                        220);
                if ((aboutLines.length - 1) / linesPerPage > 0) {
                    altListActive = true;
                    aboutPage = 0;
                } else {
                    altListActive = false;
                    aboutPage = 0;
                }
                images = null;
                return;

            case 5:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                creditLines = null;
                coins = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                labels = null;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 6:
                nextScreen = 0;
                hintIndex = 0;
                phase = 0;
                return;

            case 7:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                creditLines = null;
                coins = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                hintIndex = 0;
                phase = 0;
                loaded = true;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 8:
                loaded = false;
                setMode(11);
                dirty = false;
                paused = true;
                paused2 = false;
                elapsed = 0;
                return;

            case 9:
                coins = 0;
                background = null;
                images = null;
                return;

            case 33:
                loaded = false;
                helpLines = null;
                helpLines = ImageLoader.wrapText(buildMessage(0), 208);
                if (levelScores[0] >= smsLimits[0]) {
                    dialogStep = 1;
                } else {
                    dialogStep = 0;
                }
                hasNextPage = false;
                missCount = 0;
                if ((helpLines.length - 1) / linesPerPage > 0) {
                    hasNextPage = true;
                    return;
                }
                hasNextPage = false;
                return;

            case 41:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                nextScreen = 0;
                creditLines = null;
                coins = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 42:
                nextScreen = 0;
                hintIndex = 0;
                phase = 0;
                return;

            case 43:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                nextScreen = 0;
                creditLines = null;
                coins = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 44:
                nextScreen = 0;
                hintIndex = 0;
                phase = 0;
                return;

            case 45:
                return;

            case 46:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                nextScreen = 0;
                creditLines = null;
                coins = 0;
                player = null;
                actorCount = 0;
                effectCount = 0;
                particleCount = 0;
                clearImages();
                clearImageCache();
                repaint();
                serviceRepaints();
                return;

            case 47:
                particleCount = 0;
                nextScreen = 0;
                hintIndex = 0;
                phase = 0;
                return;

            case 48:
                labels2 = null;
                labels2 = ImageLoader.wrapText(GameStrings.controlHints[ImageLoader.randomInt(0, 11)], 220);
                creditLines = null;
                coins = 0;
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
                nextScreen = 0;
                hintIndex = 0;
                phase = 0;
                labels = null;
                return;

            default:
                return;
        }
    }

    private void clearImages() {
        mapImage = null;
        itemImages = null;
        bgImage = null;
        frameImage = null;
        cloudImages = null;
        cloudOffsets = null;
        images = null;
        background2 = null;
        enemyImages = null;
        heroImages = null;
        System.gc();
    }

    // shows the next two dialogue lines once enough frames have passed
    private void advanceMessage(int limit) {
        if (actionHeld) {
            resetKeys();
            if (coinGoal + 1 >= extraLines.length - 1) {
                if (frame >= limit) {
                    resetKeys();
                    coinGoal = 0;
                    frame = 0;
                    hintIndex++;
                    nextScreen = 24;
                    return;
                }
            } else if (frame >= limit) {
                frame = 0;
                coinGoal += 2;
            }
        }
    }

    private void paintMenu(Graphics graphics, int x, int y) {
        if (effectIndex == 0) {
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
        } else if (effectIndex == 1) {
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
        } else if (effectIndex == 2) {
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
        graphics.drawString(GameStrings.speakerLabelsCopy[effectIndex], 16, y + 4, 0);
        graphics.setColor(16777215);
        if (coinGoal < extraLines.length - 1) {
            graphics.drawString(extraLines[coinGoal], 16, y + 4 + 22, 0);
            graphics.drawString(extraLines[coinGoal + 1], 16, y + 4 + 22 + 22, 0);
        } else {
            graphics.drawString(extraLines[coinGoal], 16, y + 4 + 22, 0);
        }
        loaded = false;
    }

    private void paintPanel(Graphics graphics, int x, int y) {
        graphics.setColor(2098180);
        graphics.fillRect(0, y, 240, 72);
        graphics.setColor(12488464);
        graphics.drawRect(1, y + 1, 238, 70);
        graphics.setColor(403771);
        graphics.fillRect(3, y + 3, 234, 66);
        graphics.setColor(16711680);
        graphics.drawString(GameStrings.speakerLabels[option], 16, y + 4, 0);
        graphics.setColor(16777215);
        if (coinGoal < extraLines.length - 1) {
            graphics.drawString(extraLines[coinGoal], 16, y + 4 + 22, 0);
            graphics.drawString(extraLines[coinGoal + 1], 16, y + 4 + 22 + 22, 0);
        } else {
            graphics.drawString(extraLines[coinGoal], 16, y + 4 + 22, 0);
        }
        loaded = false;
    }

    private void updateObjects() {
        if (nextScreen == 10 && !loaded) {
            advanceMessage(30);
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled) {
                actors[i].update();
            }
        }
    }

    private void updateAll() {
        if (nextScreen == 10 && !loaded) {
            advanceMessage(30);
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].enabled) {
                actors[i].update();
            }
        }
        if (hintIndex == 33) {
            cameraOffset = 0;
            stage = 0;
            enterState(5);
        }
        if (actionPressed) {
            resetKeys();
            cameraOffset = 0;
            stage = 0;
            enterState(5);
        }
    }

    private void saveStats() {
        savedStats[0] = player.posX;
        savedStats[1] = player.posY;
        savedStats[2] = player.maxSpeedX;
        savedStats[3] = player.maxHealth;
        savedStats[4] = player.hitDelay;
        savedStats[5] = player.spawnDelay;
        savedStats[6] = player.scoreValue;
        savedStats[7] = player.tier;
        savedStats[8] = 0;
    }

    private void restoreStats() {
        player.maxSpeedX = savedStats[2];
        player.maxHealth = savedStats[3];
        player.hitDelay = savedStats[4];
        player.spawnDelay = savedStats[5];
        player.scoreValue = savedStats[6];
        player.tier = (byte) savedStats[7];
    }

    protected final void hideNotify() {
        if (nextScreen == 11) {
            nextScreen = 16;
        }
        isGameOver = false;
        resetKeys();
    }
}
