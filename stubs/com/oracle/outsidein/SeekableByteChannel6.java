/*
 * Stand-in for the Outside In source channel type (the library is not here): a JDK channel.
 */
package com.oracle.outsidein;

import java.nio.channels.SeekableByteChannel;

public interface SeekableByteChannel6 extends SeekableByteChannel {
}
