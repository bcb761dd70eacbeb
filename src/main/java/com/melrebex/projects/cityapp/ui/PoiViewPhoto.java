/*
 * Builds the photo tab of a point-of-interest screen. When the tab host asks for content, it
 * inflates a container and fills it with up to four photo items from the parent's photo list,
 * which is read once in the constructor. Each item shows an image loaded from local folders; if
 * the image is missing and downloads are enabled, the file is queued for download instead. A long
 * press on an image opens the full-image view through the parent. If no item gets added, the
 * parent shows a missing-photo message.
 */
package com.melrebex.projects.cityapp.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrebex.projects.cityapp.database.DBphoto;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.views.AspectRatioImageView;

import info.cityapp.salzburg.R;

import java.util.List;

public class PoiViewPhoto implements TabHost.TabContentFactory {

    private static String TAG = "PoiViewPhoto";
    /**
     * Set by createTabContent to the items container. It is null before that call, or if the id
     * lookup fails.
     */
    public ViewGroup viewContentContainer = null;
    private PoiView poiviewParent;
    private TabHost tabhost;
    /**
     * Taken from the parent in the constructor. It stays null when the constructor received a null
     * parent.
     */
    private List<DBphoto> PhotoList;


    // constructor
    public PoiViewPhoto(PoiView poiviewParent, TabHost tabhost) {
        // With a null parent every field stays null, so the inflater call in createTabContent
        // throws, the catch logs it, and null is returned.
        if (poiviewParent == null)
            return;
        this.poiviewParent = poiviewParent;
        this.tabhost = tabhost;
        this.PhotoList = poiviewParent.getPoiPhotos();
    }


    @Override
    public View createTabContent(String tag) {
        ViewGroup viewContent = null;
        try {
            viewContent = (ViewGroup) poiviewParent.getLayoutInflater().inflate(R.layout.poiview_photo, null);
            if (viewContent == null) {
                Log.e(TAG, "createTabContent res error! Check poiview_photo.xml file.");
                return null;
            }

            // If this id is missing the container is null, and addContentToView only shows the
            // missing-photo message.
            viewContentContainer = (ViewGroup) viewContent.findViewById(R.id.poiview_photo_layout_items);

            // add views dynamically
            addContentToView(viewContentContainer);
        } catch (Exception ex) {
            WdsConfig.LOG_E(TAG, "createTabContent() Exception="+ex.getMessage());
        }
        // Null when inflation fails or an exception is thrown before the assignment.
        return viewContent;
    }

    private void addContentToView(ViewGroup photoLayout) {
        try {
            boolean found = false;
            // add a new image view/widget to layout
            if (photoLayout != null) {
                if (PhotoList != null && PhotoList.size() > 0) {
                    // Only list positions 0 to 3 are tried, and null entries or entries without a
                    // filename still use up a slot. Example: with six photos where index 1 has no
                    // filename, indices 0, 2 and 3 are tried and 4 and 5 never are.
                    for (int i=0; i<PhotoList.size() && i < 4; i++) {
                        DBphoto photo = PhotoList.get(i);
                        if (photo != null && photo.getFilename() != null)
                            found = addOnePhotoTo(photoLayout, photo) || found;
                    }
                    // Redraw and re-measure once after all item views are added, rather than after
                    // each one.
                    photoLayout.invalidate();
                    photoLayout.requestLayout();
                }
            }
            // Also reached when the container is null or the list is empty.
            if (found == false)
                poiviewParent.ShowLongMessage(R.string.missing_photo);
        } catch (Exception ex) {
            WdsConfig.LOG_E(TAG, "addContentToView() Exception="+ex.getMessage());
        }
    }

    private boolean addOnePhotoTo(ViewGroup photoLayout, DBphoto photo) {
        boolean result = false;
        try {
            if (photoLayout != null && photo != null && photo.hasPhotoFilename()) {
                Drawable image = FileUtility.LoadDrawableFromLocalFolders(poiviewParent, photo.getFilename());
                // create new layout part for this item
                ViewGroup photoitemview = (ViewGroup) LayoutInflater.from(poiviewParent).inflate(R.layout.poiview_photo_item, null);
                if (photoitemview != null) {
                    ImageView imageDest = (ImageView) photoitemview.findViewById(R.id.poiview_photo_item_image);
                    // Items whose image view is not an AspectRatioImageView are never added, and
                    // false is returned.
                    if (imageDest != null && imageDest instanceof AspectRatioImageView) {
                        AspectRatioImageView aspimg = (AspectRatioImageView) imageDest;
                        aspimg.setFitToWidth(true);
                        if (image != null) {
                            aspimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            aspimg.setImageDrawable(image);
                        }
                        else if (poiviewParent.isDownloadEnabled()) {
                            aspimg.setTag(photo);
                            poiviewParent.addImageFileToDownloadList(photo.getFilename());
                        }

                        // add listener for image view to make it work like a HTML link
                        aspimg.setOnLongClickListener(new ImageLongTappedListener(photo));

                        TextView title = (TextView) photoitemview.findViewById(R.id.poiview_photo_item_title);
                        if (title != null) {
                            if (poiviewParent.isValidData(photo.getTitle()))
                                title.setText(poiviewParent.getSafeString(photo.getTitle()));
                            else {
                                title.setVisibility(View.GONE);
                            }
                        }
                        TextView subtitle = (TextView) photoitemview.findViewById(R.id.poiview_photo_item_subtitle);
                        if (subtitle != null) {
                            if (poiviewParent.isValidData(photo.getSubtitle()))
                                subtitle.setText(poiviewParent.getSafeString(photo.getSubtitle()));
                            else {
                                subtitle.setVisibility(View.GONE);
                            }
                        }

                        // Loaded image: the item is added. No image but online: the item is added
                        // empty, even when downloads are disabled. No image and offline: the item
                        // is not added and false is returned.
                        if (image != null) {
                            // add view just when we have a bitmap
                            photoLayout.addView(photoitemview);
                            photoitemview.invalidate();
                            // success - we added a view so return true
                            result = true;
                        }
                        else {
                            if (poiviewParent.isOnline(false)) {
                                // the image is added to the download list, add the view anyway
                                photoLayout.addView(photoitemview);
                                photoitemview.invalidate();
                                // success - we added a view so return true
                                result = true;
                            } else {
                                // no photo and offline
                                result = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and result keeps whatever value it had when the
            // exception was thrown.
            Log.e(TAG, "addOnePhotoTo() Exception="+ex.getMessage());
        }
        return result;
    }


    // inner class for long press events
    private class ImageLongTappedListener implements View.OnLongClickListener {

        public DBphoto item = null;

        public ImageLongTappedListener (DBphoto item) {
            this.item = item;
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                if (item != null) {
                    poiviewParent.GoToFullImageView(item.getFilename());
                    // Returning true consumes the long press.
                    return true;
                }
            } catch (Exception ex) {
                WdsConfig.LOG_E(TAG, "ImageLongTappedListener() Exception="+ex.getMessage());
            }
            // Reached for a null record or after an exception, so the press is not consumed.
            return false;
        }

     }


}
