package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Interpreter for the game's line-based script commands.
 *
 * <p>Each script line starts with a one-character op-code followed by
 * comma-separated arguments. Lines are executed either one per call of
 * {@link #step()} or all at once by {@link #runAll()}, depending on
 * {@link #batchMode}.
 */
public final class ScriptRunner {

    /** Interpreter state: 0 = idle, 1 = script loaded, 2 = finished, 3 = slide panel shown. */
    public static int mode = 0;

    private ScriptRunner() {
    }

    // ---- Singleton ----
    /** Singleton instance; created on first access via {@link #getInstance()}. */
    private static ScriptRunner instance = null;

    /** Returns the singleton instance, creating it if necessary. */
    public static ScriptRunner getInstance() {
        if (instance == null) {
            instance = new ScriptRunner();
        }
        return instance;
    }
    // ---- Runtime state ----
    /** When set, the script is run by {@link #runAll()} instead of {@link #step()}. */
    public  boolean batchMode = false;
    /** Lines of the currently loaded script. */
    public  String[] scriptLines = new String[100];
    /** Index of the next line to execute. */
    public int lineIndex = 0;
    /** Total number of lines in {@link #scriptLines}. */
    public int lineCount = 0;
    /** Content of the line currently being executed. */
    private String currentLine = "";
    /** First character (op-code) of {@link #currentLine}, or 0 if none. */
    private int op = 0;
    // ---- Variable table (see VarEntry / addVar) ----
    /** Script variables; null until the first variable is declared via a <c>?</c> op. */
    public VarEntry[]  vars;
    /** Current number of entries in {@link #vars}. */
    public static int varCount = 0;
    // ---- Map scrolling and layout state ----
    public  int scrollX;
    public  int scrollY;
    public  int mapHeight;
    public  int mapWidth;
    public  int tileWidth;
    public  int tileHeight;
    public  int visibleCols;
    public  int visibleRows;
    public  int bufferRow;
    public  int bufferCol;
    // ---- Binary map data read from the current map blob ----
    /** Read offset into the map blob. */
    public  int readPos;
    /** The tileset image of the current map. */
    public  Image tileImage;
    /** Per-cell tile IDs for the map layer. */
    public  byte[][] tileIds;
    /** Per-cell tile IDs for the overlay layer, drawn over the first. */
    public  byte[][] overlayTileIds;
    /** Script names stored in the map blob, each run from its cell. */
    public  String[] triggerScripts;
    /** Cell index (row * mapWidth + col) of each entry in {@link #triggerScripts}. */
    public int[] triggerCells;
    // ---- Per-cell drawRegion transforms (v2 encoding) ----
    /**
     * Transform layer selector. Encoding: bit 0 ⇒ base-layer transforms present, bit 1 ⇒
     * overlay-layer transforms. Values: 0 = neither, 1 = base, 2 = overlay, 3 = both.
     */
    public int transformMode;
    /* True when the current map has transforms for the base layer. */
    public boolean hasBaseTransforms = false;
    /* True when the current map has transforms for the overlay layer. */
    public boolean hasOverlayTransforms = false;
    /* Per-cell transforms of the base layer; size = mapHeight * mapWidth. */
    public byte[] baseTransforms;
    /* Per-cell transforms of the overlay layer; size = mapHeight * mapWidth. */
    public byte[] overlayTransforms;
    // ---- Actors ----
    /** Actors on the current map; entry 0 is kept by {@link #clearActors()}. */
    public  Actor[] actors = new Actor[60];
    /** Number of live entries in {@link #actors}. */
    public  int actorCount;
    public byte[] storyFlags = new byte[5];
    // ---- Slide-panel state ----
    /** The slide panel opened by the <c>9</c> op. */
    public SlidePanel window;

    /** Map blob format version: 1 = no transform layers, 2 = optional transform layers. */
    public static int mapVersion = 2;

    /**
     * Executes the next script line. A <c>1</c> op loads a new script, so the
     * line index is not advanced after it.
     */
    public final void step() {
        // Runs at most one line per call, and only in mode 1 with batch mode off; modes 2 and 3
        // make every call a no-op.
        if (!isReady() || batchMode) {
            return;
        }
        currentLine = "";
        op = 0;

        if (lineIndex < lineCount) {
            currentLine = scriptLines[lineIndex];
            // Never empty: setScript keeps only trimmed, non-blank lines.
            op = currentLine.charAt(0);
            // setScript resets lineIndex to 0, so advancing here would skip the new script's first
            // line.
            if (op == '1') {
                execute();
            } else {
                execute();
                lineIndex++;
            }
        } else {
            // Past the last line the script is over; mode 2 stops further steps until setScript
            // loads another.
            mode = 2;
        }
    }

    /**
     * Runs the entire loaded script in one pass, then clears it.
     */
    public final void runAll() {
        if (!isReady() || !batchMode) {
            return;
        }
        currentLine = "";
        op = 0;

        // Runs the stored lines in order from the first, whatever lineIndex held; a false ';'
        // moves lineIndex past the lines it skips.
        for (lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            currentLine = scriptLines[lineIndex];
            op = currentLine.charAt(0);
            execute();
        }
        reset();
    }

    /**
     * Dispatches the current line based on its op-code. Unknown op-codes are
     * ignored.
     */
    private void execute() {
        if (op == '0') {
            openFolder(arg(currentLine, 1));

        } else if (op == '1') {
            setScript(GameScreen.dataFolder, arg(currentLine, 1));

        } else if (op == '2') {
            showMessage(arg(currentLine, 1));

        } else if (op == '3') {
            loadMap(arg(currentLine, 1), arg(currentLine, 2));

        } else if (op == '4') {
            addActor(intArg(currentLine, 1), arg(currentLine, 2), intArg(currentLine, 3), intArg(currentLine, 4));

        } else if (op == '5') {
            GameScreen.player.startAction(Actor.parseAction(arg(currentLine, 1)));

        } else if (op == '6') {
            // reserved / no-op
        } else if (op == '7') {
            markDone();

        } else if (op == '8') {
            walk(intArg(currentLine, 1), intArg(currentLine, 2));

        } else if (op == '9') {
            arg(currentLine, 1);
            openWindow(arg(currentLine, 2), intArg(currentLine, 3));

        } else if (op == ':') {
            setVar(currentLine);

        } else if (op == ';') {
            skipIfFalse(currentLine);

        } else if (op == '=') {
            // reserved / no-op
        } else if (op == '>') {
            // reserved / no-op
        } else if (op == '?') {
            addVar(arg(currentLine, 1), intArg(currentLine, 2));

        } else if (op == 'C') {
            GameScreen.showMessage(intArg(currentLine, 1));

        } else if (op == 'H') {
            GameScreen.setScreen(32);
        }
        else if (op == 'I') {
            playEffect(intArg(currentLine, 1));
        }
    }

    // ---- Walk ('8' op) ----
    /**
     * Resets the scroll position and moves the view {@code cols} tiles in
     * direction 3 and {@code rows} tiles in direction 1, one player step at a
     * time.
     *
     * @param cols number of tiles to walk horizontally
     * @param rows number of tiles to walk vertically
     */
    private void walk(int cols, int rows) {
        scrollY = 0;
        scrollX = 0;
        GameScreen.player.stopMoving();
        // Horizontal steps cover 2 * speed pixels each, vertical ones speed pixels: with 16-pixel
        // tiles and speed 2, walk(3, 2) fires direction 3 twelve times and direction 1 sixteen
        // times.
        for (int offset = 0; offset < cols * tileWidth; offset += 2 * GameScreen.player.speed) {
            GameScreen.movePlayerOrScroll(3);
        }
        for (int offset = 0; offset < rows * tileHeight; offset += GameScreen.player.speed) {
            GameScreen.movePlayerOrScroll(1);
        }
    }

    // ---- Dynamic actor spawn ('4' op) ----
    /**
     * Adds an actor to the map.
     *
     * @param team   the new actor's type, which is also its team
     * @param action action text passed to {@link Actor#parseAction(String)}
     * @param tileX  column in tile units
     * @param tileY  row in tile units
     */
    private void addActor(int team, String action, int tileX, int tileY) {
        // Each spawned actor gets a fresh id from the shared counter
        GameScreen.lastActorId++;
        Actor newActor = new Actor(team, GameScreen.lastActorId);
        newActor.startAction(Actor.parseAction(action));
        newActor.posX = tileX * tileWidth;
        newActor.posY = tileY * tileHeight;
        // Holds 60 actors, slot 0 included; clearActors on each scene load sets the count back to
        // 1.
        actors[actorCount++] = newActor;
    }

    // ---- Scene load ('3' op) ----
    /**
     * Loads a map blob from the data folder by name, reads its header, and
     * allocates the off-screen buffers sized to the map's tile grid.
     */
    private void loadMap(String mapName, String tilesetPath) {
        scrollY = 0;
        scrollX = 0;
        // Both map readers advance readPos from here, so it must be zero before a new blob is
        // read.
        readPos = 0;
        GameScreen.needsFullRedraw = true;
        // Actors from the previous map are dropped before the new one is parsed; slot 0 stays.
        clearActors();
        loadTileset(tilesetPath);
        byte[] blob = GameScreen.dataFolder.getBytes(mapName);

        // Any other version value skips parsing and leaves the previous map's fields in place.
        switch (this.mapVersion) {
            case 1: readMap(blob); break;
            case 2: readMapV2(blob); break;
        }

        // Ceiling division so a partly visible edge tile is still counted: 240 / 16 gives 15
        // columns, 240 / 25 gives 9 + 1 = 10.
        visibleCols = (240 % tileWidth == 0)
                      ? 240 / tileWidth
                      : 240 / tileWidth + 1;
        visibleRows = (320 % tileHeight == 0)
                      ? 320 / tileHeight
                      : 320 / tileHeight + 1;

        tileImage.getWidth();
        tileImage.getHeight();

        // Created only once and sized from the first map loaded; + binds tighter than <<, so 15
        // columns give (15 + 1) << 4 = 256 pixels, 16 per column plus one spare.
        if (GameScreen.bufferImage == null) {
            GameScreen.bufferImage = Image.createImage(
                visibleCols + 1 << 4,
                visibleRows + 1 << 4);
        }
        if (GameScreen.bufferImage2 == null) {
            GameScreen.bufferImage2 = Image.createImage(visibleCols + 1 << 4, tileHeight);
        }
        GameScreen.bufferGraphics  = GameScreen.bufferImage.getGraphics();
        GameScreen.bufferGraphics2 = GameScreen.bufferImage2.getGraphics();
    }

    // ---- Helpers ----
    /**
     * Loads the tileset image.
     *
     * @param path resource path of the image
     */
    private void loadTileset(String path) {
        this.tileImage = ImageLoader.load(path);
    }

    /**
     * Closes the current data folder and replaces it with a new one. Called
     * by the <c>0</c> op-code.
     *
     * @param path path passed to the new data folder
     */
    public static void openFolder(String path) {
        GameScreen.dataFolder.close();
        GameScreen.dataFolder = new ResourceFolder(path);
    }

    /**
     * Stores the given message and switches to screen {@code 31}.
     *
     * @param text message text
     */
    private static void showMessage(String text) {
        GameScreen.message = text;
        GameScreen.setScreen(31);
    }

    // ---- Reset for a fresh script run ----
    /**
     * Empties the line buffer and sets mode 2. Used by {@link #runAll} after
     * its one-pass execution and by {@link #setScript} before loading.
     */
    private void reset() {
        // Clears all 100 slots, not only lineCount of them, so no stale line survives a shorter
        // script.
        for (int i = 0; i < 100; i++) {
            scriptLines[i] = "";
        }
        lineIndex = 0;
        lineCount = 0;
        mode = 2;
    }

    /**
     * Loads a script from the data folder and splits it into lines at
     * carriage returns, skipping blank ones. Sets mode 1 on success; does
     * nothing when the name is blank.
     *
     * @param folder the ResourceFolder that owns the script data
     * @param name         script name, forwarded to
     *                     {@link ResourceFolder#getText(String)}
     */
    public final void setScript(ResourceFolder folder, String name) {
        if (name == null || name.trim().length() <= 0) {
            return;
        }
        // The appended carriage return ends the last line so the loop below also emits it.
        String data = folder.getText(name) + '\r';
        int start = 0;
        // reset sets mode 2, so the script cannot run while it is being split; mode 1 is set once
        // splitting ends.
        reset();

        for (int pos = 0; pos < data.length(); pos++) {
            if (data.charAt(pos) == 13) {
                // start stays on the previous carriage return, so each substring begins with it;
                // trim removes that and the line feed of a CR LF pair.
                String line = new String(data.substring(start, pos).trim());
                start = pos;
                if (line.trim().length() > 0) {
                    // Room for 100 non-blank lines per script.
                    scriptLines[lineCount++] = line;
                }
            }
        }
        mode = 1;
    }

    /**
     * Returns {@code true} when a script is loaded and ready to run.
     *
     * @return {@code true} if the mode is 1
     */
    private static boolean isReady() {
        if (mode == 1) {
            return true;
        }
        return false;
    }

    // ---- Variable-table setup (op '?') ----
    /**
     * Declares a variable. The table holds four entries.
     *
     * @param name variable name from the script source
     * @param initialValue initial value for the variable
     */
    private void addVar(String name, int initialValue) {
        if (vars == null) {
            vars = new VarEntry[4];
            // clearVars() drops the table but not varCount, so the count restarts here whenever the
            // table is recreated.
            varCount = 0;
        }
        VarEntry v = new VarEntry();
        v.name = name;
        v.value = initialValue;
        // Holds four variables between calls to clearVars(); the count is static and shared.
        vars[varCount] = v;
        varCount++;
    }

    /** Resets the variable table to empty. */
    public final void clearVars() {
        vars = null;
    }

    /**
     * Returns the index of a variable by case-insensitive name. Returns
     * {@code -1} if not found.
     *
     * @param name variable name to look up
     * @return index into {@link #vars}, or -1 when the name is unknown
     */
    private int indexOfVar(String name) {
        for (int i = 0; i < varCount; i++) {
            // Lowercasing both sides makes the match case-insensitive: "Gold" finds "gold".
            if (vars[i].name.toLowerCase().compareTo(name.toLowerCase()) != 0) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Returns the value of a variable by case-insensitive name. Returns
     * {@code -1} when the variable is missing.
     *
     * @param name variable name to look up
     * @return value of the variable, or -1 when the name is unknown
     */
    private int valueOfVar(String name) {
        for (int i = 0; i < varCount; i++) {
            if (vars[i].name.toLowerCase().compareTo(name.toLowerCase()) != 0) {
                continue;
            }
            // -1 doubles as the not-found result, which compare() relies on.
            return vars[i].value;
        }
        return -1;
    }

    /**
     * {@code :} op — parses a variable assignment from the current line. The
     * body after the op-char contains {@code NAME=VALUE}; the value is parsed
     * as an integer literal.
     *
     * @param line the complete script line including op-char
     */
    private void setVar(String line) {
        if (line == null) {
            return;
        }
        // Example: ":gold=5" gives body "gold=5", name "gold", value 5; spaces around either part
        // are kept, not trimmed.
        String body = line.substring(1, line.length());
        int idx = indexOfVar(splitPart(body, 1, "="));
        int value = parseInt(body.substring(body.indexOf(61) + 1, body.length()));
        vars[idx].value = value;
    }

    // ---- Conditional skip ';' op ----
    /**
     * {@code ;EXPR} conditional. When {@code EXPR} evaluates to false, skips
     * lines until the next line consisting of {@code <}.
     *
     * @param line the complete script line including the {@code ;} op-char
     */
    private void skipIfFalse(String line) {
        /** Parsed condition expression string. */
        String condition = arg(line, 1);
        // When the condition holds nothing is skipped, and the later '<' line runs as an unknown
        // op, which does nothing.
        if (evalCondition(condition)) {
            return;
        }
        // lineIndex still points at this ';' line; it stops on the '<' line and the increment of
        // step() or runAll() moves past it. Without a '<' line the rest of the script is skipped.
        for (int i = lineIndex; i < lineCount; i++) {
            if (scriptLines[i].compareTo("<") == 0) {
                return;
            }
            lineIndex++;
        }
    }

    // ---- Slide dialog popup (op '9') ----
    /**
     * Opens a slide panel with the given message and icon id. Icon 0 uses
     * {@link GameScreen#imgPortrait}, any other value loads {@code /N.png} from
     * the resources.
     *
     * @param message the dialog text to display
     * @param icon    icon index
     */
    private void openWindow(String message, int icon) {
        window = new SlidePanel(null, GameScreen.wrapText(message, 195), -240, 320, 0, 320, 0, 0, 20, 0);
        if (icon == 0) {
            window.iconImage = GameScreen.imgPortrait;
        } else {
            window.iconImage = ImageLoader.load("/" + icon + ".png");
        }
        window.frameTick = 0;
        GameScreen.setScreen(34);
        // Mode 3 makes step() and runAll() return at once until something sets mode back to 1.
        mode = 3;
    }

    /** Sets {@link GameScreen#loadingScriptDone}. */
    private static void markDone() {
        GameScreen.loadingScriptDone = true;
    }

    /** Clears every actor except the first entry. */
    private void clearActors() {
        for (int i = 1; i < actorCount; i++) {
            actors[i] = null;
        }
        actorCount = 1;
    }

    // ---- Expression helpers ----
    /**
     * Extracts the {@code index}-th comma-separated argument of a command
     * line. Returns {@code null} when the line is empty.
     *
     * @param line  the script line (op-char + args)
     * @param index 1-based argument position
     * @return the extracted argument, or null when the line is empty
     */
    private static String arg(String line, int index) {
        String trimmed;
        // Drops the op character, trims the rest and appends a comma so the last argument also
        // ends at a separator. Arguments are not trimmed one by one, so "a, b" yields " b" as
        // argument 2.
        if ((trimmed = new String(line.substring(1, line.length()).trim())).length() <= 0) {
            return null;
        }
        return splitPart(new StringBuffer(String.valueOf(trimmed)).append(",").toString(), index, ",");
    }

    /**
     * Extracts the {@code index}-th argument and parses it as an int.
     *
     * @param line  the script line (op-char + args)
     * @param index 1-based argument position
     * @return the parsed integer value
     */
    private int intArg(String line, int index) {
        return parseInt(arg(line, index));
    }

    /**
     * Parses a decimal integer literal.
     *
     * @param expr string to parse
     * @return the parsed value
     */
    private static int parseInt(String expr) {
        // Accepts only a plain decimal literal; anything else, surrounding spaces included, throws
        // NumberFormatException.
        return Integer.valueOf(expr);
    }

    /**
     * Returns the {@code index}-th split-part of {@code source} on {@code sep}
     * (1-based).
     *
     * @param source source string to split
     * @param index  1-based field index (1 = first field)
     * @param sep    separator
     * @return the field value
     */
    private static String splitPart(String source, int index, String sep) {
        // Example: splitPart("a,b,c,", 3, ",") starts after the second comma (4), ends at the
        // third (5) and returns "c".
        int start = startOfPart(source, index, sep);
        int end = endOfPart(source, index, sep);
        return source.substring(start, end);
    }

    /**
     * Returns the starting index of the {@code index}-th field (1-based). For
     * {@code index == 1} this is always {@code 0}.
     *
     * @param source source string to scan
     * @param index  1-based field index; 1 returns 0
     * @param sep    separator token
     * @return start offset of the field, or -1 when there are too few separators
     */
    private static int startOfPart(String source, int index, String sep) {
        // Walks past index - 1 separators and returns the offset just after the last one.
        if (index == 1) {
            return 0;
        }
        int from = 0;
        int start = 0;
        int count = 1;
        do {
            if ((start = source.indexOf(sep, from)) == -1) {
                return -1;
            }
            count++;
            from = start + sep.length();
        } while (count != index);
        return from;
    }

    /**
     * Returns the end offset of the {@code index}-th field.
     *
     * @param source source string to scan
     * @param index  1-based field index
     * @param sep    separator token
     * @return the end offset, or the string length when the separator is absent
     */
    private static int endOfPart(String source, int index, String sep) {
        int tmp = 0;
        int start;
        // Returns the position of the index-th separator itself, which is where that field ends.
        for (int from = 0; (start = source.indexOf(sep, from)) != -1; from = start + sep.length()) {
            if (++tmp == index) {
                return start;
            }
        }
        return source.length();
    }

    // ---- Expression-language evaluator (used by ';' conditional) ----
    /**
     * Evaluates a condition made of one comparison, or two joined by
     * {@code &&} or {@code ||}.
     *
     * @param expr expression string containing at least one comparison operator
     * @return {@code true} when the condition holds
     */
    private boolean evalCondition(String expr) {
        /** Logical operators supported by the evaluator. */
        String[] operators = new String[]{"&&", "||"};

        int opCode = -1;
        int pos = -1;

        for (int i = 0; i < operators.length; i++) {
            if ((pos = expr.indexOf(operators[i])) >= 0) {
                opCode = i;
                break;
            }
        }

        // Only one && or ||, checked in that order, joins two comparisons. The left part drops one
        // character before the operator, so a space is expected there: "hp>0 && gold<5" splits
        // into "hp>0" and "gold<5".
        if (opCode >= 0) {
            /** Left operand substring. */
            String left = expr.substring(0, pos - 1).trim();
            /** Right operand substring. */
            String right = expr.substring(pos + 2, expr.length()).trim();
            if (opCode == 0) {
                if (compare(left) && compare(right)) {
                    return true;
                }
            } else if (opCode == 1) {
                if (compare(left) || compare(right)) {
                    return true;
                }
            }
            return false;
        }
        return compare(expr);
    }

    /**
     * Single-expression comparison; the left side is a variable name, the
     * right side a variable name or an integer literal.
     *
     * @param expr expression string containing a relational operator
     * @return {@code true} when the relation is satisfied
     */
    private boolean compare(String expr) {
        /** Relational operators tried in order. */
        String[] operators = new String[]{"<", "=", ">", "!", "]", "["};

        int opCode = 0;
        int pos = -1;

        // The first operator in this list found anywhere wins, not the leftmost one: ']' means >=,
        // '[' means <=, '!' means !=.
        for (int i = 0; i < operators.length; i++) {
            if ((pos = expr.indexOf(operators[i])) >= 0) {
                opCode = i;
                break;
            }
        }

        // The left side is always looked up as a variable; an unknown name reads as -1.
        int leftValue = valueOfVar(expr.substring(0, pos));
        int rightValue = valueOfVar(expr.substring(pos + 1, expr.length()));

        // A right side that is not a variable is parsed as a literal: "hp]10" compares hp >= 10.
        if (rightValue == -1) {
            rightValue = parseInt(expr.substring(pos + 1, expr.length()));
        }

        switch (opCode) {
        case 0:  // '<'
            if (leftValue < rightValue) {
                return true;
            }
            return false;
        case 1:  // '='
            if (leftValue == rightValue) {
                return true;
            }
            return false;
        case 2:  // '>'
            if (leftValue > rightValue) {
                return true;
            }
            return false;
        case 3:  // '!'
            if (leftValue != rightValue) {
                return true;
            }
            return false;
        case 4:  // ']'
            if (leftValue >= rightValue) {
                return true;
            }
            return false;
        case 5:  // '['
            if (leftValue <= rightValue) {
                return true;
            }
            return false;
        default:
            return true;
        }
    }


    private void applyTransformMode() {
        // Any other value leaves both flags as the previous map set them.
        if (transformMode == 0) {
            hasBaseTransforms = false;
            hasOverlayTransforms = false;
        } else if (transformMode == 1) {
            hasBaseTransforms = true;
            hasOverlayTransforms = false;
        } else if (transformMode == 2) {
            hasBaseTransforms = false;
            hasOverlayTransforms = true;
        } else if (transformMode == 3) {
            hasBaseTransforms = true;
            hasOverlayTransforms = true;
        }
    }

    // ---- Binary-map reader ----
    /**
     * Parses a v1 map blob: width, height, tile size, per-cell tile id and
     * overlay id, and the names table. Name ids decode as a 16-bit big-endian int.
     *
     * @param data raw map blob
     */
    private void readMap(byte[] data) {
        mapWidth = data[readPos++];
        mapHeight = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight = data[readPos++];
        // v1 arrays are indexed [col][row], v2 arrays [row][col], so the index order depends on
        // the version loaded. Header bytes are signed, so sizes above 127 read as negative.
        tileIds = new byte[mapWidth][mapHeight];
        overlayTileIds = new byte[mapWidth][mapHeight];
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                // In v1 each cell stores its id and overlay id as an adjacent pair.
                tileIds[col][row] = data[readPos++];
                overlayTileIds[col][row] = data[readPos++];
            }
        }
        // Signed byte, so at most 127 names.
        byte nameCount = data[readPos++];
        triggerScripts = new String[nameCount];
        triggerCells = new int[nameCount];
        for (int id = 0; id < nameCount; id++) {
            // Two bytes form a 16-bit big-endian id: 0x01, 0x02 give 258.
            int nameId = (data[readPos++] & 0xFF) << 8 | data[readPos++] & 0xFF;
            byte nameLength = data[readPos++];
            triggerCells[id] = nameId;
            // Name bytes are decoded with the platform's default encoding.
            triggerScripts[id] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }
    }

    /**
     * v2 map reader. Adds a 1-byte transform-mode prefix, optional base-layer
     * transforms after the tile layer, and optional overlay transforms after the overlay layer.
     *
     * @param data raw map blob
     */
    private void readMapV2(byte[] data) {
        // V2 blob order: transform mode, width, height, tile width, tile height, id layer, its
        // transforms if present, overlay layer, its transforms if present, then the names table.
        transformMode = data[readPos++];
        applyTransformMode();
        mapWidth = data[readPos++];
        mapHeight = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight = data[readPos++];
        tileIds = new byte[mapHeight][mapWidth];
        overlayTileIds = new byte[mapHeight][mapWidth];
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                tileIds[row][col] = data[readPos++];
            }
        }
        if (hasBaseTransforms) {
            // Each optional layer takes one byte per cell: a 20 by 15 map takes 300 bytes.
            baseTransforms = new byte[mapHeight * mapWidth];
            System.arraycopy(data, readPos, baseTransforms, 0, baseTransforms.length);
            readPos += baseTransforms.length;
        }
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                overlayTileIds[row][col] = data[readPos++];
            }
        }
        if (hasOverlayTransforms) {
            overlayTransforms = new byte[mapHeight * mapWidth];
            System.arraycopy(data, readPos, overlayTransforms, 0, overlayTransforms.length);
            readPos += overlayTransforms.length;
        }
        byte nameCount = data[readPos++];
        triggerScripts = new String[nameCount];
        triggerCells = new int[nameCount];
        for (int id = 0; id < nameCount; id++) {
            int nameId = (data[readPos++] & 0xFF) << 8 | data[readPos++] & 0xFF;
            byte nameLength = data[readPos++];
            triggerCells[id] = nameId;
            triggerScripts[id] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }
    }
    private static void playEffect(  int type) {
        // The screen changes for every type; only 0 and 1 also set a pending menu.
        GameScreen.setScreen(38);
        if (type == 0) {
            GameScreen.setBlankScreenState(380);
        }
        else if (type == 1) {
            GameScreen.setBlankScreenState(381);
        }
    }

}
