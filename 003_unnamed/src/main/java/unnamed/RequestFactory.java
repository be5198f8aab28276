/*
 * Static helpers that each build an ApiRequest with a fixed request id, add that call's named
 * parameters and send it, with replies going to the given MessageListener. Only
 * requestProfileList, requestPixComments and sendPreloadRequest pass an ErrorListener; the rest
 * pass null.
 */
package unnamed;

import java.util.Random;


public final class RequestFactory {
    /**
     * Sends id 2 with the picture id, the category and the forward flag under the name isbrowsing.
     */
    public static void requestPixBrowse(int id, int categoryId, boolean forward, MessageListener listener) {
        ApiRequest req = new ApiRequest(2, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("pixid", id);
        params.addIntParam("categoryid", categoryId);
        params.addBoolParam("isbrowsing", forward);
        req.send();
    }

    /**
     * Sends id 9 with a survey id and the chosen answer.
     */
    public static void submitSurveyAnswer(int surveyId, int choice, MessageListener listener) {
        ApiRequest req = new ApiRequest(9, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("surveyid", surveyId);
        params.addIntParam("answer", choice);
        req.send();
    }

    /**
     * Sends id 10; the picture id goes out under the plain name id.
     */
    public static void submitFeedback(int pixId, String text, MessageListener listener) {
        ApiRequest req = new ApiRequest(10, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("id", pixId);
        params.addParam("feedback", text);
        req.send();
    }

    /**
     * Sends id 12 with the picture, category and rating values as given; no range check happens
     * here.
     */
    public static void submitRating(int pixId, int categoryId, int rating, MessageListener listener) {
        ApiRequest req = new ApiRequest(12, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("pixid", pixId);
        params.addIntParam("categoryid", categoryId);
        params.addIntParam("rating", rating);
        req.send();
    }

    /**
     * Sends id 13; page becomes start and filter becomes profileonly, and failures can reach
     * errorListener.
     */
    public static void requestProfileList(int id, int page, boolean filter, MessageListener listener, ErrorListener errorListener) {
        ApiRequest req = new ApiRequest(13, listener, errorListener);
        UrlBuilder params = req.params;
        params.addIntParam("id", id);
        params.addIntParam("start", page);
        params.addBoolParam("profileonly", filter);
        req.send();
    }

    /**
     * Sends id 14 with the edited name, description and comments flag.
     */
    public static void submitPixEdit(int pixId, int categoryId, String name, String description, boolean comments, MessageListener listener) {
        ApiRequest req = new ApiRequest(14, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("pixid", pixId);
        params.addIntParam("categoryid", categoryId);
        params.addParam("name", name);
        params.addParam("description", description);
        params.addBoolParam("comments", comments);
        req.send();
    }

    public static void claimPrize(int prizeId, MessageListener listener) {
        ApiRequest req = new ApiRequest(15, listener, null);
        req.params.addIntParam("prizeid", prizeId);
        req.send();
    }

    public static void requestPixInfo(int id, MessageListener listener) {
        ApiRequest req = new ApiRequest(32, listener, null);
        req.params.addIntParam("id", id);
        req.send();
    }

    /**
     * Sends id 39 with both id and pixid plus a start offset; errors go to errorListener.
     */
    public static void requestPixComments(int id, int pixId, int start, MessageListener listener, ErrorListener errorListener) {
        ApiRequest req = new ApiRequest(39, listener, errorListener);
        UrlBuilder params = req.params;
        params.addIntParam("id", id);
        params.addIntParam("pixid", pixId);
        params.addIntParam("start", start);
        req.send();
    }

    public static void requestPixList(String id, MessageListener listener) {
        ApiRequest req = new ApiRequest(56, listener, null);
        UrlBuilder params = req.params;
        // A null id is sent as the string 0, so callers can make the request without choosing an
        // id.
        if (id == null) {
            params.addParam("id", "0");
        } else {
            params.addParam("id", id);
        }
        req.send();
    }

    public static void requestZoneSchedule(int id, MessageListener listener) {
        ApiRequest req = new ApiRequest(40, listener, null);
        UrlBuilder params = req.params;
        // The id argument is sent as start, and zone adds the time-zone offset from AppUtil.
        params.addIntParam("start", id);
        params.addIntParam("zone", AppUtil.getTimeZoneOffset());
        req.send();
    }

    public static void requestItemDetails(int id, MessageListener listener) {
        ApiRequest req = new ApiRequest(44, listener, null);
        req.params.addIntParam("id", id);
        req.send();
    }

    public static void searchByName(String name, MessageListener listener) {
        ApiRequest req = new ApiRequest(45, listener, null);
        req.params.addParam("name", name);
        req.send();
    }

    public static void requestItemInfo(int id, MessageListener listener) {
        ApiRequest req = new ApiRequest(48, listener, null);
        req.params.addIntParam("id", id);
        req.send();
    }

    /**
     * Sends id 49; sort goes out as start, and PixListScreen passes its page index here.
     */
    public static void requestScheduleWithZone(int id, int sort, MessageListener listener) {
        ApiRequest req = new ApiRequest(49, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("id", id);
        params.addIntParam("start", sort);
        params.addIntParam("zone", AppUtil.getTimeZoneOffset());
        req.send();
    }

    /**
     * Sends id 50; PixListScreen passes ownList as the private flag.
     */
    public static void setPixPrivate(int id, boolean isPrivate, MessageListener listener) {
        ApiRequest req = new ApiRequest(50, listener, null);
        req.params.addIntParam("id", id);
        req.params.addBoolParam("private", isPrivate);
        req.send();
    }

    /**
     * Sends id 51; text goes under msg and notify under list.
     */
    public static void sendPixMessage(int pixId, boolean isPrivate, boolean notify, String text, MessageListener listener) {
        ApiRequest req = new ApiRequest(51, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("id", pixId);
        params.addBoolParam("private", isPrivate);
        params.addParam("msg", text);
        params.addBoolParam("list", notify);
        req.send();
    }

    /**
     * Sends id 52, with sort under start.
     */
    public static void requestPixPage(int id, int sort, MessageListener listener) {
        ApiRequest req = new ApiRequest(52, listener, null);
        UrlBuilder params = req.params;
        params.addIntParam("id", id);
        params.addIntParam("start", sort);
        req.send();
    }

    /**
     * Sends id 53 with the name and key as ordinary parameters named name and pswd.
     */
    public static void login(String memberName, String memberPrivateKey, MessageListener listener) {
        ApiRequest req = new ApiRequest(53, listener, null);
        UrlBuilder param = req.params;
        param.addParam("name", memberName);
        param.addParam("pswd", memberPrivateKey);
        req.send();
    }

    /**
     * Sends id 54 with only the common parameters.
     */
    public static void requestAccountInfo(MessageListener listener) {
        ApiRequest req = new ApiRequest(54, listener, null);
        req.send();
    }

    public static void requestPixStats(int id, MessageListener listener) {
        ApiRequest req = new ApiRequest(55, listener, null);
        req.params.addIntParam("id", id);
        req.send();
    }

    /**
     * Unlike the other helpers, this one takes the request id from the caller. It adds the app,
     * version, screen size and device tag, plus a device id made of a fixed prefix, the current
     * time and a random number, such as apixSEpreload_1000_42. Math.abs leaves Integer.MIN_VALUE
     * negative, so that one draw adds a minus sign.
     */
    public static void sendPreloadRequest(int id, MessageListener listener, ErrorListener errorListener) {
        ApiRequest req = new ApiRequest(id, listener, errorListener);
        UrlBuilder params = req.params;
        params.addParam("appid", AppUtil.getProperty("appid"));
        params.addParam("versionid", AppUtil.getPropertyById(102));
        params.addIntParam("displaywidth", Display.current.getWidth());
        params.addIntParam("displayheight", Display.current.getHeight());
        params.addParam("devicetag", AppUtil.getProperty("devicetag"));
        Random rand = new Random();
        StringBuffer device = new StringBuffer().append("apixSEpreload_");
        device.append(System.currentTimeMillis()).append("_");
        device.append(Math.abs(rand.nextInt()));
        params.addParam("deviceid", device.toString());
        req.send();
    }
}
