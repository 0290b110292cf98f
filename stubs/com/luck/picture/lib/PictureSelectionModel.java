// Stand-in for PictureSelector 2.x's PictureSelectionModel (com.github.LuckSiege.PictureSelector): the pick's
// settings. The system picker has no preview, crop frame, grid or dimmed layer of its own, so those settings only
// keep the chain; cropping is done on the compressed copy.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    private boolean offerCamera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean crop;
    private int ratioX;
    private int ratioY;
    private boolean compress;
    private int quality = 90;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** Offers the camera beside the gallery. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        offerCamera = isCamera;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        crop = enable;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    /**
     * In this stub the argument is ignored and compression always runs synchronously inside
     * obtainMultipleResult, unlike PictureSelector, where it chooses between synchronous and
     * asynchronous compression.
     */
    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.compress = compress;
        PictureSelector.quality = quality;
        PictureSelector.ratioX = crop ? ratioX : 0;
        PictureSelector.ratioY = crop ? ratioY : 0;
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera) {
            activity.startActivityForResult(capture, requestCode);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        Intent chooser = Intent.createChooser(pick, null);
        if (offerCamera) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        activity.startActivityForResult(chooser, requestCode);
    }
}
