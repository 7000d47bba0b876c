/*
 * Manages the application's template editor windows (AppContext) and a persisted list of recently
 * used template files (TemplateStore). windows holds the open windows, and windowOrder holds them
 * in activation order so that closing one can bring back the most recently activated survivor.
 * Opening, saving, renaming and closing a template record the window's layout in the store with
 * recordDocument, push the template to the front with moveToFront and request persistence with
 * scheduleSave. exitApplication writes the store at once with save. A window without a template is
 * reused before a new one is created, and the bulk save paths call checkLicense first and stop at
 * the first failed save.
 */
package com.syrenix.ui;

import com.syrenix.b.Application;
import com.syrenix.util.ButtonFactory;
import com.syrenix.b.FileUtils;
import com.syrenix.b.FileUtils.TemplateFileFilter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.MessageDialogs;
import com.syrenix.element.TemplateImpl;
import com.syrenix.elementtype.Designer;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *  TemplateWorkspace represents a run-time application instance.
 */

public class TemplateWorkspace
{

    private Application app;
    private ButtonFactory resources;
    private AppIcons icons;
    /**
     * One instance is held for the whole workspace and handed out by getSettings.
     */
    private Clipboard settings = new Clipboard( );
    /**
     * Recent-template store built from the application's config file and reloaded in the
     * constructor, so getLastDirectory and getRecentFiles reflect saved state as soon as the
     * workspace exists.
     */
    private TemplateStore workspace;
    /**
     * Package-visible list of open windows; this class only reads it, removes from it or clears
     * it.
     */
    Vector windows = new Vector( );        
    /**
     * Activation order of the open windows: setActiveWindow moves a window to the end, so the last
     * element is the most recently activated one.
     */
    private Vector windowOrder = new Vector( ); 
    /**
     * Stays null until the first setActiveWindow call and is reset to null by exitApplication.
     */
    private AppContext activeWindow = null;     

    public TemplateWorkspace( Application app )
    {
        this.app = app;
        this.resources = new ButtonFactory( "com/syrenix/resources/designer.properties" );
        this.icons = new AppIcons( resources );
        this.workspace = new TemplateStore( app.getConfigFile( ) );
        workspace.reload( );

        // Global Swing setup runs only when the application runs on its own.
        if( app.isStandalone( ) )
            SwingUtils.initialize( );
    }

    Application getApp( )
    {
        return app;
    }

    ButtonFactory getResources( )
    {
        return resources;
    }

    AppIcons getIcons( )
    {
        return icons;
    }

    Clipboard getSettings( )
    {
        return settings;
    }

    Designer getDesigner( )
    {
        return (Designer) app.getDesigner( );  
    }

    public String getLastDirectory( )
    {
        // The first name in the store, i.e. the entry most recently moved to the front, is the
        // starting directory for both file choosers, with FileUtils.resolveDirectory falling back
        // to the application's default directory.
        return workspace.getFirstName( );
    }

    Vector getRecentFiles( )
    {
        return workspace.getNames( );
    }

    void setActiveWindow( AppContext window )
    {
        // Re-activating the current window does nothing, so focus changes inside one window cause
        // no store writes.
        if( activeWindow != window )
        {
            // The layout of the window being left is recorded before the switch, so its entry
            // holds its latest state.
            if( activeWindow != null )
                workspace.recordDocument( activeWindow );

            activeWindow = window;

            // Remove-then-add keeps a single copy at the end; for example [A, B, C] with A
            // activated becomes [B, C, A].
            windowOrder.remove( window );
            windowOrder.add( window );

            // Only a window showing a template moves a recent-file entry to the front; an idle
            // window changes only the activation order.
            if( window.hasTemplate( ) )
            {
                workspace.moveToFront( window.getTemplate( ) );
                workspace.scheduleSave( );
            }
        }
    }

