/*
 * Reads an HTML or CSS pattern file and cuts it into sections at marker comments, which
 * HtmlDocument then writes around the generated page. load fills the sections, section returns one
 * by slot, and resolveDocRoot substitutes the document root into a section. clear empties
 * everything, so section returns null until the next load. Markers are found by findMarker, which
 * compares whole comments after Messages.normalize and ignores case.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.Messages;
import com.syrenix.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// A loader of HTML or CSS pattern files. The file is split into sections
// at these marker comments:
//
//	<!-- syrenix-html-head -->
//	<!-- syrenix-html-body -->
//	/* syrenix-styles */
//
class TemplateFile
{
	static final int HTML_TYPE = 0;
	static final int CSS_TYPE = 1;
	private static final String[] typeNames = { "HTML", "CSS" };

	private int type;
	private String startMarker, endMarker;
	private String[] markers;

	static final int HEAD_SLOT = 0, BODY_SLOT = 1, FOOTER_SLOT = 2;
	private String[] sections;
	private File file;

	/**
	 * Only HTML_TYPE and CSS_TYPE set markers. Any other type leaves markers null, and the array
	 * sizing below then throws NullPointerException.
	 */
	TemplateFile( int type )
	{
		this.type = type;
		switch ( type ) {
			case HTML_TYPE :
				startMarker = "<!--";
				endMarker = "-->";
				markers = new String[] { "<!-- syrenix-html-head -->", "<!-- syrenix-html-body -->" };
				break;
			case CSS_TYPE :
				startMarker = "/*";
				endMarker = "*/";
				markers = new String[] { "/* syrenix-styles */", null };
				break;
		}

		// There is one more slot than markers: for HTML, the text before, between and after the
		// two markers fills HEAD, BODY and FOOTER.
		sections = new String[markers.length + 1];
	}

	void clear()
	{
		int i = sections.length;
		while ( --i >= 0 )
			sections[i] = null;

		file = null;
	}

	void load( String body ) throws GeneratorException, IOException
	{
		// Kept so that fail can name the file in its message.
		file = new File(body);
		InputStream in = null;

		try {
			in = new FileInputStream(file);
			body = FileUtils.readAll(in);
		}
		finally {
			if ( in != null )
				try {in.close();} catch ( IOException e ) {}
		}

		int end, last = 0, i;
		for ( i = 0; i < markers.length; ++i ) {
			String marker = markers[i];
			if ( marker == null )
				continue;

			int[] blk = findMarker(body, marker);
			// A missing HTML marker throws. A missing CSS marker stops the loop, and all remaining
			// text goes to the current slot, so a CSS file without its marker lands entirely in
			// slot 0.
			if ( blk == null ) {
				if ( type == HTML_TYPE )
					fail(Messages.format("Comment '%1%' not found !", marker));
					
				break;
			}

			end = blk[0];
			// Each search starts at the beginning of the text, so a body marker found before the
			// end of the head marker throws.
			if ( last > end )
				fail( Messages.format("Wrong positions of '%1%' and '%2%' comments !", markers[i - 1], marker) );

			sections[i] = body.substring(last, end);
			last = blk[1];
		}

		// For CSS the null second marker is skipped, so the text before the marker is slot 0, slot
		// 1 stays null and the text after it is slot 2.
		sections[i] = body.substring(last);
	}

	private int[] findMarker( String body, String id ) throws GeneratorException
	{
		int begin, end = 0;
		int[] positions;

		while ( (begin = body.indexOf(startMarker, end)) >= 0 ) {
			// An unterminated comment ends the search with no match. Otherwise the range runs from
			// the comment's first character to just past its end marker.
			end = body.indexOf(endMarker, begin + startMarker.length());
			if ( end < 0 )
				break;

			positions = new int[2];
			positions[0] = begin;
			positions[1] = end + endMarker.length();

			String found = body.substring(positions[0], positions[1]);
			if ( Messages.normalize(id).equalsIgnoreCase(Messages.normalize(found)) )
				return positions;

			end = positions[1];
		}
		return null;
	}

	private void fail( String badComment ) throws GeneratorException
	{
		String message = Messages.format(
			"Invalid %1% pattern file:\n%2%\n%3%", typeNames[type], file.toString(), badComment);

		throw new GeneratorException(message);
	}

	String section( int i )
	{
		return sections[i];
	}

	String fileName()
	{
		return (file != null) ? file.getName() : null;
	}

	private static final String DOC_ROOT_VAR = "syrenix-doc-root";

	/**
	 * Only ${syrenix-doc-root} is replaced, and the name is trimmed first, so "${ syrenix-doc-root
	 * }" also matches. Other ${...} are copied verbatim, and so is a trailing "${" without a
	 * closing brace.
	 */
	String resolveDocRoot( String section, LayoutMetrics rtfDoc )
	{
		int begin = section.indexOf("${");
		if ( begin < 0 )
			return section;

		StringBuffer bodyOut = new StringBuffer();
		int last = 0, end;

		while ( (end = section.indexOf('}', begin)) >= 0 ) {
			bodyOut.append(section.substring(last, begin));
			String varName = section.substring(begin + 2, end).trim();
			if ( varName.equals(DOC_ROOT_VAR) ) {
				String docRoot = rtfDoc.getDocRoot();
				// Platform separators become '/', so a root of a\b on Windows is written as a/b.
				if ( File.separatorChar != '/' )
					docRoot = docRoot.replace(File.separatorChar, '/');
				bodyOut.append(docRoot);
			}
			else
				bodyOut.append(section.substring(begin, end + 1));

			last = end + 1;

			if ( (begin = section.indexOf("${", last)) < 0 )
				break;
		}

		bodyOut.append(section.substring(last));
		return bodyOut.toString();
	}

}
