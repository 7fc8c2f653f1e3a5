/*
 * Plain holder for a volume's total and available size in bytes.
 */
package com.elnorix.dorvivik.util;

public class StorageInfo {
	public long totalBytes;
	public long availableBytes;
}
