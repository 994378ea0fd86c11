package com.cyvilix.chromakeystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest
{
    @Test
    public void probe() throws Exception
    {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        File photo = photo("p.jpg", 90);
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().visible();
        EditorActivity a = c.get();
        ImageView preview = a.findViewById(R.id.image_preview);
        View pb = a.findViewById(R.id.pb_render);
        long t0 = System.currentTimeMillis();
        waitFor(() -> preview.getDrawable() != null && pb.getVisibility() == View.GONE);
        System.out.println("PROBE ready in " + (System.currentTimeMillis() - t0));
        System.out.println("PROBE measured " + preview.getMeasuredWidth() + "x" + preview.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE measured after idle " + preview.getMeasuredWidth() + "x" + preview.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("PROBE measured after idleFor " + preview.getMeasuredWidth() + "x" + preview.getMeasuredHeight());
        View container = a.findViewById(R.id.layout_preview_container);
        System.out.println("PROBE container " + container.getWidth() + "x" + container.getHeight());
        Bitmap shot = draw(preview);
        for (int y = 0; y < shot.getHeight(); y += 30)
        {
            StringBuilder sb = new StringBuilder("PROBE ");
            for (int x = 0; x < shot.getWidth(); x += 30) sb.append(String.format("%08x ", shot.getPixel(x, y)));
            System.out.println(sb);
        }
        Bitmap def = BitmapFactory.decodeResource(a.getResources(), R.drawable.image_background_default);
        for (int y = 0; y < def.getHeight(); y += 8)
        {
            StringBuilder sb = new StringBuilder("DEF ");
            for (int x = 0; x < def.getWidth(); x += 8) sb.append(String.format("%08x ", def.getPixel(x, y)));
            System.out.println(sb);
        }
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("PROBE drawer open " + drawer.isDrawerOpen(Gravity.START));
        a.findViewById(R.id.btn_dropper).performClick();
        System.out.println("PROBE drawer open after dropper " + drawer.isDrawerOpen(Gravity.START));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("PROBE drawer open after dropper+1s " + drawer.isDrawerOpen(Gravity.START));
    }

    /** A landscape photo, left half green and right half red when upright, stored turned by its EXIF rotation. */
    private static File photo(String name, int rotation) throws Exception
    {
        Bitmap upright = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        new Canvas(upright).clipRect(0, 0, 40, 40);
        upright.eraseColor(Color.RED);
        Canvas canvas = new Canvas(upright);
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.GREEN);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate(-rotation);
        Bitmap stored = Bitmap.createBitmap(upright, 0, 0, 80, 40, m, false);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            stored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        return file;
    }

    private static Bitmap draw(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
