// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

// Holds its own copy of the pixels, as ARGB ints, so the bitmap may be recycled after a copy.
public class Allocation extends BaseObj
{
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl
    {
        MIPMAP_NONE
    }

    private final Type type;
    final int[] pixels;

    private Allocation(Type type)
    {
        this.type = type;
        this.pixels = new int[type.getCount()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage)
    {
        // The element is always U8_4 here, and mips and usage are ignored; the library takes the
        // element from the bitmap's config.
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        allocation.copyFrom(b);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage)
    {
        return new Allocation(type);
    }

    public void copyFrom(Bitmap b)
    {
        b.getPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyTo(Bitmap b)
    {
        b.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public Type getType()
    {
        return type;
    }

    public Element getElement()
    {
        return type.getElement();
    }
}
