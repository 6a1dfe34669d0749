/*
 * Declares what a tab-based browser view must support: showing a tab's view and updating its text,
 * icon, progress, fullscreen state and visibility, plus dialog handling, navigation, tab selection
 * and spacing.
 */
package defaults.downloader;

import android.content.DialogInterface;
import android.view.View;

public interface BrowserTabView {

    void setTabView(View browserView);

    void updateTab(String contentText, boolean favIcon);

    void setProgress(int i);

    void setFullscreen(boolean enabled);

    void setTabCount(int count);

    void setVisible(boolean isVisible);

    void setButtonListener(DialogInterface.OnClickListener onClusterItemClickListener);

    void dismissDialog();


    void goBack();

    void goForward();

    void clearHistory();

    void refresh();

    void selectTab(int index);

    void setSpacing(int delta);
}
