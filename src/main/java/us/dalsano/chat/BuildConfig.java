package us.dalsano.chat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "one.live.video.chat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 121;
  public static final String VERSION_NAME = "2.70";
  public static final String TOKBOX_API_KEY = "YOUR_TOKBOX_API_KEY";
  public static final String APPLICATION_NAME = "onelive";
  public static final String CHAT_SERVER_IP = "api.chat-service.example";
  public static final boolean IS_PRODUCT_SERVER = true;
  public static final int CHAT_SERVER_PORT = 9999;
  public static final String IMAGE_SERVER_URL = "http://api.chat-service.example:9117/";
  public static final String SERVER_URL = "http://api.chat-service.example:9119";
  public static final String SIP_SERVER_DOMAIN = "sip.chat-service.example";
  public static final String SIP_SERVER_URL = "http://203.0.113.10:1506";
  public static final String SIP_SERVER_IP = "203.0.113.10";
  public static final int SIP_SERVER_PORT = 5080;
  public static final String STUN_SERVER_IP = "203.0.113.20";
  public static final String WEBVIEW_DOMAIN = "https://webview.chat-service.example";
}
