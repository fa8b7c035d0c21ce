package com.lanrotro.appfront;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A preferences tree kept in one file. The file is read when the root is created and written
 * again by flush or sync after any change, with every node's keys and children.
 */
public class FilePreferences extends AbstractPreferences {
    /**
     * Set on the root only.
     */
    @Nullable private final File file;
    @Nonnull private final FilePreferences root;
    private final boolean userNode;
    /**
     * Guarded by the root; set on the root when any node of the tree changes.
     */
    private boolean modified;
    @Nonnull private final Map<String, String> values = new LinkedHashMap<>();
    @Nonnull private final Map<String, FilePreferences> children = new LinkedHashMap<>();

    /**
     * Creates the root of the tree stored at path and reads that file if it exists.
     *
     * @param userNode what isUserNode reports for this tree
     */
    public FilePreferences(@Nonnull String path, boolean userNode) {
        super(null, "");
        this.file = new File(path);
        this.root = this;
        this.userNode = userNode;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                read(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private FilePreferences(@Nonnull FilePreferences parent, @Nonnull String name) {
        super(parent, name);
        this.file = null;
        this.root = parent.root;
        this.userNode = parent.userNode;
    }

    @Override
    public boolean isUserNode() {
        return userNode;
    }

    @Override
    protected void putSpi(String key, String value) {
        synchronized (root) {
            values.put(key, value);
            root.modified = true;
        }
    }

    @Override
    protected String getSpi(String key) {
        synchronized (root) {
            return values.get(key);
        }
    }

    @Override
    protected void removeSpi(String key) {
        synchronized (root) {
            if (values.remove(key) != null) {
                root.modified = true;
            }
        }
    }

    @Override
    protected void removeNodeSpi() {
        synchronized (root) {
            ((FilePreferences) parent()).children.remove(name());
            root.modified = true;
        }
    }

    @Override
    protected String[] keysSpi() {
        synchronized (root) {
            return values.keySet().toArray(new String[0]);
        }
    }

    @Override
    protected String[] childrenNamesSpi() {
        synchronized (root) {
            return children.keySet().toArray(new String[0]);
        }
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        synchronized (root) {
            FilePreferences child = children.get(name);
            if (child == null) {
                child = new FilePreferences(this, name);
                children.put(name, child);
                root.modified = true;
            }
            return child;
        }
    }

    @Override
    protected void syncSpi() throws BackingStoreException {
        root.save();
    }

    @Override
    protected void flushSpi() throws BackingStoreException {
        root.save();
    }

    /**
     * Writes the whole tree if anything changed since the last write.
     */
    private void save() throws BackingStoreException {
        synchronized (root) {
            if (modified) {
                try {
                    DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
                    try {
                        write(out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    throw new BackingStoreException(e);
                }
                modified = false;
            }
        }
    }

    /**
     * Each node is its key count, its keys and values, its child count, and each child's name
     * followed by the child.
     */
    private void write(@Nonnull DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue());
        }
        out.writeInt(children.size());
        for (Map.Entry<String, FilePreferences> entry : children.entrySet()) {
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    private void read(@Nonnull DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            String key = in.readUTF();
            values.put(key, in.readUTF());
        }
        for (int count = in.readInt(); count > 0; count--) {
            String name = in.readUTF();
            FilePreferences child = new FilePreferences(this, name);
            children.put(name, child);
            child.read(in);
        }
    }
}
