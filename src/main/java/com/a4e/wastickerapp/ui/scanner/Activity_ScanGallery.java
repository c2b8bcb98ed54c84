/*
 * Lists the gallery folders found by ScanFolders in a fast-scroll list once storage permission is
 * granted, and opens a folder's details screen on tap. Permission is requested in onCreate. On a
 * grant, the folder load is posted after 100 ms behind a wait indicator; on a denial, the screen
 * shows a toast and closes. The rescan menu item repeats the same delayed load, and a successful
 * result from the details screen is passed back as this activity's result.
 */
package com.a4e.wastickerapp.ui.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.media.AdController;
import app.media.FileLogger;

public class Activity_ScanGallery extends BaseActivity {

    private static final String TAG = Activity_ScanGallery.class.getSimpleName();
    private TextView noResultView;
    private AdView adView;
    private AdController bannerHelper;
    private FastScrollRecyclerView folderRecycler;
    private RecyclerListAdapter<Bundle> folderAdapter;
    private ScanFolders folders;
    /**
     * PackCardHolder draws each row from the shared ScanFolders and the position. A tap sends that
     * folder's bucket entry as EXTRA_STREAM with request code 500. A long press is consumed
     * without any action, and move and dismiss are refused.
     */
    private final RecyclerListAdapter.OnItemListener adapterListener = new RecyclerListAdapter.OnItemListener() {
        @Override
        public void onBindViewHolder(RecyclerListAdapter ra, RecyclerListAdapter.ViewHolder vh, int position) {
            try {
                PackCardHolder.create(Activity_ScanGallery.this, vh.itemView, folders, position);
            } catch (Exception e) {
                FileLogger.error(TAG, "onBindView:" + e.toString(), e);
            }
        }

        @Override
        public void onItemClick(RecyclerListAdapter ra, View itemView, int position) {
            try {
                Intent i = new Intent(appContext, Activity_ScanGalleryDetails.class);
                i.putExtra(Intent.EXTRA_STREAM, folders.buckets.get(position));
                startActivityForResult(i, 500);
            } catch (Exception e) {
                FileLogger.error(TAG, "onClick:" + e.toString(), e);
            }
        }

        @Override
        public boolean onItemLongClick(RecyclerListAdapter ra, View itemView, int position) {
            return true;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter ra, int fromIndex, int toIndex) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter ra, int index) {
            return false;
        }
    };

    private void requestPermissionAndScan() {
        PermissionHelper ph = PermissionHelper.getInstance(this);
        // The callback checks the storage permissions again and ignores its result argument. A
        // denial finishes the activity.
        ph.setCallback(result -> {
            if (PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)) {
                loadFoldersDelayed();
            } else {
                showErrorToast("Media Permission is required to scan gallery...");
                finish();
            }
        });
        ph.check(PermissionHelper.storagePermissions);
    }

    public void loadFolders() {
        try {
            if (folderAdapter == null) {
                // The adapter is built once on folders.buckets, so ScanFolders must update that same
                // list for a rescan to show.
                folderAdapter = new RecyclerListAdapter<>(appContext, folderRecycler, R.layout.gallery_item, folders.buckets, null, adapterListener);
            }
            // The visibility checks read buckets after setFilter(-1), so they reflect whatever
            // that call left in the list. An empty list hides the recycler and shows the no-result
            // view.
            folders.setFilter(-1);
            noResultView.setVisibility(folders.buckets.size() > 0 ? View.GONE : View.VISIBLE);
            folderRecycler.setVisibility(folders.buckets.size() != 0 ? View.VISIBLE : View.GONE);
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickers:" + e.toString(), e);
        } finally {
            hideProgress();
        }
    }

    public void loadFoldersDelayed() {
        // loadFolders hides the indicator in its finally block, so the wait shown here clears even
        // if loading throws.
        try {
            showPleaseWait();
            folderRecycler.postDelayed(this::loadFolders, 100);
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickersDelayed:" + e.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful child result also marks this screen's result as OK. Other results leave it
        // unchanged.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_scan_gallery, false);
        setMenuResource(R.menu.scanner);
        setHomeAsUp(true);
        if (!activityReady)
            return;

        // folders and the recycler are set before requestPermissionAndScan, because a grant posts
        // loadFolders on the recycler and loadFolders reads folders.buckets.
        folders = new ScanFolders(this);
        folderRecycler = findViewById(R.id.rvStickerFolders);
        noResultView = findViewById(R.id.tvNoResult);
        requestPermissionAndScan();

        adView = findViewById(R.id.adViewBanner);
        bannerHelper = new AdController(this, adView, isBack -> {
            if (isBack) {
                finish();
            }
        });
        bannerHelper.setBannerEnabled(true);
        bannerHelper.setInterstitialEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home goes to the base handler, while rescan is handled here and returns true.
            case android.R.id.home:
                break;
            case R.id.action_rescan:
                loadFoldersDelayed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerHelper != null) {
            bannerHelper.pauseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerHelper != null) {
            bannerHelper.start();
        }
    }
}
