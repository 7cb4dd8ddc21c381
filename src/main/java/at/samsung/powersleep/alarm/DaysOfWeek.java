package at.samsung.powersleep.alarm;

import java.util.Calendar;

/**
 * The weekdays an alarm repeats on, one bit per day: bit 0 is Monday, bit 1 Tuesday and so on up
 * to bit 6, Sunday. A bit set of 0 means the alarm does not repeat.
 */
public final class DaysOfWeek {

    private int mBitSet;

    public DaysOfWeek(int bitSet) {
        mBitSet = bitSet;
    }

    public int getBitSet() {
        return mBitSet;
    }

    public void setBitSet(int bitSet) {
        mBitSet = bitSet;
    }

    /**
     * @param day 0 (Monday) to 6 (Sunday)
     */
    public boolean isBitOn(int day) {
        return (mBitSet & (1 << day)) != 0;
    }

    /**
     * @param day 0 (Monday) to 6 (Sunday)
     */
    public void setBit(int day, boolean on) {
        if (on) {
            mBitSet |= (1 << day);
        } else {
            mBitSet &= ~(1 << day);
        }
    }

    public boolean isRepeating() {
        return mBitSet != 0;
    }

    /**
     * Days from the given date to the next set day: 0 if that date's weekday is set or nothing
     * repeats.
     */
    public int getDaysUntilNextDay(Calendar date) {
        // Calendar counts Sunday as 1 and Monday as 2; this maps Monday to 0 and Sunday to 6.
        int day = (date.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            if (isBitOn((day + i) % 7)) {
                return i;
            }
        }
        return 0;
    }
}
