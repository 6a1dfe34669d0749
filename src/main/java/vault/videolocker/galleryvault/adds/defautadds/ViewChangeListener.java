/*
 * Callback that receives a view together with two integer coordinates, x and y.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.view.View;

public interface ViewChangeListener {

    void onViewChanged(View v, int x, int y);
}
