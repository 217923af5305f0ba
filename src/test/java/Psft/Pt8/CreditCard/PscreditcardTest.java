/*
 * Runs the credit-card plug-in the way the host does. run copies name=value strings into a
 * PSJInterfaceObject's input document, calls ExecuteTransaction on a new pscreditcard and hands
 * back the output document for assertions. card puts the shared CARD fields in front of a test's
 * extras, and traced adds a trace_file config param. ParamCheckTest imports these static helpers.
 */
package Psft.Pt8.CreditCard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Psft.Pt8.Interlinks.PSBusInterlink;
import Psft.Pt8.Interlinks.PSJBIDocs;
import Psft.Pt8.Interlinks.PSJInterfaceObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, run through ExecuteTransaction as the host calls it. */
class PscreditcardTest
{
    /**
     * 4242424242424242 passes the stub gateway's Luhn check. Counted from the right, the eight 2s
     * sum to 16 and the eight 4s, each doubled to 8, sum to 64, for a total of 80. The expiry of
     * 12/2099 keeps the card unexpired.
     */
    static final String[] CARD = {"merchant=shop1", "server_host=localhost", "currency=USD", "amount=25.00",
        "ccnum=4242424242424242", "expmo=12", "expyr=2099", "fname=Ann", "lname=Lee", "addr1=1 Main St",
        "city=Springfield", "state=IL", "zip=62701", "country=US", "phone=5551234", "email=ann@example.com"};

    @TempDir
    Path dir;

    /**
     * Extras go after CARD, and the input document stores values by name, so a repeated name such
     * as amount=40.5 replaces the default.
     */
    static String[] card(String... more)
    {
        String[] fields = Arrays.copyOf(CARD, CARD.length + more.length);
        System.arraycopy(more, 0, fields, CARD.length, more.length);
        return fields;
    }

    /**
     * Each field is split at its first '=', so a value may itself contain '=', while a field
     * without one makes substring throw. Declines and errors must also return 1.
     */
    static PSJBIDocs run(PSJInterfaceObject transaction, String... fields)
    {
        for (String field : fields)
        {
            int eq = field.indexOf('=');
            transaction.GetInputDocs("").AddValue(field.substring(0, eq), field.substring(eq + 1));
        }
        PSBusInterlink plugin = new pscreditcard();
        assertEquals(1, plugin.ExecuteTransaction(transaction));
        return transaction.GetOutputDocs("");
    }

    static PSJBIDocs run(String... fields)
    {
        return run(new PSJInterfaceObject(new Properties()), fields);
    }

    static PSJInterfaceObject traced(Path trace)
    {
        Properties config = new Properties();
        config.setProperty("trace_file", trace.toString());
        return new PSJInterfaceObject(config);
    }

    @Test
    void authorizationApproved()
    {
        PSJBIDocs out = run(card("service=1"));
        assertEquals("0", out.GetValue("return_status"));
        assertEquals("Approve", out.GetValue("return_status_msg"));
        assertEquals("ICS:1 SOK", out.GetValue("ret_msg1"));
        // Six digits and AVS Y are what the stub gateway gives when both a street and a zip reach
        // it, and an authorization alone reports no bill amount.
        assertTrue(out.GetValue("ret_authcd").matches("\\d{6}"));
        assertTrue(out.GetValue("rqstid_out").length() > 0);
        assertEquals("Y", out.GetValue("ret_avs"));
        assertEquals("", out.GetValue("bill_amount"));
    }

    @Test
    void authAndBill()
    {
        PSJBIDocs out = run(card("service=2", "amount=40.5"));
        assertEquals("Approve", out.GetValue("return_status_msg"));
        assertEquals("40.50", out.GetValue("bill_amount"));
        assertTrue(out.GetValue("ret_authcd").length() > 0);
    }

    @Test
    void fraudScreenWithModifiedCriteria()
    {
        PSJInterfaceObject transaction = new PSJInterfaceObject(new Properties());
        // With the card defaults only the gift factor counts, for 20 points, which is under the
        // threshold of 50. The stub gateway grants G only for a lowercase yes, so the YES given
        // here reaches it lowercased.
        PSJBIDocs modify = transaction.GetInputDocs("").AddDoc("fraud_screen_modify");
        modify.AddValue("score_criteria_modified", "Y");
        modify.AddValue("score_category_gift", "YES");
        modify.AddValue("score_threshold", "50");
        PSJBIDocs screen = run(transaction, card("service=1", "fraud_screen=Y")).GetDoc("fraud_screen");
        assertEquals("G", screen.GetValue("score_factors"));
        assertEquals("20", screen.GetValue("score_score_result"));

        // The same transaction is run again, and AddValue replaces the threshold with 10, so the
        // score of 20 now exceeds it and the request is declined.
        modify.AddValue("score_threshold", "10");
        PSJBIDocs out = run(transaction, card("service=1", "fraud_screen=Y"));
        assertEquals("ICS:0 DSCORE", out.GetValue("ret_msg1"));
        assertEquals("Decline", out.GetValue("return_status_msg"));
    }

