package catalog.beans;

/**
 * Status block of a reply: result is "success" when the call worked, else errorMsg/errorCode tell why.
 */
public class ResponseDetail {

    public String result;
    public String errorMsg;
    public String errorCode;
    public String auth_token;

    @Override
    public String toString() {
        return "ResponseDetail{" +
                "result='" + result + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", auth_token='" + auth_token + '\'' +
                '}';
    }
}
