package Psft.Pt8.CreditCard;

import Psft.Pt8.Interlinks.PSBusInterlink;
import Psft.Pt8.Interlinks.PSJBIDocs;
import Psft.Pt8.Interlinks.PSJInterfaceObject;
import Psft.Pt8.Interlinks.PSJVarInfo;

import com.cybersource.ics.base.exception.ICSException;
import com.cybersource.ics.base.message.ICSReply;
import com.cybersource.ics.client.ICSClient;
import com.cybersource.ics.client.message.ICSClientOffer;
import com.cybersource.ics.client.message.ICSClientRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Credit card interlink. ExecuteTransaction reads one PeopleSoft request, sends it through
 * ICSClient and writes the reply into the output documents. Per-call state lives in instance
 * fields, so an instance handles one transaction at a time.
 */
public class pscreditcard implements PSBusInterlink {

	public String GetVersion()
	{
		return "1.20.00";
	}
    public boolean IsVersionCompatible()
	{
	  return true;
	}
	/**
	 * ExecuteTransaction writes all output in one piece, so there is never a further chunk.
	 */
	public boolean FetchNextChunk(PSJInterfaceObject inObj) {
		  return false;
	}

 // Public properties:
  private String propFilePath = "";
  int psftRtnCd = -1; //Return code to be passed back to PeopleSoft
  String rtnMsg = ""; //An error message (if necessary)
  int retCode = -100; //The return code from the ICSClient
  String retFlag = ""; //The return flag from the ICSClient
  String rtnStatMsg = ""; //Description of report code for PeopleSoft
 
  //Private variables
  private PsftCC_OfferLine CSRLine = null;
  private PsftCSRequest CSR = null;
  private PSJBIDocs DocsIn = null;
  private PSJBIDocs docsOut = null;
  private PSJBIDocs FraudDoc = null;
  private PsftCCTraceWriter traceOut = null;
  private String strTraceIn = "";
  private String paramCheck = "";

