/**
 * Abstract base for rail objects that each run as their own thread: run loops over
 * checkSurroundings and checkStateUpdate, sleeping period ms between passes until shutdown is set,
 * and updated reports the object to its ObjectManager through needsUpdating. The current State's
 * boolean drives active(), and neighbors holds the two adjacent objects, indexed by L (0) and R
 * (1).
 */
public abstract class Messenger implements Runnable, GameConstants {

    /*
     * States and the boolean representation of those states
     */
    public enum State {
        Primary(true),
        Secondary(false),
        Other(false),
        ;

        final boolean state;

        State() {
            this.state = true;
        }

        State(boolean state) {
            this.state = state;
        }
    }

    /**
     * Aliases share enum values, so MOVING, STRAIGHT, GREEN and RESERVED all make active() true;
     * DIVERT_AS and DIVERT_SB are both false and differ only by identity.
     */
    final State MOVING = State.Primary;
    final State STOPPED = State.Secondary;
    final State STRAIGHT = State.Primary;
    final State DIVERT_AS = State.Secondary;
	final State DIVERT_SB = State.Other;
    final State GREEN = State.Primary;
    final State RED = State.Secondary;
    final State RESERVED = State.Primary;
    final State UNRESERVED = State.Secondary;

    final ObjectManager manager;

    State state;
    State reserved;
    
    /**
     * Volatile so that a shutdown() call from another thread is seen at the loop's next check.
     */
    volatile boolean shutdown;
    long period;

    final Messenger[] neighbors = new Messenger[2];
	
	/*
	[0] 1	L	v
	[1] 2	R	^
	*/
    final int R = 1;
    final int L = 0;

    final boolean RBOOL = true;
    final boolean LBOOL = false;

    Messenger(ObjectManager manager) {
        this.manager = manager;
    }

    synchronized boolean active() {
        return state.state;
    }
    synchronized void deactivate() {
        state = State.Secondary;
    }
    synchronized void activate() {
        state = State.Primary;
    }

    synchronized void recieveForce(State newState) {
        state = newState;
        updated();
    }

    @Override
    public void run() {
        // Setting this at the start means a shutdown() made before the thread runs is overridden.
        shutdown = false;
        while (!shutdown) {
            // check surroundings
            checkSurroundings();
            // check state update
            checkStateUpdate();
            try {
                Thread.sleep(period);
            }
            catch (Exception e){
                // nothing to do
            }
        }
    }

    void shutdown() {
        shutdown = true;
    }
    
    void checkSurroundings() {
        return;
    }
    
    void checkStateUpdate() {
        return;
    }

    void updated() {
        manager.needsUpdating(this);
    }

    public Messenger[] getNeighbors() {
        return neighbors;
    }

    public void setNeighbors(Messenger[] neighbors) {
        // The two entries are copied into the final array, so the argument needs at least two
        // elements.
        this.neighbors[0] = neighbors[0];
        this.neighbors[1] = neighbors[1];
    }
}
