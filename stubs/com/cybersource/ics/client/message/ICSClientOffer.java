// Stand-in for the card gateway's ICS client library: one offer line of a request, its values
// kept under field names.
package com.cybersource.ics.client.message;

import java.util.Hashtable;

public class ICSClientOffer
{
    private final Hashtable<String, String> fields = new Hashtable<String, String>();

    public String getField(String name)
    {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public void setAmount(String amount) { fields.put("amount", amount); }
    public void setQuantity(int quantity) { fields.put("quantity", "" + quantity); }
    public void setScoreCategoryGift(String value) { fields.put("score_category_gift", value); }
    public void setScoreCategoryLongTerm(String value) { fields.put("score_category_longterm", value); }
    public void setScoreCategoryTime(String value) { fields.put("score_category_time", value); }
    public void setScoreHostHedge(String value) { fields.put("score_host_hedge", value); }
    public void setThreshold(String value) { fields.put("score_threshold", value); }
    public void setScoreTimeHedge(String value) { fields.put("score_time_hedge", value); }
    public void setScoreVelocityHedge(String value) { fields.put("score_velocity_hedge", value); }
}
