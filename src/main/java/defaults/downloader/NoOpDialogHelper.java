/*
 * Declares handle(Context), whose body does nothing with its argument.
 */
package defaults.downloader;

import android.content.Context;

public class NoOpDialogHelper {

    public void handle(Context context) {
    }

}
