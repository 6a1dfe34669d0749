/*
 * Declares a single callback that receives a Context and a ViewGroup.
 */
package defaults.filehider;

import android.content.Context;
import android.view.ViewGroup;

public interface OnThemeChangeListener
{
    void onThemeChange(Context context, ViewGroup viewGroup);
}
