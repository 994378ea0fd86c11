/*
 * Three layouts map to one binding each through that binding's static bind call. The media browser
 * and export layouts are built directly with the binding for their variant. Any other pair of
 * layout id and root tag ends in the exception, so each new layout or variant needs its own
 * branch.
 */
package android.databinding;

import android.view.View;

import com.cyvilix.chromakeystudio.R;
import com.cyvilix.chromakeystudio.databinding.EditorActivityBinding;
import com.cyvilix.chromakeystudio.databinding.EditorToolsBinding;
import com.cyvilix.chromakeystudio.databinding.ExportLandscapeBinding;
import com.cyvilix.chromakeystudio.databinding.ExportPortraitBinding;
import com.cyvilix.chromakeystudio.databinding.MediaBrowserCompactBinding;
import com.cyvilix.chromakeystudio.databinding.MediaBrowserWideBinding;
import com.cyvilix.chromakeystudio.databinding.VideoControllerBinding;

/**
 * Maps each layout of the app to its binding class, as the data binding compiler would. A layout
 * with a landscape variant gets the binding of the variant its root's tag names.
 */
public class DataBinderMapperImpl extends DataBinderMapper
{
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId)
    {
        // The tag is read once, before the branches. Only the two-variant layouts compare it, and
        // the exception message reports it.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_editor)
        {
            return EditorActivityBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.editor_tools)
        {
            return EditorToolsBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.video_controller)
        {
            return VideoControllerBinding.bind(view, bindingComponent);
        }
        // The id alone does not pick the binding here. A tag of
        // "layout-land/activity_media_browser_0" skips this branch and matches the next one, and
        // any other tag, null included, falls through to the throw.
        if (layoutId == R.layout.activity_media_browser && "layout/activity_media_browser_0".equals(tag))
        {
            return new MediaBrowserCompactBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_media_browser && "layout-land/activity_media_browser_0".equals(tag))
        {
            return new MediaBrowserWideBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_export && "layout/activity_export_0".equals(tag))
        {
            return new ExportPortraitBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_export && "layout-land/activity_export_0".equals(tag))
        {
            return new ExportLandscapeBinding(bindingComponent, view);
        }
        // The message gives both the id and the tag, since either one can be what failed to match.
        throw new IllegalArgumentException("No binding for layout " + layoutId + " with tag " + tag);
    }
}
