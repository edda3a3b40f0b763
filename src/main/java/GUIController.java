import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * JavaFX controller that draws the rail grid on one canvas and turns clicks into a config choice,
 * then into origin and destination station pairs.
 */
public class GUIController implements GameConstants {

    @FXML
    private Canvas canvas;

    private ObjectManager objectManager;
    private List<List<Messenger>> rails;
    private List<Train> trains;
    private List<Station> stations;
    /**
     * Has the same shape as rails, with row = rail and column = position. Each slot holds the
     * train drawn there, or null; setRails builds it.
     */
    private List<List<Train>> trainLocation = new ArrayList<>();
    /**
     * Object each train was drawn on at its last update, redrawn to erase the train once it moves
     * on.
     */
    private HashMap<Train, Messenger> trainPrevLocObject = new HashMap<>();
    /**
     * Grid [x, y] of each train's last drawn cell; [-1, -1] means the train has not been drawn
     * yet.
     */
    private HashMap<Train, List<Integer>> trainPrevLocCoords = new HashMap<>();
    /**
     * Filled once, in rail order, during the first full draw. A position in this list is used as
     * an index into stations, so both must list stations in the same order.
     */
    private List<Rectangle> stationCoords = new ArrayList<>();
    /**
     * [0] is the chosen origin and [1] the destination, as indexes into stations; -1 means none
     * chosen.
     */
    private int[] stationIDs = {-1, -1};
    /**
     * Kept in drawing order, so position + 1 equals the config number shown on the button.
     */
    private List<Rectangle> buttonCoords = new ArrayList<>();
    private boolean isBegginingOfGame = true;
    private boolean choosingStations = false;

    // the main part of the canvas - OBJECT THAT MAKES DRAWS ON CANVAS (pencil)
    private GraphicsContext gc;

    // list of all the images used in the game
    /**
     * All images load from the classpath root when the controller is constructed, before
     * initialize runs.
     */
    private final Image trainLeft = new Image(getClass().getResourceAsStream("/train_left.png"));
    private final Image trainRight = new Image(getClass().getResourceAsStream("/train_right.png"));

    private final Image track_active = new Image(
            getClass().getResourceAsStream("/track_active.png"));
    private final Image track_inactive = new Image(
            getClass().getResourceAsStream("/track_inactive.png"));

    private final Image station_active = new Image(
            getClass().getResourceAsStream("/station_active.png"));
    private final Image station_inactive = new Image(
            getClass().getResourceAsStream("/station_inactive.png"));
    private final Image selectedStation = new Image(
            getClass().getResourceAsStream("/station_selected.png"));

    private final Image lightActive = new Image(
            getClass().getResourceAsStream("/light_active.png"));
    private final Image lightInactive = new Image(
            getClass().getResourceAsStream("/light_inactive.png"));

    private final Image switchTopPrimary = new Image(
            getClass().getResourceAsStream("/switch_top_primary.png"));
    private final Image switchTopSecondary = new Image(
            getClass().getResourceAsStream("/switch_top_secondary.png"));
    private final Image switchTopOther = new Image(
            getClass().getResourceAsStream("/switch_top_other.png"));

    private final Image switchBottomPrimary = new Image(
            getClass().getResourceAsStream("/switch_bottom_primary.png"));
    private final Image switchBottomSecondary = new Image(
            getClass().getResourceAsStream("/switch_bottom_secondary.png"));
    private final Image switchBottomOther = new Image(
            getClass().getResourceAsStream("/switch_bottom_other.png"));

    private final Image bufferedStopLeft = new Image(
            getClass().getResourceAsStream("/buffered_stop_left.png"));
    private final Image bufferedStopRight = new Image(
            getClass().getResourceAsStream("/buffered_stop_right.png"));

    private final Image trainGrass = new Image(getClass().getResourceAsStream("/grass_train.png"));
    private final Image[] randomGrassImages = {new Image(getClass().getResourceAsStream("/grass_1.png")),
            new Image(getClass().getResourceAsStream("/grass_2.png")),
            new Image(getClass().getResourceAsStream("/grass_3.png")),
            new Image(getClass().getResourceAsStream("/grass_4.png"))};



