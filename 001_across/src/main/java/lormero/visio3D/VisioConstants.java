/*
 * Holds shared constants for the visualisation. These are communication colour codes, object kind
 * names, texture names, and numbers used when turning motion into steering and wheel rotation.
 */
package lormero.visio3D;

public interface VisioConstants {

    public static final byte COMMUNICATION_COLOR_RED = 1;
    public static final byte COMMUNICATION_COLOR_GREEN = 2;
    public static final byte COMMUNICATION_COLOR_BLUE = 3;
    public static final byte COMMUNICATION_COLOR_VIOLET = 4;
    public static final byte COMMUNICATION_COLOR_YELLOW = 5;
    public static final byte COMMUNICATION_COLOR_CYAN = 6;
    public static final byte COMMUNICATION_COLOR_ORANGE = 7;
    public static final byte COMMUNICATION_COLOR_SLATE_GRAY = 8;
    public static final byte COMMUNICATION_COLOR_BROWN = 9;
    public static final byte COMMUNICATION_COLOR_NAVAJO_WHITE = 10;

    /**
     * Codes run from 1 to 10 in array order, so index 0 holds RED (1) and index 9 holds
     * NAVAJO_WHITE (10).
     */
    public static final byte[] COM_COLORS = {
        COMMUNICATION_COLOR_RED,
        COMMUNICATION_COLOR_GREEN,
        COMMUNICATION_COLOR_BLUE,
        COMMUNICATION_COLOR_VIOLET,
        COMMUNICATION_COLOR_YELLOW,
        COMMUNICATION_COLOR_CYAN,
        COMMUNICATION_COLOR_ORANGE,
        COMMUNICATION_COLOR_SLATE_GRAY,
        COMMUNICATION_COLOR_BROWN,
        COMMUNICATION_COLOR_NAVAJO_WHITE
    };

    /**
     * Object kinds are named by plain strings.
     */
    public static final String OBJECT_CAR = "CAR";
    public static final String OBJECT_PORT = "PORT";

    // textures for cars
    public static final String CAR_TEXTURE1 = "TEXTURE_CAR_KABINA_PINK";
    public static final String CAR_TEXTURE2 = "TEXTURE_CAR_KABINA_YELLOW";
    public static final String CAR_TEXTURE3 = "TEXTURE_CAR_KABINA_ORANGE";

    public static final String CAR_TEXTURE4 = "TEXTURE_CAR_KABINA_GREEN";
    public static final String CAR_TEXTURE5 = "TEXTURE_CAR_KABINA_BLUE";
    public static final String CAR_TEXTURE6 = "TEXTURE_CAR_KABINA_BLACK";

    // textures for ports
    public static final String PORT_TEXTURE1 = "TEXTURE_PORT_STRECHA_BLUE";
    public static final String PORT_TEXTURE2 = "TEXTURE_PORT_STRECHA_RED";

    /**
     * CarPosition2D.computeStearing multiplies the bearing difference by this value before
     * clamping it to plus or minus PI/4. A difference of 0.2 rad gives 0.4.
     */
    public static final double STEARING_MULTIPLE = 2; // how steep are turning wheels

    /**
     * CarPosition2D maps this distance to 256 wheel-angle steps, so moving 20 units is one full
     * turn. Moving 5 units adds 64.
     */
    public static final double CAR_WHEEL_CIRCUMF = 20.0;

}
