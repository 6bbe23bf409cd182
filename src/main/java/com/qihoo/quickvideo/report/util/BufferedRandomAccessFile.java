/*
 * Adds a read buffer to RandomAccessFile: read() returns bytes from an array that is refilled from
 * the file in chunks of the buffer size (512 unless given). getFilePointer and seek are overridden
 * so that the reported position matches the bytes actually consumed.
 */
package com.qihoo.quickvideo.report.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile{

	private byte[] buffer;
	private int bufferLimit = 0;
	private int bufferPos = 0;
	/**
	 * File offset just past the last byte loaded, matching the underlying file position.
	 */
	private long bufferFileOffset = 0;

	private final int bufferSize;

	public BufferedRandomAccessFile(String name, String mode,
			int size) throws IOException {
		super(name, mode);
		resetBuffer();
		bufferSize = size;
		buffer = new byte[size];
	}

	public BufferedRandomAccessFile(String name, String mode) throws IOException {
		this(name, mode, 512);
	}
	
	@Override
	public long getFilePointer() throws IOException{
		// Subtracts the bytes still unread in the buffer: after a 512-byte fill from offset 0 and
		// three reads, 512 - 512 + 3 = 3.
		return bufferFileOffset - bufferLimit + bufferPos;
	}
	
	@Override
	public final int read() throws IOException {
		if (bufferPos >= bufferLimit) {
			if (fillBuffer() < 0)
				return -1;
		}
		// A zero-byte fill, as with a buffer size of 0, also reads as end of file.
		if (bufferLimit == 0) {
			return -1;
		}
		// unsigned value, so that a 0xFF byte is not mistaken for end of file
		return buffer[bufferPos++] & 0xFF;
	}
	
	@Override
	public void seek(long pos) throws IOException {
		super.seek(pos);
		// Discards buffered bytes so the next read refills from the new position.
		resetBuffer();
	}
	
	private int fillBuffer() throws IOException{
		int i = super.read(buffer, 0, bufferSize);
		if (i >= 0) {
			bufferFileOffset += i;
			bufferLimit = i;
			bufferPos = 0;
		}
		return i;
	}
	
	private void resetBuffer() throws IOException{
		this.bufferLimit = 0;
		this.bufferPos = 0;
		this.bufferFileOffset = super.getFilePointer();
	}
}
