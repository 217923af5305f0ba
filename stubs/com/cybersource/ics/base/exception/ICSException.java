// Stand-in for the card gateway's ICS client library: the error its client throws.
package com.cybersource.ics.base.exception;

public class ICSException extends Exception
{
    private final String id;

    public ICSException(String id, String message)
    {
        super(message);
        this.id = id;
    }

    public String getID()
    {
        return id;
    }
}
