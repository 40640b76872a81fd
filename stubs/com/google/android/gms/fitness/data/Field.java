// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Data sets
// are only built here; the stand-in service keeps the sessions they are inserted with.
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_DISTANCE = new Field();
    public static final Field FIELD_SPEED = new Field();
    public static final Field FIELD_BPM = new Field();
    public static final Field FIELD_LATITUDE = new Field();
    public static final Field FIELD_LONGITUDE = new Field();
    public static final Field FIELD_ACCURACY = new Field();
    public static final Field FIELD_ALTITUDE = new Field();
    public static final Field FIELD_CALORIES = new Field();

    /**
     * The library's fields each have a name and a format; these carry nothing and differ only as
     * objects.
     */
    private Field() {
    }
}
