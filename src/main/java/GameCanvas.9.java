import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private int frameCount;
    private int score;
    private byte direction;
    private boolean paused2;
    private boolean started;
    private byte difficulty;
    private String[] menuItems;
    private int cameraOffset;
    private int gameMode;
    private int mapCols;
    private int mapHeight;
    private int tileWidth;
    private int tileHeight;
    private byte[][] tileMap;
    private Image background;
    private Image[] enemyImages;
    private Actor player;
    private int cameraX;
    private int cameraY;

    // Lets a type-8 actor hurt the player on contact, then rest and re-arm itself
    private void handleContact(Actor actor) {
        if (actor.kind == 8) {
            if (actor.enabled) {
                if (actor.frameIndex == 9) {
                    if (actor.hitsTarget(player)) {
                        if (!player.dead && !player.done && !player.flashing) {
                            player.flashing = true;
                            player.bonus = 0;
                            if (actor.posX < player.posX) {
                                player.facingRight = false;
                            } else {
                                player.facingRight = true;
                            }

                            // Set hurt animation based on player power tier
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
                            player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                            player.maxSpeedX -= player.health;
                            if (player.maxSpeedX < 0) {
                                player.maxSpeedX = 0;
                            }
                        }
                    } else {
                        player.dead = false;
                    }
                }
                if (actor.frameIndex == 4 + actor.stateCode && squaredDeltaX(actor) < 12544) {
                    actor.setFrameIndex(0 + actor.stateCode);
                }
                if (actor.frameIndex == 0 + actor.stateCode) {
                    if (actor.hitsTarget(player)) {
                        if (!player.dead && !player.done && !player.flashing) {
                            player.flashing = true;
                            player.bonus = 0;
                            if (actor.posX < player.posX) {
                                player.facingRight = false;
                            } else {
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
                            player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                            player.maxSpeedX -= player.health;
                            if (player.maxSpeedX < 0) {
                                player.maxSpeedX = 0;
                            }
                        }
                    } else {
                        player.dead = false;
                    }
                    if (actor.sprite.frame > 7) {
                        player.dead = false;
                        actor.enabled = false;
                        actor.offsetX = 0;
                        return;
                    }
                }
            } else {
                ++actor.offsetX;
                if (actor.offsetX > 50) {
                    actor.offsetX = 0;
                    actor.enabled = true;
                    actor.setFrameIndex(4 + actor.stateCode);
                }
            }
        }
    }

    // Moves a type-11 actor along direction tiles, hurting the player on contact
    private void updateSlidingMovement(Actor actor) {
        if (actor.kind == 11) {
            // moving up
            if (actor.stateCode == 0) {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY) && !player.done && !player.flashing) {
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
                    player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                    player.maxSpeedX -= player.health;
                    if (player.maxSpeedX < 0) {
                        player.maxSpeedX = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 2)) / tileWidth;
                int tileRow = (actor.posY - actor.speedY) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.stateCode = 3;
                            }
                        } else {
                            actor.stateCode = 2;
                        }
                    } else {
                        actor.stateCode = 1;
                    }
                } else {
                    actor.stateCode = 0;
                }
                actor.posY -= actor.speedY;

            } else if (actor.stateCode == 1)  // moving down
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.done && !player.flashing) {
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
                    player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                    player.maxSpeedX -= player.health;
                    if (player.maxSpeedX < 0) {
                        player.maxSpeedX = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 2)) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 1) + actor.speedY) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.stateCode = 3;
                            }
                        } else {
                            actor.stateCode = 2;
                        }
                    } else {
                        actor.stateCode = 1;
                    }
                } else {
                    actor.stateCode = 0;
                }
                actor.posY += actor.speedY;
            } else if (actor.stateCode == 2) // moving left
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.done && !player.flashing) {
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
                    player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                    player.maxSpeedX -= player.health;
                    if (player.maxSpeedX < 0) {
                        player.maxSpeedX = 0;
                    }
                }

                int tileCol = (actor.posX + (actor.width >> 1) - actor.speedX) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 2)) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.stateCode = 3;
                            }
                        } else {
                            actor.stateCode = 2;
                        }
                    } else {
                        actor.stateCode = 1;
                    }
                } else {
                    actor.stateCode = 0;
                }
                actor.posX -= actor.speedX;
            } else if (actor.stateCode == 3) // moving right
            {
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !player.done && !player.flashing) {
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
                    player.health = actor.attackPower - player.multiplier > 0 ? actor.attackPower - player.multiplier : 1;
                    player.maxSpeedX -= player.health;
                    if (player.maxSpeedX < 0) {
                        player.maxSpeedX = 0;
                    }
                }

                int tileCol = (actor.posX + actor.speedX) / tileWidth;
                int tileRow = (actor.posY - (actor.height >> 2)) / tileHeight;

                // Direction tiles set the next heading
                if (tileMap[tileCol][tileRow] != 6 && tileMap[tileCol][tileRow] != 47) {
                    if (tileMap[tileCol][tileRow] != 7 && tileMap[tileCol][tileRow] != 46) {
                        if (tileMap[tileCol][tileRow] != 45 && tileMap[tileCol][tileRow] != 51) {
                            if (tileMap[tileCol][tileRow] == 8 || tileMap[tileCol][tileRow] == 44) {
                                actor.stateCode = 3;
                            }
                        } else {
                            actor.stateCode = 2;
                        }
                    } else {
                        actor.stateCode = 1;
                    }
                } else {
                    actor.stateCode = 0;
                }
                actor.posX += actor.speedX;
            }
        }
    }

    // Moves a type-120 actor along direction tiles, pausing at each turn and carrying the player along
    private void updateWalkerMovement(Actor actor) {
        if (actor.kind == 120 && actor.variant == 1) {
            // moving up
            if (actor.stateCode == 0) {
                int tileCol = (actor.posX + 5) / tileWidth;
                int tileRow = (actor.posY + 16 - actor.speedY) / tileHeight;

                if (tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    ++actor.offsetX;
                }

                if (actor.offsetX > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.stateCode = 3;
                                }
                            } else {
                                actor.stateCode = 2;
                            }
                        } else {
                            actor.stateCode = 1;
                        }
                    } else {
                        actor.stateCode = 0;
                    }
                    actor.offsetX = -1;
                    actor.idle = false;
                }
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY - actor.speedY <= actor.posY + actor.height && player.posY - actor.speedY >= actor.posY) && !actor.idle) {
                    if (canScroll(1, false, true, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(1, actor.speedX, actor.speedY, false, true, false)) {
                        player.posY -= actor.speedY;
                    } else {
                        player.posY -= actor.speedY;
                    }
                }

                if (!actor.idle) {
                    actor.posY -= actor.speedY;
                }
            } else if (actor.stateCode == 1) {
                int tileCol = (actor.posX + 5) / tileWidth;
                int tileRow = (actor.posY + actor.speedY) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.offsetX++;
                }

                if (actor.offsetX > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.stateCode = 3;
                                }
                            } else {
                                actor.stateCode = 2;
                            }
                        } else {
                            actor.stateCode = 1;
                        }
                    } else {
                        actor.stateCode = 0;
                    }
                    actor.offsetX = -1;
                    actor.idle = false;
                }
                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX
                        && player.posY + actor.speedY <= actor.posY + actor.height && player.posY + actor.speedY >= actor.posY) && !actor.idle) {
                    if (canScroll(1, false, false, true, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(1, actor.speedX, actor.speedY, false, false, true)) {
                        player.posY += actor.speedY;
                    } else {
                        player.posY += actor.speedY;
                    }
                }

                if (!actor.idle) {
                    actor.posY += actor.speedY;
                }
            } else if (actor.stateCode == 2) {
                int tileCol = (actor.posX + 16 - actor.speedX) / tileWidth;
                int tileRow = (actor.posY + 5) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.offsetX++;
                }

                if (actor.offsetX > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.stateCode = 3;
                                }
                            } else {
                                actor.stateCode = 2;
                            }
                        } else {
                            actor.stateCode = 1;
                        }
                    } else {
                        actor.stateCode = 0;
                    }

                    actor.offsetX = -1;
                    actor.idle = false;
                }

                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY <= actor.posY + actor.height && player.posY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX && player.posY <= actor.posY + actor.height
                        && player.posY >= actor.posY) && !actor.idle) {
                    if (canScroll(0, false, false, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(0, actor.speedX, actor.speedY, false, false, false)) {
                        player.posX -= actor.speedX;
                    } else {
                        player.posX -= actor.speedX;
                    }
                }

                if (!actor.idle) {
                    actor.posX -= actor.speedX;
                }
            } else if (actor.stateCode == 3) {
                int tileCol = (actor.posX + actor.speedX) / tileWidth;
                int tileRow = (actor.posY + 5) / tileHeight;

                if (tileMap[tileCol][tileRow] == 2 || tileMap[tileCol][tileRow] == 17 || tileMap[tileCol][tileRow] == 3 || tileMap[tileCol][tileRow] == 21 || tileMap[tileCol][tileRow] == 4 || tileMap[tileCol][tileRow] == 18) {
                    actor.idle = true;
                }

                if (actor.idle) {
                    actor.offsetX++;
                }

                if (actor.offsetX > 20) {
                    if (tileMap[tileCol][tileRow] != 2 && tileMap[tileCol][tileRow] != 17) {
                        if (tileMap[tileCol][tileRow] != 3 && tileMap[tileCol][tileRow] != 21) {
                            if (tileMap[tileCol][tileRow] != 4 && tileMap[tileCol][tileRow] != 18) {
                                if (tileMap[tileCol][tileRow] == 5 || tileMap[tileCol][tileRow] == 1) {
                                    actor.stateCode = 3;
                                }
                            } else {
                                actor.stateCode = 2;
                            }
                        } else {
                            actor.stateCode = 1;
                        }
                    } else {
                        actor.stateCode = 0;
                    }
                    actor.offsetX = -1;
                    actor.idle = false;
                }

                if ((player.posX <= actor.posX + actor.width && player.posX >= actor.posX && player.posY <= actor.posY + actor.height && player.posY >= actor.posY
                        || player.posX + player.width <= actor.posX + actor.width && player.posX + player.width >= actor.posX && player.posY <= actor.posY + actor.height
                        && player.posY >= actor.posY) && !actor.idle) {
                    if (canScroll(0, true, false, false, player.posX + player.width / 2 + 10 + cameraX, player.posY + cameraY)
                            && !scrollCamera(0, actor.speedX, actor.speedY, true, false, false)) {
                        player.posX += actor.speedX;
                    } else {
                        player.posX += actor.speedX;
                    }
                }

                if (!actor.idle) {
                    actor.posX += actor.speedX;
                }
            }
        }
    }

}
