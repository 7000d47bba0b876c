package com.syrenix.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/*
 * Various useful file related utility methods.
 */
public final
class FileUtils {

    static public final String CHARSET_LATIN1 = "iso-8859-1";
    static public final String CHARSET_UTF8 = "utf-8";

    /**
     * Held as ints, not bytes, because InputStream.read returns 0 to 255 and Java bytes are
     * signed. See expectBytes.
     */
    static public final int[] UTF8_BOM = { 0xEF, 0xBB, 0xBF };

    static public final String SLASH = "/";
    static public final String DOT = ".";
    static public final String DOUBLE_DOT = "..";
    /**
     * "./" on Unix and ".\" on Windows. It is put in front of relative paths to mark them as
     * relative to the working directory.
     */
    static public final String CURRENT_DIR_PREFIX =
    					DOT + File.separator;
    /**
     * A two-character set, "/\", used to match either separator.
     */
    static public final String SLASH_BACKSLASH = SLASH + '\\';
    /**
     * "//" on Unix and "\\" on Windows; splitPath takes a path starting with it as a UNC path.
     */
    static public final String DOUBLE_SEPARATOR =
    					File.separator + File.separator;

	static public final String RESOURCE_PREFIX = "res:";	// Resource URL
	static public final String URN_PREFIX = "urn:";		// embedded URN

    static public final String FILE_SCHEME = "file";

	static public final int BUFFER_SIZE = 16 * 1024;

    /**
     * Returns the named charset only if it can also encode. A decode-only charset is reported as
     * UnsupportedEncodingException, like an unknown one. An illegal name makes Charset.isSupported
     * throw IllegalCharsetNameException instead.
     */
    static public
    Charset getCharset( String name )
      throws UnsupportedEncodingException
    {
        if ( Charset.isSupported( name ) )
        {
            Charset cs = Charset.forName( name );

            if ( cs.canEncode() )
            {
                return cs;
            }
        }

        throw new UnsupportedEncodingException( name );
    }

	/**
	 * Reads all remaining bytes from the input stream.  <b>Note:</b> the input
	 * stream is not closed.
	 *
	 * @param is The stream to read.
	 */
	static public
	byte[] readAllBytes( InputStream is ) throws IOException
	{
		int len = is.available();
		// available() is only an estimate. The extra 2048 bytes let a stream of known length
		// usually be read without growing the buffer.
		byte[] a = new byte[len + 2048];
		int off = 0;

		for ( int n; ( n = is.read( a, off, a.length - off ) ) >= 0; )
		{
			off += n;

			// The buffer grows as soon as it is full, so the length passed to read is never zero.
			// A zero-length read returns 0 and would never reach the end of the stream.
			if ( off == a.length )
			{
				// buffer must grow...
				a = ArrayUtil.copyOf( a, off * 2 );
			}
		}

		// Trims the result to the bytes actually read.
		return ArrayUtil.copyOf( a, off );
	}

	/**
	 * Reads up to count bytes after skipping off bytes. A short skip gives an empty array. A
	 * single read may return fewer bytes than count, which gives a shorter array.
	 */
	static public
	byte[] readBytesRange( InputStream is, int off, int count )
											throws IOException
	{
		byte[] a;

		if ( off <= 0 || is.skip( off ) == off )
		{
			a = new byte[count];
			int n = is.read( a, 0, a.length );

			if ( n != count )
			{
				a = ArrayUtil.copyOf( a, Math.max( n, 0 ) );
			}
		}
		else
		{
			a = new byte[0];
		}

		return a;
	}


	/**
	 * Reads the remainder of an input stream into a string.
	 * The stream is not closed.
	 *
	 * @param is The input stream.
	 * @param charsetName The name of the character encoding of the file,
	 * <code>null</code> if the default encoding is to be used.
	 *
	 * @return The text of the file.
	 */
	static public
	String readString( InputStream is, String charsetName ) throws IOException
	{
		int len = is.available();
		byte[] a = new byte[len + 2048];
		int off = 0;

		for ( int n; ( n = is.read( a, off, a.length - off ) ) >= 0; )
		{
			off += n;

			if ( off == a.length )
			{
				a = ArrayUtil.copyOf( a, off * 2 );
			}
		}

		// A null charset name decodes with the platform default charset.
		return ( charsetName != null )
				? new String( a, 0, off, charsetName )
				: new String( a, 0, off );
	}

	static public
	String readText( InputStream is ) throws IOException
	{
		return readString( is, null );
	}

	static public
	byte[] readFileBytes( File file ) throws IOException
	{
		FileInputStream inp = null;

		try
		{
			inp = new FileInputStream( file );
			return readAllBytes( inp );
		}
		finally
		{
			if ( inp != null )
			{
				inp.close();
			}
		}
	}

	/**
	 * Reads a text file into a string, using the default character encoding.
	 *
	 * @return the text of the file.
	 */
	static public
	String readFileText( File file ) throws IOException
	{
		FileInputStream inp = null;

		try
		{
			inp = new FileInputStream( file );
			return readText( inp );
		}
		finally
		{
			if ( inp != null )
			{
				inp.close();
			}
		}
	}

	/**
	 * Returns the number of bytes read, not characters appended. All bytes are decoded together
	 * with the default charset.
	 */
	static public
	int appendAll( StringBuffer sb, InputStream is ) throws IOException
	{
		byte[] a = readAllBytes( is );

		sb.append( new String( a ) );

		return a.length;
	}

	/**
	 * Appends bytes from off on, one at a time through Messages.appendByte, and returns how many
	 * were appended. A negative len reads to the end of the stream. If off bytes cannot all be
	 * skipped, nothing is appended and 0 is returned.
	 */
	static public
	int appendRange( StringBuffer sb, InputStream is, int off, int len )
																throws IOException
	{
		int result = 0;

		if ( off <= 0 || is.skip( off ) == off )
		{
			if ( len < 0 )
			{
				for ( int c; ( c = is.read() ) >= 0; )
				{
					Messages.appendByte( sb, (byte)c );
					result++;
				}
			}
			else while ( --len >= 0 )
			{
				int c = is.read();

				if ( c < 0 )
				{
					break;
				}

				Messages.appendByte( sb, (byte)c );
				result++;
			}
		}

		return result;
	}

	static public
	String readRange( InputStream is, int off, int len )
		throws IOException
	{
		StringBuffer sb = new StringBuffer();
		appendRange( sb, is, off, len );
		return sb.toString();
	}

	/**
	 * Reads len bytes as an unsigned little-endian integer. Example: bytes 0x34 0x12 with len 2
	 * give 0x1234. Java masks int shift counts to five bits, so len must be at most 4 for the
	 * bytes not to overlap.
	 */
	static public
	int readLittleEndian( InputStream is, int len )
		throws Exception
	{
		int bits = 0;
		int result = 0;

		while ( --len >= 0 )
		{
			int c = is.read();

			if ( c < 0 )
			{
				break;
			}

			result |= c << bits;
			bits += 8;
		}

		// len ends at -1 only if every byte was read. Any other value means the stream ended
		// inside the field.
		if ( len >= 0 )
		{
			throw new Exception();	// EOF encountered before end of field.
		}

		return result;
	}

	static public
	void skipExact( InputStream is, int len )
		throws Exception
	{
		// InputStream.skip may skip fewer bytes than asked even before the end of the stream. Any
		// short skip is reported as failure.
		if ( is.skip( len ) != len )
		{
			throw new Exception();
		}
	}

	/**
	 * Consumes match if the stream starts with it, such as a UTF-8 byte order mark; otherwise the
	 * stream is left where it was. The stream must support mark and reset. The same stream is
	 * returned, so the call can be chained.
	 */
	static public
	InputStream expectBytes( InputStream is, int[] match )
		throws IOException
	{
		int limit = match.length;

		is.mark( limit );

		for ( int i = 0; i < limit; i++ )
		{
			// Bytes are compared as the values 0 to 255 returned by read().
			if ( is.read() != match[i] )
			{
				// Match of expected bytes failed - reset to previous position.
				is.reset();
				break;
			}
		}

		return is;
	}

	/**
	 * Prints a possibly multi-line text string to a print stream line by
	 * line.  A last line without a terminating newline is printed without one.
	 *
	 * @param out The stream to which lines of output are to be sent.
	 * @param text The text to send to the print stream.
	 */
	static public
	void printLines( PrintStream out, String text )
	{
		int off = 0;
		int sep;

		// A "\r\n" ending leaves the '\r' at the end of each printed line.
		while ( ( sep = text.indexOf( '\n', off ) ) >= 0 )
		{
			out.println( text.substring( off, sep ) );
			off = sep + 1;
		}

		if ( off < text.length() )
		{
			out.print( text.substring( off ) );
		}
	}

	/**
	 * Prints a possibly multi-line text string to a print stream, optionally
	 * formatting each printed line with a prefix pattern.
	 *
	 * @param out The stream to which lines of output are to be sent.
	 * @param src The text to send to the print stream.
	 * @param prefix The optional pattern with which each printed line
	 * of <code>src</code> is formatted.
	 * @param includeEmpty  <code>true</code> to send all lines from
	 * <code>src</code> to <code>out</code>, even lines that are
	 * entirely empty, <code>false</code> to send only non-empty lines.
	 */
	static public
	void printLinesFiltered( PrintStream out, String src,
							 String prefix, boolean includeEmpty )
	{
		int off = 0;
		int sep;

		while ( ( sep = src.indexOf( '\n', off ) ) >= 0 )
		{
			String line = src.substring( off, sep );

			if ( includeEmpty || Messages.hasText( line ) )
			{
				out.println( ( prefix != null ) ? Messages.format( prefix, line )
										: line );
			}

			off = sep + 1;
		}

		// Unlike printLines, a last line without a newline is printed with one.
		if ( off < src.length() )
		{
			String line = src.substring( off );

			if ( includeEmpty || Messages.hasText( line ) )
			{
				out.println( ( prefix != null ) ? Messages.format( prefix, line )
										: line );
			}
		}
	}

	/**
	 * Copies a file.
	 *
	 * @param src The file to be copied.
	 * @param dst The destination file.
	 * @param replace If <code>false</code>, no copy will be made if
	 * the destination file already exists, otherwise no such check
	 * will be made and the destination file will be overwritten if it
	 * already exists.
	 *
	 * @return <code>true</code> if the destination file is successfully
	 * copied or already exists and <code>replace</code> is <code>false</code>,
	 * <code>false</code> otherwise.
	 */
	static public
	boolean copyFile( File src, File dst, boolean replace )
	{
		if ( replace || ! dst.exists() )
		{
			return copyFileWithBuffer( src, dst, null );
		}
		else
		{
			// Copy is considered to have succeeded as a
			// file with the new name already exists...

			return true;
		}
	}

