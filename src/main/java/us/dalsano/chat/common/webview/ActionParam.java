package us.dalsano.chat.common.webview;

/** The values of an action link in a web page. */
public class ActionParam {
}
