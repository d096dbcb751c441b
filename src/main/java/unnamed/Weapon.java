/*
 * An item whose type code, 10 to 17, sets its starting ammo, damage per unit, ammo cost per shot
 * and minimum frames between shots. consume is the firing step: it enforces the cooldown against
 * GameCore's frame counter, handles an empty weapon, spends ammo, then either damages each valid
 * target that overlaps the owner's bounds through an uncovered area (types 10 to 13 and 16) or
 * poses and launches a projectile entity toward the owner's screen point (types 14, 15 and 17).
 * isValidTarget and isPathClear are the static tests used for the direct hits.
 */
package unnamed;

import java.util.Vector;

public final class Weapon
  extends Item
{
  private int ammo;
  private short damage;
  private byte ammoCost;
  private FocusCursor owner;
  private boolean unlimited;
  private byte cooldown;
  private int lastUseTick;
  private boolean used;
  
  public Weapon(int type, String name, String description, int cost, int amount, int actId)
  {
    super(type, name, description, cost, amount, actId);
    Weapon self = this;
    // The owner is the shared FocusCursor instance, whose bounds and screen point aim every shot.
    self.owner = FocusCursor.getInstance();
    switch (self.type)
    {
    // Types 10 and 16 start with Integer.MAX_VALUE ammo and setAmmo keeps them there. Type 11 is
    // flagged unlimited but starts at 0 ammo. Types 14, 15 and 17 leave damage at 0, since their
    // shots go through projectile entities.
    case 10: 
      self.unlimited = true;
      self.cooldown = 0;
      self.ammo = Integer.MAX_VALUE;
      self.damage = 1;
      self.ammoCost = 1;
      break;
    case 11: 
      self.unlimited = true;
      self.cooldown = 0;
      self.ammo = 0;
      self.damage = 1;
      self.ammoCost = 3;
      break;
    case 12: 
      self.cooldown = 3;
      self.ammo = 0;
      self.damage = 20;
      self.ammoCost = 1;
      break;
    case 13: 
      self.cooldown = 10;
      self.ammo = 0;
      self.damage = 20;
      self.ammoCost = 1;
      break;
    case 14: 
      self.cooldown = 5;
      self.ammo = 0;
      self.ammoCost = 1;
      break;
    case 15: 
      self.cooldown = 5;
      self.ammo = 0;
      self.ammoCost = 1;
      break;
    case 16: 
      self.unlimited = true;
      self.cooldown = 0;
      self.ammo = Integer.MAX_VALUE;
      self.damage = 1;
      self.ammoCost = 1;
      break;
    case 17: 
      self.cooldown = 10;
      self.ammoCost = 1;
      self.ammo = 0;
    }
  }
  
  public final void markUsed()
  {
    used = true;
  }
  
  public final void addAmmo(int amount)
  {
    ammo += amount;
  }
  
  public final boolean isUnlimited() {
    return unlimited;
  }
  
  public final FocusCursor getOwner() {
    return owner;
  }
  
  public final boolean isUsed()
  {
    return used;
  }
  
  public final void setUsed(boolean used) {
    this.used = used;
  }
  
  public final int getAmmo() {
    return ammo;
  }
  
  public final void setAmmo(int ammo)
  {
    // Types 10 and 16 ignore the value passed and stay at Integer.MAX_VALUE.
    if ((getType() == 10) || (getType() == 16)) {
      this.ammo = Integer.MAX_VALUE;
    } else {
      this.ammo = ammo;
    }
  }
  
  public final void consume()
  {
    // With cooldown 10 and the last shot at frame 100, calls before frame 110 return at once.
    // lastUseTick starts at 0, so the first frames after start are blocked in the same way.
    if (cooldown > GameCore.getFrameCount() - 
      lastUseTick) {
      return;
    }
    // The tick is recorded before the ammo check, so trying an empty weapon also restarts its
    // cooldown.
    lastUseTick = GameCore.getFrameCount();
    LevelScene levelScene;
    Vector entities = (levelScene = 
      GameCore.getInstance().getOverlay()).getEntities();
    Hero2 player = GameCore.getInstance().getPlayer();
    int cost;
    // An empty weapon fires nothing. If it is the player's current weapon, the player's cleanup
    // runs and a message is shown.
    if (ammo <= 0)
    {
      if (player.getCurrentWeapon() == this)
      {
        player.cleanup();
        Hero2.showMessage(
          "武器弹药耗尽，请尽快选择其他武器！", 
          0L);
      }
      return;
    }
    // Spends ammoCost, or whatever is left when that is not more: ammo 2 with cost 3 gives cost 2
    // and ammo 0, so a hit then deals 2 times damage.
    if (ammo > ammoCost)
    {
      cost = ammoCost;
      ammo -= ammoCost;
    }
    else
    {
      cost = ammo;
      ammo = 0;
    }
    switch (type)
    {
    case 10: 
    case 11: 
    case 12: 
    case 13: 
    case 16: 
      if (entities == null) {
        return;
      }
      // Walks the entities from last to first. Each valid target whose attack box meets the
      // owner's bounds, and which isPathClear finds still partly uncovered there, takes cost times
      // damage; for type 12 that is 1 times 20.
      for (int index = entities.size() - 1; index >= 0; index--)
      {
        Entity target;
        if (isValidTarget(
          target = (Entity)entities.elementAt(index)))
        {
          int[] box = target.getAttackBox();
          if (Util.intersects(
            box, owner.getBounds()))
          {
            if (isPathClear(target, 
              owner.getBounds())) {
              Entity.applyDamage(target, cost * damage);
            }
          }
        }
      }
      break;
    case 14: 
      Entity laser;
      // Projectile types pose the found entity at the player's position, offset by getDamage and
      // getDuration, with frame 8 and facing 0, then send it to the cursor's screen point. If the
      // lookup returns null, the ammo is already spent.
      if ((laser = levelScene.findEntity(2, 9)) != null)
      {
        laser.configure(player.getX() + player.getDamage(), 
          player.getY() + player.getDuration(), 8, 
          (byte)0);
        laser.onCollide(owner.getScreenX(), 
          owner.getScreenY());
      }
      break;
    case 15: 
      Entity chainMissile;
      if ((chainMissile = levelScene.findEntity(2, 10)) != null)
      {
        chainMissile.configure(player.getX() + player.getDamage(), 
          player.getY() + player.getDuration(), 8, 
          (byte)0);
        chainMissile.onCollide(owner.getScreenX(), 
          owner.getScreenY());
        
        break;
      }
      break;
    
    case 17: 
      Entity missile;
      if ((missile = levelScene.findEntity(2, 11)) != null)
      {
        missile.configure(player.getX() + player.getDamage(), 
          player.getY() + player.getDuration(), 8, 
          (byte)0);
        missile.onCollide(owner.getScreenX(), 
          owner.getScreenY());
        break;
      }
      break;
    }
  }
  
  /**
   * Rejects the player, entities in state 0 or 8, and type-2 entities in phase 9, 10 or 11;
   * everything else counts as a target.
   */
  public static boolean isValidTarget(Entity target) {
    if (target == GameCore.getInstance().getPlayer()) {
      return false;
    }
    if ((target.getState() == 8) || (target.getState() == 0)) {
      return false;
    }
    
    if (target.getType() == 2)
    {
      switch (target.getPhase())
      {
      case 9: 
      case 10: 
      case 11: 
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Starts with the target's attack box as one rectangle. For each active, non-player type-1
   * entity met before the target while walking the entities from last to first, it subtracts that
   * entity's box from every remaining piece. The result is true if any uncovered piece still meets
   * box, and false when the target is fully covered there.
   */
  public static boolean isPathClear(Entity target, int[] box)
  {
    Vector rects = new Vector(2, 2);
    Vector remaining = new Vector(2, 2);
    rects.addElement(target.getAttackBox());
    LevelScene levelScene;
    Vector entities = (levelScene = 
      GameCore.getInstance().getOverlay()).getEntities();
    Hero2 player = GameCore.getInstance().getPlayer();
    
    // cut away the parts of the target's box covered by type-1 entities in front of it
    for (int index = entities.size() - 1; index >= 0; index--)
    {
      Entity other;
      if ((other = (Entity)entities.elementAt(index)) != player && other.getState() != 0)
      {
        // Only entities later in the vector than the target are checked; the walk stops on
        // reaching the target itself.
        if (target == other) {
          break;
        }
        if ((other.getType() == 1) && (
          Util.intersects(target.getAttackBox(), 
          other.getAttackBox())))
        {
          // remaining collects the pieces left after this subtraction and then replaces rects for
          // the next covering entity.
          remaining.removeAllElements();
          for (int i = 0; i < rects.size(); i++)
          {
            Vector pieces = Util.subtractRect(
              (int[])rects.elementAt(i), 
              other.getAttackBox());
            for (int j = 0; j < pieces.size(); j++) {
              remaining.addElement(pieces.elementAt(j));
            }
          }
          rects.removeAllElements();
          for (int index2 = 0; index2 < remaining.size(); index2++) {
            rects.addElement(remaining.elementAt(index2));
          }
        }
      }
    }
    // An empty rects, when the target is fully covered, falls through to false.
    for (int index = 0; index < rects.size(); index++) {
      if (Util.intersects((int[])rects.elementAt(index), box)) {
        return true;
      }
    }
    return false;
  }
}
