/*
 * Shows the images of one gallery bucket as a grid the user can select from, and saves the
 * selected images as one or more sticker packs. onCreate reads the bucket Bundle from the intent,
 * fills the header and loads the grid after a short delay. Each image Bundle in stickerList
 * carries its own SELECTED flag: binding sets it to true when it is missing, and a click toggles
 * it. A long press sets selectedIndex and previews that image as the tray icon. Saving runs
 * SaveStickerPackTask, which copies its inputs from the activity and reports start, progress and
 * finish back through SaveCallback on the UI thread.
 */
package com.a4e.wastickerapp.ui.scanner;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.media.AdController;
import app.media.BitmapLoader;
import app.media.BitmapUtils;
import app.media.FileLogger;
import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_ScanGalleryDetails extends BaseActivity {
    private static final String TAG = Activity_ScanGalleryDetails.class.getSimpleName();
    private TextView packNameText;
    private TextView countText;
    private TextView sizeText;
    private TextView authorText;
    private ImageView trayImage;
    private FastScrollRecyclerView stickersRecycler;
    private RecyclerListAdapter<Bundle> stickersAdapter;
    private ArrayList<Bundle> stickerList;
    private FrameLayout saveButton;
    private ImageButton renameButton;
    /**
     * Current grid column count. updateSpanCount compares against it so the layout manager and
     * adapter change only when the count actually changes.
     */
    private int spanCount;
    private AdController adHelper;
    private AdView adView;
    private Bundle galleryExtras;
    /**
     * Position in stickerList of the image used as the tray icon. It is set by a long press and
     * read by the save task when it starts. It starts at 0, matching showPreview(0) in onCreate.
     */
    private int selectedIndex = 0;
    private TextView errorLessText;
    private TextView errorMoreText;
    /**
     * Runs on every layout pass of the recycler, so the column count follows the current width.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Columns are the recycler width divided by the item size, truncated by integer
            // division. For example, a 1080 px width and a 250 px item size give 4 columns.
            updateSpanCount(stickersRecycler.getWidth() / stickersRecycler.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    };
    /**
     * Binds and handles input for the grid cells. Each cell reads and writes the Bundle at its
     * position in stickerList.
     */
    private final RecyclerListAdapter.OnItemListener adapterListener = new RecyclerListAdapter.OnItemListener() {
        @Override
        public void onBindViewHolder(RecyclerListAdapter ad, RecyclerListAdapter.ViewHolder viewHolder, int position) {
            try {
                ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.sticker_preview);
                ImageView imgSel = (ImageView) viewHolder.itemView.findViewById(R.id.imgSelection);
                TextView imageFile = (TextView) viewHolder.itemView.findViewById(R.id.tvItemName);
                TextView imageSize = (TextView) viewHolder.itemView.findViewById(R.id.tvItemSize);
                Resources resources = getResources();
                // Every cell is forced to a square of the item size with equal padding on all
                // sides, the same size layoutListener divides the width by.
                int imageSizeRes = resources.getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
                int imagePaddingRes = resources.getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);
                ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
                lp.height = imageSizeRes;
                lp.width = imageSizeRes;
                viewHolder.itemView.setLayoutParams(lp);
                viewHolder.itemView.setPadding(imagePaddingRes, imagePaddingRes, imagePaddingRes, imagePaddingRes);
                imageView.setImageBitmap(BitmapLoader.loadScaledBitmap(appContext, stickerList.get(position).getString("_data"), 128));
                imageFile.setText(stickerList.get(position).getString("_display_name"));
                imageSize.setText(Formatter.formatShortFileSize(appContext, stickerList.get(position).getLong("_size")));
                // An item that has not been bound or clicked has no SELECTED key. Setting it to
                // true here makes every image start selected, which agrees with updateCounts and
                // the save loop, since both treat a missing key as selected.
                if (!stickerList.get(position).containsKey("SELECTED"))
                    stickerList.get(position).putBoolean("SELECTED", true);
                imgSel.setImageResource(stickerList.get(position).getBoolean("SELECTED") ? R.drawable.ic_checkbox_marked_circle : R.drawable.ic_checkbox_blank_circle);
            } catch (Exception ex) {
                FileLogger.error(TAG, "onBindView:" + ex.toString(), ex);
            }
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter ad, int viewResType) {
            // Swipe-to-dismiss is refused.
            return false;
        }

        @Override
        public boolean onItemLongClick(RecyclerListAdapter ad, View view, int position) {
            // A long press picks the tray image instead of toggling the selection.
            showPreview(position);
            return true;
        }

        @Override
        public void onItemClick(RecyclerListAdapter ad, View view, int position) {
            try {
                // getBoolean returns false for a missing key, but binding has already set the key,
                // so the first click on a bound item turns it from true to false.
                stickerList.get(position).putBoolean("SELECTED", !stickerList.get(position).getBoolean("SELECTED"));
                ImageView imgSel = view.findViewById(R.id.imgSelection);
                imgSel.setImageResource(stickerList.get(position).getBoolean("SELECTED") ? R.drawable.ic_checkbox_marked_circle : R.drawable.ic_checkbox_blank_circle);
                // Refreshes the count label and the too-few and too-many warnings after each
                // toggle.
                updateCounts();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter ad, int viewResType, int width) {
            // Moving items by drag is refused.
            return false;
        }
    };

    /**
     * Applies a column count only once the adapter exists and only when the count differs. All
     * cells are then rebound to the new layout. Layout passes that keep the same width therefore
     * do nothing.
     */
    private void updateSpanCount(int spanCount) {
        if (this.spanCount != spanCount && stickersAdapter != null) {
            GridLayoutManager layoutManager = (GridLayoutManager) stickersRecycler.getLayoutManager();
            layoutManager.setSpanCount(spanCount);
            this.spanCount = spanCount;
            RecyclerView.Adapter adapter = stickersAdapter;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the position as the tray image for the next save, then shows that image in
     * trayImage.
     */
    private void showPreview(int position) {
        try {
            selectedIndex = position;
            BitmapUtils.displayBitmap(stickerList.get(position).getString("_data"), trayImage, 128, 128);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new task on each call. The callbacks below run on the UI thread through the
     * AsyncTask hooks.
     */
    private void savePack() {
        try {
            new SaveStickerPackTask(this).start(new SaveCallback() {
                        @Override
                        public void onStart() {
                            try {
                                showProgressRes(R.string.sticker_pack_saving);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished(boolean success, String errorMessage) {
                            try {
                                // On success the result is RESULT_OK. If no interstitial is shown,
                                // the activity finishes at once; otherwise finishing waits for the
                                // AdController callback set in onCreate.
                                if (success) {
                                    showMessage(R.string.sticker_pack_saved);
                                    setResult(RESULT_OK);
                                    adHelper.setShowOnLoad(true);
                                    if (!adHelper.showInterstitial())
                                        finish();
                                } else {
                                    // On failure the progress display is removed and the error
                                    // text from the task is shown, so the user stays on this
                                    // screen and can try again.
                                    hideProgress();
                                    showErrorToast(errorMessage);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(Integer... values) {
                            // values holds the done count, the total count and the percent, in the
                            // order doInBackground publishes them.
                            showProgress(getString(R.string.sticker_pack_saving_progress, values[0], values[1], values[2]));
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            hideProgress();
            showErrorToast(ex.getMessage());
        }
    }

    /**
     * Counts selected items, treating a missing SELECTED key as selected, updates the label and
     * the warnings shown below 3 and above 30, and returns the count. Any error returns 0. For
     * example, 40 items with 5 unselected give 35: the label shows 35 of 40 selected and the
     * too-many warning appears.
     */
    private int updateCounts() {
        try {
            int count = 0;
            for (Bundle item : stickerList)
                count += item.containsKey("SELECTED") ? item.getBoolean("SELECTED") ? 1 : 0 : 1;

            if (count == stickerList.size())
                countText.setText(getString(R.string.label_sticker_image_count, count));
            else
                countText.setText(getString(R.string.label_sticker_image_selected_count, count, stickerList.size()));

            errorLessText.setVisibility(count < 3 ? View.VISIBLE : View.GONE);
            errorMoreText.setVisibility(count > 30 ? View.VISIBLE : View.GONE);

            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Saves at once when the selected count is from 3 to 30. Otherwise it asks for confirmation
     * with the matching message and saves on Continue.
     */
    private void onSaveClicked() {
        try {
            int count = updateCounts();
            // A count above 30 picks the too-many message, and a count below 3, including the 0
            // that updateCounts returns on error, picks the too-few message. For example, 35 asks
            // about too many, 2 asks about too few, and 10 saves directly.
            int errorTextId = count > 30 ? R.string.error_more_stickers : count < 3 ? R.string.error_less_stickers : 0;
            if (errorTextId != 0) {
                AlertDialog.Builder b = new AlertDialog.Builder(appContext);
                b.setTitle(R.string.confirm);
                b.setMessage(errorTextId);
                b.setNegativeButton(R.string.cancel, null);
                b.setPositiveButton(R.string.label_continue, (di, i) -> savePack());
                b.show();
            } else {
                savePack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The task's link back to the activity. All three methods are called from AsyncTask hooks that
     * run on the UI thread.
     */
    private interface SaveCallback {
        void onStart();

        void onFinished(boolean success, String message);

        void onProgress(Integer... values);
    }

    /**
     * A static class holding only a WeakReference, so the running task keeps no strong reference
     * to the activity.
     */
    private static class SaveStickerPackTask extends AsyncTask<Void, Integer, Boolean> {
        private final WeakReference<Activity_ScanGalleryDetails> activityRef;

        String packName = "";
        String author = "";
        private SaveCallback listener;
        Bundle galleryExtras = null;
        ArrayList<Bundle> galleryItems = null;
        /**
         * Copied from the activity in onPreExecute. createPack resets it to 0 from the second pack
         * on.
         */
        int selectedIndex = 0;
        String errorMessage = "";
        /**
         * doneCount counts the calls that saveStickerPacks makes to its callback. totalCount is
         * the size of the whole gallery list, unselected items included.
         */
        int doneCount = 0;
        int totalCount = 0;
        /**
         * Packs built in this run. Its size decides the name suffix and the tray image in
         * createPack.
         */
        ArrayList<StickerPack2> stickerPacks = new ArrayList<>();

        SaveStickerPackTask(Activity_ScanGalleryDetails activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * An AsyncTask can execute only once, so each save needs a new task object.
         */
        private void start(SaveCallback callback) {
            this.listener = callback;
            // Each start creates its own single-thread executor, so the work runs off the UI
            // thread. It is shut down once the task is queued, so its thread ends with the task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executeOnExecutor(executor);
            executor.shutdown();
        }

        /**
         * Builds an empty pack header from the task's copied state. The first pack gets the plain
         * name and the chosen tray image. Each later pack gets "_" plus its 1-based number, so
         * with the name "Cats" the third pack is "Cats_3".
         */
        private StickerPack2 createPack() {
            String packName = this.packName + (stickerPacks.size() == 0 ? "" : "_" + (stickerPacks.size() + 1));
            // Overwrites the field itself, so every pack after the first uses the first list item
            // as its tray image.
            this.selectedIndex = stickerPacks.size() == 0 ? this.selectedIndex : 0;
            String packId = StickerPack2.generatePackIdentifier(packName);
            StickerPack2 pack = new StickerPack2();
            pack.setIdentifier(packId);
            pack.setName(packName);
            pack.setPublisher(author);
            pack.setTrayImageFile("tray_icon.png");
            pack.setImageDataVersion(1);
            pack.setAvoidCache(false);
            pack.setPublisherEmail("");
            pack.setPublisherWebsite("");
            pack.setPrivacyPolicyWebsite("");
            pack.setLicenseAgreementWebsite("");
            pack.setAnimated(false);
            pack.setSavedOn(System.currentTimeMillis());
            pack.setBucketId(galleryExtras.getLong("bucket_id"));
            pack.setBucketDisplayName(galleryExtras.getString("bucket_display_name"));
            // The bucket path is the parent folder of the first item's file, so galleryItems must
            // not be empty; onCreate finishes early when it is.
            String bucketPath = new File(galleryItems.get(0).getString("_data")).getParent();
            pack.setBucketPath(bucketPath);
            pack.setTrayImageId(galleryItems.get(selectedIndex).getLong("_id"));
            pack.setTrayImageData(galleryItems.get(selectedIndex).getString("_data"));
            return pack;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (TextUtils.isEmpty(packName))
                    packName = "My Sticker Pack ";

                StickerPack2 stickerPack = createPack();
                stickerPacks.add(stickerPack);
                // Progress is measured against every item in the list, not only the selected ones.
                totalCount = galleryItems.size();

                long stickerCount = 0;
                for (Bundle image : galleryItems) {
                    // A missing key counts as selected, the same rule updateCounts uses.
                    if (image.containsKey("SELECTED") && !image.getBoolean("SELECTED", true))
                        continue;
                    // The check runs before the add, so a new pack is created only when another
                    // sticker needs room. Exactly 30 selected images stay in one pack.
                    if (stickerPack.getStickers().size() >= 30) {
                        stickerPack = createPack();
                        stickerPacks.add(stickerPack);
                    }
                    StickerPack sticker = new StickerPack();
                    sticker.setImageFile(image.getString("_display_name"));
                    sticker.setSize(image.getLong("_size"));
                    sticker.setEmojis(new ArrayList<>());
                    sticker.setBucketId(galleryExtras.getLong("bucket_id"));
                    sticker.setBucketDisplayName(galleryExtras.getString("bucket_display_name"));
                    sticker.setImageId(image.getLong("_id"));
                    sticker.setImageData(image.getString("_data"));
                    stickerPack.getStickers().add(sticker);
                    stickerCount++;
                }

                // Nothing selected saves nothing and reports the too-few-stickers error. This also
                // means totalCount is above zero in the progress division below.
                if (stickerCount == 0) {
                    errorMessage = this.activityRef.get().getString(R.string.error_less_stickers);
                    return false;
                }

                // The callback runs on the background thread. publishProgress hands the numbers to
                // onProgressUpdate on the UI thread. The percent uses integer math: 7 done of 40
                // gives 700 / 40 = 17.
                StickerPack2.saveStickerPacks(this.activityRef.get(), stickerPacks, () -> {
                    doneCount += 1;
                    publishProgress(doneCount, totalCount, (doneCount * 100) / totalCount);
                });

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage();
                return false;
            }
        }

        /**
         * Runs on the UI thread after doInBackground and passes the result and errorMessage to the
         * callback.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onFinished(result, errorMessage);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null)
                listener.onProgress(values);
        }

        /**
         * Runs on the UI thread before the background work, so reading the views is allowed here.
         * The background code uses only these copied values. galleryItems refers to the activity's
         * own list object.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onStart();
            this.packName = this.activityRef.get().packNameText.getText().toString().trim();
            this.author = this.activityRef.get().authorText.getText().toString().trim();
            this.galleryExtras = this.activityRef.get().galleryExtras;
            this.galleryItems = this.activityRef.get().stickerList;
            this.selectedIndex = this.activityRef.get().selectedIndex;
        }
    }

    /**
     * Creates the adapter over stickerList on the first call, then rebinds all cells and refreshes
     * the counts. finally always hides the progress shown by loadStickersDelayed, even after an
     * error.
     */
    public void loadStickers() {
        try {
            if (stickersAdapter == null)
                stickersAdapter = new RecyclerListAdapter<>(appContext, stickersRecycler, R.layout.gallery_details_item, stickerList, 0, 5, null, adapterListener);
            stickersAdapter.notifyDataSetChanged();
            updateCounts();
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickers:" + e.toString(), e);
        } finally {
            hideProgress();
        }
    }

    /**
     * Shows a wait indicator and posts loadStickers 300 ms later on the recycler's queue, so
     * onCreate returns before the grid is filled.
     */
    public void loadStickersDelayed() {
        try {
            showPleaseWait();
            stickersRecycler.postDelayed(this::loadStickers, 300);
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickersDelayed:" + e.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * The early returns below leave the views or adHelper null. onPause and onResume check
     * adHelper for null for that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_scan_gallery_details, false);
        setMenuResource(0);
        setHomeAsUp(true);
        if (!activityReady)
            return;
        trayImage = findViewById(R.id.tray_image);
        packNameText = findViewById(R.id.pack_name);
        renameButton = findViewById(R.id.rename_pack);
        saveButton = findViewById(R.id.btnSaveStickerPack);
        countText = findViewById(R.id.pack_count);
        sizeText = findViewById(R.id.pack_size);
        authorText = findViewById(R.id.author);
        errorLessText = findViewById(R.id.tvErrorLess);
        errorMoreText = findViewById(R.id.tvErrorMore);
        stickersRecycler = findViewById(R.id.rvStickers);
        stickersRecycler.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The bucket Bundle holds the image list under _data, plus the bucket's count, total size,
        // id and display name.
        galleryExtras = getIntent().getBundleExtra(Intent.EXTRA_STREAM);
        if (galleryExtras == null)
            return;

        stickerList = (ArrayList<Bundle>) (galleryExtras.getSerializable("_data"));
        int itemCount = galleryExtras.getInt("_count");

        // The header starts from the bucket totals. updateCounts later replaces the count and
        // warnings using the per-item SELECTED flags.
        this.packNameText.setText(galleryExtras.getString("bucket_display_name"));
        this.countText.setText(getString(R.string.label_sticker_image_count, itemCount));
        this.sizeText.setText(Formatter.formatShortFileSize(appContext, galleryExtras.getLong("_size")));
        this.authorText.setText(R.string.stickers_from_gallery_default_author);
        this.errorLessText.setVisibility(itemCount < 3 ? View.VISIBLE : View.GONE);
        this.errorMoreText.setVisibility(itemCount > 30 ? View.VISIBLE : View.GONE);

        // An empty list cannot form a pack, and createPack reads its first item.
        if (stickerList == null || stickerList.size() == 0) {
            showMessage(R.string.title_validation_error);
            finish();
            return;
        }

        loadStickersDelayed();
        // Shows the first image as the tray preview, matching the default selectedIndex of 0.
        showPreview(0);

        this.adView = findViewById(R.id.adViewBanner);
        // AdController calls this back; the activity finishes only when it reports true. This is
        // how a successful save closes the screen after an interstitial.
        this.adHelper = new AdController(this, this.adView, (finished) -> {
            if (finished)
                finish();
        });
        this.adHelper.setBannerEnabled(true);
        this.adHelper.setInterstitialEnabled(true);

        trayImage.setOnClickListener(__ -> showMessage(R.string.long_press_to_select_tray_icon));
        saveButton.setOnClickListener(__ -> onSaveClicked());
        // The dialog changes only the two text views. The save task reads them when it starts.
        renameButton.setOnClickListener(__ -> PackInfoDialog.show(appContext, packNameText.getText().toString(), authorText.getText().toString(), new PackInfoDialog.PackInfoListener() {
            @Override
            public void onPackInfoConfirmed(String newPackName, String newAuthorName) {
                packNameText.setText(newPackName);
                authorText.setText(newAuthorName);
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null)
            adHelper.pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null)
            adHelper.start();
    }
}
