/*
 * Shows the stickers of one pack in a grid and lets the user add, share or remove stickers.
 * onCreate loads the pack named by the sticker_pack_id extra, binds the header helper, schedules a
 * delayed grid load and sets up the ad controller, while a global layout listener adjusts the
 * grid's column count to its width. loadStickers copies the pack's stickers into the shared list
 * and may put a null placeholder first, which opens the image chooser under request code 600.
 * After each change the pack is reloaded from StickerPackLoader, the header is rebound, RESULT_OK
 * is set and the grid reloads. onResume starts a new WhitelistCheckTask, whose result updates the
 * pack and the add button, and onPause cancels it.
 */
package com.a4e.wastickerapp.ui.packs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.a4e.imageeditor.Chooser;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackAdder;
import app.sticker.model.StickerPackLoader;
import app.sticker.model.StickerPackViewHolder;
import app.sticker.model.WhitelistChecker;
import app.media.AdController;
import app.media.BitmapLoader;
import app.media.FileLogger;
import app.media.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Activity_StickerPackDetails extends BaseActivity {

    private static final String LOG_TAG = Activity_StickerPackDetails.class.getSimpleName();

    private String packId = "";
    private StickerPack2 stickerPack;
    private StickerPackViewHolder stickerPackHelper;

    private FastScrollRecyclerView recyclerView;
    private RecyclerListAdapter<StickerPack> stickerAdapter;
    /**
     * A null element at index 0 marks the add-sticker cell; both the binder and the click handler
     * test for it.
     */
    private ArrayList<StickerPack> stickers;
    private WhitelistCheckTask whitelistTask;
    /**
     * Starts at 0, so the first layout pass after the adapter exists always sets the span count.
     */
    private int columnCount;

    // For ad
    private AdView adView;
    private AdController bannerAdController;

    private void setColumnCount(int columns) {
        // Until the adapter exists the call does nothing, and the layout listener keeps trying
        // again on each later layout pass.
        if(columnCount == columns || stickerAdapter == null) return;
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(columns);
        columnCount = columns;

        if(stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Integer division of width by cell size; for example, a 1080 px wide grid with 200 px
            // cells gets 5 columns.
            setColumnCount(recyclerView.getWidth() / recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    };

    /**
     * Static with a weak reference, so a pending check does not hold on to a closed activity.
     */
    static class WhitelistCheckTask extends AsyncTask<StickerPack2, Void, Boolean> {

        private final WeakReference<Activity_StickerPackDetails> detailsRef;

        WhitelistCheckTask(Activity_StickerPackDetails details) {
            this.detailsRef = new WeakReference<>(details);
        }

        @Override
        protected final Boolean doInBackground(StickerPack2... stickerPacks) {
            try {
                // Only the first pack passed to execute is checked.
                StickerPack2 stickerPack = stickerPacks[0];
                Activity_StickerPackDetails details = this.detailsRef.get();
                // If the activity has already been collected, the check reports false.
                if (details == null) {
                    return false;
                } else {
                    return WhitelistChecker.isWhitelisted(details, stickerPack.getIdentifier());
                }
            } catch (Exception e) {
                // Any failure, including a null pack, is reported as false.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Activity_StickerPackDetails details = detailsRef.get();
            if (details != null && details.stickerPack != null) {
                // The result is stored on the pack through setAnimated before the add button is
                // refreshed.
                details.stickerPack.setAnimated(result);
                details.updateAddButton();
            }
        }
    }

    private void updateAddButton() {
        // The helper is null when the pack failed to load in onCreate, so this does nothing then.
        if(stickerPackHelper == null) return;
        stickerPackHelper.updateAddButton();
    }

    private final RecyclerListAdapter.OnItemListener adapterListener = new RecyclerListAdapter.OnItemListener() {
        @Override
        public boolean onItemLongClick(RecyclerListAdapter adapter, View v, int position) {
            // A long click does exactly what a click does.
            onItemClick(adapter, v, position);
            return true;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int selected, int changed) {
            return false;
        }

        @Override
        public void onItemClick(RecyclerListAdapter adapter, View view, final int position) {
            try {
                // The placeholder cell opens the chooser, and its result arrives in
                // onActivityResult under code 600.
                if (stickers.get(position) == null) {
                    Intent intent = new Intent(appContext, Chooser.class);
                    startActivityForResult(intent, 600);

                } else {
                    new AlertDialog.Builder(appContext)
                        .setItems(stickerPack.preloaded ? R.array.sticker_item_more_options_asset : R.array.sticker_item_more_options, (dialogInterface, i) -> {
                            try {
                                switch(i) {
                                    case 0:
                                        if(stickers.get(position).enabled) {
                                            File tPath = new File(getExternalCacheDir(), stickerPack.getIdentifier() + "_" + stickers.get(position).getImageFile());
                                            FileUtils.copyAssetTo(appContext, "sticker_packs/" + stickerPack.getIdentifier() + "/" + stickers.get(position).getImageFile(), tPath);
                                            FileUtils.shareFile(appContext, tPath);
                                        } else {
                                            File fromFile = new File(stickers.get(position).getImagePath());
                                            File toFile = new File(getExternalCacheDir(), stickerPack.getIdentifier() + "_" + stickers.get(position).getImageFile());
                                            FileUtils.copyFile(fromFile, toFile, false);
                                            FileUtils.shareFile(appContext, toFile);
                                        }
                                        return;

                                    case 1:
                                        stickerPack.removeStickerWithConfirm(appContext, stickers.get(position), true, () -> {
                                            try {
                                                showMessage(R.string.sticker_removed);
                                                setResult(RESULT_OK);

                                                // The pack is reloaded from storage so that the
                                                // header and the grid show the saved state after
                                                // removal.
                                                stickerPack = StickerPackLoader.getStickerPack(appContext, packId);

                                                // If the pack is gone or has no stickers left, the
                                                // screen closes; RESULT_OK was set just above, so
                                                // the caller still sees the change.
                                                if (stickerPack== null || stickerPack.getStickers() == null || stickerPack.getStickers().size() == 0) {
                                                    finish();
                                                } else {
                                                    stickerPackHelper.bind(stickerPack);
                                                    loadStickersDelayed();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                                        return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                }
            } catch (Exception e) {
                FileLogger.error(LOG_TAG, "onClick:" + e.toString(), e);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerListAdapter adapter, RecyclerListAdapter.ViewHolder holder, final int position) {
            try {
                ImageView preview = (ImageView) holder.itemView.findViewById(R.id.sticker_preview);
                // Each cell is forced to a square of the image size with equal padding, whatever
                // the layout file sets.
                int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
                int imagePadding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

                if (stickers.get(position) == null) {
                    preview.setImageResource(R.drawable.sticker_new);
                } else {
                    // The bitmap is loaded during each bind, by pack id and file name.
                    preview.setImageBitmap(BitmapLoader.loadStickerBitmap(appContext, packId, stickers.get(position).getImageFile()));
                }
            } catch (Exception e) {
                FileLogger.error(LOG_TAG, "onBindView:" + e.toString(), e);
            }
        }
    };

    public void loadStickers() {
        try {
            stickers.clear();

            if (stickerPack!= null && stickerPack.getStickers() != null) {
                stickers.addAll(stickerPack.getStickers());
            }

            // The add cell appears only when the pack is not preloaded and has fewer than 30
            // stickers; 29 stickers give 30 cells with the add cell first, while 30 give no add
            // cell.
            if (stickers.size() < 30 && !stickerPack.preloaded) {
                stickers.add(0, null);
            }

            // The adapter is built once over the same list; later loads only notify it.
            if (stickerAdapter == null) {
                stickerAdapter = new RecyclerListAdapter<StickerPack>(appContext,
                    recyclerView,
                    R.layout.sticker_packs_details_item,
                    stickers,
                    0,
                    5,
                    null,
                    adapterListener
                );
            }

            stickerAdapter.notifyDataSetChanged();
            // Refreshed after each load so the button matches the current sticker list.
            updateAddButton();

        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "loadStickers:" + e.toString(), e);
        } finally {
            hideProgress();
        }
    }

    public void loadStickersDelayed() {
        try {
            showPleaseWait();
            recyclerView.postDelayed(this::loadStickers, 200);

        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "loadStickersDelayed:" + e.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 100 and 101 go to StickerPackAdder, and an interstitial is shown only when it
        // reports true.
        if (requestCode == 100 || requestCode == 101) {
            if(StickerPackAdder.handleActivityResult(this, requestCode, resultCode, data)) {
                bannerAdController.showInterstitial();
            }
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            // The chooser returns the path of the edited image in the RETURN_FILE extra.
            File file = new File(data.getStringExtra("RETURN_FILE"));
            if (file.exists()) {
                // After adding, the pack is reloaded and rebound so the header shows the new
                // count.
                stickerPack.addSticker(appContext, file);
                stickerPack = StickerPackLoader.getStickerPack(appContext, packId);
                stickerPackHelper.bind(stickerPack);

                setResult(RESULT_OK);
                showMessage(R.string.sticker_added);

                loadStickersDelayed();

                // The chosen file is deleted after addSticker has returned.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.activity_sticker_pack_details, false);
        setMenuResource(0);
        setHomeAsUp(true);

        if(!activityReady) return;

        recyclerView = findViewById(R.id.rvStickers);
        // Registered before the adapter exists; setColumnCount ignores calls until loadStickers
        // has built it.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        stickers = new ArrayList<>();
        packId = getIntent().getStringExtra("sticker_pack_id");
        stickerPack = StickerPackLoader.getStickerPack(appContext, packId);

        // A missing pack stops setup here, leaving the helper and the ad controller null; the null
        // checks in updateAddButton, onPause and onResume allow for that.
        if (stickerPack == null) return;

        stickerPackHelper = new StickerPackViewHolder(this, null);
        // This bind callback sets RESULT_OK and closes the screen.
        stickerPackHelper.bind(stickerPack, () -> {
            setResult(RESULT_OK);
            finish();
        });

        loadStickersDelayed();

        // For ad
        adView = findViewById(R.id.adViewBanner);
        // The controller's callback closes the screen when it passes true.
        bannerAdController = new AdController(this, adView, (b) -> {
            if(b) {
                finish();
            }
        });
        bannerAdController.setBannerEnabled(true);
        bannerAdController.setInterstitialEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any check still running, so its result is not applied while the activity is
        // paused.
        if (whitelistTask != null && !whitelistTask.isCancelled()) {
            whitelistTask.cancel(true);
        }

        // For ad
        if(bannerAdController != null) {
            bannerAdController.pauseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateAddButton();

        // Whitelist code
        whitelistTask = new WhitelistCheckTask(this);
        whitelistTask.execute(stickerPack);

        // For Ad
        if(bannerAdController != null) {
            bannerAdController.start();
        }
    }
}
