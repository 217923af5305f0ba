/*
 * Holds one offer line's amount and quantity plus optional fraud-screening settings, as plain
 * fields with empty or zero defaults.
 */
package Psft.Pt8.CreditCard;

class PsftCC_OfferLine 
{
    /**
     * Kept as text; custParamCheck parses the first line's amount as a double.
     */
    protected String amount = "";
    protected int quantity = 0;

    protected boolean runFraudScreen = false;
    protected String scoreCategoryGift = "";
    protected String scoreCategoryLongterm = "";
    protected String scoreCategoryTime = "";
    protected String scoreHostHedge = "";
    protected String scoreThreshold = "";
    protected String scoreTimeHedge = "";
    protected String scoreVelocityHedge = "";

}
