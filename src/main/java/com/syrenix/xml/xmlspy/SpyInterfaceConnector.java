/*
 * Adapts the XMLSpyInterface automation API to the same SpyConnector operations as
 * AltovaSpyConnector, calling it only through reflection on classes from the supplied class
 * loader. The constructor resolves the Method handles once. launch then creates and shows
 * SpyApplication, generateDocumentation opens a schema and writes its documentation through that
 * instance, and quit or release ends it. Where the other connector passes enum constants, this API
 * takes primitive longs supplied by fixed Long constants. Each object is freed through the
 * ReleaseInstance method of its own class.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.lang.reflect.Method;

/**
 * Drives XMLSpy through the XMLSpyInterface Java API, accessed by reflection.
 */
final class SpyInterfaceConnector extends SpyConnector{
	/**
	 * Returns 0, where AltovaSpyConnector returns 1, identifying this interface.
	 */
	protected int apiVersion() { return 0; }

	/**
	 * Boxed values passed by reflection into the Long.TYPE parameters of SetDiagramFormat, OpenURL
	 * and SwitchViewMode; Method.invoke unboxes them.
	 */
	private static final Long emfDiagramFormat = new Long(1);
	private static final Long defaultUrlType = new Long(0);
	private static final Long reloadFlag = new Long(1);
	private static final Long schemaViewMode = new Long(3);

    /**
     * Handles set once by the constructor. There are three separate ReleaseInstance handles
     * because each is declared on a different class.
     */
    private Class appClass;
	private Method showMethod;
	private Method quitMethod;
	private Method releaseInstanceMethod;
	private Method getDialogsMethod;
	private Method getDocumentsMethod;
	private Method getSchemaDocDlgMethod;
	private Method setOutputFileMethod;
	private Method setShowResultMethod;
	private Method includeAllMethod;
	private Method setIncludeSimpleTypesMethod;
	private Method allDetailsMethod;
	private Method setShowDiagramMethod;
	private Method setDiagramFormatMethod;
	private Method releaseDlgMethod;
	private Method openUrlMethod;
	private Method openFileMethod;
	private Method switchViewModeMethod;
	private Method generateSchemaDocMethod;
	private Method closeDocMethod;
	private Method releaseDocMethod;
	
