/*
 * Shows the installed sticker packs in a fast-scroll list and reloads them after a short delay on
 * create, and whenever a child screen returns success. After each reload, a background task sets a
 * whitelist flag on every pack and then refreshes the list. Two handler loops run on the main
 * thread: a one-shot update check two seconds after each resume, and a 700 ms colour toggle on the
 * donate menu entry; onPause stops both. The options menu offers rating, sharing, help and a UPI
 * donation link, which is hidden when no installed app resolves it.
 */
package com.a4e.wastickerapp.ui.packs;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.firebase.RemoteConfigHelper;
import com.a4e.wastickerapp.ui.Activity_Help;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.media.AdController;
import app.media.FileLogger;
import app.media.UpdateChecker;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackAdder;
import app.sticker.model.StickerPackLoader;
import app.sticker.model.StickerPackViewHolder;
import app.sticker.model.WhitelistChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Activity_StickerPacks extends BaseActivity {

    private static final String TAG = Activity_StickerPacks.class.getSimpleName();
    private AdView adView;
    private AdController bannerHelper;
    MenuItem donateMenuItem;
    private TextView noResultView;
    private FrameLayout discoverContainer;
    PackLoadTask loadTask;
    Handler refreshHandler = null;
    /**
     * Posted by scheduleRefresh. It first clears its own handler so that the next scheduleRefresh
     * creates a fresh one, then starts the update flow once. Exceptions from the update flow are
     * printed, so they do not propagate out of the handler callback.
     */
    Runnable refreshRunnable = () -> {
        try {
            cancelRefresh();
            UpdateChecker.startUpdateFlow(Activity_StickerPacks.this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    private FastScrollRecyclerView packsRecycler;
    private RecyclerListAdapter<StickerPack2> packAdapter;
    private ArrayList<StickerPack2> packs;
    /**
     * Binds each row through StickerPackViewHolder with a callback that reloads the whole list
     * after a delay. A tap and a long press both open the pack details with request code 200. Drag
     * and swipe are refused by returning false.
     */
    private final RecyclerListAdapter.OnItemListener adapterListener = new RecyclerListAdapter.OnItemListener() {
        @Override
        public void onBindViewHolder(RecyclerListAdapter ra, RecyclerListAdapter.ViewHolder vh, int position) {
            try {
                StickerPackViewHolder.create(Activity_StickerPacks.this, vh.itemView, packs.get(position), () -> loadStickerPacksDelayed());
            } catch (Exception e) {
                FileLogger.error(TAG, "onBindView:" + e.toString(), e);
            }
        }

        @Override
        public void onItemClick(RecyclerListAdapter ra, View itemView, int position) {
            Intent intent = new Intent(itemView.getContext(), Activity_StickerPackDetails.class);
            intent.putExtra("sticker_pack_id", packs.get(position).getIdentifier());
            startActivityForResult(intent, 200);
        }

        @Override
        public boolean onItemLongClick(RecyclerListAdapter ra, View itemView, int position) {
            onItemClick(ra, itemView, position);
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

    /**
     * Clearing loadTask after the cancel is what lets startLoadTask build a new task, because it
     * only starts one when the field is null.
     */
    private void cancelLoadTask() {
        try {
            if (loadTask != null) {
                if (!loadTask.isCancelled()) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent buildDonationIntent() {
        Intent intent = null;
        try {
            Uri uri = new Uri.Builder()
                    .scheme("upi").authority("pay")
                    .appendQueryParameter("pa", "donate@pay.example")
                    .appendQueryParameter("pn", "ALEX SAMPLE")
                    .appendQueryParameter("tn", "WAStickerApp-Donation")
                    .appendQueryParameter("cu", "INR")
                    .build();

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                return intent;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes a pending refresh and drops the handler, so the refresh only runs again after
     * another scheduleRefresh.
     */
    private void cancelRefresh() {
        try {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing any queued tick before posting keeps at most one blink pending. With no donate
     * item, nothing is posted and the loop ends.
     */
    private void startBlinking() {
        try {
            stopBlinking();
            if (donateMenuItem != null) {
                blinkHandler.postDelayed(blinkRunnable, 700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume. The cancel-then-post order leaves only one refresh pending, which
     * fires 2000 ms after the most recent resume.
     */
    private void scheduleRefresh() {
        try {
            cancelRefresh();
            if (refreshHandler == null) {
                refreshHandler = new Handler();
            }
            refreshHandler.postDelayed(refreshRunnable, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each load cancels the old task and runs a new one over a copy of the packs list.
     */
    private void startLoadTask() {
        try {
            cancelLoadTask();
            if (loadTask == null) {
                loadTask = new PackLoadTask(this);
                // Passes a copy of the list, so a reload may clear and refill packs while the task
                // loops; the task sets whitelist flags on the same pack objects.
                loadTask.execute(new ArrayList<>(packs));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tick counter whose parity picks the colour: ticks 0, 1, 2 give primary, red, primary.
     */
    int blinkCount = 0;
    Handler blinkHandler = new Handler();
    // Alternates the donate menu title colour on every tick
    Runnable blinkRunnable = () -> {
        try {
            if (donateMenuItem != null) {
                // This runnable is also run directly from onPrepareOptionsMenu, so the queued tick
                // is removed before the title is restyled.
                stopBlinking();
                final SpannableString s = new SpannableString(donateMenuItem.getTitle().toString());
                // The title is rebuilt from its plain text on every tick, so the old spans are
                // dropped and only the current colour and bold style remain.
                s.setSpan(new ForegroundColorSpan(getResources().getColor(blinkCount % 2 == 0 ? R.color.colorPrimary : R.color.red)), 0, s.length(), 0);
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                donateMenuItem.setTitle(s);
                blinkCount++;
            }
            // Re-posts itself even when the item is null. In that case startBlinking posts
            // nothing, which ends the loop.
            startBlinking();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    private void stopBlinking() {
        try {
            blinkHandler.removeCallbacks(blinkRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes 100 and 101 go to StickerPackAdder. On success, an interstitial is shown and
     * the whitelist task reruns on the current list without reloading it. Any other request code,
     * such as 200 for details or 400 for discover, reloads the packs only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
            case 101:
                if (StickerPackAdder.handleActivityResult(this, requestCode, resultCode, data)) {
                    bannerHelper.showInterstitial();
                    startLoadTask();
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    loadStickerPacksDelayed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_sticker_packs, true);
        setMenuResource(R.menu.home);
        setHomeAsUp(true);
        // Returning here leaves the views and the ad controller unset, which is why onPause and
        // onResume null-check bannerHelper.
        if (!activityReady)
            return;
        noResultView = findViewById(R.id.tvNoResult);
        discoverContainer = findViewById(R.id.btnDiscoverStickers);
        packsRecycler = findViewById(R.id.rvStickerPacks);
        adView = findViewById(R.id.adViewBanner);

        bannerHelper = new AdController(this, adView, isBack -> {
            if (isBack) {
                finish();
            }
        });
        AdController.interstitialOpened = false;
        bannerHelper.setBannerEnabled(true);
        bannerHelper.setInterstitialEnabled(true);
        loadStickerPacksDelayed();

        discoverContainer.setOnClickListener(view -> {
            Intent intent = new Intent(appContext, Activity_Discover.class);
            startActivityForResult(intent, 400);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Rate and update both open the store page for this app's own package id.
            case R.id.action_rate:
            case R.id.action_update: {
                final String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            }
            return true;

            // A null intent or any exception shows the same toast. This case breaks to the base
            // handler instead of returning true.
            case R.id.action_donate: {
                try {
                    Intent intent = buildDonationIntent();
                    if (intent == null) {
                        Toast.makeText(Activity_StickerPacks.this, "Sorry, You cannot make a donation. Please use any UPI payment app!", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_StickerPacks.this, "Sorry, You cannot make a donation. Please use any UPI payment app!", Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.action_help: {
                startActivity(new Intent(this, Activity_Help.class));
            }
            return true;
            case R.id.action_privacy: {
                String url = "https://privacypolicies.com/privacy/view/PRIVACY_POLICY_ID";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            case R.id.action_power:
                return true;

            case R.id.action_share: {
                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);
                intentBuilder.setText(getString(R.string.share_text));
                intentBuilder.setType("text/plain");
                intentBuilder.setChooserTitle(R.string.share);
                intentBuilder.startChooser();
            }
            return true;

            case R.id.action_send_error:
                sendErrorReport(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelRefresh();
        cancelLoadTask();
        if (bannerHelper != null) {
            bannerHelper.pauseAds();
        }
        stopBlinking();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the highest app version seen locally or in remote config
        int currentVersion = appSettings.getLatestVersion();
        // The remote value is parsed as an int. When it is larger, it is stored, so the local
        // setting only grows.
        int onlineVersion = Integer.parseInt(RemoteConfigHelper.create(this).getRemoteConfig().getString("current_app_version"));
        int finalVersion = currentVersion > onlineVersion ? currentVersion : onlineVersion;
        if (onlineVersion > currentVersion) {
            appSettings.setLatestVersion(onlineVersion);
        }
        // The power item is always removed. The update item stays only when the higher version
        // exceeds 82: for example, local 80 and remote 85 give 85, which keeps it.
        menu.removeItem(R.id.action_power);
        if (finalVersion <= 82) {
            menu.removeItem(R.id.action_update);
        }

        // This runs each time the menu is prepared, so the donate item follows whether a UPI
        // handler is installed right now. When the item is shown, running blinkRunnable directly
        // starts the colour loop at once.
        if (buildDonationIntent() == null) {
            menu.findItem(R.id.action_donate).setVisible(false);
            donateMenuItem = null;
        } else {
            donateMenuItem = menu.findItem(R.id.action_donate);
            blinkRunnable.run();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
        if (bannerHelper != null) {
            bannerHelper.start();
        }
        startBlinking();
    }

    public void loadStickerPacks() {
        // The list and adapter are created on the first call only. Later calls clear and refill
        // the same list because the adapter holds that reference. If the loader throws, the list
        // stays empty and the no-result view is shown.
        try {
            if (packAdapter == null) {
                packs = new ArrayList<>();
                packAdapter = new RecyclerListAdapter<>(appContext, packsRecycler, R.layout.sticker_packs_item, packs, null, adapterListener);
            }
            packs.clear();
            ArrayList<StickerPack2> packs2 = null;
            try {
                packs2 = StickerPackLoader.getAllStickerPacks(appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packs2 != null) {
                packs.addAll(packs2);
            }

            packAdapter.notifyDataSetChanged();
            packsRecycler.setVisibility(packs.size() > 0 ? View.VISIBLE : View.GONE);
            noResultView.setVisibility(packs.size() > 0 ? View.GONE : View.VISIBLE);

            // Rows first bind without whitelist flags, then rebind when the task's onPostExecute
            // notifies the adapter.
            startLoadTask();
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickerPacks:" + e.toString(), e);
        } finally {
            hideProgress();
        }
    }

    public void loadStickerPacksDelayed() {
        // The load is posted 200 ms later on the recycler. loadStickerPacks hides the wait
        // indicator in its finally block, so the indicator clears even when loading throws.
        try {
            showPleaseWait();
            packsRecycler.postDelayed(this::loadStickerPacks, 200);
        } catch (Exception e) {
            FileLogger.error(TAG, "loadStickerPacksDelayed:" + e.toString(), e);
        }
    }

    /**
     * The task holds the activity through a weak reference, so a running task does not keep a
     * closed activity alive.
     */
    static class PackLoadTask extends AsyncTask<List<StickerPack2>, Void, List<StickerPack2>> {
        private final WeakReference<Activity_StickerPacks> packsRef;

        PackLoadTask(Activity_StickerPacks activity) {
            packsRef = new WeakReference<Activity_StickerPacks>(activity);
        }

        @SafeVarargs
        @Override
        protected final List<StickerPack2> doInBackground(List<StickerPack2>... params) {
            List<StickerPack2> packs = params[0];
            if (packs == null) {
                return null;
            }
            Activity_StickerPacks activity = packsRef.get();
            // If the activity has been collected, the packs come back unchanged, because the
            // whitelist lookup needs it as the context.
            if (activity == null) {
                return packs;
            }
            for (StickerPack2 sp : packs) {
                // This writes onto the shared pack objects, so the adapter's list sees the flags
                // even though the task received a copy of the list.
                sp.setAnimated(WhitelistChecker.isWhitelisted(activity, sp.getIdentifier()));
            }
            return packs;
        }

        @Override
        protected void onPostExecute(List<StickerPack2> packs) {
            Activity_StickerPacks activity = packsRef.get();
            if (activity != null) {
                if (activity.packAdapter != null) {
                    activity.packAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