  /**
   * Collects configuration and input, runs the service unless an input error was recorded, and
   * then writes the message and status fields.
   */
  public int ExecuteTransaction(PSJInterfaceObject inObj)
  {

    int serviceType = 0;
    String traceP = ""; // Complete path for trace file

    try
    {
      DocsIn = inObj.GetInputDocs("");
      DocsIn.ResetCursor();
      strTraceIn = DocsIn.GetValue("trace").trim();
      paramCheck = DocsIn.GetValue("paramchk").trim();
      psftRtnCd = -1;
      traceOut = new PsftCCTraceWriter(); //setup for trace file writing facility
      CSR = new PsftCSRequest(); //setup CyberSource request instance

      /* 
         Input Collection
               a. Config file parameters (facilitator's fixed parameters): 
               */
               int paramCount = inObj.GetConfigParamCount();
               for (int i=0; i < paramCount; i++)
               {
                 PSJVarInfo vInfo = inObj.GetConfigParam(i); //All configuration variables
                 String paramName = vInfo.strName();
                 if (paramName.equals("properties_file"))
                 {
                   propFilePath = vInfo.strDefault().trim();
                 } else if (paramName.equals("trace_file")) {
                   traceP = vInfo.strDefault().trim();
                 }
                 //addendum for crypto
                 if (paramName.equals("privateKeyFile"))
                 {
                   CSR.privateKeyFile = vInfo.strDefault().trim();
                 }
                 if (paramName.equals("myCertFile"))
                   CSR.myCertFile = vInfo.strDefault();
                 if (paramName.equals("serverCertFile"))
                   CSR.serverCertFile = vInfo.strDefault();
                 if (paramName.equals("certServerID"))
                   CSR.certServerID = vInfo.strDefault();
                 if (paramName.equals("useProxyServer"))
                 {
                   // Only "HTTP" or "SOCKS", in any case, select a proxy type. Any other value
                   // leaves proxyType as it was.
                   if (vInfo.strDefault().equalsIgnoreCase("HTTP"))
                   {
                     CSR.proxyType = "HTTP";
                   } else if (vInfo.strDefault().equalsIgnoreCase("SOCKS")) {
                     CSR.proxyType = "SOCKS";
                   }
                   if (CSR.proxyType.length() > 0)
                   {
                     CSR.useProxy = true;
                   }
                 }
                 // Blank proxy values are skipped, so they never overwrite a value already set.
                 if (paramName.equals("proxyPort") && vInfo.strDefault().trim().length() > 0)
                   CSR.proxyPort = vInfo.strDefault().trim();
                 if (paramName.equals("proxyHost") && vInfo.strDefault().trim().length() > 0)
                   CSR.proxyHost = vInfo.strDefault().trim();
                 if (paramName.equals("proxyUserName") && vInfo.strDefault().trim().length() > 0)
                   CSR.proxyUserName = vInfo.strDefault();
                 if (paramName.equals("proxyPassword") && vInfo.strDefault().trim().length() > 0)
                   CSR.proxyPassword = vInfo.strDefault();
               }

      //End config file variables collection section

      /*
          b. Input data from PSOL:
               These come in as a set of fixed-named fields in the payload.
               */
               if ((strTraceIn.length() > 0 && !strTraceIn.equalsIgnoreCase("N")) || paramCheck.equalsIgnoreCase("Y"))
               {
                 if (traceP.length() == 0)
                   traceP = "c:\\temp\\crcard.txt";
               } else if (strTraceIn.equalsIgnoreCase("N")) {
                 traceP = "";
               }
               if (traceP.length() > 0)
               {
                 traceOut.setWriter(traceP);
                 traceOut.setTraceOn(true);
               }
               String serviceIn = DocsIn.GetValue("service").trim();
               // The service type is parsed after the trace writer is set up, so a non-numeric
               // value still shows in the trace. The parse comes before the merchant and URL
               // reads, so those are skipped when it fails.
               serviceType = Integer.parseInt(serviceIn); //If invalid, this will just get caught and return an error below, no need to throw exception
               // With no properties_file, the merchant ID and server URL come from the input. With
               // one, doCCTrans builds the client from that file and takes the merchant ID from
               // it, and these input fields go unused.
               if (propFilePath.length() == 0)
               {
                 CSR.merchantID = DocsIn.GetValue("merchant").trim();
                 CSR.serverURL = new URL("http://"+DocsIn.GetValue("server_host").trim()); //Will throw an exception if this isn't a valid URL
                 //addendum for crypto
                 if (CSR.privateKeyFile.length() == 0) //Then we assume no other crypto parameters were set
                 {
                   // These defaults apply only when privateKeyFile was not configured, and they
                   // are named after the merchant: merchant "m1" gives c:/opt/ics/keys/m1.pvt and
                   // m1.crt.
                   CSR.privateKeyFile = "c:/opt/ics/keys/" + CSR.merchantID + ".pvt";
                   CSR.myCertFile = "c:/opt/ics/keys/" + CSR.merchantID + ".crt";
                   CSR.serverCertFile = "c:/opt/ics/keys/CyberSource_SJC_US.crt";
                   CSR.certServerID = "CyberSource_SJC_US";
                 }
               } 
               //Proxy settings are applied through the system properties
               if (CSR.useProxy)
               {
                 // System properties are JVM-wide, so these proxy settings stay in effect for
                 // later connections in the same JVM, not just this transaction.
                 if (CSR.proxyType.equals("HTTP"))
                 {
                   System.getProperties().put("proxySet", "true");
                   System.getProperties().put("proxyHost", CSR.proxyHost);
                   System.getProperties().put("proxyPort", CSR.proxyPort);
                 }
                 if (CSR.proxyType.equals("SOCKS"))
                 {
                   System.getProperties().put("proxySet", "true");
                   System.getProperties().put("socksProxyHost", CSR.proxyHost);
                   System.getProperties().put("socksProxyPort", CSR.proxyPort);
                 }
               }

      //end input collection section

    } catch (NumberFormatException e) {
      rtnMsg = "Numeric service type required";
      rtnStatMsg = "Numeric service type required";
      psftRtnCd = -5;
    } catch (MalformedURLException e) {
      // MalformedURLException is a subclass of IOException, so this handler must stay ahead of the
      // IOException one. Otherwise a bad server host would be reported as a trace file error.
      rtnMsg = e.getMessage();
      rtnStatMsg = "Server host is not a valid URL";
      psftRtnCd = -3;
    } catch (IOException e) {
      rtnMsg = e.getMessage();
      rtnStatMsg = "Error with trace file path";
      psftRtnCd = -3;
    } catch (Exception e) {
      rtnMsg = e.getMessage();
      rtnStatMsg = e.getMessage();
      psftRtnCd = -95;
    } finally {
      // Every code that can be set before this point (-1, -3, -5, -95) is above -99, so this
      // output section runs for all of them. Input errors are reported through the status fields,
      // not by skipping output.
      if (psftRtnCd > -99)
      {
        /*===============================================================================
        Inform PeopleSoft fields, make sure this section is always executed, even if
        an error occurs above
        ===============================================================================*/
        // add output...
        docsOut = inObj.GetOutputDocs("");
        // Clearing must happen before doCCTrans, because the reply readers add their fields to
        // docsOut during that call. The message and status values below are appended after them.
        docsOut.Clear();
                /*
                When adding any new services to this section, simply add a case and specify the number
                associated with the service in your methods (e.g. getBillOnlyFields())
                */
                if (psftRtnCd >= -1) //Don't do actual transaction below if there has been an error above
                {
                  // Only -1 gets here, meaning input collection recorded no error. A failed parse
                  // leaves serviceType at 0, but its -5 has already blocked this switch.
                  switch (serviceType) {
                    case 1: //Do Authorization
                    case 2: //Do Auth & Bill
                    case 3: //Do Bill Only
                    case 4: //Do Credit
                        doCCTrans(serviceType);
                        break;
                    default:
                        rtnMsg = "That service is not supported";
                        rtnStatMsg = "That service is not supported";
                        psftRtnCd = -5;
              }
                }
        //Message response setup for PeopleSoft
                String strR1 = "";
        String strR2 = ""; // 50 char return message
        String strR3 = ""; // remainder of the return message
                // A 70-character message puts characters 0-49 in ret_msg2 and 50-69 in ret_msg3. A
                // message of 50 or fewer leaves ret_msg3 empty.
                if (rtnMsg.length() > 50)
                {
          strR2 = rtnMsg.substring(0,50);
          strR3 = rtnMsg.substring(50,rtnMsg.length());
        } else {
          strR2 = rtnMsg;
                }
                // When no reply was received, retCode keeps its initial -100 and retFlag stays
                // empty, giving "ICS:-100 ".
                strR1= "ICS:"+retCode+" "+retFlag;

                if (traceOut.isTraceOn())
                {
          traceOut.println("ret_msg1: "+strR1);
          traceOut.println("ret_msg2: "+strR2);
          traceOut.println("ret_msg3: "+strR3);
          traceOut.println("return_status: "+psftRtnCd);
          traceOut.println("return_status_msg: "+rtnStatMsg);
                }

        docsOut.AddValue("ret_msg1",strR1);
        docsOut.AddValue("ret_code",""+retCode);
        docsOut.AddValue("ret_msg",retFlag);
        docsOut.AddValue("ret_msg2",strR2); //The return message is split into 50 char parts...
        docsOut.AddValue("ret_msg3",strR3); //... so three values are returned to PeopleSoft:
                                    //    1. a concatenation of the return code and flag from ICSClient,
                                    //    2. the first fifty characters of the returned message (string) from the ICSClient, and
                                    //    3. if the returned message from the ICSClient is greater than 50 characters, what is left (or not)
        docsOut.AddValue("return_status",""+psftRtnCd);
        docsOut.AddValue("return_status_msg",rtnStatMsg);
                docsOut.destroy();
      }
            if (DocsIn != null)
        DocsIn.destroy();
      if (traceOut != null)
      {
        if (traceOut.isTraceOn())
          traceOut.close();
      }
            // The method returns 1 in every case. Success or failure reaches PeopleSoft only
            // through return_status and the message fields.
            return 1;

     }
  }

