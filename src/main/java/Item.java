/*
 * Represents a pickup or effect placed by its top-left x, y, drawn either from a fixed image or
 * from an animated ActorTemplate, depending on kind. The constructors set kind and sprite, and
 * applySize gives default sizes per kind. update animates the item and turns off kinds 20 and 21
 * when their animation finishes. collidesWith tests it against an Actor while it is alive, and
 * draw renders it with a view offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item {
	   int x;
	   int y;
	   int width;
	   int height; 
	   private int timer;
	   int kind; 
	   int lifeTicks; 
	   boolean alive;
	   boolean collected;
	   private Image image; 
	   ActorTemplate sprite; 
	  
	  /**
	   * Image-only item: width and height come from the image, replacing the applySize values.
	   * alive is not set here, so it keeps its default of false.
	   */
	  public Item(int kind, Image image, int unused1, int unused2) {
	    this.kind = kind;
	    this.applySize(kind);
	    this.image = image;
	    this.width = this.image.getWidth();
	    this.height = this.image.getHeight();
	    this.lifeTicks = 0;
	    this.timer = 0;
	    this.collected = false;
	  }
	  
	  /**
	   * Kinds not listed keep their current size, which is 0 on a new item.
	   */
	  private void applySize(int type) {
	    switch(type) {
	    case 24:
	      this.width = 48;
	      this.height = 48;
	      return;
	    case 25:
	      this.width = 16;
	      this.height = 16;
	      return;
	    case 31:
	      this.width = 16;
	      this.height = 14;
	      return;
	    case 32:
	      this.width = 16;
	      this.height = 14;
	      return;
	    case 33:
	      this.width = 16;
	      this.height = 14;
	      return;
	    case 34:
	      this.width = 16;
	      this.height = 14;
	      return;
	    case 35:
	      this.width = 67;
	      this.height = 87;
	      return;
	    case 36:
	      this.width = 18;
	      this.height = 19;
	      return;
	    case 37:
	      this.width = 18;
	      this.height = 17;
	      return;
	    case 38:
	      this.width = 17;
	      this.height = 21;
	      return;
	    case 39:
	      this.width = 20;
	      this.height = 20;
	    default:
	      return;
	    }
	  }
	  
	  public Item(ActorTemplate template, int kind, int animation) {
	    this.kind = kind;
	    this.sprite = new ActorTemplate(template);
	    this.sprite.setPosition(0, 0);
	    this.sprite.setAnimation(animation);
	    this.sprite.setFrame(0);
	    this.applySize(kind);
	    this.alive = true;
	    this.collected = false;
	  }
	  
	  public Item(ActorTemplate template, int kind, int animation, Image image) {
	    this.kind = kind;
	    this.sprite = new ActorTemplate(template);
	    this.sprite.setPosition(0, 0);
	    this.sprite.setAnimation(animation);
	    this.sprite.setFrame(0);
	    this.image = image;
	    this.applySize(kind);
	    this.alive = true;
	    this.collected = false;
	  }
	  
	  /**
	   * Kind 0 is not passed to applySize, so width and height stay 0.
	   */
	  public Item(ActorTemplate template, int animation) {
	    this.kind = 0;
	    this.sprite = new ActorTemplate(template);
	    this.sprite.setPosition(0, 0);
	    this.sprite.setAnimation(animation);
	    this.sprite.setFrame(0);
	    this.alive = true;
	    this.collected = false;
	  }
	  
	  // Kinds 30 to 39 are static images and are not animated.
	  public final void update() {
	    // Kinds below 10, and every kind outside 30 to 39, advance the sprite. Kinds 20 and 21
	    // then turn alive off once the sprite reports finished.
	    if(this.alive) {
	      if(this.kind < 10 || this.kind == 30 || this.kind == 31 || this.kind == 32 || this.kind == 33 || this.kind == 34 || this.kind == 35 || this.kind == 36 || this.kind == 37 || this.kind == 38 || this.kind == 39) {
	        if(this.kind != 30 && this.kind != 31 && this.kind != 32 && this.kind != 33 && this.kind != 34 && this.kind != 35 && this.kind != 36 && this.kind != 37 && this.kind != 38 && this.kind != 39) {
	          this.sprite.update();
	          if((this.kind == 20 || this.kind == 21) && this.sprite.finished) {
	            this.alive = false;
	          }
	        }
	      } else {
	        this.sprite.update();
	        if((this.kind == 20 || this.kind == 21) && this.sprite.finished) {
	          this.alive = false;
	        }
	      }
	    }
	  }
	  
	  /**
	   * Restarts the sprite at frame 0 of the given animation.
	   */
	  public final void setAnim(int animation) {
	    this.sprite.setAnimation(animation);
	    this.sprite.setFrame(0);
	  }
	  
	  public final boolean collidesWith(Actor actor) {
	    // The item box runs from x, y by width and height, while the actor box is centred on its
	    // position. The comparisons are inclusive, so touching edges count as a hit.
	    return this.alive && this.x <= actor.posX - actor.width / 2 + actor.width && this.x + this.width >= actor.posX - actor.width / 2 && this.y <= actor.posY - actor.height / 2 + actor.height && this.y + this.height >= actor.posY - actor.height / 2;
	  }
	  
	  public final void draw(Graphics g, int dx, int dy) {
	    if(this.alive) {
	      // Kinds 30 to 39 draw their image with its bottom at y; other kinds draw the sprite.
	      if(this.kind != 30 && this.kind != 31 && this.kind != 32 && this.kind != 33 && this.kind != 34 && this.kind != 35 && this.kind != 36 && this.kind != 37 && this.kind != 38 && this.kind != 39) {
	        if(this.kind == 24) {
	          try {
	            this.sprite.draw(g, this.x + dx, this.y + dy);
	            // Kind 24 in animation 1 also draws its image 20 pixels above y, with anchor 33,
	            // which is Graphics.HCENTER plus Graphics.BOTTOM.
	            if(this.sprite.animation == 1) {
	              ImageLoader.resetClip(g);
	              g.drawImage(this.image, this.x + dx, this.y - 20 + dy, 33);
	              ImageLoader.resetClip(g);
	            }
	          } catch(Exception e) {
	            // Drawing errors are printed and swallowed, so one failing item does not interrupt
	            // the rest of the frame.
	            System.out.println("11111111" + e);
	          }
	        } else {
	          this.sprite.draw(g, this.x + dx, this.y + dy);
	        }
	      } else {
	        try {
	          ImageLoader.resetClip(g);
	          g.drawImage(this.image, this.x + dx, this.y - this.height + dy, 0);
	          ImageLoader.resetClip(g);
	        } catch(Exception e) {
	          System.out.println("222222222" + e);
	        }
	      }
	    }
	    
	  }
	}
