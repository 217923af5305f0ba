// Stand-in for the host program's business-interlink API: a document of named string values
// with named child documents.
package Psft.Pt8.Interlinks;

import java.util.LinkedHashMap;
import java.util.Map;

public class PSJBIDocs
{
    final Map<String, String> values = new LinkedHashMap<String, String>();
    final Map<String, PSJBIDocs> docs = new LinkedHashMap<String, PSJBIDocs>();

    // Values are read by name, so there is no cursor to move.
    public void ResetCursor()
    {
    }

    /** The host's documents hold every field: one that was not set reads as blank. */
    public String GetValue(String name)
    {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public void AddValue(String name, String value)
    {
        values.put(name, value);
    }

    public PSJBIDocs AddDoc(String name)
    {
        PSJBIDocs doc = new PSJBIDocs();
        docs.put(name, doc);
        return doc;
    }

    /** An absent child reads as an empty document. */
    public PSJBIDocs GetDoc(String name)
    {
        PSJBIDocs doc = docs.get(name);
        return doc == null ? new PSJBIDocs() : doc;
    }

    public void Clear()
    {
        values.clear();
        docs.clear();
    }

    // The plug-in lets go of the document here; the host keeps its values and reads them after.
    public void destroy()
    {
    }
}
