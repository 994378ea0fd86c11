// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

public class Float4
{
    public float x;
    public float y;
    public float z;
    public float w;
}
