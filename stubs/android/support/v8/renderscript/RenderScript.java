// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript
{
    private final Context context;

    private RenderScript(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static RenderScript create(Context context)
    {
        return new RenderScript(context);
    }

    public final Context getApplicationContext()
    {
        return context;
    }

    /**
     * This is empty here; the library tears down its native context.
     */
    public void destroy()
    {
    }
}
