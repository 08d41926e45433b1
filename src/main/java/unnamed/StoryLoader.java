/*
 * Starts a scripted scene on the map and drives it. The constructor halts flight, disables the
 * hero, builds a FilmRunner from the save's script and runs its block 0 at once. After that,
 * update, paint and handleKey forward to the runner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoryLoader {
   private FilmRunner runner;
   private MapScreen map;

   public StoryLoader(MapScreen map, SaveData sd) {
      this.map = map;
      if(MapScreen.flying) {
         map.stopFlight();
      }

      MapScreen.hero.setEnabled(false);
      this.runner = new FilmRunner(map, sd.script);
      this.runScript(this.runner.scriptReader.readBlock(0));  //执行剧情脚本
      this.runner.setIdle();
   }

   private void runScript(String[] lines) {
      if(lines != null) {
         for(int i = 0; i < lines.length; ++i) {
            // Each line is parsed first so that getCommand returns that line's command.
            this.runner.scriptReader.parseLine(lines[i]);
            this.runner.runCommand(this.runner.scriptReader.getCommand());
         }

      }
   }

   /**
    * Once the script reports finished, control goes back to the map instead of updating.
    */
   public final void update() {
      try {
         if(this.runner.finished == 1) {
            this.map.endFilm();
            return;
         }

         this.runner.update();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void dispose() {
      // runner is null afterwards, so no other method may be called after dispose.
      this.runner.reset();
      this.runner = null;
   }

   public final void paint(Graphics g) {
      this.runner.draw(g);
   }

   public final FilmRunner getRunner() {
      return this.runner;
   }

   public final void handleKey(int keyCode) {
      this.runner.onInput(keyCode);
   }
}
