/*
 * Reads the CPU name, the highest CPU frequency and the total RAM from kernel text files. It falls
 * back to Build.HARDWARE or 0 when a file is missing, unreadable or not in the expected form. Each
 * reader closes its file through the close helper in a finally block, so no read failure reaches
 * the caller.
 */
package com.uc.tudoo.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts read from /proc and /sys.
 */
public class SystemInfo {

    /** The CPU name from /proc/cpuinfo ("Hardware", else "model name"/"Processor"), else Build.HARDWARE. */
    public static String getCpuModel() {
        String hardware = null;
        String model = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                // A line such as "Hardware\t: X" splits at its first colon into a trimmed name and
                // value.
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (name.equals("Hardware")) {
                    hardware = value;
                } else if (model == null && (name.equals("model name") || name.equals("Processor"))) {
                    model = value;
                }
            }
        } catch (Exception e) {
            // fall through to what was found
        } finally {
            close(reader);
        }
        // Hardware wins over a model found anywhere in the file, and an empty value counts as not
        // found.
        if (!EmptyUtils.isEmpty(hardware)) {
            return hardware;
        }
        return !EmptyUtils.isEmpty(model) ? model : Build.HARDWARE;
    }

    /** The highest frequency of CPU 0 in kHz, or 0 when unknown. */
    public static long getMaxCpuFreq() {
        String text = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Total RAM in KB (MemTotal of /proc/meminfo), or 0 when unknown. */
    public static long getTotalMemory() {
        String text = readFirstLine("/proc/meminfo");
        // Only the first line is read, so a file that does not start with MemTotal gives 0.
        if (text == null || !text.startsWith("MemTotal")) {
            return 0;
        }
        try {
            // Dropping every non-digit turns "MemTotal:  3844536 kB" into 3844536.
            return Long.parseLong(text.replaceAll("\\D+", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Exception e) {
            // Any failure, a missing file included, gives null, and callers turn that into 0.
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }
    }
}
