/*
 * Plain mutable holder for one call-log entry: a timestamp, two forms of the number, a name, a
 * type kept as text, a location and a duration. All fields are public and read or written
 * directly, with no checks.
 */
package com.belrerio.mema.bean;

public class CallRecord {
    public long date;

    @Override
    public String toString() {
        // Lists all seven fields, with each string inside single quotes, so an unset string prints
        // as 'null'.
        return "CallRecord{" +
                "date=" + date +
                ", formatted_number='" + formatted_number + '\'' +
                ", matched_number='" + matched_number + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", location='" + location + '\'' +
                ", duration=" + duration +
                '}';
    }

    public String formatted_number;
    public String matched_number;

    public String name;

    public String type;

    // 归属地
    public String location;

    // 时长
    public long duration;

}