  /**
   * This method uses the ICSClient to send a request formulated in {@link #ExecuteTransaction ExecuteTransaction}. The
   * return code from the ICSClient will then be parsed for a function success or the
   * event of an error or failure from either the CyberSource server or PeopleSoft.
   * @param serviceType An int specifying the type of service (authorization only, auth & bill, bill only, credit) passed from PeopleSoft
   * @see #ExecuteTransaction ExecuteTransaction
   * @see PsftCSRequest PsftCSRequest
   * @return
   *     a boolean value indicating (if true) that the transaction (service attempted) has been successfully executed or (if false) that some kind of error has occurred
  */
  private boolean doCCTrans(int serviceType)
  {
    boolean functionSuccess = true; //Value to be returned
    boolean trueRun = true; //Should the request actually be sent to CyberSource?

    try 
    {
      ICSClientRequest request;
      ICSClient client;
      if (propFilePath.length()==0) {
        client = new ICSClient(CSR.merchantID,
          CSR.privateKeyFile,
          CSR.myCertFile,
          CSR.certServerID,
          CSR.serverCertFile,
          CSR.serverURL);
      } else {
        client = new ICSClient(propFilePath);
        // With a properties file, the merchant ID comes from the client, so the request and the
        // trace use the file's merchant rather than the input's.
        CSR.merchantID = client.getMerchantID();
      }


      ICSClientOffer offer = new ICSClientOffer();

      request = new ICSClientRequest(client);

      //Formulate Requests
      CSR.serviceType = serviceType; //request service type, and tell the requests where to find it
      if (DocsIn.GetValue("decrypt").equalsIgnoreCase("Y"))
        CSR.decrypt = true;
      else CSR.decrypt = false;

      CSR.merchantRefNumber = DocsIn.GetValue("merchant_ref"); //Merchant ID will be set elsewhere

      if (traceOut.isTraceOn())
      {
        traceOut.println("Merchant ID: "+CSR.merchantID);
        traceOut.println("Merchant Ref Num: "+CSR.merchantRefNumber);
        traceOut.println("Decrypt: "+CSR.decrypt);
      }

      // Decryption runs before the field builders because getAuthFields and getCreditFields take
      // ccnum from the input only when CSR.ccNumber is still empty. That way a decrypted number is
      // kept.
      if (CSR.decrypt)
      {
        CSR.ccNumber = DocsIn.GetValue("ccnum"); //pointer to encrypted creditcard number
        if (CSR.ccNumber.length() > 0)
        {
          String[] cNumProcData = cNumPrep(CSR.ccNumber); //decrypt, reformat, get back decrypted stuff or return error
          if (cNumProcData[0].equals("true"))
          {
            CSR.ccNumber = cNumProcData[1];
          } else {
            // A failed decrypt still lets the request fields be built but stops the send. Because
            // -12 is at least -21, it is normally reported as "Parameter Check Failed".
            trueRun = false;
            rtnMsg = cNumProcData[1];
            psftRtnCd = -12;
          }
        }
      }

      switch (serviceType) {
        case 1: //authorization
        case 2: //auth & bill
            if (!getAuthFields(serviceType, request))
              throw new Exception("authorization fields could not be set");
                  break;
        case 3: //bill only
              getBillOnlyFields(request);
                  break;
        case 4: //credit
              getCreditFields(request);
                  break;
          default:
        }

      // Trace value "T" builds and traces the request without sending it. Any other trace value
      // except "N" traces and still sends. paramchk "Y" never sends.
      if (strTraceIn.equalsIgnoreCase("T"))
        trueRun = false;
      if (paramCheck.equalsIgnoreCase("Y"))
        trueRun = false;

      if (trueRun)
      {
        if (CSR.useProxy && CSR.proxyType.equals("HTTP"))
        {
          if (CSR.proxyUserName.length() > 0)
          {
            request.setHTTPProxyUsername(CSR.proxyUserName);
            request.setHTTPProxyPassword(CSR.proxyPassword);
          }
        }

        request.addApplication(CSR.icsApplications);
        request.setMerchantRefNo(CSR.merchantRefNumber);
        request.setMerchantID(CSR.merchantID);
        offer.setAmount(CSRLine.amount);
        offer.setQuantity(CSRLine.quantity);
        //Fraud screen parameters 
        if (CSRLine.runFraudScreen)
        {
          offer.setScoreCategoryGift(CSRLine.scoreCategoryGift);
          offer.setScoreCategoryLongTerm(CSRLine.scoreCategoryLongterm);
          offer.setScoreCategoryTime(CSRLine.scoreCategoryTime);
          offer.setScoreHostHedge(CSRLine.scoreHostHedge);
          offer.setThreshold(CSRLine.scoreThreshold);
          offer.setScoreTimeHedge(CSRLine.scoreTimeHedge);
          offer.setScoreVelocityHedge(CSRLine.scoreVelocityHedge);
        }

        // add offer
        // to request
        request.addOffer(offer);

        // send request
        ICSReply reply = client.send(request);

        // look at response
        retCode = reply.getReplyCode(); //return value
        Hashtable CSRReplyData = reply.getHashtable();
        retFlag = CSRReplyData.get("ics_rflag").toString().trim(); //return flag

        //Process the ICS Client's reply to determine what output action will be taken
        if (retCode > -1)
        {
          rtnMsg = CSRReplyData.get("ics_rmsg").toString(); //return message
          if (retCode > 0)
          {
            psftRtnCd = 0; //Successful return code!

            switch (serviceType) {
              case 1: //authorization
              case 2: //auth & bill
                    functionSuccess = getAuthRtnFlds(serviceType,CSRReplyData);
                        break;
              case 3: //bill only
                    functionSuccess = getBillOnlyRtnFlds(CSRReplyData);
                        break;
              case 4: //credit
                    functionSuccess = getCreditRtnFlds(CSRReplyData);
                        break;
              default:
            }
            // A reply reader returns false when a key it needs is missing. The approval is then
            // reported as -100 even though the service succeeded.
            if (!functionSuccess) //Arbitrary -- not defined
              psftRtnCd = -100;

          } else {
            // Declines start at 200 and only the flags listed below get their own code; every
            // other flag keeps 200. All of them stay in 100-299, which the status text maps to
            // Decline.
            psftRtnCd = 200; //Generic (C type) decline code
            rtnMsg = reply.getErrorMessage();
            //Here we identify the error codes (1xx) since CyberSource decline return flags are so many different values
            if (retFlag.equalsIgnoreCase("DCARDREFUSED"))
              psftRtnCd = 201;
                else if (retFlag.equalsIgnoreCase("DINVALIDCARD"))
                    psftRtnCd = 202;
                   else if (retFlag.equalsIgnoreCase("DINVALIDDATA"))
                     psftRtnCd = 101;
                   else if (retFlag.equalsIgnoreCase("DMISSINGFIELD"))
                     psftRtnCd = 102;
                   else if (retFlag.equalsIgnoreCase("DCARDEXPIRED"))
                     psftRtnCd = 100;
                   else if (retFlag.equalsIgnoreCase("DNOAUTH"))
                     psftRtnCd = 203;
          }
        } else { //Connection error
                    psftRtnCd = 300; //Generic connection error code
                    rtnMsg = reply.getErrorMessage();
                }
        } else { //A trace run or parameter check. Do simple validation checks, set return code and message.
          // Here -1 means nothing failed, so it becomes -99 (Trace Run Only). Any lower code, such
          // as -12, is left as it is.
          if (psftRtnCd >= -1) //keep an earlier error, such as a failed decrypt
            psftRtnCd = -99;
          if (psftRtnCd == -99 && paramCheck.equalsIgnoreCase("Y"))
          {
            // custParamCheck gives the flag text first and a numeric code as text second. A
            // non-numeric code throws NumberFormatException and ends as -95. The code is copied
            // into retCode so that ret_code and return_status agree.
            String[] paramCheckData = CSR.custParamCheck();
            retFlag = paramCheckData[0];
            psftRtnCd = Integer.parseInt(paramCheckData[1]);
            retCode = psftRtnCd;
          }
            request = null;
          offer = null;
      }

    } catch (ICSException e) {
      // API errors get -25, which is below -21. They are therefore reported as Internal Error
      // unless retCode is 1.
      psftRtnCd = -25;
        rtnMsg = "CyberSource API ERROR: " + e.getID() + ", " + e.getMessage();
        functionSuccess = false;
      } catch (Exception e) {
      psftRtnCd = -95;
      rtnMsg="ERROR: doCCTrans: " + e.toString();
      functionSuccess = false;
    } finally {
      // Status text by code: -99 is a trace run, other negatives are split by retCode and by -21,
      // 0 is Approve, 100-299 is Decline, and 300 and up is Connection Error. A code from 1 to 99
      // gets no text here.
      if (psftRtnCd == -99)
        rtnStatMsg = "Trace Run Only";
            else if (psftRtnCd < 0)
          {
          // retCode 1 means the service reported success, so a negative code here came from
          // handling the reply. For example, a reply missing auth_auth_code gives -100 with this
          // text.
          if (retCode == 1) //Reply OK but something went wrong from here onward (e.g. can't report it)
            {
            rtnStatMsg = "Peoplesoft Error: the transaction was successful, but an "
                 +"error occurred while reading the reply data.";
          } else if (psftRtnCd >= -21) //then must be a parameter error
          {
                rtnStatMsg = "Parameter Check Failed";
              } else {
            rtnStatMsg = "Internal Error";
                  }
              }
              else if (psftRtnCd == 0)
                rtnStatMsg = "Approve";
            else if (psftRtnCd >= 100 && psftRtnCd < 300)
          rtnStatMsg = "Decline";
      else if (psftRtnCd >= 300)
          rtnStatMsg = "Connection Error";

        return functionSuccess;
    }
  }

