// Stand-in for the card gateway's ICS client library and the gateway behind it: send works the
// reply out of the request itself, with no network, and approves or declines it by the card
// gateway's rules as the plug-in relies on them.
package com.cybersource.ics.client;

import com.cybersource.ics.base.exception.ICSException;
import com.cybersource.ics.base.message.ICSReply;
import com.cybersource.ics.client.message.ICSClientOffer;
import com.cybersource.ics.client.message.ICSClientRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class ICSClient
{
    private static final List<String> APPLICATIONS = Arrays.asList("ics_auth", "ics_bill", "ics_credit", "ics_score");
    /**
     * Request ids here come from a counter seeded from the clock at class load and advanced once
     * per approval; they are not ids issued by the gateway.
     */
    private static final AtomicLong lastRequestID = new AtomicLong(System.currentTimeMillis() * 1000);
    private static final Random random = new Random();

    private String merchantID = "";

    /**
     * Only the merchant id is kept here. The key and certificate files, the certificate server id
     * and the server URL are ignored, whereas the real client uses them to connect to the gateway.
     */
    public ICSClient(String merchantID, String privateKeyFile, String myCertFile, String certServerID,
        String serverCertFile, URL serverURL)
    {
        this.merchantID = merchantID;
    }

    /** Reads the merchant id (merchant_id) from a properties file. */
    public ICSClient(String propertiesFile) throws ICSException
    {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new ICSException("CONFIG", "cannot read " + propertiesFile + ": " + e.getMessage());
        }
        merchantID = properties.getProperty("merchant_id", "").trim();
    }

    public String getMerchantID()
    {
        return merchantID;
    }

    public ICSReply send(ICSClientRequest request)
    {
        List<String> apps = request.getApplications();
        if (request.getField("merchant_id").length() == 0)
            return reply(-1, "ESYSTEM", "No merchant id");
        if (apps.isEmpty() || !APPLICATIONS.containsAll(apps))
            return reply(-1, "ESYSTEM", "Unknown application: " + apps);

        boolean auth = apps.contains("ics_auth");
        boolean bill = apps.contains("ics_bill");
        if (auth || (apps.contains("ics_credit") && request.getField("bill_request_id").length() == 0))
        {
            String decline = checkCard(request);
            if (decline != null)
                return reply(0, decline, "Card declined: " + decline);
        }
        if (bill && !auth && request.getField("auth_request_id").length() == 0)
            return reply(0, "DMISSINGFIELD", "Missing field: auth_request_id");

        double amount = 0;
        try
        {
            for (ICSClientOffer offer : request.getOffers())
            {
                double offerAmount = Double.parseDouble(offer.getField("amount"));
                if (!(offerAmount > 0))
                    throw new NumberFormatException("not positive");
                String quantity = offer.getField("quantity");
                amount += offerAmount * (quantity.length() == 0 ? 1 : Integer.parseInt(quantity));
            }
        }
        catch (NumberFormatException e)
        {
            amount = 0;
        }
        if (amount <= 0)
            return reply(0, "DINVALIDDATA", "Invalid data: amount must be a positive number");
        String total = String.format("%.2f", amount);

        ICSReply approved = reply(1, "SOK", "Request was processed successfully.");
        Hashtable fields = approved.getHashtable();
        if (apps.contains("ics_score"))
        {
            ICSClientOffer offer = request.getOffers().firstElement();
            // The fraud score here is fixed points for three factors, not the gateway's own
            // scoring: an amount over 1000, an e-mail without an '@' past its first character, and
            // a gift category of lowercase yes. For example, 25.00 with a valid e-mail and gift
            // yes scores 20.
            int severity = request.getField("customer_email").indexOf('@') > 0 ? 1 : 5;
            int score = 0;
            String factors = "";
            if (amount > 1000)
            {
                score += 40;
                factors += "A"; // large amount
            }
            if (severity > 1)
            {
                score += 30;
                factors += "E"; // no usable e-mail host
            }
            if (offer.getField("score_category_gift").equals("yes"))
            {
                score += 20;
                factors += "G"; // goods bought as a gift
            }
            String threshold = offer.getField("score_threshold").trim();
            try
            {
                if (threshold.length() > 0 && score > Integer.parseInt(threshold))
                    return reply(0, "DSCORE", "Score " + score + " exceeds threshold " + threshold);
            }
            catch (NumberFormatException e)
            {
                return reply(0, "DINVALIDDATA", "Invalid data: score_threshold");
            }
            applicationReply(fields, "score");
            fields.put("score_factors", factors);
            fields.put("score_host_severity", "" + severity);
            fields.put("score_score_result", "" + score);
            fields.put("score_time_local", new SimpleDateFormat("HH:mm:ss").format(new Date()));
        }
        if (auth)
        {
            String street = request.getField("bill_address1");
            String zip = request.getField("bill_zip");
            applicationReply(fields, "auth");
            // The auth code, AVS letter and reference numbers are made up locally. The AVS letter
            // depends only on whether street and zip are blank, not on checking them against the
            // card.
            fields.put("auth_auth_code", String.format("%06d", random.nextInt(1000000)));
            fields.put("auth_auth_avs", street.length() > 0 ? (zip.length() > 0 ? "Y" : "A") : (zip.length() > 0 ? "Z" : "N"));
            fields.put("auth_auth_time", gatewayTime());
            fields.put("auth_auth_response", "00");
            fields.put("auth_trans_ref_no", transRefNo());
        }
        if (bill)
        {
            applicationReply(fields, "bill");
            fields.put("bill_bill_amount", total);
            fields.put("bill_bill_request_time", gatewayTime());
            fields.put("bill_trans_ref_no", transRefNo());
        }
        if (apps.contains("ics_credit"))
        {
            applicationReply(fields, "credit");
            fields.put("credit_credit_amount", total);
            fields.put("credit_credit_request_time", gatewayTime());
            fields.put("credit_trans_ref_no", transRefNo());
        }
        return approved;
    }

    /** Returns the decline flag for the request's card, or null when the card is good. */
    private static String checkCard(ICSClientRequest request)
    {
        String number = request.getField("customer_cc_number").trim();
        String month = request.getField("customer_cc_expmo").trim();
        String year = request.getField("customer_cc_expyr").trim();
        if (number.length() == 0 || month.length() == 0 || year.length() == 0)
            return "DMISSINGFIELD";
        int sum = 0;
        for (int i = 0; i < number.length(); i++)
        {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9)
                return "DINVALIDCARD";
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        if (sum % 10 != 0)
            return "DINVALIDCARD";
        try
        {
            int expMonth = Integer.parseInt(month);
            int expYear = Integer.parseInt(year);
            if (expYear < 100)
                expYear += 2000;
            if (expMonth < 1 || expMonth > 12)
                return "DINVALIDDATA";
            Calendar now = Calendar.getInstance();
            if (expYear * 12 + expMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
                return "DCARDEXPIRED";
        }
        catch (NumberFormatException e)
        {
            return "DINVALIDDATA";
        }
        return null;
    }

    private static ICSReply reply(int code, String flag, String message)
    {
        Hashtable fields = new Hashtable();
        fields.put("ics_rcode", "" + code);
        fields.put("ics_rflag", flag);
        fields.put("ics_rmsg", message);
        if (code == 1)
            fields.put("request_id", "" + lastRequestID.incrementAndGet());
        return new ICSReply(code, fields);
    }

    private static void applicationReply(Hashtable fields, String application)
    {
        fields.put(application + "_rcode", "1");
        fields.put(application + "_rflag", "SOK");
        fields.put(application + "_rmsg", "Request was processed successfully.");
    }

    private static String gatewayTime()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String transRefNo()
    {
        return String.format("%010d", (long) random.nextInt(Integer.MAX_VALUE));
    }
}
