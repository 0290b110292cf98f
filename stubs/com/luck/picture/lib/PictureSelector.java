// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector): forResult starts the system picker or
// camera; obtainMultipleResult copies what came back into the app's cache and returns it as LocalMedia, with a
// compressed (and, when cropping was asked for, centre-cropped) JPEG copy as compressPath.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static Context context;
    /** Settings of the last forResult, applied to its result. */
    static boolean compress;
    static int quality = 90;
    static int ratioX;
    static int ratioY;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        context = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /**
     * In this stub the picked files are copied and compressed here, on the calling thread, unlike
     * PictureSelector, which only reads back the list of media that its own activity put in the
     * result intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data.getData() != null) uris.add(data.getData());
        File dir = PictureFileUtils.cacheDir(context);
        try {
            for (Uri uri : uris) {
                File copy = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                result.add(media(copy));
            }
            Bundle extras = data.getExtras();
            Object photo = extras == null ? null : extras.get("data");
            if (uris.isEmpty() && photo instanceof Bitmap) {
                File copy = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                write((Bitmap) photo, copy, 100);
                result.add(media(copy));
            }
        } catch (IOException e) {
            Log.w("PictureSelector", "Cannot copy the picked file", e);
        }
        return result;
    }

    private static LocalMedia media(File file) throws IOException {
        if (!compress) return new LocalMedia(file.getPath(), null);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return new LocalMedia(file.getPath(), file.getPath());
        if (ratioX > 0 && ratioY > 0) {
            int w = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratioX / ratioY);
            int h = Math.min(bitmap.getHeight(), bitmap.getWidth() * ratioY / ratioX);
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        File compressed = new File(file.getParentFile(), "C_" + file.getName());
        write(bitmap, compressed, quality);
        return new LocalMedia(file.getPath(), compressed.getPath());
    }

    private static void write(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
