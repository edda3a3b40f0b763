/** Represents a Train object. */
public class Train extends Messenger {

    /**
     * The object the train occupies; move and ObjectManager.toString read it.
     */
    Messenger currentLoc; 
    /**
     * true moves towards neighbors[1], false towards neighbors[0].
     */
    private boolean direction;
    Station origin;
    private Station destination;
    private boolean returning;
    
    public Train(ObjectManager o){ // constructor
        super(o);
        period = TRAIN_REFRESH;
        // Trains start inactive; a successful route reservation activates them.
        deactivate();
    }
    
    boolean getDirection(){
        return direction;
    }
    
    public Train setOrigin(Station origin) {
        this.origin = origin;
        this.currentLoc = origin;
        return this;
    }
    
    public Train setDestination(Station destination) {
        // Returns null when origin equals destination, leaving the destination unset.
        if (origin == destination)
            return null;
        this.destination = destination;
        return this;
    }
    
    Train setReturning(boolean returnTrip){
        this.returning = returnTrip;
        return this;
    }
    
    @Override
    public void checkSurroundings()
    {   
        // At a station the open side sets the direction: no left neighbour means moving right.
        // With both sides present the previous direction stays.
        if (currentLoc instanceof Station && active()) {
            if (neighbors[0] == null)
                direction = true;
            else if (neighbors[1] == null)
                direction = false;       
        }
        // An inactive light ahead stops the train; checkStateUpdate restarts it once that light is
        // active.
        if (direction) {
            if (neighbors[1] instanceof Light && !neighbors[1].active()) {
                deactivate();
            }
        } else {
            if (neighbors[0] instanceof Light && !neighbors[0].active()) {
                deactivate();
            } 
        }
    }
    
    @Override
    public void checkStateUpdate() {      
        if (active()) {
            // Occupancy of stations and tracks is shown by their active flag: the old place is
            // deactivated and the new one activated, each redrawn.
            if (currentLoc instanceof Station || currentLoc instanceof Track) {
                currentLoc.deactivate();
                currentLoc.updated();
            }
            move();
            if (currentLoc instanceof Station || currentLoc instanceof Track) {
                currentLoc.activate();
                currentLoc.updated();
            }
            updated();
        } else {
            if (direction)
            {
                if (neighbors[1] instanceof Light && neighbors[1].active())
                    activate();
            }
            else
            {
                if (neighbors[0] instanceof Light && neighbors[0].active())
                    activate();
            }
        }
    }
    
    void deleteAllReferences() {
        manager.deleteAllReferencesToTrain(this);
    }
    
    
    private void move() {
        // Freeing the place being left releases the reserved path behind the train.
        if (currentLoc instanceof ReserveableMessenger)
            ((ReserveableMessenger)currentLoc).unreserve();
        // Any station other than the origin ends the trip. Example: a train from 1 to 3 reaching
        // station 3 creates a return train from 3 to 1, which ends at station 1 without creating
        // another.
        if (currentLoc instanceof Station && currentLoc != origin) {
            ((Station)currentLoc).recievedTrain();
            ((Station)currentLoc).unreserve();
            if (currentLoc == destination && !returning)
                manager.createReturnTrain(destination, origin);
            shutdown();
            return;
        }
        if (direction) {
            currentLoc = neighbors[1];  
        }
        else {
            currentLoc = neighbors[0];  
        }
        // Neighbours are re-read from the new place; for a diverted switch this leads onto the
        // paired rail.
        setNeighbors(currentLoc.getNeighbors());
        
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
    
    private String debugLocString() {
        return "[" + this + ": " + currentLoc + ", " + ((direction) ? "R" : "L") + ((returning) ? " ret" : " org") + "]"  + " ";
    }
}
