package com.melrebex.projects.cityapp.ui;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.database.DBphoto;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.views.AspectRatioImageView;
import com.melrebex.wds.views.OnSwipeTouchListener;

import info.cityapp.salzburg.R;

import java.util.List;

/**
 * The full screen image page (IMAGEVIEW): one image by file name, URL, resource or photo id, or
 * the photo gallery of the current POI. The page is shown without navigation bar and toolbar.
 */
public class ImageMenuView extends FavoritesMenuView {

	private static String TAG = "ImageMenuView";

	private String imageData = null;

	private ViewGroup viewLayout = null;
	private ViewAnimator galleryAnimator = null;

	// ------------------------------------------------------------------------------------------------------------------------


	@Override
	protected void initActivity(){
		super.initActivity();

		try{
			viewLayout = null;
			galleryAnimator = null;
		} catch (Exception ex) {
			Log.e(TAG, "initActivity Exception=" + ex.getMessage());
		}
	}

	/**
	 * One image by file name or URL. A file that is not stored locally is scheduled for download
	 * and shown by fileIsDownloaded; a URL is read from the network. Returns null when the image
	 * can't be shown.
	 */
	public ViewGroup getImageMenuView(String urlString){
		try {
			freeUpImageView();
			imageData = urlString;

			boolean isURL = FileUtility.isThisURL(urlString);
			Drawable image = null;
			if (!isURL)
				image = loadImageOrScheduleToDownload(urlString);

			// Without the image an empty page is shown only when the image is on its way
			if (image == null && !(isOnline(false) && (isURL || isDownloadEnabled()))) {
				ShowLongMessage(R.string.missing_content);
				Log.e(TAG, "getImageMenuView image not available: " + urlString);
				return null;
			}

			viewLayout = getImagePage(image, urlString);
			if (viewLayout != null && image == null && isURL) {
				ImageView imageDest = (ImageView) viewLayout.findViewById(R.id.imageview_image);
				if (imageDest != null)
					new ImageDownloader(imageDest).execute(urlString);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getImageMenuView() Exception=" + ex.getMessage());
		}
		return viewLayout;
	}

	/**
	 * One image by id: a drawable resource, otherwise the id of a photo in the database (the
	 * actiondata of a DBM_SHOW_IMAGE menu item).
	 */
	public ViewGroup getImageMenuView(int resID){
		try {
			Drawable image = null;
			try {
				image = getResources().getDrawable(resID);
			} catch (Resources.NotFoundException ex) {
				image = null;
			}
			if (image != null)
				return getImageMenuView(image, String.valueOf(resID));

			DBphoto photo = database.getPhotoHandler().find(database.getDatabase(), resID, false);
			if (photo != null && photo.hasPhotoFilename())
				return getImageMenuView(photo.getFilename());
		} catch (Exception ex) {
			Log.e(TAG, "getImageMenuView(id) Exception=" + ex.getMessage());
		}
		ShowLongMessage(R.string.missing_content);
		Log.e(TAG, "getImageMenuView no image for id=" + resID);
		return null;
	}

	/**
	 * An image already loaded. The name is what getImageViewData returns, it may be null.
	 */
	public ViewGroup getImageMenuView(Drawable image, String imagename){
		try {
			freeUpImageView();
			imageData = imagename;
			if (image == null) {
				ShowLongMessage(R.string.missing_content);
				return null;
			}
			viewLayout = getImagePage(image, imagename);
		} catch (Exception ex) {
			Log.e(TAG, "getImageMenuView(drawable) Exception=" + ex.getMessage());
		}
		return viewLayout;
	}

	/**
	 * The photos of the current POI, one page each, starting at poiPhotoGalleryIndex. A swipe
	 * changes the page and keeps poiPhotoGalleryIndex on it, so the POI header shows the same
	 * photo when the POI is shown again.
	 */
	public ViewGroup getImageMenuViewForPoi(){
		try {
			freeUpImageView();
			imageData = null;
			List<DBphoto> photos = getPoiPhotos();
			if (photos == null || photos.isEmpty()) {
				ShowLongMessage(R.string.missing_photo);
				return null;
			}

			View view = getLayoutInflater().inflate(R.layout.menuimageview_gallery, null);
			if (view instanceof ViewAnimator) {
				viewLayout = (ViewGroup) view;
				galleryAnimator = (ViewAnimator) view;
				// Pages only for photos with a file name, as on the POI header, so the page index
				// is the same as there.
				for (DBphoto photo : photos) {
					if (photo != null && photo.hasPhotoFilename()) {
						Drawable image = loadImageOrScheduleToDownload(photo.getFilename());
						ViewGroup page = (ViewGroup) getLayoutInflater().inflate(R.layout.menuimageview_item, null);
						if (page != null) {
							setImageTo(page, image, photo.getFilename());
							addGalleryGestureHandler(page);
							galleryAnimator.addView(page);
						}
					}
				}
				if (galleryAnimator.getChildCount() > 0) {
					if (poiPhotoGalleryIndex < 0
							|| poiPhotoGalleryIndex >= photos.size()
							|| poiPhotoGalleryIndex >= galleryAnimator.getChildCount()) {
						poiPhotoGalleryIndex = 0;
					}
					galleryAnimator.setDisplayedChild(poiPhotoGalleryIndex);
					imageData = getGalleryImageName();
					addNewEventToLog(EventLoggingList.LOGGING_EVENTS.IMAGEVIEW, 0, imageData);
					setMenuListTitle(getString(R.string.title_image));
				} else {
					viewLayout = null;
					galleryAnimator = null;
					ShowLongMessage(R.string.missing_photo);
				}
			} else {
				Log.e(TAG, "getImageMenuViewForPoi XML file? <ViewAnimator... ?");
			}
		} catch (Exception ex) {
			Log.e(TAG, "getImageMenuViewForPoi() Exception=" + ex.getMessage());
		}
		return viewLayout;
	}

	/** return with the name or URL of the image shown */
	public String getImageViewData(){
		return imageData;
	}

	/**
	 * Drops the image page and stops a GIF animation. The images stay set, since the page may still
	 * slide out. poiPhotoGalleryIndex is kept.
	 */
	protected void freeUpImageView(){
		try {
			if (galleryAnimator != null) {
				for (int i = 0; i < galleryAnimator.getChildCount(); i++)
					stopImageAnimation(galleryAnimator.getChildAt(i));
			} else if (viewLayout != null) {
				stopImageAnimation(viewLayout);
			}
			viewLayout = null;
			galleryAnimator = null;
		} catch (Exception ex) {
			Log.e(TAG, "freeUpImageView() Exception=" + ex.getMessage());
		}
	}

	/** Only releases when not currently showing this View */
	@Override
	protected void freeUpMemory(){
		super.freeUpMemory();

		if(getCurrentViewSourceID()!=NavigationBase.CURRENTVIEW_SOURCEID.IMAGEVIEW){
			freeUpImageView();
		}
	}

	/**
	 * Shows a downloaded image on the image page waiting for it. super is always called.
	 */
	@Override
	public void fileIsDownloaded(final String fullpathname){
		try {
			if (viewLayout != null && fullpathname != null && FileUtility.isThisImageFile(fullpathname)) {
				final ViewGroup layout = viewLayout;
				layout.post(new Runnable() {
					public void run() {
						try {
							if (layout == viewLayout) {
								if (galleryAnimator != null) {
									for (int i = 0; i < galleryAnimator.getChildCount(); i++)
										showDownloadedImage(galleryAnimator.getChildAt(i), fullpathname);
								} else {
									showDownloadedImage(viewLayout, fullpathname);
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, "fileIsDownloaded Exception=" + ex.getMessage());
						}
					}
				});
			}
		} catch (Exception ex) {
			Log.e(TAG, "fileIsDownloaded Exception=" + ex.getMessage());
		}
		super.fileIsDownloaded(fullpathname);
	}

	// ------------------------------------------------------------------------------------------------------------------------

	/** The single image page with its gestures */
	private ViewGroup getImagePage(Drawable image, String imagename){
		addNewEventToLog(EventLoggingList.LOGGING_EVENTS.IMAGEVIEW, 0, imagename);
		setMenuListTitle(getString(R.string.title_image));

		ViewGroup page = (ViewGroup) getLayoutInflater().inflate(R.layout.menuimageview, null);
		if (page != null) {
			setImageTo(page, image, imagename);
			page.setOnTouchListener(new OnSwipeTouchListener(this) {
				@Override public void onSwipeRight(View itemview) {
					NavigationToPreviousScreen();
				}
				@Override public void OnDoublePress(View itemview) {
					ShowRootMenu();
				}
			});
		}
		return page;
	}

	/**
	 * Puts the image on the page, fitted to the screen. The name is kept as the tag of the image
	 * view, for fileIsDownloaded.
	 */
	private void setImageTo(ViewGroup page, Drawable image, String imagename){
		ImageView imageDest = (ImageView) page.findViewById(R.id.imageview_image);
		if (imageDest != null && imageDest instanceof AspectRatioImageView) {
			AspectRatioImageView aspimg = (AspectRatioImageView) imageDest;
			aspimg.setFitToWidth(true);
			aspimg.setMaxHeight(aspimg.getScreenSize().y);
			aspimg.setTag(imagename);
			if (image != null)
				aspimg.setImageDrawable(image);
		} else {
			Log.e(TAG, "setImageTo XML file? <com.melrebex.wds.views.AspectRatioImageView... ?");
		}
	}

	private void showDownloadedImage(View page, String fullpathname){
		ImageView imageDest = (ImageView) page.findViewById(R.id.imageview_image);
		if (imageDest != null && imageDest.getDrawable() == null && imageDest.getTag() instanceof String) {
			String fname = (String) imageDest.getTag();
			if (isValidFilename(fname) && fullpathname.contains(fname)) {
				Drawable image = FileUtility.LoadDrawableFromLocalFolders(this, fname);
				if (image != null)
					imageDest.setImageDrawable(image);
			}
		}
	}

	private void stopImageAnimation(View page){
		ImageView imageDest = (ImageView) page.findViewById(R.id.imageview_image);
		if (imageDest != null && imageDest.getDrawable() instanceof AnimationDrawable)
			((AnimationDrawable) imageDest.getDrawable()).stop();
	}

	/**
	 * Swipe left: next photo, swipe right: previous photo or, on the first one, back. Double tap:
	 * home.
	 */
	private void addGalleryGestureHandler(ViewGroup page){
		page.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override public void onSwipeLeft(View itemview) {
				showGalleryPage(1);
			}
			@Override public void onSwipeRight(View itemview) {
				if (galleryAnimator != null && galleryAnimator.getDisplayedChild() > 0)
					showGalleryPage(-1);
				else
					NavigationToPreviousScreen();
			}
			@Override public void OnDoublePress(View itemview) {
				ShowRootMenu();
			}
		});
	}

