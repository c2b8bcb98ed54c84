/*
 * Builds a pack with every field set, writes it with toJson, reads it back with fromJsonString and
 * compares the two. It then removes the optional keys and reads the result again with the second
 * argument true to see the defaults. packsRootDir is static, so it is set for this test and
 * cleared in tearDown.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** contents.json: StickerPack2 written by toJson reads back the same; optional keys take their defaults. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackJsonTest {
    @Test
    public void jsonRoundTrip() throws Exception {
        StickerPack2.packsRootDir = "/root";
        StickerPack2 pack = new StickerPack2("p1", "Name", "Pub", "tray_icon.png", 4, true, "e@x", "w", "pp", "la")
                .setSavedOn(123L).setBucketId(9L).setBucketDisplayName("Camera").setBucketPath("/dcim").setTotalSize(500L);
        pack.getStickers().add(new StickerPack("a.webp", Arrays.asList("😀", "😂")));

        StickerPack2 back = new StickerPack2().fromJsonString(pack.toJson().toString(), false);

        // Equal JSON text after the round trip shows every written key is read back into the field
        // it came from.
        assertEquals(pack.toJson().toString(), back.toJson().toString());
        assertEquals(Arrays.asList("p1", "Name", "Pub", "tray_icon.png", 4, true, "e@x", "w", "pp", "la", 500L, 123L),
                Arrays.asList(back.getIdentifier(), back.getName(), back.getPublisher(), back.getTrayImageFile(), back.getImageDataVersion(),
                        back.isAvoidCache(), back.getPublisherEmail(), back.getPublisherWebsite(), back.getPrivacyPolicyWebsite(),
                        back.getLicenseAgreementWebsite(), back.getTotalSize(), back.getSavedOn()));
        StickerPack sticker = back.getStickers().get(0);
        assertEquals("a.webp", sticker.getImageFile());
        assertEquals(Arrays.asList("😀", "😂"), sticker.getEmojis());
        // A sticker path joins packsRootDir, the pack id and the file name: /root + /p1 + /a.webp.
        assertEquals("/root/p1/a.webp", sticker.getImagePath());

        JSONObject minimal = new JSONObject(back.toJson().toString());
        for (String k : new String[]{"image_data_version", "avoid_cache", "totalSize", "SAVED_ON", "BUCKET_DISPLAY_NAME"}) minimal.remove(k);
        // With true as the second argument, the pack is marked preloaded and its sticker image
        // path comes out empty.
        StickerPack2 defaults = new StickerPack2().fromJsonString(minimal.toString(), true);
        // The expected defaults for the removed keys are data version 1, avoid_cache false, total
        // size 0 and saved-on 10.
        assertEquals(Arrays.asList(1, false, 0L, 10L, true, ""), Arrays.asList(defaults.getImageDataVersion(), defaults.isAvoidCache(),
                defaults.getTotalSize(), defaults.getSavedOn(), defaults.preloaded, defaults.getStickers().get(0).getImagePath()));
        // The missing bucket display name falls back to the pack name.
        assertEquals("Name", defaults.toJson().getString("BUCKET_DISPLAY_NAME"));
    }

    @After
    public void tearDown() {
        StickerPack2.packsRootDir = "";
    }
}
