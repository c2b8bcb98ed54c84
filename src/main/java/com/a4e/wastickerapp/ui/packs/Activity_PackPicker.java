/*
 * Lists the locally stored sticker packs so the user can pick one, and returns the choice to the
 * calling screen through the result intent. onCreate reads the PICK_TYPE and PICK_LIMIT extras,
 * shows or hides the new-pack button, and schedules a delayed load. loadStickerPacksDelayed shows
 * the wait indicator and posts loadStickerPacks 200 ms later, which refills the list the adapter
 * holds and switches between the list and the empty-result text. Tapping a pack returns its id
 * unless it is already full, while the new-pack button asks for a name and publisher and returns
 * those with an empty id.
 */
package com.a4e.wastickerapp.ui.packs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.a4e.wastickerapp.ui.scanner.PackInfoDialog;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;
import app.sticker.model.StickerPackViewHolder;
import app.media.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class Activity_PackPicker extends BaseActivity {

    private static final String LOG_TAG = Activity_PackPicker.class.getSimpleName();

    /**
     * In append mode the new-pack button is shown and in merge mode it is hidden; any other value
     * leaves the button as the layout sets it.
     */
    private String pickType = "PICK_TYPE_APPEND";
    /**
     * A pack with this many stickers or more can't be picked.
     */
    private int pickLimit = 30;

    private TextView noResultView;
    private FastScrollRecyclerView packsRecyclerView;
    private FrameLayout newPackButton;

    /**
     * The adapter is given this one list instance, so reloads clear and refill it instead of
     * replacing it.
     */
    private ArrayList<StickerPack2> packs;
    private RecyclerListAdapter<StickerPack2> packsAdapter;

    private final RecyclerListAdapter.OnItemListener itemListener = new RecyclerListAdapter.OnItemListener() {
        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int selected, int changed) {
            return false;
        }

        @Override
        public void onItemClick(RecyclerListAdapter adapter, View v, int position) {
            // With the limit at 30, a pack holding 30 stickers shows the error and stays open,
            // while a pack with 29 is returned.
            if (packs.get(position).getStickers().size() >= pickLimit) {
                showMessage(R.string.error_more_stickers_info);
            } else {
                // An existing pack is returned by id alone, with blank name and publisher, the
                // reverse of the new-pack path.
                returnPack(packs.get(position).getIdentifier(), "", "");
            }
        }

        @Override
        public boolean onItemLongClick(RecyclerListAdapter adapter, View v, int action) {
            return true;
        }

        @Override
        public void onBindViewHolder(RecyclerListAdapter adapter, RecyclerListAdapter.ViewHolder holder, final int position) {
            try {
                // The refresh callback given to the holder reloads the whole list through the
                // delayed loader.
                StickerPackViewHolder stickerPackHelper = StickerPackViewHolder.create(Activity_PackPicker.this, holder.itemView, packs.get(position),
                        () -> loadStickerPacksDelayed());

                if (stickerPackHelper != null) {
                    // The share, add-to-WhatsApp and remove actions are hidden because this screen
                    // only selects a pack.
                    stickerPackHelper.sharePackButton.setVisibility(View.GONE);
                    stickerPackHelper.addToWhatsAppButton.setVisibility(View.GONE);
                    stickerPackHelper.removePackButton.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                FileLogger.error(LOG_TAG, "onBindView:" + e.toString(), e);
            }
        }
    };

    /**
     * The caller can tell a new pack from an existing one by the empty id, since each path fills
     * only the other fields.
     */
    private void returnPack(String id, String name, String publisher) {
        try {
            Intent intent = new Intent();
            intent.putExtra("sticker_pack_id", id);
            intent.putExtra("sticker_pack_name", name);
            intent.putExtra("sticker_pack_authority", publisher);
            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadStickerPacks() {
        try {
            // The adapter is built on the first load only; later loads reuse it and just notify it
            // of changes.
            if (packsAdapter == null) {
                packs = new ArrayList<>();
                packsAdapter = new RecyclerListAdapter<>(appContext,
                    packsRecyclerView,
                    R.layout.sticker_packs_item,
                    packs,
                    null,
                    itemListener
                );
            }

            packs.clear();

            // A null result from storage is treated the same as no packs.
            List<StickerPack2> myPacks = StickerPackStorage.getLocalStickerPacks(appContext);
            if (myPacks != null) {
                packs.addAll(myPacks);
            }

            packsAdapter.notifyDataSetChanged();
            // An empty list hides the recycler view and shows the no-result text instead.
            packsRecyclerView.setVisibility(packs.size() > 0 ? View.VISIBLE : View.GONE);
            noResultView.setVisibility(packs.size() > 0 ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "loadStickerPacks:" + e.toString(), e);
        } finally {
            // This runs even after a failure, so the wait indicator from loadStickerPacksDelayed
            // is always dismissed.
            hideProgress();
        }
    }

    public void loadStickerPacksDelayed() {
        try {
            showPleaseWait();
            packsRecyclerView.postDelayed(this::loadStickerPacks, 200);

        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "loadStickerPacksDelayed:" + e.toString(), e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.activity_pack_picker, false);
        setMenuResource(0);
        setHomeAsUp(true);

        // When activityReady is false, setup stops here, before any view is looked up or any load
        // is scheduled.
        if(!activityReady) return;

        // The pick type keeps its default, append, when the caller does not pass PICK_TYPE.
        if (getIntent().getStringExtra("PICK_TYPE") != null) pickType = getIntent().getStringExtra("PICK_TYPE");
        // Without a PICK_LIMIT extra the limit stays at 30.
        pickLimit = getIntent().getIntExtra("PICK_LIMIT", 30);

        noResultView = findViewById(R.id.tvNoResult);
        packsRecyclerView = findViewById(R.id.rvStickerPacks);
        newPackButton = findViewById(R.id.btnNewStickerPack);

        switch (pickType) {
            case "PICK_TYPE_APPEND":
                newPackButton.setVisibility(View.VISIBLE);
                break;

            case "PICK_TYPE_MERGE":
                newPackButton.setVisibility(View.GONE);
                break;
        }

        loadStickerPacksDelayed();

        newPackButton.setOnClickListener(v -> {
            try {
                // The dialog's callback returns an empty id with the entered name and publisher,
                // which also closes the picker.
                PackInfoDialog.show(appContext, "","My Edits", (name, publisher) -> {
                    returnPack("", name, publisher);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
