/** A Messenger that can be reserved: has impl routing stuff. */

abstract class ReserveableMessenger extends Messenger {
    /**
     * Set when this object has accepted a request that still has to be forwarded; checkStateUpdate
     * handles it on this object's thread.
     */
    boolean requestPending;
    boolean responsePending;
    boolean responseSuccess;
    /**
     * The object that sent the current request; responses go back to it, and it is null once
     * unreserved.
     */
    ReserveableMessenger origin;
    Station destination;
    
    ReserveableMessenger(ObjectManager o) {
        super(o);
        reserved = UNRESERVED;
        requestPending = false;
        responsePending = false;
        responseSuccess = false;
    }

    boolean reserved() {
        return reserved.state;
    }

    synchronized void unreserve() {
        reserved = UNRESERVED;
        origin = null;
        destination = null;
        requestPending = false;
        responsePending = false;
        responseSuccess = false;
        updated(); // notify the gui that we need to updated this messenger on the UI
    }

    synchronized void reserve() {
        // Primary becomes Secondary, Secondary becomes Primary, and any other state becomes Other.
        switch(reserved) { // reserve for the opposite table state we are.
            case Primary: 
                reserved = Messenger.State.Secondary;
                break;
            case Secondary:
                reserved = Messenger.State.Primary;
                break;
            default: 
                reserved = Messenger.State.Other;
        }
        updated();
    }
    
    /**
     * The check and the reservation happen under one monitor, so two senders cannot both win;
     * false tells the sender to retry.
     */
    synchronized boolean request(ReserveableMessenger source, Station destination) {
        if (reserved())
            return false;
        reserve();
        origin = source;
        this.destination = destination;
        requestPending = true;
        return true;
    }
    
    synchronized void proccessRequest() {
        requestPending = false;
        for (Messenger neighbor : getNeighbors()) {
            // The request goes on to every reservable neighbour except the sender. A buffered stop
            // ahead is a dead end: respond(false) on this object makes the next checkStateUpdate
            // pass the failure back.
            if (neighbor == null || neighbor == origin || !(neighbor instanceof ReserveableMessenger))
                continue;
            if (neighbor instanceof BufferedStop) {
                respond(false);
                return;
            }
            // A busy neighbour leaves requestPending set so the next pass retries after 90 ms. An
            // accepted request waits with wait(), which releases this monitor so the neighbour can
            // call respond.
            if (!((ReserveableMessenger)neighbor).request(this, destination)) {
                requestPending = true;
                try {
                    Thread.sleep(90L);
                }
                catch (Exception e) {}
                return;
            } else 
                waitForResponse();
        }
    }
    
    synchronized void respond(boolean success) {
        responsePending = true;
        responseSuccess = success;
        wake();
    }
    
    /**
     * Results travel back along the origin chain; a failure frees each object on the way, a
     * success keeps it reserved.
     */
    synchronized void proccessResponse() {
        responsePending = false;
        if (!responseSuccess) {
            origin.respond(responseSuccess);
            unreserve();
        } else {
            origin.respond(responseSuccess);
        }
    }
    
    @Override
    public void checkStateUpdate(){
        // A pending response is handled before a pending request.
        if (responsePending) {
            proccessResponse();
        } else if (requestPending) {
           proccessRequest();
        }
    }
    
    void wake() {
        notify();
    }
    
    void waitForResponse() {
        try {
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
}
