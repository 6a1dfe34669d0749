/*
 * A popup menu that shows a string array as a ListView inside a PopupWindow; the window is built
 * on the first show and reused after that. showAt places it against an anchor, shifting the
 * offsets in quarter-anchor steps until it fits the window, or moving it above the anchor once
 * layout is done. An item click reports the row position, its mapped value (from itemValues, else
 * the position) and the requestCode from the last show, then dismisses. One row can be a checkbox,
 * whose changes go to OnItemCheckedListener, which decides whether the popup stays open.
 */
package vault.videolocker.galleryvault.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import defaults.filehider.DisplayUtils;

import vault.videolocker.galleryvault.R;

public class PopupMenu2 implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{
	public String[] items;
	
	/**
	 * -1 means the layout is chosen from style on the first getView: style 0 picks the black items
	 * layout and style 1 the white one.
	 */
	public int itemLayout = -1;
	/** Position shown as checked, -1 for none */
	public int checkedPosition = -1; 
	/** Position drawn as a checkbox row, -1 for none */
	public int checkboxPosition = -1;
	/**
	 * Built on the first showAt with the width given then; later calls reuse it and ignore any new
	 * popWidth.
	 */
	public PopupWindow popupWindow;
	/**
	 * 0 keeps the colour set by the item layout.
	 */
	public int textColor = 0;
	
	private Context context;
	
	private OnItemSelectedListener itemSelectedListener;
	private OnItemCheckedListener itemCheckedListener;

	private View headerView;
	private PopupWindow.OnDismissListener dismissListener;
	
	/**
	 * Runs parallel to items. When null, the reported value is the position itself.
	 */
	private int[] itemValues; 
	
	/**
	 * Stays -1 until the first show, then is echoed to OnItemSelectedListener.
	 */
	private int requestCode = -1;
	private int style;
	private MenuAdapter adapter;
	/**
	 * 0 shows the popup below the anchor and 1 above it. showAt can overwrite this with 0, and
	 * that choice then holds for every later show.
	 */
	private int showMode;
	
	/**
	 * An estimate rather than a measurement: (divider height + 45dp) per row, plus the header's
	 * measured height.
	 */
	private int popupHeight;
	private int popupWidth;
	
	/**
	 * Uses no item values and showMode 0 (below the anchor).
	 */
	public PopupMenu2(Context context, String[] items, int menuStyle_black_white_0){
		this(context, items, null, menuStyle_black_white_0, 0);
	}
	
	public PopupMenu2(Context context, String[] items, int[] itemValues, int menuStyle_black_white_0, int showMode_0_top50_or_1_leftbottom25){
		this.context = context;
		// Rejects a null or empty array, so the adapter always has at least one row.
		if(items == null || items.length <= 0)
			throw new IllegalArgumentException("MenuArray must more than 0");
		this.items = items;
		this.itemValues = itemValues;
		this.style = menuStyle_black_white_0;
		this.showMode = showMode_0_top50_or_1_leftbottom25;
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
		this.itemSelectedListener = listener;
	}
	
	public void setOnItemCheckedListener(OnItemCheckedListener listener){
		this.itemCheckedListener = listener;
	}
	
