// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("activity");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("activity");
    public static final DataType TYPE_POWER_SAMPLE = new DataType("activity");
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("activity");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart_rate");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("location");
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("location");
    public static final DataType TYPE_SPEED = new DataType("location");
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("location");
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("location");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("heart_rate");
    public static final DataType AGGREGATE_POWER_SUMMARY = new DataType("activity");

    private final String scopeCategory;

    private DataType(String scopeCategory) {
        this.scopeCategory = scopeCategory;
    }

    /**
     * Not in the library's DataType, which has a name and fields; each type here holds only the
     * scope category FitnessOptions turns into a scope.
     */
    public String getScopeCategory() {
        return scopeCategory;
    }
}
