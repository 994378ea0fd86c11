/*
 * Clears FileProvider's private static root cache by reflection so its next lookup builds the
 * roots again; renaming the sCache field makes getDeclaredField throw.
 */
package com.cyvilix.chromakeystudio;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps each authority's roots in a static map, while every Robolectric test gets new
 * folders: a test that hands files to it first forgets the roots of earlier tests.
 */
final class FileProviderRoots
{
    static void forget() throws Exception
    {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
