/*
 * Serializable list of event records that the analytics sink saves to and reloads from one file
 * per batch. timestamp holds the last addition in Unix seconds, so getAge measures idle time, not
 * time since creation. shouldFlush combines that idle time with size to decide when a batch is
 * queued for upload.
 */
package com.uc.tudoo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class LogBatch extends ArrayList implements Serializable {
    long timestamp;
    public String logId;
    String fileName;

    LogBatch() {
        this.timestamp = System.currentTimeMillis() / 1000L;
        // The creation time in milliseconds becomes the batch's file name inside the log
        // directory.
        this.fileName = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public boolean add(Object paramObject) {
        // Routes a plain add through addEntry so every addition refreshes timestamp.
        return addEntry((ArrayList) paramObject);
    }

    long getAge() {
        // Absolute difference, so a clock moved backwards still gives a positive age.
        long l = this.timestamp - System.currentTimeMillis() / 1000L;
        if (l < 0L) {
            l = -l;
        }
        return l;
    }

    boolean shouldFlush() {
        // True after more than 60 idle seconds or at 11 entries; for example, 10 entries with the
        // last added 30 seconds ago stay open.
        return (getAge() > 60L) || (size() > 10);
    }

    public boolean addEntry(ArrayList<String> paramArrayList) {
        this.timestamp = (System.currentTimeMillis() / 1000L);
        super.add(paramArrayList);
        return true;
    }

    public boolean merge(LogBatch paramLogBatch) {
        // Also resets timestamp, so batches reloaded at startup count as fresh.
        this.timestamp = (System.currentTimeMillis() / 1000L);
        super.addAll(paramLogBatch);
        return true;
    }

    /**
     * Overwrites the file with the full serialized batch, including timestamp, logId and fileName;
     * failures are printed and otherwise ignored.
     */
    void saveTo(File paramFile) {
        File localFile = new File(paramFile, this.fileName);
        FileOutputStream localFileOutputStream = null;
        try {
            localFileOutputStream = new FileOutputStream(localFile);
            ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
            localObjectOutputStream.writeObject(this);
            localObjectOutputStream.close();
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (localFileOutputStream != null) {
                try {
                    localFileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Keeps paramString as fileName so deleteFrom removes the same file, then copies the saved
     * entries and logId into this batch; on failure this batch stays empty.
     */
    void loadFrom(File paramFile, String paramString) {
        this.fileName = paramString;
        File localFile = new File(paramFile, this.fileName);
        FileInputStream localFileInputStream = null;
        try {
            localFileInputStream = new FileInputStream(localFile);
            ObjectInputStream localObjectInputStream = new ObjectInputStream(localFileInputStream);
            LogBatch localLogBatch = (LogBatch) localObjectInputStream.readObject();
            merge(localLogBatch);
            this.logId = localLogBatch.logId;
            localObjectInputStream.close();
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (localFileInputStream != null) {
                try {
                    localFileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    void deleteFrom(File paramFile) {
        new File(paramFile, this.fileName).delete();
    }

}
