/*
 * Shows one sticker pack from another app's provider, using the authority and id passed in the
 * intent, and copies it into this app. onCreate loads the pack, binds a header whose only action
 * is import, fills the sticker grid after a short delay, and sets up banner and interstitial ads.
 * Import runs SaveStickerPackTask on a background thread, which gives the pack a new identifier
 * and exports its files while reporting progress. The task's listener runs on the main thread: on
 * success it notifies providers, sets OK and either shows an interstitial or finishes. The grid's
 * column count follows the recycler's width through a global layout listener.
 */
package com.a4e.wastickerapp.ui.packs;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.media.AdController;
import app.media.BitmapLoader;
import app.media.FileLogger;
import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackLoader;
import app.sticker.model.StickerPackViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_ImportPacksDetails extends BaseActivity
{
    private static final String TAG = Activity_ImportPacksDetails.class.getSimpleName();

    private StickerPackViewHolder packHeader;
    private FastScrollRecyclerView stickersRecycler;
    /**
     * Starts at 0, so the first layout pass after the adapter exists always applies a span count.
     */
    private int columnCount;
    private RecyclerListAdapter<StickerPack> stickersAdapter;
    private String packId="";
    private String authority="";
    private StickerPack2 stickerPack;
    private ArrayList<StickerPack> stickers;

    private AdView adView;
    private AdController adController;

    /**
     * Does nothing when the count is unchanged, because the layout listener fires on every layout
     * pass. It also does nothing before the adapter exists; since columnCount is not updated in
     * that case, a later pass applies the count.
     */
    private void setColumnCount(int columns)
    {
        if(this.columnCount != columns && stickersAdapter!=null)
        {
            GridLayoutManager layoutManager = (GridLayoutManager) this.stickersRecycler.getLayoutManager();
            layoutManager.setSpanCount(columns);
            this.columnCount = columns;
            if(this.stickersAdapter != null)
                this.stickersAdapter.notifyDataSetChanged();
        }

    }

    private final RecyclerListAdapter.OnItemListener stickerListener = new RecyclerListAdapter.OnItemListener() {

        public boolean onItemLongClick(RecyclerListAdapter adapter, View view, int i) {
            return true;
        }

        public boolean onItemDismiss(RecyclerListAdapter adapter, int i) {
            return false;
        }

        public boolean onItemMove(RecyclerListAdapter adapter, int i, int i2) {
            return false;
        }

        // Clicking a sticker does nothing.
        public void onItemClick(RecyclerListAdapter adapter, View view, int i) {

        }

        public void onBindViewHolder(RecyclerListAdapter adapter, RecyclerListAdapter.ViewHolder viewHolder, int i)
        {
            try
            {
                ImageView stickerImage=(ImageView)viewHolder.itemView.findViewById(R.id.sticker_preview);
                // Each cell is forced to a square of the detail image size with equal padding on
                // all sides, matching the width used to compute the columns.
                int imageSize=getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
                int imagePadding=getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);

                ViewGroup.LayoutParams layoutParams=viewHolder.itemView.getLayoutParams();
                layoutParams.height=imageSize;
                layoutParams.width=imageSize;
                viewHolder.itemView.setLayoutParams(layoutParams);
                viewHolder.itemView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

                // The bitmap is loaded synchronously during each bind, from the source provider by
                // authority, pack id and file name.
                Bitmap bmp= BitmapLoader.loadStickerAsset(appContext,authority,packId,stickers.get(i).getImageFile());
                stickerImage.setImageBitmap(bmp);
            }
            catch(Exception ex)
            {
                FileLogger.error(TAG,"onBindView:"+ex.toString(),ex);
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){

        @Override
        public void onGlobalLayout()
        {
            // The column count is the recycler width divided by the image size, using integer
            // division. For example, width 1080 and size 240 give 4 columns, since 4.5 is
            // truncated.
            Activity_ImportPacksDetails.this.setColumnCount(Activity_ImportPacksDetails.this.stickersRecycler.getWidth()/Activity_ImportPacksDetails.this.stickersRecycler.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    };

    /**
     * Copies the pack's stickers into the list the adapter shows. The adapter is created on the
     * first call and reused afterwards. The header is then rebound, and the wait indicator from
     * loadStickersDelayed is hidden even on failure.
     */
    public void loadStickers() {
        try {
            stickers.clear();
            if(this.stickerPack!=null && this.stickerPack.getStickers()!=null)
                stickers.addAll(this.stickerPack.getStickers());

            if(this.stickersAdapter==null) {
                stickersAdapter = new RecyclerListAdapter<>(appContext, stickersRecycler, R.layout.sticker_packs_details_item, stickers, 0, 5, null, stickerListener);
            }
            stickersAdapter.notifyDataSetChanged();
            refreshPackHeader();
        }
        catch(Exception ex)
        {
            FileLogger.error(TAG,"loadStickers:"+ex.toString(),ex);
        }
        finally
        {
            hideProgress();
        }
    }

    public void loadStickersDelayed()
    {
        try
        {
            showPleaseWait();
            // The 200 ms delay lets the wait indicator be drawn before loading and binding begin
            // on the main thread.
            stickersRecycler.postDelayed(this::loadStickers,200);
        }
        catch(Exception ex){FileLogger.error(TAG,"loadStickersDelayed:"+ex.toString(),ex);}
    }

    private void savePack()
    {
        try
        {
            // A new task is created for each import. The callbacks below run on the main thread:
            // onStart before the work, onProgress during it and onResult after it.
            SaveStickerPackTask task=new SaveStickerPackTask(this);
            task.run(new SaveStickerPackListener()
            {
                @Override
                public void onStart()
                {
                    try
                    {
                        showProgressRes(R.string.sticker_pack_saving);
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResult(boolean success,String errorMessage)
                {
                    try
                    {
                        if(success)
                        {
                            StickerContentProvider.notifyPacksChanged(appContext);
                            showMessage(R.string.sticker_pack_saved);
                            setResult(RESULT_OK);
                            // If showInterstitial returns true, closing is left to the callback
                            // given to AdController in onCreate, which finishes only when it
                            // reports success.
                            adController.setShowOnLoad(true);
                            if(!adController.showInterstitial())
                                finish();
                        }
                        else
                        {
                            // On failure, the progress is hidden, the error is shown and the
                            // screen stays open so the user can try again.
                            hideProgress();
                            showErrorToast(errorMessage);
                        }
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onProgress(Integer... values)
                {
                    // The values are the completed count, the total and the percentage, in that
                    // order, as published by doInBackground.
                    showProgress(getString(R.string.sticker_pack_saving_progress,values[0],values[1],values[2]));
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            hideProgress();
            showErrorToast(ex.getMessage());
        }
    }

    /**
     * packHeader is set only when onCreate found the pack, so onResume may call this while it is
     * still null.
     */
    private void refreshPackHeader()
    {
        if(packHeader==null)
            return;
        packHeader.bind(stickerPack);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        addContentView(R.layout.activity_import_packs_details,false);
        setMenuResource(0);
        setHomeAsUp(true);
        if (!activityReady)
            return;

        stickersRecycler = findViewById( R.id.rvStickers);
        stickersRecycler.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        stickers=new ArrayList<>();

        authority = getIntent().getStringExtra("sticker_pack_authority");
        packId = getIntent().getStringExtra("sticker_pack_id");

        stickerPack=StickerPackLoader.getStickerPackFromAuthority(appContext,authority,packId);
        // With no pack, the header, stickers and ad controller are never set. refreshPackHeader,
        // onPause and onResume check for null for this reason.
        if(stickerPack==null)
            return;

        // The header is reused from the pack list. Its add and remove buttons are hidden, and the
        // import button is shown and wired to savePack.
        packHeader=new StickerPackViewHolder(this,null);
        packHeader.bindWithAuthority(stickerPack,null,authority);
        packHeader.addToWhatsAppButton.setVisibility(View.GONE);
        packHeader.removePackButton.setVisibility(View.GONE);
        packHeader.importNowButton.setVisibility(View.VISIBLE);
        packHeader.importNowButton.setOnClickListener((v)->{savePack();});

        loadStickersDelayed();

        //ad
        adView=findViewById(R.id.adViewBanner);
        // The callback finishes this screen only when the controller reports success; savePack
        // relies on this after showing an interstitial.
        adController=new AdController(this,adView,(success)->{if(success)finish();});
        adController.setBannerEnabled(true);
        adController.setInterstitialEnabled(true);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(adController!=null)
            adController.pauseAds();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The header is rebound each time the screen returns to the foreground.
        refreshPackHeader();
        if(adController!=null)
            adController.start();
    }

    /**
     * Holds the activity only through a weak reference. doInBackground reads the pack, authority
     * and id through it, and if get returns null the resulting exception leads to a false result.
     */
    private static class SaveStickerPackTask extends AsyncTask<Void, Integer, Boolean>
    {
        private final WeakReference<Activity_ImportPacksDetails> activityRef;
        private String errorMessage="";
        private int completedCount=0;
        private int totalCount=0;
        private SaveStickerPackListener listener;

        SaveStickerPackTask(Activity_ImportPacksDetails context)
        {
            activityRef=new WeakReference<>(context);
        }

        private void run(SaveStickerPackListener listener)
        {
            this.listener=listener;
            // Each save runs on its own new single-thread executor, shut down at once so its
            // thread ends once the save is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            this.executeOnExecutor(executor);
            executor.shutdown();
        }

        protected Boolean doInBackground(Void... param)
        {
            try
            {
                // The error text is reset before the work, so a successful run reports an empty
                // message.
                errorMessage="";
                // The total is taken before export so that the per-sticker callback can compute a
                // percentage.
                totalCount = activityRef.get().stickerPack.getStickers().size();
                // The identifier is replaced, on the pack object the activity holds, with the
                // value generatePackIdentifier derives from the source identifier.
                activityRef.get().stickerPack.setIdentifier(StickerPack2.generatePackIdentifier(activityRef.get().stickerPack.getIdentifier()));
                // Each callback adds one to the count and publishes the count, the total and the
                // integer percentage. For example, 3 of 12 gives 25.
                activityRef.get().stickerPack.exportStickerFiles(activityRef.get(), ()->{
                            completedCount++;
                            publishProgress(completedCount,totalCount,(completedCount*100/totalCount));
                    },true,activityRef.get().authority,activityRef.get().packId);

                    return true;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // The exception message becomes the error text that onResult shows in a toast.
                    errorMessage=ex.getMessage();
                    return false;
                }
        }

        /**
         * Runs on the main thread and passes the result and error text to the listener.
         */
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(listener!=null)
                listener.onResult(result,errorMessage);
        }

        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            if(listener!=null)
                listener.onProgress(progress);
        }

        /**
         * Runs on the main thread before the background work, so the saving message appears before
         * any progress updates.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(listener!=null)
                listener.onStart();
        }
    }

    /**
     * Callbacks from SaveStickerPackTask; savePack implements them to drive the progress display
     * and the outcome.
     */
    private interface SaveStickerPackListener
    {
        void onStart();
        void onResult(boolean success,String errorMessage);
        void onProgress(Integer... values);
    }
}
