/*
 * Wraps a compiled RenderScript kernel loaded from a raw resource. Its setters pack colors and
 * images into the script's global slots, and processImage runs the kernel over a pixel allocation.
 * Each setter stores its value in a Java field and also sends it to the script, so the getters
 * return the last value set from Java and never read back from the script. processImage checks
 * that both allocations hold four unsigned bytes per pixel and have the same shape before it
 * launches, so set any values the kernel reads before calling it.
 */
package com.cyvilix.chromakeystudio;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;
import android.support.v8.renderscript.Short4;
import android.support.v8.renderscript.Float4;

public class ChromaKeyScript extends ScriptC {
    private static final String RESOURCE_NAME = "chromakey";
    private static final int SLOT_INPUT = 0;
    private static final int SLOT_BACKGROUND = 1;
    private static final int SLOT_KEY = 2;
    private static final int MODE_SHIFT = 1;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALTERNATE = 1;
    private Allocation backgroundImage;
    private Float4 backgroundColor;
    private Float4 keyColor;
    private Element allocationElement;
    private Element f32x4Element;
    private Element u8x4Element;
    private FieldPacker toleranceAllocation;
    private FieldPacker colorAllocation;

    public ChromaKeyScript(RenderScript rs) {
        // Looks up the raw resource named by RESOURCE_NAME in the application's own package.
        // getIdentifier returns 0 when no such resource exists, and that 0 is passed on to the
        // main constructor.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ChromaKeyScript(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
        // Elements are built once per RenderScript context and reused: f32x4Element describes the
        // packed color globals, and u8x4Element is the pixel format that processImage checks
        // against.
        this.allocationElement = Element.ALLOCATION(rs);
        this.f32x4Element = Element.F32_4(rs);
        this.u8x4Element = Element.U8_4(rs);
    }

    public synchronized void setBackgroundImage(Allocation backgroundImage) {
        // Binds the allocation to script global slot 0, then keeps the reference for
        // getBackgroundImage.
        setVar(0, backgroundImage);
        this.backgroundImage = backgroundImage;
    }

    public Allocation getBackgroundImage() {
        return this.backgroundImage;
    }

    public Script.FieldID getInputFieldId() {
        return createFieldID(SLOT_INPUT, null);
    }

    public synchronized void setBackgroundColor(Float4 backgroundColor) {
        this.backgroundColor = backgroundColor;
        // 16 bytes holds exactly one Float4: four 32-bit floats of 4 bytes each.
        FieldPacker packer = new FieldPacker(16);
        packer.addF32(backgroundColor);
        // dims {1} declares the global as a one-element array of F32_4, matching the single Float4
        // packed above.
        int[] dims = new int[]{1};
        this.setVar(SLOT_BACKGROUND, packer, this.f32x4Element, dims);
    }

    public Float4 getBackgroundColor() {
        return this.backgroundColor;
    }

    public Script.FieldID getBackgroundFieldId() {
        return this.createFieldID(SLOT_BACKGROUND, null);
    }

    public synchronized void setKeyColor(Float4 keyColor) {
        this.keyColor = keyColor;
        // Same 16-byte, single-Float4 packing as setBackgroundColor, sent to SLOT_KEY instead.
        FieldPacker packer = new FieldPacker(16);
        packer.addF32(keyColor);
        int[] dims = new int[]{1};
        this.setVar(SLOT_KEY, packer, this.f32x4Element, dims);
    }

    public Float4 getKeyColor() {
        return this.keyColor;
    }

    public Script.FieldID getKeyFieldId() {
        return this.createFieldID(SLOT_KEY, null);
    }

    public Script.KernelID getProcessImageKernelId() {
        // Uses kernel slot 1, the same slot processImage launches through forEach, so the returned
        // ID refers to that same kernel.
        return this.createKernelID(1, 59, null, null);
    }

    public void processImage(Allocation ain, Allocation aout) {
        this.processImage(ain, aout, null);
    }

    public void processImage(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        // Both allocations must use U8_4 elements, one unsigned byte per RGBA channel. Anything
        // else is rejected before the kernel runs.
        if (!ain.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type inType = ain.getType();
            Type outType = aout.getType();
            // Shapes must match on every axis and also on faces and mipmaps, because the kernel
            // writes one output cell per input cell. For example, a 640x480 input needs a 640x480
            // output.
            if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX() || inType.getY() != outType.getY() || inType.getZ() != outType.getZ() || inType.hasFaces() != outType.hasFaces() || inType.hasMipmaps() != outType.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            } else {
                // Launches kernel slot 1 with no extra user allocation. A null opt runs over the
                // whole allocation.
                this.forEach(1, ain, aout,null, opt);
            }
        }
    }

    public void setColorKey(Short4 colorKey) {
        // 4 bytes: one unsigned byte for each of the Short4's four components.
        FieldPacker packer = new FieldPacker(4);
        packer.addU8(colorKey);
        this.setVar(0, packer);
    }

    public void setWeights(float red, float green, float blue) {
        // 12 bytes: three 32-bit floats, packed in the order red, green, blue.
        FieldPacker packer = new FieldPacker(12);
        packer.addF32(red);
        packer.addF32(green);
        packer.addF32(blue);
        this.setVar(1, packer);
    }
}
