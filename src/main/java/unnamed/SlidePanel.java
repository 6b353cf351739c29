/*
 * A panel that moves vertically by adding velocity each frame and acceleration to velocity, drawn
 * as a dialog line (kind 0) or a list box (kind 3). The constructor chooses the motion from the
 * signs of velocity and direction and, for line lists, seeds the shared GameScreen.dialogLinesLeft
 * counter. update moves the panel until it settles at targetY or leaves the screen, then sets
 * finished. handleKey advances dialog lines, and draw renders by kind. Once finished is true,
 * update, handleKey and draw all do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidePanel {
   /**
    * Drawn at the bottom right of a kind-0 dialog; it is not assigned here, so callers must set it
    * before the first draw.
    */
   public Image iconImage;
   public int posX;
   public int posY;
   public String[] lines;
   public int targetY;
   public int panelHeight;
   public int startDirection;
   /**
    * Kind 0 is a dialog line, 3 a list box; kinds 1 and 2 draw nothing.
    */
   public int kind;
   public int velocity;
   public int acceleration;
   /**
    * Motion phase: 1 slides down, -1 slides up, 0 rests at the target and 2 stays still.
    * targetState holds the direction toward targetY, and an opposite state means sliding away.
    */
   public int state;
   public int targetState;
   public boolean finished;
   public int bounceStep;
   /**
    * Frames a list box has spent at or past targetY before it turns back.
    */
   public int holdTicks;
   /**
    * Counts kind-0 draws and drives a short icon flash on ticks 2 and 4.
    */
   public int frameTick;

   public SlidePanel(Image[] cursorFrames, String[] lines, int x, int y, int cursorAnim, int targetY, int direction, int velocity, int extent, int kind) {
      this.lines = lines;
      this.posX = x;
      this.posY = y;
      this.targetY = targetY;
      this.startDirection = direction;
      this.velocity = velocity;
      this.panelHeight = extent;
      this.kind = kind;
      if(this.lines != null) {
         // dialogLinesLeft is shared state. It starts at the line count, and handleKey counts it down.
         GameScreen.dialogLinesLeft = (byte)this.lines.length;
      }

      // Zero or negative velocity leaves the panel sliding up; positive velocity switches to
      // sliding down with acceleration 25.
      this.state = -1;
      this.targetState = -1;
      this.finished = false;
      if(this.velocity < 0) {
         this.acceleration = -3;
      } else if(this.velocity > 0) {
         this.acceleration = 25;
         this.state = 1;
         this.targetState = 1;
      }

      // Kind 3 is a list box whose height grows with the number of lines.
      if(kind == 3) {
         this.acceleration = 1;
         if(GameScreen.dialogLinesLeft > 1) {
            // Example: with 4 lines and a 15 px font the height becomes 15 + 4 * 15 = 75.
            this.panelHeight = 15 + GameScreen.dialogLinesLeft * GameData.font.getHeight();
         }
      }

      // A nonzero direction overrides the motion with state 2, which update ignores, so the panel
      // stays where it was placed.
      if(this.startDirection < 0) {
         this.bounceStep = -20;
         this.state = 2;
         this.targetState = 2;
      } else if(this.startDirection > 0) {
         this.bounceStep = 20;
         this.state = 2;
         this.targetState = 2;
      }

   }

   public final void update() {
      if(this.finished) {
         return;
      } else {
         switch(this.state) {
         case -2:
         case 2:
         default:
            break;
         case -1:
         case 1:
            // Non-list panels: moving toward the target, passing targetY snaps to it and settles
            // in state 0; moving away, the panel finishes once it is wholly off screen, beyond 320
            // + panelHeight or -panelHeight.
            if(this.kind != 3) {
               // Example: velocity -10 with acceleration -3 moves the panel up 10, 13, 16 px on
               // successive frames until it passes targetY.
               this.posY += this.velocity;
               this.velocity += this.acceleration;
               if(this.targetState == -1) {
                  if(this.state == this.targetState) {
                     if(this.posY < this.targetY) {
                        this.posY = this.targetY;
                        this.state = 0;
                        return;
                     }
                  } else if(this.posY > 320 + this.panelHeight) {
                     this.posY = 320 + this.panelHeight;
                     this.finished = true;
                     return;
                  }
               } else if(this.state == this.targetState) {
                  if(this.posY > this.targetY) {
                     this.posY = this.targetY;
                     this.state = 0;
                     return;
                  }
               } else if(this.posY < -this.panelHeight) {
                  this.posY = -this.panelHeight;
                  this.finished = true;
                  return;
               }
            } else if(this.state == -1) {
               this.posY += this.velocity;
               this.velocity += this.acceleration;
               if(this.posY < -this.panelHeight) {
                  this.posY = -this.panelHeight;
                  this.finished = true;
                  return;
               }
            } else if(this.state == this.targetState) {
               // Hold at the target for 15 frames, then reverse and slide back out.
               if(this.posY >= this.targetY) {
                  ++this.holdTicks;
                  if(this.holdTicks >= 15) {
                     // The state becomes -1, so later updates take the slide-out branch above.
                     // With acceleration 1 turned into -1 the list box rises until it passes
                     // -panelHeight.
                     this.state = -this.targetState;
                     this.velocity = 0;
                     this.startDirection = 0;
                     this.acceleration = -this.acceleration;
                     this.bounceStep = -this.bounceStep;
                     return;
                  }
               } else {
                  // A list box keeps sliding down, speeding up by 1 each frame, until it reaches
                  // targetY.
                  this.posY += this.velocity;
                  this.velocity += this.acceleration;
               }
            }
         }

      }
   }

   /**
    * Only kind-0 dialogs react, and only to select. Each press lowers dialogLinesLeft to show the
    * next line. On the last line the counter stays at 1, ScriptRunner.mode becomes 1 and a
    * doneCount of 1 is cleared.
    */
   public final void handleKey(int key) {
      if(!this.finished) {
         if(this.kind == 0 && GameCanvas.mapKey(key) == -5) {
            if(GameScreen.dialogLinesLeft > 1) {
               GameScreen.dialogLinesLeft--;
            } else {
               GameScreen.dialogLinesLeft = 1;
               ScriptRunner.mode = 1;
               if(GameScreen.doneCount == 1) {
                  GameScreen.doneCount = 0;
               }
            }
         }

      }
   }

   public final void draw(Graphics graphics) {
      if(!this.finished) {
         // Resets the clip, since earlier drawing may have narrowed it.
         graphics.setClip(0, 0, 240, 320);
         int line;
         switch(this.kind) {
         case 0:
            graphics.drawImage(GameScreen.imgDialogBox, 0, 320, 36);
            graphics.drawImage(this.iconImage, 240 - this.iconImage.getWidth() - 4, 320 - this.iconImage.getHeight() - 2, 0);
            ++this.frameTick;
            graphics.setColor(16777215);
            // On draws 2 and 4 a white circle covers the icon, a brief flash; frameTick keeps
            // growing after that, so the flash happens only once.
            if(this.frameTick < 5 && this.frameTick % 2 == 0) {
               graphics.fillArc(240 - this.iconImage.getWidth() - 4, 320 - this.iconImage.getHeight() - 2, this.iconImage.getWidth(), this.iconImage.getHeight(), 0, 360);
            }

            // With 3 lines, dialogLinesLeft goes 3, 2, 1, which shows lines 0, 1 and 2 in order.
            graphics.drawString(this.lines[this.lines.length - GameScreen.dialogLinesLeft], 6, 320 - GameData.font.getHeight() - 2, 0);
            return;
         case 1:
            return;
         case 2:
            return;
         case 3:
            // The list box frame is drawn only when currentStage is 32; the text is drawn at x 3
            // on every stage.
            if(GameScreen.currentStage == 32) {
               GameScreen.drawListBox(graphics, this.posX - 20, this.posY - 5, 200, this.panelHeight);
            }

            graphics.setColor(16777215);

            for(line = 0; line < this.lines.length; ++line) {
               graphics.drawString(this.lines[line], 3, this.posY + line * GameData.font.getHeight(), 0);
            }
            break;
         default:
            return;
         }

      }
   }
}
