/*
 * Converts a List<String> property to and from one JSON string for storage, passing null through
 * unchanged in both directions.
 */
package com.belrerio.mema.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * Stores a list of strings (e.g. latitude and longitude) in one TEXT column as a JSON array, so
 * any element text comes back unchanged.
 */
public class LatLngStringConverter implements PropertyConverter<List<String>, String> {

    private static final Gson GSON = new Gson();

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // The TypeToken keeps the List<String> generic type; text that is not a JSON array makes
        // Gson throw.
        return GSON.fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        // An empty list is written as [] and reads back as an empty list, not null.
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
