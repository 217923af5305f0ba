// Stand-in for the host program's business-interlink API: one config param, its name and value.
package Psft.Pt8.Interlinks;

public class PSJVarInfo
{
    private String name = "";
    private String value = "";

    public PSJVarInfo(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String strName()
    {
        return name;
    }

    public String strDefault()
    {
        return value;
    }
}
