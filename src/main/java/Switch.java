/**Represents a Switch object.*/
public class Switch extends ReserveableMessenger {
    /**
     * The switch with the same ID on another rail; diverting links the two rails through it.
     */
    private Switch pairedSwitch;
    private final int switchPosition;
    private final int switchID;

    public Switch(ObjectManager o, int switchPosition, int switchID) {
        super(o);
        period = SWITCH_REFRESH;
        this.switchPosition = switchPosition;
        this.switchID = switchID;
        activate();
    }

    int getSwitchID() {
        return switchID;
    }

    int getSwitchPosition() {
        return switchPosition;
    }

    boolean isOther() {
        return this.state == DIVERT_SB;
    }

    public Switch getPairedSwitch() {
        return pairedSwitch;
    }

    public void setPairedSwitch(Switch pairedSwitch) {
        this.pairedSwitch = pairedSwitch;
    }

    /**
     * Returns the neighbors for the current switch state; a diverted switch
     * replaces one side with its paired switch.
     */
    @Override
    public Messenger[] getNeighbors() {
        // STRAIGHT returns the stored array; a diverted state returns a new array with one side
        // replaced by the paired switch. Example: in DIVERT_AS the left neighbour stays and the
        // right side leads to the paired switch.
        if (state == STRAIGHT)
            return neighbors;
        if (state == DIVERT_AS) {
            return new Messenger[] {neighbors[0], pairedSwitch};
        } else if (state == DIVERT_SB){
            return new Messenger[] {pairedSwitch, neighbors[1]};
        } else {
            System.err.println("UNKNOWN SWITCH STATE: " + hashCode() + " STATE: " + state);
            return neighbors;
        }
    }
    
    @Override
    synchronized void unreserve() {
        // Frees adjacent lights that are inactive, which covers the lights this switch reserved
        // and turned red on success.
        for (Messenger neighbor : neighbors) {
            if (neighbor instanceof Light && !neighbor.active())
                ((Light)neighbor).unreserve();
        }
        reserved = UNRESERVED;
        // Reset to STRAIGHT before super.unreserve redraws the switch.
        state = STRAIGHT;
        super.unreserve();
    }
    
    @Override
    synchronized void proccessResponse() {
        responsePending = false;
        if (!responseSuccess) {
            // A failure from the paired switch means the diverted route failed too, so it is
            // passed back and the switch freed.
            if (origin == pairedSwitch) {
                origin.respond(responseSuccess);
                unreserve();
            } else {
                // A failure on the straight route is retried by diverting towards the paired
                // switch, which is forced into the mirror state: a request from neighbours[0]
                // gives DIVERT_AS here and DIVERT_SB there. If the paired switch is reserved or
                // refuses, the switch returns to STRAIGHT with responsePending still set, so the
                // next pass retries after 90 ms.
                if (state == STRAIGHT) {
                    if (pairedSwitch.reserved.state) {
                        responsePending = true;
                        try {
                            Thread.sleep(90L);
                        }
                        catch (Exception e) {}
                        state = STRAIGHT;
                        return;
                    }
                    if (origin == neighbors[0]) {
                        state = DIVERT_AS;
                        pairedSwitch.recieveForce(DIVERT_SB);
                    } else {
                        state = DIVERT_SB;
                        pairedSwitch.recieveForce(DIVERT_AS);
                    }
                    if (!pairedSwitch.request(this, destination)) {
                        responsePending = true;
                        try {
                            Thread.sleep(90L);
                        }
                        catch (Exception e) {}
                         state = STRAIGHT;
                         return;
                    } else
                        waitForResponse();
                } else {
                    origin.respond(responseSuccess);
                    unreserve();
                }
            }
        } else {
            // On success each adjacent light that is not yet reserved is reserved and forced to
            // RED, then both switches are redrawn before the success goes back.
            for (Messenger neighbor : neighbors) {
                if (neighbor instanceof Light && !((Light)neighbor).reserved()){
                    ((ReserveableMessenger)neighbor).reserve();
                    neighbor.recieveForce(RED);              
                }
            }
            updated();
            pairedSwitch.updated();
            origin.respond(responseSuccess);
        }
    }

    @Override
    public String toString() {
        return "Switch@" + switchID + "," + switchPosition;
    }
}
