// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

public class Element extends BaseObj
{
    private final String name;

    private Element(String name)
    {
        this.name = name;
    }

    public static Element ALLOCATION(RenderScript rs)
    {
        return new Element("ALLOCATION");
    }

    public static Element F32_4(RenderScript rs)
    {
        return new Element("F32_4");
    }

    public static Element U8_4(RenderScript rs)
    {
        return new Element("U8_4");
    }

    public boolean isCompatible(Element e)
    {
        // This compares names only; the library compares data type and vector size.
        return name.equals(e.name);
    }
}