	private PopupWindow createPopupWindow(int width){
		this.popupWidth = width;
		ListView listView = new ListView(context);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setVerticalScrollBarEnabled(false);
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setHeaderDividersEnabled(false);
		
		if(headerView != null)
			listView.addHeaderView(headerView, null, false);
		
		// The last argument makes the window focusable, so it takes key input while it is shown.
		PopupWindow popupWindow = new PopupWindow(listView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        
        if(dismissListener != null)
        	popupWindow.setOnDismissListener(dismissListener);
        
        // Style 0 gets the white background; any other value gets the black one.
        if(style == 0){
        	popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popmenu_white));
        	listView.setDivider(context.getResources().getDrawable(R.color.divider_glay));
        }else{
        	popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popmenu_black));
        	listView.setDivider(context.getResources().getDrawable(R.color.listview_divider_color));
        }
        
        // The adapter is kept in a field, so a rebuilt window reuses the same one.
        if(adapter == null)
        	adapter = new MenuAdapter(context, style);
        
        listView.setDividerHeight(1);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        
        // For example, a 1px divider and 45dp at density 2 (90px) give 91px per row, so four items
        // estimate 364px.
        this.popupHeight = listView.getDividerHeight() + DisplayUtils.dpToPx(context, 45);
        this.popupHeight *= adapter.getCount();
        if(headerView != null)
        	this.popupHeight += headerView.getMeasuredHeight();
        
        return popupWindow;
	}
	
	public void show(View anchor, int requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0){
		this.show(anchor, requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0, 0, 0);
	}
	
	public void show(View anchor, int requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0, int offx, int offy){
		// The default width comes from the popupmenu_width dimension.
		int popWidth = context.getResources().getDimensionPixelSize(R.dimen.popupmenu_width);
		showAt(anchor, requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0, offx, offy, popWidth);
	}
	
	
	public void showAt(final View anchor, int requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0, int offx, int offy, int popWidth){
		if(popupWindow == null)
			popupWindow = createPopupWindow(popWidth);
		
		// With a null anchor nothing is shown, but requestCode is still updated below.
		if(anchor != null){
			final int anchorWidth = anchor.getWidth();
			final int anchorHeihgt = anchor.getHeight();
			final Rect anchorRect = new Rect(); 
			final Rect windowRect = new Rect();
			anchor.getGlobalVisibleRect(anchorRect);
			anchor.getWindowVisibleDisplayFrame(windowRect);
			// The status bar height is taken off the window bottom when checking vertical fit.
			int ContentViewTop = DisplayUtils.getStatusBarHeight(context.getResources());
			int anchorBottom = anchorRect.bottom;
			// The part of the anchor visible on screen; if it is clipped, anchorBottom is pushed
			// down by the hidden amount. For example, 120 tall with 80 visible adds 40.
			int visibleHeight = anchorRect.bottom - anchorRect.top;
			// not enough room above the anchor: show below it
			if(anchorRect.top < popupHeight * 2)
				showMode = 0;
			// 0: below the anchor, 1: above the anchor
			if(showMode == 0 && visibleHeight < anchorHeihgt)
				anchorBottom += anchorHeihgt - visibleHeight;
			// Moves the popup left by a quarter of the anchor width until its right edge fits. For
			// example, left 900, width 300, window right 1080 and anchor width 160 stop at offx
			// -120, where 900 - 120 + 300 = 1080.
			while(anchorRect.left + offx + this.popupWidth > windowRect.right)
				offx -= anchorWidth / 4;
			if(showMode == 1){
				final View contentView = popupWindow.getContentView();
				if(contentView != null){
					final int x = offx;
					// Above-placement waits for layout so the content height is known. The popup
					// is then moved up by the anchor height plus 1.25 times its own height, and
					// the listener removes itself so this runs once per show.
					contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							popupWindow.update(anchor, x, - (anchorHeihgt + (int)(contentView.getHeight() * 1.25f)), popupWindow.getWidth(), popupWindow.getHeight());
							contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}
			} else {
				// Like the horizontal fit: offy drops by a quarter of the anchor height until the
				// estimated bottom clears the window bottom minus the status bar.
				while(anchorBottom + offy + popupHeight > windowRect.bottom - ContentViewTop)
					offy -= anchorHeihgt / 4;
			}
			// Both modes start as a drop-down; in mode 1 the layout listener moves it up
			// afterwards.
			popupWindow.showAsDropDown(anchor, offx, offy);
		}
		
		this.requestCode = requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0;
	}
	
	public void dismiss(){
		if(isShowing())
			popupWindow.dismiss();
	}
	
	public boolean isShowing(){
		return popupWindow != null && popupWindow.isShowing();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the CheckBox stored by getView. Toggling it fires onCheckedChanged, so this
		// click neither reports a selection nor dismisses here.
		if(position == checkboxPosition && view.getTag() instanceof CheckBox){
			((CheckBox)view.getTag()).toggle();
			return;
		}
		
		if(itemSelectedListener != null){
			if(parent instanceof ListView)
				position = position - ((ListView)parent).getHeaderViewsCount();
			itemSelectedListener.onItemSelected(position, itemValues == null ? position : itemValues[position], requestCode);
		}
		// The popup closes after any non-checkbox click, even with no selection listener set.
		dismiss();
	}
	
	public static interface OnItemSelectedListener {
		void onItemSelected(int position, int value, int requestCode_if_not_need_distinguish_from_other_pop_please_set_as_0);
	}

	private class MenuAdapter extends BaseAdapter{
		private Context context;
		private int style;
		
		private MenuAdapter(Context context, int style) {
			this.context = context;
			this.style = style;
		}

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycling stays correct because the checkbox row has its own view type, so its
			// layout is never reused for a plain row.
			if(convertView == null){
				if(itemLayout == -1){
					switch (style) {	
					case 0:
						itemLayout = R.layout.popup_black_items;
						break;
					case 1:
						itemLayout = R.layout.popup_white_items;
						break;
					}
				}
				
				convertView = LayoutInflater.from(context).inflate(checkboxPosition == position ? R.layout.popup_white_checkbox_items : itemLayout, parent, false);
			}
			
			CharSequence text = items[position];
			if(convertView != null && text != null) {
				TextView textView = convertView.findViewById(R.id.popup_item);
				if(textColor != 0)
					textView.setTextColor(textColor);
				textView.setText(text);
				// The listener is cleared before setChecked so that rebinding does not fire
				// onCheckedChanged. The tags serve the two callbacks: the row tag holds the
				// CheckBox for onItemClick, tagID_int holds the position, and the CheckBox's plain
				// tag holds the text view that onCheckedChanged mirrors. The cast requires this
				// layout's popup_item to be a CheckedTextView.
				if(checkboxPosition == position) {
					CheckBox checkBox = convertView.findViewById(R.id.checkbox);
					convertView.setTag(checkBox);
					checkBox.setOnCheckedChangeListener(null);
					checkBox.setChecked(checkedPosition == position);
					((CheckedTextView)textView).setChecked(checkedPosition == position);
					checkBox.setTag(R.id.tagID_int, position);
					checkBox.setOnCheckedChangeListener(PopupMenu2.this);
					checkBox.setTag(textView);
				}
				else {
		            // Plain rows show a checked state only when a position is checked and the item
		            // view is Checkable.
		            if (checkedPosition != -1 && (textView instanceof Checkable)) {
		            	if(textView instanceof CompoundButton)
		            		((CompoundButton)textView).setOnCheckedChangeListener(null);
		                ((Checkable)textView).setChecked(position == checkedPosition);
		            }
		            textView.setTag(R.id.tagID_int, position);
		            if(textView instanceof CompoundButton)
		            	((CompoundButton)textView).setOnCheckedChangeListener(PopupMenu2.this);
				}
			}
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return checkboxPosition != -1 ? 2 : 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the checkbox row and type 1 every other row.
			return checkboxPosition != position ? 1 : 0;
		}
	}

	/**
	 * Returning true keeps the popup open, and returning false lets onCheckedChanged dismiss it.
	 */
	public static interface OnItemCheckedListener {
		/**
		 * @return true if popup window is not need dismiss no call other api to doing dismissself. false if popup window will dismiss self;
		 */
		boolean onItemChecked(int position, int value);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no checked listener, every check change simply dismisses the popup.
		if(itemCheckedListener != null){
			// Keeps the row's CheckedTextView in step with its CheckBox.
			if(buttonView.getTag() instanceof CheckedTextView)
				((CheckedTextView)buttonView.getTag()).setChecked(isChecked);
			int position = (Integer) buttonView.getTag(R.id.tagID_int);
			if(itemCheckedListener.onItemChecked(position, itemValues == null ? position : itemValues[position])){
				return;
			}
		}
		dismiss();
	}
}
