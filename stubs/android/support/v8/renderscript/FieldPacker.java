// Stand-in for the support RenderScript runtime (android.support.v8.renderscript), which no
// registry serves; it runs on the CPU.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker
{
    final ByteBuffer data;

    public FieldPacker(int len)
    {
        data = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addF32(float v)
    {
        // No alignment padding is added here; the library aligns each float to four bytes.
        data.putFloat(v);
    }

    public void addF32(Float4 v)
    {
        data.putFloat(v.x).putFloat(v.y).putFloat(v.z).putFloat(v.w);
    }

    public void addU8(Short4 v)
    {
        data.put((byte) v.x).put((byte) v.y).put((byte) v.z).put((byte) v.w);
    }
}
