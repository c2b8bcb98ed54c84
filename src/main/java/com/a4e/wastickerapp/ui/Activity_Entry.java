package com.a4e.wastickerapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.a4e.wastickerapp.firebase.Firebase_InstanceIDService;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

/**
 * Launcher. Subscribes to the update topic, then opens the home screen once the messaging token
 * is fetched, handing on this intent's extras (a notification's "data").
 */
public class Activity_Entry extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase_InstanceIDService.subscribeToTopic("app_updates");
        Firebase_InstanceIDService.fetchToken(this, () -> {
            Intent intent = new Intent(this, Activity_StickerPacks.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        });
    }
}
