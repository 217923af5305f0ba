// Stand-in for the host program: loads the credit-card plug-in, runs one transaction and prints
// the output doc.
// Arguments: name=value sets an input field, doc.name=value a field of the input's child doc,
// --config FILE reads the plug-in's config params from a properties file.
package Psft.Pt8.Interlinks;

import Psft.Pt8.CreditCard.pscreditcard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class InterlinkHost
{
    public static void main(String[] args) throws IOException
    {
        Properties config = new Properties();
        for (int i = 0; i + 1 < args.length; i++)
        {
            if (args[i].equals("--config"))
            {
                try (InputStream in = new FileInputStream(args[++i]))
                {
                    config.load(in);
                }
            }
        }
        PSJInterfaceObject transaction = new PSJInterfaceObject(config);
        PSJBIDocs input = transaction.GetInputDocs("");
        for (int i = 0; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            if (args[i].equals("--config"))
                i++;
            else if (eq < 0)
                throw new IllegalArgumentException("expected name=value, got " + args[i]);
            else
            {
                String name = args[i].substring(0, eq);
                int dot = name.indexOf('.');
                PSJBIDocs doc = input;
                if (dot >= 0)
                {
                    String child = name.substring(0, dot);
                    doc = input.docs.containsKey(child) ? input.GetDoc(child) : input.AddDoc(child);
                    name = name.substring(dot + 1);
                }
                doc.AddValue(name, args[i].substring(eq + 1));
            }
        }
        PSBusInterlink plugin = new pscreditcard();
        plugin.ExecuteTransaction(transaction);
        print(transaction.GetOutputDocs(""), "");
    }

    private static void print(PSJBIDocs doc, String prefix)
    {
        for (Map.Entry<String, String> value : doc.values.entrySet())
            System.out.println(prefix + value.getKey() + "=" + value.getValue());
        for (Map.Entry<String, PSJBIDocs> child : doc.docs.entrySet())
            print(child.getValue(), prefix + child.getKey() + ".");
    }
}