	private void showGalleryPage(int step){
		try {
			if (galleryAnimator != null) {
				int index = galleryAnimator.getDisplayedChild() + step;
				if (index >= 0 && index < galleryAnimator.getChildCount()) {
					galleryAnimator.setInAnimation(this, step > 0 ? R.anim.infromright : R.anim.infromleft);
					galleryAnimator.setOutAnimation(this, step > 0 ? R.anim.outtoleft : R.anim.outtoright);
					galleryAnimator.setDisplayedChild(index);
					poiPhotoGalleryIndex = index;
					imageData = getGalleryImageName();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "showGalleryPage() Exception=" + ex.getMessage());
		}
	}

	private String getGalleryImageName(){
		View page = galleryAnimator.getCurrentView();
		if (page != null) {
			View imageDest = page.findViewById(R.id.imageview_image);
			if (imageDest != null && imageDest.getTag() instanceof String)
				return (String) imageDest.getTag();
		}
		return null;
	}

	/**
	 * Reads an image URL off the UI thread and puts it on the image view.
	 */
	private class ImageDownloader extends AsyncTask<String, Void, Drawable> {
		private ImageView imageDest = null;

		public ImageDownloader(ImageView imageDest) {
			this.imageDest = imageDest;
		}

		@Override
		protected Drawable doInBackground(String... urls) {
			return FileUtility.ReadDrawableFromURL(ImageMenuView.this, urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			try {
				if (result != null)
					imageDest.setImageDrawable(result);
				else
					ShowLongMessage(R.string.missing_content);
			} catch (Exception ex) {
				Log.e(TAG, "ImageDownloader onPostExecute Exception=" + ex.getMessage());
			}
		}
	}
}
