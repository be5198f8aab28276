// Stand-in for JSR-179 javax.microedition.location.Criteria (not served for MicroEmulator):
// only the members the parts call. The stand-in provider meets any criteria.
package javax.microedition.location;

public class Criteria {
    private int preferredResponseTime = -1;
    private boolean speedAndCourseRequired;
    private int horizontalAccuracy = -1;
    private int verticalAccuracy = -1;

    public void setPreferredResponseTime(int time) {
        preferredResponseTime = time;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }

    public void setVerticalAccuracy(int accuracy) {
        verticalAccuracy = accuracy;
    }
}
