/*
 * Holds the views of one pack card and fills them either from a gallery bucket or from a saved
 * sticker pack. The constructor looks the views up once, in the given root view or in the
 * activity. The static create methods build and bind in one step. They return null only when
 * building the holder throws, because the bind methods catch their own errors. Both bind methods
 * first hide all five sample slots, then show one slot per available image, up to five. They also
 * show the warnings for fewer than 3 or more than 30 items, and return the holder so an existing
 * card can be bound again.
 */
package com.a4e.wastickerapp.ui.scanner;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

import app.media.BitmapLoader;
import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;

import java.util.ArrayList;
import java.util.List;

public class PackCardHolder {
    private final View rootView;
    private final BaseActivity activity;

    public TextView titleText;
    public TextView countText;
    public TextView sizeText;
    public TextView errorLessText;
    public TextView errorMoreText;
    public FrameLayout saveAllButton;
    /**
     * Shown in place of saveAllButton when a bucket is marked SAVED.
     */
    public FrameLayout savedAllButton;

    /**
     * Five fixed sample slots, filled in order by the bind methods.
     */
    public ImageView sampleImage1;
    public ImageView sampleImage2;
    public ImageView sampleImage3;
    public ImageView sampleImage4;
    public ImageView sampleImage5;

    public PackCardHolder(BaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        this.titleText = findView(R.id.tvItemTitle);
        this.countText = findView(R.id.tvItemCount);
        this.sizeText = findView(R.id.tvItemSize);
        this.errorLessText = findView(R.id.tvErrorLess);
        this.errorMoreText = findView(R.id.tvErrorMore);
        this.saveAllButton = findView(R.id.btnSaveAll);
        this.savedAllButton = findView(R.id.btnSavedAll);

        this.sampleImage1 = findView(R.id.sticker_sample_1);
        this.sampleImage2 = findView(R.id.sticker_sample_2);
        this.sampleImage3 = findView(R.id.sticker_sample_3);
        this.sampleImage4 = findView(R.id.sticker_sample_4);
        this.sampleImage5 = findView(R.id.sticker_sample_5);
    }

    // Looks the view up in the given root view, or in the activity when there is none
    private <T extends View> T findView(int resId) {
        if (rootView == null)
            return activity.findViewById(resId);
        return rootView.findViewById(resId);
    }

