// Stand-in for the host program's business-interlink API: what the host hands a plug-in for one
// transaction, its input and output documents and its config params.
package Psft.Pt8.Interlinks;

import java.util.Properties;

public class PSJInterfaceObject
{
    private final PSJBIDocs inputDocs = new PSJBIDocs();
    private final PSJBIDocs outputDocs = new PSJBIDocs();
    private final PSJVarInfo[] configParams;

    public PSJInterfaceObject(Properties config)
    {
        configParams = new PSJVarInfo[config.size()];
        int i = 0;
        for (String name : config.stringPropertyNames())
            configParams[i++] = new PSJVarInfo(name, config.getProperty(name));
    }

    public PSJBIDocs GetInputDocs(String name)
    {
        return inputDocs;
    }

    public PSJBIDocs GetOutputDocs(String name)
    {
        return outputDocs;
    }

    public int GetConfigParamCount()
    {
        return configParams.length;
    }

    public PSJVarInfo GetConfigParam(int index)
    {
        return configParams[index];
    }
}
