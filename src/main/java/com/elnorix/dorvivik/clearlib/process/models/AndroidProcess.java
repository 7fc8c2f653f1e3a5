/*
 * Models one /proc process by its pid and a name that is read once, at construction, from its
 * cmdline file through Stat.readFile. The stat fields are not cached: each stat() call reads the
 * file again, so they reflect the moment of that call.
 */
package com.elnorix.dorvivik.clearlib.process.models;

import java.io.File;
import java.io.IOException;

/**
 * A process seen under /proc: its id and its name, the command line's first argument (for an app
 * process the package name, with a ":suffix" for its extra processes).
 */
public class AndroidProcess {

    public final String name;
    public final int pid;

    /**
     * Throws IOException when the process is gone or its command line cannot be read; a process
     * with an empty command line (a kernel thread) has no name and is refused the same way.
     */
    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        this.name = readName(pid);
    }

    private static String readName(int pid) throws IOException {
        String cmdline = Stat.readFile(new File("/proc/" + pid + "/cmdline"));
        // cmdline separates the arguments with NUL bytes, so cutting at the first one keeps only
        // the first argument; a file with no NUL is taken whole.
        int end = cmdline.indexOf('\0');
        String name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
        if (name.isEmpty()) {
            throw new IOException("no name for pid " + pid);
        }
        return name;
    }

    public Stat stat() throws IOException {
        // Each call reads the stat file again, and throws IOException once the process has ended.
        return Stat.get(pid);
    }

    @Override
    public String toString() {
        return "AndroidProcess{name='" + name + "', pid=" + pid + '}';
    }
}
