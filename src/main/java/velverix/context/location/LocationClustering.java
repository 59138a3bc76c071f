/*
 * Labels a coordinate HOME, OFFICE or OTHER by measuring it against the stored home and office
 * points with LocationHandler.distFrom. Nothing is cached in the object: every lookup reads the
 * frequent-location table again through DataSourceHandler.
 */
package velverix.context.location;

import android.content.Context;

import java.util.ArrayList;

import velverix.context.database.DBFunc;
import velverix.context.database.DataSourceHandler;
import velverix.util.constants.EnumConstants;

/**
 * Places a fix among the user's known places. The places are the frequent-location table's
 * GEOHOME and GEOOFFICE rows, which the host app supplies through DataSourceHandler.
 */
public class LocationClustering {

    /**
     * Radius in metres around every known place.
     */
    public static final float PLACE_RADIUS = 200f;

    private final Context mContext;

    public LocationClustering(Context context) {
        mContext = context;
    }

    /**
     * One stored point; every place shares the same radius rather than keeping its own.
     */
    public static class LocCacheMap {
        private final double latitude;
        private final double longitude;

        public LocCacheMap(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getRadius() {
            return PLACE_RADIUS;
        }
    }

    /**
     * Counts rows of every type, so a table that holds none of the home or office types still
     * returns true.
     */
    public boolean isLocCacheMapAvailable() {
        return DataSourceHandler.getInstance(mContext).getFrequentLocationData().size() > 0;
    }

    /**
     * The stored places of this type.
     */
    public ArrayList<LocCacheMap> getLocCacheMap(String placeType) {
        ArrayList<LocCacheMap> places = new ArrayList<LocCacheMap>();
        for (DBFunc place : DataSourceHandler.getInstance(mContext).getFrequentLocationData()) {
            // Case is ignored; a null placeType throws here.
            if (placeType.equalsIgnoreCase(place.getLocatonType())) {
                // Non-numeric coordinate text makes parseDouble throw, and the exception reaches
                // clusterCurrentLocation's caller.
                places.add(new LocCacheMap(Double.parseDouble(place.getLocationLat()), Double.parseDouble(place.getLocationLong())));
            }
        }
        return places;
    }

    /**
     * HOME or OFFICE after the nearest known place within its radius, else OTHER.
     */
    public String clusterCurrentLocation(double latitude, double longitude) {
        String placeType = EnumConstants.LocationEnum.LocationTypeString.OTHER.toString();
        // Starting at the radius means only places within it can match; each match lowers the bar
        // to its own distance, so the closest place wins.
        double nearest = PLACE_RADIUS;
        String[][] kinds = {
                { EnumConstants.LocationEnum.LocationTypeString.GEOHOME.toString(), EnumConstants.LocationEnum.LocationTypeString.HOME.toString() },
                { EnumConstants.LocationEnum.LocationTypeString.GEOOFFICE.toString(), EnumConstants.LocationEnum.LocationTypeString.OFFICE.toString() } };

        for (String[] kind : kinds) {
            for (LocCacheMap place : getLocCacheMap(kind[0])) {
                double dist = LocationHandler.distFrom(latitude, longitude, place.getLatitude(), place.getLongitude());
                // The <= test lets a later place at equal distance win, so office beats home on a
                // tie. For example, home at 120 and office at 80 gives OFFICE, while a lone home
                // at 250 gives OTHER.
                if (dist <= nearest) {
                    nearest = dist;
                    placeType = kind[1];
                }
            }
        }
        return placeType;
    }
}
