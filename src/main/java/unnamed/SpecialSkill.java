/*
 * Describes battle special effects read from /res/fight/speci.txt and turns them into BattleView
 * animations. loadAll parses the file once into a static array. createView builds the sprite for
 * one record, placeAt positions it relative to a target Fighter, and queueSteps adds the command
 * script the view plays.
 */
package unnamed;

public final class SpecialSkill {
   public int skillId;
   public byte type;
   public String imageName;
   public String spriteName;
   /**
    * facing decides which fighter kind gets a mirrored sprite in createView; anchor picks the
    * placement rule in placeAt.
    */
   private int facing;
   private byte anchor;
   public byte hitCount;
   public byte sequence;
   public int linkedId;
   /**
    * Filled by the first loadAll call and returned unchanged by later calls.
    */
   private static SpecialSkill[] specials = null;

   /**
    * Queues the battle command script for an effect type (-1 for a skill that moved to its
    * target); types other than -1, 0, 1 and 2 add nothing.
    */
   public static final void queueSteps(BattleView view, int type, Fighter fighter) {
      switch(type) {
      case -1:
         view.addStep(0, 1, 0);
         view.addEntry("f==fLast", 0, 1);
         return;
      case 0:
      case 2:
         view.addStep(0, 1, 0);
         view.addEntry("act", 0, 9);
         view.addEntry("f==fLast", 0, 1);
         return;
      case 1:
         view.addStep(0, -1, 0);
         view.addStep(1, 1, 0);
         // Builds a move command from the fighter's current coordinates; a fighter at x 120 with
         // top 80 gives "mto 120,80".
         view.addEntry(new StringBuffer().append("mto ").append(fighter.getX()).append(",").append(fighter.getTop()).toString(), 0, 2);
         view.addEntry("act", 1, 9);
         view.addEntry("f==fLast", 1, 1);

         return;
      default:
      }
   }

   /**
    * Builds the effect animation; facing 1 mirrors it for kind 2 and facing 2 for kind 1, so
    * it faces the right side.
    */
   public final BattleView createView(int kind) {
      FrameSprite sprite = new FrameSprite(GameUtil.loadDataCached(new StringBuffer().append("/res/fight/skill/").append(this.spriteName).toString()), GameUtil.loadImage(new StringBuffer().append("/res/fight/skill/").append(this.imageName).toString()));
      sprite.setSequence(this.sequence);

      switch(this.facing) {
      case 1:
         if(kind == 2) {
            sprite.setTransform(2);
         }
         break;
      case 2:
         if(kind == 1) {
            sprite.setTransform(2);
         }
      }

      return new BattleView(sprite);
   }

   public final void placeAt(BattleView view, Fighter target) {
      // Each anchor chooses a reference point on the target. Values outside 0 to 5 leave the view
      // where it was.
      switch(this.anchor) {
      case 0:
         view.setPosition(target.getLeft(), target.getPosY());
         return;
      case 1:
         view.setPosition(target.getLeft(), target.getY() + 10);
         return;
      case 2:
         view.setPosition(target.getLeft(), target.getTop());
         return;
      case 3:
         view.setPosition(target.getX(), target.getTop());
         return;
      case 4:
         view.setPosition(target.getLeft(), BattleScene.NUM_Y[1]);
         return;
      case 5:
         // Shifts the effect one view width to the right of getX for a kind 1 target and to the
         // left otherwise. The case then falls into the empty default.
         if(target.kind == 1) {
            view.setPosition(target.getX() + view.getWidth(), target.getTop());
         } else {
            view.setPosition(target.getX() - view.getWidth(), target.getTop());
         }
      default:
      }
   }

   public static final SpecialSkill[] loadAll() {
      if(specials != null) {
         return specials;
      } else {
         ResourceReader sprite = ResourceReader.open("/res/fight/speci.txt");
         // Records are keyed by their index, so line "0:" holds the first. Each record is
         // comma-separated: id in column 0, then type, hitCount, sprite file, image file, facing
         // and anchor in columns 2 to 7.
         int count = sprite.getInt("count");
         specials = new SpecialSkill[count];

         for(int i = 0; i < count; ++i) {
            String[] columns = sprite.getStringArray(Integer.toString(i));
            SpecialSkill skill = new SpecialSkill();
            skill.skillId = Integer.parseInt(columns[0]);
            skill.type = Byte.parseByte(columns[2]);
            skill.hitCount = Byte.parseByte(columns[3]);
            skill.spriteName = columns[4];
            skill.imageName = columns[5];
            skill.facing = Integer.parseInt(columns[6]);
            skill.anchor = Byte.parseByte(columns[7]);
            // Columns 8 and 9 are optional; when absent, sequence and linkedId stay 0.
            if(columns.length > 8) {
               skill.sequence = Byte.parseByte(columns[8]);
            }

            if(columns.length > 9) {
               skill.linkedId = Integer.parseInt(columns[9]);
            }

            specials[i] = skill;
         }

         // Only the SpecialSkill array is kept, so the parsed text is discarded and a collection
         // is requested.
         sprite.clear();
         Runtime.getRuntime().gc();
         return specials;
      }
   }
}
