/*
 * Lists the other installed apps that expose sticker content providers, then the packs of the app
 * the user picks. Two panels share the screen and only one is visible at a time. Picking an app
 * stores its provider authority in selectedAuthority, which is then used by pack loading, by the
 * pack cards and by the details screen. Each load first shows a wait indicator and switches panel,
 * then runs 200 ms later through postDelayed, and the load hides the indicator in its finally
 * block. An OK result from the details screen becomes this screen's result.
 */
package com.a4e.wastickerapp.ui.packs;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.a4e.wastickerapp.ui.scanner.PackCardHolder;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.media.FileLogger;
import app.sticker.model.PackageChooser;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackLoader;

import java.util.ArrayList;

public class Activity_ImportPacks extends BaseActivity
{
    private static final String TAG = Activity_ImportPacks.class.getSimpleName();

    private FrameLayout appsContainer;
    private TextView noAppsText;
    private FastScrollRecyclerView appsRecycler;
    private FrameLayout packsContainer;
    private TextView noPacksText;
    private FastScrollRecyclerView packsRecycler;
    private ArrayList<PackageChooser.AppEntry> appList;
    private RecyclerListAdapter<PackageChooser.AppEntry> appAdapter;
    private ArrayList<StickerPack2> packList;
    private RecyclerListAdapter<StickerPack2> packsAdapter;
    private String selectedAuthority="";

