/*
 * Models one sticker pack and manages its files, either read-only from app assets (preloaded) or
 * in a folder at packsRootDir/identifier. Packs are loaded from a contents.json by loadFromAssets
 * or loadFromFolder, which go through fromJsonString to readFromJson. Changes are written back
 * with toJson. addSticker, removeSticker and exportStickerFiles copy or write image files, adjust
 * totalSize and, for sticker edits, imageDataVersion, then rewrite contents.json.
 * deleteStickerPack removes the pack's files and folder. The static packsRootDir is shared by
 * every path built here, so it must be set before any pack is loaded, built or saved. Packs also
 * pass between components as a Parcelable that carries only part of their fields.
 */
package app.sticker.model;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;

import app.media.BitmapUtils;
import app.media.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack2 implements Parcelable {

    /**
     * Marks a pack read from assets. Every mutating method returns early when it is set, except
     * exportStickerFiles with transferFromAssets. It is set only by readFromJson and is neither
     * parcelled nor written to JSON.
     */
    public boolean preloaded = false;
    private String identifier = "";
    private String name = "";
    private String publisher = "";
    private String trayImageFile = "";
    /**
     * Starts at 1, and addSticker and removeSticker each add one, so every content change saves a
     * new value in contents.json.
     */
    private int imageDataVersion = 1;
    private boolean avoidCache = false;
    private String publisherEmail = "";
    private String publisherWebsite = "";
    private String privacyPolicyWebsite = "";
    private String licenseAgreementWebsite = "";
    private boolean animated = false;
    /**
     * Summed byte length of the sticker image files. exportStickerFiles recomputes it, and
     * addSticker and removeSticker adjust it step by step. The tray image is not counted.
     */
    private long totalSize = 0;

    /**
     * Holds the individual stickers of this pack despite the element type's name. It can be null
     * after setStickers(null) or unparcelling, which getStickers guards against.
     */
    private List<StickerPack> stickers = new ArrayList<>();

    //-------------------------------------------------------------------------------------------------------------
    private long savedOn = 0;
    /**
     * bucketId, bucketDisplayName, bucketPath and savedOn live only in contents.json under
     * uppercase keys, not in the parcel.
     */
    private long bucketId = 0;
    private String bucketDisplayName = "";
    private String bucketPath = "";
    //-------------------------------------------------------------------------------------------------------------
    private String trayIconFile = "";
    //-------------------------------------------------------------------------------------------------------------

    private long trayImageId = 0;
    /**
     * Read as a file path: a local save in exportStickerFiles loads the tray bitmap from it.
     */
    private String trayImageData = "";

    //-------------------------------------------------------------------------------------------------------------

    public StickerPack2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other, or every later field is read from the wrong offset. savedOn, the
     * bucket fields, trayImageId, trayImageData and preloaded are not carried and come back at
     * their defaults.
     */
    protected StickerPack2(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        imageDataVersion = in.readInt();
        avoidCache = in.readByte() != 0;
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        // createTypedArrayList returns null when a null list was written, which is why getStickers
        // recreates an empty list.
        stickers = in.createTypedArrayList(StickerPack.CREATOR);
        totalSize = in.readLong();
        animated = in.readByte() != 0;
        // Derived from the static packsRootDir in the receiving process, not copied from the
        // sender.
        trayIconFile = buildFilePath(identifier, trayImageFile);
    }

    /**
     * Builds an empty pack with no stickers and size zero. trayIconFile is resolved against
     * packsRootDir at this moment, so that field must be set first.
     */
    public StickerPack2(String identifier, String name, String publisher, String trayImageFile, int imageDataVersion, boolean avoidCache, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.stickers = new ArrayList<>();
        this.totalSize = 0;
        this.animated = false;
        this.trayIconFile=buildFilePath(identifier,trayImageFile);
    }

    public static final Creator<StickerPack2> CREATOR = new Creator<StickerPack2>() {
        @Override
        public StickerPack2 createFromParcel(Parcel in) {
            return new StickerPack2(in);
        }

        @Override
        public StickerPack2[] newArray(int size) {
            return new StickerPack2[size];
        }
    };

    //-------------------------------------------------------------------------------------------------------------

    public StickerPack2 setIdentifier(String identifier) {
        // Setters return this so calls can be chained, as in new
        // StickerPack2().setName(n).setPublisher(p). Changing the identifier does not recompute
        // trayIconFile or sticker image paths.
        this.identifier = identifier;
        return this;
    }

    public StickerPack2 setName(String name) {
        this.name = name;
        return this;
    }

    public StickerPack2 setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public StickerPack2 setTrayImageFile(String trayImageFile) {
        // Changes only the stored name; trayIconFile keeps the value computed earlier.
        this.trayImageFile = trayImageFile;
        return this;
    }

    public StickerPack2 setImageDataVersion(int imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
        return this;
    }

    public StickerPack2 setAvoidCache(boolean avoidCache) {
        this.avoidCache = avoidCache;
        return this;
    }

    public StickerPack2 setPublisherEmail(String publisherEmail) {
        this.publisherEmail = publisherEmail;
        return this;
    }

    public StickerPack2 setPublisherWebsite(String publisherWebsite) {
        this.publisherWebsite = publisherWebsite;
        return this;
    }

    public StickerPack2 setPrivacyPolicyWebsite(String privacyPolicyWebsite) {
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        return this;
    }

    public StickerPack2 setLicenseAgreementWebsite(String licenseAgreementWebsite) {
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        return this;
    }

    public StickerPack2 setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public StickerPack2 setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    public StickerPack2 setStickers(List<StickerPack> stickers) {
        // Stores the given list itself, so later adds and removes on this pack also change the
        // caller's list.
        this.stickers = stickers;
        return this;
    }

    public StickerPack2 setSavedOn(long savedOn) {
        this.savedOn = savedOn;
        return this;
    }

    public StickerPack2 setBucketId(long bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public StickerPack2 setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
        return this;
    }

    public StickerPack2 setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
        return this;
    }

    public StickerPack2 setTrayImageId(long trayImageId) {
        this.trayImageId = trayImageId;
        return this;
    }

    public StickerPack2 setTrayImageData(String trayImageData) {
        // Must hold a readable image file path before a local save, which decodes the tray from
        // it.
        this.trayImageData = trayImageData;
        return this;
    }

    //-------------------------------------------------------------------------------------------------------------

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public int getImageDataVersion() {
        return imageDataVersion;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public boolean isAnimated() {
        return animated;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<StickerPack> getStickers() {
        // Replaces a null list with an empty one, so callers of this getter never see null.
        if (stickers == null)
            stickers = new ArrayList<>();
        return stickers;
    }

    public long getSavedOn() {
        return savedOn;
    }

    public long getBucketId() {
        return bucketId;
    }

    //-------------------------------------------------------------------------------------------------------------

    private static final String DIR_SEPARATOR = "/";
    /**
     * Asset folder holding one subfolder per preloaded pack, each with its own contents.json.
     */
    private static final String IMAGES_ROOT = "sticker_packs";

    private static final String JSON_FILE = "contents.json";
    /**
     * Upper bound on the sanitized base in generateUniqueName. The timestamp suffix is added after
     * truncation, so full names run longer.
     */
    private static final int MAX_SIZE_NAME = 100;
    /**
     * Process-wide root for local packs. Paths are plain string joins with this prefix, so
     * changing it moves every path built afterwards.
     */
    public static String packsRootDir = "";
    public static String exportDir = "";

    public static StickerPack2 loadFromAssets(Context context, String packId) {
        // Reads sticker_packs/<packId>/contents.json from assets and parses it as preloaded, so
        // its stickers come out enabled. Returns null for empty content and for any read or parse
        // failure.
        try {
            String contentsJson = StickerPackStorage.readAssetFile(context, IMAGES_ROOT + DIR_SEPARATOR + packId + DIR_SEPARATOR + JSON_FILE);
            if (TextUtils.isEmpty(contentsJson))
                return null;
            return new StickerPack2().fromJsonString(contentsJson, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static StickerPack2 loadFromFolder(File packRoot) {
        // Same as loadFromAssets but for a folder on disk, parsed as a local pack whose stickers
        // get full image paths. Failures yield null.
        try {
            String contentsJson = StickerPackStorage.readFile(new File(packRoot, JSON_FILE));
            if (TextUtils.isEmpty(contentsJson))
                return null;
            return new StickerPack2().fromJsonString(contentsJson, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String buildFilePath(String directory, String fileName) {
        // Joins with "/" only: packsRootDir "/data/packs", directory "abc" and file "1.webp" give
        // "/data/packs/abc/1.webp". Inputs are not sanitized here.
        return packsRootDir + DIR_SEPARATOR + directory + DIR_SEPARATOR + fileName;
    }

    public static String generateUniqueName(String packId, boolean overridden, int version) {
        // Example: "pack_My Pack!", not overridden, becomes "pack_My Pack" after sanitizeName,
        // then "pack_MyPack", then "pack_mypack". The result is that, plus "_", plus the current
        // milliseconds.
        String baseName = overridden ? packId : (sanitizeName(packId).replace(" ", "").trim().toLowerCase());
        if (!overridden && baseName.length() > MAX_SIZE_NAME) {
            baseName = baseName.substring(0, MAX_SIZE_NAME);
        }

        String result = baseName + "_" + System.currentTimeMillis();
        File contentsFile = new File(contentsJsonPath(result));
        // If a contents.json already exists for the candidate, it recurses with base
        // "pack_mypack_1" and version 2. overridden is true, so the base is not sanitized or
        // truncated again. A further clash gives "pack_mypack_1_2", and so on.
        if (contentsFile.exists() && contentsFile.isFile()) {
            return generateUniqueName(baseName + "_" + version, true, (version + 1));
        }
        return result;
    }

    public static StickerPack2 loadByIdentifier(String packId) {
        // Resolves the folder packsRootDir/packId and loads it as a local pack. Returns null if it
        // has no readable contents.json.
        File packRootFile = new File(packsRootDir + DIR_SEPARATOR + packId);
        return loadFromFolder(packRootFile);
    }

    public static void saveStickerPacks(final Context context, ArrayList<StickerPack2> stickerPacks, Runnable runnable) {
        // Each pack's save catches its own errors, so one failing pack does not stop the rest, and
        // the provider is notified once after the loop. runnable is passed on and runs before each
        // sticker of each pack.
        try {
            for (StickerPack2 stickerPack : stickerPacks) {
                stickerPack.saveStickerFilesLocal(context, runnable);
            }
            StickerContentProvider.notifyPacksChanged(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String replaceFileExtension(String fileName, String newExtension) {
        try {
            // Splits at the last dot only when non-dot characters follow it: "cat.png" gives
            // ["cat","png"] and "a.tar.gz" gives ["a.tar","gz"].
            String[] fileNameParts = fileName.split("\\.(?=[^\\.]+$)");
            // With no extension, as in "cat", the whole name is kept as the base, so "cat" with
            // "webp" becomes "cat.webp".
            if (fileNameParts == null || fileNameParts.length < 2) {
                fileNameParts = new String[]{
                        fileName,
                        newExtension
                };
            }
            // An empty newExtension strips the extension, so "cat.png" becomes "cat".
            return fileNameParts[0] + (TextUtils.isEmpty(newExtension) ? "" : "." + newExtension);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName + "." + newExtension;
    }

    public static String sanitizeName(String packId) {
        // Keeps ASCII letters, digits, spaces and underscores, so "Cool Pack #1!" becomes "Cool
        // Pack 1" and accented letters are dropped.
        return packId.replaceAll("[^a-zA-Z0-9 _]", "").trim();
    }

    public static String sanitizeFileName(String fileName) {
        // Like sanitizeName, but keeps dots and drops spaces, so "my pic (2).png" becomes
        // "mypic2.png".
        return fileName.replaceAll("[^a-zA-Z0-9._]", "").trim();
    }

    public static String contentsJsonPath(String identifier) {
        return buildFilePath(identifier, JSON_FILE);
    }

    public static String generatePackIdentifier(String packName) {
        // Adds the "pack_" prefix and starts the clash counter at 1.
        return generateUniqueName("pack_" + packName, false, 1);
    }

    //-------------------------------------------------------------------------------------------------------------

    public StickerPack2 fromJsonString(String jsonRawString, boolean preloaded) throws JSONException {
        // Throws JSONException on malformed text, which the loaders catch before returning null.
        return readFromJson(new JSONObject(jsonRawString), preloaded);
    }

    public JSONObject toJson() throws JSONException {
        // Key names match those readFromJson reads. animated is not written, and readFromJson sets
        // it to false.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("identifier", identifier);
        jsonObject.put("name", name);
        jsonObject.put("publisher", publisher);
        jsonObject.put("tray_image_file", trayImageFile);
        jsonObject.put("image_data_version", imageDataVersion);
        jsonObject.put("avoid_cache", avoidCache);
        jsonObject.put("publisher_email", publisherEmail);
        jsonObject.put("publisher_website", publisherWebsite);
        jsonObject.put("privacy_policy_website", privacyPolicyWebsite);
        jsonObject.put("license_agreement_website", licenseAgreementWebsite);
        jsonObject.put("totalSize", totalSize);

        JSONArray stickersArray = new JSONArray();
        for (StickerPack sticker : stickers) {
            stickersArray.put(sticker.toJson());
        }
        jsonObject.put("stickers", stickersArray);

        // Local extras use uppercase keys, kept apart from the pack-format keys above.
        jsonObject.put("SAVED_ON", savedOn);
        jsonObject.put("BUCKET_ID", bucketId);
        jsonObject.put("BUCKET_DISPLAY_NAME", bucketDisplayName);
        jsonObject.put("BUCKET_PATH", bucketPath);

        jsonObject.put("TRAY_IMG_ID", trayImageId);
        jsonObject.put("TRAY_IMG_DATA", trayImageData);

        return jsonObject;
    }


    public StickerPack2 readFromJson(JSONObject jsonObject, boolean preloaded) throws JSONException {
        // Fills this instance in place and returns it. Keys read with getString or getJSONArray
        // are required and throw JSONException when missing. The others fall back to defaults.
        this.preloaded = preloaded;
        // Must be read before the sticker loop and trayIconFile, since both build paths from it.
        identifier = jsonObject.getString("identifier");
        name = jsonObject.getString("name");
        publisher = jsonObject.getString("publisher");
        trayImageFile = jsonObject.getString("tray_image_file");
        // A missing version defaults to 1, matching the field initializer.
        imageDataVersion = jsonObject.has("image_data_version") ? jsonObject.getInt("image_data_version") : 1;
        avoidCache = jsonObject.has("avoid_cache") && jsonObject.getBoolean("avoid_cache");
        publisherEmail = jsonObject.getString("publisher_email");
        publisherWebsite = jsonObject.getString("publisher_website");
        privacyPolicyWebsite = jsonObject.getString("privacy_policy_website");
        licenseAgreementWebsite = jsonObject.getString("license_agreement_website");
        animated = false;
        totalSize = jsonObject.has("totalSize") ? jsonObject.getLong("totalSize") : 0;

        // Replaces any earlier list rather than adding to it, so reading twice does not duplicate
        // stickers.
        stickers = new ArrayList<>();
        JSONArray stickerArray = jsonObject.getJSONArray("stickers");
        for (int i = 0; i < stickerArray.length(); i++) {
            StickerPack sticker = new StickerPack();
            sticker.parseJson(stickerArray.getJSONObject(i));

            // Preloaded stickers come out enabled and keep no image path. Stickers of local packs
            // get their full on-disk path from the current packsRootDir.
            sticker.enabled = preloaded;
            if (!preloaded) {
                sticker.setImagePath(buildFilePath(identifier, sticker.getImageFile()));
            }
            stickers.add(sticker);
        }

        // A missing SAVED_ON falls back to 10, not 0.
        savedOn = jsonObject.has("SAVED_ON") ? jsonObject.getLong("SAVED_ON") : 10;
        bucketId = jsonObject.has("BUCKET_ID") ? jsonObject.getLong("BUCKET_ID") : 0;
        // Falls back to the pack name, which is why name is parsed earlier.
        bucketDisplayName = jsonObject.has("BUCKET_DISPLAY_NAME") ? jsonObject.getString("BUCKET_DISPLAY_NAME") : name;
        bucketPath = jsonObject.has("BUCKET_PATH") ? jsonObject.getString("BUCKET_PATH") : "";

        trayIconFile = buildFilePath(identifier, trayImageFile);
        trayImageId = jsonObject.has("TRAY_IMG_ID") ? jsonObject.getLong("TRAY_IMG_ID") : 0;
        trayImageData = jsonObject.has("TRAY_IMG_DATA") ? jsonObject.getString("TRAY_IMG_DATA") : "";

        return this;
    }

    //-------------------------------------------------------------------------------------------------------------

    public void deleteStickerPack(Context context, Runnable refreshRunnable) {
        // Preloaded packs are never deleted. It deletes each sticker image at its stored path,
        // then contents.json, then the tray icon, then the folder. File.delete removes a folder
        // only when it is empty, so any other file left inside keeps the folder. The provider is
        // notified and refreshRunnable runs only when no exception occurred.
        try {
            if (preloaded)
                return;
            StickerPackStorage.ensureStickerDirectories(context);
            File packDir = new File(packsRootDir, identifier);
            if (!packDir.exists()) {
                packDir.mkdirs();
                packDir.mkdir();
            }

            for (int i = 0; i < stickers.size(); i++) {
                File imageFile = new File(stickers.get(i).getImagePath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }

            File stickersJsonFile = new File(contentsJsonPath(identifier));
            if (stickersJsonFile.exists()) {
                stickersJsonFile.delete();
            }

            File trayIconFile = new File(this.trayIconFile);
            if (trayIconFile.exists()) {
                trayIconFile.delete();
            }

            packDir.delete();

            StickerContentProvider.notifyPacksChanged(context);

            if (refreshRunnable != null) {
                refreshRunnable.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteStickerPackWithPrompt(Context context, boolean prompt, Runnable refreshRunnable) {
        // With prompt true, deletion runs later from the dialog's positive button and this method
        // returns at once; cancelling does nothing. The context must be able to show a dialog.
        try {
            if (preloaded)
                return;
            if (prompt) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.label_remove_this_sticker_pack)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.label_remove, (dialog, which) -> {
                            deleteStickerPack(context, refreshRunnable);
                        }).show();
            } else {
                deleteStickerPack(context, refreshRunnable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------

    public void addSticker(Context context, File imageFile) {
        // The source file is copied byte for byte under a unique name ending in ".webp"; no format
        // conversion happens here. imageData keeps the source's absolute path.
        try {
            if (preloaded)
                return;
            StickerPackStorage.ensureStickerDirectories(context);

            String imageName = StickerPack.getUniqueFileName(identifier, replaceFileExtension(imageFile.getName(), "webp"));
            StickerPack sticker = new StickerPack(imageName, new ArrayList<>());
            sticker.setImageData(imageFile.getAbsolutePath());

            File desFile = new File(buildFilePath(identifier, imageName));
            FileUtils.copyFile(imageFile, desFile);

            stickers.add(sticker);

            // Size grows by the copy's length and the version is bumped before contents.json is
            // rewritten, so the saved file reflects both.
            setTotalSize(getTotalSize() + desFile.length());
            setImageDataVersion(getImageDataVersion() + 1);

            StickerPackStorage.writeFile(new File(contentsJsonPath(identifier)), toJson().toString());
            StickerContentProvider.notifyPacksChanged(context);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeSticker(Context context, StickerPack stickerToRemove, Runnable refreshRunnable) {
        // stickerToRemove must have an image path. File.length returns 0 for a missing file, which
        // leaves totalSize unchanged in that case.
        try {
            if (preloaded)
                return;
            StickerPackStorage.ensureStickerDirectories(context);
            File packDir = new File(packsRootDir, identifier);
            if (!packDir.exists()) {
                packDir.mkdirs();
                packDir.mkdir();
            }
            for (int i = 0; i < stickers.size(); i++) {
                // Matches by image file name and removes only the first match. The file at
                // stickerToRemove's image path is deleted whether or not a match was found.
                if (stickers.get(i).getImageFile().equals(stickerToRemove.getImageFile())) {
                    stickers.remove(i);
                    break;
                }
            }

            File stickerImage = new File(stickerToRemove.getImagePath());
            // Size is read before the delete, since length is 0 once the file is gone.
            setTotalSize(getTotalSize() - stickerImage.length());

            if (stickerImage.exists()) {
                stickerImage.delete();
            }

            setImageDataVersion(getImageDataVersion() + 1);
            StickerPackStorage.writeFile(new File(contentsJsonPath(identifier)), toJson().toString());
            StickerContentProvider.notifyPacksChanged(context);

            if (refreshRunnable != null) {
                refreshRunnable.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeStickerWithConfirm(Context context, StickerPack stickerToRemove, boolean prompt, Runnable refreshRunnable) {
        // With prompt true, the removal runs from the dialog callback after this method returns.
        // On the pack-deletion path, that method's own confirmation dialog and message are used.
        try {
            if (preloaded)
                return;
            // removing the last sticker removes the whole pack
            if (stickers.size() == 1) {
                deleteStickerPackWithPrompt(context, prompt, refreshRunnable);
                return;
            }

            if (prompt) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.label_remove_this_sticker)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.label_remove, (dialog, which) -> {
                            removeSticker(context, stickerToRemove, refreshRunnable);
                        }).show();
            } else {
                removeSticker(context, stickerToRemove, refreshRunnable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------

    public void saveStickerFilesLocal(Context context, Runnable refreshRunnable) {
        // A local save reads the tray and sticker images from the file paths in trayImageData and
        // in each sticker's imageData, with no asset authority.
        exportStickerFiles(context, refreshRunnable, false, null, null);
    }

    public void exportStickerFiles(Context context, Runnable refreshRunnable, boolean transferFromAssets, String authority, String packId) {
        // Writes the tray image and each sticker into packsRootDir/identifier, then rewrites
        // contents.json. With transferFromAssets, images are read through StickerPackLoader using
        // authority and packId; otherwise they come from local file paths. Preloaded packs are
        // written only in the asset case. No provider notification happens here; saveStickerPacks
        // sends it.
        try {
            if (preloaded && !transferFromAssets)
                return;
            StickerPackStorage.ensureStickerDirectories(context);
            File packDir = new File(packsRootDir, identifier);
            if (!packDir.exists()) {
                packDir.mkdirs();
                packDir.mkdir();
            }

            //tray image
            File trayImageFile = new File(buildFilePath(identifier, "tray_icon.png"));
            if (transferFromAssets) {
                // Uses the old tray file name to find the asset, so this must run before
                // trayImageFile is overwritten below.
                BitmapUtils.saveTrayImage(StickerPackLoader.readStickerAsset(context, authority, packId, this.trayImageFile), trayImageFile);
            } else {
                BitmapUtils.saveTrayImage(new File(trayImageData), trayImageFile);
            }
            this.trayImageFile = "tray_icon.png";
            // Size is recomputed from zero over the files written in this pass.
            setTotalSize(0);
            for (int i = 0; i < stickers.size(); i++) {
                // Runs once before each sticker, three times for three stickers, so callers can
                // show progress.
                if (refreshRunnable != null) {
                    refreshRunnable.run();
                }

                StickerPack sticker = stickers.get(i);

                // The original name is kept for reading the asset, while the sticker is renamed
                // for the written file. For "01.png", the asset "01.png" is read and stored under
                // the name StickerPack.getUniqueFileName returns for "01.webp".
                String fileName = sticker.getImageFile();
                sticker.setImageFile(StickerPack.getUniqueFileName(identifier, replaceFileExtension(fileName, "webp")));
                File imageFile = new File(buildFilePath(identifier, sticker.getImageFile()));

                if (transferFromAssets) {
                    BitmapUtils.saveStickerImage(StickerPackLoader.readStickerAsset(context, authority, packId, fileName), imageFile);
                } else {
                    BitmapUtils.saveStickerImage(new File(sticker.getImageData()), imageFile);
                }

                setTotalSize(getTotalSize() + imageFile.length());
            }
            StickerPackStorage.writeFile(new File(contentsJsonPath(identifier)), toJson().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are placed in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeInt(imageDataVersion);
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        dest.writeByte((byte) (animated ? 1 : 0));
    }

}