    /**
     * Each window rebuilds its window menu; this is called after the set of windows or a
     * template's file changes, so every menu lists the same windows.
     */
    private void refreshWindowMenus( )
    {
        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );
            window.updateWindowMenu( );
        }
    }

    /**
     * Linear scan using File.equals, which compares path names, so a relative and an absolute path
     * to the same file do not match. Windows without a template are skipped.
     */
    private AppContext findWindowByFile( File file )
    {
        Enumeration e = windows.elements( );
        while( e.hasMoreElements( ) )
        {
            AppContext window = (AppContext) e.nextElement( );

            TemplateImpl template = window.getTemplate( );
            if( template != null )
            {
                if( file.equals( template.getFile( ) ) )
                    return window;
            }
        }

        return null;
    }

    public AppContext findWindowByPath( String filePath )
    {
        return( filePath != null ? findWindowByFile( new File( filePath ) ) : null );
    }

    /**
     * Returns the first window in the windows list that holds no template, or null when every
     * window has one.
     */
    private AppContext findIdleWindow( )
    {
        Enumeration e = windows.elements( );
        while( e.hasMoreElements( ) )
        {
            AppContext window = (AppContext) e.nextElement( );

            if( !window.hasTemplate( ) )
                return window;
        }

        return null;
    }

    public void newWindow( )
    {
        AppContext window = findIdleWindow( );

        // Only a newly created window gets the frame icon and the layout of the store's current
        // entry; a reused idle window keeps its own.
        if( window == null )
        {
            window = new AppContext( this );

            if( icons.frameIcon != null )
                window.setIconImage( icons.frameIcon );

            workspace.getCurrent( ).restoreState( window );
        }

        window.show( );
    }

    AppContext windowAt( int index )
    {
        return (AppContext) windows.get( index );
    }

    int windowCount( )
    {
        return windows.size( );
    }

    public AppContext getActiveWindow( )
    {
        return activeWindow;
    }

    /**
     * Returns false and changes nothing when the user refuses to close a window with a template.
     * Otherwise that window's state is recorded and scheduled for saving before it is disposed.
     * Closing the last window calls exitApplication, whose loop then runs zero times, so it just
     * saves the store and exits when standalone.
     */
    boolean closeWindow( AppContext window )
    {

        if( window.hasTemplate( ) )
        {
            if( !window.confirmClose( ) )
                return false;

            workspace.recordDocument( window );
            workspace.moveToFront( window.getTemplate( ) );
            workspace.scheduleSave( );
        }

        window.dispose( );
        windows.remove( window );
        windowOrder.remove( window );

        if( windows.isEmpty( ) )
        {
            this.exitApplication( );
        }
        else
        {
            // The menus are rebuilt without the closed window, and the window activated most
            // recently among the rest is shown.
            refreshWindowMenus( );
            ((AppContext) windowOrder.lastElement( )).show( );
        }

        return true;
    }

    void closeOtherWindows( )
    {
        // The field is copied because confirmClose and dispose on other windows may change the
        // active window during the loop.
        AppContext activeWindow = this.activeWindow;

        int i = windows.size( );
        // Iterating from the end means removing index i never shifts the lower indices still to be
        // visited.
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );

            if( window != activeWindow )
            {
                // A refusal stops everything: windows already closed stay closed, and the
                // remaining ones, the active one and scheduleSave are not reached.
                if( !window.confirmClose( ) )
                    return;

                workspace.recordDocument( window );
                window.dispose( );
                windows.remove( window );
                windowOrder.remove( window );
                refreshWindowMenus( );
            }
        }

        // The active window stays open, but after confirmation its template is closed, leaving it
        // idle.
        if( activeWindow != null )
        {
            if( !activeWindow.confirmClose( ) )
                return;

            activeWindow.closeTemplate( );  
        }

        workspace.scheduleSave( );
    }

    void minimizeWindows( )
    {
        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );
            window.setState( JFrame.ICONIFIED );
        }
    }

    /**
     * Asks each window, from last to first, to confirm; any refusal returns before the store is
     * saved. save is used instead of scheduleSave because System.exit may follow at once.
     */
    void exitApplication( )
    {

        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );
            if( !window.confirmClose( ) )
                return;

            workspace.recordDocument( window );
            window.dispose( );
        }

        workspace.save( );
        windows.clear( );
        windowOrder.clear( );
        activeWindow = null;

        if( app.isStandalone( ) )
            System.exit( 0 );
    }

    void newTemplate( )
    {
        SwingUtils.setWaitCursor( (Component) activeWindow );
        NewTemplateDialog dlg = new NewTemplateDialog( activeWindow );
        dlg.show( );

        if( dlg.isOk( ) )
        {
            // The number comes from counting open templates whose isDsmReady is true; with two
            // such windows the new template is named Untitled3.
            int untitledCount = 0;

            int i = windows.size( );
            while( --i >= 0 )
            {
                AppContext w = (AppContext) windows.get( i );
                if( w.hasTemplate( ) && w.getTemplate( ).isDsmReady( ) )
                    untitledCount++;
            }

            TemplateImpl template = new TemplateImpl( app, dlg.dsm );
            template.setTemplateType( dlg.templateType );
            template.setName( "Untitled" + String.valueOf( untitledCount + 1 ) );

            openTemplate( template );
        }
    }

    /**
     * Returns false when the window has no template, the dialog is cancelled or the rename throws
     * IOException, which is reported in a message dialog.
     */
    boolean renameTemplate( AppContext window )
    {
        TemplateImpl template = window.getTemplate( );
        if( template == null )
            return false;

        SwingUtils.setWaitCursor( (Component) activeWindow );
        RenameTemplateDialog dlg = new RenameTemplateDialog( window );
        dlg.show( );

        if( !dlg.isOk( ) )
            return false;

        // The old file is captured before the rename because both the store lookup and the event
        // arguments need it.
        File file = template.getFile( );
        boolean busy = template.getBusy( );
        // The busy flag is cleared so that reading it after rename shows whether the rename itself
        // set it. If it did, the window is marked modified and busy becomes true; the finally
        // block then stores the combined value, or restores the original value on IOException.
        template.setBusy( false );

        String name;
        try
        {
            template.rename( dlg.newTemplateName ); 

            if( template.getBusy( ) )
            {
                window.templateModified( );
                window.refresh( );
                busy = true;            
            }
        }
        catch( IOException e )
        {
            MessageDialogs.showError( window, 
                Messages.format( "Template Renaming Error:\n%1%", e.getMessage( ) ),
                "SyreNix" );

            return false;
        }
        finally
        {
            template.setBusy( busy );
        }

        window.updateTitle( );
        refreshWindowMenus( );

        name = template.getAbsolutePath( );
        // The store entry found under the old file is updated in place to the new path and file.
        WindowLayoutState descriptor = workspace.findEntry( file );  
        descriptor.filePath = name;
        descriptor.file = template.getFile( );

        // When the dialog asks for it, event code 7 with {old file, new path} is sent to every
        // open template, the renamed one included. The same busy-flag trick applies: a template
        // the event changed is marked modified and refreshed, and any other template gets its
        // original flag back.
        if( dlg.updateCallsInOpenTemplates )
        {
            SwingUtils.setWaitCursor( (Component) activeWindow );  

            Object[ ] args = { file, name };

            int i = windows.size( );
            while( --i >= 0 )
            {
                AppContext w = (AppContext) windows.get( i );
                TemplateImpl t = w.getTemplate( );
                if( t == null )
                    continue;

                busy = t.getBusy( );
                t.setBusy( false );

                t.dispatchEvent( 7, args );

                if( t.getBusy( ) )
                {
                    w.templateModified( );
                    w.refresh( );
                }
                else
                {
                    t.setBusy( busy );
                }
            }
        }

        return true;
    }

    /**
     * Places the template in an idle window or a new one, restores its layout and makes it the
     * newest recent entry.
     */
    public void openTemplate( TemplateImpl template )
    {
        AppContext window = findIdleWindow( );

        if( window == null )
        {
            window = new AppContext( this );

            if( icons.frameIcon != null )
                window.setIconImage( icons.frameIcon );
        }

        SwingUtils.setWaitCursor( (Component) window );

        window.setTemplate( template );  

        WindowLayoutState descriptor = workspace.findEntry( template.getFile( ) );
        // A known file restores its saved layout. An unknown one takes the store's current layout
        // and is recorded immediately, so later findEntry calls find it.
        if( descriptor != null )
        {
            descriptor.restoreState( window );
        }
        else
        {
            workspace.getCurrent( ).restoreState( window );
            workspace.recordDocument( window );
        }

        workspace.moveToFront( template );
        workspace.scheduleSave( );
        refreshWindowMenus( );

        window.show( );
    }

    boolean openFile( File file )
    {
        // A file already open is only brought forward, never loaded into a second window.
        AppContext window = findWindowByFile( file );

        if( window != null )
        {
            window.show( );  
        }
        else
        {
            SwingUtils.setWaitCursor( (Component) activeWindow );
            TemplateImpl template = new TemplateImpl( app );

            try
            {
                template.loadFile( file );
            }
            catch( Throwable e )
            {
                app.getErrorHandler( ).showError( window, e, file.toString( ), "SyreNix" );

                if( e instanceof FileNotFoundException )
                    workspace.removeFile( file );

                return false;
            }

            openTemplate( template );
        }

        return true;
    }

    boolean openFilePath( String filePath )
    {
        if( filePath == null )
            return false;

        return openFile( new File( filePath ) );
    }

    /**
     * A null array is ignored. Opening stops at the first failure, so for [a, b, c] with b
     * failing, c is never tried.
     */
    void openFiles( File[ ] files )
    {
        if( files != null )
            for( int i = 0; i < files.length; i++ )
                if( !openFile( files[ i ] ) )
                    break;
    }

    // encoded message texts, decoded into encodedPtrtn
    private static final byte[] encodedData = { 
    0, 113, 124, -40, 65, 68, -55, -47, 34, 25, 27, -2, 69, 69, 49, -93, 
    -75, -36, 32, -40, 16, 75, 93, 80, 71, -93, -98, -124, -70, 77, -125, 
    -63, 99, -101, -22, 51, 68, 20, 125, -35, 92, -54, 84, -18, 11, 50, 29, 
    78, 5, -65, 4, 2, -42, -120, 61, 22, -35, -75, -111, -22, -81, -8, 43, 
    44, -51, 32, 92, 3, -3, 108, -17, -33, 1, 117, -26, -120, 9, 123, 68, 
    89, 62, 98, 5, 6, -58, 81, 116, 111, -122, 84, -64, 38, -30, -5, -99, 
    26, 61, 78, 77, 96, -93, -41, 123, -109, 84, 16, 97, -46, -67, -69, 119, 
    -1, 1, 55, -18, -72, 19, 90, -27, -91, -60, 35, -86, -31, 83, 115, 22, 
    -53, 38, -69, 54, -124, -72, -70, -61, 27, -119, -79, 113, -5, -56, -10, 60, 
    -2, -41, 30, 117, 60, -70, -95, 96, 75, 23, -79, -34, -12, 100, 63, -35, 
    -68, -38, -81, -1, 63, 95, 30, 6, 115, 1, -33, 96, 68, 36, -62, -90, 
    -112, 32, -76, 33, -88, -5, 41, -66, 117, -113, -113, 118, 21, -50, -28, 30, 
    -28, -108, -75, 122, 109, 96, 105, 18, -33, -112, -35, 42, -39, 8, 97, -21, 
    64, -127, -63, -94, 40, -44, -74, -87, -31, -111, -43, 98, 127, -58, -11, -69, 
    57, -58, -108, -120, -122, 38, 19, 51, 9, -55, 56, -78, 88, 90, 29, -125, 
    111, 127, 11, -34, 121, -78, -15, 75, -91, 102, -51, -53, 80, -36, -127, 20, 
    -109, 70, -12, -14, 56, 3, 70, -83, -120, 84, -44, 87, -79, 46, 2, -91, 
    -128, 20, 10, 77, 111, 119, -55, -18, 60, 20, 109, -36, -96, -110, 28, -96, 
    34, 67, 20, -49, -37, 41, 59, -99, 61, -48, -25, -100, -1, -56, 64, 81, 
    66, 125, -112, -44, 70, -109, -24, 41, 101, -43, 105, -77, 100, -112, -122, -8, 
    -9, 42, -123, 14, -95, -84, -106, -7, -19, -48, -46, 99, 4, 1, -88, -41, 
    81, -67, 79, -21, 13, 100, -105, 65, 120, -51, 70, -52, -84, -10, -49, -17, 
    58, 59, 68, 61, 34, -58, 34, -115, -82, 71, -1, 32, -36, -116, 92, 16, 
    -55, -125, -104, 85, 103, -81, 110, -97, 74, -93, -87, 69, 45, 24, -54, 8, 
    118, -70, 31, -101, 34, 49, 60, -71, 2, -35, 50, -71, 73, 105, 121, -4, 
    125, -63, 27, 77, 105, -65, -40, 2, 60, 41, 127, 111, 86, 26, -75, 32, 
    -103, -79, -22, -20, -31, -34, 19, 120, -124, 111, -50, -30, -115, -55, 72, -108, 
    90, -94, -9, 30, 52, -23, -78, -121, 99, 113, -66, -27, 46, 73, -120, 120, 
    -98, 64, -49, 50, 64, 61, 74, 53, -81, 21, -94, 68, -89, 33, 102, -19, 
    -85, -98, 119, -72, -109, -4, -45, -4, -13, 36, -116, -97, 18, -112, -98, -15, 
    -115, -99, -77, 2, -47, 11, -52, 98, 59, 20, -89, -34, 91, -116, -92, -100, 
    -84, 56, -28, -2, 48, 4, 59, -26, 42, 107, 16, -84, 43, 71, -41, -102, 
    -97, 20, 127, 117, -11, -32, -107, -60, 99, -125, -34, -45, -115, -72, -80, -60, 
    -71, 109, 21, -127, -84, -80, -19, -30, -121, -72, -50, 11, 18, -120, 17, -69, 
    48, -78, -20, -63, 110, 79, 109, -99, 123, 101, -38, -54, 125, 47, -96, -113, 
    59, -102, 49, -5, -92, 58, -72, -102, 95, -8, -12, 22, 57, -36, -112, -74, 
    -102, 95, -82, 52, 93, 20, -78, -23, -80, 30, 86, -108, -46, -57, -10, 48, 
    -65, -19, 14, 23, 30, 93, -82, 31, -102, 13, -11, 94, -116, -10, 118, 41, 
    -40, -75, -43, -95, 87, 46, -21, 92, -98, 121, -7, -91, -66, -97, 79, 109 };

    /**
     * Built once per instance when the object is created and split on '$'. checkLicense uses
     * element 1 as the message pattern and element 0 as the dialog title.
     */
    String encodedPtrtn[] = Messages.split( ArrayUtil.decode( encodedData, 85068198 ),
            '$' );

    /**
     * When the license type is 0, it shows a message filled with six values and returns false; for
     * any other type it returns true. saveAll and the save choice in confirmDiscardChanges both
     * stop when it returns false.
     */
    boolean checkLicense( )
    {
        if( app.getLicenseType( ) == 0 )
        {       
            String message = Messages.format( encodedPtrtn[ 1 ],
                new String[ ] { app.getString( 1567343815 ), 
                    ArrayUtil.getVersion( ),  SwingUtils.getLookAndFeel( ).getName( ),
                    SwingUtils.describe( SwingUtils.getSystemInfo( 255 ) ), SwingUtils.describe( SwingUtils.getDisplayInfo( ) ),
                    app.getString( 1752961658 ) } );   

            MessageDialogs.show( activeWindow, 1, message,
                encodedPtrtn[ 0 ], 1, app );  

            return false;
        }

        return true;
    }

    boolean saveTemplate( AppContext window, boolean saveAs )
    {
        TemplateImpl template = window.getTemplate( );
        if( template == null )
            return false;

        File oldFile = template.getFile( );
        File newFile;

        // If isDsmReady is true or saveAs is requested, the user picks the target file, and
        // cancelling the chooser returns false. Otherwise the current file is overwritten after
        // FileUtils.backup.
        if( template.isDsmReady( ) || saveAs )
        {
            newFile = chooseSaveFile( window, saveAs );
            if( newFile == null )
                return false;

            template.touchModified( ); 
        }
        else 
        {
            newFile = template.getFile( );
            FileUtils.backup( newFile ); 
        }

        SwingUtils.setWaitCursor( (Component) window );

        // An IOException shows its message in a dialog, and any other Throwable goes to the error
        // handler; both return false before the store or the status bar is touched.
        try
        {
            template.writeFile( newFile );
        }
        catch( IOException e )
        {
            MessageDialogs.showError( window, 
                Messages.format( "Template Writing Error:\n%1%",
                e.getMessage( ) ), "SyreNix" );

            return false;
        }
        catch( Throwable e )
        {
            app.getErrorHandler( ).reportError( window, e );
            return false;
        }

        // The store and the window menus change only when the template moved to a different file;
        // a plain save shows only the status message.
        if( !newFile.equals( oldFile ) )
        {
            workspace.recordDocument( window );
            workspace.moveToFront( template );
            workspace.scheduleSave( );
            refreshWindowMenus( );
        }

        window.getStatusPanel( ).showMessage( Messages.format( "Template Saved:  %1%",
            newFile.getPath( ) ) );

        return true;
    }

    void saveAll( )
    {
        if( !checkLicense( ) )
            return;

        SwingUtils.setWaitCursor( (Component) activeWindow );

        // stops at the first modified template that could not be saved
        Enumeration e = windows.elements( );
        while( e.hasMoreElements( ) )
        {
            AppContext window = (AppContext) e.nextElement( );
            // Only windows reporting isModified are saved, in windows list order.
            if( window.isModified( ) )
            {
                if( !window.save( false ) )
                    return;
            }
        }
    }

    /**
     * Returns true as soon as one modified window is found.
     */
    boolean hasUnsavedChanges( )
    {
        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );
            if( window.isModified( ) )
                return true;
        }

        return false;
    }

    void updateSaveActions( )
    {
        // Every window gets the same enabled state, because Save All acts on all windows
        // regardless of which one holds the change.
        boolean enabled = hasUnsavedChanges( );

        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );
            window.saveAllAction.setEnabled( enabled );
        }
    }

    boolean confirmDiscardChanges( )
    {
        Vector unsavedWindows = null;

        int i = windows.size( );
        while( --i >= 0 )
        {
            AppContext window = (AppContext) windows.get( i );

            TemplateImpl template = window.getTemplate( );
            if( template != null )
            {
                // A template counts as unsaved when it is busy or isDsmReady is true; windows
                // without a template are skipped.
                if( template.getBusy( ) || template.isDsmReady( ) ) 
                {
                    if( unsavedWindows == null )
                        unsavedWindows = new Vector( );

                    unsavedWindows.add( window );
                }
            }
        }

        // With nothing unsaved, no dialog appears and the method returns true.
        if( unsavedWindows != null )
        {
            // Names are sorted by file name only so the message lists them in a stable order.
            Collections.sort( unsavedWindows, new Comparator( )
            {
                public int compare( Object a, Object b )
                {
                    AppContext w1 = (AppContext) a;
                    AppContext w2 = (AppContext) b;
                    return w1.getTemplate( ).getFileName( ).compareTo( w2.getTemplate( ).getFileName( ) );
                }
            } );

            StringBuffer s = new StringBuffer( );

            for( int k = 0; k < unsavedWindows.size( ); k++ )
            {
                AppContext window = (AppContext) unsavedWindows.get( k );

                if( s.length( ) > 0 )
                    s.append( '\n' );

                s.append( window.getTemplate( ).getFileName( ) );
            }

            String message = Messages.format(
                "The following template(s) have been changed and not saved yet:\n"
                + "\n"
                + "%1%\n"
                + "\n"
                + "To have any changes take effect during the generation, "
                + "the involved templates must be saved.\n"
                + "Would you like to save all the unsaved templates now?", s.toString( ) );

            int result = JOptionPane.showConfirmDialog( activeWindow, message, 
                "Unsaved Template(s)", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );

            // YES runs the license check and saves each listed window, returning false on the
            // first failure. CANCEL returns false. Any other result, NO included, falls through to
            // return true without saving.
            switch( result )
            {
                case JOptionPane.YES_OPTION: 
                    {
                        if( !checkLicense( ) )
                            return false;

                        for( int k = 0; k < unsavedWindows.size( ); k++ )
                        {
                            AppContext window = (AppContext) unsavedWindows.get( k );
                            if( !window.save( false ) )  
                                return false;
                        }
                    }
                    break;

                case JOptionPane.CANCEL_OPTION:
                    return false;
            }
        }

        return true;
    }

    /**
     * The wait cursor covers only the building of the chooser and is cleared before the modal
     * dialog opens. The status panel is locked for the duration of the dialog. Returns null unless
     * the user approves.
     */
    File[ ] chooseOpenFiles( AppContext window )
    {
        window.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        String path = FileUtils.resolveDirectory( getLastDirectory( ), app.getDefaultDirectory( ) ); 
        JFileChooser chooser;
        chooser = new JFileChooser( path );
        chooser.setDialogTitle( "Open Template(s)" );
        chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        chooser.setMultiSelectionEnabled( true );

        TemplateFileFilter tfltr = FileUtils.createFilter( "tpl",
            Messages.format( "Template Files (*.%1%)", "tpl" ) );

        chooser.addChoosableFileFilter( tfltr );
        chooser.setFileFilter( tfltr );

        window.setCursor( null );                                      

        window.getStatusPanel( ).lock( this );
        int i = chooser.showOpenDialog( window );

        window.getStatusPanel( ).unlock( this );

        return( i == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles( ) : null );
    }

    /**
     * The chooser starts on the template's current absolute path. The overwrite question uses the
     * final path with any appended extension, and declining it returns null just like cancelling.
     */
    File chooseSaveFile( AppContext window, boolean createNew )
    {
        window.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        String path = FileUtils.resolveDirectory( getLastDirectory( ), app.getDefaultDirectory( ) ); 
        JFileChooser chooser;
        chooser = new JFileChooser( path );
        chooser.setDialogTitle( createNew ? "Save Template As" : "Save Template" );
        chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

        TemplateFileFilter f;
        f = FileUtils.createFilter( "tpl",
            Messages.format( "Template Files (*.%1%)", "tpl" ) );

        chooser.addChoosableFileFilter( f );
        chooser.setFileFilter( f );

        chooser.setSelectedFile( new File( window.getTemplate( ).getAbsolutePath( ) ) );

        window.setCursor( null );                                      

        window.getStatusPanel( ).lock( this );
        int result = chooser.showSaveDialog( window );

        window.getStatusPanel( ).unlock( this );

        String filePath = null;
        if( result == JFileChooser.APPROVE_OPTION ) 
        {
            File file = chooser.getSelectedFile( );
            filePath = file.getPath( );

            // .tpl is appended only while the template filter is selected and the file name
            // contains no dot. A dot in a directory name, as in dir.v2/report, does not prevent it.
            if( chooser.getFileFilter( ) == f && file.getName( ).indexOf( '.' ) < 0 )
                filePath += ".tpl";

            // Example: typing report in /home/x with the template filter selected gives
            // /home/x/report.tpl, and the existence check runs on that path.
            if( new File( filePath ).exists( ) )
            {
                String msg = Messages.format(
                    "File '%1%' already exists.\n"
                    + "Do you want to replace it?", filePath );

                int option = JOptionPane.showConfirmDialog( window, msg,
                    "SyreNix", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

                if( option != JOptionPane.YES_OPTION )
                    filePath = null;
            }
        }

        return( filePath != null ? new File( filePath ) : null );
    }

}