    /**
     * Builds a card for the bucket at position in gallery.buckets.
     */
    public static PackCardHolder create(BaseActivity activity, View rootView, GalleryBuckets gallery, int position) {
        try {
            PackCardHolder holder = new PackCardHolder(activity, rootView);
            holder.bindGalleryItem(gallery, position);
            return holder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a card for a saved pack. authority is used to find the pack's sticker files.
     */
    public static PackCardHolder create(BaseActivity activity, View rootView, StickerPack2 stickerPack, String authority) {
        try {
            PackCardHolder holder = new PackCardHolder(activity, rootView);
            holder.bindStickerPack(stickerPack, authority);
            return holder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * position indexes gallery.buckets and must be in range.
     */
    public PackCardHolder bindGalleryItem(GalleryBuckets gallery, int position) {
        try {
            // Read before any view is touched, so an out-of-range position throws, is caught, and
            // leaves the card unchanged.
            int count = gallery.buckets.get(position).getInt("_count");
            this.sampleImage1.setVisibility(View.INVISIBLE);
            this.sampleImage2.setVisibility(View.INVISIBLE);
            this.sampleImage3.setVisibility(View.INVISIBLE);
            this.sampleImage4.setVisibility(View.INVISIBLE);
            this.sampleImage5.setVisibility(View.INVISIBLE);
            this.titleText.setText(gallery.buckets.get(position).getString("bucket_display_name"));
            this.countText.setText(activity.getString(R.string.label_sticker_image_count, count));
            this.sizeText.setText(Formatter.formatShortFileSize(activity, gallery.buckets.get(position).getLong("_size")));
            // The key must be present and true to show the saved state. A missing key or false
            // shows Save All.
            if (gallery.buckets.get(position).containsKey("SAVED") && gallery.buckets.get(position).getBoolean("SAVED", false)) {
                this.saveAllButton.setVisibility(View.GONE);
                this.savedAllButton.setVisibility(View.VISIBLE);
            } else {
                this.savedAllButton.setVisibility(View.GONE);
                this.saveAllButton.setVisibility(View.VISIBLE);
            }
            // The same limits as the details screen: for example, 2 images show the too-few
            // warning and 31 show the too-many warning.
            this.errorLessText.setVisibility(count < 3 ? View.VISIBLE : View.GONE);
            this.errorMoreText.setVisibility(count > 30 ? View.VISIBLE : View.GONE);
            ArrayList<Bundle> samples = gallery.getBucketImages(position);

            // getBucketImages may return null or an empty list; then all five slots stay hidden.
            if (samples != null && samples.size() > 0)
                for (int i = 0; i < 5; i++) {
                    if (i < samples.size()) {
                        String imageData = samples.get(i).getString("_data");
                        ImageView imageView = null;
                        switch (i) {
                            case 0:
                                imageView = this.sampleImage1;
                                break;

                            case 1:
                                imageView = this.sampleImage2;
                                break;

                            case 2:
                                imageView = this.sampleImage3;
                                break;

                            case 3:
                                imageView = this.sampleImage4;
                                break;

                            case 4:
                                imageView = this.sampleImage5;
                                break;

                        }
                        imageView.setVisibility(View.VISIBLE);
                        // The sample is decoded from its file path on the calling thread.
                        imageView.setImageBitmap(BitmapLoader.loadScaledBitmap(activity, imageData, 72));
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }


    /**
     * Fills the same card from a saved pack. Save All is always shown, the size comes from the
     * pack's total, and the samples are its first five stickers.
     */
    public PackCardHolder bindStickerPack(StickerPack2 stickerPack, String authority) {
        try {
            int count = stickerPack.getStickers().size();
            this.sampleImage1.setVisibility(View.INVISIBLE);
            this.sampleImage2.setVisibility(View.INVISIBLE);
            this.sampleImage3.setVisibility(View.INVISIBLE);
            this.sampleImage4.setVisibility(View.INVISIBLE);
            this.sampleImage5.setVisibility(View.INVISIBLE);
            this.titleText.setText(stickerPack.getName());
            this.countText.setText(activity.getString(R.string.label_sticker_image_count, count));
            this.sizeText.setText(Formatter.formatShortFileSize(activity, stickerPack.getTotalSize()));
            this.savedAllButton.setVisibility(View.GONE);
            this.saveAllButton.setVisibility(View.VISIBLE);
            this.errorLessText.setVisibility(count < 3 ? View.VISIBLE : View.GONE);
            this.errorMoreText.setVisibility(count > 30 ? View.VISIBLE : View.GONE);
            List<StickerPack> samples = stickerPack.getStickers();
            // Same slot rule as bindGalleryItem, but the list comes from the pack and is not
            // checked for null.
            for (int i = 0; i < 5; i++) {
                if (i < samples.size()) {
                    ImageView imageView = null;
                    switch (i) {
                        case 0:
                            imageView = this.sampleImage1;
                            break;

                        case 1:
                            imageView = this.sampleImage2;
                            break;

                        case 2:
                            imageView = this.sampleImage3;
                            break;

                        case 3:
                            imageView = this.sampleImage4;
                            break;

                        case 4:
                            imageView = this.sampleImage5;
                            break;

                    }
                    imageView.setVisibility(View.VISIBLE);
                    // Sample files are resolved from the authority, the pack identifier and the
                    // sticker file name.
                    imageView.setImageBitmap(BitmapLoader.loadStickerAsset(activity, authority, stickerPack.getIdentifier(), samples.get(i).getImageFile()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
