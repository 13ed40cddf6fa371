/*
 * Describes one cell of a calendar month: the day label as text, whether it falls inside the
 * displayed month, whether it is today, whether it has data, and the files attached to it.
 * Companion.parse builds an instance from one element of the month's "days" JSON array. It
 * delegates each element of that object's "files" array to FileData.Companion.parse. Equality,
 * hashing and copy work field by field over the five constructor values.
 */
package net.peltania.lumennote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DayData {

    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Kept as passed in; CalendarWidgetFactory reads only the first two entries for display.
     */
    @NotNull
    public final List<FileData> files;

    /**
     * Text, not a number: the widget shows it as is and parses it only to detect today.
     */
    @NotNull
    public final String day;
    public final boolean hasData;
    /**
     * Read from the JSON key "isCurrentMonth" and exposed through isCurrentMonth(), not through a
     * getter named after the field.
     */
    public final boolean isInMonth;
    public final boolean isToday;

    /**
     * The parameter order is day, isInMonth, isToday, hasData, files. The three booleans are easy
     * to swap at a call site; CalendarWidgetFactory's blank grid passes them in this order.
     */
    public DayData(@NotNull String day, boolean isInMonth, boolean isToday, boolean hasData, @NotNull List<FileData> files) {
        Intrinsics.checkNotNullParameter(day, "day");
        Intrinsics.checkNotNullParameter(files, "files");
        this.day = day;
        this.isInMonth = isInMonth;
        this.isToday = isToday;
        this.hasData = hasData;
        this.files = files;
    }

    /**
     * Each set bit in mask takes the existing value instead of the argument: 1 day, 2 isInMonth, 4
     * isToday, 8 hasData, 16 files. For example, mask 30 keeps everything except the day.
     */
    public static DayData copy$default(DayData dayData, String day, boolean isInMonth, boolean isToday, boolean hasData, List<FileData> list, int mask, Object unused) {
        if ((mask & 1) != 0) {
            day = dayData.day;
        }
        if ((mask & 2) != 0) {
            isInMonth = dayData.isInMonth;
        }
        if ((mask & 4) != 0) {
            isToday = dayData.isToday;
        }
        if ((mask & 8) != 0) {
            hasData = dayData.hasData;
        }
        if ((mask & 16) != 0) {
            list = dayData.files;
        }
        return dayData.copy(day, isInMonth, isToday, hasData, list);
    }

    @NotNull
    public final String component1() {
        return this.day;
    }

    public final boolean component2() {
        return this.isInMonth;
    }

    public final boolean component3() {
        return this.isToday;
    }

    public final boolean component4() {
        return this.hasData;
    }

    @NotNull
    public final List<FileData> component5() {
        return this.files;
    }

    @NotNull
    public final DayData copy(@NotNull String day, boolean isInMonth, boolean isToday, boolean hasData, @NotNull List<FileData> files) {
        Intrinsics.checkNotNullParameter(day, "day");
        Intrinsics.checkNotNullParameter(files, "files");
        return new DayData(day, isInMonth, isToday, hasData, files);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DayData)) {
            return false;
        }
        DayData other2 = (DayData) other;
        if (!Intrinsics.areEqual(this.day, other2.day) || this.isInMonth != other2.isInMonth || this.isToday != other2.isToday || this.hasData != other2.hasData || !Intrinsics.areEqual(this.files, other2.files)) {
            return false;
        }
        return true;
    }

    @NotNull
    public final String getDay() {
        return this.day;
    }

    @Override
    public int hashCode() {
        // Chains the five field hashes with multiplier 31 in the order equals compares them; the
        // boolean fields contribute through Boolean.hashCode.
        return (((((((this.day.hashCode() * 31) + Boolean.hashCode(this.isInMonth)) * 31) + Boolean.hashCode(this.isToday)) * 31) + Boolean.hashCode(this.hasData)) * 31) + this.files.hashCode();
    }

    @NotNull
    public final List<FileData> getFiles() {
        return this.files;
    }

    /**
     * getDayText and getFileList return the same fields as getDay and getFiles.
     */
    @NotNull
    public final String getDayText() {
        return this.day;
    }

    @NotNull
    public final List<FileData> getFileList() {
        return this.files;
    }

    public final boolean hasData() {
        return this.hasData;
    }

    public final boolean isCurrentMonth() {
        return this.isInMonth;
    }

    public final boolean isToday() {
        return this.isToday;
    }

    @Override
    @NotNull
    public String toString() {
        return "DayData(day=" + this.day + ", isCurrentMonth=" + this.isInMonth + ", isToday=" + this.isToday + ", hasData=" + this.hasData + ", files=" + this.files + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Throws JSONException in three cases: "day", "isCurrentMonth" or "hasData" is missing or
         * of the wrong type; a "files" element is not an object; or a file lacks a title.
         * CalendarData.Companion.parse turns any of these into a null month.
         */
        @NotNull
        public final DayData parse(@NotNull JSONObject obj) throws JSONException {
            Intrinsics.checkNotNullParameter(obj, "obj");
            ArrayList<FileData> files = new ArrayList<>();
            // A missing or non-array "files" gives an empty list rather than an error.
            JSONArray filesArray = obj.optJSONArray("files");
            if (filesArray != null) {
                int length = filesArray.length();
                for (int i = 0; i < length; i++) {
                    FileData.Companion companion = FileData.Companion;
                    JSONObject fileObject = filesArray.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(fileObject, "getJSONObject(...)");
                    files.add(companion.parse(fileObject));
                }
            }
            String day = obj.getString("day");
            Intrinsics.checkNotNullExpressionValue(day, "getString(...)");
            boolean isCurrentMonth = obj.getBoolean("isCurrentMonth");
            // Unlike the other two flags, isToday is optional and defaults to false.
            boolean isToday = obj.optBoolean("isToday", false);
            boolean hasData = obj.getBoolean("hasData");
            return new DayData(day, isCurrentMonth, isToday, hasData, files);
        }
    }
}
