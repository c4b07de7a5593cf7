/*
 * Lists the file entries of an effect zip, grouped by the part of each name before its first
 * slash, and later copies the listed entries into a folder on a second pass over the archive.
 */
package com.valsadex.funny.main.openglfilter.data.archive.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reads an effect zip: its entries grouped by top folder, then extracts them under a folder. */
public final class EffectArchiveReader {

    public static final class Entry {
        public final String name;
        public final long size;

        Entry(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    public static Map<String, ArrayList<Entry>> readEntries(InputStream in) throws IOException {
        Map<String, ArrayList<Entry>> map = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zip.getNextEntry()) != null) {
            // Folder entries and any name containing ".." are left out; a name without a slash
            // goes into the "" group, and groups keep the order in which they first appear.
            if (e.isDirectory() || e.getName().contains("..")) continue;
            int slash = e.getName().indexOf('/');
            String group = slash < 0 ? "" : e.getName().substring(0, slash);
            // ZipInputStream reports -1 as the size when the entry's local header does not carry
            // it.
            map.computeIfAbsent(group, k -> new ArrayList<>()).add(new Entry(e.getName(), e.getSize()));
        }
        return map;
    }

    /**
     * Reads its own stream from the start, so the caller opens the archive again after
     * readEntries. Only names present in entries are written, each to dir plus its full name,
     * replacing a file already there; parent folders are made first.
     */
    public static void extract(InputStream in, File dir, Map<String, ArrayList<Entry>> entries) throws IOException {
        java.util.Set<String> names = new java.util.HashSet<>();
        for (ArrayList<Entry> list : entries.values()) for (Entry en : list) names.add(en.name);
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry e;
        byte[] buf = new byte[8192];
        while ((e = zip.getNextEntry()) != null) {
            if (!names.contains(e.getName())) continue;
            File out = new File(dir, e.getName());
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                int n;
                while ((n = zip.read(buf)) > 0) os.write(buf, 0, n);
            }
        }
    }
}
