/*
 * Tracks where one generator element's output goes and turns element images, icons, image files,
 * URLs and binary data into file entries in the output directories or temporary image sources. The
 * constructor copies the document engine, session, format and extension from the element. After
 * that, setFile, setOutputDir and reset move the base and output directories, and getOutputFile
 * derives the main output file lazily from them. processElement builds the shared output entry,
 * gathers requirement ids into it and makes the element current; the create methods read the
 * current element's length unit, so they need it set. Most results are cached in session maps
 * keyed by target directory plus a name, hash or URL. Save failures are passed to the formatter's
 * warnAndAskContinue, and a true answer cancels generation.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.api.util.Binary;
import com.syrenix.element.RootElement;
import com.syrenix.element.Size;
import com.syrenix.element.TemplateImpl;
import com.syrenix.html2.AsyncHtmlWriter;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.ResourceLoader;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ElementImageBuilder
{
   /**
    * Callers must pass these exact constants, because the icon methods compare them with == rather
    * than equals; any other string, even an equal one, takes the small-icon branch.
    */
   static final String                SMALL_ICON_KEY = "icon_s", BIG_ICON_KEY = "icon_b";

   /**
    * Document engine of the element; it answers the status checks in processElement, gives the
    * product id and supplies the formatter used to report save failures.
    */
   protected com.syrenix.util.DocumentEngine                options;
   /**
    * The element this builder was created for; it is fixed after construction, while
    * currentElement changes with each processElement call.
    */
   protected XmlGeneratorBase                      element;
   /**
    * Set by processElement and cleared by reset. Every create method reads its lengthUnit, so
    * those methods need processElement to have run since the last reset.
    */
   protected XmlGeneratorBase                      currentElement;
   /**
    * Session that owns the caches (typeMap, nameMap, sinks, lists and the others), the image
    * tracker and progress reporting; it is shared with other builders of the same session.
    */
   protected GeneratorEngine             context;
   protected BaseOutputFormat                     outputFormat;
   /**
    * Built in the constructor from the format name; suffix is empty for text formats and equal to
    * extension for all others.
    */
   String                             extension, suffix;
   /**
    * Both hold values produced by directoryPath and are joined directly to file names without
    * adding a separator. baseDir anchors relative paths, and outputDir receives the saved images.
    */
   private String                     baseDir, outputDir;
   /**
    * Cache of baseDir as a File; any change to baseDir must set it back to null so that
    * getBaseFile rebuilds it.
    */
   private File                       baseDirFile = null;
   /**
    * True once ensureOutputDir has run for the current outputDir; setFile and setOutputDir clear
    * it so that the new directory is created on next use.
    */
   private boolean                    dirCreated;
   private String                     baseName = com.syrenix.util.Messages.EMPTY;    // raw file name, without extension
   /**
    * Null until getOutputFile derives it from baseDir, baseName and extension, or until setFile
    * stores it.
    */
   private File                       outputFile = null;
   /**
    * True only when openOutputStream opened the file itself, not when the stream came from
    * setOutputStream.
    */
   boolean                    streamOwned = false;
   /**
    * Cached result of getOutputUrl; it stays null when URL conversion fails, so the next call
    * tries again.
    */
   private URL                        fileUrl = null;
   private OutputStream               outputStream = null;    // associated stream
   /**
    * Created by the first processElement call after construction or reset, and then shared by
    * later elements, which add their requirements to it.
    */
   DestinationRegistry         imageResult = null;        // output file entry
   /**
    * Recomputed on every processElement call from the entry's count.
    */
   boolean                    multiPage = false;
   protected boolean                  transparent = false;
   /**
    * Created by getBlankFilePath only; writeBlankFile does nothing while it is null.
    */
   private File                       blankFile = null;
   boolean                    pendingFlag = false;
   
   //the writer delegate
   AsyncHtmlWriter    bufferWriter = null;
   /**
    * When true, renderContent and renderNested delegate to bufferWriter, which must then be
    * non-null.
    */
   boolean                    hasBuffer = false;
   // output goes to bufferWriter (deferred rendering of embedded HTML)
   boolean                    buffered = false;


   /**
    * Character budget consumed by appendTruncated. It starts at 0 and is set to RESET_WIDTH when
    * processElement handles this builder's own element for an entry with a positive count.
    */
   private int remainingWidth;
   /**
    * Budget after a reset of processing, compared with the smaller one that appendTruncated gives
    * after each shortening.
    */
   private static final int RESET_WIDTH = 300;
   private static final int REDUCED_WIDTH = 50;


   //--------------------------------------------------------------------------------


   public ElementImageBuilder( XmlGeneratorBase element )
   {
      // All four values come from the element, so the builder stays tied to that element's session
      // and format.
      this.options = element.context;
      this.element = element;
      this.context = element.getSession();
      this.outputFormat = element.format;

      // The extension is a dot followed by the lowercased format name; a format named "HTML", for
      // example, gives ".html".
      this.extension = new StringBuffer( ).append( '.' ).append(
            outputFormat.getName( ).toLowerCase( ) ).toString( );
      this.suffix    = ( outputFormat instanceof TextOutputFormat ) ? com.syrenix.util.Messages.EMPTY : extension;
      // Starts at whatever directoryPath returns for null; reset restores this same value.
      this.baseDir   = com.syrenix.util.FileUtils.directoryPath( null );
   }


   /**
    * Clears the per-output state so that the next processElement call creates a new output entry.
    * dirCreated, multiPage, transparent and blankFile keep their values.
    */
   protected void reset( )
   {
      setCurrentElement( null );
      imageResult = null;
      baseName = com.syrenix.util.Messages.EMPTY;

      // Both directories go back to the default together, so relative paths and saved images share
      // one directory again until setFile or setOutputDir moves them.
      outputDir = baseDir = com.syrenix.util.FileUtils.directoryPath( null );
      baseDirFile = null;
      outputFile = null;
      fileUrl = null;
      streamOwned = false;
      outputStream = null;
   }


   protected void setCurrentElement( final XmlGeneratorBase ie )
   {
      this.currentElement = ie;
   }


   public final OutputFormat getOutputFormat( )
   {
      return outputFormat;
   }


   public final GeneratorEngine getContext( )
   {
      return context;
   }


   /**
    * The returned loader is the session's string pool, which also loads images by location in
    * createFileImageElement and createTempFileImage.
    */
   public final ResourceLoader getTemplateData( )
   {
      return context.stringPool;
   }


   public final boolean isRootElement( )
   {
      // This is a reference comparison: it is true only when this builder's element is the
      // session's root context element itself.
      return element == context.context;
   }


   public final ElementImageBuilder getOwnerGenerator( )
   {
      // Returns the builder that the root context element holds as its output files, so non-root
      // builders can reach the main output.
      return context.context.outputFiles;
   }


   /**
    * With a non-null file, the parent directory becomes baseDir and outputDir, and the name minus
    * its last extension becomes baseName. For example, "out/doc/report.v2.html" gives the base
    * name "report.v2". A file without a parent keeps the current directories. A null file only
    * clears outputFile, so getOutputFile rebuilds it from the current directory and name.
    */
   final void setFile( final File outputImage )
   {
      if( outputImage != null )
      {
         final File dir = outputImage.getParentFile( );

         if( dir != null )
         {
            baseDir = com.syrenix.util.FileUtils.directoryPath( dir.getAbsolutePath( ) );
            baseDirFile = null;
            outputDir = baseDir;
            dirCreated = false;
         }
         baseName = outputImage.getName( );
         // lastIndexOf strips only the final extension, so dots earlier in the name stay in
         // baseName.
         final int dot = baseName.lastIndexOf( '.' );

         if( dot >= 0 )
         {
            baseName = baseName.substring( 0, dot );
         }
      }
      // The file is stored as given, so getOutputFile returns it unchanged rather than rebuilding
      // it with the format extension.
      this.outputFile = outputImage;
   }


   final File getOutputFile( )
   {
      // The derived path is baseDir + baseName + extension; for example, baseName "report" with
      // ".html" gives baseDir followed by "report.html".
      if( outputFile == null )
      {
         outputFile = new File( new StringBuffer( ).append( baseDir )
               .append( baseName ).append( extension ).toString( ) );
      }
      return outputFile;
   }


   final String getOutputPath( )
   {
      return getOutputFile( ).getAbsolutePath( );
   }


   final String getOutputFileName( )
   {
      return getOutputFile( ).getName( );
   }


   public final URL getOutputUrl( )
   {
      // A MalformedURLException is swallowed, so this returns null in that case; callers such as
      // getImageUrl then get null as well.
      if( fileUrl == null )
      {
         // current main output file
         try
         {
            fileUrl = getOutputFile( ).toURL( );
         }
         catch ( final MalformedURLException e )
         {}
      }
      return fileUrl;
   }


   public final String getBaseDir( )
   {
      return baseDir;
   }


   /**
    * Lazily built and reused by both toRelativePath variants until baseDir changes.
    */
   private final File getBaseFile( )
   {
      if( baseDirFile == null )
      {
         baseDirFile = new File( baseDir );
      }
      return baseDirFile;
   }


   final String getBaseName( )
   {
      return baseName;
   }


   /**
    * Only outputDir moves, so relative paths are still computed against baseDir; clearing
    * dirCreated makes the next ensureOutputDir create the new directory.
    */
   final void setOutputDir( final String path )
   {
      outputDir = com.syrenix.util.FileUtils.directoryPath( path );
      dirCreated = false;
   }


   public final String getOutputDir( )
   {
      return outputDir;
   }


   /**
    * Runs at most once per outputDir. The result of mkdirs is not checked, and dirCreated becomes
    * true either way.
    */
   public final void ensureOutputDir( )
   {
      if( !dirCreated )
      {
         final File dir = new File( outputDir );

         if( !dir.exists( ) )
         {
            dir.mkdirs( );
         }
         dirCreated = true;
      }
   }


   final String resolveFileName( final String label, final String extension )
   {
      // The directory is created before the session picks the file name inside it.
      ensureOutputDir( );
      return context.resolveOutputPath( outputDir, label, extension, true );
   }


   /**
    * A null path or one equal to outputDir goes through ensureOutputDir, which creates it at most
    * once. Any other path is checked with exists, and created if absent, on every call.
    */
   private String resolveFileNameIn( final String label, final String extension,
            final String path )
   {
      String dir = null;

      if( ( path == null ) || path.equals( outputDir ) )
      {
         ensureOutputDir( );
         dir = outputDir;
      }
      else
      {
         final File pdir = new File( path );
         if( !pdir.exists( ) )
         {
            pdir.mkdirs( );
         }
         dir = path;
      }

      return context.resolveOutputPath( dir, label, extension, true );
   }


   /**
    * Does not change streamOwned, so a stream set here is not marked as opened by this builder.
    */
   final void setOutputStream( final OutputStream out )
   {
      outputStream = out;
   }


   final OutputStream getOutputStream( )
   {
      return outputStream;
   }


   /**
    * Returns the stream of the main output file, opening the file when no stream was set.
    * 
    * @return the output stream
    * @throws IOException
    */
   final OutputStream openOutputStream( ) throws IOException
   {
      // Reuses an existing stream, whether it was set through setOutputStream or opened earlier;
      // otherwise it creates the parent directories and opens the main output file.
      if( outputStream == null )
      {
         final File file = getOutputFile( );
         com.syrenix.util.FileUtils.ensureParentDirs( file );
         outputStream = new FileOutputStream( file );
         // Records that the stream was opened here rather than supplied by setOutputStream.
         streamOwned = true; // locally created stream
      }

      return outputStream;
   }


   public final DestinationRegistry getImageResult( )
   {
      return imageResult;
   }

   
   /**
    * The first call after a reset creates the shared output entry, gives it the format's
    * transparency, and adds requirement ids while walking from ie up its parent chain. Later calls
    * register ie's template in the session's type index and add only ie's own requirements. Both
    * paths then update multiPage and transparent, run ie's init query and make ie the current
    * element.
    */
   final void processElement( final XmlGeneratorBase ie ) throws GeneratorException
   {
      TemplateImpl t = ie.template;
      final DSMType type = ie.dsmType;

      if( imageResult == null )
      {
         imageResult = context.lookupFileEntry( getOutputFile( ), t );
         // A status of 1 is the only value that adds a requirement; the type and requirement-id
         // checks below use the same test.
         if( options.getCurrentStatus( ) == 1 )
         {
            imageResult.addRequirement( options.getProductId( ) );
         }
         if( type.getEntryStatus( ) == 1 )
         {
            imageResult.addRequirement( type.getEntryId( ) );
         }
         // Transparency starts from the format's support; the checks below can only turn it off,
         // never back on.
         imageResult.transparent = outputFormat.supportsTransparency;

         //walk up through the parent elements
         for( XmlGeneratorBase e = ie; ; )
         {
            // Only templates whose kind is 3 add their requirement ids, and each id is still
            // filtered by its status. The loop walks the array from its last index down.
            if( e.templateKind == 3 )
            {
               final int[] reqIds = t.getRequirementIds( );

               for( int i = reqIds.length; --i >= 0; )
               {
                  final int reqId = reqIds[ i ];
                  if( options.getEntryStatus( reqId ) == 1 )
                  {
                     imageResult.addRequirement( reqId );
                  }
               }
            }

            // A minimum level of 3 or 0 in any template on the walk clears transparency for the
            // whole entry.
            switch( t.getMinLevel( ) )
            {
               case 3:
               case 0:
                  imageResult.transparent = false;
                  break;
            }

            // The walk ends after the top element, whose parent is null, has been handled, so ie
            // and every ancestor are checked.
            e = e.parent;
            if( e == null )
            {
               break;
            }

            // An ancestor's type is added only when it differs by reference from ie's own type,
            // which was already handled before the loop.
            if( ( e.dsmType != type ) && ( e.dsmType.getEntryStatus( ) == 1 ) )
            {
               imageResult.addRequirement( e.dsmType.getEntryId( ) );
            }
            t = e.template;
         }

      }
      else
      {
         // Only the first element walks its ancestors; every later element adds just its own
         // template, type and requirement ids to the existing entry.
         context.addToTypeIndex( imageResult, t );

         // Here the comparison is with the builder's own element type, so the element's type is
         // not added again for nested elements.
         if( ( type != element.dsmType ) && ( type.getEntryStatus( ) == 1 ) )
         {
            imageResult.addRequirement( type.getEntryId( ) );
         }

         if( ie.templateKind == 3 )
         {
            final int[] reqIds = t.getRequirementIds( );
            for( int i = reqIds.length; --i >= 0; )
            {
               final int id = reqIds[ i ];
               if( options.getEntryStatus( id ) == 1 )
               {
                  imageResult.addRequirement( id );
               }
            }
         }

         // Same rule as in the walk: a minimum level of 3 or 0 makes the shared entry opaque for
         // good.
         switch( t.getMinLevel( ) )
         {
            case 3:
            case 0:
               imageResult.transparent = false;
               break;
         }
      }

      //identify multi-page output
      if( imageResult.count > 0 )
      {
         // A positive count on the entry sets multiPage. The width budget is reset only when the
         // element being processed is this builder's own element.
         multiPage = true;
         if( ie == element )
         {
            remainingWidth = RESET_WIDTH;
         }
      }
      else
      {
         multiPage = false;
      }
      // The builder's flag mirrors the entry after each call, including changes made by earlier
      // elements.
      transparent = imageResult.transparent;

      //update init query
      ie.runInitQuery( );

      // The element becomes current only after its init query has run.
      setCurrentElement( ie );
   }


   /**
    * Needs a current element. An element with output type 1 hands back to its parent; any other
    * type leaves no element current.
    */
   final void resetCurrentElement( )
   {
      setCurrentElement( currentElement.outputType == 1 ? currentElement.parent : null );
   }


   public final String toRelativePath( final String path )
   {
      final File file = new File( path );
      // Absolute paths are made relative to baseDir, not to outputDir; relative paths are returned
      // unchanged.
      return file.isAbsolute( ) ? com.syrenix.util.FileUtils.relativize( getBaseFile( ), file ) : path;
   }


   public final String toRelativePath( final File path )
   {
      return path.isAbsolute( ) ? com.syrenix.util.FileUtils.relativize( getBaseFile( ), path ) : path.getPath( );
   }


   public final String getRelativePath( final DestinationRegistry entry )
   {
      // The main output entry maps to an empty string, so references to it carry no path; any
      // other entry gets its file path relative to baseDir.
      return ( entry != imageResult ) ? toRelativePath( entry.file ) : com.syrenix.util.Messages.EMPTY;
   }


   public final String getAssociatedFilesPath( )
   {
      // The root context element's associated-files directory, made relative to baseDir.
      return toRelativePath( context.context.getAssociatedFilesDirectory( ) );
   }


   //--------------------------------------------------------------------------------
   /**
    * Returns the file extension for the given image format name.
    * 
    * @param format
    * @return the extension, or an empty string for an unknown format
    */
   private String getImageExtension( final String format )
   {
      String suffix = com.syrenix.util.Messages.EMPTY;

      if( ( "GIF" ).equals( format ) )
      {
         suffix = ".gif";
      }
      else if( ( "PNG" ).equals( format ) )
      {
         suffix = ".png";
      }
      else if( ( "WMF" ).equals( format ) )
      {
         suffix = ".wmf";
      }
      else if( ( "EMF" ).equals( format ) )
      {
         suffix = ".emf";
      }
      else if( ( "JPG" ).equals( format ) )
      {
         suffix = ".jpg";
      }

      return suffix;
   }


   /**
    * Returns the factor by which the width is scaled to fit into the given bounds.
    * 
    * @param nw original width
    * @param nh original height
    * @param w max width
    * @param h max height
    * @return scaling factor
    */
   private float computeScale( float nw, float nh, final float w, final float h )
   {
      float rw = 1;

      if( !( nw <= 0 || nh <= 0 ) )
      {
         final float sw = nw;

         if( nw > w )
         {
            nh = nh * w / nw;
            rw = nw = w;
         }

         final float sh = nh;
         if( sh > h )
         {
            rw *= nw = nw * h / nh;
         }

         // This assignment replaces the product formed above, so only the final width decides the
         // result.
         rw = nw / sw;
      }
      return rw;
   }


   /**
    * Writes the image with the image settings of the output format. When a size is given, the image
    * is checked for partial scaling against it.
    * 
    * @param out
    * @param image
    * @param size
    * @throws IOException
    */
   private void writeImage( final OutputStream out, Image image,
             final Size size ) throws IOException
   {
      // A null image writes nothing, so the stream is left empty.
      if( image == null )
      {
         return;
      }

      //compute image scaling
      boolean partialScaling = false;

      if( size != null )
      {
         // getWidth returns -1 while the image is still loading, so the code waits for it and
         // reads the width again; the height is read only after that.
         int w = image.getWidth( null );

         if( w < 0 )
         {
            //load the image
            com.syrenix.util.ImageUtils.waitForImage( image );
            w = image.getWidth( null );
         }

         final int h = image.getHeight( null );

         // The current element's length unit turns pixels into the units of the size bounds, so a
         // current element is needed whenever a size is given.
         final LengthUnit sourceUnit = currentElement.lengthUnit;
         final float nw = sourceUnit.fromScreenPixels( w );
         final float nh = sourceUnit.fromScreenPixels( h );

         // The scale is computed once as given and once with width and height swapped; a ratio
         // under 0.80 marks partial scaling. For 200 x 100 into 100 x 200, the first call gives
         // 0.5 and the swapped call gives 1, so the ratio 0.5 sets the flag.
         partialScaling = computeScale( nw, nh, size.width, size.height )
               / computeScale( nh, nw, size.width, size.height ) < 0.80;
      }


      // The tracker belongs to the session and its settings are set again on every call, so an
      // earlier caller's flag or options cannot carry over.
      context.tracker.setPartialScaling( partialScaling );
      context.tracker.setOptions( outputFormat.imageOptions );
      context.tracker.write( image, out );
   }


   /**
    * Convenience method to write image to file.
    * 
    * @param file
    * @param image
    * @throws IOException
    */
   private void writeImageToFile( final File file, final Image image ) throws IOException
   {
      // No size is passed, so partial scaling is never flagged for images written to files; the
      // stream is closed even when writing fails.
      FileOutputStream out = null;
      try
      {
         out = new FileOutputStream( file );
         writeImage( out, image, null );
      }
      finally
      {
         if( out != null )
         {
            out.close( ); //flushes too
         }
      }
   }


   /**
    * Uses two caches. typeMap, keyed by target directory and image key, returns a ready entry for
    * that directory. nameMap, keyed by image key alone, lets an image saved elsewhere be
    * referenced under a new name instead of being written again. Content kind 0 copies the
    * element's file, and kind 1 lets the element write itself in the chosen format. Without an
    * image, an empty entry is returned, never null.
    */
   final FileAttachment createImageElement( final ElementNode ie, final Size size,
            final TemplateLocation eventLocator, final String targetPath, final String outfileName )
            throws GeneratorException
   {
      ElementFileAttachment result = null;

      //call only if has embedded image
      if( ie.hasImage( ) )
      {
         // The directory part is targetPath when given and outputDir otherwise, so the same image
         // is cached separately for each target directory.
         final com.syrenix.api.util.CompoundHashKey key = new com.syrenix.api.util.CompoundHashKey( ( targetPath != null ? targetPath
               : outputDir ), ie.getImageKey( ) );
         result = (ElementFileAttachment) context.typeMap.get( key );

         if( result == null )
         {
            // The element chooses the format, given the output format's image format; the
            // extension follows from that choice.
            final String fmt = ie.getImageFormat( outputFormat.imageFormat );
            final String ext = getImageExtension( fmt );

            //generate a nice file name ...
            String filename = outfileName;

            if( filename == null )
            {
               filename = ie.getImageName( );

               // An element without an image name is saved under the base name "el", and
               // resolveFileNameIn then decides the final file name.
               if( filename.length( ) == 0 )
               {
                  filename = "el";
               }
            }

            final String resolvedName = resolveFileNameIn( filename, ext, targetPath );

            final ElementFileAttachment prev = (ElementFileAttachment) context.nameMap.get( ie.getImageKey( ) );
            if( prev != null )
            {
               // create only a reference to already saved file
               result = new ElementFileAttachment( prev, resolvedName );
            }
            else
            {
               String processHud = null;
               // save the content to file ...
               FileInputStream in = null;
               FileOutputStream out = null;
               try
               {
                  File imageFile;
                  switch( ie.getContentKind( ) )
                  {
                     // The target file is created even when the element has no source file,
                     // leaving it empty in that case.
                     case 0:
                        // create file anyway
                        imageFile = new File( resolvedName );
                        out = new FileOutputStream( imageFile );
                        final File imgFile = ie.getImageFile( );
                        if( imgFile != null )
                        {
                           // copy file content
                           in = new FileInputStream( imgFile );
                           // Copies in 16 KB chunks; the loop stops when read returns -1 at end of
                           // stream, or 0.
                           final byte[] buf = new byte[ 16 * 1024 ];
                           int readed;
                           while( ( readed = in.read( buf ) ) > 0 )
                           {
                              out.write( buf, 0, readed );
                           }
                           in.close( );
                           in = null;
                        }
                        break;

                     case 1:
                        imageFile = new File( resolvedName );
                        // The progress unit is kept so that the file-progress label can be cleared
                        // after saving, whether or not saving succeeded.
                        processHud = context.getProgressUnit( );
                        context
                                 .reportFileProgress( com.syrenix.util.Messages.format( "Saving %1%: ",
                                          ext.length( ) > 0 ? ext.substring( 1 )
                                                   .toUpperCase( ) : "image" ), imageFile, false );

                        out = new FileOutputStream( imageFile );
                        ie.writeImage( out, fmt );
                        break;
                  }

                  // The stream is closed before the entry is built, so the entry refers to a
                  // complete file.
                  out.close( );
                  out = null;
                  result = new ElementFileAttachment( ie, resolvedName, FlexQueryUtils.imageTypeFromCode( fmt ) );
                  result.setUnit( currentElement.lengthUnit );

               }
               catch ( final Throwable e )
               {
                  // Both streams are closed quietly here, so a close failure cannot hide the
                  // original error.
                  if( in != null )
                  {
                     try
                     {
                        in.close( );
                     }
                     catch ( final IOException x )
                     {}
                  }

                  if( out != null )
                  {
                     try
                     {
                        out.close( );
                     }
                     catch ( final IOException x )
                     {}
                  }

                  // A VirtualMachineError is rethrown at once, without a location and without
                  // asking the user. Any other failure becomes a warning, and a true answer from
                  // warnAndAskContinue cancels generation.
                  if( e instanceof VirtualMachineError )
                  {
                     throw new GeneratorException( "Error when generating/saving element image:", e );
                  }
                  else
                  {
                     GeneratorException ge;
                     // For an IOException only its text goes into the message; other throwables
                     // are kept as the cause.
                     if( e instanceof IOException )
                     {
                        final StringBuffer msg = new StringBuffer( );
                        msg.append( "Error when generating/saving element image:\n" );
                        msg.append( e.toString( ) );
                        ge = new GeneratorException( msg.toString( ), eventLocator );
                     }
                     else
                     {
                        ge = new GeneratorException( "Error when generating/saving element image:", e, eventLocator );
                     }
                     //continue element writing or abort?
                     if( options.getFormatter( ).warnAndAskContinue( null, ge ) )
                     {
                        context.cancelGeneration( );
                     }
                  }
                  // After a failure the result is built from the element alone, without a saved
                  // file name.
                  result = new ElementFileAttachment( ie );
               }

               if( processHud != null )
               {
                  // clear the label
                  context.reportProgress( processHud, false );
               }

               //register the result
               context.nameMap.put( ie.getImageKey( ), result );
            }
         }
         // Only entries with a file path go into typeMap, so a failed save is not returned from
         // the per-directory cache.
         if( result.filePath != null )
         {
            //make it reusable
            context.typeMap.put( key, result );
         }
      }
      // Elements without an image get an empty entry, so callers never receive null.
      return result != null ? result : new FileAttachment( );
   }


   //--------------------------------------------------------------------------------
   // ImageGenerator support
   //--------------------------------------------------------------------------------

   /**
    * Creates a temporary image for the element, without caching it.
    */
   final ImageSource createTempImageElement( final ElementNode ie, final Size size,
             final TemplateLocation eventLocator ) throws GeneratorException
   {
      ImageSource result = null;

      //call only if has embedded image
      if( ie.hasImage( ) )
      {
         String processHud = null;    // the progress indicator
         final String fmt = ie.getImageFormat( outputFormat.imageFormat );
         // imgType may change below, when the content is re-encoded as PNG.
         int imgType = FlexQueryUtils.imageTypeFromCode( fmt );
         // content delivery: path or image
         File contentFile = null;
         boolean tempFile = false;

         //actual file objects to create
         File pngFile = null;
         FileOutputStream out = null;

         try
         {
            switch( ie.getContentKind( ) )
            {
               case 0:
                  //use the element's file directly
                  contentFile = ie.getImageFile( );
                  break;

               case 1:
                  // The progress unit is kept so the "Generating" label can be cleared at the end,
                  // after success or failure.
                  processHud = context.getProgressUnit( );
                  final String ext = getImageExtension( fmt );
                  final String typeName = ext.length( ) > 0 ? ext.substring( 1 ).toUpperCase( ) : "image";

                  //generate a nice file name
                  final String filename = ie.getImageName( );

                  // An element without a name shows "???" in the progress message instead of a
                  // file name.
                  context.reportProgress( com.syrenix.util.Messages.format( "Generating %1%: %2% ...",
                           typeName, filename.length( ) > 0 ? filename + ext : "???" ), false );

                  // use a temporary file to save element image
                  contentFile = File.createTempFile( "element", ext );
                  tempFile = true;
                  out = new FileOutputStream( contentFile );
                  ie.writeImage( out, fmt );
                  out.close( );
                  out = null;
                  break;
            }

            //convert to PNG
            if( ( imgType == 4 && outputFormat.recodeImages ) || imgType == 6 )
            {
               pngFile = File.createTempFile( "element", ".png" );
               out = new FileOutputStream( pngFile );
               // The size is passed here, so writeImage can flag partial scaling against the
               // element's bounds.
               writeImage( out, com.syrenix.util.ImageUtils.readImage( contentFile ), size );
               out.close( );
               out = null;

               // A temporary source file is deleted once the PNG replaces it; the element's own
               // file, used for kind 0, is kept.
               if( tempFile )
               {
                  contentFile.delete( );
               }
               contentFile = pngFile;
               tempFile = true;
               imgType = 5;
               // pngFile is cleared once contentFile owns the file, so the failure path deletes it
               // only through contentFile and only once.
               pngFile = null;
            }

            result = new ImageSource( contentFile, tempFile, imgType );
            result.setUnit( currentElement.lengthUnit );
            result.markUsed( );
         }
         catch ( final Throwable e )
         {
            if( out != null )
            {
               try
               {
                  out.close( );
               }
               catch ( final IOException x )
               {}
            }

            // Only temporary files are deleted; an element's own file is never removed here.
            if( contentFile != null && tempFile )
            {
               contentFile.delete( );
            }
            //cleanup unfinished image
            if( pngFile != null )
            {
               pngFile.delete( );
            }
            if( e instanceof VirtualMachineError )
            {
               throw new GeneratorException( "Error when generating/saving element image:", e );
            }
            else
            {
               GeneratorException ge;
               if( e instanceof IOException )
               {
                  final StringBuffer msg = new StringBuffer( );
                  msg.append( "Error when generating/saving element image:\n" );
                  msg.append( e.toString( ) );
                  ge = new GeneratorException( msg.toString( ), eventLocator );
               }
               else
               {
                  ge = new GeneratorException( "Error when generating/saving element image:", e, eventLocator );
               }
               //continue element writing or abort?
               if( options.getFormatter( ).warnAndAskContinue( null, ge ) )
               {
                  context.cancelGeneration( );
               }
            }

            // After a failure an empty source is returned so that element writing can go on.
            result = new ImageSource( );
         }

         if( processHud != null )
         {
            //clear the label
            context.reportProgress( processHud, false );
         }

      }
      else
      {
         //create an empty result
         result = new ImageSource( );
      }
      return result;
   }


   /**
    * Saves the big or small icon of the current element as a PNG file. Without an icon image, the
    * icon file named by the element's container is used.
    * 
    * @param gctx
    * @param elementName the icon key
    * @return the file entry
    */
   final FileAttachment createIconElement( final GenContext gctx,
            final String elementName, final TemplateLocation eventLocator,
            final String targetPath, String imageName ) throws GeneratorException,
            DSMException
   {
      final ElementNode ie = gctx.currentElement( );
      Image icon = null;

      HashMap savedIcons, iconsByPath;
      // Both branches load the image the same way; the key only decides which session caches are
      // used.
      if( elementName == BIG_ICON_KEY )
      {
         icon = ie.loadImage( );
         //select caches
         savedIcons = context.outputs;
         iconsByPath = context.templates;
      }
      else
      { // SMALL_ICON_KEY
         icon = ie.loadImage( );
         savedIcons = context.compiledCache;
         iconsByPath = context.subScopes;
      }

      FileAttachment result = null;
      if( icon == null )
      {
         //use the icon file named by the container
         result = createFileImageElement( ( elementName == BIG_ICON_KEY ) ? ie.getType( ).getBigIconName( )
                  : ie.getType( ).getSmallIconName( ), eventLocator, targetPath, imageName );
      }
      else
      {
         String iconCode = context.hashImage( icon );

         if( iconCode == null )
         {
            // When hashImage gives no code, the binding prefix plus the image's hashCode is used
            // instead, so the cache key can depend on object identity.
            iconCode = new StringBuffer( ).append( gctx.state.dsmBinding.getPrefix( ) ).append(
                     String.valueOf( icon.hashCode( ) ) ).toString( );
         }

         // The target directory (targetPath, or outputDir when that is null) plus the code makes
         // the key, so one icon is cached once for each target directory.
         final String uniqueKey = new StringBuffer( ).append( ( targetPath != null ? targetPath
                  : outputDir ) ).append( iconCode ).toString( );

         result = (FileAttachment) iconsByPath.get( uniqueKey );

         if( result == null )
         {
            //a default icon name
            if( imageName == null )
            {
               // Default names number icons by cache size; with two big icons already cached for
               // paths, the next is "icon_b3".
               imageName = new StringBuffer( ).append( elementName ).append(
                        String.valueOf( iconsByPath.size( ) + 1 ) ).toString( );
            }

            String filePath = resolveFileNameIn( imageName, ".png", targetPath );
            final FileAttachment originalFileInfo = (FileAttachment) savedIcons.get( iconCode );

            if( originalFileInfo != null )
            {
               // create only a reference to already saved file
               result = new FileAttachment( originalFileInfo, filePath );
            }
            else
            {

               // save the content to file ...
               try
               {
                  writeImageToFile( new File( filePath ), icon );
               }
               catch ( final IOException e )
               {
                  final StringBuffer msg = new StringBuffer( );
                  msg.append( "Error when saving element icon:\n" );
                  msg.append( e.toString( ) );

                  //continue element writing or abort?
                  if( options.getFormatter( ).warnAndAskContinue( null,
                     new GeneratorException( msg.toString( ), eventLocator ) ) )
                  {
                     // A true answer from warnAndAskContinue cancels generation; either way this
                     // call goes on and returns an entry.
                     context.cancelGeneration( );
                  }
                  // A failed save produces an entry without a file path. It is reported and kept
                  // out of iconsByPath below.
                  filePath = null;
               }
               catch ( final Throwable e )
               {
                  // Failures other than IOException are not offered to the user; they end the call
                  // as a GeneratorException.
                  throw new GeneratorException( "Error when saving element icon:", e );
               }
               result = new FileAttachment( filePath );
               result.setUnit( currentElement.lengthUnit );

               // The entry is stored under the icon code even when filePath is null, so later
               // requests for the same icon reference it.
               savedIcons.put( iconCode, result );
            }

            // Only entries with a file path are stored in iconsByPath.
            if( result.filePath != null )
            {
               //put at least under logical name as key
               iconsByPath.put( uniqueKey, result );
            }
         }
      }

      return result;
   }


   /**
    * Returns the icon of the current element saved to a temporary PNG file, cached by icon.
    * @param gctx
    * @param elementName
    * @param eventLocator
    * @return
    * @throws GeneratorException
    * @throws DSMException
    */
   final ImageSource createTempIconElement( final GenContext gctx,
             final String elementName, final TemplateLocation eventLocator ) throws GeneratorException,
            DSMException
   {
      final ElementNode ie = gctx.currentElement( );
      Image icon = null;

      if( elementName == BIG_ICON_KEY )
      {
         icon = ie.loadImage( );
      }
      else
      { // SMALL_ICON_KEY
         icon = ie.loadImage( );
      }

      ImageSource result = null;
      if( icon == null )
      {
         //use the icon file named by the container
         return createTempFileImage( ( elementName == BIG_ICON_KEY ) ? ie.getType( ).getBigIconName( )
                  : ie.getType( ).getSmallIconName( ), eventLocator );
      }
      else
      {
         // Same code as createIconElement uses, so both methods identify one icon the same way.
         String iconCode = context.hashImage( icon );

         if( iconCode == null )
         {
            iconCode = new StringBuffer( ).append( gctx.state.dsmBinding.getPrefix( ) ).append(
                     String.valueOf( icon.hashCode( ) ) ).toString( );
         }

         result = (ImageSource) context.disposables.get( iconCode );

         if( result == null )
         {

            // create temporary file
            File file = null;
            FileOutputStream out = null;

            try
            {
               // consider a PNG
               file = File.createTempFile( elementName, ".png" );
               out = new FileOutputStream( file );
               writeImage( out, icon, null );
               out.close( );
               result = new ImageSource( file, true, 5 );

               result.setUnit( currentElement.lengthUnit );
            }
            catch ( final Throwable e )
            {
               // The partial file is removed, so a later call writes the icon again only if the
               // cached result is replaced.
               if( out != null )
               {
                  try
                  {
                     out.close( );
                  }
                  catch ( final IOException x )
                  {}
               }
               if( file != null )
               {
                  file.delete( ); // cleanup unfinished image
               }

               // An IOException becomes a warning and an empty source; any other failure is
               // rethrown, so nothing is cached for it.
               if( e instanceof IOException )
               {
                  final StringBuffer msg = new StringBuffer( );
                  msg.append( "Error when saving element icon:\n" );
                  msg.append( e.toString( ) );

                  //continue element writing or abort?
                  if( options.getFormatter( ).warnAndAskContinue( null,
                     new GeneratorException( msg.toString( ), eventLocator ) ) )
                  {
                     context.cancelGeneration( );
                  }
                  result = new ImageSource( );
               }
               else
               {
                  throw new GeneratorException( "Error when saving element icon:", e );
               }
            }

            // Empty sources from failed saves are cached too, so the same icon code is not
            // retried.
            context.disposables.put( iconCode, result );
         }
      }
      result.markUsed( );
      return result;
   }


   //--------------------------------------------------------------------------------
   // Context binary elements generation support
   //--------------------------------------------------------------------------------

   /**
    * Saves the image at the given location as a PNG file in the target directory. If the image cannot
    * be loaded, an entry without file that keeps the location is returned.
    * 
    * @param location
    * @param eventLocator
    * @param targetPath
    * @param imageName
    * @return
    */
   final FileAttachment createFileImageElement( String location,
            final TemplateLocation eventLocator, final String targetPath, String imageName )
            throws GeneratorException
   {
      FileAttachment result = null;

      //clean up user trailing/leading spaces
      if( location != null )
      {
         // Leading and trailing spaces are removed before the blank test, so a location made only
         // of spaces counts as missing.
         location = location.trim( );
      }

      if( com.syrenix.util.Messages.hasText( location ) )
      {
         if( imageName == null )
         {
            // generate a nice file name ...
            imageName = location;
            // The default name is the last path segment, cut at its first dot; for example,
            // "images/logo.small.gif" gives "logo".
            final int sep = com.syrenix.util.Messages.lastIndexOfAny( imageName, "/\\" );
            if( sep >= 0 )
            {
               imageName = imageName.substring( sep + 1 );
            }
            final int dot = imageName.indexOf( '.' ); // remove any extension
            if( dot >= 0 )
            {
               imageName = imageName.substring( 0, dot );
            }
         }

         final String uniqueKey = new StringBuffer( ).append( ( targetPath != null ? targetPath
                  : outputDir ) ).append( imageName ).toString( );

         result = (FileAttachment) context.filters.get( uniqueKey );
         if( result == null )
         {
            //create the target file
            final String filePath = resolveFileNameIn( imageName, ".png", targetPath );

            // Locations are loaded through the session's string pool; a null image gives an entry
            // with no file that keeps the location as its source.
            final java.awt.Image image = context.stringPool.loadImage( location );
            if( image != null )
            {
               try
               {
                  writeImageToFile( new File( filePath ), image );
                  result = new FileAttachment( filePath );
               }
               catch ( final IOException e )
               {
                  final StringBuffer msg = new StringBuffer( );
                  msg.append( "Error when saving image file:\n" );
                  msg.append( e.toString( ) );

                  //continue element writing or abort?
                  if( options.getFormatter( ).warnAndAskContinue( null,
                     new GeneratorException( msg.toString( ), eventLocator ) ) )
                  {
                     // A true answer cancels generation; the entry still records the location so
                     // that callers can report it.
                     context.cancelGeneration( );
                  }
                  result = new FileAttachment( );
                  result.source = location;
               }
               catch ( final Throwable e )
               {
                  throw new GeneratorException( "Error when saving image file:", e );
               }
            }
            else
            {
               //image not loaded
               result = new FileAttachment( );
               result.source = location;
            }

            result.setUnit( currentElement.lengthUnit );
            // Failed entries are cached as well, so a later request with the same name in the same
            // directory does not retry.
            context.filters.put( uniqueKey, result );
         }
      }
      else
      {
         result = new FileAttachment( ); //pass the invalid name
      }

      return result;
   }


   /**
    * Loads the image at the given location and saves it to a temporary PNG file. Results are cached
    * by location.
    * 
    * @param location
    * @param eventLocator
    * @return
    * @throws GeneratorException
    */
   public final ImageSource createTempFileImage( String location, final TemplateLocation eventLocator ) throws GeneratorException
   {
      ImageSource result = null;

      if( location != null )
      {
         location = location.trim( );
      }

      if( location != null && location.length( ) > 0 )
      {
         //use this name as image key

         result = (ImageSource) context.sinks.get( location );
         if( result == null )
         {
            File file = null;
            FileOutputStream out = null;
            // A source is created and cached even when the image cannot be loaded or saved; its
            // file is then null and only the location is kept.
            final java.awt.Image image = context.stringPool.loadImage( location );

            if( image != null )
            {
               // create temporary file
               try
               {
                  //consider a PNG
                  file = File.createTempFile( "img", ".png" );
                  out = new FileOutputStream( file );
                  writeImage( out, image, null );
                  out.close( );
               }
               catch ( final Throwable e )
               {
                  if( out != null )
                  {
                     try
                     {
                        out.close( );
                     }
                     catch ( final IOException x )
                     {}
                  }
                  // file is set to null after deletion, so the source created below refers to no
                  // file instead of a deleted one.
                  if( file != null )
                  {
                     file.delete( ); // cleanup unfinished image
                     file = null;
                  }

                  if( e instanceof IOException )
                  {
                     final StringBuffer msg = new StringBuffer( );
                     msg.append( "Error when saving image file:\n" );
                     msg.append( e.toString( ) );

                     //continue element writing or abort?
                     if( options.getFormatter( ).warnAndAskContinue( null,
                        new GeneratorException( msg.toString( ), eventLocator ) ) )
                     {
                        context.cancelGeneration( );
                     }
                  }
                  else
                  {
                     // Failures other than IOException are rethrown, so no source is cached for
                     // them.
                     throw new GeneratorException( "Error when saving image file:", e );
                  }
               }
            }
            //a result can be created with file=null
            result = new ImageSource( file, true, 5 );
            // register original source name
            result.source = location;
            result.setUnit( currentElement.lengthUnit );
            context.sinks.put( location, result );
         }

         result.markUsed( );
      }
      else
      {
         result = new ImageSource( );
      }

      return result;
   }


   //--------------------------------------------------------------------------------
   // information used to generate links to external resource ...

   public final FileAttachment createUrlImageElement( final URL url,
             final boolean absolutePath, final String targetPath, final String outfileName )
   {
      FileAttachment result = null;

      final String urlpath = ( url != null ) ? url.getFile( ) : null;
      if( com.syrenix.util.Messages.hasText( urlpath ) )
      {
         // getFile on a URL returns the path together with any query; only its last name segment
         // is kept here.
         final String fileName = new File( urlpath ).getName( );

         final String name = ( outfileName != null ) ? outfileName : fileName;

         final String urlstring = url.toString( );
         // unique by file in output dir and url
         final String uniqueKey = new StringBuffer( ).append( ( targetPath != null ? targetPath
                  : outputDir ) ).append( name ).append( urlstring ).toString( );

         //get or create file info
         result = (FileAttachment) context.lookups.get( uniqueKey );

         if( result == null )
         {
            // The type comes from the URL's file name even when outfileName is given, and it
            // selects the extension of the saved file.
            final int fmt = FlexQueryUtils.imageTypeFromName( fileName );
            //evaluate the file store
            final String resolvedName = resolveFileNameIn( name, GeneratorConstants.IMAGE_EXTENSIONS[fmt], targetPath );

            final FileAttachment prev = (FileAttachment) context.lists.get( urlstring );
            if( prev != null )
            {
               // create only a reference to already saved file
               result = new FileAttachment( prev, resolvedName );
            }
            else
            {
               result = new FileAttachment( resolvedName );
               try
               {
                  // copy the content, unless the url refers to the target file itself
                  final File imageFile = new File( resolvedName );
                  // When the URL already points at the resolved target file, nothing is copied, so
                  // a file is never copied onto itself.
                  final boolean sameFile = url.equals( imageFile.toURL( ) );

                  if( !sameFile )
                  {
                     InputStream in = null;
                     try
                     {
                        in = url.openStream( );
                        com.syrenix.util.FileUtils.writeStream( in, imageFile, true );
                     }
                     catch ( final IOException e )
                     {
                        //clean the corrupted content
                        if( in != null )
                        {
                           imageFile.delete( );
                        }
                        result = new FileAttachment( );
                     }
                     finally
                     {
                        if( in != null )
                        {
                           try
                           {
                              in.close( );
                           }
                           catch ( final IOException x )
                           {}
                        }
                     }
                  }
               }
               catch ( final MalformedURLException x )
               {}

               // register the source of the file entry ...
               result.source = ( absolutePath ? urlstring : ( new File( url.getFile( ) ) ).getAbsolutePath( ) );
               result.setUnit( currentElement.lengthUnit );
               context.lists.put( urlstring, result );
            }

            context.lookups.put( uniqueKey, result );
         }
      }

      return result != null ? result : ( new FileAttachment( ) );
   }


   /**
    * Returns the image at the given url, converted to a temporary PNG file when required, downloaded
    * to a temporary file when requested, or else referring to the url.
    * 
    * @param url
    * @param supportDownload if <code>true</code> will download a web based image into a temporary file
    * @return {@link ImageSource} instance intended for reuse
    */
   public final ImageSource createUrlTempImage( final URL url,
             final boolean supportDownload )
   {
      if( url == null )
      {
         return new ImageSource( );
      }

      // Cached by URL.
      ImageSource result = (ImageSource) context.resources.get( url.toString( ) );

      if( result == null )
      {
         File file = null;
         final int imgType = FlexQueryUtils.imageTypeFromName( url.getFile( ) );
         //convert to PNG
         if( ( imgType == 4 && outputFormat.recodeImages ) || imgType == 6 )
         {
            FileOutputStream out = null;
            try
            {
               file = File.createTempFile( "img", ".png" );
               out = new FileOutputStream( file );
               // No size is passed, so partial scaling is never flagged for URL images.
               writeImage( out, com.syrenix.util.ImageUtils.readImage( url ), null );
               out.close( );
               result = new ImageSource( file, true, 5 );
            }
            catch ( final Exception x )
            {
               if( out != null )
               {
                  try
                  {
                     out.close( );
                  }
                  catch ( final IOException ex )
                  {}
               }
               if( file != null )
               {
                  file.delete( );
               }
               result = new ImageSource( );
            }
            result.source = ( new File( url.getFile( ) ) ).getAbsolutePath( );
         }
         else
         {
            if( supportDownload )
            {
               InputStream in = null;
               try
               {
                  // The temporary file keeps the extension that matches the type taken from the
                  // URL's file name.
                  file = File.createTempFile( "img", GeneratorConstants.IMAGE_EXTENSIONS[imgType] );
                  in = url.openStream( );
                  com.syrenix.util.FileUtils.writeStream( in, file, true );
                  in.close( );
                  result = new ImageSource( file, true, imgType );
               }
               catch ( final Exception x )
               {
                  if( in != null )
                  {
                     try
                     {
                        in.close( );
                     }
                     catch ( final IOException ex )
                     {}
                  }
                  if( file != null )
                  {
                     file.delete( );
                  }
                  result = new ImageSource( );
               }
               // A downloaded image records the full URL as its source, while the other two
               // branches record a local path built from the URL's file part.
               result.source = url.toString( );
            }
            else
            {
               //refer to the url without copying its data
               result = new ImageSource( url, imgType );
               result.source = ( new File( url.getFile( ) ) ).getAbsolutePath( );
            }
         }

         result.setUnit( currentElement.lengthUnit );
         // Failed results are cached too, so a failing URL is not fetched again in this session.
         context.resources.put( url.toString( ), result );
      }

      result.markUsed( );
      return result;
   }


   //--------------------------------------------------------------------------------

   /**
    * Saves binary image data to a file in the target directory. Returns <code>null</code> when the
    * data is not a valid image.
    * 
    * @param binary
    * @param eventLocator
    * @param targetPath
    * @param outfileName
    * @return
    */
   final FileAttachment createBinaryImageElement( Binary binary,
             final TemplateLocation eventLocator, final String targetPath, String outfileName )
            throws GeneratorException
   {
      if( binary == null )
      {
         return null;
      }

      final int type = FlexQueryUtils.imageTypeFromBytes( binary );
      // we use the image extension depending the content
      if( type == 0 )
      {
         return null;
      }

      final Image image = com.syrenix.util.ImageUtils.readImage( binary.getBytes( ) );
      final int width = image.getWidth( null );
      final int height = image.getHeight( null );

      if( !( width <= 0 || height <= 0 ) )
      {
         // The key joins the directory, the requested name and the content hash with ';', so the
         // same bytes under another name or directory get their own file; for example, outputDir
         // "out/" with no name gives "out/;;" followed by the hash.
         final String uniqualName = new StringBuffer( ).append( ( targetPath != null ? targetPath
                  : outputDir ) ).append( ';' ).append( outfileName != null ? outfileName : "" ).append( ';' ).append(
                  context.hashBinary( binary ) ).toString( );

         final HashMap generatedFiles = context.counters;
         FileAttachment result = (FileAttachment) generatedFiles.get( uniqualName );

         if( result == null )
         {
            if( outfileName == null )
            {
               // Default names count the cached entries; with three entries already cached, the
               // next name is "img4".
               outfileName = new StringBuffer( ).append( "img" ).append(
                        String.valueOf( generatedFiles.size( ) + 1 ) ).toString( );
            }

            String resolvedName = resolveFileNameIn( outfileName, GeneratorConstants.IMAGE_EXTENSIONS[type], targetPath );

            // save content
            try
            {
               binary.store( resolvedName );
            }
            catch ( final IOException e )
            {
               final StringBuffer msg = new StringBuffer( );
               msg.append( "Error when saving image file:\n" );
               msg.append( e.toString( ) );

               //continue element writing or abort?
               if( options.getFormatter( ).warnAndAskContinue( null,
                  new GeneratorException( msg.toString( ), eventLocator ) ) )
               {
                  context.cancelGeneration( );
               }
               // After a failed save the entry has no file name; it is still returned but not
               // cached, so a later call tries again.
               resolvedName = null;
            }
            catch ( final Throwable e )
            {
               throw new GeneratorException( "Error when saving image file:", e );
            }

            result = new FileAttachment( resolvedName );
            // Pixel dimensions are stored with the current element's unit, so the entry carries
            // the image size.
            result.setSize( currentElement.lengthUnit, width, height );

            if( resolvedName != null )
            {
               generatedFiles.put( uniqualName, result );
            }
         }
         return result;
      }
      else
      {
         return null; // invalid image
      }
   }


   /**
    * Builds an in-memory source from binary data, with no caching. It returns null for a null
    * binary, an unrecognised type, or a non-positive size.
    */
   final ImageSource createBinaryImage( Binary binary ) throws GeneratorException
   {
      if( binary == null )
      {
         return null;
      }

      int type = FlexQueryUtils.imageTypeFromBytes( binary );
      // we use the image extension depending the content
      if( type == 0 )
      {
         return null;
      }

      final Image image = com.syrenix.util.ImageUtils.readImage( binary.getBytes( ) );
      final int width = image.getWidth( null );
      final int height = image.getHeight( null );

      if( !( width <= 0 || height <= 0 ) )
      {
         // Type 4 with recoding, or type 6, is re-encoded through the session tracker without
         // partial scaling, and the result is tagged as type 5.
         if( ( type == 4 && outputFormat.recodeImages ) || type == 6 )
         {
            //re-encode as PNG
            context.tracker.setPartialScaling( false );
            context.tracker.setOptions( outputFormat.imageOptions );
            try
            {
               binary = new Binary( context.tracker.encode( image ) );
            }
            catch ( final IOException x )
            {
               // An encoding failure ends the call with only the exception's text; the cause is
               // not kept.
               throw new GeneratorException( x.toString( ) );
            }
            type = 5;
         }
         final ImageSource result = new ImageSource( binary, type );
         result.setSize( currentElement.lengthUnit, width, height );
         result.markUsed( );
         return result;
      }
      else
      {
         return null; // invalid image
      }
   }


   //--------------------------------------------------------------------------------


   public String getBlankFilePath( )
   {
      // The file is placed in outputDir once, named "blank__" plus the extension, such as
      // "blank__.html"; later changes of outputDir do not move it.
      if( blankFile == null )
      {
         blankFile = new File( new StringBuffer( ).append( getOutputDir( ) ).append(
                  "blank__" ).append( extension ).toString( ) );
      }
      // The path returned is relative to baseDir, not to outputDir.
      return toRelativePath( blankFile.getAbsolutePath( ) );
   }


   final void writeBlankFile( ) throws IOException
   {
      // Writes nothing until getBlankFilePath has created the file reference.
      if( blankFile == null )
      {
         return;
      }

      com.syrenix.util.FileUtils.ensureParentDirs( blankFile );

      PrintWriter writer = null;
      try
      {
         final FileOutputStream out = new FileOutputStream( blankFile );
         // Closing the writer in the finally block also closes the file stream underneath.
         writer = new PrintWriter( out );
         writeContent( writer );
      }
      finally
      {
         if( writer != null )
         {
            writer.close( ); // flushes too
         }
      }
   }


   /**
    * By default nothing is written, which leaves the blank file empty.
    */
   protected void writeContent( final PrintWriter out )
   {
      //override it
   }


   //================================================================================


   /**
    * Returns the size of the element's template definition, with its spacing removed.
    * 
    * @return the size
    */
   public final com.syrenix.element.Size createImageSettings( )
   {
      // The spacing from the definition's size metrics is removed from the object that
      // getFontMetrics returns, and that same object is returned.
      final RootElement settings = element.templateDefinition;
      final Size result = settings.getFontMetrics(); 

      result.removeSpacing( settings.getSizeMetrics() );
      return result;
   }


   /**
    * Subclass hooks: each default below either does nothing or returns false or null.
    */
   protected void beforeRender( )
   {}


   protected void afterRender( )
   {}


   protected boolean isHidden( )
   {
      return false;
   }


   protected void setHidden( final boolean hidden )
   {}   //nothing here


   protected void onFinish( )
   {}


   protected void onReset( )
   {}


   protected boolean isPaged( )
   {
      return false;
   }   //nothing here


   //--------------------------------------------------------------------------------


   public final URL getImageUrl( )
   {
      // Uses the stock section's source when one is active, and the current element's input
      // otherwise. A missing URL is built from the label or input path, and the output file's URL
      // is used as the last choice. The resolved URL is stored back, so later calls skip the
      // conversion; it can still be null when the output URL cannot be built.
      URL source;
      final StockSection stockSection = currentElement.renderer.stockSectionCall;

      if( stockSection != null )
      {
         source = stockSection.sourceUrl;

         if( source == null )
         {
            source = com.syrenix.util.FileUtils.toUrlOrFile( stockSection.label );

            if( source == null )
            {
               //fall back to the output file
               source = getOutputUrl( );
            }
            stockSection.sourceUrl = source;
         }

      }
      else
      {
         source = currentElement.inputUrl;

         if( source == null )
         {
            source = com.syrenix.util.FileUtils.toUrlOrFile( currentElement.inputPath );

            if( source == null )
            {
               //fall back to the output file
               source = getOutputUrl( );
            }
            currentElement.inputUrl = source;
         }
      }

      return source;
   }


   /**
    * Returns the first link of kind 0 whose target registry is this builder's output entry, or
    * null when there is none or data is null. Kind 0 entries are cast to HyperlinkResult.
    */
   public final HyperlinkResult findMatchingElement( final Hyperlink[] data )
   {
      //find the link that targets the current output file
      if( data != null )
      {
         for( int i = 0; i < data.length; i++ )
         {
            final Hyperlink elv = data[i];
            if( elv.getKind( ) == 0 )
            {
               final HyperlinkResult link = (HyperlinkResult) elv;
               if( link.target.resourceRegistry == imageResult )
               {
                  return link;
               }
            }
         }
      }
      return null;
   }


   /**
    * Buffered output is written through bufferWriter; otherwise the subclass's renderDefault runs.
    * All mods are marked afterwards in both cases.
    */
   final void renderContent( final BlockProcessor writer, final HyperTarget[] mods )
   {
      // hasBuffer requires bufferWriter to be set.
      if( hasBuffer )
      {
         bufferWriter.writeElement( writer, mods );
      }
      else
      {
         renderDefault( writer, mods );
      }
      HyperTarget.markAll( mods );
   }


   /**
    * Unlike renderContent, this does not mark the mods.
    */
   final void renderNested( final BlockProcessor writer, final HyperTarget[] mods )
   {
      if( hasBuffer )
      {
         bufferWriter.writeElementEnd( writer, mods );
      }
      else
      {
         renderFallback( writer, mods );
      }
   }


   public void renderDefault( final BlockProcessor writer, final HyperTarget[] mods )
   {}


   public void renderFallback( final BlockProcessor writer, final HyperTarget[] mods )
   {}


   protected Color getBackgroundColor( )
   {
      return null;
   }


   /**
    * Appends a markup span (a tag within text, see AbstractBlockRenderer.escapeText) so that it
    * shows as text.
    */
   final void appendMarkup( final StringBuffer buffer, final String markup )
   {
      // The markup is escaped so it shows as text rather than being read as a tag.
      com.syrenix.util.Messages.appendEscaped( buffer, markup, false );
   }

   /**
    * Appends text whole while the budget is not negative, subtracting its length each time. Once
    * the budget is below zero, text of 8 or more characters is shortened. Shorter text is
    * shortened only when the budget is below (len - 8) * 4: for len 3, a budget of -21 shortens it
    * but -20 does not.
    */
   final void appendTruncated( final StringBuffer reply, final String test )
   {
      final int len = test.length( );

      // once the width budget is spent, the middle third is replaced with bullets
      if( len > 0 && remainingWidth < 0 && ( len - 8 >= 0 || remainingWidth < ( len - 8 ) * 4 ) )
      {
         // The middle third, at least one character, becomes bullets; for "abcdefghijkl" (12
         // characters), bx is 4 and sx is 4, so the result is "abcd" plus four bullets plus
         // "ijkl".
         int bx = len / 3;
         if( bx == 0 )
         {
            bx = 1;
         }
         final int sx = ( len - bx ) / 2;
         reply.append( test.substring( 0, sx ) );
         com.syrenix.util.Messages.appendRepeated( reply, (char) 0x2022, bx );
         reply.append( test.substring( sx + bx ) );
         // After a shortening the budget becomes REDUCED_WIDTH, so the next 50 characters are
         // appended whole before shortening can happen again.
         remainingWidth = REDUCED_WIDTH;
      }
      else

      {
         reply.append( test );
         remainingWidth -= len;
      }
   }
}
