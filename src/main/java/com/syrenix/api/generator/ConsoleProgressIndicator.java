/*
 * Reports generation progress as lines on standard output. setTotal sets the step count and clears
 * the state, setMessage prints each non-null message at once, and setProgress turns a step into a
 * percentage that reportProgress prints at most once every ten seconds. It never reports itself as
 * cancelled or finished.
 */
package com.syrenix.api.generator;

/**
 * Simple utility for reporting the progress in a line oriented mode.
 *
 */

public class ConsoleProgressIndicator implements ProgressIndicator
{
    private int total;
    private String message;
    private long lastReportTime;

    public ConsoleProgressIndicator ()
    {
    }

    public void setTotal (int p_total)
    {
        total = p_total;
        message = null;
        lastReportTime = 0L;
    }

    public void start ()
    {
        // no action here
    }

    public void setMessage (String p_msg)
    {
        message = p_msg;

        if (message != null) printMessage (message);
    }

    public String getMessage ()
    {
        return message;
    }

    public void setProgress (int p_step)
    {
        // setTotal must first be called with a non-zero total, or the integer division throws
        // ArithmeticException; for example, step 3 of 8 gives 300 / 8 = 37.
        reportProgress (p_step * 100 / total);
    }

    public boolean isCancelled ()
    {
        return false;
    }

    public boolean isEnabled ()
    {
        return true;
    }

    public boolean isFinished ()
    {
        return false;
    }

    protected void reportProgress (int p_prcnt)
    {
        long curr;

        curr = System.currentTimeMillis ();

        // Calls made within 10000 ms of the last report are dropped, and because setTotal resets
        // lastReportTime to 0, the first call after it always gets through.
        if (curr - lastReportTime < 10000L) return;

        if (p_prcnt > 0)
        {
            StringBuffer msg = new StringBuffer ();

            msg.append (String.valueOf (p_prcnt));
            msg.append ("% done");

            printMessage (msg.toString ());
        }
        
        // The timestamp is set even when 0% was not printed, so a 0% call also starts a new
        // ten-second quiet window.
        lastReportTime = System.currentTimeMillis ();
    }

    protected void printMessage (String p_msg)
    {
        System.out.println (p_msg);
    }
}
