package unnamed;

import android.util.Log;

/**
 * Normalized form of AdBreakSource.
 */
public final class AdBreak implements Comparable {
    /**
     * Normalized time offset in milliseconds.
     * <p>
     * Valid positive offsets
     * POST-ROLL = -2
     * PRE-ROLL = -1
     * Unknown = -3
     */
    long offset = -3;
    /**
     * Original ad break settings.
     */
    AdBreakSource source;

    public AdBreak(AdBreakSource source) {
        this.source = source;
    }

    /**
     * Calculates numeric offset from the ad break's offset string.
     * Leaves offset unchanged if the string can't be parsed.
     *
     * @return numeric offset, -3 if the offset is unknown.
     */
    public final long calculateOffset(long duration) {

        String scheduleOffset = source.getOffset();
        if (scheduleOffset.equalsIgnoreCase("pre")) {
            offset = -1;
            return offset;
        }

        if (scheduleOffset.equalsIgnoreCase("post")) {
            offset = -2;
            return offset;
        }

        if (scheduleOffset.contains("%")) {
            String percent = scheduleOffset.substring(0, scheduleOffset.indexOf("%"));
            try {
                offset = (Long.parseLong(percent) * duration / 100);
            } catch (NumberFormatException ex) {
                Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + scheduleOffset);
            }
            return offset;
        }

        if (scheduleOffset.contains(":")) {
            long seconds;
            long minutes;
            long hours;

            int lastColon = scheduleOffset.lastIndexOf(":");
            String secondsString = scheduleOffset.substring(lastColon + 1, scheduleOffset.length()); // end index exclusive
            // Assumes two-digit fields split by single colons, as HH:MM:SS or HH:MM:SS.mmm; shorter
            // strings throw StringIndexOutOfBoundsException, which is not caught here.
            String minutesString = scheduleOffset.substring(lastColon - 2, lastColon); // start index inclusive
            String hoursString = scheduleOffset.substring(0, lastColon - 3); // start index inclusive
            try {
                // The seconds may carry a fraction after a dot.
                seconds = Math.round(Double.parseDouble(secondsString) * 1000);
                minutes = Long.parseLong(minutesString) * 60 * 1000;
                hours = Long.parseLong(hoursString) * 60 * 60 * 1000;
                offset = seconds + minutes + hours;
            } catch (NumberFormatException ex) {
                Log.e("JWPlayerSDK", "Invalid AdBreak offset timecode: " + scheduleOffset);
            }
            return offset;
        }


        if (scheduleOffset.contains(".")) {
            int dot = scheduleOffset.indexOf(".");
            String seconds = scheduleOffset.substring(0, dot);
            // The digits after the dot are a fraction of a second, so "5.3" gives 5300 and "5.25"
            // gives 5250.
            String fraction = scheduleOffset.substring(dot, scheduleOffset.length());
            try {
                offset = (Long.parseLong(seconds) * 1000 + Math.round(Double.parseDouble(fraction) * 1000));
            } catch (NumberFormatException ex) {
                Log.e("JWPlayerSDK", "Invalid AdBreak fractional offset: " + scheduleOffset);
            }
            return offset;
        }

        try {
            offset = (Long.parseLong(scheduleOffset) * 1000);
        } catch (NumberFormatException ex) {
            Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + scheduleOffset);
        }
        return offset;

    }

    @Override
    public final int compareTo(Object o) {
        AdBreak adBreak = (AdBreak) o;

        // Every break must have had calculateOffset run before sorting; -3 means it was never
        // parsed.
        if (offset == -3 || adBreak.offset == -3) {
            throw new UnsupportedOperationException("Cannot compare ImaAdBreaks when offset is unknown. Call ImaAdBreak.calculateOffset() first before comparing ImaAdBreaks");
        }

        if ((float) offset == adBreak.offset) {
            return 0;
        }

        // Pre-roll sorts before all others and post-roll after all, whatever their numeric values.
        if (offset == -1) return -1;
        if (offset == -2) return 1;
        if (adBreak.offset == -1) return 1;
        if (adBreak.offset == -2) return -1;

        return Float.compare(offset, adBreak.offset);
    }
}
