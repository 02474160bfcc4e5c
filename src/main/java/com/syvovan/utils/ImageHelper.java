package com.syvovan.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImageHelper {
    public static final int REQ_GALLERY = 1;
    public static final int REQ_CAMERA = 2;

    /**
     * Asks a camera app to write the photo to path, shared through the app's FileProvider.
     */
    public static void takeImageFromCamera(Fragment fragment, String path) {
        Context context = fragment.requireContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_CAMERA);
    }

    public static void selectImageFromGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQ_GALLERY);
    }

    public static String getRealPathFromURI(Context context, Intent data) {
        return data == null ? null : getRealPathFromURI(context, data.getData());
    }

    /**
     * A file path for uri: its own path for a file uri, the media store's path when it has a
     * readable one, otherwise a copy of the content in the app's external files dir. Null when the
     * content cannot be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception e) {
            LogHelper.d("getRealPathFromURI query: " + e);
        }
        File file = new File(context.getExternalFilesDir(null), UUID.randomUUID() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            LogHelper.e("getRealPathFromURI copy: " + e);
            file.delete();
            return null;
        }
    }

    /**
     * Writes bitmap to path, as PNG when the name ends in .png, otherwise as JPEG.
     */
    public static void saveBitmapToSD(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
