/*
 * Base class for output formats. It holds the project as a DocumentEngine, the option registry
 * that the subclass builds, the output encoding with a charset built on demand, and per-run
 * generator caches and stacks that reset() empties. write() and writeToFile() load settings into
 * the registry and then call finish(). showOptions() calls finish() only when the dialog reports
 * OK. Generators are reused through a keyed cache and a single-entry cache. registerProperties()
 * exposes a few format attributes to FlexQuery expressions.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Project;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.Settings;
import com.syrenix.data.TypeRegistry;
import com.syrenix.element.ParamConstants;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectStack;
import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.Inspectable;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Vector;

public abstract class BaseOutputFormat implements OutputFormat, Inspectable
{
	/**
	 * Set from the constructor's Project by a cast, so any Project that is not a DocumentEngine
	 * fails with ClassCastException.
	 */
	protected DocumentEngine document;
	/**
	 * Built by the subclass in createEncoder(); write() resets and reloads it from settings, and
	 * writePaginated() saves it back into settings.
	 */
	protected Registry renderer;
	
	protected int depth = 0;
	protected boolean embedImages = false;
	protected boolean closed = false;
	protected boolean strict = false;
	protected boolean firstPage = false;
	protected boolean nested = false;
	public boolean renderLineBreaks = false;
	protected boolean embedded = false;
	protected boolean wrapLines;
	protected String title = null;
	
	protected boolean hidden = false;
	protected boolean trimText = true;
	protected boolean dirty = false;

	// rendering options read by the block renderers (AbstractBlockRenderer)
	protected boolean inlineText = false;
	protected boolean renderEmbeddedHtml = false;
	protected boolean textOutput = false;
	protected boolean filterOutput = false;
	protected boolean preformatted = false;

	// capabilities of the format, set by the subclass
	protected boolean html = false;                 // frameset templates allowed
	protected boolean supportsConditions = false;   // page header/footer enabling conditions
	protected boolean bufferOutput = false;         // the body is generated before the head
	protected boolean supportsTransparency = false;
	protected boolean recodeImages = false;         // GIF images are converted
	protected String imageFormat = null;            // preferred image format code ("PNG", ...)
	protected Object imageOptions = null;           // image encoder options
	protected boolean priority = false;             // type-3 table columns give way to justified ones

	// options the formats set
	protected boolean useStreams = false, skipEmptyLines = false, noTimeStamp = false;
	protected boolean escapeText = false, inlineCss = false, singlePage = false, fixMarkupEntries = false;

	/**
	 * Generators built by getOrCreateInstance(), keyed by type name, scope name and resolved
	 * resource location; reset() empties it.
	 */
	private HashMap instanceCache = new HashMap();
	/**
	 * Single-entry cache for getInstance(), reused while its dsmModel is the same object as the
	 * source element's.
	 */
	XmlGeneratorBase lastInstance = null;
	/**
	 * Working stacks for one run; reset() clears all seven together with both caches.
	 */
	ObjectStack blockStack = new ObjectStack();
	ObjectStack pageStack = new ObjectStack();
	ObjectStack elementStack = new ObjectStack();
	ObjectStack lineStack = new ObjectStack();
	ObjectStack listStack = new ObjectStack();
	ObjectStack levelStack = new ObjectStack();
	ObjectStack tableStack = new ObjectStack();

	//-----------------------------------------------------------------------------------

	public BaseOutputFormat( Project dev )
	{
		document = (DocumentEngine) dev;
		// getDefaultEncoding() also fills defaultEncoding here, which setEncoding() needs as its
		// fallback for blank values.
		setEncoding( getDefaultEncoding() );
		// createEncoder() is abstract and runs inside this constructor, before the subclass
		// constructor body and field initializers have run.
		renderer = createEncoder();
		
		renderer.applyFilter( Option.notInherited );
	}
	
	protected void reset()
	{
		// Without this, generators and stack entries from an earlier run would be reused by the
		// next one.
		instanceCache.clear();
		lastInstance = null;
		blockStack.clear();
		pageStack.clear();
		elementStack.clear();
		lineStack.clear();
		listStack.clear();
		levelStack.clear();
		tableStack.clear();
	}
	
	//-----------------------------------------------------------------------------------

	public final Project getDocument()
	{
		return document;
	}
	
	public String toString()
	{
		return getName();
	}
	
	//-----------------------------------------------------------------------------------
	//	OutputFormat interface
	//-----------------------------------------------------------------------------------

	protected boolean supportsHyperlinks()
	{
		return false;
	}
	public boolean supportsPagination()
	{
		return false;
	}
	
	public boolean isBinary()
	{
		return false;
	}
	
	public final boolean isEmbeddable()
	{
		return embedded;
	}
	
	public void write( Settings p, String basedir, String title )
	{
		// The registry is cleared before loading, so options missing from the settings fall back
		// rather than keeping earlier values; finish() runs last so the subclass sees the complete
		// settings.
		renderer.resetAll();
		renderer.setTitle( title );
		renderer.loadProperties( p, basedir );
		finish();
	}
	
	public void writeToFile( File file, String basedir )
		throws IOException
	{
		// Load settings from the file.
		Settings p = new Settings();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( file );
			p.load( fis );
		}
		finally
		{
			// The stream is closed even when load() fails; the failure still propagates as
			// IOException.
			if( fis != null )
				fis.close();
		}

		// The title passed on is the path of the directory containing the settings file, not the
		// file's own name.
		String title = file.getAbsoluteFile().getParent();
		write( p, basedir, title );
	}
	
	public void writePaginated( Settings p, String basedir, String title )
	{
		renderer.setTitle( title );
		renderer.saveProperties( p, basedir );
	}
	
	public boolean showOptions( Window dialog )
	{
		// The OptionsDialog constructor is picked by the runtime type of the window, so a Frame or
		// Dialog becomes the owner and any other window yields an ownerless dialog.
		SwingUtils.prepareForDialog( (Component) dialog );
		OptionsDialog od;
		if( dialog instanceof Frame )
			od = new OptionsDialog( this, (Frame) dialog );
		else if( dialog instanceof Dialog )
			od = new OptionsDialog( this, (Dialog) dialog );
		else
			od = new OptionsDialog( this );
		
		od.show();
		// When OK is not clicked, finish() is skipped.
		if( od.okClicked )
			finish();
		
		return od.okClicked;
	}
	
	//-----------------------------------------------------------------------------------
	//	Services
	//-----------------------------------------------------------------------------------
	
	/**
	 * Creates the option registry of this format.
	 */
	protected abstract Registry createEncoder();

	/**
	 * Called after the settings have been loaded or changed.
	 */
	protected abstract void finish();
	
	protected void onInit( PropertyInspector i ) {}
	
	public void onChanged( RowChangeEvent evt ) {}
	public void onModified( RowChangeEvent evt ) {}
	public void onSelected( RowChangeEvent evt ) {}
	
	XmlGeneratorBase getOrCreateInstance( XmlGeneratorBase src, String resPath, int fileRef, int context )
		throws SyreNixException, IOException
	{
		// Cache key: [type name]:scope:resource location
		TypeRegistry dsmModel = null;
		StringBuffer gp = new StringBuffer();
		// Only when fileRef is 0 does the key start with the type name; otherwise dsmModel stays
		// null and the generator is built without a model. Example: type "Order" gives "Order:" +
		// scope name + ":" + resource location.
		if( fileRef == 0 )
		{
			dsmModel = src.dsmModel;
			gp.append( dsmModel.getTypeName() );
		}
		gp.append( ':' ).append( ParamConstants.SCOPE_NAMES[context] ).append( ':' );

		// Search for a generator matching the same file/URL
		XmlGeneratorBase parser;
		if( src.template.isFromUrl() )
		{
			// Template is remote: Resolve resource path given template URL
			URL url = FileUtils.resolveUrl( src.template.getUrl(), resPath, true );
			// If resolution gives null, the key ends right after the scope part.
			if( url != null )
				gp.append( url.toString() );
			
			String key = gp.toString();
			parser = (XmlGeneratorBase) instanceCache.get( key );
			// A cached generator is reused only while its parent is null; otherwise a new one is
			// built and replaces the cache entry under the same key.
			if( parser == null || parser.parent != null )
			{
				parser = createInstance( src.session, context );
				parser.generateFromUrl( url, dsmModel );
				instanceCache.put( key, parser );
			}
		}
		else
		{
			// Template is local: use the resource path itself
			gp.append( resPath );
			
			String key = gp.toString();
			// A miss means parsing the local resource again with generateFile().
			parser = (XmlGeneratorBase) instanceCache.get( key.toString() );
			if( parser == null || parser.parent != null )
			{
				parser = createInstance( src.session, context );
				parser.generateFile( resPath, dsmModel );
				instanceCache.put( key, parser );
			}
		}

		return parser;
	}
	
	/**
	 * Returns a parser matching the DSM given source element.
	 */
	protected XmlGeneratorBase getInstance( XmlGeneratorBase src )
		throws SyreNixException, Exception
	{
		XmlGeneratorBase parser = lastInstance;
		TypeRegistry dsm = src.dsmModel;
		// The model check is by reference, so an equal but distinct TypeRegistry still causes a
		// new generator bound with ParserSetup.bindModel().
		if( parser == null || parser.dsmModel != dsm )
		{
			// Always created with scope 1, unlike getOrCreateInstance() which takes the scope from
			// its caller.
			parser = createInstance( src.session, 1 );
			ParserSetup.bindModel( parser, dsm );
			lastInstance = parser;
		}
		
		return parser;
	}
	
	/**
	 * Creates a generator for the given engine and scope.
	 */
	protected abstract XmlGeneratorBase createInstance( GeneratorEngine dev, int scope );

	protected abstract AbstractLayoutElement createFormatter();
	
	protected abstract AbstractBlockRenderer createStyleSet();
	
	protected abstract ElementProcessor createPageSet();

	protected abstract AbstractSortFilter createWriter();
	
	/**
	 * By default each call builds a new style set; subclasses may override to return something
	 * else.
	 */
	protected AbstractBlockRenderer getPrimaryFormatter()
	{
		return createStyleSet();
	}
	
	//-----------------------------------------------------------------------------------
	//	Property accessors
	//-----------------------------------------------------------------------------------

	public static final String UTF8_ENCODING = "UTF-8";

	/**
	 * Encodings always offered besides the system default.
	 */
	private static final String[] SUPPORTED_ENCODINGS =
	{
		UTF8_ENCODING, "US-ASCII", "ISO-8859-1"
	};

	private String defaultEncoding = null;
	private String encoding;
	private Charset charset;
	private CharsetEncoder encoder;
	
	protected String[] getEncodings()
	{
		// The platform default comes first, then each supported encoding not equal to it ignoring
		// case. Example: default "UTF-8" gives UTF-8, US-ASCII, ISO-8859-1; default "Cp1252" gives
		// four entries.
		Vector encodings = new Vector();

		// The system default comes first.
		String defaultEnc = getDefaultEncoding();
		encodings.add( defaultEnc );

		// Add all other encodings, except the system default
		for( int i = 0, len = SUPPORTED_ENCODINGS.length; i < len; ++i )
		{
			String enc = SUPPORTED_ENCODINGS[i];
			if( !enc.equalsIgnoreCase( defaultEnc ))
				encodings.add( enc );
		}

		return (String[]) encodings.toArray( new String[encodings.size()] );
	}

	protected String getDefaultEncoding()
	{
		// Computed once and kept; the writer has no explicit charset, so getEncoding() reports the
		// JVM default.
		if( defaultEncoding == null )
		{
			// Platform default encoding.
			try
			{
				OutputStreamWriter osw = new OutputStreamWriter( new ByteArrayOutputStream() );
				defaultEncoding = osw.getEncoding();
				osw.close();
			}
			catch( IOException e )
			{
			}
		}

		return defaultEncoding;
	}
	
	protected void setEncoding( String value )
	{
		// A null value throws NullPointerException at trim(); a blank value becomes the platform
		// default.
		value = value.trim();
		if( value.length() == 0 )
			value = defaultEncoding;

		// Only a real change drops the charset and encoder, so setting the same name again keeps
		// the ones already built.
		if( !value.equals( encoding ))
		{
			encoding = value;
			// Defer the allocation of a new charset.
			charset = null;
			encoder = null;
		}
	}
	
	public final String getMimeType()
	{
		// Returns the encoding name last set through setEncoding().
		return encoding;
	}
	
	public final boolean isUnicode()
	{
		return Messages.hasPrefix( encoding, "UTF-" );
	}

	public Charset getCharset()
		throws UnsupportedEncodingException
	{
		if( charset == null )
		{
			// If FileUtils.getCharset throws, charset stays null and the next call tries again.
			charset = FileUtils.getCharset( encoding );
			encoder = charset.newEncoder();
		}

		return charset;
	}
	
	/**
	 * Answers false for every character until getCharset() has run since the last change of
	 * encoding.
	 */
	public final boolean canEncode( char c )
	{
		// The encoder is created only by getCharset()
		return encoder != null && encoder.canEncode( c );
	}
	
	/**
	 * Registers five read-only properties under GENERATOR_SCOPE for OUTPUT_FORMAT_CLASS; each
	 * getter casts the evaluated object to BaseOutputFormat.
	 */
	static void registerProperties( FunctionRegistry registry )
	{
		//- Generator attributes
		registry.register( GeneratorConstants.GENERATOR_SCOPE, OutputFormat.OUTPUT_FORMAT_CLASS, new PropertyDescriptor[]
			{
				new PropertyDescriptor( "name", FlexQueryTypes.STRING_CLASS, new PropertyGetter()
				{
					public Object getValue( EvalContext ctx, Object obj )
						throws SyreNixException
					{
						BaseOutputFormat gen = (BaseOutputFormat) obj;
						return gen.getName();
					}
				}),
				new PropertyDescriptor( "encoding", FlexQueryTypes.STRING_CLASS, new PropertyGetter()
				{
					public Object getValue( EvalContext ctx, Object obj )
						throws SyreNixException
					{
						BaseOutputFormat gen = (BaseOutputFormat) obj;
						// "encoding" is answered by getMimeType(), which returns the encoding
						// name.
						return gen.getMimeType();
					}
				}),
				new PropertyDescriptor( "supportsPagination", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter()
				{
					public Object getValue( EvalContext ctx, Object obj )
						throws SyreNixException
					{
						BaseOutputFormat gen = (BaseOutputFormat) obj;
						return gen.supportsPagination() ? Boolean.TRUE: Boolean.FALSE;
					}
				}),
				new PropertyDescriptor( "supportsPageRefs", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter()
				{
					public Object getValue( EvalContext ctx, Object obj )
						throws SyreNixException
					{
						BaseOutputFormat gen = (BaseOutputFormat) obj;
						// "supportsPageRefs" reports the result of isBinary().
						return gen.isBinary() ? Boolean.TRUE: Boolean.FALSE;
					}
				}),
				new PropertyDescriptor( "renderEmbeddedHTML", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter()
				{
					public Object getValue( EvalContext ctx, Object obj )
						throws SyreNixException
					{
						BaseOutputFormat gen = (BaseOutputFormat) obj;
						// "renderEmbeddedHTML" reports isEmbeddable(), that is, the embedded
						// field.
						return gen.isEmbeddable() ? Boolean.TRUE: Boolean.FALSE;
					}
				}) });
	}
	
	/**
	 * Option subclass that carries an extra int flag word; every public constructor passes its
	 * arguments straight to Option.
	 */
	public static class FormatStyle extends Option
	{
		private int extraFlags = 0;

		public FormatStyle( String name, int type )
		{
			super( name, type );
		}

		public FormatStyle( String name, int type, int visibility )
		{
			super( name, type, visibility );
		}

		public FormatStyle( String name, int type, AttributeDef dependencies )
		{
			super( name, type, dependencies );
		}

		public FormatStyle( String name, int type, int visibility, AttributeDef dependencies )
		{
			super( name, type, visibility, dependencies );
		}

		public FormatStyle( String name, int[] types, String[] members )
		{
			super( name, types, members );
		}

		public FormatStyle( String name, String[] members )
		{
			super( name, members );
		}

		private FormatStyle( FormatStyle clone )
		{
			super( clone );
			// Copies the flags, which Option's copy constructor does not receive.
			extraFlags = clone.extraFlags;
		}

		public Object clone()
		{
			// Cloning goes through the private copy constructor so that extraFlags is kept.
			return new FormatStyle( this );
		}
		
		public void setFlags( int flags )
		{
			// Replaces the whole flag word rather than OR-ing bits in.
			extraFlags = flags;
		}
		
		public int getFlags()
		{
			return extraFlags;
		}
	}
}