    @Test
    void billOfAnEarlierRequest()
    {
        String requestID = run(card("service=1")).GetValue("rqstid_out");
        // A bill on its own skips the stub gateway's card check, but it is declined unless an auth
        // request id arrives, which here comes from the earlier approval.
        PSJBIDocs out = run("service=3", "merchant=shop1", "rqstid=" + requestID, "currency=USD", "amount=25");
        assertEquals("0", out.GetValue("return_status"));
        assertEquals("25.00", out.GetValue("bill_amount"));
        assertTrue(out.GetValue("trans_ref_no").length() > 0);
    }

    @Test
    void creditByRequestIdAndByCard()
    {
        String requestID = run(card("service=2")).GetValue("rqstid_out");
        // A credit by request id skips the card check, while a credit by card is checked like an
        // authorization and takes the default 25.00.
        PSJBIDocs byRequest = run("service=4", "merchant=shop1", "rqstid=" + requestID, "currency=USD", "amount=5");
        assertEquals("Approve", byRequest.GetValue("return_status_msg"));
        assertEquals("5.00", byRequest.GetValue("credit_amount"));

        PSJBIDocs byCard = run(card("service=4"));
        assertEquals("Approve", byCard.GetValue("return_status_msg"));
        assertEquals("25.00", byCard.GetValue("credit_amount"));
    }

    @Test
    void parameterCheck()
    {
        PSJBIDocs out = run(traced(dir.resolve("trace.txt")), card("service=1", "paramchk=Y"));
        assertEquals("0", out.GetValue("return_status"));
        assertEquals("Parameter check OK", out.GetValue("ret_msg"));
        assertEquals("", out.GetValue("rqstid_out"));
    }

    @Test
    void traceOnlyRunWritesTheTraceAndSendsNothing() throws Exception
    {
        Path trace = dir.resolve("trace.txt");
        PSJBIDocs out = run(traced(trace), card("service=1", "trace=T"));
        assertEquals("-99", out.GetValue("return_status"));
        assertEquals("Trace Run Only", out.GetValue("return_status_msg"));
        assertEquals("-100", out.GetValue("ret_code"));
        String written = Files.readString(trace);
        assertTrue(written.contains("Authorization input fields:"));
        assertTrue(written.contains("return_status: -99"));
    }

    @Test
    void decryptedCardNumberIsSent() throws Exception
    {
        Path trace = dir.resolve("trace.txt");
        // The stub gateway declines a card number that contains letters, so the approval shows
        // that decrypt=Y sent a digit-only number in place of this ccnum.
        PSJBIDocs out = run(traced(trace), card("service=1", "trace=Y", "decrypt=Y", "ccnum=AAAAAAAAAAAAAAAY"));
        assertEquals("Approve", out.GetValue("return_status_msg"));
        assertTrue(Files.readString(trace).contains("last 4 digits of ccnum: 4242"));
    }

    @Test
    void configFromPropertiesFile() throws Exception
    {
        Path properties = dir.resolve("ics.properties");
        // The input's merchant is blank, and the stub gateway rejects a request without a merchant
        // id, so the approval shows that merchant_id from the file was used.
        Files.writeString(properties, "merchant_id=shop2\n");
        Properties config = new Properties();
        config.setProperty("properties_file", properties.toString());
        PSJBIDocs out = run(new PSJInterfaceObject(config), card("service=1", "merchant="));
        assertEquals("Approve", out.GetValue("return_status_msg"));

        // A properties file that cannot be read makes the gateway client fail with error id
        // CONFIG, which is reported as status -25.
        config.setProperty("properties_file", dir.resolve("missing.properties").toString());
        out = run(new PSJInterfaceObject(config), card("service=1"));
        assertEquals("-25", out.GetValue("return_status"));
        assertTrue(out.GetValue("ret_msg2").startsWith("CyberSource API ERROR: CONFIG"));
    }

    @Test
    void declineAndError()
    {
        // January 2020 is before the current month, so the stub gateway declines with
        // DCARDEXPIRED, which is reported as status 100.
        PSJBIDocs expired = run(card("service=1", "expmo=01", "expyr=2020"));
        assertEquals("100", expired.GetValue("return_status"));
        assertEquals("Decline", expired.GetValue("return_status_msg"));

        PSJBIDocs error = run(card("service=one"));
        assertEquals("-5", error.GetValue("return_status"));
        assertEquals("Numeric service type required", error.GetValue("return_status_msg"));
    }
}
