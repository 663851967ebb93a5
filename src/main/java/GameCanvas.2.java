import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas implements Runnable {
  private int panelHeight = 128;
  private static boolean introBusy = false;
  private String[] textLines = null;
  private String[] aboutLines = null;
  private int auxCounter = 0;
  private int scrollOffset = 0;
  private int introPhase;
  private boolean hintOn;
  private int pauseSelection;
  private boolean stateFlag;
  private boolean[] formUnlocked;
  private byte currentForm;
  private boolean wipeActive;
  private int wipeStep;
  private int titleOffset;
  private boolean noticeActive;
  private boolean gotEggForm;
  private boolean gotGrasshopperForm;
  private boolean gotRedPotion;
  private boolean gotBluePotion;
  private byte statusIcon;
  private String[] scrollLines;
  private int menuChoiceIndex;
  private boolean menuFlag;
  private int loadProgress;
  private int auxValue;
  private String[] extraLines;
  private int auxIndex;
  private Image splashImage;
  private static Image[] introImages = null;
  private Image[] hudImages;
  private Image[] extraImages;
  private Image mapImage;
  public static Font gameFont;
  private int screenState;
  private static int overlayState = -1;
  private static int frameCounter = 0;
  private int introStep;
  private int actorCount;
  private static int objectCount;
  private Actor player;
  private Actor[] actors;
  private SceneObject[] objects;
  private int introReveal;
  private int hintId;
  private int linesPerPage;
  private boolean helpPaged;
  private boolean aboutPaged;
  private int aboutPage;
  private int helpPage;
  private int cameraX;
  private int cameraY;
  private boolean hasSave;
  private String[] unlockLines;
  private int unlockState;

  protected final void paint(Graphics g) {
    g.setFont(gameFont);
    switch (screenState) {
      case 0: // Splash screen: white for the first frames, then black behind the splash image.
        if (frameCounter > 20) {
          g.setColor(0x000000);
        } else {
          g.setColor(0xFFFFFF);
        }
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, 3);
        break;
      case 1: // Loading screen: tips with a progress bar along the bottom edge.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("游戏秘笈：", 120, 30, 17);
        if (textLines != null) {
          for (int i = 0; i < textLines.length; i++) {
            g.drawString(textLines[i], 120, 22 + i * 22 + 40, 17);
          }
        }
        g.setColor(0xffffff);
        g.fillRect(0, 319, 240, 1);
        g.setClip(0, 319, 240 * loadProgress / 10, 1);
        g.setColor(0x0000ff);
        g.fillRect(0, 319, 240, 1);
        ImageLoader.flush(g);
        break;
      case 2: // Title screen: intro image opens from the middle, then the menu slides up.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        if (introPhase == 0) {
          introBusy = true;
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
            titleOffset += 20;
            g.drawImage(introImages[0], 120, 270 - titleOffset, 17);
            if (titleOffset >= 224) {
              titleOffset = 224;
            }
            if (titleOffset == 224) {
              if (introStep == 1) {
                introBusy = false;
              }
              introStep++;
              if (introStep >= 2) {
                introStep = 2;
              }
              if (introStep == 2) {
                g.drawImage(introImages[3], 120, 260, 3);
                if (frameCounter / 2 % 2 == 0) {
                  drawClippedImage(g, introImages[2], (240 - introImages[3].getWidth()) / 2 - 13, 253, 13, 11, 0, 0, 20);
                  drawClippedImage(g, introImages[2], (240 + introImages[3].getWidth()) / 2, 253, 13, 11, 13, 0, 20);
                }
                if (frameCounter / 2 % 2 == 1) {
                  drawClippedImage(g, introImages[2], (240 - introImages[3].getWidth()) / 2 - 13 - 3, 253, 13, 11, 0, 0, 20);
                  drawClippedImage(g, introImages[2], (240 + introImages[3].getWidth()) / 2 + 3, 253, 13, 11, 13, 0, 20);
                }
                ImageLoader.flush(g);
                if (hasSave == false) {
                  GameStrings.mainMenuOptions[1] = "没有存档";
                } else {
                  GameStrings.mainMenuOptions[1] = "继续游戏";
                }
                g.setColor(255, 255, 255);
                g.drawString(GameStrings.mainMenuOptions[menuChoiceIndex], 120, 252, 17);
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
        if (textLines != null) {
          if (helpPage < textLines.length / linesPerPage) {
            for (int i = 0 + helpPage * linesPerPage; i < 0 + helpPage * linesPerPage + linesPerPage; i++) {
              g.drawString(textLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
            }
          } else {
            for (int i = 0 + helpPage * linesPerPage; i < 0 + helpPage * linesPerPage + textLines.length % linesPerPage; i++) {
              g.drawString(textLines[i], 120, 22 + (i - helpPage * linesPerPage) * 22, 17);
            }
          }
        }
        if (helpPaged) { // Page-turn hint.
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
            for (int i = 0 + aboutPage * linesPerPage; i < 0 + aboutPage * linesPerPage + linesPerPage; i++) {
              g.drawString(aboutLines[i], 10, 42 + (i - aboutPage * linesPerPage) * 22, 0);
            }
          } else {
            for (int i = 0 + aboutPage * linesPerPage; i < 0 + aboutPage * linesPerPage + aboutLines.length % linesPerPage; i++) {
              g.drawString(aboutLines[i], 10, 42 + (i - aboutPage * linesPerPage) * 22, 0);
            }
          }
        }
        if (aboutPaged) {
          g.setColor(0xffffff);
          g.drawString("翻页", 10, 298, 0);
        }
        g.setColor(0xffffff);
        g.drawString("返回", 230, 298, 24);
        break;
      case 5:
      case 48:
        drawCheatScreen(g);
        break;
      case 6: // Story scene over the map, with a skip hint and the dialog panel.
        drawGame(g);
        ImageLoader.flush(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 270, 240, 50);
        g.setColor(0xff0000);
        g.drawString("按0键跳过", 120, 298, 17);
        if (overlayState == 10) {
          g.setClip(0, 0, 240, 320);
          paintPanel(g, 0, 88);
        }
        ImageLoader.flush(g);
        break;
      case 7:
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("游戏秘笈：", 120, 30, 17);
        if (textLines != null) {
          for (int i = 0; i < textLines.length; i++) {
            g.drawString(textLines[i], 120, 22 + i * 22 + 40, 17);
          }
        }
        g.setColor(0xffffff);
        g.fillRect(0, 319, 240, 1);
        g.setClip(0, 319, 240 * loadProgress / 10, 1);
        g.setColor(0x0000ff);
        g.fillRect(0, 319, 240, 1);
        ImageLoader.flush(g);
        break;
      case 8: // In-game: map, sprites, HUD and overlays.
        try {
          g.setColor(0x000000);
          g.fillRect(0, 0, 240, 320);
          ImageLoader.flush(g);
          drawGame(g);
          for (int i = 0; i < objectCount; i++) {
            if (objects[i] == null || objects[i].visible != true || (objects[i].kind == 20 || objects[i].kind == 21)) {
              continue;
            }
            objects[i].draw(g, cameraX, cameraY);
          }
          for (int i = 0; i < actorCount; i++) {
            if (actors[i] == null || actors[i].alive != true || actors[i].actorType == 0 || actors[i].actorType == 16 || actors[i].actorType == 17 || actors[i].actorType == 18) {
              continue;
            }
            actors[i].draw(g, cameraX, cameraY);
          }
          // The player blinks while hurt: drawn only every third frame.
          if (player.blinking == false) {
            player.draw(g, cameraX, cameraY);
          } else if (player.blinking == true && player.blinkTimer % 3 == 0) {
            player.draw(g, cameraX, cameraY);
          }
          ImageLoader.flush(g);
          for (int i = 0; i < objectCount; i++) {
            if (objects[i] == null || objects[i].visible != true || (objects[i].kind != 20 && objects[i].kind != 21)) {
              continue;
            }
            objects[i].draw(g, cameraX, cameraY);
          }
          ImageLoader.flush(g);
          if (statusIcon == 0) {
            g.drawImage(hudImages[16], 96, 0, 0);
          } else if (statusIcon == 1) {
            g.drawImage(hudImages[18], 96, 0, 0);
          } else if (statusIcon == 2) {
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
          ImageLoader.flush(g);
          g.drawImage(hudImages[0], 0, 0, 0);
          g.drawImage(hudImages[2], 38, 2, 0);
          g.drawImage(hudImages[1], 41, 5, 0);
          g.setClip(38, 2, 58 * player.maxSpeedX / player.maxHealth, 13);
          g.drawImage(hudImages[2], 38, 2, 0);
          ImageLoader.flush(g);
          g.drawImage(hudImages[7], 63, 5, 0);
          ImageLoader.drawNumber(g, new StringBuffer().append(player.maxSpeedX).toString(), hudImages[8], 62, 5, 24);
          ImageLoader.drawNumber(g, new StringBuffer().append(player.maxHealth).toString(), hudImages[8], 70, 5, 20);
          g.drawImage(hudImages[3], 38, 19, 0);
          g.drawImage(hudImages[1], 41, 22, 0);
          g.setClip(38, 19, 58 * player.hitDelay / player.spawnDelay, 13);
          g.drawImage(hudImages[3], 38, 19, 0);
          ImageLoader.flush(g);
          g.drawImage(hudImages[9], 63, 22, 0);
          ImageLoader.drawNumber(g, new StringBuffer().append(player.hitDelay).toString(), hudImages[10], 62, 22, 24);
          ImageLoader.drawNumber(g, new StringBuffer().append(player.spawnDelay).toString(), hudImages[10], 70, 22, 20);
          ImageLoader.flush(g);
          g.drawImage(hudImages[4], 163, 2, 0);
          g.drawImage(hudImages[5], 178, 5, 0);
          ImageLoader.drawNumber(g, new StringBuffer().append(player.scoreValue).toString(), hudImages[6], 238, 1, 24);
          if (overlayState == 16) {
            for (int i = 0; i < GameStrings.pauseMenuOptions.length; i++) {
              g.setColor(0xFFFFFF);
              if (i != pauseSelection) {
                g.drawString(GameStrings.pauseMenuOptions[i], 120 + 1, (320 - panelHeight) / 2 + 4 + i * 21 + 1, 17);
              }
            }
            ImageLoader.drawText(g, GameStrings.pauseMenuOptions[pauseSelection], 120, (320 - panelHeight) / 2 + 4 + 21 * pauseSelection, 0, 0xFFFF00, 17);
          }
          if (overlayState == 20) {
            int i = 46;
            int j = 23;
            g.drawImage(hudImages[11], 23, 46, 0);
            g.drawImage(hudImages[12], 23 + 63, 46 + 17, 0);
            g.drawImage(hudImages[0], 23 + 68, 46 + 22, 0);
            g.drawImage(hudImages[2], 23 + 106, 46 + 24, 0);
            g.drawImage(hudImages[1], 23 + 109, 46 + 27, 0);
            g.setClip(23 + 106, 46 + 24, 58 * player.maxSpeedX / player.maxHealth, 13);
            g.drawImage(hudImages[2], 23 + 106, 46 + 24, 0);
            ImageLoader.flush(g);
            g.drawImage(hudImages[7], 23 + 131, 46 + 27, 0);
            ImageLoader.drawNumber(g, new StringBuffer().append(player.maxSpeedX).toString(), hudImages[8], 23 + 130, 46 + 27, 24);
            ImageLoader.drawNumber(g, new StringBuffer().append(player.maxHealth).toString(), hudImages[8], 23 + 138, 46 + 27, 20);
            g.drawImage(hudImages[3], 23 + 106, 46 + 41, 0);
            g.drawImage(hudImages[1], 23 + 109, 46 + 44, 0);
            g.setClip(23 + 104, 46 + 41, 58 * player.hitDelay / player.spawnDelay, 13);
            g.drawImage(hudImages[3], 23 + 106, 46 + 41, 0);
            ImageLoader.flush(g);
            g.drawImage(hudImages[9], 23 + 131, 46 + 44, 0);
            ImageLoader.drawNumber(g, new StringBuffer().append(player.hitDelay).toString(), hudImages[10], 23 + 130, 46 + 44, 24);
            ImageLoader.drawNumber(g, new StringBuffer().append(player.spawnDelay).toString(), hudImages[10], 23 + 138, 46 + 44, 20);
            ImageLoader.flush(g);
            g.drawImage(hudImages[4], 23 + 69, 46 + 64, 0);
            g.drawImage(hudImages[5], 23 + 85, 46 + 67, 0);
            ImageLoader.drawNumber(g, new StringBuffer().append(player.scoreValue).toString(), hudImages[8], 23 + 103, 46 + 67, 24);
            g.setClip(53, 76, 35, 22);
            g.drawImage(hudImages[13], 53, 76, 0);
            ImageLoader.flush(g);
            g.drawImage(hudImages[15], 23 + 72, 46 + 85, 0);
            if (statusIcon == 0) {
              g.drawImage(hudImages[16], 23 + 108, 46 + 78, 0);
            } else if (statusIcon == 1) {
              g.drawImage(hudImages[18], 23 + 108, 46 + 78, 0);
            } else if (statusIcon == 2) {
              g.drawImage(hudImages[19], 23 + 108, 46 + 78, 0);
            }
            if (formUnlocked[0] == true) {
              g.setClip(23 + 71, 46 + 112, hudImages[20].getWidth() >> 1, hudImages[20].getHeight());
              if (currentForm == 1) {
                g.drawImage(hudImages[20], 23 + 71, 46 + 112, 0);
                ImageLoader.flush(g);
                g.drawImage(hudImages[23], 23 + 71, 46 + 142, 0);
              } else {
                g.drawImage(hudImages[20], 23 + 71 - (hudImages[20].getWidth() >> 1), 46 + 112, 0);
              }
            } else {
              ImageLoader.flush(g);
              g.drawImage(hudImages[17], 23 + 71, 46 + 112, 0);
            }
            if (formUnlocked[1] == true) {
              g.setClip(23 + 103, 46 + 112, hudImages[21].getWidth() >> 1, hudImages[21].getHeight());
              if (currentForm == 2) {
                g.drawImage(hudImages[21], 23 + 103, 46 + 112, 0);
                ImageLoader.flush(g);
                g.drawImage(hudImages[24], 23 + 71, 46 + 142, 0);
              } else {
                g.drawImage(hudImages[21], 23 + 103 - (hudImages[21].getWidth() >> 1), 46 + 112, 0);
              }
            } else {
              ImageLoader.flush(g);
              g.drawImage(hudImages[17], 23 + 103, 46 + 112, 0);
            }
            if (formUnlocked[2] == true) {
              g.setClip(23 + 136, 46 + 112, hudImages[22].getWidth() >> 1, hudImages[22].getHeight());
              if (currentForm == 3) {
                g.drawImage(hudImages[22], 23 + 136, 46 + 112, 0);
                ImageLoader.flush(g);
                g.drawImage(hudImages[25], 23 + 71, 46 + 142, 0);
              } else {
                g.drawImage(hudImages[22], 23 + 136 - (hudImages[22].getWidth() >> 1), 46 + 112, 0);
              }
            } else {
              ImageLoader.flush(g);
              g.drawImage(hudImages[17], 23 + 136, 46 + 112, 0);
            }
            ImageLoader.flush(g);
            g.setColor(0x000000);
            g.drawLine(23 + 71, 46 + 142, 23 + 165, 46 + 142);
            g.drawLine(23 + 71, 46 + 199, 23 + 165, 46 + 199);
            g.drawLine(23 + 71, 46 + 142, 23 + 71, 46 + 199);
            g.drawLine(23 + 165, 46 + 142, 23 + 165, 46 + 199);
          }
          if (overlayState == 21) {
            ImageLoader.flush(g);
            g.setColor(0xffffff);
            g.drawString("游戏失败", 120, 152, 17);
          }
          if (overlayState == 22) {
            g.setColor(0xffffff);
            g.drawString("游戏胜利", 120, 152, 17);
          }
          if (overlayState == 17) {
            ImageLoader.drawText(g, "等级提升", player.startY, player.hitCount - 70, 0xff7e00, 0xffe400, 17);
          }
          if (overlayState == 10) {
            g.setClip(0, 0, 240, 320);
            paintMenu(g, 0, 248);
          }
          if (overlayState == 15) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setClip(0, 22, 240, 276);
            for (int i = 0; i < scrollLines.length; i++) {
              g.setColor(0xffffff);
              g.drawString(scrollLines[i], 0, (320 - panelHeight) / 2 + 10 + i * 22 + scrollOffset, 0);
            }
            ImageLoader.flush(g);
          }
          if (overlayState == 14) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            if (hintOn == true) {
              g.drawString(new StringBuffer(String.valueOf(GameStrings.hintLabels[0])).append("开").toString(), 120, 119, 17);
            } else {
              g.drawString(new StringBuffer(String.valueOf(GameStrings.hintLabels[0])).append("关").toString(), 120, 119, 17);
            }
          }
          if (overlayState == 27) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("是否存档？", 120, 160, 17);
            g.drawString("是", 10, 300, 20);
            g.drawString("否", 230, 300, 24);
          }
          if (noticeActive == true) {
            if (gotEggForm == true) {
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
            if (gotGrasshopperForm == true) {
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
            if (gotRedPotion == true) {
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
            if (gotBluePotion == true) {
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
              gotEggForm = false;
              gotRedPotion = false;
              gotGrasshopperForm = false;
              gotBluePotion = false;
            }
          }
          if (wipeActive == true) {
            ImageLoader.flush(g);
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
        drawCheatScreen(g);
        break;
      case 47:
        drawIntro(g);
        break;
      case 45:
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        if (hintOn == true) {
          g.drawString(new StringBuffer(String.valueOf(GameStrings.hintLabels[0])).append("开").toString(), 120, 119, 17);
        } else {
          g.drawString(new StringBuffer(String.valueOf(GameStrings.hintLabels[0])).append("关").toString(), 120, 119, 17);
        }
        break;
      case 42:
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(mapImage, 0, 0, 0);
        g.setColor(0xff0000);
        g.drawString("按0键跳过", 120, 298, 17);
        if (overlayState == 10) {
          g.setClip(0, 0, 240, 320);
          paintMenu(g, 0, 124);
        }
        break;
      case 44:
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        if (mapImage == null) {
          mapImage = ImageLoader.loadImage("/other/mapsl.png");
        }
        g.drawImage(mapImage, 0, 0, 0);
        g.setColor(0xff0000);
        g.drawString("按0键跳过", 120, 298, 17);
        if (overlayState == 10) {
          g.setClip(0, 0, 240, 320);
          paintMenu(g, 0, 124);
        }
        break;
      case 49: // Hint overlay popups.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        drawGame(g);
        ImageLoader.flush(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 270, 240, 50);
        if (hintId == 1 || hintId == 3 || hintId == 14 || hintId == 23 || hintId == 26 || hintId == 30 || hintId == 32) {
          g.setColor(0x000000);
          g.fillRect(0, 0, 240, 320);
          g.setColor(0xffffff);
        }
        g.setColor(0xff0000);
        g.drawString("按0键跳过", 120, 298, 17);
        if (overlayState == 10) {
          g.setClip(0, 0, 240, 320);
          paintPanel(g, 0, 64);
        }
        ImageLoader.flush(g);
        break;
      case 33: // Unlock dialog: paged text, then a success or failure notice.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        if (unlockState == 0) {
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
          if (helpPaged) {
            g.setColor(0xffffff);
            g.drawString("^", 120, 4, 17);
            g.drawString("v", 120, 285, 17);
          }
          g.drawString("确定", 24, 298, 0);
          g.drawString("取消", 196, 298, 0);
        }
        if (unlockState == 1) {
          g.setColor(0xffffff);
          g.drawString("unlock.example破解开启", 120, 140, 17);
          g.setColor(0xffffff);
          g.drawString("确定", 24, 298, 0);
        }
        if (unlockState == 2) {
          g.setColor(0xffffff);
          g.drawString("开启失败", 120, 140, 17);
          g.setColor(0xffffff);
          g.drawString("确定", 24, 298, 0);
        }
        break;
      default:
        break;
    }
    ImageLoader.flush(g);
  }
}
