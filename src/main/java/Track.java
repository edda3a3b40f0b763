/** Represents a Track object */
class Track extends ReserveableMessenger {
    
  /** Creates a Track object
   * @param o The ObjectManager that controls this Track object 
  */
  public Track(ObjectManager o) {
    super(o);
    // Polling period in milliseconds. A track starts inactive, and a train activates it only while
    // occupying it.
    period = TRACK_REFRESH;
    deactivate();
  }
  
  @Override
  public String toString() {
      return super.toString() + reserved;
  }
}