  /**
   * Fills CSR and the request for services 1 and 2 and records the single offer line. Returns
   * false on any exception, which doCCTrans turns into -95.
   */
  private boolean getAuthFields(int serviceType, ICSClientRequest request)
  {
    try
    {
      String applications = ""; //ICS application(s) to call
        String runFraudScreen = DocsIn.GetValue("fraud_screen");
        String scoreCategoryModify = "";

        switch (serviceType) {
        case 1: //auth only
                  applications = "ics_auth";
                      break;
        case 2: //auth & bill
                  applications = "ics_auth, ics_bill";
                      break;
          default:
        }
        //If fraudScreen flag set, add score (tack it onto applications string)...
        if (runFraudScreen.equals("Y") && !applications.equals("ics_score"))
        applications += ",ics_score";
        // fraud_screen must be exactly "Y", matched case-sensitively. With service 2 and fraud
        // screening on, the list becomes "ics_auth, ics_bill,ics_score".
        CSR.icsApplications = applications;

      //The following fields are used by both ICS_Auth and ICS_Bill
        CSR.billAddress1 = DocsIn.GetValue("addr1");
        CSR.billAddress2 = DocsIn.GetValue("addr2");
        CSR.billAddress3 = DocsIn.GetValue("addr3");
        CSR.billCity = DocsIn.GetValue("city");
        CSR.billCountry = DocsIn.GetValue("country");
        CSR.billState = DocsIn.GetValue("state");
        CSR.billZip = DocsIn.GetValue("zip");
        CSR.currency = DocsIn.GetValue("currency");
        CSR.ccExpMo = DocsIn.GetValue("expmo");
        CSR.ccExpYr = DocsIn.GetValue("expyr");
        if (CSR.ccNumber.length()==0)
          CSR.ccNumber = DocsIn.GetValue("ccnum");
        CSR.email = DocsIn.GetValue("email");
        CSR.firstName = DocsIn.GetValue("fname");
        if (DocsIn.GetValue("avs_ignore").trim().equalsIgnoreCase("Y"))
          CSR.ignoreAVS = "yes";
        else CSR.ignoreAVS = "no";
        CSR.lastName = DocsIn.GetValue("lname");
        CSR.phone = DocsIn.GetValue("phone");
        CSRLine = new PsftCC_OfferLine();
        CSRLine.amount = DocsIn.GetValue("amount");
        CSRLine.quantity = 1; //this version of the CC interlink doesn't support multiple offer lines
        if (runFraudScreen.equals("Y"))
        {
          // The fraud_screen_modify sub-document is read only when fraud_screen is "Y". Its
          // criteria reach the offer only if score_criteria_modified is "Y"; otherwise ics_score
          // runs without them.
          FraudDoc = DocsIn.GetDoc("fraud_screen_modify");
          scoreCategoryModify = FraudDoc.GetValue("score_criteria_modified");
          if ("Y".equals(scoreCategoryModify))
          {
            CSRLine.runFraudScreen = true;
              CSRLine.scoreCategoryGift =
              FraudDoc.GetValue("score_category_gift");
              // The gift category is sent in lower case; the other criteria are sent as received.
              if (CSRLine.scoreCategoryGift.length() != 0) CSRLine.scoreCategoryGift =
                CSRLine.scoreCategoryGift.toLowerCase();
              CSRLine.scoreCategoryLongterm =
              FraudDoc.GetValue("score_category_longterm");
              CSRLine.scoreCategoryTime =
              FraudDoc.GetValue("score_category_time");
              CSRLine.scoreHostHedge =
              FraudDoc.GetValue("score_host_hedge");
              CSRLine.scoreThreshold =
              FraudDoc.GetValue("score_threshold");
              CSRLine.scoreTimeHedge =
              FraudDoc.GetValue("score_time_hedge");
              CSRLine.scoreVelocityHedge =
              FraudDoc.GetValue("score_velocity_hedge");
          }
        }
        CSR.getOfferLines().addElement(CSRLine);
        if (traceOut.isTraceOn())
        {
          traceOut.println("Authorization input fields:");
          traceOut.println("ics_applications: "+CSR.icsApplications);
          traceOut.println("Run Fraud Screen: "+runFraudScreen);
          traceOut.println("addr1: "+CSR.billAddress1);
          traceOut.println("addr2: "+CSR.billAddress2);
          traceOut.println("addr3: "+CSR.billAddress3);
          traceOut.println("city: "+CSR.billCity);
          traceOut.println("country: "+CSR.billCountry);
          traceOut.println("state: "+CSR.billState);
          traceOut.println("zip: "+CSR.billZip);
          traceOut.println("currency: "+CSR.currency);
          traceOut.println("expmo: "+CSR.ccExpMo);
          traceOut.println("expyr: "+CSR.ccExpYr);
          String idxLast4 = "";
          if (CSR.ccNumber.length() >= 4) //make sure index doesn't generate exception
            idxLast4 = CSR.ccNumber.substring(CSR.ccNumber.length()-4);
          traceOut.println("last 4 digits of ccnum: "+idxLast4);
          traceOut.println("email: "+CSR.email);
          traceOut.println("fname: "+CSR.firstName);
          traceOut.println("lname: "+CSR.lastName);
          traceOut.println("phone: "+CSR.phone);
          traceOut.println("amount: "+CSRLine.amount);
          traceOut.println("avs_ignore: "+CSR.ignoreAVS);
          if ("Y".equals(scoreCategoryModify))
          {
            traceOut.println("Fraud screen criteria modified...");
            traceOut.println("score_category_gift: "+CSRLine.scoreCategoryGift);
            traceOut.println("score_velocity_hedge: "+CSRLine.scoreVelocityHedge);
            traceOut.println("score_category_longterm: "+CSRLine.scoreCategoryLongterm);
            traceOut.println("score_category_time: "+CSRLine.scoreCategoryTime);
            traceOut.println("score_host_hedge: "+CSRLine.scoreHostHedge);
            traceOut.println("score_threshold: "+CSRLine.scoreThreshold);
            traceOut.println("score_time_hedge: "+CSRLine.scoreTimeHedge);
          } else {
              traceOut.println("Fraud screen criteria NOT modified");
          }
        }

          //ICS_Auth Fields and data...
        request.setCustomerFirstName(CSR.firstName);
        request.setCustomerLastName(CSR.lastName);
        request.setCustomerEmailAddress(CSR.email);
        request.setCustomerPhone(CSR.phone);
        request.setBillAddress1(CSR.billAddress1);
        request.setBillAddress2(CSR.billAddress2);
        request.setBillAddress3(CSR.billAddress3);
        request.setBillCity(CSR.billCity);
        request.setBillState(CSR.billState);
        request.setBillZip(CSR.billZip);
        request.setBillCountry(CSR.billCountry);
        request.setCustomerCreditCardNumber(CSR.ccNumber);
        request.setCustomerCreditCardExpirationMonth(CSR.ccExpMo);
        request.setCustomerCreditCardExpirationYear(CSR.ccExpYr);
        request.setCurrency(CSR.currency);

        request.setField("ignore_avs",CSR.ignoreAVS);
        return true;
    } catch (Exception e) {
      if (traceOut.isTraceOn())
        traceOut.println(e.toString());
      return false;
    }
  }