    /*
     * Object initialize function that is called by the FXML loader once the FXML fields have been injected.
     */
    @FXML
    void initialize(){
        // sets width and height of canvas
        canvas.setHeight(windowHeight);
        canvas.setWidth(windowWidth);

        // initializes the GraphicsContext
        gc = canvas.getGraphicsContext2D();

        // drawIntro paints through gc, so gc must be set first.
        drawIntro();
    }

    /*
     * Setter methods that allow the ObjectManager to set the rails, trains, stations and objectManager variables.
     */
    void setObjectManager(ObjectManager objectManager) {
        this.objectManager = objectManager;
    }

    /**
     * Must be called before any drawing, because drawComponent indexes trainLocation by the rail
     * grid. Each call appends one row per rail.
     */
    void setRails(List<List<Messenger>> rails) {
        this.rails = rails;

        // create trainLocation two dimensional list with null all over to denote that no trains have been created
        for(List<Messenger> rail : rails) {
            List<Train> list = new ArrayList<>();

            // add null to all slots in the list
            for(Messenger coord : rail) {
                list.add(null);
            }
            trainLocation.add(list);
        }
    }

    void setTrains(List<Train> trains) {
        this.trains = trains;
    }

    void setStations(List<Station> stations) {
        this.stations = stations;
    }

    private void drawEntireGame() {
        // draw all the grass in the background
        int x, y;
        x = y = 0;
        // Grass steps objectWidth in both axes: 1280/40 = 32 columns by 720/40 = 18 rows, with a
        // new random pick on every full redraw.
        for(int setX = 0; setX < windowWidth; setX += objectWidth) {
            for(int setY = 0; setY < windowHeight; setY += objectWidth) {
                // get random number from 0 to 3 to get the correct grass image
                int random = (int) (Math.random() * 4);

                gc.drawImage(randomGrassImages[random],setX, setY);
            }
        }

        // draw all the rails on the canvas
        x = y = 0;
        for(List<Messenger> rail : rails) {
            for(Messenger object : rail) {
                drawComponent(object, x, y);
                if(isBegginingOfGame && (object instanceof Station)) {
                    // Rail rows sit two canvas rows apart; e.g. rail 2, position 3 gives x = 40 +
                    // 3*40 = 160, y = 40 + 2*80 = 200.
                    stationCoords.add(new Rectangle(widthOffset + x * objectWidth, heightOffset + y * objectWidth * 2,
                            objectWidth, objectWidth));
                }
                x++;
            }
            y++;
            x = 0;
        }

        // Drawn after the grass so the box stays on top.
        drawErrorBox();
    }

