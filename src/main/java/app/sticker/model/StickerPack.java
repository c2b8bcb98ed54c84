/*
 * Holds one sticker's data (image file name, emojis, size, and media bucket and image fields) with
 * chained setters, JSON round-tripping through toJson and parseJson, and Parcelable support. The
 * parcel form carries only image file, emojis and size, so the other fields take their declared
 * defaults after unparcelling. The static helpers getUniqueFileName and makeUniqueName choose a
 * file name not already used in a sticker directory and not equal to "tray_icon.png", with path
 * building and sanitising done by StickerPack2.
 */
package app.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack implements Parcelable {

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
    public boolean enabled = false;
    private String imageFile = "";
    private List<String> emojis;
    private long size;
    private String imagePath = "";
    private long bucketId;
    private String bucketDisplayName = "";
    private long imageId;
    private String imageData = "";

    /**
     * emojis is stored as given and may be null; getEmojis and toJson replace a null list with an
     * empty one.
     */
    public StickerPack(String imageFile, List<String> emojis) {
        this.size = 0;
        this.imageFile = imageFile;
        this.imagePath = "";
        this.bucketId = 0;
        this.bucketDisplayName = "";
        this.imageId = 0;
        this.imageData = "";
        this.emojis = emojis;
    }

    public StickerPack() {
        this.imageFile = "";
        this.size = 0;
        this.imagePath = "";
        this.bucketId = 0;
        this.bucketDisplayName = "";
        this.imageId = 0;
        this.imageData = "";
        this.emojis = new ArrayList<>();
    }


    /**
     * Reads in exactly the order writeToParcel writes (string, string list, long); changing one
     * side requires the same change on the other.
     */
    protected StickerPack(Parcel in) {
        imageFile = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    public static String getFilePath(String dirName, String fileName) {
        return StickerPack2.buildFilePath(dirName, fileName);
    }

    /**
     * Makes a unique filename in the given sticker directory.
     *
     * @return a unique file name
     */
    public static String makeUniqueName(String directory, String[] filename, boolean loop, int count) {
        //clean up the name
        if (!loop) {
            // Cleaning happens only on the first call; on recursive calls the base already carries
            // a "_n" suffix that must not be re-sanitised or cut.
            filename[0] = StickerPack2.sanitizeFileName(filename[0]).trim().toLowerCase();
            if (filename[0].length() > 100) {
                filename[0] = filename[0].substring(0, 100);
            }
        }
        // An empty extension gives a name with no trailing dot.
        String extension = TextUtils.isEmpty(filename[1]) ? "" : "." + filename[1];
        String name = filename[0] + extension;
        // filename is a two-element array {base, extension} that is changed in place as suffixes
        // are tried.
        File f = new File(getFilePath(directory, name));
        //make sure the filename does not clash with the special tray image file name
        if (TextUtils.equals("tray_icon.png", name) || (f.exists() && f.isFile())) {
            // A recursive call drops the previous call's counter first, so one counter rises.
            filename[0] = (loop ? filename[0].substring(0, filename[0].lastIndexOf('_')) : filename[0]) + "_" + count;
            // Example: base "cat", extension "png", with cat.png and cat_1.png present. The first
            // call sets the base to "cat_1" and recurses with count 2. cat_1.png exists, so "_1"
            // is cut at the last underscore and the base becomes "cat_2" with count 3. cat_2.png
            // is missing, so "cat_2.png" is returned.
            return makeUniqueName(directory, filename, true, count + 1);
        } else {
            return name;
        }
    }

    public static String getUniqueFileName(String directory, String filename) {
        // The regex splits only at the last dot followed by at least one non-dot character:
        // "a.b.png" gives {"a.b","png"}, while "readme" or "file." gives one part, which the next
        // line pads with an empty extension.
        String[] filenames = filename.split("\\.(?=[^\\.]+$)"); //split the filename in two parts, without or with the extension
        if (filenames.length < 2) filenames = new String[]{filename, ""};
        return makeUniqueName(directory, filenames, false, 1);
    }

    public StickerPack setBucketId(long bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public StickerPack setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
        return this;
    }

    public StickerPack setEmojis(List<String> emojis) {
        this.emojis = emojis;
        return this;
    }

    /**
     * image_file and emojis are required and throw JSONException when missing; the other keys fall
     * back to 0 or "". Key names must match those written by toJson.
     */
    public StickerPack parseJson(JSONObject jsonObject) throws JSONException {
        this.imageFile = jsonObject.getString("image_file");
        this.size = jsonObject.has("size") ? jsonObject.getLong("size") : 0;
        this.emojis = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("emojis");
        for (int i = 0; i < array.length(); i++) {
            emojis.add(array.getString(i));
        }
        this.bucketId = jsonObject.has("BUCKET_ID") ? jsonObject.getLong("BUCKET_ID") : 0;
        this.bucketDisplayName = jsonObject.has("BUCKET_DISPLAY_NAME") ? jsonObject.getString("BUCKET_DISPLAY_NAME") : "";
        this.imageId = jsonObject.has("IMAGE_ID") ? jsonObject.getLong("IMAGE_ID") : 0;
        this.imageData = jsonObject.has("IMAGE_DATA") ? jsonObject.getString("IMAGE_DATA") : "";
        return this;
    }

    /**
     * Lazily replaces a null list so callers can iterate or add without a null check.
     */
    public List<String> getEmojis() {
        if (this.emojis == null) this.emojis = new ArrayList<>();
        return this.emojis;
    }

    public StickerPack setImageId(long imageId) {
        this.imageId = imageId;
        return this;
    }

    public StickerPack setImageData(String imageData) {
        this.imageData = imageData;
        return this;
    }

    public String getImageData() {
        return imageData;
    }

    public StickerPack setSize(long size) {
        this.size = size;
        return this;
    }

    public StickerPack setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public StickerPack setImageFile(String imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    public String getImageFile() {
        return this.imageFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Goes through getEmojis, so a null emojis field is written as an empty array and the field
     * itself is set to a new list as a side effect.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("image_file", imageFile);
        jsonObject.put("size", size);
        JSONArray array = new JSONArray();
        for (String emoji : getEmojis()) {
            array.put(emoji);
        }
        jsonObject.put("emojis", array);
        jsonObject.put("BUCKET_ID", bucketId);
        jsonObject.put("BUCKET_DISPLAY_NAME", bucketDisplayName);
        jsonObject.put("IMAGE_ID", imageId);
        jsonObject.put("IMAGE_DATA", imageData);
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFile);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }
}
