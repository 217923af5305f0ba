/*
 * Writes a plain-text trace log to a file through a PrintWriter. The one-argument constructor
 * opens the file and truncates it, while setWriter appends to it and first writes a dated
 * separator banner. The traceOn flag is only stored and reported: print and println write whatever
 * its value, and close releases the file.
 */
package Psft.Pt8.CreditCard;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

class PsftCCTraceWriter 
{
    private PrintWriter out = null;
    private boolean traceOn = false;

    PsftCCTraceWriter(String fname)
    throws IOException
    {
        out = new PrintWriter(new FileWriter(fname));
    }

    /**
     * Leaves out null, so setWriter must run before any print, println or close.
     */
    PsftCCTraceWriter(){}

    protected void setWriter(String fname)
    throws IOException
    {
        out = new PrintWriter(new FileWriter(fname, true));
        String formattedDate =
        DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.MEDIUM,
        Locale.getDefault()).format(new Date());
        out.println("");
        out.println("*******************************");
        out.println("New transaction: " + formattedDate);
        out.println("*******************************");
    }
    
    protected boolean isTraceOn()
    {
        return this.traceOn;
    }
    
    protected void setTraceOn(boolean traceOn)
    {
        this.traceOn = traceOn;
    }
    
    protected void println(String lineToPrint)
    {
        out.println(lineToPrint);
    }

    protected void print(String lineToPrint)
    {
        out.print(lineToPrint);
    }
    
    protected void close()
    {
        out.close();
    }

}
