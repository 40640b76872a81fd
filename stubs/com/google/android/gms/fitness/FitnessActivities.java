// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static final String BIKING = "biking";
}
