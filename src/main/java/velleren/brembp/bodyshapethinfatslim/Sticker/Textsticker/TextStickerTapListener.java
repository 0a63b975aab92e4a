package velleren.brembp.bodyshapethinfatslim.Sticker.Textsticker;

import android.view.View;

import velleren.brembp.bodyshapethinfatslim.Activities.ImageEditEffectActivity;

/**
 * Selects the tapped text sticker: it becomes the activity's current sticker, shows its handles
 * and the font and colour bar opens, as after adding text.
 */
public class TextStickerTapListener implements View.OnClickListener {

    private final ImageEditEffectActivity activity;
    private final TextStickerView stickerView;

    public TextStickerTapListener(ImageEditEffectActivity activity, TextStickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
    }

    @Override
    public void onClick(View v) {
        // deselectStickers reassigns currentStickerView while hiding every handle, so the tapped
        // sticker is made current only afterwards.
        activity.deselectStickers();
        ImageEditEffectActivity.currentStickerView = stickerView;
        stickerView.removeIcon.setVisibility(View.VISIBLE);
        stickerView.resizeIcon.setVisibility(View.VISIBLE);
        stickerView.editIcon.setVisibility(View.VISIBLE);
        stickerView.rotateIcon.setVisibility(View.VISIBLE);
        ImageEditEffectActivity.fontLayout.setVisibility(View.VISIBLE);
        ImageEditEffectActivity.optionLayout.setVisibility(View.GONE);
    }
}