    /*
     * Draw the trains, stations, tracks, etc.
     * x and y are rail grid positions; each rail row takes two rows of the canvas.
     */
    private void drawComponent(Messenger object, double x, double y) {
        // Grid (3, 2) maps to pixels (160, 200); x and y must lie inside the rails shape, since
        // they also index trainLocation.
        double imageX = widthOffset + x * objectWidth,
                imageY = heightOffset + y * objectWidth * 2;

        // used to check for a train on the current station
        boolean hasTrain = false;

        // check for a train present on this object
        if((object instanceof Train) || (trainLocation.get((int) y).get((int) x) != null))
            hasTrain = true;

        /*
         * Check to see the type of component drawn and then the type of state (active, inactive, etc.).
         */

        // tracks
        if(object instanceof Track) {
            // Grass goes under every piece so a train image left in this cell is painted over.
            gc.drawImage(trainGrass, imageX, imageY);

            // check for reserved/unrserved state and draw currect image based on this
            if(object.active())
                gc.drawImage(track_active, imageX, imageY);
            else
                gc.drawImage(track_inactive, imageX, imageY);

        // lights
        } else if(object instanceof Light) {
            gc.drawImage(trainGrass, imageX, imageY);
            gc.drawImage(track_inactive, imageX, imageY);

            // check for active/inactive state and draw currect image based on this
            if(object.active())
                gc.drawImage(lightActive, imageX, imageY);
            else
                gc.drawImage(lightInactive, imageX, imageY);

        // buffered stops
        } else if(object instanceof BufferedStop) {
            gc.drawImage(trainGrass, imageX, imageY);

            if(((BufferedStop) object).getOrientation())
                gc.drawImage(bufferedStopRight, imageX, imageY);
            else
                gc.drawImage(bufferedStopLeft, imageX, imageY);

        // stations
        } else if(object instanceof Station) {
            gc.drawImage(trainGrass, imageX, imageY);

            boolean isSelected = false;
            // Only the origin is highlighted; while it is selected it replaces the active or
            // inactive image.
            if(stationIDs[0] != -1 && stations.get(stationIDs[0]) == object) {
                gc.drawImage(selectedStation, imageX, imageY);
                isSelected = true;
            }

            // check for reserved/unrserved state and draw currect image based on this
            if(!isSelected) {
                if(object.active())
                    gc.drawImage(station_active, imageX, imageY);
                else
                    gc.drawImage(station_inactive, imageX, imageY);
            }

            gc.setFill(Color.color(0.9, 0.9, 1));
            gc.setFont(Font.font("arial", FontWeight.EXTRA_BOLD, FontPosture.REGULAR, 11));
            // 28 centres one-digit ids; ids of 10 or more start 3 px further left.
            int xOffset = 28;

            /*
             * If the station id is greater or equal to 10, move the text's x position by -3 which puts
             * the text in the center of the station.
             */
            if(((Station) object).getStationID() >= 10)
                xOffset = 25;

            gc.fillText(((Station) object).getStationID() + "",
                    imageX + xOffset, imageY + 20);


        // switches
        } else if(object instanceof Switch) {
            gc.drawImage(trainGrass, imageX, imageY);

            // checks to see whether the switch is at the 0 or 1-th index of it's neighbor array
            boolean isTop = false;
            // Position 0 uses the top images. Bottom images are drawn 20 px higher than the cell.
            if(((Switch) object).getSwitchPosition() == 0)
                isTop = true;

            // check for active and divert (Secondary or Other) state and draw the correct image based on this
            if(object.active()) {
                if(isTop)
                    gc.drawImage(switchTopPrimary, imageX, imageY);
                else
                    gc.drawImage(switchBottomPrimary, imageX, imageY - 20);
            }
            else {
                if(((Switch) object).isOther()) {
                    if (isTop)
                        gc.drawImage(switchTopOther, imageX, imageY);
                    else
                        gc.drawImage(switchBottomOther, imageX, imageY - 20);
                } else {
                    if (isTop)
                        gc.drawImage(switchTopSecondary, imageX, imageY);
                    else
                        gc.drawImage(switchBottomSecondary, imageX, imageY - 20);
                }
            }
        }

        /*
         * Actually draw the trains if present (not drawn while the train is on a station)
         */
        if(hasTrain) {
            Train train;
            if(object instanceof  Train) {
                train = (Train) object;

            } else {
                train = trainLocation.get((int) y).get((int) x);
            }

            // A train standing on a station is not drawn; the station image shows instead.
            if(!(train.currentLoc instanceof Station)) {

                // determine the direction of the train
                if(train.getDirection())
                    gc.drawImage(trainRight, imageX, imageY);
                else {
                    gc.drawImage(trainLeft, imageX, imageY);
                }

                // check for if the train is on a light then redraw that light
                if(object instanceof Light || train.currentLoc instanceof Light) {
                    if ((object instanceof Light ? object : train.currentLoc).active())
                        gc.drawImage(lightActive, imageX, imageY);
                    else
                        gc.drawImage(lightInactive, imageX, imageY);
                }
            }
        }
    }

