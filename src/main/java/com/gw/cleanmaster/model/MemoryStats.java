/*
 * Holds a total and an available byte count for memory.
 */
package com.gw.cleanmaster.model;

public class MemoryStats {
	public long totalBytes;
	public long availableBytes;
}
