/*
 * Adapts the com.altova.automation XMLSpy API to the SpyConnector operations, calling it only
 * through reflection on classes from the class loader passed to the constructor. The constructor
 * resolves all Method handles and enum constants once. launch then creates and shows the
 * Application, generateDocumentation opens a schema and writes its documentation through that
 * running instance, and quit or release ends it. The application, each opened document and the
 * documentation dialog are released through the one dispose method declared on COMIUnknownObject.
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
 * Drives XMLSpy through the com.altova.automation Java API, accessed by reflection.
 */
final class AltovaSpyConnector extends SpyConnector{

	/**
	 * Returns 1, where SpyInterfaceConnector returns 0, so callers can tell which automation API
	 * drives XMLSpy.
	 */
	protected int apiVersion() { return 1; }

    /**
     * Reflected handles are set once by the constructor and never reassigned; each Method is
     * invoked on live objects reached from app.
     */
    private Class appClass;
	private Method quitMethod;
	private Method setVisibleMethod;
	private Method getDialogsMethod;
	private Method getDocumentsMethod;
	/**
	 * Enum constants read from static fields of the XMLSpy Enums classes. They are passed where
	 * the API takes enum parameters, in place of the Long constants used by SpyInterfaceConnector.
	 */
	private Object urlTypeXmlValue;
	private Object reloadValue;
	private Object viewSchemaValue;
	private Object emfImageTypeValue;
	private Method getSchemaDocDlgMethod;
	private Method setOutputFileMethod;
	private Method setShowResultMethod;
	private Method includeAllMethod;
	private Method setIncludeSimpleTypesMethod;
	private Method allDetailsMethod;
	private Method setShowDiagramMethod;
	private Method setDiagramFormatMethod;
	private Method openUrlMethod;
	private Method openFileMethod;
	private Method switchViewModeMethod;
	private Method generateSchemaDocMethod;
	private Method closeDocMethod;
	private Method disposeMethod;
	
