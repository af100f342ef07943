// Stand-in for ShareSDK's one-key share panel (cn.sharesdk), which no registry serves: hands the
// share on to the system's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

/**
 * show(Context) offers the text and the title link as plain text (the title as the subject) to
 * every app that takes ACTION_SEND. The chosen platform and the custom logo entry have no place
 * in the system chooser and are only kept.
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String platform;
    private Bitmap logo;
    private Bitmap disabledLogo;
    private String logoLabel;
    private View.OnClickListener logoListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        this.logo = enableLogo;
        this.disabledLogo = disableLogo;
        this.logoLabel = label;
        this.logoListener = listener;
    }

    public void show(Context context) {
        StringBuilder content = new StringBuilder();
        if (text != null) {
            content.append(text);
        }
        if (titleUrl != null) {
            content.append(content.length() > 0 ? " " : "").append(titleUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
