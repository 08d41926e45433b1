/*
 * Decides whether an action key starts a story film. It checks the save data held in
 * FightHero.npcImage before FightHero.heroImage against the host's map, area and level tests.
 * setHost must be called first, since every check goes through host.
 */
package unnamed;

public final class StoryTrigger {
   private StoryHost host;

   public final void setHost(StoryHost h) {
      this.host = h;
   }

   private boolean canStart(SaveData d) {
      if(this.host.isOnEventMap(d) && this.host.isInEventArea(d) && this.host.meetsEventLevel(d)) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean handleAction() {
      MapScreen thisG;
      if(FightHero.npcImage != null && this.canStart(FightHero.npcImage)) {
         this.host.startFilm(FightHero.npcImage);
         this.host.enterScene(3, -1, -1);

         return true;
      } else if(FightHero.heroImage != null && this.canStart(FightHero.heroImage)) {
         // In this branch the host must be a MapScreen. Past the free chapter limit with bonusMode
         // 0, a prompt is shown instead of the film, and true is still returned so the action
         // counts as handled.
         if(Game.bonusMode == 0 && FightHero.heroImage.chapter > Game.freeChapterLimit) {
            // ask whether to unlock the following chapters
            (thisG = (MapScreen)this.host).showTextWithType(new String[]{"\u6e38\u7a1a\u7a76\u7adf\u6709\u4ec0\u4e48\u79d8\u5bc6\uff1f\u8c6a\u95e8\u5bcc\u4e8c\u4ee3\u53f8\u9a6c\u67d4\u4e0e\u8681\u65cf\u5510\u6587\u80fd\u64e6\u51fa\u706b\u82b1\u5417\uff1f\u4e09\u4eba\u547d\u8fd0\u4e0e\u4ed9\u4e66\u94c1\u5377\u9690\u9690\u76f8\u8fde\uff0c\u4ed9\u4e66\u94c1\u5377\u7a76\u7adf\u9690\u85cf\u4e86\u4ec0\u4e48\u60ca\u5929\u9634\u8c0b\uff1f\u662f\u5426\u5f00\u901a\u540e\u7eed\u5267\u60c5\uff1f"}, (byte)6);
            int[] options = new int[]{9};
            thisG.messageBox.setItemFlags(options);
            return true;
         } else {
            this.host.startFilm(FightHero.heroImage);
            this.host.enterScene(3, -1, -1);
            return true;
         }
      } else {
         return false;
      }
   }
}
