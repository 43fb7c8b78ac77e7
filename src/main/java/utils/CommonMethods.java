package utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * Utility task common methods.
 *
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CommonMethods {

    private static CommonMethods mCommonmethods;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static CommonMethods getInstance() {
        if (mCommonmethods == null) {
            mCommonmethods = new CommonMethods();
        }

        return mCommonmethods;
    }

    /**
     * Show short toast message
     *
     * @param mContext Application related context
     * @param mMessage Message that will be displayed
     */
    public void DisplayToast(Context mContext, String mMessage) {
        // Toasts must be shown from a thread with a Looper, normally the main thread; this one
        // shows for Toast.LENGTH_SHORT.
        Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
    }

}
