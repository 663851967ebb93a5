import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
	  public int state; 
	  public int counter; 
	  public boolean dead; 
	  public boolean waiting;
	  public boolean done;
	  public boolean active;
	  public boolean stopped; 
	  public boolean dying;
	  public boolean jumping; 
	  public boolean locked; 
	  public boolean visible; 
	  public boolean toggled;
	  public boolean reversed; 
	  public boolean pending; 
	  boolean blocked; 
	  public int lastTarget; 
	  public int lastIndex;
	  public boolean flashing;
	  public int bonus;
	  public int lives;
	  public int frameIndex; 
	  public boolean idle; 
	  public int range; 
	  public int offsetX; 
	  public int reach;
	  public int originX; 
	  public int originY; 
	  public int startX; 
	  public int startY; 
	  public int hitCount; 
	  public int posX;
	  public int posY;
	  public int width; 
	  public int height;
	  public int animTick;
	  public int health;
	  public int maxSpeedX;
	  public int maxHealth; 
	  public int hitDelay;
	  public int spawnDelay; 
	  private int level;
	  public int scoreValue;
	  public int attackPower;
	  public int multiplier;
	  public int kind;
	  public int speedX;
	  public int speedY; 
	  public int moveStep; 
	  public int turnCount;
	  public int spawnCount; 
	  public int rewardValue;
	  public byte stateCode; 
	  public byte tier; 
	  public boolean exploded; 
	  public byte phase; 
	  public int variant; 
	  public boolean enabled; 
	  public ActorTemplate sprite; 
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
	  public Actor(int code, int variant) {
	    this.counter = 0;
	    this.dead = false;
	    this.waiting = false;
	    this.done = false;
	    this.active = false;
	    this.stopped = false;
	    this.dying = false;
	    this.jumping = false;
	    this.locked = false;
	    this.visible = false;
	    this.toggled = false;
	    this.reversed = false;
	    this.pending = false;
	    this.blocked = false;
	    this.lastTarget = -1;
	    this.lastIndex = -1;
	    this.flashing = false;
	    this.bonus = 0;
	    this.lives = 0;
	    this.health = 0;
	    this.tier = 0;
	    this.exploded = false;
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
	    this.locked = false;
	    this.blocked = false;
	    this.stateCode = (byte)code;
	    this.kind = 120;
	    this.enabled = true;
	    this.variant = variant;
	    this.image = GameCanvas.loadImage("/other" + "/o" + "" + this.variant + "" + ".png");
	    switch(this.variant) {
	    case 0:
	      this.maxSpeedX = 1;
	      this.width = 32;
	      this.height = 32;
	      break;
	    case 1:
	      this.maxSpeedX = 1;
	      this.width = 48;
	      this.height = 16;
	      this.speedX = 2;
	      this.speedY = 3;
	      this.offsetX = -1;
	      this.idle = true;
	      break;
	    default:
	      break;
	    }
	    this.animTick = 0;
	  }
	  
	  public Actor(int type, ActorTemplate template) {
	    this.counter = 0;
	    this.dead = false;
	    this.waiting = false;
	    this.done = false;
	    this.active = false;
	    this.stopped = false;
	    this.dying = false;
	    this.jumping = false;
	    this.locked = false;
	    this.visible = false;
	    this.toggled = false;
	    this.reversed = false;
	    this.pending = false;
	    this.blocked = false;
	    this.lastTarget = -1;
	    this.lastIndex = -1;
	    this.flashing = false;
	    this.bonus = 0;
	    this.lives = 0;
	    this.health = 0;
	    this.tier = 0;
	    this.exploded = false;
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
	    this.visible = false;
	    this.toggled = false;
	    this.reversed = false;
	    this.pending = false;
	    this.blocked = false;
	    this.lastTarget = -1;
	    this.lastIndex = -1;
	    this.frameIndex = 0;
	    this.spawnCount = 0;
	    this.sprite = null;
	    this.sprite = new ActorTemplate(template);
	    this.sprite.setPosition(0, 0);
	    this.sprite.setAnimation(0);
	    this.sprite.setFrame(0);
	    this.setType(type);
	    this.startY = this.posY = this.posX = 0;
	    this.hitCount = 0;
	    this.animTick = 0;
	  }
	  
	  public final void applyTierStats(int ignored) {
	    if (this.tier == 0) {
	      this.speedX = 3;                        
	      this.moveStep = 3;
	      this.turnCount = 0;
	      this.speedY = 3;
	      this.attackPower = 5;
	      this.width = 12;
	      this.height = 50;
	    } else if (this.tier == 1) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.turnCount = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 17;
	      this.height = 32;
	    } else if (this.tier == 2) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.turnCount = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 20;
	      this.height = 32;
	    } else if (this.tier == 3) {
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.turnCount = 0;
	      this.speedY = 3;
	      this.attackPower = 10;
	      this.width = 16;
	      this.height = 32;
	    }
	  }
	  
	  public final void setType(int type) {
	    this.paused = false;
	    this.finished = false;
	    this.kind = type;
	    this.blocked = false;
	    this.dead = false;
	    this.waiting = false;
	    this.stopped = false;
	    this.exploded = false;
	    this.timerB = 0;
	    
	    switch(type) {
	    case 0:
	      this.active = false;
	      this.health = 0;
	      this.enabled = true;
	      this.idle = true;
	      this.level = 1;
	      this.maxHealth = 200;
	      this.maxSpeedX = 200;
	      this.spawnDelay = 100;
	      this.hitDelay = 100;
	      this.multiplier = 1;
	      this.lives = 0;
	      this.scoreValue = 100;
	      if (this.tier == 0) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.turnCount = 0;
	        this.speedY = 3;
	        this.attackPower = 5;
	        this.width = 12;
	        this.height = 50;
	      } else if (this.tier == 1) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.turnCount = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 17;
	        this.height = 32;
	      } else if (this.tier == 2) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.turnCount = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 20;
	        this.height = 32;
	      } else if (this.tier == 3) {
	        this.speedX = 3;
	        this.moveStep = 3;
	        this.turnCount = 0;
	        this.speedY = 3;
	        this.attackPower = 10;
	        this.width = 16;
	        this.height = 32;
	      }
	      
	      this.stateCode = 1;
	      break;
	    case 1:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 30;
	      this.maxSpeedX = 30;
	      this.attackPower = 25;
	      this.multiplier = 1;
	      this.width = 30;
	      this.height = 40;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 2:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 20;
	      this.maxSpeedX = 20;
	      this.attackPower = 20;
	      this.multiplier = 1;
	      this.width = 66;
	      this.height = 30;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;                                        
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 3:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 40;
	      this.maxSpeedX = 40;
	      this.attackPower = 30;
	      this.multiplier = 1;
	      this.width = 30;
	      this.height = 40;
	      this.reach = 45;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 4:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 20;
	      this.maxSpeedX = 20;
	      this.attackPower = 20;
	      this.multiplier = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 100;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 5:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 400;
	      this.maxSpeedX = 400;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 24;
	      this.height = 8;
	      this.reach = 100;
	      this.range = 120;
	      this.speedX = 8;
	      this.moveStep = 8;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 1;
	      break;
	    case 6:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 20;
	      this.multiplier = 1;
	      this.width = 28;
	      this.height = 32;
	      this.reach = 32;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 7:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 20;
	      this.multiplier = 1;
	      this.width = 30;
	      this.height = 30;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 8:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      if (this.stateCode == 0) {
	        this.width = 47;
	        this.height = 16;
	      } else if (this.stateCode == 1) {
	        this.width = 47;
	        this.height = 16;
	      } else if (this.stateCode == 2) {
	        this.width = 16;
	        this.height = 47;
	      } else if (this.stateCode == 3) {
	        this.width = 16;
	        this.height = 47;
	      }
	      
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      break;
	    case 9:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 32;
	      this.height = 16;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 10:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 32;
	      this.height = 32;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 11:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 32;
	      this.height = 32;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	    default:
	      break;
	    case 12:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 26;
	      this.height = 26;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      break;
	    case 13:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 500;
	      this.maxSpeedX = 500;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 30;
	      this.height = 14;
	      this.reach = 40;
	      this.range = 120;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      break;
	    case 14:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 10;
	      this.maxSpeedX = 10;
	      this.attackPower = 25;
	      this.multiplier = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 40;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 15:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 200;
	      this.maxSpeedX = 200;
	      this.attackPower = 10;
	      this.multiplier = 1;
	      this.width = 22;
	      this.height = 40;
	      this.reach = 100;
	      this.range = 150;
	      this.speedX = 3;
	      this.moveStep = 3;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 2;
	      break;
	    case 19:
	      this.enabled = true;
	      this.idle = true;
	      this.level = 2;
	      this.dead = false;
	      this.maxHealth = 400;
	      this.maxSpeedX = 400;
	      this.attackPower = 30;
	      this.multiplier = 1;
	      this.width = 24;
	      this.height = 8;
	      this.reach = 100;
	      this.range = 120;
	      this.speedX = 8;
	      this.moveStep = 8;
	      this.speedY = 2;
	      this.turnCount = 2;
	      this.stateCode = 1;
	    }
	      
	  }
	  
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
	  
	  public final void setKind(byte code) {
	    this.stateCode = code;
	  }
	  
	  public final void saveOrigin(byte code) {
	    this.idle = false;
	    this.originX = this.posX;
	    this.originY = this.posY;
	    this.stateCode = 0;
	  }
	  
	  public final void setFrameIndex(int index) {
	    if(this.frameIndex != index) {
	      this.frameIndex = index;
	      this.sprite.setAnimation(this.frameIndex);
	      this.sprite.setFrame(0);
	      this.animTick = 0;
	    }
	  }
	  
	  public final void resetAnim(int index) {
	    this.sprite.setFrame(0);
	  }
	  
	  public final boolean isAtEnd() {
	    return this.sprite.frame >= this.sprite.getFrameCount() - 1;
	  }
	  
	  public final void setSpeed(int horizontal, int vertical) {
	    this.speedX = horizontal;
	    this.speedY = vertical;
	  }
	  
	  public final void advance() {
	    if(this.facingRight) {
	      this.posX += this.speedX;
	    } else {
	      this.posX -= this.speedX;
	    }
	  }
	  
	  public final void turnAround() {
	    if(this.facingRight) {
	      this.stateCode = 3;
	      this.posX -= this.speedX;
	    } else {
	      this.stateCode = 2;
	      this.posX += this.speedX;
	    }
	  }
	  
	  public final void step() {
	    if(this.facingRight) {
	      this.posX += this.speedX;
	    } else {
	      this.posX -= this.speedX;
	    }
	  }
	  
	  public final void alignTo(Actor target) {
	    if(this.posX <= target.posX) {
	      this.facingRight = true;
	    }
	    
	    if(this.posX > target.posX) {
	      this.facingRight = false;
	    }
	    
	    if(this.posY == target.posY) {
	      if(this.posX < target.posX) {
	        this.stateCode = 3;
	      }
	      
	      if(this.posX > target.posX) {
	        this.stateCode = 2;
	      }
	    }
	  }
	  
	  public final void faceTarget(Actor target) {
	    if(this.posX <= target.posX) {
	      this.facingRight = true;
	    }
	    
	    if(this.posX > target.posX) {
	      this.facingRight = false;
	    }
	    
	  }
	  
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
	    
	    if(this.kind == 120) {
	      return ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height, 0);
	    } else if(this.kind == 8) {
	      return this.stateCode != 0 && this.stateCode != 1?(this.stateCode == 2?ImageLoader.rectsOverlap(this.posX, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0):ImageLoader.rectsOverlap(this.posX - this.width, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0)):ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height / 2, 0);
	    } else {
	      return ImageLoader.rectsOverlap(this.posX - this.width / 2, this.posY - this.height / 2, this.width, this.height, targetX - target.width / 2, targetY - target.height / 2, target.width, target.height, 0);
	    }
	  }
	  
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
	  
	  public final void draw(Graphics g, int dx, int dy) {
	    if(this.enabled) {
	      if(this.kind == 120) {
	        if(this.variant == 0) {
	          g.setClip(dx - (this.width >> 1) + this.posX, dy - this.height + this.posY, this.width, this.height);
	          g.drawImage(this.image, dx - (this.width >> 1) + this.posX, dy - this.height + this.posY, 0);
	          ImageLoader.flush(g);
	          return;
	        }
	        
	        if(this.variant == 1) {
	          g.setClip(dx + this.posX, dy + this.posY, this.width, this.height);
	          g.drawImage(this.image, dx + this.posX, dy + this.posY, 0);
	          ImageLoader.flush(g);
	          return;
	        }
	      } else {
	        int drawX = dx + this.posX;
	        int drawY = dy + this.posY;
	        this.sprite.draw(g, drawX, drawY);
	      }
	    }
	    
	  }
	  
	  public final void drawPart(Graphics g) {
	    this.sprite.draw(g, this.posX, this.posY);
	  }
	}
