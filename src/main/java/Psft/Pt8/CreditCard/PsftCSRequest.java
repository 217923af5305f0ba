/*
 * Extends the customer record with merchant, request, certificate and proxy settings for a
 * card-processing request. setSuperFields copies customer fields from another record and appends
 * its offer lines. custParamCheck then validates fields according to serviceType, plus the first
 * offer line's amount and the currency, and returns a message and code pair. At least one offer
 * line must be present before custParamCheck runs.
 */
package Psft.Pt8.CreditCard;

import java.net.URL;

class PsftCSRequest extends PsftCreditCardCust
{
	protected String icsApplications = "";
	protected String merchantID = "";
	protected String merchantRefNumber = "";
    protected String merchant_descriptor = "";
    protected String merchant_descriptor_contact = "";
	protected String requestID = "";
	protected String auth_code = "";
	protected String auth_type = "";
	protected String billRequestID = "";
    protected String ignoreAVS = "";
    protected boolean decrypt = false;
    /**
     * Selects the checks in custParamCheck: 3 needs requestID, and 1, 2 and 4 need customer fields
     * (4 only when billRequestID is empty). Other values skip the customer checks.
     */
    protected int serviceType = 0;

    //certificates and urls
    protected String privateKeyFile = "";
    protected String myCertFile = "";
    protected String serverCertFile = "";
    protected URL serverURL = null;
    protected String certServerID = "";

    // Connection Proxy Info
    protected boolean useProxy = false;
    protected String proxyType = "";
    protected String proxyHost = "";
    protected String proxyPort = "";
    protected String proxyUserName = "";
    protected String proxyPassword = "";
    
    /**
     * Copies string references field by field; offer lines are appended rather than replaced, so
     * calling this twice duplicates them.
     */
    protected void setSuperFields(PsftCreditCardCust custObj)
    {
        this.lastName = custObj.lastName;
        this.firstName = custObj.firstName;
        this.billAddress1 = custObj.billAddress1;
        this.billAddress2 = custObj.billAddress2;
        this.billAddress3 = custObj.billAddress3;
        this.billCity = custObj.billCity;
        this.billCountry = custObj.billCountry;
        this.billState = custObj.billState;
        this.billZip = custObj.billZip;
        this.currency = custObj.currency;
        this.ccExpMo = custObj.ccExpMo;
        this.ccExpYr = custObj.ccExpYr;
        this.ccNumber = custObj.ccNumber;
        this.phone = custObj.phone;
        this.email = custObj.email;
        this.getOfferLines().addAll(custObj.getOfferLines());
    }

    protected String[] custParamCheck()
    {
        // Each failing check overwrites errorCode and errorMessage, so only the last failure in
        // check order is reported; for example an empty phone together with an empty country
        // yields -21.
        int errorCode = 0;
        String errorMessage = "Parameter check OK";
        // Set to 0 only for a credit that names a billRequestID, which skips the customer field
        // checks below.
        int requiredParamsOK = 1;
        String returnResponse[] = new String[2];
        
        // Check the customer param fields
        switch (this.serviceType)
        {
            case 3 :
                if (serviceType == 3 &&
                requestID.length() == 0)
                {
                    errorCode = -15;
                    errorMessage = "Request ID required for bill transaction";
                }
                break;
            case 1 :
            case 2 :
            case 4 :
                if (serviceType == 4)
                {
                    // Without billRequestID, a credit needs billAddress1 and then goes through the
                    // full customer checks below.
                    if (billRequestID.length() == 0)
                    {
                        requiredParamsOK = 1;
                        if (billAddress1.length() == 0)
                        {
                            //customer addr1 is required for this
                            errorCode = -15;
                            errorMessage = "Request ID required for credit transaction when customer billing info is not provided";
                        }
                    }
                    else
                    {
                        // a credit against an existing request needs no customer fields
                        requiredParamsOK = 0;
                    }
                }
                else
                {
                    requiredParamsOK = 1;
                    if (billAddress1.length() == 0)
                    {
                        //customer address1 is required for this
                        errorCode = -15;
                        errorMessage = "Customer address1 required";
                    }
                }
    
                // Checks run in a fixed order and a later failure replaces an earlier one; for
                // example a 30-character card number with an empty zip, all else valid, reports
                // -19.
                if (requiredParamsOK != 0)
                {
                    if (ccNumber.length() > 24)
                    {
                        errorCode = -6;
                        errorMessage = "Credit card number > 24 chars";
                    }
                    
                    if (phone.length() > 24)
                    {
                        errorCode = -7;
                        errorMessage = "Customer phone number > 24 chars";
                    }
                    
                    if (phone.length() == 0)
                    {
                        errorCode = -17;
                        errorMessage = "Customer phone number is required";
                    }
                    
                    if (billState.length() > 6)
                    {
                        errorCode = -8;
                        errorMessage = "Customer State field > 6 chars";
                    }
                
                    if (billZip.length() > 12)
                    {
                        errorCode = -9;
                        errorMessage = "Customer zip code > 12 chars";
                    }
                    if (billZip.length() == 0)
                    {
                        errorCode = -19;
                        errorMessage = "Customer zip code is required";
                    }
                    if (this.email.length() == 0)
                    {
                        errorCode = -18;
                        errorMessage = "Customer email address is required";
                    }
                    if (this.billCity.length() == 0)
                    {
                        errorCode = -20;
                        errorMessage = "Customer city is required";
                    }
                    
                    if (this.billCountry.length() == 0)
                    {
                        errorCode = -21;
                        errorMessage = "Customer bill-to country is required";
                    }
                    
                }
                break;
            default :
                break;
        } // switch
        
		//Check Amount
		String amount = "";
        // firstElement throws NoSuchElementException when no offer line exists; only the first
        // line's amount is validated.
        amount = ((PsftCC_OfferLine)this.getOfferLines().firstElement()).amount;
		double amt = 0;
		try
		{
			amt = Double.parseDouble(amount);
		}
		catch (NumberFormatException ne)
		{
			errorCode = -10;
			errorMessage = "Amount must be a number: " + ne.toString();
		}
		
		// Skipped after a parse failure, since amt is still 0 there; values like "0" or "-5.00"
		// parse but fail here with -10.
		if (errorCode != -10 && amt <= 0)
		{
			errorCode = -10;
			errorMessage = "Amount must be greater than zero";
		}

        // Checked last, so a missing currency overrides every earlier error with -16.
        if (this.currency.length() == 0)
        {
            errorCode = -16;
            errorMessage = "Currency type is required";
        }

        //return [errorMessage, errorCode]
        returnResponse[1] = errorCode + "";
        returnResponse[0] = errorMessage;
		return returnResponse;
    }
    
}