  /**
   * Every auth key read here and request_id must be present, plus bill_rmsg and bill_bill_amount
   * for service 2. A missing key makes toString throw and the method returns false. Fraud results
   * are added only when the reply contains score_factors, and then the other score keys are
   * required too.
   */
  private boolean getAuthRtnFlds(int serviceType, Hashtable ics_rmsgs)
  {
    try
    {
      String ret_authcd = ics_rmsgs.get("auth_auth_code").toString();
      String ret_avs = ics_rmsgs.get("auth_auth_avs").toString();
      String ret_authdttm = ics_rmsgs.get("auth_auth_time").toString();
      String rqstid_out = ics_rmsgs.get("request_id").toString();
        String auth_response = ics_rmsgs.get("auth_auth_response").toString();
        String auth_rmsg = ics_rmsgs.get("auth_rmsg").toString();
        String trans_ref_no = ics_rmsgs.get("auth_trans_ref_no").toString();

        String bill_rmsg = "";
        String bill_amount = "";
        if (serviceType == 2) //auth & bill, bill needed
        {
            bill_rmsg = ics_rmsgs.get("bill_rmsg").toString();
                bill_amount = ics_rmsgs.get("bill_bill_amount").toString();
            docsOut.AddValue("bill_rmsg",bill_rmsg);
            docsOut.AddValue("bill_amount",bill_amount);
        }

        //Fraud screen check/read...
        Object runFraudScreenCheck = ics_rmsgs.get("score_factors");
        String score_factors = "";
        String score_rcode = "";
            String score_host_severity = "";
            String score_rflag = "";
            String score_rmsg = "";
            String score_score_result = "";
            String score_time_local = "";

        if (runFraudScreenCheck != null)
        {
          score_factors       = runFraudScreenCheck.toString();
          score_rcode         = ics_rmsgs.get("score_rcode").toString();
          score_host_severity = ics_rmsgs.get("score_host_severity").toString();
          score_rflag           = ics_rmsgs.get("score_rflag").toString();
          score_rmsg          = ics_rmsgs.get("score_rmsg").toString();
          score_score_result  = ics_rmsgs.get("score_score_result").toString();
          score_time_local    = ics_rmsgs.get("score_time_local").toString();
      }


      if (traceOut.isTraceOn())
      {
          traceOut.println("");
          traceOut.println("Output:");
          traceOut.println("ret_authcd: "+ret_authcd);
          traceOut.println("ret_avs: "+ret_avs);
          traceOut.println("ret_authdttm: "+ret_authdttm);
          traceOut.println("rqstid_out: "+rqstid_out);
          traceOut.println("trans_ref_no: "+trans_ref_no);
          if (serviceType == 2)
          {
          traceOut.println("bill_rmsg: "+bill_rmsg);
          traceOut.println("bill_amount: "+bill_amount);
          }
          if (runFraudScreenCheck != null)
          {
          traceOut.println("Fraud screen results:");
            traceOut.println("  score_factors: "+score_factors);
          traceOut.println("  score_rcode: "+score_rcode);
          traceOut.println("  score_host_severity: "+score_host_severity);
          traceOut.println("  score_rflag: "+score_rflag);
          traceOut.println("  score_rmsg: "+score_rmsg);
          traceOut.println("  score_score_result: "+score_score_result);
          traceOut.println("  score_time_local: "+score_time_local);
        }
      }

      //load the reply fields into the output doc
      docsOut.AddValue("ret_authcd", ret_authcd);
      docsOut.AddValue("ret_avs", ret_avs);
      docsOut.AddValue("ret_authdttm", ret_authdttm);
      docsOut.AddValue("rqstid_out", rqstid_out);
      docsOut.AddValue("trans_ref_no", trans_ref_no);

      if (runFraudScreenCheck != null)
      {
        // Fraud results go into a nested "fraud_screen" document, not the top-level output.
        PSJBIDocs document = docsOut.AddDoc("fraud_screen");
          document.AddValue("score_factors", score_factors);
          document.AddValue("score_rcode", score_rcode);
          document.AddValue("score_host_severity", score_host_severity);
          document.AddValue("score_rflag", score_rflag);
          document.AddValue("score_rmsg", score_rmsg);
          document.AddValue("score_score_result", score_score_result);
          document.AddValue("score_time_local", score_time_local);
      }
      return true;
    } catch (Exception e) {
      if (traceOut.isTraceOn())
        traceOut.println(e.toString());
      return false;
    }
  }

