package com.touchyo;

import android.os.Bundle;

import fragment.MyPhotoViewFragment;

import type.MessageType;

/**
 * 查看大图: hosts MyPhotoViewFragment for the picture URL (MessageType.PHOTO_PATH) and the name
 * it is saved under (MessageType.PHOTO_NAME).
 */
public class PhotoViewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Bundle extras = getIntent().getExtras();
        showFragment(R.id.framelayout_fragment_host, MyPhotoViewFragment.newInstance(
                extras.getString(MessageType.PHOTO_PATH), extras.getString(MessageType.PHOTO_NAME)), false);
    }
}
