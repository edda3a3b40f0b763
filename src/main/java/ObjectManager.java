/*
 * Builds the simulated rail network from a configuration, keeps every object in a list by kind,
 * links each object to its neighbours and runs most of them on their own threads. createObjects
 * turns each configuration row into a rail of Messengers, passes the lists to the GUI controller
 * and then calls assignNeighbors, so it must finish before startObjects. Trains created later copy
 * their origin station's neighbours and ask that station to reserve a route. A return train is
 * created and started at once when an outbound train reaches its destination. Drawing requests go
 * through Platform.runLater so the GUI controller is updated on the JavaFX application thread.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;

/**
 * Controls and manages all of the objects contained in the simulation.
 */
class ObjectManager implements GameConstants {
    /**
     * The two switch positions: the first switch seen with an ID takes TOP and its partner takes
     * BOTTOM.
     */
    private final int TOP = 0, BOTTOM = 1;

    private final List<Train> trains;
    private final List<Station> stations;
    private final List<Light> lights;
    private final List<Switch> switches;
    private final List<Track> tracks;
    private final List<BufferedStop> bufferedStops;
    /**
     * Each inner list is one configuration row in order; neighbour links come only from list
     * positions, so separate rails meet only through paired switches.
     */
    private final List<List<Messenger>> rails;
    /**
     * Used as the monitor in Station.assignRoute; an enum constant is a single shared instance, so
     * route reservations are serialized.
     */
    final Messenger.State reservationLock;
    private final GUIController guiController;

    /** Creates an ObjectManager */
    ObjectManager() {
        this.trains = new LinkedList<>();
        this.rails = new LinkedList<>();
        this.stations = new LinkedList<>();
        this.lights = new LinkedList<>();
        this.switches = new LinkedList<>();
        this.tracks = new LinkedList<>();
        this.bufferedStops = new LinkedList<>();
        this.guiController = new GUIController();
        guiController.setObjectManager(this);
        reservationLock = Messenger.State.Primary;
    }

    /** Assigns all of the objects with their surrounding objects. */
    private void assignNeighbors() {
        Messenger[] neighbors = new Messenger[2];
        for (List<Messenger> rail : rails) {
            for (int i = 0; i < rail.size(); i++) {
                try {
                    // At the ends of a rail one of these get calls throws and the catch builds the
                    // edge array instead; for a three-object rail, index 0 gets {null, rail[1]}
                    // and index 2 gets {rail[1], null}.
                    neighbors[0] = rail.get(i - 1);
                    neighbors[1] = rail.get(i + 1);
                    rail.get(i).setNeighbors(neighbors);
                } catch (IndexOutOfBoundsException e) {
                    if (i - 1 < 0) {
                        rail.get(i).setNeighbors(new Messenger[] {null, rail.get(i + 1)});
                    } else {
                        rail.get(i).setNeighbors(new Messenger[] {rail.get(i - 1), null});
                    }
                }
            }
        }
        /* For every instantiated Train, create your neighbor array of pointers. */
        for (Train train : trains) {
            // Each train takes the neighbour array of the station it starts at.
            train.setNeighbors(train.origin.getNeighbors());
        }
    }

    /** Creates the objects in the simulation. */
    void createObjects(int configID) throws IOException {
        ConfigScanner configScanner = new ConfigScanner();
        List<List<String>> objectLists = configScanner.getObjectLists(configID);
        /* Grab each line from the config and assign all traits. */
        for (List<String> objectList : objectLists) {
            List<Messenger> rail = new ArrayList<>();
            for (int objectIndex = 0; objectIndex < objectList.size(); objectIndex++) {
                String object = objectList.get(objectIndex);
                // Token mapping: "S" station, "=" track, "l" light, "b" buffered stop, and any
                // other token is read as an integer switch ID.
                if (object.equals("S")) {
                    // Station IDs are 1-based and counted across all rails, so the first "S" in
                    // the file gets ID 1.
                    stations.add(new Station(this, stations.size() + 1));
                    rail.add(stations.get(stations.size() - 1));
                    continue;
                } if (object.equals("=")) {
                    tracks.add(new Track(this));
                    rail.add(tracks.get(tracks.size() - 1));
                    continue;
                } if (object.equals("l")) {
                    lights.add(new Light(this));
                    rail.add(lights.get(lights.size() - 1));
                    continue;
                } if (!object.equals("b")) {
                    // A token that is none of the letters and not an integer throws
                    // NumberFormatException and aborts createObjects.
                    int switchID = Integer.parseInt(object);
                    boolean foundSwitch = false;
                    // Example: "3" on one row creates a TOP switch with ID 3; a later "3" finds
                    // it, creates a BOTTOM switch and links the two both ways. The search stops at
                    // the first match.
                    for (Switch trainSwitch : switches) {
                        //A second switch with an already known ID takes the other position
                        //and is paired with the first one.
                        if (trainSwitch.getSwitchID() == switchID) {
                            foundSwitch = true;
                            switches.add(new Switch(this,
                                (trainSwitch.getSwitchPosition() == TOP) ? BOTTOM : TOP, switchID));
                            trainSwitch.setPairedSwitch(switches.get(switches.size() - 1));
                            switches.get(switches.size() - 1).setPairedSwitch(trainSwitch);
                            break;
                        }
                    }
                    if (!foundSwitch) {
                        switches.add(new Switch(this, TOP, switchID));
                    }
                    // In either branch the newest switch is the one just created for this token.
                    rail.add(switches.get(switches.size() - 1));
                } else {
                    // A buffered stop at the start of a row gets orientation false, one at any
                    // later position gets true.
                    boolean orientation = (objectIndex != 0);
                    bufferedStops.add(new BufferedStop(this, orientation));
                    rail.add(bufferedStops.get(bufferedStops.size() - 1));
                }
            }
            rails.add(rail);
        }
        guiController.setRails(rails);
        guiController.setTrains(trains);
        guiController.setStations(stations);
        // Runs only after every rail is complete, since neighbours are read from the finished
        // lists.
        assignNeighbors();
    }

