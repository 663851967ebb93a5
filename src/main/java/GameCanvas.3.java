import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {
    private static boolean sharedFlag = false;
    private String[] labels2 = null;
    private int stage = 0;
    private int mode = 0;
    private int coins;
    private int mapCols;
    private int mapHeight;
    private int tileWidth;
    private int tileHeight;
    private byte[][] backLayer;
    private byte[][] tileMap;
    private Image[] itemImages;
    private Image bgImage;
    private Image frameImage;
    private Image[] cloudImages;
    private int[] cloudOffsets;
    private int particleCount;
    private String[] creditLines;
    private int cameraX;
    private int cameraY;
    private Image cursorImage;
    private int tileCount;

    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        try {
            g.drawImage(this.itemImages[0], 0, 30, 0);
            g.setClip(0, 220, 240, 70);
            for (int i = 0; i < this.creditLines.length; ++i) {
                int cx = 120;
                int cy = 300 - this.particleCount + i * 22;
                g.setColor(0xFFFFFF);
                g.drawString(this.creditLines[i], cx, cy, 17);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.drawOverlay(g);
        g.setColor(0xFF0000);
        g.drawString("\u63098\u952e\u52a0\u901f", 120, 298, 17);
    }

    private void drawCheatScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int x = 120;
        g.setColor(0xFFFFFF);
        g.drawString("\u6e38\u620f\u79d8\u7c4d\uff1a", x, 30, 17);
        if (this.labels2 != null) {
            for (int i = 0; i < this.labels2.length; ++i) {
                g.drawString(this.labels2[i], x, 22 + i * 22 + 40, 17);
            }
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 319, 240, 1);
        g.setClip(0, 319, 240 * this.coins / 10, 1);
        g.setColor(255);
        g.fillRect(0, 319, 240, 1);
        ImageLoader.drawOverlay(g);
    }

    private static void drawClippedIcon(Graphics g, Image img, int startX, int iconIdx, int row, int alt, int iconOffset, int scrollX, int tailY) {
        g.setClip(startX, 253, 13, 11);
        g.drawImage(img, startX - iconOffset, 253, 20);
    }

    private void drawGame(Graphics g) {
        if (this.stage == 0 || this.stage == 1 || this.stage == 2 || this.stage == 3 || this.stage == 4) {
            ImageLoader.drawOverlay(g);
            g.setColor(37582);
            g.fillRect(0, 0, 240, 320);
            g.setColor(20728);
            g.fillRect(0, 0, 240, 320 - this.bgImage.getHeight() >> 1);
            for (int i = 0; i < 240 / this.bgImage.getWidth() + 1; ++i) {
                g.drawImage(this.bgImage, this.bgImage.getWidth() * i, 160, 6);
            }
            g.drawImage(this.frameImage, this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.frameImage, this.frameImage.getWidth() + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.frameImage, (this.frameImage.getWidth() << 1) + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.frameImage, this.frameImage.getWidth() * 3 + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.frameImage, (this.frameImage.getWidth() << 2) + this.cameraX, this.cameraY + 181, 20);
            g.drawImage(this.cloudImages[0], 12 + this.cameraX + this.cloudOffsets[0], this.cameraY + 45, 20);
            g.drawImage(this.cloudImages[1], 300 + this.cameraX + this.cloudOffsets[1], this.cameraY + 52, 20);
            g.drawImage(this.cloudImages[2], 40 + this.cameraX + this.cloudOffsets[2], this.cameraY + 80, 20);
            g.drawImage(this.cloudImages[3], 140 + this.cameraX + this.cloudOffsets[3], this.cameraY + 105, 20);
            // clouds drift left and wrap around to the far end of the map
            --this.cloudOffsets[0];
            if (12 + this.cameraX + this.cloudOffsets[0] + this.cloudImages[0].getWidth() < 0) {
                this.cloudOffsets[0] = this.mapCols * this.tileWidth - 12;
            }
            --this.cloudOffsets[1];
            if (300 + this.cameraX + this.cloudOffsets[1] + this.cloudImages[1].getWidth() < 0) {
                this.cloudOffsets[1] = this.mapCols * this.tileWidth - 300;
            }
            --this.cloudOffsets[2];
            if (40 + this.cameraX + this.cloudOffsets[2] + this.cloudImages[2].getWidth() < 0) {
                this.cloudOffsets[2] = this.mapCols * this.tileWidth - 40;
            }
            --this.cloudOffsets[3];
            if (140 + this.cameraX + this.cloudOffsets[3] + this.cloudImages[3].getWidth() < 0) {
                this.cloudOffsets[3] = this.mapCols * this.tileWidth - 140;
            }
        } else {
            ImageLoader.drawOverlay(g);
            for (int i = 0; i < 320 / this.bgImage.getHeight() + 2; ++i) {
                for (int j = 0; j < 240 / this.bgImage.getWidth() + 2; ++j) {
                    g.drawImage(this.bgImage, this.bgImage.getWidth() * j + this.cameraX % this.bgImage.getWidth(), this.bgImage.getHeight() * i + this.cameraY % this.bgImage.getHeight(), 20);
                }
            }
            if (this.stage == 6) {
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + 2 * this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 11) {
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + 2 * this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
            } else if (this.stage == 20) {
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + 2 * this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 21) {
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + 2 * this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 2) * this.tileHeight, 36);
            } else if (this.stage == 25) {
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
                g.drawImage(this.frameImage, this.cameraX % this.frameImage.getWidth() + 2 * this.frameImage.getWidth(), this.cameraY + (this.mapHeight - 3) * this.tileHeight, 36);
            }
        }
        // back tile layer
        ImageLoader.drawOverlay(g);
        int cols = this.cursorImage.getWidth() / this.tileWidth;
        g.setColor(0);
        int startX = -this.cameraX / this.tileWidth;
        int endX = (-this.cameraX + 240) / this.tileWidth + 1;
        int startY = -this.cameraY / this.tileHeight;
        int endY = (-this.cameraY + 320) / this.tileHeight + 1;
        int drawStartX = -this.cameraX / this.tileWidth * this.tileWidth + this.cameraX;
        int drawStartY = -this.cameraY / this.tileHeight * this.tileHeight + this.cameraY;
        for (int i = startX; i < endX; ++i) {
            if (i < 0 || i >= this.mapCols) continue;
            int drawX = drawStartX + (i - startX << 4);
            for (int j = startY; j < endY; ++j) {
                if (j < 0 || j >= this.mapHeight) continue;
                int drawY = drawStartY + (j - startY << 4);
                int tile = this.backLayer[i][j];
                if (tile == 0) continue;
                if (tile < 0) {
                    tile = -tile;
                }
                int tileX = (tile - 1) % cols << 4;
                int tileY = (tile - 1) / cols << 4;
                if (tile == 0) continue;
                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                g.drawImage(this.cursorImage, drawX - tileX, drawY - tileY, 0);
            }
        }
        // front tile layer, only tiles below tileCount are drawn
        ImageLoader.drawOverlay(g);
        cols = this.cursorImage.getWidth() / this.tileWidth;
        g.setColor(0);
        startX = -this.cameraX / this.tileWidth;
        endX = (-this.cameraX + 240) / this.tileWidth + 1;
        startY = -this.cameraY / this.tileHeight;
        endY = (-this.cameraY + 320) / this.tileHeight + 1;
        drawStartX = -this.cameraX / this.tileWidth * this.tileWidth + this.cameraX;
        drawStartY = -this.cameraY / this.tileHeight * this.tileHeight + this.cameraY;
        for (int i = startX; i < endX; ++i) {
            if (i < 0 || i >= this.mapCols) continue;
            int drawX = drawStartX + (i - startX << 4);
            for (int j = startY; j < endY; ++j) {
                if (j < 0 || j >= this.mapHeight) continue;
                int drawY = drawStartY + (j - startY << 4);
                int tile = this.tileMap[i][j];
                if (tile == 0) continue;
                if (tile < 0) {
                    tile = -tile;
                }
                int tileX = (tile - 1) % cols << 4;
                int tileY = (tile - 1) / cols << 4;
                if (tile == 0 || tile > this.tileCount - 1) continue;
                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                g.drawImage(this.cursorImage, drawX - tileX, drawY - tileY, 0);
            }
        }
        ImageLoader.drawOverlay(g);
    }

}
