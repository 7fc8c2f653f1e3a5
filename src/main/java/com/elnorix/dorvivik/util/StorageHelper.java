/*
 * Reads total and available bytes of the primary external storage and of the internal data
 * partition through StatFs. Sizes are formatted through SizeFormatter.
 */
package com.elnorix.dorvivik.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageHelper {
	/**
	 * Returns null when external storage is not mounted or StatFs fails.
	 */
	public static StorageInfo getExternalStorageInfo(){
		StorageInfo storage = null;
		
		String SDCardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDCardPath = Environment.getExternalStorageDirectory().getPath();
		} else {
			return null;
		}
		
		try{
			StatFs statFs = new StatFs(SDCardPath);
			long blockSize = statFs.getBlockSizeLong();
			long blockCount = statFs.getBlockCountLong();
			// Available blocks are those usable by apps, which can be fewer than all free blocks.
			// Each byte count is the block count times the block size.
			long availCount = statFs.getAvailableBlocksLong();
			
			storage = new StorageInfo();
			storage.totalBytes = blockCount * blockSize;
			storage.availableBytes = availCount * blockSize;
		}catch(Exception e){
			return null;
		}
		
		return storage;
	}

	public static StorageInfo getInternalStorageInfo(Context context){

		// Unlike the external variant, nothing here is caught, so a StatFs failure reaches the
		// caller.
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize, blockCount, availCount;
		blockSize = statFs.getBlockSizeLong();
		blockCount = statFs.getBlockCountLong();
		availCount = statFs.getAvailableBlocksLong();
		StorageInfo storage = new StorageInfo();
		storage.totalBytes = blockCount * blockSize;
		storage.availableBytes = availCount * blockSize;
		return storage;
	}

	public static String formatFileSize(long size){
		return SizeFormatter.formatSize(size);
	}
}
