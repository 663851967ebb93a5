import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

   private static boolean loaded = false;
   private String[] labels2 = null;

   private int state = 0;
   private int[] values;

   private boolean dirty;

   private boolean[] unlocked;
   private boolean[] achieved;

   private byte direction;

   private boolean paused;
   private int mapCols;
   private int mapHeight;
   private int tileWidth;
   private int tileHeight;
   private int phase;
   private static int nextScreen = -1;
   private static int pulse = 0;
   private static boolean actionPressed = false;

   private int actorCount;
   private static int effectCount;

   private Sprite player;
   private Sprite[] actors;
   private Item[] effects;

   private int hintIndex;

   private static int[] savedStats = new int[9];

   private int cameraX;
   private int cameraY;

   /**
    * Runs one frame of the scripted sequence of the given stage, then updates every actor
    * and each active effect.
    */
   private void runStage(int currentStage) {
      switch (currentStage) {
         case 0:
            if (phase == 0 && !paused) {
               if (player.x - player.homeX > 100) {
                  player.setFrameIndex(0);
                  if (hintIndex == 0) showMessage(0, 0, 4);
                  if (hintIndex == 1) showMessage(0, 1, 4);
                  if (hintIndex == 2) showMessage(0, 2, 2);
                  if (hintIndex == 3) {
                     phase = 1;
                     hintIndex = 0;
                     spawnActor(14, 0, 21, 17);
                  }
               } else {
                  player.setFrameIndex(2);
                  player.facingRight = true;
                  applyInput(0);
               }
            }
            if (phase == 1) {
               if (hintIndex == 0) {
                  if (!canScroll(0, false, false, false, 21 * tileWidth + cameraX, 17 * tileHeight + cameraY)) {
                     panCamera(false);
                  } else hintIndex = 1;
               }
               if (hintIndex == 1) {
                  if (scrollCamera(0, 3, 3, false, false, false)) {
                     if (!canScroll(0, true, false, false, player.x + cameraX, player.y + cameraY)) {
                        panCamera(true);
                     } else hintIndex = 2;
                  } else hintIndex = 2;
               }
               if (hintIndex == 2) showMessage(0, 3, 1);
               if (hintIndex == 3) {
                  hintIndex = 0;
                  phase = 2;
               }
               if (actionPressed) {
                  resetKeys();
                  phase = 1;
                  hintIndex = 0;
                  nextScreen = 24;
               }
            }
            if (phase == 2) {
               if (hintIndex == 0) {
                  if (player.x > 19 * tileWidth) {
                     player.setFrameIndex(0);
                     hintIndex = 1;
                  } else {
                     player.setFrameIndex(2);
                     player.facingRight = true;
                     applyInput(0);
                  }
               }
               if (hintIndex == 1) showMessage(0, 4, 1);
               if (hintIndex == 2) showMessage(1, 0, 0);
               if (hintIndex == 3) showMessage(0, 5, 4);
               if (hintIndex == 4) showMessage(1, 0, 0);
               if (hintIndex == 5) showMessage(0, 6, 2);
               if (hintIndex == 6) showMessage(1, 2, 1);
               if (hintIndex == 7) showMessage(0, 7, 3);
               if (hintIndex == 8) showMessage(0, 8, 3);
               if (hintIndex == 9) showMessage(1, 3, 1);
               if (hintIndex == 10) showMessage(0, 9, 4);
               if (hintIndex == 11) showMessage(0, 10, 4);
               if (hintIndex == 12) showMessage(0, 11, 1);
               if (hintIndex == 13) showMessage(1, 4, 2);
               if (hintIndex == 14) showMessage(0, 12, 1);
               if (hintIndex == 15) showMessage(1, 5, 1);
               if (hintIndex == 16) showMessage(0, 13, 1);
               if (hintIndex == 17) showMessage(1, 6, 1);
               if (hintIndex == 18) showMessage(1, 7, 1);
               if (hintIndex == 19) showMessage(1, 8, 1);
               if (hintIndex == 20) showMessage(0, 14, 4);
               if (hintIndex == 21) showMessage(1, 9, 1);
               if (hintIndex == 22) showMessage(0, 15, 2);
               if (hintIndex == 23) showMessage(1, 10, 2);
               if (hintIndex == 24) showMessage(0, 16, 2);
               if (hintIndex == 25) showMessage(1, 11, 2);
               if (hintIndex == 26) showMessage(1, 12, 2);
               if (hintIndex == 27) {
                  hintIndex = 0;
                  phase = 3;
                  spawnActor(15, 1, 30, 17);
                  spawnActor(1, 1, 33, 17);
                  spawnActor(2, 1, 34, 17);
                  spawnActor(4, 1, 35, 17);
                  nextScreen = 24;
               }
            }
            if (phase == 3) {
               if (hintIndex == 0) {
                  player.setFrameIndex(2);
                  player.move(0, player.facingRight, player.jumping, player.locked);
                  for (int i = 0; i < actorCount; i++) if (actors[i].kind == 14) {
                     actors[i].x += 4;
                     actors[i].setFrameIndex(2);
                     if (scrollCamera(0, 4, 3, true, false, false)) {
                        if (!canScroll(0, false, false, false, 29 * tileWidth + cameraX, player.y + cameraY)) {
                           panCamera(false);
                        } else {
                           hintIndex = 1;
                           actors[i].setFrameIndex(0);
                           player.setFrameIndex(0);
                        }
                     } else {
                        hintIndex = 1;
                        actors[i].setFrameIndex(0);
                        player.setFrameIndex(0);
                     }
                  }
               }
               if (hintIndex == 1) showMessage(1, 13, 2);
               if (hintIndex == 2) showMessage(2, 0, 0);
               if (hintIndex == 3) showMessage(2, 1, 2);
               if (hintIndex == 4) showMessage(0, 17, 4);
               if (hintIndex == 5) showMessage(2, 2, 2);
               if (hintIndex == 6) showMessage(2, 3, 1);
               if (hintIndex == 7) showMessage(0, 18, 1);
               if (hintIndex == 8) showMessage(0, 19, 1);
               if (hintIndex == 9) showMessage(2, 4, 1);
               if (hintIndex == 10) showMessage(0, 20, 2);
               if (hintIndex == 11) showMessage(2, 5, 3);
               if (hintIndex == 12) showMessage(0, 21, 4);
               if (hintIndex == 13) showMessage(0, 22, 4);
               if (hintIndex == 14) showMessage(2, 6, 2);
               if (hintIndex == 15) showMessage(2, 7, 3);
               if (hintIndex == 16) showMessage(2, 8, 3);
               if (hintIndex == 17) showMessage(0, 23, 2);
               if (hintIndex == 18) {
                  phase = 4;
                  hintIndex = 0;
                  player.homeX = player.x;
                  player.originY = player.y;
                  player.setFrameIndex(2);
                  nextScreen = 24;
               }
            }
            if (phase == 4) {
               if (hintIndex == 0) {
                  player.x += 4;
                  if (player.x - player.homeX > 12) {
                     player.setFrameIndex(0);
                     hintIndex = 1;
                  }
               }
               if (hintIndex == 1) showMessage(2, 9, 5);
               if (hintIndex == 2) showMessage(2, 10, 5);
               if (hintIndex == 3) {
                  for (int i = 0; i < actorCount; i++) if (actors[i].kind != 1 && actors[i].kind != 0) {
                     actors[i].x += 4;
                     actors[i].setFrameIndex(2);
                     if (actors[i].kind == 14) {
                        if (scrollCamera(0, 4, 3, true, false, false)) {
                           if (!canScroll(0, false, false, false, actors[i].x + cameraX, player.y + cameraY)) {
                              panCamera(false);
                           }
                        } else {
                           if (actors[i].x > mapCols * tileWidth + 20) hintIndex = 4;
                        }
                     }
                  }
               }
               if (hintIndex == 4) {
                  if (scrollCamera(0, 3, 3, false, false, false)) {
                     if (!canScroll(0, true, false, false, player.x + cameraX, player.y + cameraY)) {
                        panCamera(true);
                     } else hintIndex = 5;
                  } else hintIndex = 5;
               }
               if (hintIndex == 5) {
                  hintIndex = 0;
                  phase = 0;
                  dirty = true;
                  unlocked[0] = true;
                  nextScreen = 11;
               }
            }
            break;

         case 1:
            if (phase == 0 && !paused) {
               if (player.x - player.homeX > 68) {
                  player.setFrameIndex(0);
                  if (hintIndex == 0) showMessage(2, 11, 5);
                  if (hintIndex == 1) showMessage(0, 24, 2);
                  if (hintIndex == 2) showMessage(0, 25, 2);
                  if (hintIndex == 2) showMessage(2, 12, 5);
                  if (hintIndex == 3) showMessage(2, 13, 5);
                  if (hintIndex == 4) {
                     phase = 1;
                     hintIndex = 0;
                     player.homeX = player.x;
                     player.originY = player.y;
                  }
               } else {
                  player.setFrameIndex(2);
                  player.facingRight = true;
                  applyInput(0);
               }
            }
            if (phase == 1) {
               if (hintIndex == 0) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if ((player.x > actors[i].x - 40)) {
                           player.setFrameIndex(14);
                           hintIndex = 1;
                           player.homeX = player.x;
                           player.originY = player.y;
                        } else {
                           player.x += 8;
                           player.setFrameIndex(4);
                        }
                     }
                  }
               }
               if (hintIndex == 1) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if (player.frameIndex == 14 && player.animation.step == 0) {
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                        }
                        if (player.frameIndex == 14 && player.animation.step > 3) {
                           player.setFrameIndex(16);
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                        }
                        if (player.frameIndex == 16 && player.animation.step > 2) player.setFrameIndex(18);
                        if (player.frameIndex == 18) {
                           player.setFrameIndex(20);
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                        }
                        if (player.frameIndex == 20) {
                           if (player.x < (player.homeX + 10)) {
                              player.x += 4;
                              player.y -= 2;
                           } else {
                              actors[i].setFrameIndex(1);
                              hintIndex = 2;
                              player.homeX = player.x;
                              player.originY = player.y;
                           }
                        }
                     }
                  }
               }
               if (hintIndex == 2) {
                  if (player.frameIndex == 20) {
                     if (player.x < (player.homeX + 10)) {
                        player.x += 4;
                        player.y += 2;
                     } else {
                        hintIndex = 3;
                        player.setFrameIndex(22);
                     }
                  }
               }
               if (hintIndex == 3) {
                  player.x -= 8;
                  player.setFrameIndex(5);
                  if (player.x < 68) {
                     player.x = 68;
                     hintIndex = 4;
                     player.setFrameIndex(0);
                  }
               }
               if (hintIndex == 4) showMessage(2, 14, 4);
               if (hintIndex == 5) showMessage(2, 15, 4);
               if (hintIndex == 6) showMessage(0, 26, 2);
               if (hintIndex == 7) showMessage(0, 27, 4);
               if (hintIndex == 8) showMessage(2, 16, 3);
               if (hintIndex == 9) {
                  phase = 2;
                  hintIndex = 0;
               }
            }
            if (phase == 2) {
               if (hintIndex == 0) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if ((actors[i].x < player.x + 40)) {
                           player.setFrameIndex(14);
                           hintIndex = 1;
                           player.homeX = player.x;
                           player.originY = player.y;
                        } else {
                           actors[i].x -= 4;
                           actors[i].setFrameIndex(3);
                        }
                     }
                  }
               }
               if (hintIndex == 1) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if (player.frameIndex == 14 && player.animation.step == 0) {
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                        }
                        if (player.frameIndex == 14 && player.animation.step > 3) {
                           player.setFrameIndex(16);
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                        }
                        if (player.frameIndex == 16 && player.animation.step > 2) {
                           player.setFrameIndex(0);
                           hintIndex = 2;
                        }
                     }
                  }
               }
               if (hintIndex == 2) {
                  for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                     actors[i].x += 8;
                     actors[i].setFrameIndex(2);
                     if (actors[i].x > 176) {
                        actors[i].x = 176;
                        hintIndex = 3;
                        actors[i].setFrameIndex(1);
                     }
                  }
               }
               if (hintIndex == 3) showMessage(2, 17, 4);
               if (hintIndex == 4) showMessage(0, 28, 4);
               if (hintIndex == 5) showMessage(2, 18, 2);
               if (hintIndex == 6) showMessage(2, 19, 0);
               if (hintIndex == 7) {
                  showMessage(2, 20, 2);
                  for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) actors[i].setFrameIndex(15);
               }
               if (hintIndex == 8) {
                  player.setFrameIndex(1);
                  pulse = 0;
                  hintIndex = 9;
               }
               if (hintIndex == 9) if (pulse > 10) hintIndex = 10;
               if (hintIndex == 10) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                  actors[i].setFrameIndex(5);
                  hintIndex = 11;
               }
               if (hintIndex == 11) {
                  for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 15) && (actors[i].frameIndex == 5)) if (actors[i].animation.step == 5) {
                     spawnAnimatedActor(19, actors[i].x - 24, actors[i].y, -8, 0, 0);
                     player.setFrameIndex(8);
                     player.homeX = player.x;
                     player.originY = player.y;
                     hintIndex = 12;
                  }
               }
               if (hintIndex == 12) for (int i = 0; i < actorCount; i++) {
                  if (actors[i].kind == 15) actors[i].setFrameIndex(1);
                  if (actors[i].kind == 19) {
                     actors[i].x -= 4;
                     if (actors[i].x < -20) {
                        actors[i].enabled = false;
                        hintIndex = 13;
                     }
                     player.y -= 2;
                  }
               }
               if (hintIndex == 13) {
                  player.setFrameIndex(10);
                  player.y += 4;
                  if (player.y >= player.originY) {
                     player.y = player.originY;
                     hintIndex = 14;
                     player.setFrameIndex(0);
                  }
               }
               if (hintIndex == 14) {
                  phase = 3;
                  hintIndex = 0;
               }
            }
            if (phase == 3) {
               if (hintIndex == 0) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if ((player.x > actors[i].x - 40)) {
                           player.setFrameIndex(14);
                           hintIndex = 1;
                           player.homeX = player.x;
                           player.originY = player.y;
                        } else {
                           player.x += 8;
                           player.setFrameIndex(4);
                        }
                     }
                  }
               }
               if (hintIndex == 1) {
                  for (int i = 0; i < actorCount; i++) {
                     if (actors[i].kind == 15) {
                        if (player.frameIndex == 14 && player.animation.step == 0) {
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                           actors[i].x += 2;
                        }
                        if (player.frameIndex == 14 && player.animation.step > 3) {
                           player.setFrameIndex(16);
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                           actors[i].x += 2;
                        }
                        if (player.frameIndex == 16 && player.animation.step > 2) player.setFrameIndex(18);
                        if (player.frameIndex == 18) {
                           player.setFrameIndex(20);
                           spawnSpriteEffect(actors[i].x, actors[i].y - (actors[i].h >> 1), 0);
                           actors[i].setFrameIndex(7);
                           actors[i].x += 2;
                        }
                        if (player.frameIndex == 20) {
                           if (player.x < (player.homeX + 10)) {
                              player.x += 4;
                              player.y -= 2;
                           } else {
                              actors[i].setFrameIndex(1);
                              hintIndex = 2;
                              player.homeX = player.x;
                              player.originY = player.y;
                           }
                        }
                     }
                  }
               }
               if (hintIndex == 2) {
                  if (player.frameIndex == 20) {
                     if (player.x < (player.homeX + 10)) {
                        player.x += 4;
                        player.y += 2;
                     } else {
                        hintIndex = 3;
                        player.setFrameIndex(22);
                     }
                  }
               }
               if (hintIndex == 3) {
                  player.x -= 8;
                  player.setFrameIndex(5);
                  if (player.x < 68) {
                     player.x = 68;
                     hintIndex = 4;
                     player.setFrameIndex(0);
                  }
               }
               if (hintIndex == 4) showMessage(2, 21, 5);
               if (hintIndex == 5) showMessage(0, 29, 2);
               if (hintIndex == 6) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                  spawnItem(36, actors[i].x / 16, actors[i].y / 16);
                  actors[i].setFrameIndex(0);
                  player.setFrameIndex(2);
                  hintIndex = 7;
               }
               if (hintIndex == 7) {
                  for (int i = 0; i < actorCount; i++) if (actors[i].kind == 15) {
                     actors[i].setFrameIndex(2);
                     actors[i].x += 6;
                     if (player.x >= 176) player.setFrameIndex(0);
                     else applyInput(0);
                     if (actors[i].x > ((mapCols + 1) * tileWidth)) {
                        actors[i].enabled = false;
                        hintIndex = 8;
                     }
                  }
               }
               if (hintIndex == 8) for (int i = 0; i < effectCount; i++) if (effects[i].kind == 36) {
                  effects[i].alive = false;
                  player.setFrameIndex(36);
                  hintIndex = 9;
               }
               if ((hintIndex == 9) && (player.frameIndex == 36)) if (player.isAtEnd()) {
                  player.tier = 1;
                  achieved[0] = true;
                  direction = 1;
                  player.applyKindStats(0);
                  player.setFrameIndex(42);
                  hintIndex = 10;
               }
               if (hintIndex == 10) showMessage(0, 30, 4);
               if (hintIndex == 11) showMessage(0, 31, 2);
               if (hintIndex == 12) showMessage(0, 32, 2);
               if (hintIndex == 13) {
                  spawnActor(1, 1, 24, 11);
                  spawnItem(39, 26, 11);
                  player.setFrameIndex(38);
                  player.y = 176;
                  hintIndex = 14;
               }
               if (hintIndex == 14) {
                  if (player.x >= 352) {
                     player.setFrameIndex(42);
                     hintIndex = 15;
                  } else applyInput(0);
               }
               if (hintIndex == 15) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 1) {
                  player.setFrameIndex(44);
                  actors[i].setFrameIndex(7);
                  hintIndex = 16;
               }
               if ((hintIndex == 16) && (player.frameIndex == 44)) if (player.isAtEnd()) for (int i = 0; i < actorCount; i++) if (actors[i].kind == 1) {
                  actors[i].setFrameIndex(5);
                  hintIndex = 17;
               }
               if (hintIndex == 17) {
                  for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 1) && (actors[i].frameIndex == 5)) if (actors[i].isAtEnd()) {
                     player.setFrameIndex(44);
                     actors[i].setFrameIndex(7);
                     hintIndex = 18;
                  }
               }
               if ((hintIndex == 18) && (player.frameIndex == 44)) if (player.isAtEnd()) for (int i = 0; i < actorCount; i++) {
                  if (actors[i].kind == 1) actors[i].setFrameIndex(1);
                  if (actors[i].kind == 9) {
                     actors[i].setFrameIndex(1);
                     hintIndex = 19;
                  }
               }
               if (hintIndex == 19) {
                  for (int i = 0; i < actorCount; i++) if ((actors[i].kind == 9) && (actors[i].frameIndex == 1)) if (actors[i].isAtEnd()) {
                     actors[i].enabled = false;
                     player.setFrameIndex(40);
                     hintIndex = 20;
                  }
               }
               if (hintIndex == 20) {
                  player.y += 8;
                  if (player.y > (mapHeight * tileHeight)) {
                     hintIndex = 0;
                     phase = 0;
                     savedStats[2] = player.maxSpeedX;
                     savedStats[3] = player.maxHealth;
                     savedStats[4] = player.hitDelay;
                     savedStats[5] = player.spawnDelay;
                     savedStats[6] = player.scoreValue;
                     savedStats[7] = player.tier;
                     dirty = true;
                     unlocked[1] = true;
                     nextScreen = 11;
                  }
               }
            }
            break;

         case 2:
            if (phase == 0) {
               if (hintIndex == 0) {
                  player.y += 4;
                  if (player.y >= 288) {
                     player.y = 288;
                     hintIndex = 1;
                  }
               }
               if (hintIndex == 1) showMessage(0, 33, 4);
               if (hintIndex == 2) showMessage(0, 34, 2);
               if (hintIndex == 3) {
                  hintIndex = 0;
                  phase = 0;
                  savedStats[2] = player.maxSpeedX;
                  savedStats[3] = player.maxHealth;
                  savedStats[4] = player.hitDelay;
                  savedStats[5] = player.spawnDelay;
                  savedStats[6] = player.scoreValue;
                  savedStats[7] = player.tier;
                  dirty = true;
                  unlocked[2] = true;
                  nextScreen = 11;
               }
            }
            break;

         case 3:
            if (hintIndex == 0) showMessage(0, 35, 1);
            if (hintIndex == 1) {
               hintIndex = 0;
               phase = 0;
               savedStats[2] = player.maxSpeedX;
               savedStats[3] = player.maxHealth;
               savedStats[4] = player.hitDelay;
               savedStats[5] = player.spawnDelay;
               savedStats[6] = player.scoreValue;
               savedStats[7] = player.tier;
               dirty = true;
               unlocked[3] = true;
               nextScreen = 11;
            }
            break;
      }

      // Advance every actor and each active effect for this frame.
      for (int i = 0; i < actorCount; i++) actors[i].update();
      for (int i = 0; i < effectCount; i++) if (effects[i] != null) if (effects[i].alive) effects[i].update();
   }

}
