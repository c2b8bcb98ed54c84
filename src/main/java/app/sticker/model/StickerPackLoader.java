/*
 * Reads sticker pack rows and their sticker rows from a content provider and turns them into
 * StickerPack2 objects, where each sticker item is itself a StickerPack object. readStickerPacks
 * turns each pack row into an object. fetchStickers then queries that pack's stickers and reads
 * every sticker's bytes to record per-sticker and total sizes. StickerPackValidator decides last
 * whether the pack is kept. getStickerPack and getAllStickerPacks call the authority-taking
 * loaders with the built-in authority and turn any thrown exception into null or an empty list.
 */
package app.sticker.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.a4e.wastickerapp.provider.StickerContentProvider;

import app.media.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerPackLoader {
  private static final String TAG = "StickerPackLoader";

  /**
   * Covers thrown exceptions only; the null results of getStickerPackFromAuthority pass through
   * unchanged.
   */
  public static StickerPack2 getStickerPack(Context context, String identifier) {
    try {
      return getStickerPackFromAuthority(context, "com.a4e.vsk.wastickerapp.stickercontentprovider", identifier);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns null when the provider gives no cursor or no pack row, when any sticker asset is
   * missing or empty, or when validation fails.
   */
  public static StickerPack2 getStickerPackFromAuthority(Context context, String authority, String packName) {
    Cursor cursor = context.getContentResolver().query(StickerContentProvider.buildSinglePackUri(authority, packName), null, null, null, null);
    if (cursor == null) {
      FileLogger.logError(TAG, "could not fetch from content provider, com.a4e.vsk.wastickerapp.stickercontentprovider");
      return null;
    }
    ArrayList<StickerPack2> packList;
    try {
      packList = readStickerPacks(cursor);
    } finally {
      cursor.close();
    }
    if (packList.isEmpty()) {
      FileLogger.logError(TAG, "There should be at least one sticker pack in the app");
      return null;
    }
    // Only the first row of the single-pack query is used; any further rows are ignored.
    StickerPack2 pack = packList.get(0);
    // fetchStickers adds each sticker's byte length onto this total, so it has to start at zero;
    // stickers of 10, 20 and 30 bytes leave it at 60.
    pack.setTotalSize(0L);
    List<StickerPack> stickerList = fetchStickers(context, authority, pack);
    if (stickerList == null || stickerList.size() == 0) {
      return null;
    }
    pack.setStickers(stickerList);

    if (!StickerPackValidator.isValidStickerPack(context, authority, pack)) {
      return null;
    }
    return pack;
  }

  /**
   * A null result from loadAllStickerPacks is returned as is; only exceptions become an empty
   * list.
   */
  public static ArrayList<StickerPack2> getAllStickerPacks(Context context) {
    try {
      return loadAllStickerPacks(context, "com.a4e.vsk.wastickerapp.stickercontentprovider");
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }

  /**
   * Builds one StickerPack2 per cursor row, and an empty cursor gives an empty list.
   * getColumnIndexOrThrow throws IllegalArgumentException when a required column is absent.
   */
  private static ArrayList<StickerPack2> readStickerPacks(Cursor cursor) {
    ArrayList<StickerPack2> packList = new ArrayList<>();
    if (cursor.getCount() == 0) {
      return packList;
    }
    cursor.moveToFirst();
    do {
      String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
      String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
      String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
      String trayImage = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
      int imageDataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("image_data_version"));
      // Integer flags count as true for any nonzero value.
      boolean willNotCache = cursor.getInt(cursor.getColumnIndex("whatsapp_will_not_cache_stickers")) != 0;
      String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
      String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
      String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
      String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
      boolean isPreloaded = cursor.getInt(cursor.getColumnIndex("sticker_pack_is_asset")) != 0;
      StickerPack2 stickerPack2 = new StickerPack2(identifier, name, publisher, trayImage, imageDataVersion, willNotCache, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);
      stickerPack2.preloaded = isPreloaded;
      packList.add(stickerPack2);
    } while (cursor.moveToNext());
    return packList;
  }

  /**
   * Reads every sticker asset in full only to measure it. One unreadable or zero-length asset
   * makes the whole result null, which drops the pack. Sizes accumulate onto the pack's total, so
   * the caller resets it first.
   */
  private static List<StickerPack> fetchStickers(Context context, String authority, StickerPack2 pack) {
    List<StickerPack> list = queryStickers(authority, pack.getIdentifier(), context.getContentResolver());
    for (StickerPack sticker : list) {
      try {
        byte[] stickerBytes = readAssetBytes(authority, pack.getIdentifier(), sticker.getImageFile(), context.getContentResolver());
        if (stickerBytes.length <= 0) {
          FileLogger.logError(TAG, "Asset file is empty, pack: " + pack.getName() + ", sticker: " + sticker.getImageFile());
          return null;
        }
        sticker.setSize(stickerBytes.length);
        pack.setTotalSize(pack.getTotalSize() + stickerBytes.length);
      } catch (IOException | IllegalArgumentException e) {
        FileLogger.error(TAG, "Asset file doesn't exist. pack: " + pack.getName() + ", sticker: " + sticker.getImageFile(), e);
        return null;
      }
    }
    return list;
  }

  private static List<StickerPack> queryStickers(String authority, String identifier, ContentResolver contentResolver) {
    String[] projection = {
      "sticker_file_name",
      "sticker_emoji",
      "sticker_pack_is_asset"
    };
    // A null cursor is allowed here, because try-with-resources skips closing a null resource; it
    // yields an empty list.
    try (Cursor cursor = contentResolver.query(StickerContentProvider.buildStickersUri(authority, identifier), projection, null, null, null)) {
      List<StickerPack> stickers = new ArrayList<>();
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          String fileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
          String emoji = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
          // A missing asset column counts as an asset sticker
          boolean isPreloaded = cursor.getColumnIndex("sticker_pack_is_asset") == -1 || cursor.getInt(cursor.getColumnIndex("sticker_pack_is_asset")) == 1;
          // The emoji column is comma-separated, so "a,b" becomes a list of two entries.
          StickerPack sticker = new StickerPack(fileName, Arrays.asList(emoji.split(",")));
          sticker.enabled = isPreloaded;
          // Stickers not served as assets get a file path built from the pack identifier and file
          // name; asset stickers keep no path and are marked enabled.
          if (!isPreloaded) sticker.setImagePath(StickerPack2.buildFilePath(identifier, sticker.getImageFile()));
          stickers.add(sticker);
        } while (cursor.moveToNext());
      }
      return stickers;
    }
  }

  public static boolean isStickerContentProvider(String authority) {
    return TextUtils.equals(authority, "com.a4e.vsk.wastickerapp.stickercontentprovider");
  }

  public static byte[] readStickerAsset(Context context, String authority, String identifier, String assetName) throws IOException {
    return readAssetBytes(authority, identifier, assetName, context.getContentResolver());
  }

  /**
   * Copies the provider's stream into memory in 16 KB chunks, so the whole asset is held at once.
   * A null stream becomes an IOException naming the identifier and asset.
   */
  public static byte[] readAssetBytes(String authority, String identifier, String assetName, ContentResolver contentResolver) throws IOException {
    try (InputStream in = contentResolver.openInputStream(StickerContentProvider.buildStickerAssetUri(authority, identifier, assetName))) {
      try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
        if (in == null) throw new IOException("cannot read sticker asset:" + identifier + "/" + assetName);
        int read;
        byte[] data = new byte[16384];
        while ((read = in.read(data, 0, data.length)) != -1) {
          buffer.write(data, 0, read);
        }
        return buffer.toByteArray();
      }
    }
  }

  /**
   * Returns null for a missing cursor, a duplicate identifier or no rows at all. A single pack
   * whose stickers fail to load or that fails validation is dropped, and the call still succeeds.
   */
  public static ArrayList<StickerPack2> loadAllStickerPacks(Context context, String authority) {
    Cursor cursor = context.getContentResolver().query(StickerContentProvider.buildAllPacksUri(authority), null, null, null, null);
    if (cursor == null) {
      FileLogger.logError(TAG, "could not fetch from content provider, com.a4e.vsk.wastickerapp.stickercontentprovider");
      return null;
    }
    Set<String> identifierSet = new HashSet<>();
    ArrayList<StickerPack2> packList;
    try {
      packList = readStickerPacks(cursor);
    } finally {
      cursor.close();
    }
    for (StickerPack2 pack : packList) {
      // Duplicates are rejected only for the built-in authority; under other authorities repeated
      // identifiers are kept.
      if (identifierSet.contains(pack.getIdentifier()) && isStickerContentProvider(authority)) {
        FileLogger.logError(TAG, "sticker pack identifiers should be unique, there are more than one pack with identifier:" + pack.getIdentifier());
        return null;
      }
      identifierSet.add(pack.getIdentifier());
    }
    if (packList.isEmpty()) {
      FileLogger.logError(TAG, "There should be at least one sticker pack in the app");
      return null;
    }
    // Iterate backwards so removing a pack does not shift the ones still to visit
    for (int i = packList.size() - 1; i >= 0; i--) {
      // Resets the total for the same reason as the single-pack loader, since fetchStickers adds
      // onto it.
      packList.get(i).setTotalSize(0L);
      List<StickerPack> stickerList = fetchStickers(context, authority, packList.get(i));
      if (stickerList == null || stickerList.size() == 0) {
        packList.remove(i);
        continue;
      }
      packList.get(i).setStickers(stickerList);

      if (!StickerPackValidator.isValidStickerPack(context, authority, packList.get(i))) {
        packList.remove(i);
      }
    }
    return packList;
  }
}
