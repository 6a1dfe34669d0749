/*
 * Restyles a home-screen view tree for the active theme. It resolves a set of theme attributes and
 * passes their resource ids to ViewStyler, which finds target views by tag strings read from
 * string resources or by view id. When the context is a FileExplorerActivity, its toolbar popup
 * theme is updated as well.
 */
package defaults.filehider;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

public class HomeThemeApplier implements OnThemeChangeListener {


    /**
     * Overwritten on each onThemeChange call with the latest view group and context.
     */
    private View rootView;
    private Context context;

    @Override
    public void onThemeChange(Context context, ViewGroup viewGroup) {

        // A null context, view group or theme returns before anything is styled.
        if(context == null || viewGroup == null) return;

        Resources.Theme theme=context.getTheme();

        if(theme==null)return;

        rootView =viewGroup;
        this.context =context;


        TypedValue subTextColor=new TypedValue();
        TypedValue homeToolbarTheme=new TypedValue();
        TypedValue bgColor=new TypedValue();
        TypedValue itemBgColor=new TypedValue();
        TypedValue itemTextColor=new TypedValue();
        TypedValue dividerBgColor=new TypedValue();
        TypedValue moreImg=new TypedValue();
        TypedValue imgAlpha=new TypedValue();


        // resolveRefs is true, so resourceId holds the referenced resource rather than an
        // attribute reference.
        theme.resolveAttribute(R.attr.homeSubTextColor,subTextColor,true);
        theme.resolveAttribute(R.attr.toolBarPopupMenuStyle,homeToolbarTheme,true);
        theme.resolveAttribute(R.attr.homeBgColor,bgColor,true);
        theme.resolveAttribute(R.attr.homeItemColor,itemBgColor,true);
        theme.resolveAttribute(R.attr.homeItemColor,itemTextColor,true);
        theme.resolveAttribute(R.attr.homeDividerColor,dividerBgColor,true);
        theme.resolveAttribute(R.attr.threeDot,moreImg,true);
        theme.resolveAttribute(R.attr.imgAlpha,imgAlpha,true);


        // Tag strings come from string resources, so the layouts and this method must use the same
        // strings for views to be found.
        ViewStyler.getInstance().setTextColorByTag(viewGroup,subTextColor.resourceId,
                this.context.getResources().getString(R.string.home_subtext_title));
        ViewStyler.getInstance().setBackgroundRes(viewGroup,bgColor.resourceId);
        ViewStyler.getInstance().setTextColorByTag(viewGroup,itemTextColor.resourceId,
                this.context.getResources().getString(R.string.setting_text_title));
        ViewStyler.getInstance().setBackgroundByTag(viewGroup,itemBgColor.resourceId,this.context.getResources().getString(R.string.home_item_bg));
        ViewStyler.getInstance().setBackgroundByTag(viewGroup,dividerBgColor.resourceId,this.context.getResources().getString(R.string.home_item_divider));
        ViewStyler.getInstance().setImageResourceById(viewGroup,moreImg.resourceId, R.id.more);
        ViewStyler.getInstance().setAlphaByTag(viewGroup,imgAlpha.resourceId,context.getResources().getString(R.string.img_tag));
        ViewStyler.getInstance().setAlphaByTag(viewGroup,imgAlpha.resourceId,context.getResources().getString(R.string.three_dot_tag));


        // The cast is guarded by the instanceof check, and other contexts leave the popup theme as
        // it was.
        if(this.context instanceof FileExplorerActivity){

            ((FileExplorerActivity)this.context).getToolbar().setPopupTheme(homeToolbarTheme.resourceId);

        }




    }
}
