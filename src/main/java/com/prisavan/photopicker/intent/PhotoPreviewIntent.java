package com.prisavan.photopicker.intent;
public class PhotoPreviewIntent extends android.content.Intent {
}
