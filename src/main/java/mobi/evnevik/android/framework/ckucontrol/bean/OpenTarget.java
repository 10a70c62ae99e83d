package mobi.evnevik.android.framework.ckucontrol.bean;

/**
 * What an ad opens, and how: open mode "1" download, "2" browser, "3" market, "4" WeChat.
 */
public interface OpenTarget {
    String getAdId();

    String getPkg();

    String getAppName();

    /**
     * The mode as a string: "1", not 1.
     */
    String getOpenMode();

    String getUri();
}
