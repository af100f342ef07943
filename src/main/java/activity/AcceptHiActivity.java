package activity;

import android.os.Bundle;

import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.AcceptHiFragment;

import type.MessageType;

/**
 * 收到的招呼: a translucent screen over the message box that hosts AcceptHiFragment for the
 * sender (MessageType.PHOTO_USERID) and the sender's avatar (MessageType.PHOTO_USERPATH).
 */
public class AcceptHiActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Bundle extras = getIntent().getExtras();
        showFragment(R.id.framelayout_fragment_host, new AcceptHiFragment().newInstance(
                extras.getString(MessageType.PHOTO_USERID), extras.getString(MessageType.PHOTO_USERPATH)), false);
    }
}
