/*
 * Marks the ends of a route: a station reserves a route from itself and is the only place a route
 * can succeed. assignRoute retries a request on itself, then forwards it on the caller's thread;
 * each reservable object passes it along until the destination station confirms, and the answer
 * flows back through the origin chain. Back at the origin, success activates the pending train and
 * failure shows an error and removes it. The recievedTrain flag lets a station that a train has
 * just reached drop its old reservation once before accepting a new request.
 */
import java.util.ArrayList;
import java.util.List;

/** Represents a Station object. */
class Station extends ReserveableMessenger {
    /**
     * The train whose route is being reserved; set by assignRoute and used when the response
     * arrives.
     */
    private Train pendingTrain;
    private final int stationID;
    private final List<Train> trains;
    private boolean recievedTrain;
    
    public Station(ObjectManager o, int stationID) {
        super(o);
        trains = new ArrayList<>();
        this.stationID = stationID;
        period = STATION_REFRESH;
        recievedTrain = false;
        // Stations start inactive; Train.checkStateUpdate activates the station a train occupies.
        deactivate();
    }
    
    int getStationID() {
        return stationID;
    }
    
    synchronized void addTrain(Train train) {
        trains.add(train);
    }

    /** Lets a Station know that it has just received a train. */
    synchronized void recievedTrain() {
        recievedTrain = true;
    }
    
    @Override
    synchronized boolean request(ReserveableMessenger source, Station destination) {
        // A station that has received a train drops its previous reservation once, before taking
        // a new one.
        if (recievedTrain) {
            recievedTrain = false;
            unreserve();
        }
        return super.request(source, destination);
    }
    
    @Override
    synchronized void proccessRequest() {
        requestPending = false;
        // Only the destination confirms; a station that is neither origin nor destination is
        // treated as a dead end. Example: routing 1 to 3 through station 2 makes station 2 answer
        // false and free itself.
        if (this == destination || (this != origin && this != destination)) {
            if (this == destination) {
                reserve();
                origin.respond(true);
            }  else {
                origin.respond(false);
                unreserve();
            }
        } else if (this == origin) {
            // At the origin the request goes to both sides, and only a side that accepts is waited
            // on.
            for (Messenger neighbor : getNeighbors()) {
                if (neighbor == null || neighbor == origin || !(neighbor instanceof ReserveableMessenger))
                    continue;
                if (((ReserveableMessenger)neighbor).request(this, destination))
                    waitForResponse();
            }
        } else
            System.out.println("||STATION DISPATCH REQUEST ERROR: o: " + origin + " is not " + this + "||");
    }
    
    @Override
    synchronized void proccessResponse() {
        responsePending = false;
        if (this == origin) {
            // Failure deactivates the train, removes it from the manager and GUI, ends its thread
            // and frees this station.
            if (!responseSuccess) {
                System.err.println("||FAILED ROUTING||");
                manager.drawErrorMessage("The train cannot reach the destination station from the selected origin station!");
                pendingTrain.deactivate();
                pendingTrain.deleteAllReferences();
                pendingTrain.shutdown();
                unreserve();
            } else {
                System.err.println("||PASSED ROUTING||");
                pendingTrain.activate();
            }
        }
    }
    
    void assignRoute(Train train, Station destination){
        // The shared lock lets only one route be reserved at a time; this runs on the calling
        // thread, not the station's.
        synchronized(manager.reservationLock) {
            System.err.println("\nTRAIN: " + train + ", DESTINATION: " + destination + ",  HERE: " + this);
            pendingTrain = train;
            int c = 0;
            // Up to 50 attempts, each followed by a sleep of this station's period while the
            // station stays reserved.
            while (c < 50 && !request(this, destination)) {
                try {
                    Thread.sleep(period);
                    // A train arriving during the wait frees the station for the next attempt.
                    if (recievedTrain) {
                        recievedTrain = false;
                        unreserve();
                    }
                }
                catch (Exception e) {}
                c++;
            }   
            // An accepted request is forwarded directly instead of waiting for the station's own
            // thread.
            if (requestPending) {
                proccessRequest();
            } else {
                unreserve();
            }
        }
    }
    
    @Override
    public String toString() {
        return "Station@" + stationID + reserved + recievedTrain;
    }
}