    /**
     * Resolves every class and method up front, so a missing or mismatched XMLSpy library fails
     * here as one SyreNixException rather than partway through generation.
     */
    SpyInterfaceConnector(ClassLoader classLoader) throws SyreNixException {
        try{
            // Classes live in the XMLSpyInterface package and methods have capitalized names, so
            // each lookup must match that case exactly.
            appClass = classLoader.loadClass("XMLSpyInterface.SpyApplication");
            showMethod = appClass.getDeclaredMethod("ShowApplication", new Class[]{Boolean.TYPE});
            quitMethod = appClass.getDeclaredMethod("Quit", ArrayUtil.STRING_PARAM_TYPES);
            releaseInstanceMethod = appClass.getDeclaredMethod("ReleaseInstance", ArrayUtil.STRING_PARAM_TYPES);
            getDialogsMethod = appClass.getDeclaredMethod( "GetDialogs", ArrayUtil.STRING_PARAM_TYPES);
            getDocumentsMethod = appClass.getDeclaredMethod("GetDocuments", ArrayUtil.STRING_PARAM_TYPES);

            Class dlgsClass = classLoader.loadClass("XMLSpyInterface.SpyDialogs");
            getSchemaDocDlgMethod = dlgsClass.getDeclaredMethod( "GetSchemaDocumentationDlg", ArrayUtil.STRING_PARAM_TYPES);
            
            Class schemaDocDlgClass = classLoader.loadClass("XMLSpyInterface.SpySchemaDocumentationDlg");
            setOutputFileMethod = schemaDocDlgClass.getDeclaredMethod( "SetOutputFile", new Class[]{ String.class});
            setShowResultMethod = schemaDocDlgClass.getDeclaredMethod( "SetShowResult", new Class[]{ Boolean.TYPE});
            includeAllMethod = schemaDocDlgClass.getDeclaredMethod( "IncludeAll", new Class[]{ Boolean.TYPE});
            setIncludeSimpleTypesMethod = schemaDocDlgClass.getDeclaredMethod( "SetIncludeSimpleTypes", new Class[]{ Boolean.TYPE});
            allDetailsMethod = schemaDocDlgClass.getDeclaredMethod( "AllDetails", new Class[]{ Boolean.TYPE});            
            setShowDiagramMethod = schemaDocDlgClass.getDeclaredMethod( "SetShowDiagram", new Class[]{ Boolean.TYPE});
            // Declared with a primitive long parameter, which the Long constants above satisfy
            // after unboxing.
            setDiagramFormatMethod = schemaDocDlgClass.getDeclaredMethod( "SetDiagramFormat", new Class[]{ Long.TYPE});
            releaseDlgMethod = schemaDocDlgClass.getDeclaredMethod( "ReleaseInstance", ArrayUtil.STRING_PARAM_TYPES);

            Class documentsClass = classLoader.loadClass("XMLSpyInterface.SpyDocuments");
            // OpenURL takes URL type and loading mode as two primitive longs, followed by two
            // strings that generateDocumentation passes as empty.
            openUrlMethod = documentsClass.getDeclaredMethod( "OpenURL", new Class[]{
                String.class,
                Long.TYPE, Long.TYPE,
                String.class,
                String.class});
            openFileMethod = documentsClass.getDeclaredMethod( "OpenFile", new Class[]{ String.class,
                Boolean.TYPE});
                
            Class docClass = classLoader.loadClass("XMLSpyInterface.SpyDoc");
            switchViewModeMethod = docClass.getDeclaredMethod("SwitchViewMode", new Class[]{ Long.TYPE});
            // Looked up with schemaDocDlgClass, so the dialog class must be loaded before this
            // line.
            generateSchemaDocMethod = docClass.getDeclaredMethod("GenerateSchemaDocumentation", new Class[]{ schemaDocDlgClass});
            closeDocMethod = docClass.getDeclaredMethod("Close", new Class[]{ Boolean.TYPE});
            releaseDocMethod = docClass.getDeclaredMethod("ReleaseInstance", ArrayUtil.STRING_PARAM_TYPES);
        }catch(Throwable e){
            throw new SyreNixException(describeError(e));
        }
    }
    
