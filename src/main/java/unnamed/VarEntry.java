package unnamed;

/**
 * A named variable used by the script interpreter.
 */
public final class VarEntry {
    /**
     * ScriptRunner matches this case-insensitively and treats -1 as not found.
     */
    public String name;
    public int value;
}
