// Stand-in for the host program's business-interlink API: the interface a plug-in implements.
package Psft.Pt8.Interlinks;

public interface PSBusInterlink
{
    String GetVersion();

    boolean IsVersionCompatible();

    boolean FetchNextChunk(PSJInterfaceObject inObj);

    int ExecuteTransaction(PSJInterfaceObject inObj);
}