    /**
     * Resolves every class, method and enum constant up front, so a missing or mismatched XMLSpy
     * library fails here as one SyreNixException.
     */
    AltovaSpyConnector(ClassLoader classLoader) throws SyreNixException {
        try{
            appClass = classLoader.loadClass("com.altova.automation.XMLSpy.Application");
            quitMethod = appClass.getDeclaredMethod("quit", ArrayUtil.STRING_PARAM_TYPES);            
            setVisibleMethod = appClass.getDeclaredMethod("setVisible", new Class[]{Boolean.TYPE});            
            getDialogsMethod = appClass.getDeclaredMethod("getDialogs", ArrayUtil.STRING_PARAM_TYPES);
            getDocumentsMethod = appClass.getDeclaredMethod("getDocuments", ArrayUtil.STRING_PARAM_TYPES);

            // Nested enum classes are loaded by their binary name with '$', as
            // ClassLoader.loadClass requires; get(null) reads the static constant.
            Class urlTypesClass = classLoader.loadClass("com.altova.automation.XMLSpy.Enums$SPYURLTypes");
            urlTypeXmlValue = urlTypesClass.getDeclaredField("spyURLTypeXML").get(null);

            Class loadingClass = classLoader.loadClass("com.altova.automation.XMLSpy.Enums$SPYLoading");
            reloadValue = loadingClass.getDeclaredField("spyReload").get(null);

            Class viewModesClass = classLoader.loadClass("com.altova.automation.XMLSpy.Enums$SPYViewModes");
            viewSchemaValue = viewModesClass.getDeclaredField("spyViewSchema").get(null);

            Class imageTypesClass = classLoader.loadClass("com.altova.automation.XMLSpy.Enums$SPYImageKind");
            emfImageTypeValue = imageTypesClass.getDeclaredField("spyImageType_EMF").get(null);
            
            Class dlgsClass = classLoader.loadClass("com.altova.automation.XMLSpy.Dialogs");
            getSchemaDocDlgMethod = dlgsClass.getDeclaredMethod( "getSchemaDocumentationDlg", ArrayUtil.STRING_PARAM_TYPES);
            
            Class schemaDocDlgClass = classLoader.loadClass("com.altova.automation.XMLSpy.SchemaDocumentationDlg");
            setOutputFileMethod = schemaDocDlgClass.getDeclaredMethod( "setOutputFile", new Class[]{ String.class});
            setShowResultMethod = schemaDocDlgClass.getDeclaredMethod( "setShowResult", new Class[]{ Boolean.TYPE});
            includeAllMethod = schemaDocDlgClass.getDeclaredMethod( "includeAll", new Class[]{ Boolean.TYPE});
            setIncludeSimpleTypesMethod = schemaDocDlgClass.getDeclaredMethod( "setIncludeSimpleTypes", new Class[]{ Boolean.TYPE});
            allDetailsMethod = schemaDocDlgClass.getDeclaredMethod( "allDetails", new Class[]{ Boolean.TYPE});            
            setShowDiagramMethod = schemaDocDlgClass.getDeclaredMethod( "setShowDiagram", new Class[]{ Boolean.TYPE});
            // setDiagramFormat takes the image-kind enum class as its parameter type, so
            // imageTypesClass must already be loaded for this lookup.
            setDiagramFormatMethod = schemaDocDlgClass.getDeclaredMethod( "setDiagramFormat", new Class[]{ imageTypesClass});

            Class documentsClass = classLoader.loadClass("com.altova.automation.XMLSpy.Documents");
            // openURL is matched by its exact five-parameter signature: URL string, URL type,
            // loading mode and two strings. generateDocumentation passes empty strings for the
            // last two.
            openUrlMethod = documentsClass.getDeclaredMethod( "openURL", new Class[]{
                String.class, urlTypesClass, loadingClass,
                String.class,
                String.class});

            openFileMethod = documentsClass.getDeclaredMethod( "openFile", new Class[]{
                String.class, Boolean.TYPE});
                
            Class documentClass = classLoader.loadClass("com.altova.automation.XMLSpy.Document");
            switchViewModeMethod = documentClass.getDeclaredMethod("switchViewMode", new Class[]{ viewModesClass});
            generateSchemaDocMethod = documentClass.getDeclaredMethod("generateSchemaDocumentation", new Class[]{ schemaDocDlgClass});
            closeDocMethod = documentClass.getDeclaredMethod("close", new Class[]{ Boolean.TYPE});

            // The one dispose handle is invoked on the application, the opened document and the
            // dialog, so each must be an instance of COMIUnknownObject or the reflective call
            // throws.
            Class disposableClass = classLoader.loadClass("com.altova.automation.libs.COMIUnknownObject");
            disposeMethod = disposableClass.getDeclaredMethod("dispose", ArrayUtil.STRING_PARAM_TYPES);
        }catch(Throwable e){
            // Catching Throwable rather than Exception also turns errors such as
            // NoClassDefFoundError into a SyreNixException.
            throw new SyreNixException(describeError(e));
        }
    }
    
