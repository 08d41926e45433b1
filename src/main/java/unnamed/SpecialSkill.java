package unnamed;

/**
 * A special battle skill read from speci.txt; field 1 of each row is not read.
 */
public final class SpecialSkill {
   public int skillId;
   public byte type;
   public String imageName;
   public String effectName;
   private int category;
   private byte targetType;
   public byte power;
   public byte duration;
   public int extraValue;
   private static SpecialSkill[] specials = null;

   /**
    * Queues the battle command script for an action id; ids other than -1, 0, 1 and 2 add nothing.
    */
   public static final void applyAction(BattleView battlers, int skillId, Fighter _fighter) {
      switch(skillId) {
      case -1:
         battlers.addStep(0, 1, 0);
         battlers.addEntry("f==fLast", 0, 1);
         return;
      case 0:
      case 2:
         battlers.addStep(0, 1, 0);
         battlers.addEntry("act", 0, 9);
         battlers.addEntry("f==fLast", 0, 1);
         return;
      case 1:
         battlers.addStep(0, -1, 0);
         battlers.addStep(1, 1, 0);
         int moveX = _fighter.getX();
         int moveY = _fighter.getTop();
         battlers.addEntry(new StringBuffer().append("mto ").append(moveX).append(",").append(moveY).toString(), 0, 2);
         battlers.addEntry("act", 1, 9);
         battlers.addEntry("f==fLast", 1, 1);

         return;
      default:
      }
   }

   /**
    * Builds the effect animation; category 1 mirrors it for kind 2 and category 2 for kind 1, so
    * it faces the right side.
    */
   public final BattleView createBattle(int kind) {
      FrameSprite r = new FrameSprite(GameUtil.loadDataCached(new StringBuffer().append("/res/fight/skill/").append(this.effectName).toString()), GameUtil.loadImage(new StringBuffer().append("/res/fight/skill/").append(this.imageName).toString()));
      r.setSequence(this.duration);

      BattleView battle;
      switch(this.category) {
      case 1:
         if(kind == 2) {
            r.setTransform(2);
         }
         break;
      case 2:
         if(kind == 1) {
            r.setTransform(2);
         }
      }

      battle = new BattleView(r);
      return battle;
   }

   public final void applyEffect(BattleView attacker, Fighter target) {
      switch(this.targetType) {
      case 0:
         attacker.setPosition(target.getCenterX(), target.getPosY());
         return;
      case 1:
         attacker.setPosition(target.getCenterX(), target.getY() + 10);
         return;
      case 2:
         attacker.setPosition(target.getCenterX(), target.getTop());
         return;
      case 3:
         attacker.setPosition(target.getX(), target.getTop());
         return;
      case 4:
         attacker.setPosition(target.getCenterX(), BattleScene.NUM_Y[1]);
         return;
      // Anchors beside the target, on the side that depends on the target kind.
      case 5:
         if(target.kind == 1) {
            attacker.setPosition(target.getX() + attacker.getWidth(), target.getTop());
         } else {
            attacker.setPosition(target.getX() - attacker.getWidth(), target.getTop());
         }
      default:
      }
   }

   /**
    * Loads once and caches; later calls return the same array. Columns 8 and 9 are optional and
    * stay 0 when absent.
    */
   public static final SpecialSkill[] loadAll() {
      if(specials != null) {
         return specials;
      } else {
         ResourceReader r = ResourceReader.open("/res/fight/speci.txt");
         int count = r.getInt("count");
         specials = new SpecialSkill[count];

         for(int i = 0; i < count; ++i) {
            String[] values = r.getStringArray(Integer.toString(i));
            SpecialSkill skill = new SpecialSkill();
            skill.skillId = Integer.parseInt(values[0]);
            skill.type = Byte.parseByte(values[2]);
            skill.power = Byte.parseByte(values[3]);
            skill.effectName = values[4];
            skill.imageName = values[5];
            skill.category = Integer.parseInt(values[6]);
            skill.targetType = Byte.parseByte(values[7]);
            if(values.length > 8) {
               skill.duration = Byte.parseByte(values[8]);
            }

            if(values.length > 9) {
               skill.extraValue = Integer.parseInt(values[9]);
            }

            specials[i] = skill;
         }

         // Drops the parsed text and asks for collection to free memory.
         r.clear();
         Runtime.getRuntime().gc();
         return specials;
      }
   }
}