    /*
     * Updates one object on the GUI.
     */
    synchronized void updateObject(Messenger updatedObject) {
        // gc is null until initialize runs; updates before then are dropped.
        if(gc != null) {
            int x, y;
            x = y = 0;
            int trainX, trainY;
            trainX = trainY = 0;

            Messenger trainCurrentLoc = updatedObject;
            // A train is located by the object it stands on, not by itself.
            if(updatedObject instanceof Train)
                trainCurrentLoc = ((Train) updatedObject).currentLoc;

            for(List<Messenger> rail : rails) {
                for(Messenger object : rail) {
                    // if trying to draw all the trains, get their current location and save it
                    if(updatedObject instanceof Train) {
                        if(trainCurrentLoc == object) {
                            trainX = x;
                            trainY = y;
                            // break leaves only the inner loop; later rails are still scanned. If
                            // no rail holds the location, trainX and trainY stay 0.
                            break;
                        }

                    // otherwise, regular draw
                    } else if(updatedObject == object) {
                        drawComponent(updatedObject, x, y);
                        break;
                    }
                    x++;
                }
                y++;
                x = 0;
            }

            /*
             * Draw the train in it's new position and erase the train object where it used to be.
             */
            if(updatedObject instanceof Train) {
                // draw the train on it's new location
                drawComponent(updatedObject, trainX, trainY);

                // add the train to the trainLocation to keep track of it's location
                trainLocation.get(trainY).set(trainX, (Train) updatedObject);

                // get the train index using the trains list in the current object manager (updates only one at a time)
                int trainIndex = 0;
                for(Train train : trains) {
                    // break from the loop once I find the train that made the call
                    if(updatedObject == train)
                        break;

                    trainIndex++;
                }

                // erase the trains position last iteration and redraw the object it was on if need be
                if(trainPrevLocCoords.get(updatedObject).get(0) != -1) {
                    int prevX = trainPrevLocCoords.get(updatedObject).get(0),
                            prevY = trainPrevLocCoords.get(updatedObject).get(1);

                    trainLocation.get(prevY).set(prevX, null);
                    drawComponent(trainPrevLocObject.get(updatedObject), prevX, prevY);
                }

                // updates the previous location
                setTrainPrevLocCoords((Train) updatedObject, trainX, trainY);
                setTrainPrevLocObject((Train) updatedObject, ((Train) updatedObject).currentLoc);

                // delete all of the references to the train if the train calls it's object manager to shutdown
                if(updatedObject.shutdown)
                    deleteAllReferencesToTrain((Train) updatedObject);
            }
        }
    }

    /*
     * Updates the previous train location coordinates for use in the updateObject function.
     */
    synchronized void setTrainPrevLocCoords(Train train, int x, int y) {
        // Stored as [x, y]; get(0) is x and get(1) is y.
        List<Integer> coords = new ArrayList<>();

        coords.add(x);
        coords.add(y);

        if(!trainPrevLocCoords.containsKey(train))
            trainPrevLocCoords.put(train, coords);
        else
            trainPrevLocCoords.replace(train, coords);
    }

    /*
     * Updates the previous train object for use in the updateObject function.
     */
    synchronized void setTrainPrevLocObject(Train train, Messenger object) {
        if(!trainPrevLocObject.containsKey(train))
            trainPrevLocObject.put(train, object);
        else
            trainPrevLocObject.replace(train, object);
    }

