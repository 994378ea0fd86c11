// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC extends Script
{
    // No script resource is read: the kernel is Script.forEach.
    protected ScriptC(RenderScript rs, Resources resources, int resourceID)
    {
    }
}