	/**
	 * Copies src to dst through buf, allocating one when buf is null, and returns false on any
	 * failure. copyDirectory passes one buffer to all its copies.
	 */
	static private
	boolean copyFileWithBuffer( File src, File dst, byte[] buf )
	{
		boolean result = false;
		FileInputStream srcStream = null;
		FileOutputStream dstStream = null;

		try
		{
			srcStream = new FileInputStream( src );
			dstStream = new FileOutputStream( dst );

			if ( buf == null )
			{
				// Caller can supply buffer to be used in repetitive copy.

				buf = new byte[BUFFER_SIZE];
			}

			for ( int n; ( n = srcStream.read( buf ) ) > 0; )
			{
				dstStream.write( buf, 0, n );
			}

			srcStream.close();
			srcStream = null;

			// Closing the output inside the try means a failure while closing leaves result false.
			// Setting the streams to null keeps the finally block from closing them twice.
			dstStream.close();
			dstStream = null;

			result = true;
		}
		catch ( Exception e )
		{
		}
		finally
		{
			if ( srcStream != null )
			{
				try
				{
					srcStream.close();
				}
				catch ( IOException ioe )
				{
				}
			}

			if ( dstStream != null )
			{
				try
				{
					dstStream.close();
				}
				catch ( IOException ioe )
				{
				}
			}
		}

		return result;
	}

	/**
	 * Writes the content of a stream to a file, optionally replacing any
	 * such existing output file.  <b>Note:</b> the input stream is not closed.
	 *
	 * @param is The stream to write to the file.
	 * @param dstFile The output file.
	 * @param replace If <code>false</code>, no copy will be made if
	 * the destination file already exists, otherwise no such check
	 * will be made and the destination file will be overwritten if it
	 * already exists.
	 *
	 * @return <code>true</code> if the destination file is successfully
	 * copied or already exists and <code>replace</code> is <code>false</code>,
	 * <code>false</code> otherwise.
	 */
	static public
	boolean writeStream( InputStream is, File dstFile, boolean replace )
	{
		boolean result = false;

		if ( replace || ! dstFile.exists() )
		{
			FileOutputStream fos = null;

			try
			{
				fos = new FileOutputStream( dstFile );

				byte[] buf = new byte[BUFFER_SIZE];

				for ( int n; ( n = is.read( buf ) ) > 0; )
				{
					fos.write( buf, 0, n );
				}

				// result is set before the file is closed, so a failure on close does not change
				// the returned value.
				result = true;
			}
			catch ( Exception e )
			{
			}
			finally
			{
				if ( fos != null )
				{
					try
					{
						fos.close();
					}
					catch ( IOException ioe )
					{
					}
				}
			}
		}
		else
		{
			// Copy is considered to have succeeded as a
			// file with the new name already exists...

			result = true;
		}

		return result;
	}

