// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

// A two-dimensional type without faces or mipmaps.
public class Type extends BaseObj
{
    private final Element element;
    private final int x;
    private final int y;

    Type(Element element, int x, int y)
    {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createXY(RenderScript rs, Element e, int dimX, int dimY)
    {
        // Nothing checks the dimensions here; the library's builder rejects sizes below one with
        // RSIllegalArgumentException.
        return new Type(e, dimX, dimY);
    }

    public Element getElement()
    {
        return element;
    }

    public int getCount()
    {
        return x * y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return 0;
    }

    public boolean hasFaces()
    {
        return false;
    }

    public boolean hasMipmaps()
    {
        return false;
    }
}
