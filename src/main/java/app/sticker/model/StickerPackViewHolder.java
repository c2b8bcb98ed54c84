/*
 * Binds one StickerPack2 to a set of views, found either inside the given item view or, when that
 * is null, in the host activity. The constructor looks up views and wires clicks, and the bind
 * methods fill tray image, name, publisher, count and size. updateAddButton stores a status in the
 * add button's alpha, and the click handler reads it back to choose between a message and
 * StickerPackAdder. create runs construction, bind and updateAddButton in that order; click
 * handlers read stickerPack, so a holder needs binding before use.
 */
package app.sticker.model;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

import app.media.BitmapLoader;

public class StickerPackViewHolder {
  private final BaseActivity host;
  private final View itemView;
  public ImageView trayImage;
  public ImageButton sharePackButton;
  public FrameLayout addToWhatsAppButton;
  public FrameLayout removePackButton;
  public FrameLayout importNowButton;
  public TextView packName;
  public TextView packCount;
  public TextView packSize;
  public TextView author;
  public StickerPack2 stickerPack;
  public Runnable updateCallback = null;
  /**
   * Left empty, bindWithAuthority substitutes the built-in provider authority.
   */
  public String authority = "";

  public StickerPackViewHolder(BaseActivity host, View itemView) {
    this.host = host;
    this.itemView = itemView;

    trayImage = findView(R.id.tray_image);
    sharePackButton = findView(R.id.share_pack);
    packName = findView(R.id.pack_name);
    packCount = findView(R.id.pack_count);
    packSize = findView(R.id.pack_size);
    author = findView(R.id.author);
    addToWhatsAppButton = findView(R.id.add_to_whatsapp_button);
    removePackButton = findView(R.id.remove_pack);
    importNowButton = findView(R.id.import_now);

    sharePackButton.setOnClickListener(v -> host.showErrorToast("Share is not implemented"));
    addToWhatsAppButton.setOnClickListener(v -> {
      try {
        // The button's alpha encodes why the pack cannot be added
        if (v.getAlpha() < 1) {
          // These match the values set in updateAddButton: 0.31 for too many stickers, 0.32 for
          // too few, 0.30 for animated packs. Any other alpha below 1 does nothing.
          if (v.getAlpha() == 0.31f) {
            host.showMessage(R.string.error_more_stickers_info);
          } else if (v.getAlpha() == 0.32f) {
            host.showMessage(R.string.error_less_stickers_info);
          } else if (v.getAlpha() == 0.30f) {
            host.showMessage(R.string.details_pack_already_added);
          }
          return;
        }
        StickerPackAdder.addStickerPack(host, stickerPack.getIdentifier(), stickerPack.getName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    removePackButton.setOnClickListener(v -> {
      try {
        // Preloaded packs cannot be removed, and bind also hides this button for them.
        // updateCallback is passed on to the deletion.
        if (stickerPack.preloaded) return;
        stickerPack.deleteStickerPackWithPrompt(host, true, updateCallback);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    importNowButton.setVisibility(View.GONE);
  }

  private <T extends View> T findView(int viewId) {
    if (itemView == null) {
      // With no item view, views are taken from the activity's own layout.
      return host.findViewById(viewId);
    } else {
      return itemView.findViewById(viewId);
    }
  }

  /**
   * Only the constructor can make this return null, since bind and updateAddButton catch their own
   * exceptions.
   */
  public static StickerPackViewHolder create(BaseActivity host, View itemView, StickerPack2 aStickerPack, Runnable aUpdate) {
    try {
      StickerPackViewHolder holder = new StickerPackViewHolder(host, itemView);
      holder.bind(aStickerPack, aUpdate);
      holder.updateAddButton();
      return holder;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public StickerPackViewHolder bind(StickerPack2 aStickerPack) {
    // Reuses the stored callback, and through bind the stored authority.
    bind(aStickerPack, updateCallback);
    return this;
  }

  public StickerPackViewHolder bind(StickerPack2 aStickerPack, Runnable aUpdate) {
    bindWithAuthority(aStickerPack, aUpdate, authority);
    return this;
  }

  public StickerPackViewHolder bindWithAuthority(StickerPack2 aStickerPack, Runnable aUpdate, String aAuthority) {
    try {
      // Empty or null falls back to the built-in authority. bind passes the stored value, so an
      // authority once set stays for later binds.
      authority = TextUtils.isEmpty(aAuthority) ? "com.a4e.vsk.wastickerapp.stickercontentprovider" : aAuthority;
      stickerPack = aStickerPack;
      updateCallback = aUpdate;
      // The posted lambda reads stickerPack and authority when it runs, so a rebind before then
      // loads the newer pack's tray image.
      trayImage.post(() -> trayImage.setImageBitmap(BitmapLoader.loadStickerAsset(host, authority, stickerPack.getIdentifier(), stickerPack.getTrayImageFile())));
      packName.setText(stickerPack.getName());
      author.setText(stickerPack.getPublisher());
      packCount.setText(host.getString(R.string.label_sticker_count, stickerPack.getStickers().size()));

      // The byte total is shown in a short human-readable unit such as kB or MB.
      packSize.setText(Formatter.formatShortFileSize(host, stickerPack.getTotalSize()));
      removePackButton.setVisibility(stickerPack.preloaded ? View.GONE : View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public StickerPackViewHolder updateAddButton() {
    try {
      // The animated check comes first, so animated packs get 0.30 whatever their count. Otherwise
      // 31 stickers give 0.31, 2 give 0.32, and 3 to 30 give full opacity.
      if (stickerPack.isAnimated()) {
        addToWhatsAppButton.setAlpha(0.30f);
      } else {
        if (stickerPack.getStickers().size() > 30) {
          addToWhatsAppButton.setAlpha(0.31f);
        } else if (stickerPack.getStickers().size() < 3) {
          addToWhatsAppButton.setAlpha(0.32f);
        } else {
          addToWhatsAppButton.setAlpha(1f);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }
}
