/*
 * Will be user to hold all of the constants in the game, including refresh periods, image offsets, etc.
 */
 interface GameConstants {
    // refresh timers for the objects in ms
    /**
     * Refresh periods in ms, used as each thread's sleep between checks.
     */
    long STATION_REFRESH = 45;
    long TRAIN_REFRESH = 90;
     long TRACK_REFRESH = 22;
     long LIGHT_REFRESH = 22;
     long SWITCH_REFRESH = 22;

     // printBooleans
    boolean PRINT_OBJECTS = false;
     boolean PRINT_GUI = false;
     boolean PRINT_THREAD_NOTICE = false;

    // width and height of objects in pixels
    int objectWidth = 40;

    // offset of objects in pixels used for rails
    int widthOffset = 40;
    /**
     * Vertical spacing is objectWidth * 2, so rail rows are 80 px apart.
     */
    int heightOffset = 40;

    // dimensions of window in pixels
    int windowWidth = 1280;
    int windowHeight = 720;

    // button constants for the first screen of the game
    int buttonWidth = 160;
    int buttonHeight = 80;
    int spaceBetweenButtons = 20;

    // max length of rail
    int maxRailLength = 30;

    // max number of rails
    int maxNumRails = 8;

    // error box constants
    /**
     * Gives errorStartX = 640 - 320 = 320 and errorStartY = 720 - 60 = 660.
     */
    double errorWidth = 640,
    errorHeight = 40,
    errorStartX = windowWidth / 2 - errorWidth / 2,
    errorStartY = windowHeight - 60;

    double insideOffset = 3;

    // titles for the messages to put in the error box
    String errorSameStation = "The origin and destination station cannot be the same!";
    String errorCannotReachStation = "The train cannot reach the destination station from the selected origin " +
            "station!";

    // object letter identifications
    String STATION = "S",
            TRACK = "=",
            LIGHT = "l",
            SWITCH = "s",
            BUFFEREDSTOP = "b",
            NONEIGHBOR = "n";
}
