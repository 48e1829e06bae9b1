/*
 * Builds a camera-capture Intent whose output goes to a freshly named JPEG path, and keeps that
 * path so the caller can read or publish the photo after the camera returns. createCaptureIntent
 * sets currentPhotoPath through createImageFile. getCurrentPhotoPath, scanFileToGallery and
 * saveState read the path, and restoreState writes it back after the host is recreated.
 */
package com.prisavan.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照
 */
public class ImageCaptureHelper{

    private Context context;
    /**
     * Null until createCaptureIntent finds a camera app, or until restoreState finds the saved
     * key.
     */
    private String currentPhotoPath;

    public ImageCaptureHelper(Context context){

        this.context = context;
    }

    /**
     * Only a path is produced here; no file is written, and the camera app writes to it. Names
     * have one-second resolution, so two captures in the same second get the same path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // From N on this is the app's external cache dir; on earlier versions it is the shared
        // public Pictures directory.
        File storageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getExternalCacheDir() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level, and a failure surfaces as an
            // IOException with no message.
            if (!storageDir.mkdir()) {
                throw new IOException();
            }
        }
        File image = new File(storageDir, imageFileName + ".jpg");
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public Intent createCaptureIntent() throws IOException {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile;
        // If no activity handles the capture action, the intent comes back without EXTRA_OUTPUT
        // and currentPhotoPath keeps its old value.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,"com.prisavan_health.fileProvider",photoFile));
                }else{
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }

        return takePictureIntent;
    }

    public void scanFileToGallery() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Needs currentPhotoPath to be set; with a null path the File constructor throws
        // NullPointerException.
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * The host can be recreated while the camera app is in front, and saving here keeps the path
     * from being lost.
     */
    public void saveState(Bundle outState){
        if(null != outState && null != currentPhotoPath){
            outState.putString("mCurrentPhotoPath", currentPhotoPath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")){
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }
}
