/*
 * Builds a server request whose parameters begin with the request id and, when a subscriber is
 * selected, that subscriber's name. Callers add their own parameters to params and then call send.
 * send adds the billing type property and passes the request, with its listeners, to the download
 * controller.
 */
package unnamed;

import app.MobilePixApp;

public final class ApiRequest extends BaseRequest {
    public UrlBuilder params;
    private MessageListener listener;
    private ErrorListener errorListener;

    public ApiRequest(int requestId, MessageListener listener, ErrorListener errorListener) {
        super(requestId);
        this.listener = listener;
        this.errorListener = errorListener;
        params = new UrlBuilder(MobilePixApp.serverUrl);
        params.addIntParam("requestid", requestId);
        AppController app = (AppController) AppBase.instance;
        if (app.selection != null) {
            params.addParam("subscriberid", app.selection.name);
        }
    }

    public final UrlBuilder buildParams() {
        return params;
    }

    public final void send() {
        params.addParam("billingtype", AppUtil.getProperty("btype"));
        DownloadController.instance.start(this, listener, errorListener);
    }
}
