/*
 * Reads and writes text in assets and plain files, sets up the shared pack root and export
 * directories held in static fields of StickerPack2, and lists packs. getAllStickerPacks puts
 * packs loaded from folders under the pack root, sorted by save time, ahead of packs listed in the
 * bundled sticker_packs.json. The asset packs are cached in
 * StickerContentProvider.assetStickerPacks. Errors are printed and become empty strings or lists
 * instead of being thrown.
 */
package app.sticker.model;

import android.content.Context;
import android.text.TextUtils;

import com.a4e.wastickerapp.provider.StickerContentProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerPackStorage {
  /**
   * Reads the whole asset as UTF-8 in 1 MB chunks; a missing or unreadable asset gives an empty
   * string.
   */
  public static String readAssetFile(Context context, String fileName) {
    try {
      try (InputStream in = context.getAssets().open(fileName)) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static void ensureStickerDirectories(Context context) {
    // Once packsRootDir is set, later calls return at once, so the directories are created only on
    // the first call.
    if (!TextUtils.isEmpty(StickerPack2.packsRootDir)) return;
    File file = new File(context.getFilesDir(), "sticker_packs");
    StickerPack2.packsRootDir = file.getAbsolutePath();
    File cache = context.getExternalCacheDir();
    StickerPack2.exportDir = cache.getAbsolutePath();
    if (!file.exists()) file.mkdir();
    if (!cache.exists()) cache.mkdir();
  }

  /**
   * Replaces any existing file; failures are only printed, so the caller cannot tell whether the
   * write happened.
   */
  public static void writeFile(File file, String data) {
    try {
      if (file.exists()) file.delete();
      file.createNewFile();
      try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile()))) {
        bw.write(data);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * readLine drops line terminators and each line is rejoined with "\n". The final trim removes
   * the trailing newline along with any leading or trailing whitespace of the whole text.
   */
  public static String readFile(File file) {
    try {
      if (!file.exists()) {
        return "";
      }
      StringBuilder content = new StringBuilder();
      try (BufferedReader br = new BufferedReader(new FileReader(file))) {
        String line;
        while ((line = br.readLine()) != null) {
          content.append(line);
          content.append("\n");
        }
      }
      return content.toString().trim();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static List<StickerPack2> getAllStickerPacks(Context context) {
    List<StickerPack2> packs = new ArrayList<>();
    try {
      packs.addAll(getLocalStickerPacks(context));
      // Oldest first by getSavedOn. Asset packs are appended afterwards unsorted, and an exception
      // returns whatever was gathered so far.
      Collections.sort(packs, (pack1, pack2) -> Long.compare(pack1.getSavedOn(), pack2.getSavedOn()));
      packs.addAll(loadPacksFromAssets(context));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return packs;
  }

  private static List<StickerPack2> loadPacksFromAssets(Context context) {
    // A non-empty cached list is returned as the same shared object, not a copy. An empty cache
    // triggers a fresh read of the JSON.
    if (StickerContentProvider.assetStickerPacks != null && StickerContentProvider.assetStickerPacks.size() > 0) {
      return StickerContentProvider.assetStickerPacks;
    }
    StickerContentProvider.assetStickerPacks = new ArrayList<>();
    try {
      String json = readAssetFile(context, "sticker_packs.json");
      if (TextUtils.isEmpty(json)) {
        return StickerContentProvider.assetStickerPacks;
      }
      JSONObject root = new JSONObject(json);
      if (root.has("sticker_packs")) {
        JSONArray arr = root.getJSONArray("sticker_packs");
        for (int i = 0; i < arr.length(); i++) {
          // Each array entry is a string handed to loadFromAssets, and null results are skipped.
          // An exception part-way keeps the packs already added.
          StickerPack2 pack = StickerPack2.loadFromAssets(context, arr.getString(i));
          if (pack != null) StickerContentProvider.assetStickerPacks.add(pack);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return StickerContentProvider.assetStickerPacks;
  }

  public static List<StickerPack2> getLocalStickerPacks(Context context) {
    List<StickerPack2> packs = new ArrayList<>();
    try {
      StickerPackStorage.ensureStickerDirectories(context);
      File repo = new File(StickerPack2.packsRootDir);
      // Only readable, non-hidden directories count as pack folders; plain files in the root are
      // ignored.
      File[] files = repo.listFiles(file -> !file.isHidden() && file.canRead() && file.isDirectory() && !file.isFile());
      if (files != null && files.length > 0) {
        for (File file : files) {
          StickerPack2 pack = StickerPack2.loadFromFolder(file);
          if (pack != null) packs.add(pack);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return packs;
  }
}
