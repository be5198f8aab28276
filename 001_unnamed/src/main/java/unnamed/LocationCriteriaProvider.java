/*
 * Supplies the GpsTracker with JSR-179 location criteria: the tracker's own interval as the
 * preferred response time, speed and course required, and 100-metre horizontal and vertical
 * accuracy.
 */
package unnamed;

import javax.microedition.location.Criteria;

final class LocationCriteriaProvider extends GpsTracker
{
    protected LocationCriteriaProvider(PackedNumberCodec imgLoader, TaskQueueRunner qm)
    {
        super(imgLoader, qm);
    }

    protected final Criteria createCriteria()
    {
        Criteria criteria = new Criteria();

        criteria.setPreferredResponseTime(this.interval);
        criteria.setSpeedAndCourseRequired(true);
        criteria.setHorizontalAccuracy(100);
        criteria.setVerticalAccuracy(100);

        return criteria;
    }
}
