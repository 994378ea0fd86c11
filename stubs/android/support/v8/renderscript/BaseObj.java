// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

public class BaseObj
{
    // Nothing native is held, so there is nothing to free.
    public void destroy()
    {
    }
}