    /**
     * Returns true once the application answers getDocuments with a non-null value, and false if
     * the user cancels through the progress indicator while waiting.
     */
    protected boolean launch(GOMContext context, boolean visible)throws SyreNixException{
        // A running instance is only shown or hidden to match visible; no new Application is
        // created.
        if (app != null){
            try{
                setVisibleMethod.invoke(app, new Object[]{visible?Boolean.TRUE:Boolean.FALSE});
                return true;
            }catch(Throwable e){ throw new SyreNixException(describeError(e)); }
        }
        ProgressIndicator pi = context.getProgressIndicator();
        if (pi != null) pi.setMessage("Launching XMLSpy ...");
        try{
            // The new object is stored in app before polling so the cancel and timeout paths below
            // can dispose it and clear the field.
            app = appClass.newInstance();
            setVisibleMethod.invoke(app, new Object[]{visible?Boolean.TRUE:Boolean.FALSE});
            int cnt = 0;
            // A null from getDocuments counts as not ready yet. The loop calls it up to 100 times
            // with a 10 ms pause after each null, about one second in total, before giving up.
            while(getDocumentsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY) == null){
                if (pi != null){
                    // The not-responding message is set only on the first null result, not
                    // rewritten on every pass.
                    if (cnt == 0) pi.setMessage("XMLSpy is not responding");
                    // On cancel the half-started application is disposed and app cleared, so a
                    // later launch starts afresh instead of reusing it.
                    if (pi.isCancelled()){
                        disposeMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
                        app = null;
                        return false;
                    }
                }
                // An interrupt during the pause is ignored; the loop keeps counting toward its
                // 100-try limit.
                try{ Thread.sleep(10); }catch(InterruptedException e){}
                if (++cnt < 100) continue;
                // Reached when cnt becomes 100, after the 100th null result.
                disposeMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
                app = null;
                throw new SyreNixException("Cannot connect to XMLSpy: "
                    +"The method 'Application.getDocuments()' of XMLSpy Java API constantly returns null");
            }
        }catch(SyreNixException e){
            // Rethrown unchanged so the timeout message is not rewrapped by the generic handler
            // below.
            throw e;
        }catch(Throwable e){
            throw new SyreNixException(describeError(e));
        }
        if (pi!=null) pi.setMessage("XMLSpy launched");
        return true;
    }

    /**
     * Calls quit on XMLSpy, then disposes the application. Any failure is only logged as a
     * warning, and app is cleared in every case so the next launch creates a new instance.
     */
    protected void quit(){
        try{
            quitMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
            disposeMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
        }catch(Throwable e){
            kit.getSpyApi().logWarningMessage(Messages.format("When quitting XMLSpy: %1%", describeError(e).toString()));
        }
        app = null;
    }

	/**
	 * Unlike quit, this only invokes dispose, without asking XMLSpy to quit. It returns at once
	 * when nothing is launched.
	 */
	protected void release() {
		if (app == null) return;
		try{ disposeMethod.invoke(app, ArrayUtil.EMPTY_ARRAY); }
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
		// Both start null and are set back to null once released on the normal path, so the
		// finally block frees only what an exception left behind.
		Object schemaDocDlg = null;
		Object doc = null;
        try{
			// Requires a successful launch, because app must hold the running Application.
			Object dialogs = getDialogsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
			schemaDocDlg  = getSchemaDocDlgMethod.invoke(dialogs, ArrayUtil.EMPTY_ARRAY);
			setOutputFileMethod.invoke(schemaDocDlg, new Object[]{outPath});
			setShowResultMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			includeAllMethod.invoke(schemaDocDlg, new Object[]{Boolean.TRUE});
			setIncludeSimpleTypesMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			allDetailsMethod.invoke(schemaDocDlg, new Object[]{Boolean.FALSE});
			setShowDiagramMethod.invoke(schemaDocDlg, new Object[]{Boolean.TRUE});
			// Only an EMF setting leads to a setDiagramFormat call. If that call throws,
			// kit.diagramFormat becomes PNG, and this holds for later calls too because the field
			// lives on the shared kit.
			if (kit.diagramFormat == "EMF"){
				try{ setDiagramFormatMethod.invoke(schemaDocDlg, new Object[]{emfImageTypeValue});
				}catch(Throwable e){ // EMF diagrams not available: fall back to PNG
					kit.diagramFormat = "PNG";
				}
			}
			Object documents = getDocumentsMethod.invoke(app, ArrayUtil.EMPTY_ARRAY);
			// A string that FileUtils.isValidUrl accepts is opened with openURL, the XML URL type
			// and reload mode. Anything else is opened with openFile and false.
			if (FileUtils.isValidUrl(xsdPath)){
			    doc = openUrlMethod.invoke(documents, new Object[]{xsdPath, urlTypeXmlValue, reloadValue, "", ""});
			}else{
    			doc = openFileMethod.invoke(documents, new Object[]{xsdPath, Boolean.FALSE});
			}
			// The document is switched to schema view before generation, which runs with the
			// dialog configured above.
			switchViewModeMethod.invoke(doc,  new Object[]{viewSchemaValue});
			generateSchemaDocMethod.invoke(doc, new Object[]{schemaDocDlg});
            // The document is closed with true, then disposed. Clearing doc right after stops the
            // finally block from closing it a second time.
            closeDocMethod.invoke(doc, new Object[]{Boolean.TRUE});
			disposeMethod.invoke(doc, ArrayUtil.EMPTY_ARRAY);
			doc = null;
			disposeMethod.invoke(schemaDocDlg, ArrayUtil.EMPTY_ARRAY);
			schemaDocDlg = null;
        }catch(Throwable e){ throw new SyreNixException(describeError(e)); }
        finally{
			// Cleanup errors are swallowed so the SyreNixException thrown from the catch block is
			// the one that propagates.
			if (doc != null){
				try{ closeDocMethod.invoke(doc, new Object[]{Boolean.TRUE}); }catch(Throwable e){}
				try{ disposeMethod.invoke(doc, ArrayUtil.EMPTY_ARRAY); }catch(Throwable e){}
			}
			if (schemaDocDlg != null){
				try{ disposeMethod.invoke(schemaDocDlg, ArrayUtil.EMPTY_ARRAY); }catch(Throwable e){}
			}
		}
	}
}
