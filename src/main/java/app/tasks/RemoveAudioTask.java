/*
 * Adds audio items to the database blacklist on a background thread while a progress dialog is
 * shown. The constructor builds the dialog for the given activity, and onPreExecute shows it with
 * the removing-audio message. doInBackground blacklists each item of the first list passed to
 * execute, and onPostExecute dismisses the dialog before reporting the outcome to the listener.
 * The result is true only when every item was accepted.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.audio.db.DatabaseHelper;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;

import java.util.ArrayList;

public class RemoveAudioTask extends AsyncTask<ArrayList<AudioItem>, Void, Boolean>
{
    private OnRemoveCompleteListener listener;
    private Activity activity;
    private ProgressDialog progressDialog;

    public RemoveAudioTask(Activity activity)
    {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected Boolean doInBackground(ArrayList<AudioItem>... arrayLists)
    {
        String errorMessage;
        if (activity != null)
        {
            try
            {
                ArrayList<AudioItem> items = arrayLists[0];
                if (items == null)
                {
                    errorMessage = "Passed audio items are null.";
                }
                else
                {
                    // A rejected item does not stop the loop: the remaining items are still tried,
                    // and the result becomes false. An empty list returns true.
                    boolean allRemoved = true;
                    for (AudioItem item : items)
                    {
                        if (!DatabaseHelper.getInstance(activity).addAudioToBlacklist(item))
                        {
                            allRemoved = false;
                        }
                    }
                    return allRemoved;
                }
            }
            catch (Exception e)
            {
                errorMessage = "Error: " + e;
            }
        }
        else
        {
            errorMessage = "mActivity is null.";
        }
        // Reached on a null activity, a null list or an exception. Each case logs its own message
        // and returns false, so the listener cannot tell these apart from items that were
        // rejected.
        AppLogger.logError("RemAudioFromLibraryT", errorMessage);
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result)
    {
        // Dismissed only while the dialog is showing, so calling dismiss on a dialog that is
        // already gone is avoided.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        if (listener != null)
        {
            listener.onComplete(result);
        }
        else
        {
            AppLogger.logError("RemAudioFromLibraryT", "mOnRemoveComplete is null.");
        }
    }

    public void setListener(OnRemoveCompleteListener removeListener)
    {
        this.listener = removeListener;
    }


    public interface OnRemoveCompleteListener
    {
        void onComplete(boolean removed);
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog.setMessage(activity.getString(R.string.removing_audio));
        progressDialog.show();
    }
}