  /**
   * Bill-only sends the rqstid input as the earlier authorization's request ID. No card or address
   * data is sent.
   */
  private void getBillOnlyFields(ICSClientRequest request)
  {
    CSR.icsApplications = "ics_bill";
    CSR.requestID = DocsIn.GetValue("rqstid");
    CSR.currency = DocsIn.GetValue("currency");
    CSRLine = new PsftCC_OfferLine();
    CSRLine.amount = DocsIn.GetValue("amount");
    CSRLine.quantity = 1; //this version of the CC interlink doesn't support multiple offer lines
    CSR.getOfferLines().addElement(CSRLine);
    if (traceOut.isTraceOn())
    {
      traceOut.println("Bill-only input fields:");
      traceOut.println("ics_applications: "+CSR.icsApplications);
      traceOut.println("rqstid: "+CSR.requestID);
      traceOut.println("currency: "+CSR.currency);
      traceOut.println("amount: "+CSRLine.amount);
    }

    request.setAuthRequestId(CSR.requestID);
    request.setCurrency(CSR.currency);
  }

  /**
   * All seven keys must be present even though only four are written out; a missing key returns
   * false. The bill request time is reported under ret_authdttm.
   */
  private boolean getBillOnlyRtnFlds(Hashtable ics_rmsgs)
  {
    try
    {
      String bill_request_time = ics_rmsgs.get("bill_bill_request_time").toString();
      String rqstid_out = ics_rmsgs.get("request_id").toString();
      String trans_ref_no = ics_rmsgs.get("bill_trans_ref_no").toString();
      String bill_amount = ics_rmsgs.get("bill_bill_amount").toString();
      String bill_rmsg = ics_rmsgs.get("bill_rmsg").toString();
      String bill_rcode = ics_rmsgs.get("bill_rcode").toString();
      String bill_rflag = ics_rmsgs.get("bill_rflag").toString();

      if (traceOut.isTraceOn())
      {
          traceOut.println("");
          traceOut.println("Output:");
          traceOut.println("ret_authdttm: "+bill_request_time); //NOT a standard field name
        traceOut.println("bill_amount: "+bill_amount);
          traceOut.println("rqstid_out: "+rqstid_out);
          traceOut.println("trans_ref_no: "+trans_ref_no);
      }

      docsOut.AddValue("ret_authdttm", bill_request_time); //NOT a standard field name
      docsOut.AddValue("bill_amount", bill_amount);
      docsOut.AddValue("rqstid_out", rqstid_out);
      docsOut.AddValue("trans_ref_no", trans_ref_no);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * With rqstid set, the credit refers to that bill request and only addr1, country, currency and
   * amount go out besides it. Without rqstid, a standalone credit with card, name and address is
   * sent.
   */
  private void getCreditFields(ICSClientRequest request)
  {
    CSR.icsApplications = "ics_credit";
    CSR.billRequestID = DocsIn.GetValue("rqstid").trim();
    CSR.billAddress1 = DocsIn.GetValue("addr1");
    if (CSR.billRequestID.length() == 0) //If provided, just need the request ID, etc.
    {
      CSR.billCity = DocsIn.GetValue("city");
      CSR.billCountry = DocsIn.GetValue("country");
      CSR.billState = DocsIn.GetValue("state");
      CSR.billZip = DocsIn.GetValue("zip");
      CSR.ccExpMo = DocsIn.GetValue("expmo");
      CSR.ccExpYr = DocsIn.GetValue("expyr");
      CSR.email = DocsIn.GetValue("email");
      CSR.firstName = DocsIn.GetValue("fname");
      CSR.lastName = DocsIn.GetValue("lname");
      CSR.phone = DocsIn.GetValue("phone");
      //ccNumber is already set when the input was decrypted...
      if (CSR.ccNumber.length()==0) //... otherwise take it from the input as is
        CSR.ccNumber = DocsIn.GetValue("ccnum");
    }
    CSR.currency = DocsIn.GetValue("currency");
    CSRLine = new PsftCC_OfferLine();
    CSRLine.amount =  DocsIn.GetValue("amount");
    CSRLine.quantity = 1; //this version of the CC interlink doesn't support multiple offer lines
    CSR.getOfferLines().addElement(CSRLine);
    if (traceOut.isTraceOn())
    {
        traceOut.println("Credit input fields:");
        traceOut.println("ics_applications: "+CSR.icsApplications);
        traceOut.println("rqstid: "+CSR.billRequestID);
      traceOut.println("fname: "+CSR.firstName);
      traceOut.println("lname: "+CSR.lastName);
      traceOut.println("addr1: "+CSR.billAddress1);
      traceOut.println("city: "+CSR.billCity);
      traceOut.println("state: "+CSR.billState);
      traceOut.println("zip: "+CSR.billZip);
      traceOut.println("country: "+CSR.billCountry);
      traceOut.println("phone: "+CSR.phone);
      traceOut.println("currency: "+CSR.currency);
      String idxLast4 = "";
      if (CSR.ccNumber.length() >= 4) //make sure index doesn't generate exception
          idxLast4 = CSR.ccNumber.substring(CSR.ccNumber.length()-4);
      traceOut.println("last 4 digits of ccnum: "+idxLast4);
      traceOut.println("expmo: "+CSR.ccExpMo);
      traceOut.println("expyr: "+CSR.ccExpYr);
      traceOut.println("amount: "+CSRLine.amount);
    }
    request.setBillAddress1(CSR.billAddress1);
    request.setBillCountry(CSR.billCountry);
    request.setCurrency(CSR.currency);
    if (CSR.billRequestID.length() == 0)
    {
            request.setCustomerFirstName(CSR.firstName);
      request.setCustomerLastName(CSR.lastName);
      request.setCustomerEmailAddress(CSR.email);
      request.setCustomerPhone(CSR.phone);
      request.setBillCity(CSR.billCity);
      request.setBillState(CSR.billState);
      request.setBillZip(CSR.billZip);
      request.setCustomerCreditCardNumber(CSR.ccNumber);
      request.setCustomerCreditCardExpirationMonth(CSR.ccExpMo);
      request.setCustomerCreditCardExpirationYear(CSR.ccExpYr);
    } else {
        request.setBillRequestId(CSR.billRequestID);
    }
  }

  /**
   * The request ID goes out under rqstid, not rqstid_out as for the other services. All seven keys
   * must be present, or the method returns false.
   */
  private boolean getCreditRtnFlds(Hashtable ics_rmsgs)
  {
    try {
      String request_id = ics_rmsgs.get("request_id").toString();
      String credit_rcode = ics_rmsgs.get("credit_rcode").toString();
      String credit_rflag = ics_rmsgs.get("credit_rflag").toString();
      String rmsg = ics_rmsgs.get("credit_rmsg").toString();
      String credit_amount = ics_rmsgs.get("credit_credit_amount").toString();
      String credit_request_time = ics_rmsgs.get("credit_credit_request_time").toString(); //NOT a standard field name
      String credit_ref_no = ics_rmsgs.get("credit_trans_ref_no").toString();

      if (traceOut.isTraceOn())
      {
        traceOut.println("");
          traceOut.println("Output:");
        traceOut.println("rqstid: "+request_id);
        traceOut.println("ret_authdttm: "+credit_request_time); //NOT a standard field name
        traceOut.println("trans_ref_no: "+credit_ref_no);
        traceOut.println("credit_amount: "+credit_amount);
      }

      docsOut.AddValue("rqstid",request_id);
      docsOut.AddValue("ret_authdttm", credit_request_time); //NOT a standard field name
      docsOut.AddValue("trans_ref_no",credit_ref_no);
      docsOut.AddValue("credit_amount", credit_amount);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns two elements: element 0 is "true" or "false" as text, element 1 is the decoded number
   * or an error text. The caller checks element 0 before using element 1.
   */
  private String[] cNumPrep(String inCrypted)
  {
    int strlen = inCrypted.length();
    char c[] = new char[21];
    boolean success = false;
    char strInUpper[] = inCrypted.toCharArray();
    char space = new String(" ").charAt(0);
    int idx = 0;
    int prev = 0;
    char out[] = new char[1];
    String out_str = "";
    String wrapper[] = new String[2];

    try {
      /*
        Each character of the encoded number (read from the end) is looked up in
        the key; the decoded digit is the distance between its key position and
        the running offset of the previous character.
      */
      byte key[] = {
        'K','E','Y','_','P','L','A','C',
        'E','H','O','L','D','E','R','_',
        '0','0','0','0'
      };
      String keyString = new String(key,"UTF8");
      char strKey[] = keyString.toCharArray();
      if (strlen != 0)
      {
        // The input is walked from its last character to its first and each digit is prepended, so
        // the output keeps the input's order. Characters not found among the 20 key entries add
        // nothing.
        for (int i = strlen-1; i >= 0; i--) {
          boolean matched = false;
          for (int l=0; l < 20; l++)
          {
            if (strInUpper[i] == strKey[l]) {
              matched = true;
              switch(l - prev) {
                case 0 : out[0] = '0'; break;
                case 1 : out[0] = '1'; break;
                case 2 : out[0] = '2'; break;
                case 3 : out[0] = '3'; break;
                case 4 : out[0] = '4'; break;
                case 5 : out[0] = '5'; break;
                case 6 : out[0] = '6'; break;
                case 7 : out[0] = '7'; break;
                case 8 : out[0] = '8'; break;
                case 9 : out[0] = '9'; break;
                default:success = false;
              }
              // prev takes the decoded digit, not the key position, so each digit is its key
              // position minus the previous digit. Key positions 3 then 7, read from the end, give
              // '3' then 7-3 = '4', and prepending yields "43".
              prev = l - prev;
            }
          }
          if (matched) {
              out_str = String.copyValueOf(out) + out_str;
          }
        }
      } else {
        success = false;
      }
      success = true;
      if (!success) {
        out_str = "DECRYPT FAILED";
      }
    } catch (UnsupportedEncodingException e) {
      success = false;
      out_str = e.toString();
    } catch (Exception e) {
      success = false;
      out_str = e.toString();
    } finally {
      wrapper[0] = ""+success;
      wrapper[1] = out_str;
      return wrapper;
    }
  }
}
