package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GOMContext;

import java.lang.reflect.InvocationTargetException;

/**
 * A connection to a running XMLSpy through one of its Java APIs. The subclasses reach the API by
 * reflection; app is the XMLSpy application object while connected.
 */
abstract class SpyConnector {

    protected Object app = null;
    protected SpyKit kit = null;

    protected abstract int apiVersion();

    protected abstract boolean launch(GOMContext context, boolean visible) throws SyreNixException;

    protected abstract void quit();

    protected abstract void release();

    protected abstract void generateDocumentation(String xsdPath, String outPath) throws SyreNixException;

    /**
     * Launches XMLSpy for the given kit, or only changes its visibility when it is running.
     */
    final boolean launch(SpyKit kit, GOMContext context, boolean visible) throws SyreNixException {
        this.kit = kit;
        return launch(context, visible);
    }

    final boolean isActive() {
        return app != null;
    }

    /**
     * Drops the connection when the JVM exits; XMLSpy itself keeps running.
     */
    final void close() {
        release();
    }

    /**
     * The message of an error from the API; a reflective call reports the error of the method
     * called.
     */
    static String describeError(Throwable e) {
        if (e instanceof InvocationTargetException && e.getCause() != null)
            e = e.getCause();
        String msg = e.getMessage();
        return (msg != null && msg.length() > 0) ? e.getClass().getName() + ": " + msg : e.toString();
    }
}
