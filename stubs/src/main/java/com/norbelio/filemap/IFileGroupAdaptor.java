package com.norbelio.filemap;

/*
 * Stand-in: the platform's named file groups, as far as this server reads them
 * (see norbelio.repository.NorbeLio.getFileGroup).
 */

import java.io.IOException;
import java.io.InputStream;

/**
 * A named group of files, accessed by paths relative to the group.
 */
public interface IFileGroupAdaptor
{
	/**
	 * Where the file is, for log and error messages.
	 */
	String fileDescription(String relativePath) throws IOException;

	boolean isFile(String relativePath) throws IOException;

	/**
	 * Open the file. The caller closes the stream.
	 */
	InputStream openForReading(String relativePath) throws IOException;
}