	/**
	 * Writes the content of a (binary) file to an output stream.
	 * The output stream is not finalised and remains open.
	 *
	 * @param srcFile The file to write to the output stream.
	 * @param os An open output stream to which the contents of the file
	 * are to be copied.
	 *
	 * @return <code>true</code> if the source file contents are successfully
	 * written to the output stream, otherwise <code>false</code>
	 * (indicating that the write to the output stream failed for one or more
	 * reasons, in which case the stream should be regarded as invalidated).
	 */
	static public
	boolean copyFileToStream( File srcFile, OutputStream os )
	{
		boolean result = false;
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream( srcFile );

			byte[] buf = new byte[BUFFER_SIZE];

			for ( int n; ( n = fis.read( buf ) ) > 0; )
			{
				os.write( buf, 0, n );
			}

			result = true;
		}
		catch ( Exception e )
		{
		}
		finally
		{
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch ( IOException ioe )
				{
				}
			}
		}

		return result;
	}


	/**
	 * Saves the resource at srcUrl in dstDir under the last name of the URL path and returns that
	 * file. Returns null on failure or for null arguments. With replace false, an existing file is
	 * returned without opening the URL.
	 */
	static public
	File downloadTo( URL srcUrl, File dstDir, boolean replace )
	{
		File result = null;

		if ( srcUrl != null && dstDir != null )
		{
			File dstFileName = new File( dstDir, urlFileName( srcUrl ) );

			if ( ! replace && dstFileName.exists() )
			{
				// Successful retrieval (download) already available.

				result = dstFileName;
			}
			else
			{
				InputStream inp = null;
				FileOutputStream outp = null;

				try
				{
					inp = srcUrl.openStream();

					// Ensure output directory exists...

					if ( dstDir.exists() || dstDir.mkdirs() )
					{
						outp = new FileOutputStream( dstFileName );

						byte[] buf = new byte[BUFFER_SIZE];

						for ( int n; ( n = inp.read( buf ) ) > 0; )
						{
							outp.write( buf, 0, n );
						}

						inp.close();
						inp = null;

						outp.close();
						outp = null;

						result = dstFileName;
					}
					else
					{
						// The directory could not be created, so the stream is closed and null is
						// returned.
						inp.close();
						inp = null;
					}
				}
				catch ( IOException e )
				{
					if ( inp != null )
					{
						try
						{
							inp.close();
						}
						catch ( IOException ioe )
						{
						}
					}

					if ( outp != null )
					{
						try
						{
							outp.close();
						}
						catch ( IOException ioe )
						{
						}

						// A partly written file is deleted, so a later call with replace false
						// does not return it as a finished download.
						dstFileName.delete();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Copies the non-hidden files of srcDir into dstDir and returns how many were copied, counting
	 * those in subdirectories. exclDirs holds directory names tested at every level, so an
	 * excluded name is skipped at any depth.
	 */
	static public
	int copyDirectory( File srcDir, File dstDir, boolean recurseDirs,
					   String[] exclDirs, byte[] buf )
	{
		int result = 0;
		File[] srcFiles = srcDir.listFiles();

		if ( srcFiles == null )
		{
			// Source is not a directory or an I/O error has occurred.

			return result;
		}

		// The destination directory is created only when the first file is copied, so a source
		// level with no files creates nothing at that level.
		boolean dstIsDir = dstDir.exists();

		for ( int i = 0; i < srcFiles.length; i++ )
		{
			File srcFile = srcFiles[i];

			if ( srcFile.isHidden() )
			{
				continue;	// don't deal in hidden files
			}

			File dstFile = new File( dstDir, srcFile.getName() );

			if ( srcFile.isDirectory() )
			{
				if ( recurseDirs )
				{
					boolean include = true;

					if ( exclDirs != null )
					{
						for ( int j = exclDirs.length; --j >= 0; )
						{
							if ( srcFile.equals( new File( srcDir, exclDirs[j] ) ) )
							{
								include = false;
								break;
							}
						}
					}

					if ( include )
					{
						if ( buf == null )
						{
							buf = new byte[BUFFER_SIZE];
						}

						result += copyDirectory( srcFile, dstFile, recurseDirs,
										 exclDirs, buf );
					}
				}
			}
			else	// Copy files...
			{
				if ( ! dstIsDir )
				{
					// Failing to create it stops this level, including subdirectories not yet
					// reached. Files already copied stay counted.
					if ( ! dstDir.mkdirs() )
					{
						// Copying stops if the destination directory
						// cannot be created.

						break;
					}

					dstIsDir = true;
				}

				// Note that we assume that duplicates can be safely
				// overwritten...

				if ( buf == null )
				{
					buf = new byte[BUFFER_SIZE];
				}

				if ( copyFileWithBuffer( srcFile, dstFile, buf ) )
				{
					// Successful copy - increment number of files copied.

					result++;
				}
			}
		}

		return result;
	}

	/**
	 * Attempts to rename a file to a new "backup" filename of the form
	 * &lt;<i>original name</i>&gt;~&lt;<i>n</i>&gt;, where &lt;<i>n</i>&gt;
	 * denotes a backup version number one greater than the highest
	 * such number already present in the file's directory.
	 *
	 * @param src The file to be renamed to a "backup" name.
	 *
	 * @return <code>true</code> if the file is successfully renamed,
	 * <code>false</code> if not.
	 */
	static public
	boolean renameToBackup( File src )
	{
		if ( ! src.exists() )
		{
			return false;
		}

		File dir = src.getParentFile();

		if ( dir == null )
		{
			return false;
		}

		StringBuffer buf = new StringBuffer( src.getName() );
		int len = buf.length();
		// Upper-cased so that existing backups are found whatever their case. The File comparison
		// below decides whether they count.
		String name = buf.append( '~' ).toString().toUpperCase();

		int n = 0;
		int pos = len + 1;

		String[] files = dir.list();

		for ( int i = files.length; --i >= 0; )
		{
			String fileName = files[i];

			if ( fileName.toUpperCase().startsWith( name ) )
			{
				try
				{
					// If name takes the form <orig name>~<int> & <int> is
					// greater than those previously found, save it.

					int keep = Integer.parseInt( fileName.substring( pos ) );

					if ( n < keep )
					{
						// Take max version number (not the first found).

						buf.setLength( len );

						// Count the entry only if the file system treats
						// it as a backup of this very name.

						if ( new File( dir,
								   buf.append( fileName.substring( len ) )
								    .toString()
								 )
								.equals( new File( dir, fileName ) )
						   )
						{
							n = keep;
						}
					}
				}
				catch ( NumberFormatException e )
				{
				}
			}
		}

		// Example: for "notes.txt" with "notes.txt~1" and "notes.txt~4" present, n is 4 and the
		// file is renamed to "notes.txt~5". Names with a non-numeric suffix are ignored.
		buf.setLength( len );

		return src.renameTo(
				   new File( dir, buf.append( '~' )
				   					 .append( String.valueOf( n + 1 ) )
				   					 .toString()
				   			   )
			   );
	}

	/**
	 * Copies a stream of text to a file, expanding property references.
	 *
	 * @param in The input stream containing text to be written to the
	 * output file.
	 * @param outFile The file to which the output is to be written.
	 * @param charset The charset used to read the text and to write
	 * the output file.
	 * @param properties Property values to be expanded in the text.
	 *
	 * @return <code>true</code> if the output file was successfully written,
	 * <code>false</code> if not.
	 */
	static public
	boolean writeFilteredStream( InputStream in, File outFile,
								 String charset, Properties properties )
	{
		boolean result = false;
		FileOutputStream out = null;

		try {
			// The same charset decodes the input and encodes the output. It must not be null:
			// getBytes(null) throws, and the catch then returns false. The input stream is not
			// closed.
			String text = Messages.expandMacros(
			                           readString( in, charset ), properties );
			out = new FileOutputStream( outFile );
			out.write( text.getBytes( charset ) );
			result = true;
		}
		catch ( Exception e )
		{
		}
		finally
		{
			if ( out != null )
			{
				try
				{
					out.close();
				}
				catch ( IOException e )
				{
				}
			}
		}

		return result;
	}

	/**
	 * Copies a text resource referenced by a URL to an output file,
	 * expanding property references.
	 *
	 * @param srcUrl The URL of the resource to be copied to <code>outFile</code>.
	 * @param outFile The file to which the output is to be written.
	 * @param charset The charset used to read the resource and to write
	 * the output file.
	 * @param properties Property values to be expanded in the text.
	 *
	 * @return <code>true</code> if the output file was successfully written,
	 * <code>false</code> if not.
	 */
	static public
	boolean writeFilteredUrl( URL srcUrl, File outFile,
							  String charset, Properties properties )
	{
		boolean result = false;

		try {
			InputStream in = srcUrl.openStream();
			result = writeFilteredStream( in, outFile, charset, properties );
			in.close();
		}
		catch ( IOException e )
		{
		}

		return result;
	}

	/**
	 * Reads a property set from a byte array.  The properties are expected to
	 * be formatted in the usual Java properties format.
	 *
	 * @param props The property set to which the loaded properties are to
	 * be added, or <code>null</code> if a new property set is required.
	 * @param bytes A byte array containing the properties to load.
	 *
	 * @return the input properties overridden by zero or more properties
	 * loaded from <code>bytes</code>.
	 */
	static public
	Properties loadPropertiesBytes( Properties props, byte[] bytes )
	{
		if ( props == null )
		{
			// create new property set...

			props = new Properties();
		}

		ByteArrayInputStream bis = new ByteArrayInputStream( bytes );

		try
		{
			// A read error is ignored, and any properties loaded before it are kept.
			props.load( bis );	// load properties from byte array
		}
		catch ( IOException e )
		{
			// ignored
		}
		finally
		{
			try {
				bis.close();
			}
			catch ( IOException ioe )
			{
			}
		}

		return props;
	}

	/**
	 * Reads a property set from a properties file.
	 *
	 * @param props The property set to be updated from the specified file,
	 * or <code>null</code> if a new property set is required.
	 * @param file The properties file containing zero or more properties.
	 *
	 * @return the input property set overridden by zero or more properties loaded
	 * from the properties file.
	 */
	static public
	Properties loadPropertiesFile( Properties props, File file ) throws IOException
	{
		if ( props == null )
		{
			// create new property set...

			props = new Properties();
		}

		if ( file != null )
		{
			FileInputStream fis = new FileInputStream( file );

			try
			{
				props.load( fis );	// load property set from properties file
			}
			finally
			{
				// Closed even when loading fails; the IOException still reaches the caller.
				fis.close();
			}
		}

		return props;
	}

	/**
	 * Reads a property set from the resource file referenced by a URL.
	 *
	 * @param props The property set to be updated with the contents of the
	 * properties file referenced by <code>url</code>, or <code>null</code>
	 * if a new property set is required.
	 * @param url The properties file URL.
	 *
	 * @return the input property set overridden by zero or more properties loaded
	 * from the resource file, the former representing default property values.
	 */
	static public
	Properties loadPropertiesUrl( Properties props, URL url ) throws IOException
	{
		if ( props == null )
		{
			// create new property set...

			props = new Properties();
		}

		if ( url != null )
		{
			InputStream is = url.openStream();

			try
			{
				props.load( is );	// load property set from properties file
			}
			finally
			{
				is.close();
			}
		}

		return props;
	}

	/**
	 * Appends text to out with its directives expanded. visited holds the URLs of the documents
	 * being included, innermost last. baseUrlCache maps a URL to its text, so each document is
	 * read once per expansion. stringBuffer is scratch space shared by all nested calls.
	 */
	static private StringBuffer
	expandIncludes( StringBuffer out, String text, URL baseUrl, Stack visited,
					HashMap baseUrlCache, StringBuffer stringBuffer )
	{
		/*	Supported directives:
		 *
		 *	${include <url>} - includes the document at the given URL,
		 *	resolved relative to the URL of the current document, with its
		 *	own directives expanded.  Cyclic inclusion is reported as
		 *	${include error: Cycled doc URL: <URL string>}.
		 *
		 *	${this_dir} - the URL of the current document's directory.
		 *
		 *	Any other ${...} term is copied unchanged.
		 */

		String thisDir = null;

		int outLevel = 0;		// Characters preceding '$' term start

		while ( outLevel < text.length() )
		{
			// A "${" without a later '}' ends the scan, and the rest of the text is copied
			// unchanged after the loop.
			int termStart = text.indexOf( "${", outLevel );

			if ( termStart < 0 )
			{
				break;
			}

			// The term ends at the first '}', so a term cannot itself contain '}'.
			int termEnd = text.indexOf( '}', termStart );

			if ( termEnd < 0 )
			{
				break;
			}

			out.append( text.substring( outLevel, termStart ) );

			String term = text.substring( termStart + 2, termEnd ).trim();

			if ( term.startsWith( "include " ) )
			{
				term = term.substring( 8 ).trim();

				if ( term.length() > 0 )
				{
					InputStream srcStream = null;

					try
					{
						URL refUrl = new URL( baseUrl, term );
						String refPageText;

						// The starting baseUrl is never on the stack, so a document that includes
						// itself is expanded once before the cycle is reported.
						if ( visited != null )
						{
							// A "cyclic referencing" check is made.

							if ( visited.search( refUrl ) >= 0 )
							{
								Messages.appendFormat( out,
									"${include error: Cycled doc URL: %1%}",
										refUrl.toString() );
								outLevel = termEnd + 1;
								continue;
							}
						}
						else
						{
							visited = new Stack();
						}

						if ( baseUrlCache == null ||
							 ( refPageText = (String)baseUrlCache.get( refUrl ) ) == null
							)
						{
							if ( stringBuffer != null )
							{
								stringBuffer.setLength( 0 );
							}
							else
							{
								stringBuffer = new StringBuffer();
							}

							srcStream = refUrl.openStream();
							appendAll( stringBuffer, srcStream );
							srcStream.close();
							srcStream = null;

							// The text must be copied out of the shared buffer here, because the
							// recursive call clears and refills it.
							refPageText = stringBuffer.toString();

							if ( baseUrlCache == null )
							{
								baseUrlCache = new HashMap();
							}

							baseUrlCache.put( refUrl, refPageText );
						}

						visited.push( refUrl );
						expandIncludes( out, refPageText, refUrl, visited,
										baseUrlCache, stringBuffer );
						// Popping after the nested expansion lets a sibling include the same
						// document again. Only inclusion within its own chain counts as a cycle.
						visited.pop();
					}
					catch ( IOException e )
					{
						// A malformed include URL lands here too, since MalformedURLException is
						// an IOException. It is reported inline and the expansion goes on.
						Messages.appendFormat( out, "${include error: %1%}",
										Messages.escapeHtml( e.toString() ) );
					}
					finally
					{
						if ( srcStream != null )
						{
							try
							{
								srcStream.close();
							}
							catch ( IOException ioe )
							{
							}
						}
					}

					outLevel = termEnd + 1;
					continue;
				}
			}
			else if ( term.equals( "this_dir" ) )
			{
				if ( thisDir == null )
				{
					try
					{
						thisDir = new URL( baseUrl, DOT ).toString();

						if ( thisDir.endsWith( SLASH ) )
						{
							thisDir = thisDir.substring( 0, thisDir.length() - 1 );
						}
					}
					catch ( IOException e )
					{
						// Could not make 'this_dir' URL (from '.')
					}
				}

				out.append( thisDir );

				outLevel = termEnd + 1;
				continue;
			}

			// Unexpanded '${term}' references are preserved...

			out.append( text.substring( termStart, termEnd + 1 ) );
			outLevel = termEnd + 1;
		}

		out.append( text.substring( outLevel ) );

		return out;
	}

	/**
	 * Expands the "include" and "this_dir" directives within a text,
	 * resolving relative URLs against a given base URL.
	 */
	static public
	String expandTemplate( String text, URL baseUrl )
	{
		return expandIncludes( new StringBuffer(), text, baseUrl, null,
							   null, null ).toString();
	}

	/**
	 * Appends the expanded text of each URL to out, with separator between non-empty
	 * contributions. Null entries are skipped, so a resource that getResource could not find adds
	 * nothing. One cache and one scratch buffer are shared by all URLs and their includes.
	 */
	static public
	StringBuffer appendUrlsWithSeparator( final StringBuffer out,
							final URL[] urls, final String separator )
	{
		if ( urls != null )
		{
			HashMap baseUrlCache = new HashMap();
			StringBuffer stringBuffer = new StringBuffer();
			// A separator goes before the first URL only if out already had text.
			int outLevel = out.length(); 		// whether anything has been output previously

			for ( int i = 0; i < urls.length; i++ )
			{
				URL baseUrl = urls[i];

				if ( baseUrl == null )
				{
					continue;
				}

				if ( outLevel > 0 && separator != null )
				{
					out.append( separator );
				}

				InputStream srcStream = null;

				try
				{
					String refPageText;

					if ( ( refPageText = (String)baseUrlCache.get( baseUrl ) ) == null )
					{
						srcStream = baseUrl.openStream();
						stringBuffer.setLength( 0 );
						appendAll( stringBuffer, srcStream );
						srcStream.close();
						srcStream = null;

						refPageText = stringBuffer.toString();
						baseUrlCache.put( baseUrl, refPageText );
					}

					if (  refPageText.length() > 0 )
					{
						expandIncludes( out, refPageText, baseUrl, null, baseUrlCache,
										stringBuffer );
						outLevel = 1;
					}
					else
					{
						// An empty document sets outLevel to 0, so the next URL adds no separator
						// after the one already written before this one.
						outLevel = 0;
					}
				}
				catch ( IOException e )
				{
					if ( outLevel > 0 && Messages.isEmpty( separator ) )
					{
						out.append( "<p>" );
					}
					// A read error is written into the text in place of the document and counts as
					// output.
					Messages.appendEscaped( out, e.toString(), false );
					outLevel = 1;
				}
				finally
				{
					if ( srcStream != null )
					{
						try
						{
							srcStream.close();
						}
						catch ( IOException ioe )
						{
						}
					}
				}
			}
		}

		return out;
	}

	static public
	StringBuffer appendUrls( StringBuffer out, URL[] urls )
	{
		return appendUrlsWithSeparator( out, urls, "<p>" );
	}

	static public
	StringBuffer appendResource( StringBuffer out, Class cls,
							String fileName, String separator )
	{
		return appendUrlsWithSeparator( out,
					new URL[] { getResource( cls, fileName ) },
					separator );
	}

	static public
	String urlsToString( URL[] urls )
	{
		return appendUrlsWithSeparator( new StringBuffer(), urls, "<p>" )
						.toString();
	}

	static public
	String resourcesToString( Class cls, String[] srcFileNames )
	{
		int n = srcFileNames.length;
		URL[] refUrls = new URL[n];

		for ( int i = 0; i < n; i++ )
		{
			refUrls[i] = getResource( cls, srcFileNames[i] );
		}

		return urlsToString( refUrls );
	}

	static public
	String resourceListToString( Class cls, String srcFileList )
	{
		Vector srcFileNameVect = Messages.splitList( srcFileList, ';' );
		int n = srcFileNameVect.size();
		URL[] refUrls = new URL[n];

		for ( int i = 0; i < n; i++ )
		{
			refUrls[i] = getResource( cls, (String)( srcFileNameVect.get( i ) ) );
		}

		return urlsToString( refUrls );
	}

	/**
	 * Decodes URL path percent-encoding in a string, converting sequences of
	 * the form '%XX' to the character expressed in 2-digit hexadecimal.
	 *
	 * @param path String possibly containing percent-encoded octets.
	 *
	 * @return the path argument, with each valid '%XX' sequence replaced
	 * by a single character.
	 */
	static public
	String decodePercent( String path )
	{
		if ( path.indexOf( '%' ) < 0 )
		{
			// String does not require "un-percent-encoding"...

			return path;
		}

		int limit = path.length();
		StringBuffer buf = new StringBuffer();
		int start = 0;
		int pos;

		while ( ( pos = path.indexOf( '%', start ) ) >= 0 )
		{
			buf.append( path.substring( start, pos ) );

			pos++;

			// A '%' needs two following characters; near the end of the string it is kept
			// literally.
			int next = pos + 2;

			if ( next <= limit )
			{
				try
				{
					// start is advanced before parsing. On a bad hex pair it is reset below to
					// just after the '%', and the two characters are copied as ordinary text.
					// Example: "a%20b" gives "a b", while "50%zz" stays "50%zz".
					start = next;
					// Each pair becomes one char of that value, so the octets of a multi-byte
					// UTF-8 character come out as separate chars.
					buf.append( (char)Integer.parseInt(
									path.substring( pos, start ), 16 ) );
					continue;
				}
				catch ( NumberFormatException e )
				{
				}
			}

			start = pos;
			buf.append( '%' );
		}

		buf.append( path.substring( start ) );

		return buf.toString();
	}

	static public
	boolean isValidUrl( String s )
	{
	    URL u = null;

	    try
	    {
	        u = new URL( decodePercent( s ) );
	    }
	    catch ( MalformedURLException e )
	    {
	    }

	    return u != null;
	}

	/**
	 * Tests whether a given path specifies a file rather than a
	 * resource reference, an embedded URN or a URL.
	 *
	 * @return <code>true</code> if <code>path</code> appears
	 * to be a valid file path,
	 * <code>false</code> if it has the form of a resource reference,
	 * a URN or a URL, or cannot be resolved as a file path.
	 */
	static
	public
	boolean isFilePath( String path )
	{
		if ( ! Messages.hasPrefix( path, RESOURCE_PREFIX ) &&
			 ! Messages.hasPrefix( path, URN_PREFIX ) &&
			 ! isValidUrl( path ) )
		{
			try
			{
				// Only tests that the path can be resolved; the result is discarded.
				new File( path ).getCanonicalPath();
				return true;
			}
			catch ( IOException e )
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Tests whether a given string denotes a local "file" scheme URL.
	 *
	 * @param path A URL string or a file path.
	 *
	 * @return <code>true</code> if <code>path</code> converts to a URL
	 * with the "file" scheme and no host,
	 * <code>false</code> otherwise.
	 */
	static
	public
	boolean isLocalFileName( String path )
	{
		URL url = toUrl( path, true );

		if ( url == null )
		{
			return false;
		}

		return isLocalFileUrl( url );
	}

	static
	public
	boolean isLocalFileUrl( URL url )
	{
		if ( ! url.getProtocol().equals( FILE_SCHEME ) )
		{
			return false;
		}

		String host = url.getHost();

		return host == null || host.length() == 0;
	}


	/**
	 * Returns the local file identified by a "file" scheme URL without
	 * host, or <code>null</code> for any other URL.
	 */
	static
	public
	File urlToFile( URL url )
	{
		File result = null;

        if ( url.getProtocol().equals( FILE_SCHEME ) )
        {
			String host = url.getHost();

	        // url.getFile() is used without percent-decoding and includes any query part.
	        if ( host == null || host.length() == 0 )
	        {
	        	// A local, absolute file reference...

				result = new File( url.getFile().replace(
										'/', File.separatorChar ) );
	        }
        }

        return result;
	}

	/**
	 * Parses a string representing either a "file" scheme URL or a file path
	 * as a local file.
	 *
	 * @param path A "file" scheme URL without host, or a file path.
	 *
	 * @return A "{@link java.io.File}" object instance, or <code>null</code>
	 * if <code>path</code> is empty or does not denote a local file.
	 *
	 * @see #urlToFile
	 * @see #isFilePath
	 * @see #absolutePath
	 */
	static
	public
	File parseFile( String path )
	{
		File result = null;
		path = path.trim();

		if ( path.length() > 0 )
		{
			// Case is ignored, so "FILE:/x" is also read as a URL.
			if ( path.toLowerCase().startsWith( "file:" ) )
			{
				URL url = toUrl( path, true );

				if ( url != null )
				{
					String host = url.getHost();

			        if ( host == null || host.length() == 0 )
			        {
			        	// A local, absolute file reference...

						result = new File( url.getFile().replace(
												'/', File.separatorChar ) );
			        }
				}
			}
			else	// treat path string literally...
			{
				path = normalizeSeparators( path );
				result = new File( path );

				// A name such as ".profile" also starts with DOT and is kept without "./".
				if ( ! result.isAbsolute()				&&
					 ! path.startsWith( File.separator )	&&
					 ! path.startsWith( DOT )
				   )
				{
					// Ensure relative path expressed as being *relative* to
					// current working directory...

					result = new File( CURRENT_DIR_PREFIX + path );
				}
			}
		}

		return result;
	}

	/**
	 * Resolves s against baseUrl. With fileFallback, a string that is not a URL becomes the file:
	 * URL of its absolute path. Returns null for empty s or when neither works.
	 */
	static
	public
    URL resolveUrl( URL baseUrl, String s, boolean fileFallback )
    {
        URL url = null;

        if ( Messages.hasText( s ) )
        {
            try
            {
            	// File separators are converted to '/' before decoding.

                url = new URL( baseUrl, decodePercent( s.replace( File.separatorChar, '/' ) ) );
            }
            catch ( MalformedURLException e )
            {
                if ( fileFallback )
                {
                    try
                    {
                        File file = new File( absolutePath( s ) );
                        // Only checks that the path can be resolved; an IOException here leaves
                        // url null.
                        file.getCanonicalPath();
                        url = file.toURL();
                    }
                    catch ( IOException ioe )
                    {
                    }
                }
            }
        }

        return url;
    }

    /**
     * Converts a string into a URL instance,
     * optionally returning the URL of a local file if a URL cannot be formed
     * from the string.  If <code>fileFallback</code>
     * is <code>true</code>, then the file path name is resolved relative
     * to the current working directory, as for <code>java.io.File</code>
     * instances.
     *
     * @param fileFallback If <code>true</code>, the URL of a local file
     * is returned if a URL instance cannot be constructed for the given
     * string.  Otherwise, in the event of an invalid URL
     * <code>null</code> is returned.
     *
     * @see #resolveUrl
     */
    static
    public
    URL toUrl( String s, boolean fileFallback )
    {
        URL url = null;

        if ( Messages.hasText( s ) )
        {
            try
            {
                // Decoding happens before parsing, so "%20" reaches the URL as a space. A relative
                // string has no base here and throws, so with fileFallback it is taken as a file
                // path.
                url = new URL( decodePercent( s ) );
            }
            catch ( MalformedURLException e )
            {
                if ( fileFallback )
                {
                    try
                    {
                    	// If the specified path string represents a valid
                    	// file path, the corresponding URL is returned...

                        File file = new File( absolutePath( s ) );
                        file.getCanonicalPath();
                        url = file.toURL();
                    }
                    catch ( IOException ioe )
                    {
                    }
                }
            }
        }

        return url;
    }

    /**
     * Converts a string into a URL instance, returning the URL of a
     * local file if a URL cannot be formed from the string.
     *
     * @return a valid URL, the URL of the local file if the given
     * <code>s</code> is a valid pathname, or <code>null</code>
     * if neither is valid.
     *
     * @see #toUrl
     */
    static
    public
    URL toUrlOrFile( String s )
    {
		return toUrl( s, true );
	}

	/**
	 * Resolves a path of the form <code>res:path</code> into the URL of a
	 * class resource.  Any other path, except an embedded URN, is resolved
	 * as a URL, relative to <code>base</code> if that is given.
	 *
	 * @param base Optional "base URL" against which a relative path is
	 * resolved.
	 * @param path The path string to be resolved.
	 * @param cls The class used to look up a <code>res:path</code> resource.
	 * @param fileFallback If <code>true</code>, the URL of a local file
	 * is returned if the path is not a valid URL.
	 *
 	 * @return the URL of the resource, or <code>null</code> if the path is
 	 * empty, an embedded URN, or not resolvable.
 	 *
	 * @see Class#getResource
	 */
	static
	public
	URL resolveResource( URL base, String path, Class cls,
						 boolean fileFallback )
		throws IOException
	{
		URL result = null;

		if ( Messages.hasText( path ) )
		{
			if ( Messages.hasPrefix( path, URN_PREFIX ) )
			{
				// An embedded URN is not resolved.

			}
			else if ( Messages.hasPrefix( path, RESOURCE_PREFIX ) )
			{
				// The rest is passed to Class.getResource, which resolves a name without a leading
				// '/' against the package of cls.
				path = path.substring( RESOURCE_PREFIX.length() )
						   .replace( File.separatorChar, '/' );

				result = cls.getResource( path );

				if ( result == null )
				{
					// resolveResourcePath only builds the absolute name shown in the message.
					throw new FileNotFoundException( "Resource not found:\n" + resolveResourcePath( cls, path ) );
				}
			}
			else
			{
				try {
					result = ( base != null )
								? new URL( base,
										   decodePercent(
												path.replace(
														File.separatorChar, '/' )
														)
										 )
								: new URL( decodePercent( path ) );
				}
				catch ( MalformedURLException e )
				{
					if ( fileFallback )
					{
						result = new File( absolutePath( path ) ).toURL();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Converts a string to a URI, escaping '%' characters and spaces if it
	 * cannot be parsed as is, and otherwise taking it as a file path.
	 */
	static
	public
	URI urlToUri( String path )
	{
		URI result;

		try
		{
			result = new URI( path );
		}
		catch ( URISyntaxException e )
		{
			// '%' is escaped before spaces, so the "%20" added for a space is not turned into
			// "%2520". Example: "my file%.txt" becomes "my%20file%25.txt".
			String tgtPath = Messages.replaceChars( Messages.replaceChars( path.replace(
											File.separatorChar, '/' ),
									   '%', "%25" ),
							   ' ', "%20" );

			try
			{
				result = new URI( tgtPath );
			}
			catch ( URISyntaxException ee )
			{
				// As a last resort the string is taken as a file path; File.toURI gives an
				// absolute file: URI.
				result = new File( path.replace( '/', File.separatorChar )
									   ).toURI();
			}
		}

		return result;
	}

	/**
	 * Resolves href against baseHref unless href is already absolute. Both strings go through
	 * urlToUri.
	 */
	static
	public
	URI resolveUri( String href, String baseHref )
	{
		URI hrefUri;
		URI baseUri;

		hrefUri = urlToUri( href );

		if ( ! hrefUri.isAbsolute() && Messages.hasText( baseHref ) )
		{
			baseUri = urlToUri( baseHref );

			// URI.resolve returns the given URI unchanged for an opaque base, so a jar: base is
			// resolved through URL instead. Any other opaque base leaves href as it is. Example:
			// "b.png" against "jar:file:/x.jar!/d/a.html" gives "jar:file:/x.jar!/d/b.png".
			if ( baseUri.isOpaque() )
			{
				// JAR URIs are opaque, so they are resolved as URLs.

				if ( baseUri.getScheme().equals( "jar" ) )
				{
					try
					{
						URL tgtUrl = resolveUrl( baseUri.toURL(), href, false );

						if ( tgtUrl != null )
						{
							hrefUri = new URI( tgtUrl.toString() );
						}
					}
					catch ( MalformedURLException | URISyntaxException implausible )
					{
						// Leave as-is...
					}
				}
			}
			else
			{
				hrefUri = baseUri.resolve( hrefUri );
			}
		}

		return hrefUri;
	}

	/**
	 * Returns the name of the local file identified by a URL.
	 *
	 * @param url The URL of a local file.  If URL is not a local file
	 * path, then the behaviour of this method is undefined.
	 *
	 * @return The last name in the URL's path.
	 */
	static
	public
	String urlFileName( URL url )
	{
		File file = new File( url.getFile().replace( '/', File.separatorChar ) );

		return file.getName();
	}

	/**
	 * Returns the absolute file path of the directory (or of the directory
	 * containing the JAR file) from which a given class has been loaded.
	 *
	 * @param cls The class instance.
	 *
	 * @return &lt;pathname&gt;&lt;<b>File.separator</b>&gt;,
     * or an empty string if resolution of the file system
     * location fails.
	 */
	static public
	String getClassDirectory( Class cls )
	{
		String clsDir = Messages.EMPTY;

		// class 'abc.def.ghi' should be found in file abc/def/ghi.class

		String className = cls.getName();
		String classFile = className.replace( '.', '/' ) + ".class";

		// The leading '/' makes getResource look the name up from the class path root, not from
		// the package of cls.
		if ( ! classFile.startsWith( SLASH ) )
		{
			classFile = SLASH + classFile;
		}

		URL classUrl = cls.getResource( classFile );
		String classFilePath =
			FileUtils.decodePercent( classUrl.getPath() ).replace( '/', File.separatorChar );

		if ( classFilePath.toLowerCase().startsWith( "file:" ) )
		{
			classFilePath = classFilePath.substring( 5 );
		}

		if ( classUrl.getProtocol().equals( "jar" ) )
		{
			// Example: for a class in a JAR, the path "file:/x/lib.jar!/com/A.class" becomes
			// "/x/lib.jar", whose parent is returned as "/x/". For a class loaded from a
			// directory, the result is the directory that holds the .class file itself.
			classFilePath = classFilePath.substring( 0, classFilePath.indexOf( '!' ) );
		}

		try {
			clsDir = new File( classFilePath )
								.getParentFile().getCanonicalPath();

			if ( ! clsDir.endsWith( File.separator ) )
			{
				clsDir += File.separator;
			}
		}
		catch ( IOException e )
		{
			// The empty string is returned.
		}

		return clsDir;
	}

	/**
	 * Builds the absolute resource name that Class.getResource would use for path, placing
	 * relative names under the package of the outermost class. Example: cls "com.x.Outer$In" with
	 * "img/a.png" gives "/com/x/img/a.png".
	 */
	static private
	String resolveResourcePath( Class cls, String path )
	{
		if ( path.startsWith( SLASH ) )
		{
			return path;
		}

		// Resource is to be taken relative to that of the class
		// package directory, using the outermost non-array class.

		while ( cls.isArray() )
		{
			cls = cls.getComponentType();
		}

		Class declCls;

		while ( ( declCls = cls.getDeclaringClass() ) != null )
		{
			cls = declCls;
		}

		StringBuffer buf = new StringBuffer();
		buf.append( '/' );

		String clsName = cls.getName();
		int pos = clsName.lastIndexOf( '.' );

		if ( pos >= 0 )
		{
			clsName = clsName.substring( 0, pos );
		}

		if ( clsName.length() > 0 )
		{
			buf.append( clsName.replace( '.', '/' ) )
			   .append( '/' );
		}

		return buf.append( path ).toString();
	}

	/**
	 * Looks up a resource with <code>Class#getResource</code>, with
	 * <code>path</code> made absolute.
	 *
	 * @param path Resource path.
	 *
	 * @see Class#getResource
	 */
	static public
	URL getResource( Class cls, String path )
	{
		path = path.replace( File.separatorChar, '/' );

		// The leading '/' makes the lookup start at the class path root rather than at the package
		// of cls. Example on Windows: "img\a.png" becomes "/img/a.png".
		if ( ! path.startsWith( SLASH ) )
		{
			path = SLASH + path;
		}

		return cls.getResource( path );
	}

	static public
	InputStream openResource( Class cls, String path ) throws IOException
	{
		URL url = getResource( cls, path );

		if ( url == null )
		{
			throw new IOException( "Resource file not found: " + path );
		}

		return url.openStream();
	}

	static public
	boolean copyResource( Class cls, String resName, File outPath, boolean replace )
	{
		boolean result = false;

		try {
			InputStream is = openResource( cls, resName );
			result = writeStream( is, outPath, replace );
			is.close();
		}
		catch ( IOException e )
		{
		}

		return result;
	}

	static public
	String readResourceText( Class cls, String resName )
	{
		InputStream is = null;
		String result;

		try {
			is = openResource( cls, resName );
			result = readText( is );
		}
		catch ( IOException e )
		{
			// A missing resource or a read error gives an empty string, not an exception.
			result = Messages.EMPTY;
		}
		finally
		{
			if ( is != null )
			{
				try
				{
					is.close();
				}
				catch ( IOException e )
				{
				}
			}
		}

		return result;
	}

	static public
	ExtensionFilter createFilter( String extension, String description )
	{
		return new ExtensionFilter( extension, description );
	}

	static public
	ExtensionFilter createFilterFromArray( String[] extensions, String description )
	{
		return new ExtensionFilter( extensions, description );
	}

	/**
	 * Returns the name of the first existing directory in the chain of
	 * "parent directories" of a specified path.  If no such directory is
	 * found, the first existing fallback directory is returned.
	 *
	 * @param fallbackDir1 Returned if no directory in the chain exists and
	 * this directory exists.
	 * @param fallbackDir2 Returned if neither of the above exists and
	 * this directory exists.
	 *
	 * @return The (non-<code>null</code>) path of a directory, "." if
	 * none of the above exists.
	 */
	static public
	String firstExistingDirectory( String file, String fallbackDir1, String fallbackDir2 )
	{
		for ( String dirName = file; dirName != null; )
		{
			File dir = new File( dirName );

			if ( dir.isDirectory() && dir.exists() )
			{
				return dirName;
			}

			// Example: "a/b/c.txt" tries "a/b/c.txt", "a/b" and "a", then the fallbacks, then ".".
			dirName = dir.getParent();	// Go up one directory...
		}

		if ( fallbackDir1 != null && new File( fallbackDir1 ).exists() )
		{
			return fallbackDir1;
		}

		return ( fallbackDir2 != null && new File( fallbackDir2 ).exists() )
				? fallbackDir2 : DOT;
	}

	/**
	 * Returns the path of the first existing directory in the chain of
	 * "parent directories" of a specified pathname.
	 *
	 * @param fallbackDir If no directory in the parent directory chain
	 * exists, then this value is returned if it exists, otherwise ".".
	 *
	 * @return The (non-<code>null</code>) path of a directory.
	 */
	static public
	String findDirectory( String file, String fallbackDir )
	{
		return firstExistingDirectory( file, null, fallbackDir );
	}

	/**
	 * Returns the parent path of a given filepath, like <code>getParent</code>
	 * of the <code>java.io.File</code> class except that any trailing
	 * separators are removed first.
	 */
	static public
	String parentPath( String path )
	{
		path = path.trim();

		// A root path such as "/" is stripped to "", which has no parent, so null is returned.
		while ( path.endsWith( File.separator ) )
		{
			path = path.substring( 0, path.lastIndexOf( File.separator ) );
		}

		return ( new File( path ) ).getParent();
	}

	static public
	void ensureParentDirs( File output )
	{
		File dir = output.getParentFile();

		if ( dir != null )
		{
			dir.mkdirs();
		}
	}

	/**
	 * Splits a supplied pathname into its component parts, returning the
	 * array of string parts, left to right.
	 * The file path is taken literally as supplied, in particular any
	 * "." path item specifier is not removed, and nor is any "..".
	 * Surrounding space characters are removed from each part.
	 */
	static public
	String[] splitPath( String pathName )
	{
		// Example on Unix: "/a/b/" gives "", "a", "b", "". The result always has at least one
		// element; an empty input gives one empty string.
		Vector parts = new Vector();
		int begIndex = 0;
		int sepIndex;

		// Accommodate UNC path (e.g. "\\xxx\yyy")...

		if ( pathName.startsWith( DOUBLE_SEPARATOR ) )
		{
			// Searching from index 2 keeps the leading double separator in the first part, so
			// "\\srv\share" gives "\\srv" and "share".
			sepIndex = pathName.indexOf( File.separator, 2 );
		}
		else
		{
			sepIndex = pathName.indexOf( File.separator );
		}

		for ( ; sepIndex >= 0; sepIndex = pathName.indexOf( File.separator, begIndex ) )
		{
			parts.add( pathName.substring( begIndex, sepIndex ).trim() );
			begIndex = sepIndex + 1;
		}

		parts.add( pathName.substring( begIndex ).trim() );

		return (String[])parts.toArray( new String[parts.size()] );
	}

	/**
	 * Example: "/a/./b/../c" gives the segments "", "a", "c".
	 */
	static public
	String[] normalizedSegments( final File file )
	{
		String[] segments = splitPath( file.getAbsolutePath() );

		int i = 0;
		int n = segments.length;
		int j = 0;
		int k = -1;					// index of the last normal segment kept

		while ( i < n )
		{
			String seg = segments[i++];

			if ( seg.equals( DOUBLE_DOT ) )
			{
				if ( k >= 0 )
				{
					if ( k > 0 )
					{
						// Drop the previous segment, but never the first one.

						k--;
						j--;
					}

					continue;	// omit ".." segment
				}

				// a leading ".." is kept literally...
			}
			else if ( seg.equals( DOT ) )
			{
				continue;	// omit "." segment - not meaningful...
			}
			else
			{
				k++;
			}

			segments[j++] = seg;
		}

		if ( j < i )
		{
			// Certain path segments have been omitted - return shortened
			// array of path segments...

			String[] newSegments = new String[j];
			System.arraycopy( segments, 0, newSegments, 0, j );
			segments = newSegments;
		}

		return segments;
	}

	/**
	 * Normalises segments[0..limit) in place, as normalizedSegments does, and joins the kept ones
	 * with the file separator. The first segment is never removed, so ".." cannot climb above the
	 * root. Example: "/a/../../b" splits into "", "a", "..", "..", "b" and joins to "/b".
	 */
	static private
	String joinSegments( String[] segments, int limit )
	{
		int i = 0;
		int j = 0;
		int k = -1;					// index of the last normal segment kept

		while ( i < limit )
		{
			String seg = segments[i++];

			if ( seg.equals( DOUBLE_DOT ) )
			{
				if ( k >= 0 )
				{
					if ( k > 0 )
					{
						// Drop the previous segment, but never the first one.

						k--;
						j--;
					}

					continue;	// omit ".." segment
				}

				// a leading ".." is kept literally...
			}
			else if ( seg.equals( DOT ) )
			{
				continue;	// omit "." segment - not meaningful...
			}
			else
			{
				k++;
			}

			segments[j++] = seg;
		}

		// Note: limit is a reused variable...

		StringBuffer buf = new StringBuffer();

		// Example: "/" splits into "" and "" and joins back to "/".
		for ( limit = 0; limit < j; limit++ )
		{
			if ( limit > 0 )
			{
				buf.append( File.separatorChar );
			}

			buf.append( segments[limit] );
		}

		return buf.toString();
	}

	/**
	 * Returns the value of <code>file.getAbsolutePath()</code>
	 * with "." segments omitted and ".." segments resolved.
	 */
	static public
	String normalizedPath( final File file )
	{
		final String[] segments = splitPath( file.getAbsolutePath() );

		return joinSegments( segments, segments.length );
	}

	/**
	 * Returns a normalized absolute pathname for a given path, without
	 * resolving any symbolic links.
	 * A relative path is taken relative to the current working directory.
	 * Then "." segments are removed, and ".." segments are resolved.
	 * The file system object need not exist.
	 *
	 * @return The path given by <code>path</code>, in normalised and absolute
	 * form, or, if <code>path</code> is <code>null</code> or empty, the
	 * absolute pathname of the current working directory.
	 *
	 * @see #shortenPath
	 * @see File#getAbsolutePath
	 * @see File#getCanonicalPath
	 */
	static public
	String absolutePath( String path )
	{
		File file;

		path = ( path != null ) ? path.trim() : Messages.EMPTY;

		if ( path.length() > 0 )
		{
			path = normalizeSeparators( path );
			file = new File( path );

			// A name such as ".profile" also starts with DOT and is kept without "./".
			if ( ! file.isAbsolute() &&
				 ! path.startsWith( File.separator ) &&
				 ! path.startsWith( DOT )
			   )
			{
				// Ensure relative path expressed as being *relative* to
				// current working directory...

				file = new File( CURRENT_DIR_PREFIX + path );
			}
		}
		else	// specified pathname is empty - take current working directory...
		{
			file = new File( DOT );
		}

		// Example with working directory "/home": "a/../b" becomes "./a/../b" and then "/home/b".
		String[] segments = splitPath( file.getAbsolutePath() );

		return joinSegments( segments, segments.length );
	}

	/**
	 * The result of method <code>absolutePath</code>, ending with a
	 * <code>File.separator</code>.
	 *
	 * @see #absolutePath
	 */
	static public
	String directoryPath( String path )
	{
		path = absolutePath( path );

		if ( path.endsWith( File.separator ) )
		{
			return path;
		}
		else
		{
			return path + File.separator;
		}
	}

	/**
	 * Replaces any '/' or '\' in a pathname with the system file separator.
	 *
	 * @param path A filepath.
	 *
	 * @return <code>path</code>, replacing (if necessary) any path separators
	 * with system file separators.
	 */
	static public
	String normalizeSeparators( String path )
	{
		// Example: "a\b/c" gives "a/b/c" on Unix and "a\b\c" on Windows.
		if ( File.separatorChar != '\\' )
		{
			path = path.replace( '\\', File.separatorChar );
		}

		if ( File.separatorChar != '/' )
		{
			path = path.replace( '/', File.separatorChar );
		}

		return path;
	}

	/**
	 * Gets the relative path of one file system entity to another.
	 */
	static public
	String relativePath( String baseFilePath, String targetFilePath )
	{
		File baseFile;
		File targetFile;

		baseFilePath = ( baseFilePath != null )
							? baseFilePath.trim() : Messages.EMPTY;

		if ( baseFilePath.length() > 0 )
		{
			baseFile = new File( baseFilePath );

			if ( ! baseFile.isAbsolute() &&
				 ! baseFilePath.startsWith( DOT )
			   )
			{
				// Ensure relative path expressed as being *relative* to
				// current working directory...

				baseFile = new File( CURRENT_DIR_PREFIX + baseFilePath );
			}
		}
		else	// specified pathname is empty - take current working directory...
		{
			baseFile = new File( DOT );
		}

		targetFilePath = ( targetFilePath != null )
							? targetFilePath.trim() : Messages.EMPTY;

		if ( targetFilePath.length() > 0 )
		{
			targetFile = new File( targetFilePath );

			if ( ! targetFile.isAbsolute() &&
			     ! targetFilePath.startsWith( File.separator ) &&
				 ! targetFilePath.startsWith( DOT )
			   )
			{
				targetFile = new File( CURRENT_DIR_PREFIX + targetFilePath );
			}
		}
		else
		{
			targetFile = new File( DOT );
		}

		// relativize makes both paths absolute and normalises them, so relative inputs are taken
		// from the working directory.
		return relativize( baseFile, targetFile );
	}

	/**
	 * Returns the path of targetFile relative to baseFile, with baseFile taken as a directory.
	 * Example: base "/a/b/c" and target file "/a/d/f.txt" give "../../d/f.txt". Equal paths give
	 * ".".
	 */
	static
	public
	String relativize( final File baseFile, final File targetFile )
	{
		final String[] baseSegs = normalizedSegments( baseFile );
		final String[] tgtSegs = normalizedSegments( targetFile );

		int i;
		StringBuffer segBaseFilePath = new StringBuffer();
		StringBuffer segToFilePath = new StringBuffer();

		// For an existing target file, its own name is never counted as a common segment, so the
		// result always ends with that name. Example: base "/a/b/c" and file "/a/b" give
		// "../../b", not "..".
		int limit = Math.min( baseSegs.length,
							  ( targetFile.isFile() ) ? tgtSegs.length - 1
							  						  : tgtSegs.length );

		for ( i = 0; i < limit; i++ )
		{
			segBaseFilePath.append( baseSegs[i] ).append( File.separator );
			segToFilePath.append( tgtSegs[i] ).append( File.separator );

			// Prefixes are compared as File objects, so the platform's rules on case apply. The
			// loop stops with i at the first differing segment.
			if ( ! new File( segBaseFilePath.toString() )
				           .equals( new File( segToFilePath.toString() ) )
			   )
			{
				break;
			}
		}

		StringBuffer relPath = new StringBuffer();
		int remainingSegs = 0;
		int off = 0;

		// With no common prefix, as for paths on different Windows drives, no ".." is written and
		// the whole target path is returned.
		if ( i > 0 )
		{
			off = baseSegs.length;

			while ( off > i )
			{
				off--;

				// Output a "path up one directory" segment only for
				// non-empty base path segments...

				if ( baseSegs[off].length() > 0 )
				{
					if ( remainingSegs > 0 )
					{
						relPath.append( File.separatorChar );
					}

					relPath.append( DOUBLE_DOT );
					remainingSegs++;
				}
			}
		}

		while ( off < tgtSegs.length )
		{
			if ( remainingSegs > 0 )
			{
				relPath.append( File.separatorChar );
			}

			relPath.append( tgtSegs[off++] );
			remainingSegs++;
		}

		// Ensure result is not empty...

		return ( relPath.length() > 0 ) ? relPath.toString()
										: DOT;
	}

	/**
	 * Resolves a file pathname, given a relative pathname and a base
	 * pathname (or an absolute pathname).
	 */
	static public
	String resolvePath( String basePath, String targetPath )
	{
		// Resolves targetPath against basePath, which is taken as a directory. Example: base
		// "/a/b" with target "../c" gives "/a/c", and with target "c" gives "/a/b/c".
		targetPath = ( targetPath != null ) ? targetPath.trim() : Messages.EMPTY;

		// If the supplied path name is absolute, take verbatim...

		if ( new File( targetPath ).isAbsolute() )
		{
			return targetPath;
		}

		File baseFile = new File( Messages.hasText( basePath ) ? basePath : DOT );

		if ( targetPath.equals( DOT ) )
		{
			// Convenient short-circuit to absolute paths of either defined
			// base directory or the current working directory...

			return baseFile.getAbsolutePath();
		}

		String[] segs = splitPath( baseFile.getAbsolutePath() );
		int limit;

		// The path starts with a separator but is not absolute, as with "\dir" on Windows. It is
		// put on the base's first segment, e.g. "C:" + "\dir". On Unix such a path is absolute and
		// has already returned.
		if ( targetPath.startsWith( File.separator ) )
		{
			// A path relative to the filesystem root...
			//
			// The first segment of the base path is taken as the "root"...

			return ( segs.length > 0 && segs[0].length() > 0 )
					? segs[0] + targetPath
					: targetPath;
		}

		// Normalise the base path segments: '.' segments are omitted and
		// each '..' segment removes the preceding segment (but never the
		// first one).

		int srcIndex = 0;
		int dstIndex = 0;
		int baseIndex = -1;			// index of the last normal segment kept

		while ( srcIndex < segs.length )
		{
			String seg = segs[srcIndex++];

			if ( seg.equals( DOUBLE_DOT ) )
			{
				if ( baseIndex >= 0 )
				{
					if ( baseIndex > 0 )
					{
						baseIndex--;
						dstIndex--;
					}

					continue;
				}
			}
			else if ( seg.equals( DOT ) )
			{
				continue;	// omit segment completely
			}
			else	// normal directory segment...
			{
				baseIndex++;
			}

			segs[dstIndex++] = seg;
		}

		// A base ending in a separator leaves an empty last segment. Dropping it makes "/a/b/" and
		// "/a/b" give the same result.
		if ( dstIndex > 1 )
		{
			// Drop an empty trailing segment...

			if ( segs[dstIndex - 1].length() == 0 )
			{
				dstIndex--;
			}
		}

		// Locate index of first path segment of supplied path...

		srcIndex = 0;

		// Skip a leading "./" of the supplied path...

		if ( targetPath.startsWith( CURRENT_DIR_PREFIX ) )
		{
			srcIndex = 2;
		}

		// Each leading "../" of the supplied path drops one segment
		// of the base path...

		limit = dstIndex;

		// Each ".." step consumes three characters: the two dots and the separator after them.
		// Example: "../../x" drops two base segments and continues at "x".
		while ( targetPath.startsWith( DOUBLE_DOT, srcIndex ) )
		{
			limit--;
			srcIndex += 3;
		}

		// The root segment is always kept, so extra ".." steps stop at the root. Example: base
		// "/a" with target "../.." gives "/".
		if ( limit <= 0 )
		{
			// At least retain one segment of the base path...

			limit = 1;
		}

		StringBuffer buf = new StringBuffer(
								Messages.join(
									segs, File.separatorChar, 0, limit
								)
							);

		if ( srcIndex < targetPath.length() )
		{
			buf.append( File.separator )
			   .append( targetPath.substring( srcIndex ) )
			   ;
		}
		else if ( limit == 1 )
		{
			// Only the root segment remains - terminate it with a separator.

			buf.append( File.separator );
		}

		return buf.toString();
	}

	/**
	 * (i) Normalizes the specified pathname, removing any '.' or '..' segments,
	 * and (ii) shortens the resulting pathname if a parameter so
	 * directs.  Note that pathname elements are not case changed.
	 *
	 * @param file Referenced file - may describe a virtual file.
	 * @param shorten If <code>true</code> and the path has more than four
	 * segments, only the first two segments, "..." and the last two
	 * segments are kept.
	 *
	 * @return A string describing either the normalized path or its
	 * shortened equivalent.
	 */
	static public
	String shortenPath( File file, boolean shorten )
	{
		String[] segs = normalizedSegments( file );

		int limit = segs.length;

		if ( shorten && limit > 4 )
		{
			// Example: "/a/b/c/d/e" has the segments "", "a", "b", "c", "d", "e" and becomes
			// "/a/.../d/e". Each value is read from an index at or after the one written, so
			// nothing is overwritten before it is copied.
			segs[2] = "...";
			segs[3] = segs[limit - 2];
			segs[4] = segs[limit - 1];
			limit = 5;
		}

		return Messages.join( segs, File.separatorChar, 0, limit );
	}

	/**
	 * Resolves a relative file against a directory; an absolute file is taken as it is.
	 *
	 * @param mustExist If <code>true</code>, <code>null</code> is returned when
	 * the resolved file does not exist.
	 */
	static public
	File resolveFile( String dirPath, File file, boolean mustExist )
	{
		File result = file.isAbsolute() ? file : new File( dirPath, file.getPath() );
		return ( ! mustExist || result.exists() ) ? result : null;
	}

	/**
	 * Simply appends a "child" path specification to a
	 * "parent" path specification, inserting a separator if needed.
	 *
	 * @param dirPath The parent directory path.
	 * @param relPath The sub-directory or sub-file path to add to dirPath.
	 *
	 * @return The complete sub-directory or sub-file path.
	 */
	static public
	String joinPath( String dirPath, String relPath )
	{
		StringBuffer dst = new StringBuffer( dirPath );

		// An empty dirPath gives relPath unchanged, without a leading separator.
		if ( dirPath.length() > 0 && ! dirPath.endsWith( File.separator ) )
		{
			dst.append( File.separator );
		}

		return dst.append( relPath ).toString();
	}

	/**
	 * Gets the extension of a filename, without the separating period ('.').
	 *
	 * @return the text after the last period of <code>filePath</code>,
	 * otherwise the empty string if there is no period.
	 */
	static public
	String fileExtension( String filePath )
	{
		// The last '.' of the whole path counts, so a dot in a directory name gives e.g. "b/c" for
		// "a.b/c".
		int dotPos = filePath.lastIndexOf( '.' );

		return ( dotPos >= 0 ) ? filePath.substring( dotPos + 1 ) : Messages.EMPTY;
	}

	/**
	 * Tests whether the last segment of a given filepath matches a given
	 * filename, ignoring case.
	 *
	 * @return <code>false</code> if <code>filePath</code> is rejected by
	 * <code>Messages.isEmpty</code>, otherwise whether its last segment
	 * equals <code>fileName</code>.
	 */
	static
	public
	boolean matchesFileName( String filePath, String fileName )
	{
		if ( Messages.isEmpty( filePath ) )
		{
			return false;
		}

		String[] segments = splitPath( filePath );

		// splitPath always returns at least one element, so this index is valid.
		return segments[segments.length - 1].equalsIgnoreCase( fileName );
	}

	/**
	 * Removes/replaces characters not permitted to be used as part
	 * of a file name.
	 *
	 * @param name The file name to sanitise.
	 *
	 * @return A "sanitized" file name.
	 *
	 * @see #isFilePath
	 */
	static
	public
	String sanitizeFileName( final String name )
	{
		// '<' and '>' are removed; '*', '?', ',' and ';' become '-'.

		return  Messages.replaceChars( Messages.removeChars( name, "<>"),
							    	   "*?,;", "-" );
	}

	/**
	 * Represents a "location" parameter by a "java.net.URL" or a "java.io.File"
	 * as appropriate.
	 *
	 * @param pathOrURL A filepath or a URL.
	 *
	 * @return A URL, or a file with the absolute path if the string is
	 * not a valid URL, or <code>null</code> if the string is empty.
	 *
	 * @see java.net.URL
	 * @see java.io.File
	 * @see #absolutePath
	 */
	static public
	Object parseLocation( String pathOrURL )
	{
		Object result = null;

		if ( Messages.hasText( pathOrURL ) )
		{
			try
			{
				// Unlike toUrl, the string is not percent-decoded before parsing.
				result = new URL( pathOrURL );
			}
			catch ( MalformedURLException e )
			{
				result = new File( FileUtils.absolutePath( pathOrURL ) );
			}
		}

		return result;
	}

	/**
	 * Splits a list of path elements, resolving each element that appears to
	 * be a file path relative to a base path.
	 *
	 * @param sourcePathList The base path for file path elements.
	 * @param source The list of path elements.
	 * @param sepChar Separator character for elements of <code>source</code>.
	 *
	 * @return the path elements as <code>String</code>s,
	 * or <code>null</code> if there are none.
	 *
	 * @see #resolvePath
	 */
	static public
	Vector resolvePathList( String sourcePathList, String source,
												   char sepChar )
	{
		Vector result = new Vector();
		Vector pathVect = Messages.splitList( source, sepChar );

		for ( int i = 0; i < pathVect.size(); i++ )
		{
			String filePath = (String)( pathVect.get( i ) );

			// URLs and "res:" or "urn:" entries are kept as given. Only file paths are resolved,
			// after '/' and '\' are turned into the file separator.
			if ( isFilePath( filePath ) )
			{
				filePath = FileUtils.resolvePath(
								sourcePathList,		// relative to absolute "file" path...
								Messages.replaceChars(
										filePath, FileUtils.SLASH_BACKSLASH, String.valueOf(java.io.File.separatorChar)
										)
								);
			}

			result.add( filePath );
		}

		return result.isEmpty() ? null : result;
	}

	/**
	 * Splits a path list separated by <code>File.pathSeparatorChar</code>.
	 *
	 * @see #resolvePathList
	 */
	static public
	Vector splitPathVariable( String path )
	{
		// A null base makes resolvePath take file paths relative to the working directory.
		return resolvePathList( null, path, File.pathSeparatorChar );
	}

	static public
	boolean fileExists( final String filePath )
	{
		return filePath != null && new File( filePath ).exists();
	}

	static public
	long lastModified( final File file )
	{
		// 0 stands for a null, missing or unreadable file; File.lastModified also returns 0 for a
		// missing file.
		long result = 0;

		if ( file != null )
		{
			try {
				result = file.lastModified();
			}
			catch ( Exception e )
			{
			}
		}

		return result;
	}

	static public
	long lastModified( final String filename )
	{
		return lastModified( new File( filename ) );
	}

	static public
	boolean isWildcardPath( final String path )
	{
		// Wildcards are replaced by 'a' before the file path test, so "*.txt" is tested as
		// "a.txt".
		return hasWildcards( path ) && isFilePath( Messages.replaceChars( path, "*?", "a" ) );
	}

    /**
     * Expands a path whose segments may hold '*', '?' or "**" into the matching existing files.
     * "**" stands for any number of directory levels, including none. Without wildcards the result
     * is that one file, or empty if it is not an existing file. Directories are never returned.
     */
    static public
    File[] globFiles( final String basePath )
    {
        Vector files = new Vector();
        String[] segments = splitPath( new File( basePath ).getAbsolutePath() );
        int length = segments.length;
        int begIndex;

        for ( begIndex = 0; begIndex < length; begIndex++ )
        {
            if ( hasWildcards( segments[begIndex] ) )
            {
                break;
            }
        }

        File dir = new File( joinSegments( segments, begIndex ) );

        if ( begIndex < length )	// path contains wildcards...
        {
            if ( dir.isDirectory() )
            {
                globRecursive( dir, false, segments, begIndex, files );
            }
            // otherwise base directory not found...
        }
        else if ( dir.isFile() )	// a filename with no wildcards...
        {
            files.add( dir );
        }

        return (File[])files.toArray( new File[files.size()] );
    }

    /**
     * Matches segments[begIndex] inside dir, descending for each further segment and adding the
     * matching files. With recursive true, every subdirectory of dir is also searched from the
     * same segment; this is how "**" covers several levels.
     */
    static private
    void globRecursive( File dir, boolean recursive,
					    String[] segments, int begIndex, Vector files )
    {
        String[] subDirs = null;
        String seg = segments[begIndex];

        if ( begIndex == segments.length - 1)
        {
            if ( seg.equals( "**" ) )
            {
                subDirs = dir.list();

                for ( int i = 0; i < subDirs.length; i++ )
                {
                    File file = new File( dir, subDirs[i] );
                    if ( file.isFile() )
                    {
                        files.add( file );
                    }
                }

                // A trailing "**" takes every file in dir and, through the recursive flag, every
                // file in every subdirectory.
                recursive = true;	// and then descend to subdirectories...
            }
            else if ( hasWildcards( seg ) )
            {
                subDirs = dir.list();

                for ( int i = 0; i < subDirs.length; i++ )
                {
                    String filename = subDirs[i];

                    if ( wildcardMatch( filename, 0, seg, 0 ) )
                    {
                        File file = new File( dir, filename );

                        if ( file.isFile() )
                        {
                            files.add( file );
                        }
                    }
                }
            }
            else
            {
                File file = new File( dir, seg );

                if ( file.isFile() )
                {
                    files.add( file );
                }
            }
        }
        else if ( seg.equals( "**" ) )
        {
            // The inner call already walks every subdirectory at the next segment. Returning skips
            // this level's own descent, so no directory is visited twice.
            globRecursive( dir, true, segments, begIndex + 1, files );
            return;
        }
        else if ( seg.equals( "." ) )
        {
            globRecursive( dir, false, segments, begIndex + 1, files );
        }
        else if ( seg.equals( ".." ) )
        {
            File parentDir = dir.getParentFile();

            // At the file system root, ".." stays at the root instead of failing.
            if ( parentDir != null )	// at ceiling?
            {
                dir = parentDir;
            }

            globRecursive( dir, false, segments, begIndex + 1, files );
        }
        else if ( hasWildcards( seg ) )
        {
            subDirs = dir.list();

            for ( int i = 0; i < subDirs.length; i++ )
            {
                String filename = subDirs[i];

                if ( wildcardMatch( filename, 0, seg, 0 ) )
                {
                    File file = new File( dir, filename );
                    if ( file.isDirectory() )
                    {
                        globRecursive( file, false, segments, begIndex + 1, files );
                    }
                }
            }
        }
        else
        {
            File file = new File( dir, seg );

            if ( file.isDirectory() )
            {
                globRecursive( file, false, segments, begIndex + 1, files );
            }
            // otherwise we assume directory does not exist...
        }

        // subDirs is reused when this level has already listed dir.
        if ( recursive )
        {
            if ( subDirs == null )
            {
                subDirs = dir.list();
            }

            for ( int i = 0; i < subDirs.length; i++ )
            {
                File file = new File( dir, subDirs[i] );

                if ( file.isDirectory() )
                {
                    globRecursive( file, true, segments, begIndex, files );
                }
            }
        }
    }

    static private
    boolean hasWildcards( String pathSeg )
    {
        return pathSeg.indexOf( '*' ) >= 0 || pathSeg.indexOf( '?' ) >= 0;
    }

    /**
     * Matches str from strIndex against expr from exprIndex. '*' stands for any run of characters
     * and '?' for any single character. exprIndex must be below expr.length(), so the pattern must
     * not be empty. Example: "a?c" matches "abc" but not "ac".
     */
    static private
    boolean wildcardMatch( String str, int strIndex, String expr, int exprIndex )
    {
        int strLen = str.length();
        int exprLen = expr.length();

        char exprc = expr.charAt( exprIndex++ );

        for ( ; ; )
        {
            if ( exprc != '*' && exprc != '?' )	// constant string
            {
                // A literal pattern character must equal the next string character. Reaching the
                // end of the pattern succeeds only if the string is used up too.
                if ( strIndex != strLen && str.charAt( strIndex++ ) == exprc )
                {
                    if ( exprIndex == exprLen )	// at end of expression?
                    {
                        return strIndex == strLen;	// at end of string too?
                    }

                    // Get next pattern character...

                    exprc = expr.charAt( exprIndex++ );
                    continue;
                }

                return false;	// string mismatch
            }

            // Assert: current expression character is '*' or '?'...

            boolean mustMatchAtLeastOne = false;

            // Scan expression until we don't see '*' or '?'...

            do
            {
                if ( exprc == '*' )
                {
                    mustMatchAtLeastOne = true;
                }
                else	// we have a '?'...
                {
                    // A '?' consumes one string character without looking at it. If this moves
                    // past the end, the strIndex checks below reject the match unless a '*' was
                    // also seen.
                    strIndex++;
                }

                // A pattern ending in '*' accepts whatever is left of the string. One ending only
                // in '?' needs the string to end exactly there.
                if ( exprIndex == exprLen )
                {
                    // Expression ends with wildcards...

                    return mustMatchAtLeastOne || strIndex == strLen;
                }

                // Take next character from expression...

                exprc = expr.charAt( exprIndex++ );
            } while ( exprc == '*' || exprc == '?' );

            // Assert: current expression character is not a wildcard character

            if ( strIndex >= strLen )	// string ended?
            {
                return false;
            }

            // With no '*' there is nothing to search for, so the loop goes round again and matches
            // the literal character in place.
            if ( ! mustMatchAtLeastOne )
            {
                // Only '?' seen - match the constant character as above.

                continue;
            }

            // Scan for the constant sub-expression anywhere along the string...

            int sub = exprIndex - 1;

            // Extract constant sub-expression...

            for ( ; ; )
            {
                if ( exprIndex == exprLen )	// last segment?
                {
                    // The literal tail runs to the end of the pattern, so it only has to end the
                    // string. Example: "*.txt" against "a.txt" tests endsWith(".txt").
                    return strLen - strIndex >= exprLen - sub
                    		&& str.endsWith( expr.substring( sub ) );
                }

                exprc = expr.charAt( exprIndex++ );

                if ( exprc == '*' || exprc == '?' )
                {
                    break;
                }
            }

            // Assert: first character following pattern is '*' or '?',
            // and is not out of range...

            exprIndex--;

            // exprIndex was moved back onto the wildcard after the literal run. So exprSeg is
            // exactly that run, and the recursive call starts at the next wildcard.
            String exprSeg = expr.substring( sub, exprIndex );
            int exprSegLen = exprSeg.length();

            // Each occurrence of the literal run is tried in turn, and the rest of the pattern is
            // matched after it. Example: "a*b*c" on "abxbc" tries the 'b' at 1 first; the 'b' at 3
            // would only be tried if "*c" failed after it.
            while ( ( strIndex = str.indexOf( exprSeg, strIndex ) ) >= 0 )
            {
                if ( wildcardMatch( str, strIndex + exprSegLen, expr, exprIndex ) )
                {
                    return true;
                }
                strIndex++;	// try again...
            }

            return false;	// no match
        }

    }

    /**
     * Creates a <code>java.net.URLClassLoader</code> for a class path,
     * like the "-classpath" option.
     *
     * @param classPath Optional list of paths separated by
     * <code>File.pathSeparatorChar</code>.
     * @param parentClassLoader The parent class loader, returned if no
     * class loader is created.
     */
    static
    public
    ClassLoader createClassLoader( String classPath, ClassLoader parentClassLoader )
    {
		if ( Messages.hasText( classPath ) )
		{
			Vector paths = splitPathVariable( classPath );
			int limit = paths.size();
			URL[] urls = new URL[limit];
			int urlIndex = 0;

			for ( int i = 0; i < limit; i++ )
			{
				try {
					// File.toURL ends the URL of an existing directory with '/', which
					// URLClassLoader needs in order to treat it as a directory.
					urls[urlIndex++] = new File( (String)( paths.get( i ) ) ).toURL();
				}
				catch ( IOException e )
				{
				}
			}

			if ( urlIndex > 0 )
			{
				urls = ArrayUtil.copyOf( urls, urlIndex );

				try {
					return URLClassLoader.newInstance( urls, parentClassLoader );
				}
				catch ( Exception e )
				{
				}
			}
		}

	    // Also returned when classPath is empty or no loader can be created.
	    return parentClassLoader;
    }

	/**
	 * Simple file extension filter.
	 */
	static public
	class ExtensionFilter extends FileFilter
	{
		private String description;
		/**
		 * Extensions are stored in lower case and compared against the lower-cased path.
		 */
		private Vector extensions = new Vector();

		public
		ExtensionFilter( String extension, String description )
		{
			this.description = description;
			this.extensions.addElement( extension.toLowerCase() );
		}

		public
		ExtensionFilter( String[] extensions, String description )
		{
			this.description = description;

			for ( int i = 0; i < extensions.length; i++ )
			{
				this.extensions.addElement( extensions[i].toLowerCase() );
			}
		}

		public String getDescription()
		{
			return description;
		}

		public
		String firstExtension()
		{
			// Throws NoSuchElementException if the filter was made from an empty array.
			return (String)extensions.firstElement();
		}

		public boolean accept( File f )
		{
			// Directories are always accepted, so a file chooser can still browse into them.
			if ( f.isDirectory() )
			{
				return true;
			}

			String fileName = f.getPath().toLowerCase();
			Enumeration exts = extensions.elements();

			for ( ; exts.hasMoreElements(); )
			{
				String ext = (String)exts.nextElement();

				// A plain endsWith test, so "txt" also accepts a name ending in "mytxt" with no
				// dot. "*" accepts every file.
				if ( ext.equals( "*" ) ||		// wildcard for any extension
					 fileName.endsWith( ext )
				   )
				{
					return true;
				}
			}

			return false;
		}
	}
}
