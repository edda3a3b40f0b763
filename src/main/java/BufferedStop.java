// A buffer stop: permanently reserved and never passes requests or responses on
class BufferedStop extends ReserveableMessenger {

	boolean orientation;

	public BufferedStop(ObjectManager _manager, boolean _orientation) {
		super(_manager);
		orientation = _orientation;
		period = 45;
	}

	// Returns the orientation of the buffered stop
	boolean getOrientation() {
		return orientation;
	}

	// All buffered stops are permanently reserved
	boolean reserved() {
		return true;
	}

	// No requests are allowed to go through a buffered stop
	synchronized boolean request(ReserveableMessenger _source, Station _destination) {
		return false;
	}

	// No requests are allowed to go through a buffered stop
	synchronized void proccessRequest() {
		// Dropping the flag without forwarding discards any pending request here.
		requestPending = false;
	}

	// No responses are allowed to go through a buffered stop
	synchronized void proccessResponse() {
		// The pending response is discarded the same way, so nothing travels past this stop.
		responsePending = false;
	}
}