    /**
     * Returns true once GetDocuments answers with a non-null value, and false if the user cancels
     * while waiting.
     */
    protected boolean launch(GOMContext context, boolean visible)throws SyreNixException{
        // For a running instance, only ShowApplication is called with the requested visibility.
        if (app != null){
            try{
                showMethod.invoke(app, new Object[]{visible?Boolean.TRUE:Boolean.FALSE});
                return true;
            }catch(Throwable e){
                throw new SyreNixException(describeError(e));
            }
        }
        ProgressIndicator pi = context.getProgressIndicator();
        if (pi != null) pi.setMessage("Launching XMLSpy ...");
        try{
            // Stored in app before polling so the cancel and timeout paths can release it.
            app = appClass.newInstance();
            showMethod.invoke(app, new Object[]{visible?Boolean.TRUE:Boolean.FALSE});
            int cnt = 0;
            // Polls GetDocuments up to 100 times with a 10 ms pause after each null result, about
            // one second, treating null as not ready yet.
            while(getDocumentsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY) == null){
                if (pi != null){
                    if (cnt == 0) pi.setMessage("XMLSpy is not responding");
                    // On cancel the instance is released, app is cleared and launch returns false
                    // instead of throwing.
                    if (pi.isCancelled()){
                        releaseInstanceMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
                        app = null;
                        return false;
                    }
                }
                try{ Thread.sleep(10); }catch(InterruptedException e){}
                if (++cnt < 100) continue;
                // Reached after the 100th null result; the instance is released and app cleared
                // before the error is thrown.
                releaseInstanceMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
                app = null;
                throw new SyreNixException("Cannot connect to XMLSpy: "
                    +"The method 'SpyApplication.GetDocuments()' of XMLSpy Java API constantly returns null");
            }
        }catch(SyreNixException e){
            // Passes the timeout error through without rewrapping.
            throw e;
        }catch(Throwable e){
            throw new SyreNixException(describeError(e));
        }
        if (pi!=null) pi.setMessage("XMLSpy launched");
        return true;
    }

    /**
     * Calls Quit, then releases the instance. Errors are only logged as warnings, and app is
     * cleared in every case.
     */
    protected void quit(){
        try{
            quitMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
            releaseInstanceMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
        }catch(Throwable e){
            kit.getSpyApi().logWarningMessage(Messages.format("When quitting XMLSpy: %1%", describeError(e).toString()));
        }
        app = null;
    }

	/**
	 * Releases the instance without calling Quit; does nothing when nothing was launched.
	 */
	protected void release() {
		if (app == null) return;
		try{ releaseInstanceMethod.invoke(app, ArrayUtil.EMPTY_ARRAY); }
		catch(Throwable e){
			kit.getSpyApi().logWarningMessage(Messages.format("When releasing XMLSpy: %1%", describeError(e).toString()));
		}
		app = null;
	}
	
    /**
     * Configures the schema documentation dialog, then opens the schema, switches it to schema
     * view and generates into outPath. Any failure is wrapped in a SyreNixException.
     */
    protected void generateDocumentation(String xsdPath, String outPath) throws SyreNixException{
		// Tracked so the catch block can free whatever was obtained before a failure. Each is
		// reset to null once it is released normally.
		Object schemaDocDlg = null;
		Object doc = null;
        try{
			Object dialogs = getDialogsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
			schemaDocDlg  = getSchemaDocDlgMethod.invoke(dialogs, ArrayUtil.EMPTY_ARRAY);
			setOutputFileMethod.invoke(schemaDocDlg, new Object[]{outPath});
			setShowResultMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			includeAllMethod.invoke(schemaDocDlg, new Object[]{Boolean.TRUE});
			setIncludeSimpleTypesMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			allDetailsMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			setShowDiagramMethod.invoke(schemaDocDlg, new Object[]{Boolean.TRUE});
			// Only EMF leads to a SetDiagramFormat call. If that call throws, kit.diagramFormat is
			// set to PNG, which persists for later calls through the shared kit.
			if (kit.diagramFormat == "EMF"){
				try{ setDiagramFormatMethod.invoke(schemaDocDlg, new Object[]{emfDiagramFormat});
				}catch(Throwable e){ // EMF diagrams not available: fall back to PNG
					kit.diagramFormat = "PNG";
				}
			}
			Object documents = getDocumentsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
			// A valid URL goes through OpenURL with the fixed type and reload values; any other
			// string is opened with OpenFile and false.
			if (FileUtils.isValidUrl(xsdPath)){
			    doc = openUrlMethod.invoke(documents, new Object[]{xsdPath, defaultUrlType, reloadFlag, "", ""});
			}else{
    			doc = openFileMethod.invoke(documents, new Object[]{xsdPath, Boolean.FALSE});
			}
			// Schema view is selected before GenerateSchemaDocumentation, which is passed the
			// configured dialog.
			switchViewModeMethod.invoke(doc,  new Object[]{schemaViewMode});
			generateSchemaDocMethod.invoke(doc, new Object[]{schemaDocDlg});
            // The document is closed with true and released, then the dialog is released. Nulling
            // each one keeps the catch block from freeing it again.
            closeDocMethod.invoke(doc, new Object[]{Boolean.TRUE});
			releaseDocMethod.invoke(doc, ArrayUtil.EMPTY_ARRAY);
			doc = null;
			releaseDlgMethod.invoke(schemaDocDlg, ArrayUtil.EMPTY_ARRAY);
			schemaDocDlg = null;
        }catch(Throwable e){
			// Cleanup sits in the catch block, so it runs only on failure. Its own errors are
			// ignored so the original cause is what gets reported.
			if (doc != null){
				try{ closeDocMethod.invoke(doc, new Object[]{Boolean.TRUE}); }catch(Throwable t){}
				try{ releaseDocMethod.invoke(doc, ArrayUtil.EMPTY_ARRAY); }catch(Throwable t){}
			}
			if (schemaDocDlg != null){
				try{ releaseDlgMethod.invoke(schemaDocDlg, ArrayUtil.EMPTY_ARRAY); }catch(Throwable t){}
			}
			throw new SyreNixException(describeError(e));
		}
	}
}
