// Stand-in for the card gateway's ICS client library: the gateway's reply to one request.
package com.cybersource.ics.base.message;

import java.util.Hashtable;

public class ICSReply
{
    private final int replyCode;
    private final Hashtable fields;

    public ICSReply(int replyCode, Hashtable fields)
    {
        this.replyCode = replyCode;
        this.fields = fields;
    }

    /** 1 approved, 0 declined, -1 system error. */
    public int getReplyCode()
    {
        return replyCode;
    }

    public Hashtable getHashtable()
    {
        return fields;
    }

    public String getErrorMessage()
    {
        return (String) fields.get("ics_rmsg");
    }
}
