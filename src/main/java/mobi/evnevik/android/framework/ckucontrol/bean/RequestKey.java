package mobi.evnevik.android.framework.ckucontrol.bean;

/**
 * Identifies the ad control answer that a tracked action belongs to.
 */
public interface RequestKey {
    /**
     * Together with the date, names one ad control answer.
     */
    String getRequestId();

    String getRequestDate();
}
