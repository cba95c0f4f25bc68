/*
 * Launches the system crop activity for an image Uri and asks for a square crop scaled to width by
 * height. The crop is saved as a JPEG file and not returned in the result intent. The outcome
 * comes back under requestCode.
 */
package com.rendavik.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统裁剪；结果写到 outputPath，onActivityResult 里按该路径读取。
 */
public class CropPhotoUtil {

    public static void cropRawPhoto(Activity activity, Uri uri, int requestCode, String outputPath, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Grants the crop app read access to the source Uri, which it may not otherwise be allowed
        // to open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // 1:1 裁剪框
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the image goes to the file and not into the
        // result intent as a bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
