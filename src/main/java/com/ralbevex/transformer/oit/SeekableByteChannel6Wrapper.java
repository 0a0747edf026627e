/*
 * Hands a JDK SeekableByteChannel to the Outside In exporter as its source, delegating every call.
 */
package com.ralbevex.transformer.oit;

import com.oracle.outsidein.SeekableByteChannel6;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * Holds no state of its own beyond the channel, so every answer, including isOpen after close,
 * comes from the wrapped channel.
 */
public class SeekableByteChannel6Wrapper implements SeekableByteChannel6 {

	private final SeekableByteChannel channel;

	public SeekableByteChannel6Wrapper(SeekableByteChannel channel) {
		this.channel = channel;
	}

	public int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}

	public int write(ByteBuffer src) throws IOException {
		return channel.write(src);
	}

	public long position() throws IOException {
		return channel.position();
	}

	/**
	 * Returns the wrapper rather than the inner channel, so chained calls keep going through the
	 * wrapper.
	 */
	public SeekableByteChannel position(long newPosition) throws IOException {
		channel.position(newPosition);
		return this;
	}

	public long size() throws IOException {
		return channel.size();
	}

	/**
	 * As with position, the inner result is dropped and this is returned.
	 */
	public SeekableByteChannel truncate(long size) throws IOException {
		channel.truncate(size);
		return this;
	}

	public boolean isOpen() {
		return channel.isOpen();
	}

	/**
	 * Closing the wrapper closes the wrapped channel too.
	 */
	public void close() throws IOException {
		channel.close();
	}
}