    /** Handles creating trains.
     * @return The train created, which may already be deleted when routing failed. */
    Train createTrain(int stationIndex, int destinationIndex) {
        Train t = new Train(this);
        // The train joins the list before routing; if routing fails, Station.proccessResponse
        // removes it again through deleteAllReferences. It is not started here: the caller must
        // call startTrain.
        trains.add(t);
        stations.get(stationIndex).addTrain(
            t.setOrigin(stations.get(stationIndex)).setDestination(stations.get(destinationIndex)).setReturning(false));
        t.setNeighbors(t.origin.getNeighbors());
        // Blocks on the shared reservation lock while the route is requested; success activates
        // the train.
        stations.get(stationIndex).assignRoute(t, stations.get(destinationIndex));
        return t;
    }

    /** Handles creating turn around trains. */
    void createReturnTrain(Station station, Station destination) {
        // Locking the trains list serializes return-train creation, which is called from arriving
        // trains' threads.
        synchronized (trains) {
            Train t = new Train(this);
            trains.add(t);
            station.addTrain(
                t.setOrigin(station)
                .setDestination(destination)
                .setReturning(true));
            t.setNeighbors(t.origin.getNeighbors());
            station.assignRoute(t, destination);
            guiController.setTrainPrevLocObject(t, station);
            guiController.setTrainPrevLocCoords(t, -1, -1);
            // Unlike createTrain, a return train is started immediately.
            startTrain(t);
        }
    }

    /** Starts the train. */
    void startTrain(Train train) {
        // Each train runs on its own thread.
        new Thread(train).start();        
    }

    /** Provides the GUIController */
    GUIController getGuiController() {
        return guiController;
    }

    /** Starts all of the objects. */
    void startObjects() {
        // Stations, tracks, trains, lights and switches each get a thread in that order; buffered
        // stops get none.
        for (Station station : stations) {
            new Thread(station).start();
        }
        for (Track track : tracks) {
            new Thread(track).start();
        }
        for (Train train : trains) {
            startTrain(train);
        }
        for (Light light : lights) {
            new Thread(light).start();
        }
        for (Switch trainSwitch : switches) {
            new Thread(trainSwitch).start();
        }
    }

    /** Passes an object that needs updating on to the GUI, drawn on the JavaFX application thread.
     * @param object The object that needs updating. */
    synchronized void needsUpdating(Messenger object) {
        // The lock covers only scheduling; the update itself runs later on the JavaFX application
        // thread.
        Platform.runLater(() -> guiController.updateObject(object));
    }

    @Override
    /** Draws the objects in the simulation. */
    public synchronized String toString() {
        // Each object on each rail prints as "!train!" if any train's currentLoc is that object,
        // otherwise as its own string; rows end with a newline. Example: a row S = S with a train
        // at the first station gives "!train!" followed by the track and second station strings.
        boolean foundTrain = false;
        String finalString = "";
        for (List<Messenger> rail : rails) {
            for (Messenger object : rail) {
                for (Train train : trains) {
                    if (train.currentLoc == object) {
                        foundTrain = true;
                        break;
                    }
                }
                if (foundTrain) {
                    finalString += "!train!";
                    foundTrain = false;
                } else {
                    finalString += object.toString();
                }
            }
            finalString += "\n";
        }
        return finalString;
    }

    void deleteAllReferencesToTrain(Train train) {
        // Removes the train from the GUI before dropping it from the train list.
        guiController.deleteAllReferencesToTrain(train);
        trains.remove(train);
    }
    
    void drawErrorMessage(String errorMessage) {
        Platform.runLater(() -> guiController.drawErrorMessage(errorMessage));
    }
}
