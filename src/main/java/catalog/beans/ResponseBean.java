package catalog.beans;

/**
 * Envelope of every catalogue API reply: the "response" status block and the "screen_data" payload.
 */
public class ResponseBean {

    public ResponseDetail response;
    public ScreenData screen_data;

    public ResponseDetail getResponse() {
        return response;
    }

    public ScreenData getScreen_data() {
        return screen_data;
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "response=" + response +
                ", screen_data=" + screen_data +
                '}';
    }
}
