import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
	private static boolean loaded = false;
	private String[] labels = null;
	private int stage = 0;
	private int frameCount = 0;
	private int score = 0;
	private int lives = 0;
	private int playerRow = 0;
	private int mode;
	private boolean isSoundOn;
	private boolean dialogOpen;
	private boolean isGameOver;
	private boolean[] unlocked;
	private boolean[] achieved;
	private int homeX;
	private boolean bonusActive;
	private boolean hasGravity;
	private byte difficulty;
	private int cursor;
	private int mapCols;
	private int mapHeight;
	private byte[][] tileMap;
	private Image background;
	private static Image[] images = null;
	private Image[] heroImages;
	private Image background2;
	private Image[] enemyImages;
	private Image bgImage;
	private Image frameImage;
	private Image[] cloudImages;
	private int[] cloudOffsets;
	private static int nextScreen = -1;
	private int actorCount;
	private Actor player;
	private Actor[] actors;
	private ActorTemplate[] actorTemplates;
	private Item[] effects;
	private int animTimer;
	private int attackTimer;
	private boolean attacking;
	private int guardTimer;
	private boolean guarding;
	private int comboCount;
	private int cameraX;
	private int cameraY;
	private Player midiPlayer;

	private void loadStage() {
		try {
			if (isGameOver) {
				stopMusic();
			}
			midiPlayer = null;
			playMusic(stage);

			nextScreen = 11;
			cursor = 0;
			animTimer = 0;
			attackTimer = 0;
			attacking = false;
			guardTimer = 0;
			guarding = false;
			advanceFrame();
			comboCount = 0;

			advanceFrame();
			for (int i = 0; i < actors.length; ++i) {
				actors[i] = null;
			}

			advanceFrame();
			for (int i = 0; i < actorTemplates.length; ++i) {
				actorTemplates[i] = null;
			}

			for (int i = 0; i < effects.length; ++i) {
				effects[i] = null;
			}
			advanceFrame();

			heroImages = new Image[26];
			if (heroImages[0] == null) {
				heroImages[0] = ImageLoader.load("/ui/rolehead.png");
			}
			if (heroImages[1] == null) {
				heroImages[1] = ImageLoader.load("/ui/p.png");
			}
			if (heroImages[2] == null) {
				heroImages[2] = ImageLoader.load("/ui/hp.png");
			}
			if (heroImages[3] == null) {
				heroImages[3] = ImageLoader.load("/ui/mp.png");
			}
			if (heroImages[4] == null) {
				heroImages[4] = ImageLoader.load("/ui/money.png");
			}
			if (heroImages[5] == null) {
				heroImages[5] = ImageLoader.load("/ui/x.png");
			}
			if (heroImages[6] == null) {
				heroImages[6] = ImageLoader.load("/ui/moneynum.png");
			}
			if (heroImages[7] == null) {
				heroImages[7] = ImageLoader.load("/ui/zi0_0.png");
			}
			if (heroImages[8] == null) {
				heroImages[8] = ImageLoader.load("/ui/zi0.png");
			}
			if (heroImages[9] == null) {
				heroImages[9] = ImageLoader.load("/ui/zi1_0.png");
			}
			if (heroImages[10] == null) {
				heroImages[10] = ImageLoader.load("/ui/zi1.png");
			}
			if (heroImages[11] == null) {
				heroImages[11] = ImageLoader.load("/ui/menub0.png");
			}
			if (heroImages[12] == null) {
				heroImages[12] = ImageLoader.load("/ui/menub1.png");
			}
			if (heroImages[13] == null) {
				heroImages[13] = ImageLoader.load("/ui/zi2.png");
			}
			if (heroImages[14] == null) {
				heroImages[14] = ImageLoader.load("/ui/zi3.png");
			}
			if (heroImages[15] == null) {
				heroImages[15] = ImageLoader.load("/ui/zi4.png");
			}
			if (heroImages[16] == null) {
				heroImages[16] = ImageLoader.load("/ui/roll.png");
			}
			if (heroImages[17] == null) {
				heroImages[17] = ImageLoader.load("/ui/unlock.png");
			}
			if (heroImages[18] == null) {
				heroImages[18] = ImageLoader.load("/ui/juezi.png");
			}
			if (heroImages[19] == null) {
				heroImages[19] = ImageLoader.load("/ui/watermelon.png");
			}
			if (heroImages[20] == null) {
				heroImages[20] = ImageLoader.load("/ui/panda.png");
			}
			if (heroImages[21] == null) {
				heroImages[21] = ImageLoader.load("/ui/ball.png");
			}
			if (heroImages[22] == null) {
				heroImages[22] = ImageLoader.load("/ui/fly.png");
			}
			if (heroImages[23] == null) {
				heroImages[23] = ImageLoader.load("/ui/0.png");
			}
			if (heroImages[24] == null) {
				heroImages[24] = ImageLoader.load("/ui/1.png");
			}
			if (heroImages[25] == null) {
				heroImages[25] = ImageLoader.load("/ui/2.png");
			}
			enemyImages = new Image[10];
			if (enemyImages[0] == null) {
				enemyImages[0] = ImageLoader.load("/map/tree.png");
			}
			if (enemyImages[1] == null) {
				enemyImages[1] = ImageLoader.load("/other/bigredjewel.png");
			}
			if (enemyImages[2] == null) {
				enemyImages[2] = ImageLoader.load("/other/bigbluejewel.png");
			}
			if (enemyImages[3] == null) {
				enemyImages[3] = ImageLoader.load("/other/redh.png");
			}
			if (enemyImages[4] == null) {
				enemyImages[4] = ImageLoader.load("/other/redm.png");
			}
			if (enemyImages[5] == null) {
				enemyImages[5] = ImageLoader.load("/other/save.png");
			}
			if (enemyImages[6] == null) {
				enemyImages[6] = ImageLoader.load("/other/p.png");
			}
			if (enemyImages[7] == null) {
				enemyImages[7] = ImageLoader.load("/other/q.png");
			}
			if (enemyImages[8] == null) {
				enemyImages[8] = ImageLoader.load("/other/c.png");
			}
			if (enemyImages[9] == null) {
				enemyImages[9] = ImageLoader.load("/other/hole.png");
			}
			advanceFrame();
			advanceFrame();

			if (stage == 0 || stage == 1 || stage == 2 || stage == 3 || stage == 4) {
				bgImage = ImageLoader.load("/map/sky_1.png");
				frameImage = ImageLoader.load("/map/hillwater.png");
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
				frameImage = ImageLoader.load("/map/back_2.png");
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
				loadMap(new StringBuffer("/map/Map_").append(stage + 1).append(".map").toString(), "/map/map_1.png");
			} else {
				loadMap(new StringBuffer("/map/Map_").append(stage + 1).append(".map").toString(), "/map/map_2.png");
			}

			advanceFrame();
			player = new Actor(0, actorTemplates[0]);
			if (stage != 0) {
				player.tier = 3;
			}

			if (!isSoundOn) {
				if (dialogOpen) {
					saveStats();
					dialogOpen = false;
				}
				restoreStats();
			} else {
				restoreStats();
			}

			actors[actorCount++] = player;
			player.applyKindStats(0);

			// tile codes in the map place actors, items and the entry point
			if (stage != 0 && stage != 1 && stage != 2 && stage != 3 && stage != 4) {
				for (int row = 0; row < mapCols; ++row) {
					for (int col = 0; col < mapHeight; ++col) {
						if (tileMap[row][col] == 28) {
							if (stage == 6) {
								spawnActor(1, 0, row, col);
							} else if (stage == 7) {
								spawnActor(1, 0, row, col);
							} else if (stage == 8) {
								spawnActor(4, 0, row, col);
							} else if (stage == 10) {
								spawnActor(1, 0, row, col);
							} else if (stage == 12) {
								spawnActor(1, 0, row, col);
							} else if (stage == 16) {
								spawnActor(1, 0, row, col);
							} else if (stage == 17) {
								spawnActor(1, 0, row, col);
							} else if (stage == 18) {
								spawnActor(1, 0, row, col);
							} else if (stage == 21) {
								spawnActor(2, 0, row, col);
							} else if (stage == 23) {
								spawnActor(4, 0, row, col);
							} else if (stage == 25) {
								spawnActor(15, 1, row, col);
							}
						}

						if (tileMap[row][col] == 48) {
							if (stage == 8) {
								spawnActor(1, 0, row, col);
							} else if (stage == 10) {
								spawnActor(2, 0, row, col);
							} else if (stage == 16) {
								spawnActor(1, 0, row, col);
							} else if (stage == 17) {
								spawnActor(4, 0, row, col);
							} else if (stage == 23) {
								spawnActor(1, 0, row, col);
							}
						}

						if (tileMap[row][col] == 34) {
							spawnItem(35, row - 1, col);
						}

						if (tileMap[row][col] == 1) {
							spawnTileEffect(120, 3, 1, row, col);
						}

						if (tileMap[row][col] == 17) {
							spawnTileEffect(120, 0, 1, row, col);
						}

						if (tileMap[row][col] == 18) {
							spawnTileEffect(120, 2, 1, row, col);
						}

						if (tileMap[row][col] == 21) {
							spawnTileEffect(120, 1, 1, row, col);
						}

						if (tileMap[row][col] == 59) {
							spawnTileEffect(120, 4, 1, row, col);
						}

						if (tileMap[row][col] == 36) {
							spawnTileEffect(120, 4, 0, row, col);
						}

						if (tileMap[row][col] == 44) {
							spawnTypeElevenActor(11, 3, 0, row, col + 1);
						}

						if (tileMap[row][col] == 45) {
							spawnTypeElevenActor(11, 2, 0, row, col + 1);
						}

						if (tileMap[row][col] == 46) {
							spawnTypeElevenActor(11, 1, 0, row, col + 1);
						}

						if (tileMap[row][col] == 47) {
							spawnTypeElevenActor(11, 0, 0, row, col + 1);
						}

						if (tileMap[row][col] == 23) {
							spawnDirectedActor(8, 6, 2, false, row, col);
						}

						if (tileMap[row][col] == 24) {
							spawnDirectedActor(8, 7, 3, false, row, col);
						}

						if (tileMap[row][col] == 25) {
							spawnDirectedActor(8, 4, 0, false, row, col);
						}

						if (tileMap[row][col] == 26) {
							spawnDirectedActor(8, 5, 1, false, row, col);
						}

						if (tileMap[row][col] == 15) {
							spawnSpecialActor(9, 0, 0, false, row, col);
						}

						if (tileMap[row][col] == 35) {
							if (stage == 6) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/pullsh.png");
								spawnBlockEffect(24, row, col, 2);
							} else if (stage == 9) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/ballrun.png");
								spawnBlockEffect(24, row, col, 2);
							}
						}

						if (tileMap[row][col] == 38 && stage == 6) {
							background2 = null;
							background2 = ImageLoader.load("/blackpic/changeperson.png");
							spawnBlockEffect(24, row, col, 2);
						}

						if (tileMap[row][col] == 50) {
							spawnDirectedActor(10, 0, 0, false, row, col);
						}

						if (tileMap[row][col] == 42) {
							spawnDirectedActor(6, 0, 0, true, row + 1, col);
						}

						if (tileMap[row][col] == 43) {
							spawnDirectedActor(6, 0, 0, false, row, col);
						}

						if (tileMap[row][col] == 106) {
							spawnDirectedActor(7, 0, 1, false, row, col);
						}

						if (tileMap[row][col] == 49) {
							spawnDirectedActor(8, 9, 0, false, row, col);
						}

						if (tileMap[row][col] == 60) {
							spawnItem(31, row, col);
						}

						if (tileMap[row][col] == 16) {
							spawnItem(32, row, col);
						}

						if (tileMap[row][col] == 37) {
							spawnItem(33, row, col);
						}

						if (tileMap[row][col] == 41) {
							spawnItem(34, row, col);
						}

						if (tileMap[row][col] == 27) {
							spawnEffect(25, row, col + 1, 0);
						}

						if (tileMap[row][col] == 116) {
							if (stage == 9 && !achieved[1]) {
								spawnItem(37, row, col);
							}
							if (stage == 19 && !achieved[2]) {
								spawnItem(38, row, col);
							}
						}

						if (!isSoundOn) {
							if (frameCount == 0) {
								if (tileMap[row][col] == 54) {
									lives = row;
									playerRow = col;
								}
							} else if (frameCount == 1) {
								if (tileMap[row][col] == 55) {
									lives = row;
									playerRow = col;
								}
							} else if (frameCount == 2) {
								if (tileMap[row][col] == 56) {
									lives = row;
									playerRow = col;
								}
							}
						}
					}
				}
			} else {
				for (int row = 0; row < mapCols; ++row) {
					for (int col = 0; col < mapHeight; ++col) {
						if (row == player.posX / 16 || col == player.posY / 16) {
							continue;
						}
						if (tileMap[row][col] == 27 && stage != 0) {
							if (stage == 1) {
								spawnActor(1, 0, row, col);
							} else if (stage == 2) {
								spawnActor(1, 0, row, col);
							} else if (stage == 3) {
								spawnActor(1, 0, row, col);
							} else if (stage == 4) {
								spawnActor(15, 1, row, col);
							}
						}

						if (tileMap[row][col] == 31) {
							spawnItem(30, row, col);
						}

						if (tileMap[row][col] == 95) {
							spawnTileEffect(120, 4, 1, row, col);
						}

						if (tileMap[row][col] == 101) {
							spawnDirectedActor(8, 9, 0, false, row, col);
						}

						if (tileMap[row][col] == 29) {
							spawnEffect(22, row, col, 0);
						}

						if (tileMap[row][col] == 30) {
							spawnEffect(23, row, col, 0);
						}

						if (tileMap[row][col] == 93) {
							spawnSpecialActor(9, 0, 0, false, row, col);
						}

						if (tileMap[row][col] == 28) {
							spawnDirectedActor(10, 0, 0, false, row, col);
						}

						if (tileMap[row][col] == 100) {
							if (stage == 0) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/att.png");
								spawnBlockEffect(24, row, col, 2);
							} else if (stage == 1) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/jump.png");
								spawnBlockEffect(24, row, col, 2);
							} else if (stage == 2) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/usep.png");
								spawnBlockEffect(24, row, col, 2);
							} else if (stage == 3) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/runjump.png");
								spawnBlockEffect(24, row, col, 2);
							}
						}

						if (tileMap[row][col] == 102) {
							if (stage == 1) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/runatt.png");
								spawnBlockEffect(24, row, col, 2);
							} else if (stage == 2) {
								background2 = null;
								background2 = ImageLoader.load("/blackpic/downplat.png");
								spawnBlockEffect(24, row, col, 2);
							}
						}

						if (tileMap[row][col] == 96) {
							spawnEffect(25, row, col + 1, 0);
						}

						if (!isSoundOn) {
							if (frameCount == 0) {
								if (tileMap[row][col] == 39) {
									lives = row;
									playerRow = col;
								}
							} else if (frameCount == 1) {
								if (tileMap[row][col] == 40) {
									lives = row;
									playerRow = col;
								}
							}
						}
					}
				}
			}

			cameraY = 0;
			cameraX = 0;

			if (!isSoundOn) {
				fillBorder(lives, playerRow);
			} else {
				fillBorder(lives, playerRow);
				isSoundOn = false;
			}
			advanceFrame();

			if (player.form == 0) {
				player.setType(0);
			} else if (player.form == 1) {
				player.setType(42);
			} else if (player.form == 2) {
				player.setType(50);
			} else if (player.form == 3) {
				player.setType(68);
			}

			player.resetAnim(0);

			if ((stage == 0 && !unlocked[0]) || (stage == 4 && !unlocked[1])) {
				player.posX = -20;
				player.originX = player.posX;
			} else {
				player.originX = player.posX;
			}

			player.originY = player.posY;
			advanceFrame();
			loaded = false;

			enterState(8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
