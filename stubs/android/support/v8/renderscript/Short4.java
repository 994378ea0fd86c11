// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

public class Short4
{
    public short x;
    public short y;
    public short z;
    public short w;

    public Short4(short x, short y, short z, short w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
