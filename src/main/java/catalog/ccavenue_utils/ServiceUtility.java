package catalog.ccavenue_utils;

/**
 * Small helpers for building the CCAvenue request.
 */
public class ServiceUtility {

    /**
     * Returns "" for null, else the value itself.
     */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /**
     * One form field as "key=value&"; a null value is sent empty.
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        return paramKey + "=" + (paramValue == null ? "" : paramValue) + "&";
    }
}
