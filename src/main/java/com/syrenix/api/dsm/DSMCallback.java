package com.syrenix.api.dsm;

/**
 * Optional plugin of a DSM provider into the DSM driver processing (see DSMConfig.getCallback).
 */
public interface DSMCallback {
}
