package com.melrenix.memospeo.UtilityClass;

/**
 * Memory figures of the app's heap.
 */
public class MemoryUtils {

    /**
     * Heap still free for this app, in MB: the most the VM will grant less what is in use now.
     */
    public static long getAvailableMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (runtime.maxMemory() - used) / (1024 * 1024);
    }
}
