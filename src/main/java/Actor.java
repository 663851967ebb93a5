/*
 * Holds the state of one game actor (the player, an enemy or a static object) and the per-kind
 * rules that set its stats, size and speed. The sprite-based constructor builds its own
 * ActorTemplate from the given template and then calls setType, which sets hitpoints, size, reach
 * and speeds for the chosen kind. The other constructor makes a kind-120 object that is drawn from
 * a loaded image and has no sprite. Each tick, callers run update to advance the sprite and
 * animTick, and they move the actor with advance, step, turnAround or move. They test contact with
 * overlaps, hitsTarget or overlapsHitbox, and render with draw, which adds a view offset to the
 * position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
	  public int slot; 
	  public int counter; 
	  public boolean hurt; 
	  public boolean waiting;
	  public boolean transforming;
	  public boolean knockedBack;
	  public boolean stopped; 
	  public boolean leaping;
	  public boolean jumping; 
	  public boolean falling; 
	  public boolean onEdge; 
	  public boolean dropOnLeft;
	  public boolean boxOnLeft; 
	  public boolean holdingBox; 
	  boolean collected; 
	  /**
	   * boxSlot and platformSlot start at -1 in both constructors.
	   */
	  public int boxSlot; 
	  public int platformSlot;
	  public boolean flashing;
	  public int blinkTimer;
	  public int lives;
	  /**
	   * Index of the last animation chosen through setAnimation, which uses it to skip switching
	   * to the animation already playing.
	   */
	  public int animation; 
	  public boolean idle; 
	  public int range; 
	  public int waitTicks; 
	  public int reach;
	  public int originX; 
	  public int originY; 
	  public int groundY; 
	  public int levelUpX; 
	  public int levelUpY; 
	  /**
	   * posX and posY are the actor's anchor. overlaps and most hitsTarget cases treat it as the
	   * centre of a width-by-height box, while kind-120 objects anchor differently (see draw and
	   * hitsTarget).
	   */
	  public int posX;
	  public int posY;
	  public int width; 
	  public int height;
	  /**
	   * Counts update calls and wraps to 0 after 500. setAnimation resets it, and update clears
	   * paused when it equals 10.
	   */
	  public int animTick;
	  public int damage;
	  public int hp;
	  public int maxHealth; 
	  public int mp;
	  public int maxMp; 
	  /**
	   * Written only by setType: 1 for kind 0 and 2 for the enemy kinds.
	   */
	  private int level;
	  public int money;
	  public int attackPower;
	  public int defense;
	  public int kind;
	  public int speedX;
	  public int speedY; 
	  public int moveStep; 
	  public int baseSpeedY;
	  public int spawnCount; 
	  public int rewardValue;
	  /**
	   * Direction code. turnAround and alignTo write 2 and 3. For kind 8, the values 0 to 3 choose
	   * the box shape in setType and hitsTarget.
	   */
	  public byte heading; 
	  public byte form; 
	  public boolean flying; 
	  public byte phase; 
	  public int variant; 
	  public boolean enabled; 
	  /**
	   * Null for kind-120 actors, so every sprite call must be skipped for them.
	   */
	  public ActorTemplate sprite; 
	  /**
	   * Loaded only by the kind-120 constructor.
	   */
	  private Image image; 
	  public boolean facingRight;
	  int timerA;
	  int timerB; 
	  boolean paused; 
	  public boolean finished; 
	  private static int[] scoreThresholds = {
	    40, 100, 300, 500, 700, 
	    900, 1000, 1500, 1700, 2000, 
	    3000, 4000, 6000, 8000, 9000, 
	    10000, 11000, 15000, 17000, 20000, 
	    3000, 40000, 60000, 80000, 90000, 
	    100000, 110000, 150000, 170000, 200000 };
	  
	  // Static object: kind 120, drawn from its own image instead of an animated sprite.
	  public Actor(int heading, int variant) {
	    this.counter = 0;
	    this.hurt = false;
	    this.waiting = false;
	    this.transforming = false;
	    this.knockedBack = false;
	    this.stopped = false;
	    this.leaping = false;
	    this.jumping = false;
	    this.falling = false;
	    this.onEdge = false;
	    this.dropOnLeft = false;
	    this.boxOnLeft = false;
	    this.holdingBox = false;
	    this.collected = false;
	    this.boxSlot = -1;
	    this.platformSlot = -1;
	    this.flashing = false;
	    this.blinkTimer = 0;
	    this.lives = 0;
	    this.damage = 0;
	    this.form = 0;
	    this.flying = false;
	    this.phase = 0;
	    this.variant = 0;
	    this.enabled = false;
	    this.sprite = null;
	    this.image = null;
	    this.facingRight = true;
	    this.timerA = 0;
	    this.timerB = 0;
	    this.paused = false;
	    this.finished = false;
	    this.jumping = false;
	    this.falling = false;
	    this.collected = false;
	    this.heading = (byte)heading;
	    this.kind = 120;
	    this.enabled = true;
	    this.variant = variant;
	    // The image path is built from the variant: variant 1 loads /other/o1.png.
	    this.image = GameCanvas.loadImage("/other/o" + this.variant + ".png");
	    // Variant 0 is a 32x32 block. Variant 1 is a 48x16 piece with speeds 2 and 3, waitTicks -1
	    // and idle set. Any other variant keeps width and height at 0, and draw shows nothing for
	    // it.
	    switch(this.variant) {
	    case 0:
	      this.hp = 1;
	      this.width = 32;
	      this.height = 32;
	      break;
	    case 1:
	      this.hp = 1;
	      this.width = 48;
	      this.height = 16;
	      this.speedX = 2;
	      this.speedY = 3;
	      this.waitTicks = -1;
	      this.idle = true;
	      break;
	    default:
	      break;
	    }
	    this.animTick = 0;
	  }
	  
	  /**
	   * Builds a sprite-driven actor of the given kind at position 0,0.
	   */
	  public Actor(int type, ActorTemplate template) {
	    this.counter = 0;
	    this.hurt = false;
	    this.waiting = false;
	    this.transforming = false;
	    this.knockedBack = false;
	    this.stopped = false;
	    this.leaping = false;
	    this.jumping = false;
	    this.falling = false;
	    this.onEdge = false;
	    this.dropOnLeft = false;
	    this.boxOnLeft = false;
	    this.holdingBox = false;
	    this.collected = false;
	    this.boxSlot = -1;
	    this.platformSlot = -1;
	    this.flashing = false;
	    this.blinkTimer = 0;
	    this.lives = 0;
	    this.damage = 0;
	    this.form = 0;
	    this.flying = false;
	    this.phase = 0;
	    this.variant = 0;
	    this.enabled = false;
	    this.sprite = null;
	    this.image = null;
	    this.facingRight = true;
	    this.timerA = 0;
	    this.timerB = 0;
	    this.paused = false;
	    this.finished = false;
	    this.timerA = 0;
	    this.onEdge = false;
	    this.dropOnLeft = false;
	    this.boxOnLeft = false;
	    this.holdingBox = false;
	    this.collected = false;
	    this.boxSlot = -1;
	    this.platformSlot = -1;
	    this.animation = 0;
	    this.spawnCount = 0;
	    this.sprite = null;
	    // Gives this actor its own ActorTemplate built from the shared template and sets it to
	    // position 0,0, animation 0 and frame 0 before setType runs.
	    this.sprite = new ActorTemplate(template);
	    this.sprite.setPosition(0, 0);
	    this.sprite.setAnimation(0);
	    this.sprite.setFrame(0);
	    // setType runs while form and heading are both still 0. So kind 0 gets the form-0 size of
	    // 12x50, and kind 8 gets the 47x16 box.
	    this.setType(type);
	    // The chained assignment zeroes posX, posY and levelUpX together, after setType.
	    this.levelUpX = this.posY = this.posX = 0;
	    this.levelUpY = 0;
	    this.animTick = 0;
	  }
	  
	  /**
	   * Applies the movement, attack and size values for the current form. It reads the form field
	   * rather than its argument, so form must be set first. Forms 1 to 3 share attack 10 and
	   * height 32 and differ only in width (17, 20 and 16). Any other form value leaves the stats
	   * unchanged.
	   */
	  public final void applyFormStats(int ignored) {
	    if (this.form == 0) {
	      this.speedX = 3;                        
	      this.moveStep = 3;
	      this.baseSpeedY = 0;
	      this.speedY = 3;
	      this.attackPower = 5;
	      this.width = 12;
	      this.height = 50;
	    } else if (this.form == 1) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.baseSpeedY = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 17;
	      this.height = 32;
	    } else if (this.form == 2) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.baseSpeedY = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 20;
	      this.height = 32;
	    } else if (this.form == 3) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.baseSpeedY = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 16;
	      this.height = 32;
	    }
	  }
	  
	  /**
	   * Resets the common status flags and timerB, then loads the stats for the given kind. A kind
	   * with no case, for example 16 to 18 or 20, gets only the flag reset and keeps its old
	   * stats. Kinds 8, 11, 12 and 13 keep their current heading.
	   */
	  public final void setType(int type) {
	    this.paused = false;
	    this.finished = false;
	    this.kind = type;
	    this.collected = false;
	    this.hurt = false;
	    this.waiting = false;
	    this.stopped = false;
	    this.flying = false;
	    this.timerB = 0;
	    
	    switch(type) {
	    case 0:
	      this.knockedBack = false;
	      this.damage = 0;
	      this.enabled = true;
	      this.idle = true;
	      this.level = 1;
	      this.maxHealth = 200;
	      this.hp = 200;
	      this.maxMp = 100;
	      this.mp = 100;
	      this.defense = 1;
	      this.lives = 0;
	      this.money = 100;
	      // The player's speed, attack and size repeat the applyFormStats values for the current
	      // form.
	      if (this.form == 0) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.baseSpeedY = 0;
	        this.speedY = 3;
	        this.attackPower = 5;
	        this.width = 12;
	        this.height = 50;
	      } else if (this.form == 1) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.baseSpeedY = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 17;
	        this.height = 32;
	      } else if (this.form == 2) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.baseSpeedY = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 20;
	        this.height = 32;
	      } else if (this.form == 3) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.baseSpeedY = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 16;
	        this.height = 32;
	      }
	      
	      this.heading = 1;
	      break;
	    case 1:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 30;
	      this.hp = 30;
	      this.attackPower = 25;
	      this.defense = 1;
	      this.width = 30;
	      this.height = 40;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 2:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 20;
	      this.hp = 20;
	      this.attackPower = 20;
	      this.defense = 1;
	      this.width = 66;
	      this.height = 30;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;                                        
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 3:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 40;
	      this.hp = 40;
	      this.attackPower = 30;
	      this.defense = 1;
	      this.width = 30;
	      this.height = 40;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 4:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 20;
	      this.hp = 20;
	      this.attackPower = 20;
	      this.defense = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 100;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    // Kinds 5 and 19 share the same fast, flat shape (24x8, speed 8, heading 1) and differ
	    // only in attack: 10 against 30.
	    case 5:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 400;
	      this.hp = 400;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 24;
	      this.height = 8;
	      this.reach = 100;
	      this.range = 120;
	      this.speedX = 8;
	      this.moveStep = 8;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 1;
	      break;
	    case 6:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 20;
	      this.defense = 1;
	      this.width = 28;
	      this.height = 32;
	      this.reach = 32;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 7:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 20;
	      this.defense = 1;
	      this.width = 30;
	      this.height = 30;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 8:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      // The box is 47 wide and 16 tall for headings 0 and 1, and turned to 16x47 for headings
	      // 2 and 3. Heading must therefore be set before setType. Any other heading leaves the
	      // old size.
	      if (this.heading == 0) {
	        this.width = 47;
	        this.height = 16;
	      } else if (this.heading == 1) {
	        this.width = 47;
	        this.height = 16;
	      } else if (this.heading == 2) {
	        this.width = 16;
	        this.height = 47;
	      } else if (this.heading == 3) {
	        this.width = 16;
	        this.height = 47;
	      }
	      
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      break;
	    case 9:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 32;
	      this.height = 16;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 10:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 32;
	      this.height = 32;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 11:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 32;
	      this.height = 32;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	    default:
	      break;
	    case 12:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 26;
	      this.height = 26;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      break;
	    case 13:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 500;
	      this.hp = 500;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 30;
	      this.height = 14;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      break;
	    case 14:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 10;
	      this.hp = 10;
	      this.attackPower = 25;
	      this.defense = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 40;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 15:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 200;
	      this.hp = 200;
	      this.attackPower = 10;
	      this.defense = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 100;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 2;
	      break;
	    case 19:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.hurt = false;
	      this.maxHealth = 400;
	      this.hp = 400;
	      this.attackPower = 30;
	      this.defense = 1;
	      this.width = 24;
	      this.height = 8;
	      this.reach = 100;
	      this.range = 120;
	      this.speedX = 8;
	      this.moveStep = 8;
	      this.speedY = 2;
	      this.baseSpeedY = 2;
	      this.heading = 1;
	    }
	      
	  }
	  
	  /**
	   * Does nothing for a disabled actor. Otherwise it clears paused once animTick has reached 10
	   * and advances the sprite, except for kind 120, which has none. It then counts animTick up;
	   * when it reaches 501 it wraps to 0.
	   */
	  public final void update() {
	    if(this.enabled) {
	      
	    if(this.paused) {
	      if(this.animTick == 10) {
	        this.paused = false;
	      }
	    }
	    if (this.kind != 120) {
	      this.sprite.update();
	    }
	    
	    ++this.animTick;
	    if(this.animTick > 500) {
	      this.animTick = 0;
	    }
	   
	  }
	  }
	  
	  public final void toggleFacing() {
	    this.facingRight = !this.facingRight;
	  }
	  
	  public final void setHeading(byte heading) {
	    this.heading = heading;
	  }
	  
	  public final void saveOrigin(byte code) {
	    this.idle = false;
	    this.originX = this.posX;
	    this.originY = this.posY;
	    this.heading = 0;
	  }
	  
	  /**
	   * Switches animation only when the index changes, restarting at frame 0 and resetting
	   * animTick. Calling it again with the same index leaves the running animation alone.
	   */
	  public final void setAnimation(int index) {
	    if(this.animation != index) {
	      this.animation = index;
	      this.sprite.setAnimation(this.animation);
	      this.sprite.setFrame(0);
	      this.animTick = 0;
	    }
	  }
	  
	  /**
	   * Restarts the current animation from frame 0 without changing which animation plays.
	   */
	  public final void resetAnim(int index) {
	    this.sprite.setFrame(0);
	  }
	  
	  /**
	   * True once the sprite reaches its last frame. With 4 frames, it is true on frame 3 and
	   * beyond.
	   */
	  public final boolean isAtEnd() {
	    return this.sprite.frame >= this.sprite.getFrameCount() - 1;
	  }
	  
	  public final void setSpeed(int horizontal, int vertical) {
	    this.speedX = horizontal;
	    this.speedY = vertical;
	  }
	  
	  /**
	   * Moves posX by speedX in the facing direction.
	   */
	  public final void advance() {
	    if(this.facingRight) {
	      this.posX += this.speedX;
	    } else {
	      this.posX -= this.speedX;
	    }
	  }
	  
	  /**
	   * Steps one speedX against the current facing and sets heading to 3 when facing right, or 2
	   * otherwise. facingRight itself does not change.
	   */
	  public final void turnAround() {
	    if(this.facingRight) {
	      this.heading = 3;
	      this.posX -= this.speedX;
	    } else {
	      this.heading = 2;
	      this.posX += this.speedX;
	    }
	  }
	  
	  /**
	   * Same horizontal move as advance.
	   */
	  public final void step() {
	    if(this.facingRight) {
	      this.posX += this.speedX;
	    } else {
	      this.posX -= this.speedX;
	    }
	  }
	  
	  /**
	   * Faces the target horizontally, facing right on a tie in X. heading changes only when both
	   * share the same posY: 3 if the target is to the right, 2 if it is to the left, and
	   * unchanged if both share the same spot.
	   */
	  public final void alignTo(Actor target) {
	    if(this.posX <= target.posX) {
	      this.facingRight = true;
	    }
	    
	    if(this.posX > target.posX) {
	      this.facingRight = false;
	    }
	    
	    if(this.posY == target.posY) {
	      if(this.posX < target.posX) {
	        this.heading = 3;
	      }
	      
	      if(this.posX > target.posX) {
	        this.heading = 2;
	      }
	    }
	  }
	  
	  /**
	   * Same facing rule as alignTo, without touching heading.
	   */
	  public final void faceTarget(Actor target) {
	    if(this.posX <= target.posX) {
	      this.facingRight = true;
	    }
	    
	    if(this.posX > target.posX) {
	      this.facingRight = false;
	    }
	    
	  }
	  
	  /**
	   * Tests sprite box number box, shifted by this actor's position, against the rectangle x, y,
	   * w, h. A disabled actor never hits. Any exception from the sprite lookups, such as on a
	   * kind-120 actor with no sprite, yields false.
	   */
	  public final boolean overlapsHitbox(int x, int y, int w, int h, int box) {
	    try {
	      int boxX = this.sprite.getBoxX(box);
	      
	      int boxY = this.sprite.getBoxY(box);
	      
	      int boxWidth = this.sprite.getBoxWidth(box);
	      
	      int boxHeight = this.sprite.getBoxHeight(box);
	      
	      return !this.enabled?false:ImageLoader.rectsOverlap(boxX + this.posX, boxY + this.posY, boxWidth, boxHeight, x, y, w, h, 0);
	    } catch(Exception e) {
	      return false;
	    }
	  }
	  
	  public final boolean overlaps(Actor other) {
	    // Compares boxes centred on each position: a width-12 actor at posX 100 spans 94 to 106.
	    // Because the comparisons are strict, boxes that only touch at an edge do not overlap.
	    return this.posX - this.width / 2 < other.posX - other.width / 2 + other.width &&
	            this.posX - this.width / 2 + this.width > other.posX - other.width / 2 &&
	            this.posY - this.height / 2 < other.posY - other.height / 2 + other.height &&
	            this.posY - this.height / 2 + this.height > other.posY - other.height / 2;
	  }
	  
	  public final boolean hitsTarget(Actor target) {
	    int targetY;
	    int targetX;
	    // The target is tested one step ahead of its position, except against kind 8.
	    if(this.kind == 8) {
	      targetX = target.posX;
	      targetY = target.posY;
	    } else if(target.facingRight) {
	      targetX = target.posX + target.speedX;
	      targetY = target.posY;
	    } else {
	      targetX = target.posX - target.speedX;
	      targetY = target.posY;
	    }
	    
	    // Kind 120 uses a bottom-centre anchor, matching how draw places variant 0: a 32x32 object
	    // at posY 200 spans rows 168 to 200.
	    if(this.kind == 120) {
	      return ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height, 0);
	    } else if(this.kind == 8) {
	      // For kind 8, headings 0 and 1 use a centred box, heading 2 uses a box starting at posX
	      // and reaching right, and any other heading uses a box ending at posX. In all three
	      // cases only the upper half of the target, height/2 down from its top, is tested.
	      return this.heading != 0 && this.heading != 1?(this.heading == 2?ImageLoader.rectsOverlap(this.posX, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0):ImageLoader.rectsOverlap(this.posX - this.width, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0)):ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0);
	    } else {
	      // All other kinds compare centred boxes, with the target at full height.
	      return ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height, 0);
	    }
	  }
	  
	  /**
	   * Axis 0 moves horizontally by speedX, with forward meaning +X. Axis 1 moves vertically by
	   * speedY: up wins over down, and with neither flag set Y is unchanged. Other axis values do
	   * nothing.
	   */
	  public final void move(int axis, boolean forward, boolean up, boolean down) {
	    if(axis == 0) {
	      if(forward) {
	        this.posX += this.speedX;
	      } else {
	        this.posX -= this.speedX;
	      }
	    }
	    
	    if(axis == 1) {
	      if(up) {
	        this.posY -= this.speedY;
	      } else if(down) {
	        this.posY += this.speedY;
	      }
	    }
	    
	  }
	  
	  /**
	   * dx and dy are added to the position as the view offset. Kind 120 draws its image clipped
	   * to width by height, anchored bottom-centre for variant 0 and top-left for variant 1, then
	   * restores the clip; other variants draw nothing. Disabled actors are not drawn.
	   */
	  public final void draw(Graphics g, int dx, int dy) {
	    if(this.enabled) {
	      if(this.kind == 120) {
	        if(this.variant == 0) {
	          g.setClip(dx - (this.width >> 1) + this.posX, dy - this.height + this.posY, this.width, this.height);
	          g.drawImage(this.image, dx - (this.width >> 1) + this.posX, dy - this.height + this.posY, 0);
	          ImageLoader.resetClip(g);
	          return;
	        }
	        
	        if(this.variant == 1) {
	          g.setClip(dx + this.posX, dy + this.posY, this.width, this.height);
	          g.drawImage(this.image, dx + this.posX, dy + this.posY, 0);
	          ImageLoader.resetClip(g);
	          return;
	        }
	      } else {
	        this.sprite.draw(g, dx + this.posX, dy + this.posY);
	      }
	    }
	    
	  }
	  
	  /**
	   * Draws the sprite at the raw position, with no view offset and no enabled check.
	   */
	  public final void drawPart(Graphics g) {
	    this.sprite.draw(g, this.posX, this.posY);
	  }
	}
