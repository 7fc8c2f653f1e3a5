/*
 * Parses /proc/[pid]/stat into the space-separated fields that follow the command name. The fields
 * are kept as strings, and only the one a getter asks for is converted. get reads and parses in
 * one step, and readFile is also used by AndroidProcess to read cmdline.
 */
package com.elnorix.dorvivik.clearlib.process.models;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The fields of /proc/[pid]/stat that the callers read: the CPU time of a process and of its
 * waited-for children, in clock ticks.
 */
public final class Stat {

    private final String[] fields;

    private Stat(String[] fields) {
        this.fields = fields;
    }

    /**
     * Reads /proc/[pid]/stat. The second field, the command name in parentheses, may hold spaces,
     * so the fields after it are split from the last ')'.
     */
    public static Stat get(int pid) throws IOException {
        return parse(readFile(new File("/proc/" + pid + "/stat")));
    }

    static Stat parse(String content) throws IOException {
        // lastIndexOf is used because the command name may itself contain ')'; only the last ')'
        // surely ends it.
        int end = content.lastIndexOf(')');
        if (end < 0) {
            throw new IOException("malformed stat: " + content);
        }
        // fields[0] is field 3 of the file (state), so field n is fields[n - 3].
        return new Stat(content.substring(end + 1).trim().split("\\s+"));
    }

    private long field(int number) {
        // Each call parses the value again; a line with too few fields throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, neither of
        // which is an IOException.
        return Long.parseLong(fields[number - 3]);
    }

    /** User-mode time, field 14. */
    public long utime() {
        return field(14);
    }

    /** Kernel-mode time, field 15. */
    public long stime() {
        return field(15);
    }

    /** User-mode time of waited-for children, field 16. */
    public long cutime() {
        return field(16);
    }

    /** Kernel-mode time of waited-for children, field 17. */
    public long cstime() {
        return field(17);
    }

    /**
     * Reads a whole file under /proc.
     */
    static String readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8 character
        // split across two 1024-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
