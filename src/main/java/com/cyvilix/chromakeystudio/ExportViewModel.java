/*
 * Keeps the export task that fills these three LiveData holders, and keeps the same task as its
 * cancel callback. The activity calls startExport on every creation and observes the holders,
 * which are filled by the task. Cancellation comes either from the screen's cancel button or from
 * onCleared.
 */
package com.cyvilix.chromakeystudio;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

/**
 * Holds the export of one export screen, so a recreated screen finds the same export running and
 * its values.
 */
public class ExportViewModel extends ViewModel
{
    /**
     * Implemented by the export task, so the model can cancel it.
     */
    public interface ExportCancelCallback
    {
        void cancelExport();
    }

    private final MutableLiveData<Integer>      progress    = new MutableLiveData<>();
    private final MutableLiveData<Boolean>      isVideo     = new MutableLiveData<>();
    private final MutableLiveData<String>       result      = new MutableLiveData<>();

    private ExportCancelCallback                cancelCallback;

    /**
     * Starts the export on the first call only. Later calls, from a recreated screen, find it
     * already started.
     */
    public void startExport(Context context, ExportTask.ExportSettings settings)
    {
        // The callback doubles as the started flag and is never reset, so one model runs exactly
        // one export, even after that export ends.
        if (cancelCallback != null)
        {
            return;
        }

        // The application context lets the running task outlive a screen that a recreation
        // destroys.
        ExportTask task = new ExportTask(context.getApplicationContext());
        task.setSettings(settings);
        // The model creates the holders and the task writes into them, so observers attached later
        // still see the latest values.
        task.setListeners(progress, isVideo, result);
        cancelCallback = task;
        task.execute();
    }

    public MutableLiveData<Integer> getProgress()
    {
        return progress;
    }

    public MutableLiveData<Boolean> getIsVideo()
    {
        return isVideo;
    }

    /**
     * The output path, or "" when the export failed or was cancelled.
     */
    public MutableLiveData<String> getResult()
    {
        return result;
    }

    public void cancelExport()
    {
        // Before startExport there is nothing to stop, so a cancel is ignored.
        if (cancelCallback != null)
        {
            cancelCallback.cancelExport();
        }
    }

    /**
     * The screen is gone for good, so its export stops.
     */
    @Override
    protected void onCleared()
    {
        cancelExport();
    }
}
