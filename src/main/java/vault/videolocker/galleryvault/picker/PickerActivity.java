/*
 * Shows the device's videos and photos grouped into albums so the user can tick files and import
 * them into a folder. Albums arrive asynchronously through the AlbumLoader callbacks, and tabs
 * switch between two grids that each show one album at a time. Both grid adapters write ticks into
 * the shared selectedFiles set, which also drives the import button label. Import uses the folder
 * id from the intent, or else asks through a folder picker, then hands the list to a
 * MediaTaskController. That controller's callbacks drive the progress dialog, an optional
 * write-access activity round trip, and the final result.
 */
package vault.videolocker.galleryvault.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import defaults.LogEvents;
import defaults.filehider.DialogUtils;
import defaults.filehider.GridSpacingItemDecoration;
import defaults.filehider.MessageHelper;
import defaults.filehider.VideoThumbnailDecoder;
import defaults.filehider.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.BaseActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaTaskController;
import vault.videolocker.galleryvault.content.SessionDataHolder;
import vault.videolocker.galleryvault.content.MediaFileInfo;

public class PickerActivity extends BaseActivity
		implements DialogUtils.FolderSelectListener, View.OnClickListener, AlbumLoader.AlbumLoadListener {

	/**
	 * Computed once in onCreate before any holder exists; MediaViewHolder sizes every tile with
	 * these, and both adapters pass them to Glide as the decode size.
	 */
	public int thumbWidth, thumbHeight;

	private RecyclerView videoRecycler, photoRecycler;
	private MediaGridAdapter videoAdapter, photoAdapter;
	private AlbumListAdapter albumAdapter;
	private RecyclerView albumRecycler;
	public View albumLayout;
	/**
	 * Stay null until the loader calls back, so showAlbum, setShowingPhotos and toggleAlbumList
	 * all have to tolerate a missing list.
	 */
	private List<AlbumInfo> videoAlbums, photoAlbums;
	/**
	 * Starts false to match the video tab, which onCreate adds as the selected tab.
	 */
	private boolean showingPhotos;
	private TextView dirLabel;
	public ImageView previewImage;
	/**
	 * Holds -1 when the intent has no folder extra; any negative value makes the import button
	 * open the folder picker instead.
	 */
	private int targetFolderId;

	public static final String EXTRA_FOLDER_ID = "om85K6fI";
	public static final String EXTRA_RESULT_TEXT = "XH0d4TYP";
	public TextView importButton;
	/**
	 * Shared by both tabs, so ticks on videos and photos are imported together; duplicates are
	 * decided by MediaFileInfo's equals and hashCode.
	 */
	public Set<MediaFileInfo> selectedFiles = new HashSet<>();
	/**
	 * The last album shown on each tab, restored by setShowingPhotos when the user switches back.
	 */
	private int videoIndex;
	private int photoIndex;
	private boolean videoAlbumsEmpty;
	private View emptyView;
	private boolean photoAlbumsEmpty;
	/**
	 * Non-null only while an import is running; cleared at the top of onResult and onError so a
	 * late activity result is not forwarded to a finished task.
	 */
	public MediaTaskController importTask;
	private ProgressDialog progressDialog;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		targetFolderId = getIntent().getIntExtra(EXTRA_FOLDER_ID, -1);
		setContentView(R.layout.activity_picker);
		int spacing = DisplayUtils.dpToPx(this, 6.0F);
		// Three columns share the width with four gaps of spacing: on a 1080 px screen with an 18
		// px spacing, (1080 - 72) / 3 = 336 px wide and round(336 * 3 / 4) = 252 px high.
		thumbWidth = (DisplayUtils.screenWidth(this) - 4 * spacing) / 3;
		thumbHeight = Math.round((float) thumbWidth * 3 / 4);

		// Both adapters are built here, after setContentView, because their constructor reads the
		// screen size through the activity context.
		videoAdapter = new MediaGridAdapter(true);
		photoAdapter = new MediaGridAdapter(false);

		videoRecycler = findViewById(R.id.video_recycler_view);
		videoRecycler.setLayoutManager(new GridLayoutManager(MyApplication.getApplicationContext_(), 3));
		videoRecycler.addItemDecoration(new GridSpacingItemDecoration(spacing, 3));
		videoRecycler.setAdapter(videoAdapter);

		photoRecycler = findViewById(R.id.photo_recycler_view);
		photoRecycler.setLayoutManager(new GridLayoutManager(MyApplication.getApplicationContext_(), 3));
		photoRecycler.addItemDecoration(new GridSpacingItemDecoration(spacing, 3));
		photoRecycler.setAdapter(photoAdapter);

		previewImage = findViewById(R.id.preview_image);
		dirLabel = findViewById(R.id.current_dir);
		importButton = findViewById(R.id.btn_import);

		dirLabel.setOnClickListener(this);
		importButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		TabLayout tabLayout = findViewById(R.id.tabLayout);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.video), true);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.photo), false);
		tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (!isFinishing()) {
					setShowingPhotos(tab.getPosition() == 1);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The loader answers through onVideoAlbumsLoaded and onPhotoAlbumsLoaded, in either order;
		// each callback checks which tab is visible.
		AlbumLoader.loadAlbums(getApplicationContext(), this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogEvents.logNormalEvent("PickPage");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This must match the request code passed to startActivityTask in onWriteAccessNeeded. The
		// result is handed to the running import controller, if there still is one.
		if (requestCode == 52129) {
			if (importTask != null) {
				importTask.onActivityResult(resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (isFinishing()) return;
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.current_dir:
				// The directory label works as a toggle: it closes the album list if it is open,
				// otherwise it opens it.
				if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
					albumLayout.setVisibility(View.GONE);
				} else {
					toggleAlbumList();
				}
				break;
			case R.id.btn_import:
				if (selectedFiles.isEmpty()) {
					break;
				}
				if (targetFolderId >= 0) {
					// Passes a copy of the set, so ticks made while the import runs do not change
					// the list being imported.
					importFiles(new ArrayList<>(selectedFiles), targetFolderId);
				} else {
					DialogUtils.showFolderPicker(this, SessionDataHolder.getFolders(), false, this);
				}
				break;
		}
	}

	@Override
	public void onVideoAlbumsLoaded(List<AlbumInfo> albums) {
		if (isFinishing()) {
			return;
		}
		videoAlbums = albums;
		videoAlbumsEmpty = albums.isEmpty();
		// Only the visible tab shows its first album now; the hidden tab's grid stays empty until
		// setShowingPhotos calls showAlbum with its stored index.
		if (!showingPhotos) {
			showAlbum(albums, 0);
			if (videoAlbumsEmpty) {
				// The empty view is only ever turned on here; setShowingPhotos is what hides it
				// again when the other tab has albums.
				setEmptyVisible(true);
			}
		} else {
			videoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPhotoAlbumsLoaded(List<AlbumInfo> albums) {
		if (isFinishing()) {
			return;
		}
		photoAlbums = albums;
		photoAlbumsEmpty = albums.isEmpty();
		if (showingPhotos) {
			showAlbum(albums, 0);
			if (photoAlbumsEmpty) {
				setEmptyVisible(true);
			}
		} else {
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open album list first and leaves the activity only on a second press.
		if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
			albumLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFolderSelected(int folderId) {
		if (!isFinishing()) {
			importFiles(new ArrayList<>(selectedFiles), folderId);
		}
	}

	private class AlbumViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView, countView;
		final ImageView iconView;

		AlbumViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.name);
			countView = itemView.findViewById(R.id.count);
			iconView = itemView.findViewById(R.id.icon);
		}
	}

	private class MediaViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView, durationView;
		final ImageView iconView;
		final CheckBox checkBox;

		MediaViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			durationView = itemView.findViewById(R.id.duration);
			titleView = itemView.findViewById(R.id.name);
			checkBox = itemView.findViewById(R.id.checkbox);

			// Alters the freshly inflated icon's existing params in place, so every tile takes the
			// computed thumbnail size when it is first laid out.
			ViewGroup.LayoutParams params = iconView.getLayoutParams();
			params.width = thumbWidth;
			params.height = thumbHeight;
		}
	}

	private class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements View.OnClickListener {
		public List<AlbumInfo> albums;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_album, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
			AlbumInfo album = albums.get(position);
			if (album.files != null) {
				viewHolder.countView.setText(String.valueOf(album.files.size()));
				if (!album.files.isEmpty()) {
					MediaFileInfo mediaFileInfo = album.files.get(0);
					// The icon's tag, keyed by its own id, holds the path last requested, so
					// rebinding a row with the same cover skips a new Glide load.
					if (!mediaFileInfo.getPath().equals(viewHolder.iconView.getTag(viewHolder.iconView.getId()))) {
						viewHolder.iconView.setTag(viewHolder.iconView.getId(), mediaFileInfo.getPath());
						BitmapRequestBuilder<String, Bitmap> builder = Glide.with(PickerActivity.this)
								.load(mediaFileInfo.getPath())
								.asBitmap()
								.centerCrop()
								.skipMemoryCache(false)
								.override(thumbWidth, thumbHeight);
						// Media type 1 is decoded with VideoThumbnailDecoder; any other type falls
						// back to the photo placeholder on error.
						if (mediaFileInfo.getMediaType() == 1) {
							builder.decoder(new VideoThumbnailDecoder(mediaFileInfo.getPath(), MyApplication.getApplicationContext_(), mediaFileInfo.getDuration()));
						} else {
							builder.error(R.mipmap.ic_photo_thumb);
						}
						builder.into(viewHolder.iconView);
					}
				} else {
					viewHolder.iconView.setImageDrawable(null);
				}
			} else {
				viewHolder.countView.setText(null);
			}
			viewHolder.nameView.setText(album.name);

			viewHolder.itemView.setOnClickListener(this);
			// The adapter position is stored on the row so onClick below knows which album was
			// chosen.
			viewHolder.itemView.setTag(R.id.tagID_int, position);
		}

		@Override
		public int getItemCount() {
			return albums != null ? albums.size() : 0;
		}

		@Override
		public void onClick(View v) {
			if (isFinishing()) return;
			if (v.getTag(R.id.tagID_int) != null) {
				if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
					albumLayout.setVisibility(View.GONE);
				}
				// showAlbum records this position as the current tab's index, so the choice
				// survives a tab switch.
				showAlbum(albums, (Integer) v.getTag(R.id.tagID_int));
			}
		}
	}

	private class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
			CompoundButton.OnCheckedChangeListener {
		/**
		 * Set by a long press and cleared by onTouch when the finger lifts, so a preview that
		 * finishes loading after release is not shown.
		 */
		public boolean longPressing;
		public List<MediaFileInfo> items;
		private boolean isVideo;
		private int previewWidth;
		private int previewHeight;

		MediaGridAdapter(boolean isVideo) {
			this.isVideo = isVideo;
			// Leaves a 24 dp margin on each side, doubled by the shift: at density 3 that is 72
			// px, giving 144 px, so a 1080 x 1920 screen yields a 936 x 1776 preview.
			int marginH = DisplayUtils.dpToPx(getContext(), 24.0F) << 1;
			Point point = DisplayUtils.screenSize(getContext());
			previewWidth = point.x - marginH;
			previewHeight = point.y - marginH;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			MediaViewHolder holder = new MediaViewHolder(LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_picker, parent, false));

			// Photos have no duration, so the label is hidden once per holder rather than on every
			// bind.
			if (!isVideo) {
				holder.durationView.setVisibility(View.GONE);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (isFinishing()) return;
			MediaFileInfo mediaFileInfo = items.get(position);
			MediaViewHolder viewHolder = (MediaViewHolder) holder;
			viewHolder.titleView.setText(mediaFileInfo.getName());
			if (viewHolder.durationView != null && isVideo) {
				viewHolder.durationView.setText(mediaFileInfo.getDurationText());
			}
			// The tag must be set before setChecked, because setChecked fires onCheckedChanged
			// with whatever tag the checkbox holds. If a recycled box that was ticked for item A
			// is rebound to unselected item B, the callback then removes B, which was not in the
			// set, rather than dropping A.
			viewHolder.checkBox.setOnCheckedChangeListener(this);
			viewHolder.checkBox.setTag(mediaFileInfo);
			viewHolder.checkBox.setChecked(selectedFiles.contains(mediaFileInfo));
			// The row's tag points at its checkbox so a tap anywhere on the row toggles it through
			// onClick.
			viewHolder.itemView.setTag(R.id.tagID_obj, viewHolder.checkBox);

			if (!mediaFileInfo.getPath().equals(viewHolder.iconView.getTag(viewHolder.iconView.getId()))) {
				viewHolder.iconView.setTag(viewHolder.iconView.getId(), mediaFileInfo.getPath());
				BitmapRequestBuilder<String, Bitmap> builder = Glide.with(PickerActivity.this)
						.load(mediaFileInfo.getPath())
						.asBitmap()
						.centerCrop()
						.skipMemoryCache(false)
						.override(thumbWidth, thumbHeight);
				if (isVideo) {
					builder.decoder(new VideoThumbnailDecoder(mediaFileInfo.getPath(), MyApplication.getApplicationContext_(), mediaFileInfo.getDuration()));
				} else {
					builder.error(R.mipmap.ic_photo_thumb);
				}
				builder.into(viewHolder.iconView);
			}

			// Only photo tiles get the hold-to-preview gesture; the icon carries the checkbox tag
			// too, so a plain tap on it still toggles the selection.
			if (!isVideo) {
				viewHolder.iconView.setOnTouchListener(this);
				viewHolder.iconView.setOnLongClickListener(this);
				viewHolder.iconView.setTag(R.id.tagID_obj, viewHolder.checkBox);
				viewHolder.iconView.setOnClickListener(this);
			}
			viewHolder.itemView.setOnClickListener(this);
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public void onClick(View v) {
			if (!isFinishing()) {
				// The tag is set both on the row and on photo icons, so either view can be the
				// click source.
				CheckBox checkbox = (CheckBox) v.getTag(R.id.tagID_obj);
				if (checkbox != null) {
					checkbox.setChecked(!checkbox.isChecked());
				}
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object obj = buttonView.getTag();
			if (obj instanceof MediaFileInfo) {
				MediaFileInfo mediaFileInfo = (MediaFileInfo) obj;
				if (isChecked) {
					selectedFiles.add(mediaFileInfo);
				} else {
					selectedFiles.remove(mediaFileInfo);
				}
				// With no ticks the button shows no text; otherwise it shows the import label
				// followed by the count, such as three ticks giving "(3)" after the label.
				if (selectedFiles.isEmpty()) {
					importButton.setText(null);
				} else {
					importButton.setText(String.format(Locale.ENGLISH, "%s (%d)",
							getString(R.string.import_), selectedFiles.size()));
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Reads the path that onBindViewHolder stored under the icon's own id; it is null if
			// no load was requested for this view, and then the long press is not consumed.
			String path = (String) v.getTag(v.getId());
			if (path == null) {
				return false;
			}
			longPressing = true;
			previewImage.setImageDrawable(null);
			// The preview skips the memory cache and decodes at near screen size, separately from
			// the cached grid thumbnails.
			Glide.with(getActivity())
					.load(path)
					.override(previewWidth, previewHeight)
					.crossFade()
					.skipMemoryCache(true)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							// Returning false lets Glide handle the failure in its normal way.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// Returning true means the listener has handled the image, so the
							// drawable is shown only while the finger is still down.
							if (longPressing && previewImage != null) {
								previewImage.setVisibility(View.VISIBLE);
								previewImage.setImageDrawable(resource.getCurrent());
							}
							return true;
						}
					})
					.into(previewImage);
			LogEvents.logTypedEvent("PickPage", "LongClick");
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the click and long-click listeners still receive the same events.
			switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					longPressing = false;
					if (previewImage.getVisibility() == View.VISIBLE) {
						previewImage.setImageDrawable(null);
						previewImage.setVisibility(View.GONE);
					}
					break;
			}
			return false;
		}
	}

	private void setEmptyVisible(boolean visible) {
		// A ViewStub can be inflated only once, so the inflated empty view is cached and later
		// calls only change its visibility.
		if (emptyView == null) {
			ViewStub viewStub = findViewById(R.id.layout_empty_picker_stub);
			View view = viewStub.inflate();
			emptyView = view.findViewById(R.id.picker_empty_view);
			if (emptyView == null) {
				return;
			}
		}
		emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setShowingPhotos(boolean showingPhotos) {
		// The flag is updated before showAlbum, because showAlbum uses it to decide which tab's
		// index to record and which adapter to fill.
		if (showingPhotos != this.showingPhotos) {
			this.showingPhotos = showingPhotos;
			showAlbum(showingPhotos ? photoAlbums : videoAlbums, showingPhotos ? photoIndex : videoIndex);
			videoRecycler.setVisibility(this.showingPhotos ? View.GONE : View.VISIBLE);
			photoRecycler.setVisibility(this.showingPhotos ? View.VISIBLE : View.GONE);
			setEmptyVisible(this.showingPhotos ? photoAlbumsEmpty : videoAlbumsEmpty);
		}
	}

	public void showAlbum(List<AlbumInfo> albums, int index) {
		// A list that has not loaded yet, or an index past its end, leaves the grid and label
		// untouched.
		if (albums == null || index >= albums.size()) return;
		if (showingPhotos) {
			photoIndex = index;
		} else {
			videoIndex = index;
		}
		AlbumInfo albumInfo = albums.get(index);
		dirLabel.setText(albumInfo.name);
		MediaGridAdapter adapter = showingPhotos ? photoAdapter : videoAdapter;
		// The adapter shares the album's own list rather than a copy, and is refreshed in full.
		adapter.items = albumInfo.files;
		adapter.notifyDataSetChanged();
	}

	private void toggleAlbumList() {
		// The album panel and its adapter are looked up and built on first use, then reused.
		if (albumLayout == null) {
			albumLayout = findViewById(R.id.album_layout);
		}
		if (albumRecycler == null) {
			albumRecycler = albumLayout.findViewById(R.id.album_recycler_view);
			albumRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getApplicationContext_(), LinearLayoutManager.VERTICAL, false));
			albumAdapter = new AlbumListAdapter();
			albumRecycler.setAdapter(albumAdapter);
		}
		List<AlbumInfo> albums = showingPhotos ? photoAlbums : videoAlbums;
		// With no albums for the current tab the panel stays hidden, so tapping the label does
		// nothing.
		if (albums != null && !albums.isEmpty()) {
			albumLayout.setVisibility(View.VISIBLE);
			// The reference comparison avoids a refresh when the same tab's list is shown again;
			// after a tab switch the list differs and is rebound.
			if (albumAdapter.albums != albums) {
				albumAdapter.albums = albums;
				albumAdapter.notifyDataSetChanged();
			}
		}
	}

	private void importFiles(List<MediaFileInfo> files, int folderId) {
		// A new controller for each import; it is kept in the field so onActivityResult can pass a
		// write-access result back to it.
		importTask = new MediaTaskController(folderId);
		importTask.hide(files, new MediaTaskController.TaskListener() {
			@Override
			public void onResult(Set<String> paths, int successCount, int failedCount, String message, boolean alertStyle) {
				importTask = null;
				if (isFinishing()) return;
				hideProgress();
				String resultText;
				// For example, 5 files done and 2 failed use the two-count string with 5 and 2;
				// with no failures only the success count is shown.
				if (failedCount > 0) {
					resultText = getString(R.string.lock_file_success_failed,
							successCount, failedCount);
				} else {
					resultText = getString(R.string.lock_file_success,
							successCount);
				}
				// Without alertStyle, the result text goes back to the caller as EXTRA_RESULT_TEXT and
				// the activity finishes at once. With alertStyle, a dialog is shown first and the
				// activity finishes, with no data, when it is dismissed.
				if (!alertStyle) {
					if (message != null) {
						// The extra message is joined with a space for the returned text and with
						// a blank line in the dialog.
						resultText = resultText + " " + message;
					}
					Intent data = new Intent();
					data.putExtra(EXTRA_RESULT_TEXT, resultText);
					setResult(RESULT_OK, data);
					finish();
				} else {
					if (message != null) {
						resultText = resultText + "\n\n" + message;
					}
					new AlertDialog
							.Builder(getActivity(), R.style.MyAlertStyle)
							.setMessage(resultText)
							.setPositiveButton(R.string.ok, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Finishing only when the dialog closes keeps the activity
									// alive while the result is on screen.
									setResult(RESULT_OK, null);
									finish();
								}
							})
							.show();
				}
			}

			@Override
			public void onError(String errorMessage) {
				importTask = null;
				if (isFinishing()) return;
				// A specific error message gets a titled dialog; without one, only a short toast
				// is shown.
				if (errorMessage != null) {
					new AlertDialog
							.Builder(PickerActivity.this, R.style.MyAlertStyle)
							.setTitle(getString(R.string.import_failed))
							.setMessage(errorMessage)
							.setPositiveButton(R.string.ok, null)
							.show();
				} else {
					MessageHelper.showToast(R.string.import_failed);
				}
				hideProgress();
			}

			@Override
			public void showProgress() {
				if (!isFinishing()) {
					PickerActivity.this.showProgress(R.string.import_);
				}
			}

			@Override
			public void onWriteAccessNeeded(String path) {
				if (!isFinishing()) {
					// The progress dialog is closed before the controller starts its activity; the
					// result comes back through onActivityResult with the same request code.
					hideProgress();
					if (importTask != null) {
						importTask.startActivityTask(PickerActivity.this, 52129);
					}
				}
			}
		});
	}

	public void showProgress(int messageResId) {
		if (!isFinishing()) {
			// Created once and reused for later calls; it cannot be cancelled by the user, so only
			// hideProgress closes it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			}
			progressDialog.setMessage(getString(messageResId) + "...");
			progressDialog.show();
		}
	}

	public void hideProgress() {
		// Does nothing if no progress dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
