// Stand-in for the card gateway's ICS client library: a request, its values kept under field
// names, with the applications it asks for and its offer lines.
package com.cybersource.ics.client.message;

import com.cybersource.ics.client.ICSClient;

import java.util.Hashtable;
import java.util.Vector;

public class ICSClientRequest
{
    private final Hashtable<String, String> fields = new Hashtable<String, String>();
    private final Vector<String> applications = new Vector<String>();
    private final Vector<ICSClientOffer> offers = new Vector<ICSClientOffer>();

    public ICSClientRequest(ICSClient client)
    {
    }

    public String getField(String name)
    {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public Vector<String> getApplications()
    {
        return applications;
    }

    public Vector<ICSClientOffer> getOffers()
    {
        return offers;
    }

    public void setField(String name, String value)
    {
        fields.put(name, value == null ? "" : value);
    }

    /** Takes one application or several, comma-separated ("ics_auth, ics_bill"). */
    public void addApplication(String names)
    {
        for (String name : names.split(","))
            if (name.trim().length() > 0)
                applications.add(name.trim());
    }

    public void addOffer(ICSClientOffer offer) { offers.add(offer); }

    public void setMerchantID(String value) { setField("merchant_id", value); }
    public void setMerchantRefNo(String value) { setField("merchant_ref_number", value); }
    public void setAuthRequestId(String value) { setField("auth_request_id", value); }
    public void setBillRequestId(String value) { setField("bill_request_id", value); }
    public void setCurrency(String value) { setField("currency", value); }
    public void setCustomerFirstName(String value) { setField("customer_firstname", value); }
    public void setCustomerLastName(String value) { setField("customer_lastname", value); }
    public void setCustomerEmailAddress(String value) { setField("customer_email", value); }
    public void setCustomerPhone(String value) { setField("customer_phone", value); }
    public void setBillAddress1(String value) { setField("bill_address1", value); }
    public void setBillAddress2(String value) { setField("bill_address2", value); }
    public void setBillAddress3(String value) { setField("bill_address3", value); }
    public void setBillCity(String value) { setField("bill_city", value); }
    public void setBillState(String value) { setField("bill_state", value); }
    public void setBillZip(String value) { setField("bill_zip", value); }
    public void setBillCountry(String value) { setField("bill_country", value); }
    public void setCustomerCreditCardNumber(String value) { setField("customer_cc_number", value); }
    public void setCustomerCreditCardExpirationMonth(String value) { setField("customer_cc_expmo", value); }
    public void setCustomerCreditCardExpirationYear(String value) { setField("customer_cc_expyr", value); }
    public void setHTTPProxyUsername(String value) { setField("http_proxy_username", value); }
    public void setHTTPProxyPassword(String value) { setField("http_proxy_password", value); }
}