    /*
     * Checks to see where the user clicked in relation to the canvas, configs, and stations.
     */
    public void onPlayerClick(MouseEvent event) {
        int counter = 0;

        /*
         * Used to create the different configs that the user can click in the beginning after the intro screen is
         * displayed.
         */
        if(isBegginingOfGame) {
            for(Rectangle button : buttonCoords) {
                // Incremented before the test, so the first button passes config 1.
                counter++;

                // if the object was clicked, create config based on button number (counter)
                if(button.intersects(event.getX(), event.getY(), 1, 1)) {

                    // create the objects based on the config number passed in
                    try {
                        objectManager.createObjects(counter);
                    } catch (IOException e) {
                        // A failed config load only prints its stack trace when
                        // PRINT_THREAD_NOTICE is set, and leaves the intro up.
                        if(PRINT_THREAD_NOTICE) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // wait a 100 ms so that enough of the objects are initialized
                    try {
                        // Runs on the click handler's thread, so the window does not respond for
                        // this time.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if(PRINT_THREAD_NOTICE) {
                            e.printStackTrace();
                        }
                    }

                    // draw the entire image once the objects have been created
                    drawEntireGame();

                    // delete the original buttons and start all the objects
                    isBegginingOfGame = false;
                    objectManager.startObjects();

                    break;
                }
            }
            // The station loop reuses counter as a 0-based index into stationCoords and stations.
            counter = 0;
        }

        /*
         * After creating the objects the user will have to choose the origin and destination on the station they
         * want to create their train on.
         */
        for(Rectangle station : stationCoords) {
            if(station.intersects(event.getX(), event.getY(), 1, 1)) {
                // delete the error messages
                drawErrorBox();

                if(!choosingStations) {
                    // after front end station thingy ask for origin and destination station pairs
                    choosingStations = true;

                    stationIDs[0] = counter;
                    // Turns pixels back into grid: y (200 - 40) / 40 / 2 = rail 2.
                    drawComponent(stations.get(counter), (station.getX() - widthOffset) / objectWidth,
                            (station.getY() - heightOffset) / objectWidth / 2);

                } else {
                    choosingStations = false;
                    stationIDs[1] = counter;

                    int station0 = stationIDs[0],
                            station1 = stationIDs[1];
                    // Cleared before the redraw so the origin loses its highlight.
                    stationIDs[0] = -1;
                    stationIDs[1] = -1;

                    Rectangle stationRect = stationCoords.get(station0);
                    int stationX = (int) (stationRect.getX() - widthOffset) / objectWidth,
                            stationY = (int) (stationRect.getY() - heightOffset) / objectWidth / 2;
                    drawComponent(stations.get(station0),
                            stationX, stationY);

                    // A same-station pair only shows an error; no train is created.
                    if(station0 == station1) {
                        System.err.println("  ERROR: Origin and destination are the same!");

                        drawErrorMessage(errorSameStation);

                        // create a new thread of TrainCreator and start the thread
                    } else {
                        // Created on its own thread so the click handler does not wait on train
                        // creation.
                        TrainCreator trainCreator = new TrainCreator(station0, station1, stationX, stationY);

                        Thread trainCreatorThread = new Thread(trainCreator);
                        trainCreatorThread.start();
                    }
                }

                // A click selects at most one station.
                break;
            }
            counter++;
        }
    }

    /*
     * Draw the original game page before the user creates their ownn custom rail config.
     */
    private void drawIntro() {
        // paint the entire board black
        gc.setFill(Color.BLACK);
        gc.fillRect(0,0, windowWidth, windowHeight);

        // write the welcome to smart rail text on board
        gc.setFill(Color.WHEAT);
        gc.setFont(Font.font("arial", FontWeight.EXTRA_BOLD, FontPosture.REGULAR, 70));
        gc.fillText("Welcome to Smart-Rail!",  240, 260);

        // draw all the button
        int startX = windowWidth / 2 - buttonWidth - buttonWidth / 2 - spaceBetweenButtons,
                startY = windowHeight / 2 - buttonHeight / 2;

        // Row i, column j gives config j + 1 + 3i: 1 to 3 on top, 4 to 6 below. With 1280x720 the
        // buttons sit at x 380, 560 and 740, y 320 and 420.
        for(int i = 0; i < 2; i++) {
            for(int j = 0; j < 3; j++) {
                drawButton(startX + j * buttonWidth + j * spaceBetweenButtons,
                        startY + i * 100, j + 1 + (i * 3));
            }
        }
    }

    /*
     * Draw one button used on the original game page.
     */
    private void drawButton(int x, int y, int buttonID) {
        // fill the next button (Rectangle)
        gc.setFill(Color.GRAY);
        buttonCoords.add(new Rectangle(x, y, buttonWidth, buttonHeight));
        gc.fillRoundRect(x, y, buttonWidth, buttonHeight, 10, 10);

        // print the current number of the button that was drawn
        gc.setFill(Color.BLACK);
        gc.setFont(Font.font("arial", FontWeight.EXTRA_BOLD, FontPosture.REGULAR, 30));
        // Text starts at x + 80 - 40 - 20 = x + 20, y + 50.
        gc.fillText("Config " + buttonID, x + buttonWidth / 2 - buttonHeight / 2 - 20,
                y + buttonHeight / 2 + 10);
    }

