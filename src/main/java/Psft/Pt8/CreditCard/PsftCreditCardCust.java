/*
 * Carries a cardholder's name, billing address, contact details, currency and card data as string
 * fields defaulting to empty, plus a list of offer lines.
 */
package Psft.Pt8.CreditCard;

import java.util.Vector;

class PsftCreditCardCust
{
	protected String lastName = "";
	protected String firstName = "";
	protected String billAddress1 = "";
	protected String billAddress2 = "";
	protected String billAddress3 = "";
	protected String billCity = "";
	protected String billCountry = "";
	protected String billState = "";
	protected String billZip = "";
	protected String currency = "";
	protected String ccExpMo = "";
	protected String ccExpYr = "";
	protected String ccNumber = "";
    protected String phone = "";
    protected String email = "";

	/**
	 * Raw Vector meant to hold PsftCC_OfferLine objects; getOfferLines returns this same list, so
	 * callers add to it directly.
	 */
	private Vector Offers = new Vector(); //PsftCC_OfferLine.java

    protected Vector getOfferLines()
    {
        return Offers;
    }

}
