package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A group of script data: the entries of the resource folder named by the group path, read by
 * entry name ("/p" with "/var.s" reads the resource "/p/var.s").
 */
public final class ResourceFolder {
    private String group;

    public ResourceFolder(String group) {
        this.group = group;
    }

    /** Returns the bytes of the named entry, or null when the group has no such entry. */
    public byte[] getBytes(String name) {
        InputStream in = getClass().getResourceAsStream(group + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the named entry as UTF-8 text. */
    public String getText(String name) {
        try {
            return new String(getBytes(name), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The group holds nothing open. */
    public void close() {
    }
}
