package com.a4e.wastickerapp.ui;

import android.os.Bundle;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

/**
 * Shows the help text: adding a pack to WhatsApp and making one from gallery images or an edited
 * image. Up goes back through the base class.
 */
public class Activity_Help extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_help, false);
        setMenuResource(0);
        setHomeAsUp(true);
    }
}
