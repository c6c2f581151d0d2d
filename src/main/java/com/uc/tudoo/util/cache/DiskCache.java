package com.uc.tudoo.util.cache;

import com.uc.tudoo.util.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps each entry in its own file under the given folder, named after the MD5 of its key
 * (prefix "http_"). A file holds the key, the entry's times and size, then the data. get returns
 * an entry whatever its age: the caller decides, through CacheEntry.isExpired, how old an entry
 * it accepts (a fresh answer, or any answer when the network fails).
 */
public class DiskCache implements Cache {

    private static final int MAGIC = 0x20170301;

    private final File rootDir;

    public DiskCache(File rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    public synchronized void initialize() {
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    @Override
    public synchronized CacheEntry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.createTime = in.readLong();
            entry.expireTime = in.readLong();
            entry.softExpireTime = in.readLong();
            entry.size = in.readInt();
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            // a damaged file counts as no entry
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized void put(String key, CacheEntry entry) {
        initialize();
        File file = fileFor(key);
        File temp = new File(file.getPath() + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeLong(entry.createTime);
            out.writeLong(entry.expireTime);
            out.writeLong(entry.softExpireTime);
            out.writeInt(entry.size);
            byte[] data = entry.data != null ? entry.data : new byte[0];
            out.writeInt(data.length);
            out.write(data);
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException e) {
            close(out);
            out = null;
            temp.delete();
        } finally {
            close(out);
        }
    }

    private File fileFor(String key) {
        return new File(rootDir, "http_" + Md5Utils.md5(key));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
