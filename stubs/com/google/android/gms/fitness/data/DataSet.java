// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Data sets
// are only built here; the stand-in service keeps the sessions they are inserted with.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet {
    private final List<DataPoint> dataPoints;

    private DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    /**
     * The data source is ignored here; the library's data set keeps it and gives it back through
     * getDataSource.
     */
    public static Builder builder(DataSource dataSource) {
        return new Builder();
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    public static class Builder {
        private final List<DataPoint> points = new ArrayList<>();

        public Builder add(DataPoint dataPoint) {
            points.add(dataPoint);
            return this;
        }

        public Builder addAll(Iterable<DataPoint> dataPoints) {
            for (DataPoint point : dataPoints) {
                points.add(point);
            }
            return this;
        }

        public DataSet build() {
            return new DataSet(points);
        }
    }
}
