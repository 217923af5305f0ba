/*
 * Checks which status the plug-in's parameter check reports when paramchk=Y. Each test fills a
 * traced transaction through the static helpers of PscreditcardTest, then reads return_status and
 * the messages from the output document. One test instead calls the check directly on a request
 * built from a customer object.
 */
package Psft.Pt8.CreditCard;

import static Psft.Pt8.CreditCard.PscreditcardTest.card;
import static Psft.Pt8.CreditCard.PscreditcardTest.run;
import static Psft.Pt8.CreditCard.PscreditcardTest.traced;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Psft.Pt8.Interlinks.PSJBIDocs;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the request check, through ExecuteTransaction with paramchk=Y and on a copied customer. */
class ParamCheckTest
{
    @TempDir
    Path dir;

    private PSJBIDocs check(String... fields)
    {
        return run(traced(dir.resolve("trace.txt")), fields);
    }

    @Test
    void creditByRequestIdNeedsNoCustomerFields()
    {
        // No card, name or address fields are given, and the check still passes.
        PSJBIDocs out = check("paramchk=Y", "service=4", "rqstid=1797053637312001", "currency=USD", "amount=5");
        assertEquals("0", out.GetValue("return_status"));
    }

    @Test
    void amountMustBeAPositiveNumber()
    {
        // Zero and a non-numeric amount share status -10, and only the message tells them apart.
        PSJBIDocs zero = check(card("paramchk=Y", "service=1", "amount=0"));
        assertEquals("-10", zero.GetValue("return_status"));
        assertEquals("Amount must be greater than zero", zero.GetValue("ret_msg"));

        PSJBIDocs text = check(card("paramchk=Y", "service=1", "amount=ten"));
        assertEquals("-10", text.GetValue("return_status"));
        assertTrue(text.GetValue("ret_msg").startsWith("Amount must be a number"));
    }

    @Test
    void lastFailingRuleWins()
    {
        // Two rules fail here, since phone and country are both blank, but only one status, -21,
        // is reported.
        PSJBIDocs out = check(card("paramchk=Y", "service=2", "phone=", "country="));
        assertEquals("-21", out.GetValue("return_status"));
        assertEquals("Parameter Check Failed", out.GetValue("return_status_msg"));
    }

    @Test
    void missingCurrencyOverridesTheRest()
    {
        // On its own, amount=0 gives -10, as in the test above; with currency also blank, the
        // status is -16 instead.
        PSJBIDocs out = check(card("paramchk=Y", "service=1", "country=", "amount=0", "currency="));
        assertEquals("-16", out.GetValue("return_status"));
    }

    @Test
    void customerCopiedIntoTheRequestPassesTheCheck()
    {
        // setSuperFields copies the customer, with its one offer line, into the request.
        // custParamCheck returns an array whose second element is the status, so the check runs
        // here without any interface object.
        PsftCreditCardCust cust = new PsftCreditCardCust();
        cust.billAddress1 = "1 Main St";
        cust.billCity = "Springfield";
        cust.billZip = "62701";
        cust.billCountry = "US";
        cust.phone = "5551234";
        cust.email = "ann@example.com";
        cust.currency = "USD";
        PsftCC_OfferLine line = new PsftCC_OfferLine();
        line.amount = "25";
        cust.getOfferLines().addElement(line);
        PsftCSRequest request = new PsftCSRequest();
        request.serviceType = 1;
        request.setSuperFields(cust);
        assertEquals("0", request.custParamCheck()[1]);
    }

    @Test
    void billNeedsARequestId()
    {
        PSJBIDocs out = check("paramchk=Y", "service=3", "currency=USD", "amount=5");
        assertEquals("-15", out.GetValue("return_status"));
    }
}