    /**
     * Checks every installed app except this one and keeps each provider whose readPermission
     * starts with "com." and ends with ".sticker.READ". Each matching provider gives one entry, so
     * an app with two such providers is listed twice. A package with no providers gives a null
     * array; the exception that follows is caught and only that package is skipped. If the whole
     * scan fails, the method returns null, which loadStickerApps treats as an empty list.
     */
    private ArrayList<PackageChooser.AppEntry> getInstalledStickerApps()
    {
        try
        {
            PackageManager manager;
            ArrayList<PackageChooser.AppEntry> list=new ArrayList<>();
            manager=appContext.getPackageManager();
            for(ApplicationInfo appInfo:manager.getInstalledApplications(PackageManager.GET_META_DATA))
            {
                if(appInfo.packageName.equals(appContext.getPackageName()))
                    continue;

                try
                {
                    PackageInfo pi=manager.getPackageInfo(appInfo.packageName,PackageManager.GET_PROVIDERS);
                    for(ProviderInfo provider:pi.providers)
                    {
                        if(!TextUtils.isEmpty(provider.readPermission) && provider.readPermission.startsWith("com.") && provider.readPermission.endsWith(".sticker.READ"))
                        {
                            // The entry keeps the provider's authority, which later selects whose
                            // packs to load. The label is trimmed of surrounding whitespace.
                            list.add(new PackageChooser.AppEntry(provider.packageName, appInfo.loadLabel(manager).toString().trim(), appInfo.loadIcon(manager), provider.authority));
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return list;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Binds the rows of the app list from appList by position. Long clicks report true, while
     * dismiss and move report false.
     */
    private final RecyclerListAdapter.OnItemListener appListener=new RecyclerListAdapter.OnItemListener(){

        @Override
        public boolean onItemLongClick(RecyclerListAdapter recyclerListAdapter, View view, int i) {
            return true;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter recyclerListAdapter, int i) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter recyclerListAdapter, int i, int i1) {
            return false;
        }

        @Override
        public void onBindViewHolder(RecyclerListAdapter a, RecyclerListAdapter.ViewHolder viewHolder, int position) {
            try
            {
                TextView appName=(TextView)viewHolder.itemView.findViewById(R.id.app_name);
                TextView packageName=(TextView)viewHolder.itemView.findViewById(R.id.package_name);
                ImageView imageView=(ImageView) viewHolder.itemView.findViewById(R.id.app_icon);

                appName.setText(appList.get(position).label);
                packageName.setText(appList.get(position).packageName);

                //fall back to a tinted default icon when the app has none
                Drawable drawable=appList.get(position).icon;
                if(drawable==null) {
                    drawable = appContext.getResources().getDrawable(R.drawable.sticker_3rdparty_wa);
                    drawable.setColorFilter(appContext.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
                imageView.setImageDrawable(drawable);
            }
            catch(Exception ex)
            {
                FileLogger.error(TAG,"onBindView:"+ex.toString(),ex);
            }
        }

        @Override
        public void onItemClick(RecyclerListAdapter a, View view, int position) {
            try
            {
                // The authority must be stored before loading, because loadStickerPacks and the
                // pack cards read it from this field.
                selectedAuthority=appList.get(position).authority;
                loadStickerPacksDelayed();
            }catch (Exception ex)
            {ex.printStackTrace();}
        }
    };

    private final RecyclerListAdapter.OnItemListener packListener=new RecyclerListAdapter.OnItemListener(){

        @Override
        public boolean onItemLongClick(RecyclerListAdapter recyclerListAdapter, View view, int i) {
            return true;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter recyclerListAdapter, int i) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter recyclerListAdapter, int i, int i1) {
            return false;
        }

        @Override
        public void onBindViewHolder(RecyclerListAdapter a, RecyclerListAdapter.ViewHolder viewHolder, int position) {
            try
            {
                // Each card receives the current selectedAuthority, so cards always show the most
                // recently chosen app.
                PackCardHolder.create(Activity_ImportPacks.this,viewHolder.itemView,packList.get(position),selectedAuthority);
            }
            catch(Exception ex)
            {
                FileLogger.error(TAG,"onBindView:"+ex.toString(),ex);
            }
        }

        @Override
        public void onItemClick(RecyclerListAdapter a, View view, int position) {
            try
            {
                // The details screen finds the pack by authority and id. Its result, under request
                // 420, goes to onActivityResult.
                Intent i=new Intent(appContext,Activity_ImportPacksDetails.class);
                i.putExtra("sticker_pack_authority",selectedAuthority);
                i.putExtra("sticker_pack_id",packList.get(position).getIdentifier());

                startActivityForResult(i,420);
            }catch (Exception ex)
            {ex.printStackTrace();}
        }
    };

    /**
     * Only one panel is visible at a time. onBackPressed relies on this when it checks the packs
     * panel's visibility.
     */
    private void showAppsView()
    {
        try
        {
            appsContainer.setVisibility(View.VISIBLE);
            packsContainer.setVisibility(View.GONE);
        }catch(Exception ex){ex.printStackTrace();}
    }

    private void showPacksView()
    {
        try
        {
            packsContainer.setVisibility(View.VISIBLE);
            appsContainer.setVisibility(View.GONE);
        }catch(Exception ex){ex.printStackTrace();}
    }

    public void loadStickerApps()
    {
        try
        {
            // The adapter and its backing list are created once. Later loads clear and refill the
            // same list, so the adapter keeps showing whatever is in it.
            if(appAdapter==null)
            {
                appList=new ArrayList<>();
                appAdapter = new RecyclerListAdapter<>(appContext, appsRecycler, R.layout.package_list, appList, null, appListener);
            }
            appList.clear();
            ArrayList<PackageChooser.AppEntry> list=getInstalledStickerApps();
            if(list!=null)
                appList.addAll(list);

            appAdapter.notifyDataSetChanged();

            // An empty result hides the list and shows the no-results text instead.
            appsRecycler.setVisibility((appList.size()>0)?View.VISIBLE:View.GONE);
            noAppsText.setVisibility((appList.size()>0)?View.GONE:View.VISIBLE);

        }
        catch(Exception ex)
        {
            FileLogger.error(TAG,"loadStickerApps:"+ex.toString(),ex);
        }
        finally
        {
            // The wait indicator shown by loadStickerAppsDelayed is hidden here, even if loading
            // fails.
            hideProgress();
        }
    }

    public void loadStickerAppsDelayed()
    {
        try
        {
            showPleaseWait();
            showAppsView();
            // The scan runs on the main thread, so the 200 ms delay lets the wait indicator and
            // the panel switch be drawn before the scan blocks.
            appsRecycler.postDelayed(this::loadStickerApps,200);
        }
        catch(Exception ex){FileLogger.error(TAG,"loadStickerAppsDelayed:"+ex.toString(),ex);}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result only sets this screen's result and does not close it. Once any import
        // succeeds, the result stays OK even if later ones are cancelled.
        if(resultCode==RESULT_OK)
            setResult(RESULT_OK);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back from the packs panel returns to the apps panel. Back from the apps panel closes the
        // screen.
        if(packsContainer.getVisibility() == View.VISIBLE)
        {
            showAppsView();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        addContentView(R.layout.activity_import_packs,false);
        setMenuResource(0);
        setHomeAsUp(true);
        if (!activityReady)
            return;

        appsContainer = findViewById(R.id.flStickerApps);
        noAppsText = findViewById(R.id.tvNoResultApps);
        appsRecycler = findViewById(R.id.rvStickerApps);

        packsContainer = findViewById(R.id.flStickerPacks);
        noPacksText = findViewById(R.id.tvNoResultPacks);
        packsRecycler = findViewById( R.id.rvStickerPacks);

        // The app list loads as soon as the views are found; the packs panel stays empty until an
        // app is picked.
        loadStickerAppsDelayed();

    }

    public void loadStickerPacks()
    {
        try
        {
            if(packsAdapter==null)
            {
                packList=new ArrayList<>();
                packsAdapter = new RecyclerListAdapter<>(appContext, packsRecycler, R.layout.gallery_item, packList, null, packListener);
            }
            packList.clear();

            // If the loader throws, the exception is printed and the list stays null. The screen
            // then shows the no-packs text rather than an error.
            ArrayList<StickerPack2> list=null;
            try
            {
                list= StickerPackLoader.loadAllStickerPacks(this.appContext,selectedAuthority);
            }catch(Exception ex){ex.printStackTrace();}
            if(list!=null)
                packList.addAll(list);

            packsAdapter.notifyDataSetChanged();

            packsRecycler.setVisibility((packList.size()>0)?View.VISIBLE:View.GONE);
            noPacksText.setVisibility((packList.size()>0)?View.GONE:View.VISIBLE);
        }
        catch(Exception ex)
        {
            FileLogger.error(TAG,"loadStickerPacks:"+ex.toString(),ex);
        }
        finally
        {
            hideProgress();
        }
    }

    public void loadStickerPacksDelayed()
    {
        try
        {
            showPleaseWait();
            showPacksView();
            packsRecycler.postDelayed(this::loadStickerPacks,200);
        }
        catch(Exception ex){FileLogger.error(TAG,"loadStickerPacksDelayed:"+ex.toString(),ex);}
    }
}
