// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.util.HashMap;

// Keeps bound objects and packed values apart, by slot, and runs the app's chroma-key kernel.
public class Script extends BaseObj
{
    private final HashMap<Integer, BaseObj> objects = new HashMap<>();
    private final HashMap<Integer, FieldPacker> values = new HashMap<>();

    public static final class FieldID
    {
    }

    public static final class KernelID
    {
    }

    public static final class LaunchOptions
    {
    }

    public void setVar(int index, BaseObj o)
    {
        objects.put(index, o);
    }

    public void setVar(int index, FieldPacker v)
    {
        values.put(index, v);
    }

    public void setVar(int index, FieldPacker v, Element e, int[] dims)
    {
        // The Element and dims are ignored here; the library passes them to the native script
        // together with the packed data.
        values.put(index, v);
    }

    protected FieldID createFieldID(int slot, Element e)
    {
        // Each call returns a new ID here; the library caches one ID per slot, and does the same
        // for kernel IDs.
        return new FieldID();
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout)
    {
        return new KernelID();
    }

    // Kernel slot 1, the only kernel launched: the key colour is the four unsigned bytes at slot 0,
    // the red, green and blue weights the three floats at slot 1, the background the allocation at
    // slot 0. A pixel close enough to the key takes the background pixel.
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc)
    {
        int[] background = ((Allocation) objects.get(0)).pixels;
        ByteBuffer key = values.get(0).data;
        ByteBuffer weights = values.get(1).data;
        float wr = weights.getFloat(0);
        float wg = weights.getFloat(4);
        float wb = weights.getFloat(8);
        for (int i = 0; i < ain.pixels.length; i++)
        {
            int p = ain.pixels[i];
            float dr = (((p >> 16) & 0xff) - (key.get(0) & 0xff)) / 255f;
            float dg = (((p >> 8) & 0xff) - (key.get(1) & 0xff)) / 255f;
            float db = ((p & 0xff) - (key.get(2) & 0xff)) / 255f;
            aout.pixels[i] = wr * dr * dr + wg * dg * dg + wb * db * db < 0.25f ? background[i] : p;
        }
    }
}
