package com.syrenix.api.generator;

/**
 * Progress indicator interface, for use in GOM generation.
 *
 */

public interface ProgressIndicator
{
    // indicator configuration:
    
    public void setTotal (int p_total); // to enable percentage mode

    // indicator actions:
    
    public void start ();
    
    /**
     * A null message is allowed. ConsoleProgressIndicator stores it but prints nothing.
     */
    public void setMessage (String p_msg);
    public String getMessage ();
    
    public void setProgress (int p_step); // new progress step

    // indicator state:

    public boolean isCancelled ();
    public boolean isEnabled ();
    public boolean isFinished ();
}
