/*
 * Resolves the current theme's homeBgColor attribute and applies the resulting resource id as the
 * view group's background through ViewStyler.
 */
package defaults.filehider;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;

import vault.videolocker.galleryvault.R;

public class HomeBgThemeListener implements OnThemeChangeListener{
    @Override
    public void onThemeChange(Context context, ViewGroup viewGroup) {
        Resources.Theme theme=context.getTheme();
        TypedValue bgColor=new TypedValue();
        theme.resolveAttribute(R.attr.homeBgColor,bgColor,true);

        ViewStyler.getInstance().setBackgroundRes(viewGroup,bgColor.resourceId);

    }
}
