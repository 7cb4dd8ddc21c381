/*
 * Holds app-wide values as public static fields. The final ones are fixed, while the circle and
 * alarm-setter geometry fields are non-final and can be reassigned at runtime, so readers such as
 * the causes pages see whatever values are current when they run.
 */
package at.samsung.powersleep.core;

/**
 * Statically holds some global values
 */
public class Constants {

    public static final String WIDGET_ACTIVE = "widgetactive";
    public static final boolean DEBUG = true;
    public static final int SMALL_ALARM_SETTING_STEPS = 1;
    public static final int BIG_ALARM_SETTING_STEPS = 15;
    public static final int SNOOZE_MINUTES = 5;

    /**
     * Non-final from here down; the values shown are only the starting values each field holds
     * before any reassignment.
     */
    public static int HEADERSPACE_RIGHT = 20;
    public static int HEADERSPACE_LEFT = 20;
    public static float MAIN_CIRCLE_CENTER_X = 240;
    public static float MAIN_CIRCLE_CENTER_Y = 228;
    public static float MAIN_CIRCLE_CENTER_Y_STAT = 300;
    public static float MAIN_CIRCLE_RADIUS = 184;
    public static float MAIN_CIRCLE_STROKE = 5.0f;
    public static float MAIN_CIRCLE_STROKE_SHADOW = 8.0f;
    public static float INNER_CIRCLE_REGION_RADIUS = 120;
    public static float OUTER_CIRCLE_REGION_RADIUS = 240;
    public static float ALARM_SETTER_CENTER_X = 100;
    public static float ALARM_SETTER_CENTER_Y = 345;
    public static float ALARM_SETTER_RADIUS_BIG = 25;
    public static float ALARM_SETTER_RADIUS_SMALL = 20;
}
