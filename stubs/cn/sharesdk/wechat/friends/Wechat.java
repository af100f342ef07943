// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: names the WeChat friends
// platform for OnekeyShare.setPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
