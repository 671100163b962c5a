/*
 * Stores cached answers on disk, one binary file per key, under a directory obtained from a
 * FileProvider each time a path is needed. initialize creates that directory; put writes an entry
 * field by field and get reads the fields back in the same order, so the two layouts must change
 * together. All three methods are synchronized on the cache object, so on one instance a read
 * never overlaps a write.
 */
package com.eltetec.offerwall.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps cacheable answers as files in one directory, one file per cache key.
 */
public class DiskBasedCache {

    /** Gives the cache directory when it is first needed. */
    public interface FileProvider {
        File get();
    }

    /** One cached answer. */
    public static class Entry {
        public byte[] data;
        public String etag;
        public String lastModified;
        /**
         * Absolute expiry time in epoch milliseconds, not a duration.
         */
        public long ttl;
        public List<Header> responseHeaders = new ArrayList<>();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }

    private final FileProvider rootDirectorySupplier;

    public DiskBasedCache(FileProvider rootDirectorySupplier) {
        this.rootDirectorySupplier = rootDirectorySupplier;
    }

    public synchronized void initialize() {
        File root = rootDirectorySupplier.get();
        if (!root.exists() && !root.mkdirs()) {
            // Failure is only logged; later puts then fail to open their files and store nothing.
            Logger.error("Unable to create cache dir %s", root.getAbsolutePath());
        }
    }

    private File getFileForKey(String key) {
        // For example, key "abc" (hashCode 96354) maps to file "17862-3". Different keys can share
        // a name, which get detects through the key stored inside the file.
        return new File(rootDirectorySupplier.get(), Integer.toHexString(key.hashCode()) + "-" + key.length());
    }

    public synchronized Entry get(String key) {
        File file = getFileForKey(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file belongs to another key with the same name, so this counts as a miss and the
            // file is left in place.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            // put writes null as "", so an empty value reads back as null.
            entry.etag = emptyToNull(in.readUTF());
            entry.lastModified = emptyToNull(in.readUTF());
            entry.ttl = in.readLong();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                entry.responseHeaders.add(new Header(in.readUTF(), in.readUTF()));
            }
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            // A truncated or unreadable file is deleted so the next get misses at once instead of
            // failing again.
            file.delete();
            return null;
        }
    }

    public synchronized void put(String key, Entry entry) {
        File file = getFileForKey(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // writeUTF accepts at most 65535 encoded bytes; a longer key, tag or header throws,
            // and the half-written file is deleted below.
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeUTF(entry.lastModified == null ? "" : entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeInt(entry.responseHeaders == null ? 0 : entry.responseHeaders.size());
            if (entry.responseHeaders != null) {
                for (Header header : entry.responseHeaders) {
                    out.writeUTF(header.getName());
                    out.writeUTF(header.getValue());
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            file.delete();
        }
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }
}
