/*
 * Stand-in for the Outside In exporter interface (the library is not here): the members the
 * project calls.
 */
package com.oracle.outsidein;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public interface Exporter extends Closeable {

	Exporter setSourceFile(SeekableByteChannel6 source);

	Exporter setSourceFormat(FileFormat format);

	Exporter setDestinationFile(File destination);

	Exporter setDestinationFormat(FileFormat format);

	void export() throws OutsideInException;

	void close() throws IOException;
}