    /*
     * Callled by Train Runnables when they shutdown. This makes sure that all of the references to the train
     * or object it was just updated on are removed and that there are no errors thrown.
     */
    synchronized void deleteAllReferencesToTrain(Train train) {
        // iterate through all the trains to find the train
        boolean foundTrain = false;
        int trainIndex = 0;

        // Matched by identity, not equals.
        for(Train trainToDelete : trains) {
            if(train == trainToDelete) {
                foundTrain = true;
                break;
            }
            trainIndex++;
        }

        // delete all references in lists for the train
        if(foundTrain) {
            // delete the train key values once to avoid key errors
            if(trainPrevLocObject.containsKey(train))
                trainPrevLocObject.remove(train);

            if(trainPrevLocCoords.containsKey(train))
                trainPrevLocCoords.remove(train);

            trains.remove(train);
        }

        // Runs whether or not the train was found. The object the train stood on is deactivated
        // and redrawn.
        train.currentLoc.deactivate();
        train.currentLoc.updated();
    }

    /*
     * Draw the error box that is used to show error messages on the canvas.
     */
    private void drawErrorBox() {

        // fill rectangle to make outline
        gc.setFill(Color.color(0.3, 0.4, 0.3));
        // Outer box spans x 320 to 960, y 660 to 700; the inner fill is inset by 3 px on every
        // side.
        gc.fillRoundRect(errorStartX, errorStartY, errorWidth, errorHeight, 10, 10);

        // fill next rectangle to make it seem like small outline
        gc.setFill(Color.color(0.7, 0.8, 0.7));
        gc.fillRoundRect(errorStartX + insideOffset, errorStartY + insideOffset, errorWidth - insideOffset * 2,
                errorHeight - insideOffset * 2, 10, 10);

        // Error Messages title
        gc.setFill(Color.color(0.3, 0.4, 0.3));
        gc.setFont(Font.font("arial", FontWeight.EXTRA_BOLD, FontPosture.REGULAR, 10));
        gc.fillText("Error Messages", errorStartX + insideOffset + 3, errorStartY + 5 + 7);
    }

    /*
     * Print an error message to the error box on the canvas.
     */
    void drawErrorMessage(String errorMessage) {
        // remove the last error message
        drawErrorBox();

        gc.setFill(Color.color(0.1, 0.1, 0.1));
        gc.setFont(Font.font("arial", FontWeight.EXTRA_BOLD, FontPosture.REGULAR, 14));

        // Only these two messages are drawn; any other string just clears the box. Each message
        // has its own x offset so it sits near the centre.
        if(errorMessage.equals(errorCannotReachStation)) {
            gc.fillText(errorMessage, errorStartX +  60, errorStartY + 27);

        }
        if(errorMessage.equals(errorSameStation)) {
            gc.fillText(errorMessage, errorStartX +  135, errorStartY + 27);
        }
    }

    /*
     * Class used to create trains using the GUI. It runs in its own thread so the click handler does not
     * wait on the ObjectManager while the train is created and started.
     */
    private class TrainCreator implements Runnable {
        /**
         * Origin and destination are indexes into stations; stationX and stationY are the origin's
         * grid cell.
         */
        int station0ID;
        int station1ID;

        int stationX;
        int stationY;

        TrainCreator(int station0ID, int station1ID, int stationX, int stationY) {
            this.station0ID = station0ID;
            this.station1ID = station1ID;

            this.stationX = stationX;
            this.stationY = stationY;
        }

        /*
         * The code that is ran in the thread.
         */
        @Override
        public void run() {
            if(PRINT_THREAD_NOTICE)
                System.out.println("  " + this.hashCode() + " : started (from the same thread)!");

            // Use "synchronized" so only one of these methods are running at once.
            synchronized (trains) {
                // configure the train's path
                Train train = objectManager.createTrain(station0ID, station1ID);

                // link the trainPrevLocObject/Coords
                setTrainPrevLocObject(train, stations.get(station0ID));
                // -1 tells the first updateObject call there is no earlier cell to erase.
                setTrainPrevLocCoords(train, -1, -1);

                // after configuring everything, I launch the Train Object
                objectManager.startTrain(train);
            }

            if(PRINT_THREAD_NOTICE)
                System.out.println("  " + this.hashCode() + " : stopped (from the same thread)!");
        }
    }
}
