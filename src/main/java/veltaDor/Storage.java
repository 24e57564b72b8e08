/*
 * Reports the size, free space and used space, in bytes, of the device data directory's filesystem
 * using StatFs. Each size is a block count times the block size. The used size is total minus
 * available. Each method builds its own StatFs, so values from separate calls are read at separate
 * moments.
 */
package veltaDor;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * This class represents helper methods for working with device storage
 */
public class Storage {

    public static long TotalMemory(){

        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());

        // Kept in a long, so the multiplication below is done in 64 bits; for example, 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000.
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();

        return totalBlocks*blockSize;
    }
	
    public static long FreeMemory(){

        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());

        long blockSize = stats.getBlockSize();
        // Available blocks are the ones ordinary apps may use, which can be fewer than all free
        // blocks.
        long availableBlocks = stats.getAvailableBlocks();

        return availableBlocks*blockSize;
    }
	
    public static long BusyMemory(){

        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());

        long totalBlocks = stats.getBlockCount();
        long blockSize = stats.getBlockSize();

        long totalSize = totalBlocks*blockSize;

        long availableBlocks = stats.getAvailableBlocks();
        long freeSize= availableBlocks*blockSize;

        // Counts as used any free blocks that apps can't use.
        return totalSize-freeSize;
    }
}
