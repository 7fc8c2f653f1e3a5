/*
 * Builds a list of running processes by scanning the numbered directories of /proc and turning
 * each into an AndroidProcess. The AndroidProcess constructor reads the process name and refuses
 * processes that have vanished or have no name. Such entries are skipped without notice, so the
 * list is only a snapshot taken while processes come and go.
 */
package com.elnorix.dorvivik.clearlib.process;

import com.elnorix.dorvivik.clearlib.process.models.AndroidProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc. From Android N on an app sees only its own processes
 * there, which is why the callers use usage stats on those versions.
 */
public class ProcessManager {

    private ProcessManager() {
    }

    /**
     * Every numbered entry of /proc whose process still runs and has a name, in the order /proc
     * lists them.
     */
    public static List<AndroidProcess> getRunningProcesses() {
        List<AndroidProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        // listFiles gives null when /proc cannot be listed, so the caller gets an empty list
        // rather than null.
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            int pid;
            try {
                // Entries of /proc whose names are not numbers, such as self or meminfo, are not
                // processes and are skipped here.
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                processes.add(new AndroidProcess(pid));
            } catch (IOException e) {
                // The process ended meanwhile or its entry cannot be read.
            }
        }
        return processes;
    }
}
