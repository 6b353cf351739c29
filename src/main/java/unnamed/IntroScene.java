/*
 * Plays the intro: paint clears the screen, draws a centred banner, four tassel pieces animated
 * from tables read once from the /data resource, random rain and a page of story lines; update()
 * fades the text colour and turns pages, then calls startGame() after the last.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class IntroScene
{
  /**
   * Rectangles in imgTassel as x, y, width, height; per frame, index tables pick a row and offset
   * tables place the piece relative to the banner.
   */
  private int[][] frameRects;
  private byte[][] frameIndexA;
  private int[][]  offsetsA;
  private int[][]  offsetsB;
  private byte[][] frameIndexB;
  private int[][]  offsetsC;
  private int[][]  offsetsD;
  private final String[] storyLines={"在战国末年的秦国，","秦国君为秦王赢政。","国内势力三足鼎立。","秦王、吕不韦和嫪毐。","八年，谣言从赵国起，","“赢政根本不姓赢，","他不是异人的儿子，","而是吕不韦的儿子，","是篡君夺国的阴谋。”","赢政的弟弟赢成蟜","在浮丘伯的计谋下，","王室支持，举兵造反"};
  // Text colours cycled by update(): fades in from black to white and back out
  private int[] colors = new int[]
  {
    0, 1644825, 3026478, 4144959, 5197647, 6250335, 7303023, 8355711, 9408399, 10461087, 11447982, 
    12237498, 13027014, 13948116, 15198183, 16777215, 16777215, 16777215, 15198183, 13948116, 13027014, 
    12237498, 11447982, 10461087, 9408399, 8355711, 7303023, 6250335, 5197647, 4144959, 3026478, 
    1644825, 0, 0
  };
  private int colorIndex=0;
  private int lineStart=0;
  private int linesPerPage=5;
  private Random random = new Random();
  private GameScreen screen;

  public IntroScene(GameScreen screen)
  {
    this.screen = screen;
    loadData();
  }

  private void loadData()
  {
    this.frameRects = new int[12][4];
    this.frameIndexA = new byte[2][6];
    this.offsetsA = new int[6][2];
    this.offsetsB = new int[6][2];
    this.frameIndexB = new byte[2][6];
    this.offsetsC = new int[6][2];
    this.offsetsD = new int[6][2];
    // Bytes are read in exactly the loop order below: 48 for rectangles, then six 12-byte tables,
    // 120 in all; reordering a loop shifts every later table.
    InputStream input = getClass().getResourceAsStream("/data");
    try
    {
      for (int row = 0; row < this.frameRects.length; row++)
        for (int col = 0; col < this.frameRects[row].length; col++)
          this.frameRects[row][col] = input.read();
      for (int row = 0; row < this.frameIndexA.length; row++)
        for (int col = 0; col < this.frameIndexA[row].length; col++)
          this.frameIndexA[row][col] = (byte)input.read();
      for (int row = 0; row < this.offsetsA.length; row++)
        for (int col = 0; col < this.offsetsA[row].length; col++)
          this.offsetsA[row][col] = input.read();
      for (int row = 0; row < this.offsetsB.length; row++)
        for (int col = 0; col < this.offsetsB[row].length; col++)
          this.offsetsB[row][col] = input.read();
      for (int row = 0; row < this.frameIndexB.length; row++)
        for (int col = 0; col < this.frameIndexB[row].length; col++)
          this.frameIndexB[row][col] = (byte)input.read();
      for (int row = 0; row < this.offsetsC.length; row++)
        for (int col = 0; col < this.offsetsC[row].length; col++)
          this.offsetsC[row][col] = input.read();
      for (int row = 0; row < this.offsetsD.length; row++)
        for (int col = 0; col < this.offsetsD[row].length; col++)
          this.offsetsD[row][col] = input.read();
      input.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void paint(Graphics graphics)
  {
    try
    {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      int left = (240 - GameScreen.imgBanner.getWidth()) / 2;
      graphics.drawImage(GameScreen.imgBanner, left, 0, 0);
      int frame;
      // Each frame lasts 5 counts of frameCount: 17 gives frame 3; at 30 the quotient 6 is out of
      // range, so both wrap to 0.
      if ((frame = this.screen.frameCount / 5) > 5)
      {
        frame = 0;
        this.screen.frameCount = 0;
      }
      // Stored indices are 1-based: table A adds 5, so 1 selects row 6; table B subtracts 1, so 1
      // selects row 0.
      int first = this.frameIndexA[0][frame] + 6 - 1;
      int second = this.frameIndexA[1][frame] + 6 - 1;
      // Clipping to the piece's size at its target, then drawing the whole sheet shifted back by
      // the piece's x and y, shows only that rectangle.
      graphics.setClip(left + this.offsetsA[frame][0], 0 + this.offsetsA[frame][1], this.frameRects[first][2], this.frameRects[first][3]);
      graphics.drawImage(GameScreen.imgTassel, left + this.offsetsA[frame][0] - this.frameRects[first][0], 0 + this.offsetsA[frame][1] - this.frameRects[first][1], 0);
      graphics.setClip(left + this.offsetsB[frame][0], 0 + this.offsetsB[frame][1], this.frameRects[second][2], this.frameRects[second][3]);
      graphics.drawImage(GameScreen.imgTassel, left + this.offsetsB[frame][0] - this.frameRects[second][0], 0 + this.offsetsB[frame][1] - this.frameRects[second][1], 0);
      first = this.frameIndexB[0][frame] - 1;
      second = this.frameIndexB[1][frame] - 1;
      graphics.setClip(left + this.offsetsC[frame][0], 0 + this.offsetsC[frame][1], this.frameRects[first][2], this.frameRects[first][3]);
      graphics.drawImage(GameScreen.imgTassel, left + this.offsetsC[frame][0] - this.frameRects[first][0], 0 + this.offsetsC[frame][1] - this.frameRects[first][1], 0);
      graphics.setClip(left + this.offsetsD[frame][0], 0 + this.offsetsD[frame][1], this.frameRects[second][2], this.frameRects[second][3]);
      graphics.drawImage(GameScreen.imgTassel, left + this.offsetsD[frame][0] - this.frameRects[second][0], 0 + this.offsetsD[frame][1] - this.frameRects[second][1], 0);
      paintRain(graphics, left, 0);
      paintText(graphics);
    }
    catch (Exception e)
    {
    }
  }

  private void paintRain(Graphics graphics, int x, int y)
  {
    // Resets the small clip left by the tassel draws, which would otherwise cut away most of the
    // rain.
    graphics.setClip(0, 0, 240, 320);
    int mapHeight = GameScreen.imgBanner.getHeight();
    int markerHeight = GameScreen.imgRain.getHeight();
    // Fresh random spots on each paint make the rain flicker; y stays within the banner height
    // minus one drop's height.
    for (int n = 0; n < 15; n++)
      graphics.drawImage(GameScreen.imgRain, x + randomBelow(240), y + randomBelow(mapHeight - markerHeight), 0);
  }

  private void paintText(Graphics graphics)
  {
    graphics.setFont(GameData.font);
    graphics.setColor(this.colors[this.colorIndex]);
    // Every line is centred by the width of one wide glyph times the first line's length, so all
    // lines share one left edge.
    int charWidth = GameData.font.charWidth('我');
    int lineHeight = GameData.font.getHeight();
    for (int line = 0; line < this.linesPerPage; line++)
    {
      if (this.lineStart + line >= this.storyLines.length)
        break;
      graphics.drawString(this.storyLines[(this.lineStart + line)], (240 - charWidth * this.storyLines[0].length()) / 2, 180 + lineHeight * line, 0);
    }
  }

  private int randomBelow(int range)
  {
    int result = 0;
    // The unsigned shift clears the sign bit, giving 0..range-1; a negative range gives values
    // strictly between range and -range, as % keeps the sign of nextInt().
    if (range > 0)
      result = (this.random.nextInt() >>> 1) % range;
    else
      result = this.random.nextInt() % -range;
    return result;
  }

  public final void update()
  {
    if (GameScreen.animTick % 2 == 0)
    {
      this.colorIndex += 1;
      this.colorIndex %= this.colors.length;
      // The page turns on the last entry, 0 like the one before it, so new lines appear while the
      // text is black; the first page takes 33 steps, later ones 34.
      if (this.colorIndex == this.colors.length - 1)
      {
        this.lineStart += this.linesPerPage;
        // Pages start at 0, 5 and 10; the third turn reaches 15 and hands over to the game.
        if (this.lineStart >= this.storyLines.length)
          this.screen.startGame();
      }
    }
  }
}
