package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a story script: flight is stopped and the hero disabled before block 0 of the script runs
 * immediately.
 */
public final class StoryLoader {
   private FilmRunner screen;
   private GameScreen canvas;

   public StoryLoader(GameScreen canvas, SaveData sd) {
      this.canvas = canvas;
      if(GameScreen.IsEnterFly) {
         canvas.stopFlight();
      }

      GameScreen.hero.setEnabled(false);
      this.screen = new FilmRunner(canvas, sd.script);
      this.runScript(this.screen.scriptReader.readBlock(0));  //执行剧情脚本
      this.screen.setIdle();
   }

   private void runScript(String[] lines) {
      if(lines != null) {
         for(int i = 0; i < lines.length; ++i) {
            this.screen.scriptReader.parseLine(lines[i]);
            this.screen.runCommand(this.screen.scriptReader.getCommand());
         }

      }
   }

   /**
    * Once the script reports finished, control goes back to the canvas instead of updating.
    */
   public final void update() {
      try {
         if(this.screen.finished == 1) {
            this.canvas.endFilm();
            return;
         }

         this.screen.update();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void dispose() {
      this.screen.reset();
      this.screen = null;
   }

   public final void paint(Graphics g) {
      this.screen.draw(g);
   }

   public final FilmRunner getScreen() {
      return this.screen;
   }

   public final void handleKey(int keyCode) {
      this.screen.onInput(keyCode);
   }
}
