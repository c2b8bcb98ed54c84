/*
 * Shows four entry buttons: scan the gallery, import packs from other sticker apps, edit an image,
 * and a download button that only shows a message. When the scan or import screen returns OK, this
 * screen also finishes with OK. Editing takes two steps: the Chooser returns a file path in
 * "RETURN_FILE", which is kept in returnFilePath. Next, a pack picker (request 600) returns either
 * an existing pack id or a name and publisher, and addFileToPack adds that file to the chosen
 * pack. The picker result must therefore arrive after the chooser result that set the path.
 */
package com.a4e.wastickerapp.ui.packs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.a4e.imageeditor.Chooser;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.a4e.wastickerapp.ui.scanner.Activity_ScanGallery;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;

import java.io.File;
import java.util.ArrayList;

public class Activity_Discover extends BaseActivity
{
    private LinearLayout scanGalleryButton;
    private LinearLayout importStickersButton;
    private LinearLayout editStickerButton;
    private LinearLayout downloadStickersButton;
    /**
     * Path of the edited image. It is set in launchPackPicker and read in addFileToPack, and it
     * stays empty until the editor returns.
     */
    private String returnFilePath="";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.activity_discover,false);
        setMenuResource(0);
        setHomeAsUp(true);
        // When base setup did not complete, no views are looked up and no listeners are attached,
        // so none of the buttons do anything.
        if (!activityReady)
            return;

        scanGalleryButton=findViewById(R.id.btnScanGallery);
        importStickersButton=findViewById(R.id.btnImportStickers);
        editStickerButton=findViewById(R.id.btnEditSticker);
        downloadStickersButton=findViewById(R.id.btnDownloadStickers);

        scanGalleryButton.setOnClickListener((View v)->
        {
            try
            {
                // Request codes 410, 420 and 430 are the ones matched in onActivityResult; each
                // button uses its own code.
                startActivityForResult(new Intent(appContext,Activity_ScanGallery.class),410);
            }catch (Exception ex)
            {ex.printStackTrace();}
        });

        importStickersButton.setOnClickListener((View v)->
        {
            try
            {
                startActivityForResult(new Intent(appContext,Activity_ImportPacks.class),420);
            }catch (Exception ex)
            {ex.printStackTrace();}
        });

        editStickerButton.setOnClickListener((View v)->
        {
            try
            {
                startActivityForResult(new Intent(appContext,Chooser.class),430);
            }catch (Exception ex)
            {ex.printStackTrace();}
        });

        downloadStickersButton.setOnClickListener((View v)->
        {
            // Only a toast is shown; no activity is started and no result is set.
            showErrorToast("Feature coming soon... Please check it later...!");
        });

    }

    /**
     * Stores the editor's output path before opening the picker, because addFileToPack reads the
     * path from this field rather than from the picker's result. If data is null, the exception is
     * printed and the picker is not started.
     */
    private void launchPackPicker(Intent data)
    {

        try
        {
            returnFilePath=data.getStringExtra("RETURN_FILE");
            Intent i=new Intent(appContext,Activity_PackPicker.class);
            i.putExtra("PICK_TYPE","PICK_TYPE_APPEND");
            i.putExtra("PICK_LIMIT",30);
            startActivityForResult(i,600);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after the pack picker returns OK. It either builds a new pack around the edited file or
     * appends the file to an existing pack, then closes with OK. Any exception, including one from
     * loading or adding, is printed and shown as a toast, and the screen stays open.
     */
    private void addFileToPack(Intent data)
    {
        try {
            File file=new File(returnFilePath);
            // A missing file still closes this screen with an OK result.
            if(!file.exists())
            {
                setResult(RESULT_OK);
                finish();
                return;
            }

            String id = data.getStringExtra("sticker_pack_id");
            // A null or empty id means the picker asked for a new pack. In that case the edited
            // file becomes both the tray image data and the only sticker.
            if (TextUtils.isEmpty(id)) {

                String name = data.getStringExtra("sticker_pack_name");
                String publisher = data.getStringExtra("sticker_pack_authority");

                StickerPack2 pack = new StickerPack2();
                pack.setIdentifier(StickerPack2.generatePackIdentifier(name));
                pack.setName(name);
                pack.setPublisher(publisher);
                pack.setTrayImageFile("tray_icon.png");
                pack.setImageDataVersion(1);
                pack.setAvoidCache(false);
                pack.setPublisherEmail("");
                pack.setPublisherWebsite("");
                pack.setPrivacyPolicyWebsite("");
                pack.setLicenseAgreementWebsite("");
                pack.setSavedOn(System.currentTimeMillis());
                pack.setBucketId(0);
                pack.setBucketDisplayName(name);
                // The bucket path is the folder that holds the edited file, and the bucket name
                // repeats the pack name.
                pack.setBucketPath(file.getParent());
                pack.setTrayImageId(0);
                pack.setTrayImageData(returnFilePath);

                StickerPack sp = new StickerPack();
                sp.setImageFile(file.getName());
                sp.setSize(file.length());
                sp.setEmojis(new ArrayList<>());
                sp.setBucketId(0);
                sp.setBucketDisplayName(name);
                sp.setImageId(0);
                sp.setImageData(returnFilePath);
                pack.getStickers().add(sp);

                // The pack is saved first, then content provider observers are told that the pack
                // list changed.
                pack.saveStickerFilesLocal(appContext,null);
                StickerContentProvider.notifyPacksChanged(appContext);
            }
            else
            {
                //existing sticker pack is selected
                StickerPack2 pack=StickerPack2.loadByIdentifier(id);
                // An existing pack is loaded by id and the file is added through the pack's own
                // method, so none of the fields set in the branch above are touched.
                pack.addSticker(appContext,file);
            }

            setResult(RESULT_OK);
            finish();
        }catch (Exception ex)
        {
            ex.printStackTrace();
            showErrorToast(ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes not listed here are ignored. For 410 and 420, a non-OK result leaves this
        // screen open.
        switch (requestCode)
        {
            case 410:
                if(resultCode!=RESULT_OK)
                    return;
                setResult(RESULT_OK);
                finish();
                break;
            case 420:
                    if(resultCode!=RESULT_OK)
                        return;
                setResult(RESULT_OK);
                finish();
                break;
            case 430:
                // If the editor is cancelled, the screen stays open and returnFilePath keeps its
                // previous value.
                if(resultCode==RESULT_OK)
                    launchPackPicker(data);
                break;
            case 600:
                if(resultCode!=RESULT_OK)
                    return;
                // The picker's result intent supplies the pack id or the new pack's name and
                // publisher.
                addFileToPack(data);
                break;

        }
    }
}
