/*
 * Stand-in for React Native's dev server fetch task: an AsyncTask that fetches the dev server's
 * status through the helper in the background.
 */
package unnamed;

import android.os.AsyncTask;

public class DevServerFetchTask extends AsyncTask<Void, Void, String> {
    private final DevServerHelper helper;
    // The caller's number for this task.
    public final int kind;

    public DevServerFetchTask(DevServerHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    protected String doInBackground(Void... params) {
        return helper.fetchStatus();
    }
}
