/*
 * Remembers string keys across runs in a text file, forgetting those stamped earlier than a given
 * number of days before construction. The constructor queues a load on a single-thread executor.
 * add and clear change the in-memory set at once and queue the file append or truncation on the
 * same executor, so file work runs in submission order. contains answers from memory only, so keys
 * stored in the file become visible once loading ends, and keys added earlier survive because
 * setKeys merges them.
 */
package com.ixvevel.np.core.storage;

import android.text.TextUtils;

import com.ixvevel.np.nplogger.AppLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecentKeys {
    private final Set<String> keys;
    private final ExecutorService executor;
    private final File file;
    private final long cutoff;
    private boolean loaded;

    public RecentKeys(File file, int daysToRemember) {
        // Synchronized because add and contains run on callers' threads while setKeys runs on the
        // executor.
        keys = Collections.synchronizedSet(new HashSet<String>());
        executor = Executors.newSingleThreadExecutor();
        // With 30 days the cutoff is 30 × 86,400,000 = 2,592,000,000 ms before construction; 24L
        // keeps the product in long so it cannot overflow int.
        cutoff = System.currentTimeMillis() - daysToRemember * 24L * 60 * 60 * 1000;
        this.file = file;
        loadAsync();
    }

    // Lines are "<timestamp>#-#<key>"; returns true if any entry was older than the cutoff. The
    // lines still in date are collected as they are, timestamps included.
    private boolean readKeys(Set<String> keys, List<String> keptLines) throws IOException {
        boolean hasExpired = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pieces = line.split("#-#");
                // A key containing "#-#" splits into more than two pieces and is skipped.
                if (pieces.length == 2) {
                    // Only timestamps strictly after the cutoff are kept; a non-numeric timestamp
                    // throws, which is caught below and ends reading with the keys gathered so
                    // far.
                    if (Long.parseLong(pieces[0]) > cutoff) {
                        keys.add(pieces[1]);
                        keptLines.add(line);
                    } else if (!hasExpired) {
                        hasExpired = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return hasExpired;
    }

    /**
     * If the expired entries cannot be written out, the file is deleted, yet the keys already read
     * are still loaded.
     */
    private void load() {
        Set<String> keys = new HashSet<>();
        List<String> keptLines = new ArrayList<>();
        try {
            boolean hasExpired = false;
            if (file.exists()) {
                hasExpired = readKeys(keys, keptLines);
            }
            if (hasExpired) {
                // Rewrites the file without expired entries; the kept lines keep their timestamps.
                writeKeys(file, keptLines);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
            file.delete();
        }
        setKeys(keys);
    }

    private void loadAsync() {
        executor.submit(this::load);
    }

    /**
     * Keys added through add while loading was under way are folded into the loaded set before it
     * replaces the live one, so they are not lost; the passed set is changed in place.
     */
    private void setKeys(Set<String> keys) {
        synchronized (this.keys) {
            keys.addAll(this.keys);
            this.keys.clear();
            this.keys.addAll(keys);
        }
        loaded = true;
    }

    /**
     * Opening with append set to false truncates the file.
     */
    private void clearFile() {
        BufferedOutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file, false));
            stream.write("".getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            AppLogger.printException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }
        }
    }

    /**
     * Each key gets the time of this append, which readKeys later compares with the cutoff.
     */
    private void appendKey(String key) {
        BufferedOutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file, true));
            stream.write((System.currentTimeMillis() + "#-#" + key + "\n").getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            AppLogger.printException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }
        }
    }

    /**
     * Overwrites the file with the given lines, each followed by a line separator; an IOException
     * reaches load, which then deletes the file.
     */
    private void writeKeys(File file, List<String> lines) throws IOException {
        Iterator<String> iterator = lines.iterator();
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        while (iterator.hasNext()) {
            writer.write(iterator.next());
            writer.newLine();
        }
        writer.flush();
        writer.close();
    }

    private void appendAsync(String key) {
        executor.submit(() -> appendKey(key));
    }

    /**
     * Null or empty keys are ignored, and a key already in memory is not appended again.
     */
    public void add(String key) {
        if (!TextUtils.isEmpty(key) && !keys.contains(key)) {
            keys.add(key);
            appendAsync(key);
        }
    }

    /**
     * Memory is cleared at once; the truncation is queued, so appends submitted before it still
     * run and are then wiped.
     */
    public void clear() {
        keys.clear();
        executor.submit(this::clearFile);
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }
}
