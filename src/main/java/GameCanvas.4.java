import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean loaded = false;
    private String[] labels2 = null;
    private int frameCount = 0;
    private int score = 0;
    private int[] values;
    private boolean[] achieved;
    private byte direction;
    private byte fireLevel;
    private int stepSize;
    private static int nextScreen = -1;
    private static boolean actionHeld = false;
    private static boolean downHeld = false;
    private static boolean downPressed = false;
    private static boolean isPressedRight = false;
    private static boolean isPressedUp = false;
    private static boolean isPressedDown = false;
    private static boolean attackHeld = false;
    private static boolean fireHeld = false;
    private static boolean altFireHeld = false;
    private int actorCount;
    private Actor player;
    private Actor[] actors;
    private int attackTimer;
    private boolean attacking;
    private int guardTimer;
    private boolean guarding;
    private int comboCount;
    private int hitCounter;

    // Per-frame update: handles input, player movement, hits against other actors, jumping, falling and death.
    private void updateGame() {
         if (!canMove(player, player.posX, player.posY) && 
            !player.jumping && !player.locked && !player.waiting && 
            !player.dying && !player.exploded) {
            player.locked = true;
            player.speedY = 0;
        }
        if (player.pending && 
            !ImageLoader.intersects(
                player.posX - player.sprite.getWidth() / 2, 
                player.posY - player.sprite.getHeight(), 
                player.sprite.getWidth(), 
                player.sprite.getHeight(), 
                actors[player.lastTarget].posX - actors[player.lastTarget].width / 2, 
                actors[player.lastTarget].posY - actors[player.lastTarget].height, 
                actors[player.lastTarget].width, 
                actors[player.lastTarget].height, 
                0)) {
            player.lastTarget = -1;
            player.pending = false;
            if (player.facingRight) {
                player.setFrameIndex(42);
            } else {
                player.setFrameIndex(43);
            }
        }
        if (downHeld && 
            !player.waiting && !player.dying && !player.active && !player.done) {
            if (player.tier == 0 && !player.jumping && !player.locked) {
                DoTurnMoveAnims();
                player.saveOrigin((byte)0);
                if (player.frameIndex != 4 && player.frameIndex != 5) {
                    player.speedY = 27;
                } else {
                    player.speedY = 30;
                }
                player.jumping = true;
                player.phase = 0;
                if (player.facingRight) {
                    player.setFrameIndex(6);
                } else {
                    player.setFrameIndex(7);
                }
            } else if (player.tier == 1 && !player.jumping && !player.locked) {
                DoTurnMoveAnims();
                if (player.facingRight) {
                    player.setFrameIndex(40);
                } else {
                    player.setFrameIndex(41);
                }
            } else if (player.tier == 2 && !player.jumping && !player.locked) {
                DoTurnMoveAnims();
                player.saveOrigin((byte)0);
                player.speedY = 27;
                player.jumping = true;
                player.phase = 0;
                if (player.facingRight) {
                    player.setFrameIndex(54);
                } else {
                    player.setFrameIndex(55);
                }
            } else if (player.tier == 3) {
                player.speedY = 3;
                if (tryMoveActor(player, 1)) {
                    applyInput(1);
                }
                if (!player.jumping) {
                    player.jumping = true;
                }
                if (player.locked) {
                    player.locked = false;
                }
                player.exploded = true;
                if (player.facingRight) {
                    player.setFrameIndex(80);
                } else {
                    player.setFrameIndex(81);
                }
            }
        } else if (downPressed && 
            !player.waiting && !player.jumping && !player.locked && 
            !player.dying && !player.active && !player.done) {
            if (player.tier == 0) {
                DoTurnMoveAnims();
                player.setKind((byte)1);
                player.speedY = 0;
                if (player.frameIndex != 32 && player.frameIndex != 33) {
                    if (player.facingRight) {
                        player.setFrameIndex(32);
                    } else {
                        player.setFrameIndex(33);
                    }
                } else {
                    int leftX = player.posX - (player.width >> 1);
                    int footY = player.posY;
                    if (checkSwitch(leftX, footY, 0) || 
                        checkSwitch(leftX + player.width, footY, 0)) {
                        player.locked = true;
                        player.posY += 16;
                    }
                }
            } else if (player.tier == 2) {
                DoTurnMoveAnims();
                player.setKind((byte)1);
                player.speedY = 0;
                if (player.frameIndex != 62 && player.frameIndex != 63) {
                    if (player.facingRight) {
                        player.setFrameIndex(62);
                    } else {
                        player.setFrameIndex(63);
                    }
                } else {
                    int leftX = player.posX - (player.width >> 1);
                    int footY = player.posY;
                     if (checkSwitch(leftX, footY, 0) || 
                         checkSwitch(leftX + player.width, footY, 0)) {
                         player.locked = true;
                         player.posY += 16;
                     }
                }
            }
        } else if (isPressedRight && 
            !player.waiting && !player.active && !player.done) {
            if (!player.jumping && !player.locked) {
                if (player.tier == 0) {
                    player.facingRight = false;
                    player.setKind((byte)2);
                    if (!attacking) {
                        player.speedX = player.moveStep;
                        player.phase = 0;
                        if (player.facingRight) {
                            player.setFrameIndex(2);
                        } else {
                            player.setFrameIndex(3);
                        }
                    } else {
                        player.speedX = player.speedX + 2;
                        if (player.speedX >= player.moveStep * 5) {
                            player.speedX = player.moveStep * 5;
                        }
                        player.phase = 1;
                        if (player.facingRight) {
                            player.setFrameIndex(4);
                        } else {
                            player.setFrameIndex(5);
                        }
                    }
                    if (tryMoveActor(player, 0)) {
                        applyInput(0);
                    }
                } else if (player.tier == 1) {
                    if (!player.pending) {
                        player.facingRight = false;
                        player.setKind((byte)2);
                        if (tryMoveActor(player, 0)) {
                            applyInput(0);
                        }
                        if (player.facingRight) {
                            player.setFrameIndex(38);
                        } else {
                            player.setFrameIndex(39);
                        }
                    } else if (player.reversed) {
                        player.setKind((byte)2);
                        if (canPushActor(actors[player.lastTarget]) && 
                            tryMoveActor(player, 0)) {
                            actors[player.lastTarget].posX -= player.speedX;
                            applyInput(0);
                        }
                        if (player.facingRight) {
                            player.setFrameIndex(46);
                        } else {
                            player.setFrameIndex(47);
                        }
                    } else {
                        player.setKind((byte)2);
                        player.facingRight = false;
                        if (tryMoveActor(player, 0)) {
                            applyInput(0);
                            actors[player.lastTarget].posX -= player.speedX;
                        }
                        player.facingRight = true;
                        if (player.facingRight) {
                            player.setFrameIndex(48);
                        } else {
                            player.setFrameIndex(49);
                        }
                    }
                } else if (player.tier == 2) {
                    player.facingRight = false;
                    player.setKind((byte)2);
                     if (!attacking) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setFrameIndex(52);
                         } else {
                             player.setFrameIndex(53);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 5) {
                             player.speedX = player.moveStep * 5;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setFrameIndex(82);
                         } else {
                             player.setFrameIndex(83);
                         }
                     }
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                }
            } else {
                player.facingRight = false;
                if (player.tier != 3 && player.tier != 1) {
                    player.speedX = player.moveStep << 1;
                    if (tryMoveActor(player, 0)) {
                        applyInput(0);
                    }
                }
            }
            if (player.tier == 3) {
                player.facingRight = false;
                if (!player.locked) {
                    player.locked = true;
                }
                player.setKind((byte)2);
                if (tryMoveActor(player, 0)) {
                    applyInput(0);
                }
                if (player.facingRight) {
                    player.setFrameIndex(68);
                } else {
                    player.setFrameIndex(69);
                }
            }
        } else if (isPressedUp && 
            !player.waiting && !player.active && !player.done) {
            if (!player.jumping && !player.locked) {
                 if (player.tier == 0) {
                     player.facingRight = true;
                     player.setKind((byte)3);
                     if (!guarding) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setFrameIndex(2);
                         } else {
                             player.setFrameIndex(3);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 3) {
                             player.speedX = player.moveStep * 3;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setFrameIndex(4);
                         } else {
                             player.setFrameIndex(5);
                         }
                     }
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 } else if (player.tier == 1) {
                     if (!player.pending) {
                         player.facingRight = true;
                         player.setKind((byte)3);
                         if (player.facingRight) {
                             player.setFrameIndex(38);
                         } else {
                             player.setFrameIndex(39);
                         }
                         if (tryMoveActor(player, 0)) {
                             applyInput(0);
                         }
                     } else if (player.reversed) {
                         player.setKind((byte)3);
                         player.facingRight = true;
                         if (tryMoveActor(player, 0)) {
                             applyInput(0);
                             actors[player.lastTarget].posX += player.speedX;
                         }
                         player.facingRight = false;
                         if (player.facingRight) {
                             player.setFrameIndex(48);
                         } else {
                             player.setFrameIndex(49);
                         }
                     } else {
                         player.setKind((byte)3);
                         if (canPushActor(actors[player.lastTarget]) && 
                             tryMoveActor(player, 0)) {
                             actors[player.lastTarget].posX += player.speedX;
                             applyInput(0);
                         }
                         if (player.facingRight) {
                             player.setFrameIndex(46);
                         } else {
                             player.setFrameIndex(47);
                         }
                     }
                 } else if (player.tier == 2) {
                     player.facingRight = true;
                     player.setKind((byte)3);
                     if (!guarding) {
                         player.speedX = player.moveStep;
                         player.phase = 0;
                         if (player.facingRight) {
                             player.setFrameIndex(52);
                         } else {
                             player.setFrameIndex(52);
                         }
                     } else {
                         player.speedX = player.speedX + 2;
                         if (player.speedX >= player.moveStep * 3) {
                             player.speedX = player.moveStep * 3;
                         }
                         player.phase = 1;
                         if (player.facingRight) {
                             player.setFrameIndex(82);
                         } else {
                             player.setFrameIndex(83);
                         }
                     }
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 }
            } else {
                player.facingRight = true;
                if (player.tier != 3 && player.tier != 1) {
                    player.speedX = player.moveStep << 1;
                    if (tryMoveActor(player, 0)) {
                        applyInput(0);
                    }
                }
            }
            if (player.tier == 3) {
                player.facingRight = true;
                if (!player.locked) {
                    player.locked = true;
                }
                player.setKind((byte)3);
                if (tryMoveActor(player, 0)) {
                    applyInput(0);
                }
                if (player.facingRight) {
                    player.setFrameIndex(68);
                } else {
                    player.setFrameIndex(69);
                }
            }
        } else if (fireHeld && 
            !player.waiting && !player.jumping && !player.locked && 
            !player.active && !player.done && !player.pending) {
             DoTurnMoveAnims();
             player.facingRight = false;
             if (player.tier == 0) {
                 if (player.frameIndex != 4 && player.frameIndex != 5) {
                     player.speedY = 27;
                 } else {
                     player.speedY = 30;
                 }
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 1;
                 if (player.facingRight) {
                     player.setFrameIndex(6);
                 } else {
                     player.setFrameIndex(7);
                 }
             } else if (player.tier != 1 && player.tier == 2) {
                 player.speedY = 30;
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 1;
                 if (player.facingRight) {
                     player.setFrameIndex(54);
                 } else {
                     player.setFrameIndex(55);
                 }
             }
        } else if (altFireHeld && 
            !player.waiting && !player.jumping && !player.locked && 
            !player.active && !player.done && !player.pending) {
             DoTurnMoveAnims();
             player.facingRight = true;
             if (player.tier == 0) {
                 if (player.frameIndex != 4 && player.frameIndex != 5) {
                     player.speedY = 27;
                 } else {
                     player.speedY = 30;
                 }
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 2;
                 if (player.facingRight) {
                     player.setFrameIndex(6);
                 } else {
                     player.setFrameIndex(7);
                 }
             } else if (player.tier == 2) {
                 player.speedY = 30;
                 player.saveOrigin((byte)0);
                 player.jumping = true;
                 player.phase = 2;
                 if (player.facingRight) {
                     player.setFrameIndex(54);
                 } else {
                     player.setFrameIndex(55);
                 }
             }
        } else if (attackHeld && 
            !player.waiting && !player.jumping && !player.locked && 
            !player.active && !player.done) {
             DoTurnMoveAnims();
             if (player.tier == 0) {
                 if (player.facingRight) {
                     player.setFrameIndex(24);
                 } else {
                     player.setFrameIndex(25);
                 }
             }
        } else if (isPressedDown && 
            !player.waiting && !player.jumping && !player.locked && 
            !player.active && !player.done && !player.pending) {
             DoTurnMoveAnims();
             if (!player.done && player.hitDelay >= 20 && player.tier == 0) {
                 if (direction > 0 && achieved[direction - 1]) {
                     if (player.tier == 0) {
                         if (player.facingRight) {
                             player.setFrameIndex(36);
                         } else {
                             player.setFrameIndex(37);
                         }
                     } else if (player.tier == 1) {
                         if (player.facingRight) {
                             player.setFrameIndex(72);
                         } else {
                             player.setFrameIndex(73);
                         }
                     } else if (player.tier == 2) {
                         if (player.facingRight) {
                             player.setFrameIndex(74);
                         } else {
                             player.setFrameIndex(75);
                         }
                     } else if (player.tier == 3) {
                         if (player.facingRight) {
                             player.setFrameIndex(76);
                         } else {
                             player.setFrameIndex(77);
                         }
                     }
                     if (direction == 1) {
                         if (player.tier == 0) {
                             player.tier = 1;
                         } else if (player.tier == 1) {
                             player.tier = 0;
                         }
                     } else if (direction == 2) {
                         if (player.tier == 0) {
                             player.tier = 2;
                         } else if (player.tier == 2) {
                             player.tier = 0;
                         }
                     } else if (direction == 3) {
                         if (player.tier == 0) {
                             player.tier = 3;
                         } else if (player.tier == 3) {
                             player.tier = 0;
                         }
                     }
                     player.hitDelay -= 20;
                     player.applyKindStats(0);
                     player.done = true;
                 }
             }
              if (!player.done && player.tier != 0 && player.tier != 0) {
                  if (player.tier == 0) {
                      if (player.facingRight) {
                          player.setFrameIndex(36);
                      } else {
                          player.setFrameIndex(37);
                      }
                  } else if (player.tier == 1) {
                      if (player.facingRight) {
                          player.setFrameIndex(72);
                      } else {
                          player.setFrameIndex(73);
                      }
                  } else if (player.tier == 2) {
                      if (player.facingRight) {
                          player.setFrameIndex(74);
                      } else {
                          player.setFrameIndex(75);
                      }
                  } else if (player.tier == 3) {
                      if (player.facingRight) {
                          player.setFrameIndex(76);
                      } else {
                          player.setFrameIndex(77);
                      }
                  }
                  if (direction == 1) {
                      if (player.tier == 0) {
                          player.tier = 1;
                      } else if (player.tier != 0) {
                          player.tier = 0;
                      }
                  } else if (direction == 2) {
                      if (player.tier == 0) {
                          player.tier = 2;
                      } else if (player.tier != 0) {
                          player.tier = 0;
                      }
                  } else if (direction == 3) {
                      if (player.tier == 0) {
                          player.tier = 3;
                      } else if (player.tier != 0) {
                          player.tier = 0;
                      }
                  }
                  player.applyKindStats(0);
                  player.done = true;
              }
         } else if (actionHeld && 
             !player.dying && !player.jumping && !player.locked && 
             !player.active && !player.done) {
             DoTurnMoveAnims();
             if (isInZone(player.posX, player.posY)) {
                 nextScreen = 27;
             } else {
                  if (player.tier == 0) {
                      if (player.frameIndex >= 22 && player.frameIndex <= 23 && 
                          player.sprite.frame >= 0) {
                          player.waiting = true;
                          if (player.facingRight) {
                              player.setFrameIndex(14);
                          } else {
                              player.setFrameIndex(15);
                          }
                      }
                      if (player.frameIndex >= 14 && player.frameIndex <= 15 && 
                          player.sprite.frame >= 2) {
                          player.waiting = true;
                          if (player.facingRight) {
                              player.setFrameIndex(16);
                          } else {
                              player.setFrameIndex(17);
                          }
                      }
                      if (player.frameIndex >= 16 && player.frameIndex <= 17 && 
                          player.sprite.frame >= 1) {
                          player.waiting = true;
                          player.dying = true;
                          player.saveOrigin((byte)0);
                          player.jumping = true;
                          player.speedY = 15;
                          if (player.facingRight) {
                              player.setFrameIndex(18);
                          } else {
                              player.setFrameIndex(19);
                          }
                      }
                  }
                 if (!player.waiting) {
                     if (player.tier == 0) {
                         if (!guarding && !attacking) {
                             player.waiting = true;
                             if (player.facingRight) {
                                 player.setFrameIndex(14);
                             } else {
                                 player.setFrameIndex(15);
                             }
                         } else if (player.speedX != player.moveStep) {
                             player.waiting = true;
                             player.dying = true;
                             player.saveOrigin((byte)0);
                             player.jumping = true;
                             player.speedY = 15;
                             if (player.facingRight) {
                                 player.setFrameIndex(18);
                             } else {
                                 player.setFrameIndex(19);
                             }
                         }
                     } else if (player.tier == 1) {
                         if (!player.pending) {
                             if (checkBlockCollision(
                                 player.posX - player.sprite.getWidth() / 2, 
                                 player.posY - player.sprite.getHeight(), 
                                 player.sprite.getWidth(), 
                                 player.sprite.getHeight())) {
                                 player.pending = true;
                                 if (player.facingRight) {
                                     player.setFrameIndex(46);
                                 } else {
                                     player.setFrameIndex(47);
                                 }
                             } else {
                                 player.waiting = true;
                                 if (player.facingRight) {
                                     player.setFrameIndex(44);
                                 } else {
                                     player.setFrameIndex(45);
                                 }
                             }
                         } else {
                             player.pending = false;
                             player.lastTarget = -1;
                             if (player.facingRight) {
                                 player.setFrameIndex(42);
                             } else {
                                 player.setFrameIndex(43);
                             }
                         }
                     }
                 }
             }
         } else {
             player.counter++;
             if (player.counter == 300) {
                 player.counter = 0;
                 player.hitDelay++;
                 if (player.hitDelay > player.spawnDelay) {
                     player.hitDelay = player.spawnDelay;
                 }
             }
             if (attacking) {
                  if (player.tier == 0) {
                      if (player.speedX != player.moveStep) {
                          if (!player.active) {
                              if (player.frameIndex == 4 || player.frameIndex == 5) {
                                  if (player.facingRight) {
                                      player.setFrameIndex(4);
                                  } else {
                                      player.setFrameIndex(5);
                                  }
                              }
                              if (tryMoveActor(player, 0)) {
                                  applyInput(0);
                              }
                              player.speedX = player.speedX - 1;
                              if (player.speedX <= player.moveStep) {
                                  player.speedX = player.moveStep;
                                  attackTimer = 0;
                                  attacking = false;
                                  if (player.frameIndex == 4 || player.frameIndex == 5) {
                                      if (player.facingRight) {
                                          player.setFrameIndex(0);
                                      } else {
                                          player.setFrameIndex(1);
                                      }
                                  }
                              }
                          } else {
                              player.speedX = player.moveStep;
                              attackTimer = 0;
                              attacking = false;
                              if (player.facingRight) {
                                  player.setFrameIndex(0);
                              } else {
                                  player.setFrameIndex(1);
                              }
                              player.active = false;
                          }
                      } else {
                          attackTimer++;
                          if (attackTimer > 5) {
                              attackTimer = 0;
                              attacking = false;
                          }
                      }
                  } else if (player.tier == 2) {
                      if (player.speedX != player.moveStep) {
                          if (!player.active) {
                              if (player.frameIndex == 82 || player.frameIndex == 83) {
                                  if (player.facingRight) {
                                      player.setFrameIndex(82);
                                  } else {
                                      player.setFrameIndex(83);
                                  }
                              }
                              if (tryMoveActor(player, 0)) {
                                  applyInput(0);
                              }
                              player.speedX = player.speedX - 1;
                              if (player.speedX <= player.moveStep) {
                                  player.speedX = player.moveStep;
                                  attackTimer = 0;
                                  attacking = false;
                                  if (player.frameIndex == 82 || player.frameIndex == 83) {
                                      if (player.facingRight) {
                                          player.setFrameIndex(84);
                                      } else {
                                          player.setFrameIndex(85);
                                      }
                                  }
                              }
                          } else {
                              player.speedX = player.moveStep;
                              attackTimer = 0;
                              attacking = false;
                              if (player.facingRight) {
                                  player.setFrameIndex(84);
                              } else {
                                  player.setFrameIndex(85);
                              }
                              player.active = false;
                          }
                      } else {
                          attackTimer++;
                          if (attackTimer > 5) {
                              attackTimer = 0;
                              attacking = false;
                          }
                      }
                  }
              }
              if (guarding) {
                   if (player.tier == 0) {
                       if (player.speedX != player.moveStep) {
                           if (!player.active) {
                               if (player.frameIndex == 4 || player.frameIndex == 5) {
                                   if (player.facingRight) {
                                       player.setFrameIndex(4);
                                   } else {
                                       player.setFrameIndex(5);
                                   }
                               }
                               if (tryMoveActor(player, 0)) {
                                   applyInput(0);
                               }
                               player.speedX = player.speedX - 1;
                               if (player.speedX <= player.moveStep) {
                                   player.speedX = player.moveStep;
                                   guarding = false;
                                   if (player.frameIndex == 4 || player.frameIndex == 5) {
                                       if (player.facingRight) {
                                           player.setFrameIndex(0);
                                       } else {
                                           player.setFrameIndex(1);
                                       }
                                   }
                               }
                           } else {
                               player.speedX = player.moveStep;
                               guarding = false;
                               if (player.facingRight) {
                                   player.setFrameIndex(0);
                               } else {
                                   player.setFrameIndex(1);
                               }
                               player.active = false;
                           }
                       } else {
                           guardTimer++;
                           if (guardTimer > 5) {
                               guardTimer = 0;
                               guarding = false;
                           }
                       }
                   } else if (player.tier == 2) {
                       if (player.speedX != player.moveStep) {
                           if (!player.active) {
                               if (player.frameIndex == 82 || player.frameIndex == 83) {
                                   if (player.facingRight) {
                                       player.setFrameIndex(82);
                                   } else {
                                       player.setFrameIndex(83);
                                   }
                               }
                               if (tryMoveActor(player, 0)) {
                                   applyInput(0);
                               }
                               player.speedX = player.speedX - 1;
                               if (player.speedX <= player.moveStep) {
                                   player.speedX = player.moveStep;
                                   guarding = false;
                                   if (player.frameIndex == 82 || player.frameIndex == 83) {
                                       if (player.facingRight) {
                                           player.setFrameIndex(84);
                                       } else {
                                           player.setFrameIndex(85);
                                       }
                                   }
                               }
                           } else {
                               player.speedX = player.moveStep;
                               guarding = false;
                               if (player.facingRight) {
                                   player.setFrameIndex(84);
                               } else {
                                   player.setFrameIndex(85);
                               }
                               player.active = false;
                           }
                       } else {
                           guardTimer++;
                           if (guardTimer > 5) {
                               guardTimer = 0;
                               guarding = false;
                           }
                       }
                   }
               }
              if (player.maxSpeedX > 0) {
                   if ((player.frameIndex >= 14 && player.frameIndex <= 23 || 
                       player.frameIndex >= 44 && player.frameIndex <= 45 || 
                       player.frameIndex >= 84 && player.frameIndex <= 85) && 
                       player.isAtEnd()) {
                       player.waiting = false;
                   }
                   if ((player.frameIndex >= 36 && player.frameIndex <= 37 || 
                       player.frameIndex >= 72 && player.frameIndex <= 73 || 
                       player.frameIndex >= 74 && player.frameIndex <= 75 || 
                       player.frameIndex >= 76 && player.frameIndex <= 77) && 
                       player.isAtEnd()) {
                       player.done = false;
                   }
                  if (player.frameIndex != 28 && player.frameIndex != 29 && 
                      player.frameIndex != 78 && player.frameIndex != 79 && 
                      player.frameIndex != 66 && player.frameIndex != 67 && 
                      player.frameIndex != 70 && player.frameIndex != 71 && 
                      !player.jumping && !player.locked && 
                      player.frameIndex != 24 && player.frameIndex != 25 && 
                      player.frameIndex != 26 && player.frameIndex != 27 && 
                      player.frameIndex != 32 && player.frameIndex != 33 && 
                      player.frameIndex != 62 && player.frameIndex != 63 && 
                      player.frameIndex != 4 && player.frameIndex != 5 && 
                      !player.waiting && !player.done && !player.pending) {
                      player.active = false;
                      if (player.tier == 0) {
                          if (!player.visible) {
                              if (player.facingRight) {
                                  player.setFrameIndex(0);
                              } else {
                                  player.setFrameIndex(1);
                              }
                          } else if (player.toggled) {
                              if (player.facingRight) {
                                  player.setFrameIndex(0);
                              } else {
                                  player.setFrameIndex(35);
                              }
                          } else {
                              if (player.facingRight) {
                                  player.setFrameIndex(34);
                              } else {
                                  player.setFrameIndex(1);
                              }
                          }
                      } else if (player.tier == 1) {
                          if (player.facingRight) {
                              player.setFrameIndex(42);
                          } else {
                              player.setFrameIndex(43);
                          }
                      } else if (player.tier == 2) {
                          if (player.facingRight) {
                              player.setFrameIndex(50);
                          } else {
                              player.setFrameIndex(51);
                          }
                      } else if (player.tier == 3) {
                              if (player.facingRight) {
                                  player.setFrameIndex(68);
                              } else {
                                  player.setFrameIndex(69);
                              }
                      }
                  }
              }
         }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 1 || 
                actors[i].kind == 2 || 
                actors[i].kind == 3 || 
                actors[i].kind == 4 || 
                actors[i].kind == 14 || 
                actors[i].kind == 15) {
                if (actors[i].frameIndex != 12 && 
                    actors[i].frameIndex != 13 && 
                    (player.facingRight && 
                        player.hits(
                            actors[i].posX - (actors[i].width >> 1), 
                            actors[i].posY - actors[i].sprite.getHeight(), 
                            actors[i].width, 
                            actors[i].sprite.getHeight(), 
                            0) || !player.facingRight && 
                        player.hits(
                            actors[i].posX - (actors[i].width >> 1), 
                            actors[i].posY - actors[i].sprite.getHeight(), 
                            actors[i].width, 
                            actors[i].sprite.getHeight(), 
                            1))) {
                    player.lives += 5;
                    comboCount++;
                    if (comboCount > hitCounter) {
                        hitCounter = comboCount;
                    }
                    if (actors[i].frameIndex != 11 && actors[i].frameIndex != 10) {
                        actors[i].paused = true;
                        actors[i].animTick = 0;
                        // one hit in five deals double damage
                        if (ImageLoader.random(0, 5) == 4) {
                            actors[i].health = 
                                2 * (
                                    player.attackPower - actors[i].multiplier > 0 ? 
                                    player.attackPower - 
                                    actors[i].multiplier : 
                                    1);
                        } else {
                            actors[i].health = 
                                player.attackPower - actors[i].multiplier > 0 ? 
                                player.attackPower - 
                                actors[i].multiplier : 
                                1;
                        }
                        actors[i].maxSpeedX -= actors[i].health;
                        if (actors[i].maxSpeedX > 0) {
                            if (player.frameIndex == 15 || player.frameIndex == 14) {
                                actors[i].dead = true;
                                actors[i].spawnCount = 5;
                                syncWithPlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setFrameIndex(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setFrameIndex(7);
                                }
                                actors[i].timerA++;
                                spawnSpriteEffect(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.frameIndex >= 16 && player.frameIndex <= 17) {
                                actors[i].dead = true;
                                actors[i].spawnCount = 5;
                                syncWithPlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setFrameIndex(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setFrameIndex(7);
                                }
                                actors[i].timerA++;
                                spawnSpriteEffect(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.frameIndex == 21 || player.frameIndex == 20) {
                                actors[i].dead = true;
                                actors[i].spawnCount = 5;
                                syncWithPlayer(actors[i]);
                                if (actors[i].kind != 14 && actors[i].kind != 15) {
                                    if (actors[i].facingRight) {
                                        actors[i].setFrameIndex(10);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setFrameIndex(11);
                                    }
                                } else {
                                    if (actors[i].facingRight) {
                                        actors[i].setFrameIndex(6);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setFrameIndex(7);
                                    }
                                }
                                actors[i].timerA++;
                                spawnSpriteEffect(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.frameIndex >= 44 && player.frameIndex <= 45) {
                                actors[i].dead = true;
                                actors[i].spawnCount = 5;
                                syncWithPlayer(actors[i]);
                                if (actors[i].facingRight) {
                                    actors[i].setFrameIndex(6);
                                }
                                if (!actors[i].facingRight) {
                                    actors[i].setFrameIndex(7);
                                }
                                actors[i].timerA++;
                                spawnSpriteEffect(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                            if (player.frameIndex >= 82 && player.frameIndex <= 83) {
                                actors[i].dead = true;
                                actors[i].spawnCount = 5;
                                syncWithPlayer(actors[i]);
                                if (actors[i].kind != 14 && actors[i].kind != 15) {
                                    if (actors[i].facingRight) {
                                        actors[i].setFrameIndex(10);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setFrameIndex(11);
                                    }
                                } else {
                                    if (actors[i].facingRight) {
                                        actors[i].setFrameIndex(6);
                                    }
                                    if (!actors[i].facingRight) {
                                        actors[i].setFrameIndex(7);
                                    }
                                }
                                actors[i].timerA++;
                                spawnSpriteEffect(
                                    actors[i].posX, 
                                    actors[i].posY - (actors[i].height >> 1), 
                                    0);
                            }
                        }
                    }
                }
            }
            if (actors[i].kind == 9 && 
                actors[i].enabled && 
                (player.tier == 1 || player.tier == 2) && 
                (player.facingRight && 
                    player.hits(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        0) || !player.facingRight && 
                    player.hits(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        1)) && 
                    actors[i].frameIndex != 1) {
                actors[i].setFrameIndex(1);
            }
            if (actors[i].kind == 10 && 
                actors[i].enabled && 
                (player.facingRight && 
                    player.hits(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        0) || !player.facingRight && 
                    player.hits(
                        actors[i].posX - (actors[i].width >> 1), 
                        actors[i].posY - actors[i].sprite.getHeight(), 
                        actors[i].width, 
                        actors[i].sprite.getHeight(), 
                        1))) {
                spawnSpriteEffect(
                    actors[i].posX, 
                    actors[i].posY - (actors[i].height >> 1), 
                    0);
                if (actors[i].frameIndex != 1) {
                    actors[i].setFrameIndex(1);
                }
            }
            if ((actors[i].kind == 5 || actors[i].kind == 19) && 
                !player.dead && 
                actors[i].enabled && 
                !player.waiting && !player.done && 
                ImageLoader.intersects(
                    actors[i].posX - (actors[i].width >> 1), 
                    actors[i].posY - actors[i].sprite.getHeight(), 
                    actors[i].width, 
                    actors[i].height, 
                    player.posX - (player.width >> 1), 
                    player.posY - player.sprite.getHeight(), 
                    player.width, 
                    player.sprite.getHeight(), 
                    0) && 
                !player.flashing) {
                player.flashing = true;
                player.bonus = 0;
                if (actors[i].posX > player.posX) {
                    player.facingRight = true;
                } else {
                    player.facingRight = false;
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
                spawnSpriteEffect(player.posX, player.posY - 40, 0);
                player.dead = true;
                player.lives += 20;
                player.health = 
                    actors[i].attackPower - player.multiplier > 0 ? 
                    actors[i].attackPower - 
                    player.multiplier : 
                    1;
                player.maxSpeedX -= player.health;
            }
            if (actors[i].maxSpeedX <= 0) {
                if ((actors[i].kind == 1 || 
                    actors[i].kind == 2 || 
                    actors[i].kind == 3 || 
                    actors[i].kind == 4 || 
                    actors[i].kind == 14 || 
                    actors[i].kind == 15) && 
                    (actors[i].frameIndex != 12 || 
                    actors[i].frameIndex != 13)) {
                    actors[i].dead = true;
                    actors[i].spawnCount = 0;
                    if (actors[i].facingRight) {
                        actors[i].setFrameIndex(12);
                    }
                    if (!actors[i].facingRight) {
                        actors[i].setFrameIndex(13);
                    }
                    actors[i].timerA = 0;
                }
            }
        }
        if (player.jumping && !player.waiting && !player.dying) {
             if (player.tier == 0) {
                 if (player.phase == 1) {
                     player.speedX = player.moveStep << 1;
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 } else if (player.phase == 2) {
                     player.speedX = player.moveStep << 1;
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 }
                 if (player.facingRight) {
                     player.setFrameIndex(8);
                 } else {
                     player.setFrameIndex(9);
                 }
                 player.speedY = player.speedY - 4;
                 if (tryMoveActor(player, 1)) {
                     applyInput(1);
                 } else {
                     player.speedY = 0;
                 }
                 if (player.speedY <= 0) {
                     player.speedY = 0;
                     player.speedX = player.moveStep;
                     player.jumping = false;
                     player.locked = true;
                 }
             } else if (player.tier == 1) {
                 if (player.facingRight) {
                     player.setFrameIndex(40);
                 } else {
                     player.setFrameIndex(41);
                 }
             } else if (player.tier == 2) {
                 if (player.phase == 1) {
                     player.speedX = player.moveStep << 1;
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 } else if (player.phase == 2) {
                     player.speedX = player.moveStep << 1;
                     if (tryMoveActor(player, 0)) {
                         applyInput(0);
                     }
                 }
                 if (player.facingRight) {
                     player.setFrameIndex(56);
                 } else {
                     player.setFrameIndex(57);
                 }
                 player.speedY = player.speedY - 4;
                 if (tryMoveActor(player, 1)) {
                     applyInput(1);
                 } else {
                     player.speedY = 0;
                 }
                 if (player.speedY <= 0) {
                     player.speedX = player.moveStep;
                     player.speedY = 0;
                     player.jumping = false;
                     player.locked = true;
                 }
             } else if (player.tier == 3) {
                 if (player.facingRight) {
                     player.setFrameIndex(80);
                 } else {
                     player.setFrameIndex(81);
                 }
                 player.speedY = 3;
                 if (tryMoveActor(player, 1)) {
                     applyInput(1);
                 }
                 if (player.frameIndex == 70 || player.frameIndex == 71) {
                     player.active = false;
                     player.waiting = false;
                     player.dead = false;
                     player.jumping = false;
                     player.locked = true;
                 }
             }
         }
        if (player.locked && !player.waiting && !player.dying) {
            if (player.phase == 1 || player.phase == 2) {
                player.speedX = player.moveStep << 1;
                if (tryMoveActor(player, 0)) {
                    applyInput(0);
                }
            }
            if (player.tier == 0) {
                if (player.facingRight) {
                    player.setFrameIndex(10);
                } else {
                    player.setFrameIndex(11);
                }
            } else if (player.tier == 1) {
                if (player.facingRight) {
                    player.setFrameIndex(40);
                } else {
                    player.setFrameIndex(41);
                }
            } else if (player.tier == 2) {
                if (player.facingRight) {
                    player.setFrameIndex(58);
                } else {
                    player.setFrameIndex(59);
                }
            } else if (player.tier == 3) {
                if (player.facingRight) {
                    player.setFrameIndex(68);
                } else {
                    player.setFrameIndex(69);
                }
                player.active = false;
                player.waiting = false;
                player.dead = false;
                player.jumping = false;
                player.locked = true;
            }
            if (player.tier != 3) {
                player.speedY = player.speedY + 4;
            } else {
                player.speedY = 2;
            }
            if (tryMoveActor(player, 1)) {
                applyInput(1);
            }
            // probe below the player in steps to find the ground to land on
            for (int step = 0; step < player.speedY / stepSize + 2; step++) {
                if (canMove(
                    player, 
                    player.posX, 
                    player.posY + stepSize * step)) {
                    if (player.tier == 0) {
                        if (player.facingRight) {
                            player.setFrameIndex(12);
                        } else {
                            player.setFrameIndex(13);
                        }
                    } else if (player.tier == 1) {
                        if (player.facingRight) {
                            player.setFrameIndex(40);
                        } else {
                            player.setFrameIndex(41);
                        }
                    } else if (player.tier == 2) {
                        if (player.facingRight) {
                            player.setFrameIndex(60);
                        } else {
                            player.setFrameIndex(61);
                        }
                    } else if (player.tier == 2) {
                        if (player.facingRight) {
                            player.setFrameIndex(68);
                        } else {
                            player.setFrameIndex(69);
                        }
                    }
                    player.active = false;
                    player.posY = player.startX;
                    player.speedX = player.moveStep;
                    player.speedY = player.turnCount;
                    player.dying = false;
                    player.phase = 0;
                    player.jumping = false;
                    player.locked = false;
                    break;
                }
            }
        }
        if (player.dying) {
            player.waiting = true;
            if (player.tier == 0) {
                if (player.facingRight) {
                    player.setFrameIndex(20);
                } else {
                    player.setFrameIndex(21);
                }
                if (player.jumping) {
                    player.speedY = player.speedY - 4;
                    player.speedX = player.moveStep << 1;
                    if (tryMoveActor(player, 0)) {
                        applyInput(0);
                    }
                    if (tryMoveActor(player, 1)) {
                        applyInput(1);
                    }
                    if (player.speedY <= 0) {
                        player.speedY = 0;
                        player.jumping = false;
                        player.locked = true;
                    }
                }
                if (player.locked) {
                    player.speedY = player.speedY + 4;
                    player.speedX = player.moveStep << 1;
                    if (tryMoveActor(player, 0)) {
                        applyInput(0);
                    }
                    if (tryMoveActor(player, 1)) {
                        applyInput(1);
                    }
                    for (int step = 0; step < player.speedY / stepSize + 2; step++) {
                        if (canMove(
                            player, 
                            player.posX, 
                            player.posY + stepSize * step)) {
                            if (player.facingRight) {
                                player.setFrameIndex(22);
                            } else {
                                player.setFrameIndex(23);
                            }
                            player.posY = player.startX;
                            player.speedY = player.turnCount;
                            player.speedX = player.moveStep;
                            player.dying = false;
                            player.phase = 0;
                            player.jumping = false;
                            player.locked = false;
                            player.waiting = false;
                            break;
                        }
                    }
                }
            }
        }
        if (player.flashing) {
            player.bonus++;
            if (player.bonus > 50) {
                player.flashing = false;
            }
        }
        if (player.frameIndex == 28 || player.frameIndex == 29) {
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
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setFrameIndex(0);
                } else {
                    player.setFrameIndex(1);
                }
                player.active = false;
            }
        }
        if (player.frameIndex == 78 || player.frameIndex == 79) {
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
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setFrameIndex(42);
                } else {
                    player.setFrameIndex(43);
                }
                player.active = false;
            }
        }
        if (player.frameIndex == 66 || player.frameIndex == 67) {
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
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setFrameIndex(50);
                } else {
                    player.setFrameIndex(51);
                }
                player.active = false;
            }
        }
        if (player.frameIndex == 70 || player.frameIndex == 71) {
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
            player.waiting = false;
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setFrameIndex(68);
                } else {
                    player.setFrameIndex(69);
                }
                player.active = false;
            }
        }
        if (player.frameIndex == 24 || player.frameIndex == 25) {
            if (player.isAtEnd()) {
                if (player.facingRight) {
                    player.setFrameIndex(0);
                } else {
                    player.setFrameIndex(1);
                }
                if (player.score >= 20) {
                    if (fireLevel == 1) {
                        if (player.facingRight) {
                            spawnAnimatedActor(
                                13, 
                                player.posX + 24, 
                                player.posY - 40, 
                                8, 
                                0, 
                                0);
                        } else {
                            spawnAnimatedActor(
                                13, 
                                player.posX - 24, 
                                player.posY - 40, 
                                -8, 
                                0, 
                                1);
                        }
                    } else if (fireLevel == 2) {
                        if (player.facingRight) {
                            spawnAnimatedActor(
                                12, 
                                player.posX + 24, 
                                player.posY - 40, 
                                4, 
                                5, 
                                0);
                        } else {
                            spawnAnimatedActor(
                                12, 
                                player.posX - 24, 
                                player.posY - 40, 
                                4, 
                                5, 
                                1);
                        }
                    }
                    player.score -= 20;
                }
            }
        }
        if ((player.frameIndex == 26 || player.frameIndex == 27) && player.isAtEnd()) {
            if (player.facingRight) {
                player.setFrameIndex(0);
            } else {
                player.setFrameIndex(1);
            }
        }
        if (player.maxSpeedX <= 0) {
            loaded = true;
            if (player.facingRight) {
                if (player.frameIndex != 30) {
                    player.setFrameIndex(30);
                }
                if (player.sprite.frame < 3 && 
                    tryMoveActor(player, 0)) {
                    applyInput(2);
                }
            } else {
                if (player.frameIndex != 31) {
                    player.setFrameIndex(31);
                }
                if (player.sprite.frame < 3 && 
                    tryMoveActor(player, 0)) {
                    applyInput(3);
                }
            }
            if (player.sprite.finished) {
                player.enabled = false;
                setMode(21);
            }
        }
    }
}
