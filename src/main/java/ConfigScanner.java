import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// Class responsible for reading the config file and ensuring validity
class ConfigScanner implements GameConstants {

	// Objects stored by rail
	private List<List<String>> objectLists;

	// All currently seen switch IDs
	private List<Integer> switchPairs;

	public ConfigScanner() {
		objectLists = new ArrayList<List<String>>();
		switchPairs = new ArrayList<Integer>();
	}

	// Read the objects of each rail from the config file and validate them
	List<List<String>> getObjectLists(int configID) throws IOException {
		// Config files are loaded from the classpath root, e.g. ID 3 reads "/config3.txt".
		InputStream in = this.getClass().getResourceAsStream("/config" + configID + ".txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		int counter = 0;
		String nextLine;
		while((nextLine = reader.readLine()) != null) {
			List<String> l = new ArrayList<String>();
			objectLists.add(l);

			// Including switches, line cannot be more than 30

			int totalLength = 0;
			for(int i = 0; i < nextLine.length(); i++){
				String charAt = nextLine.charAt(i) + "";
				// Only these five symbols count toward the limit; switch digits and other
				// characters do not, so "S=s12=S" counts 5.
				if(charAt.equals("=") || charAt.equals("s") || charAt.equals("S") || charAt.equals("l") || charAt.equals("b")){
					totalLength++;
				}
			}

			// Dont read lines with more than 30 objects
			if(totalLength > maxRailLength) {
				System.err.println("Rails should not be longer than 30 items!");
				System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " is " + nextLine.length() + " items long.");
				// Every validation failure ends the program with status 0 instead of throwing.
				System.exit(0);
			}

			// Dont read if first object isnt station or a buffered stop
			for(int i = 0; i < nextLine.length(); i++){
				// The first and last characters must be S or b, and S or b anywhere else is
				// rejected.
				if(i == 0){
					if(!(nextLine.charAt(i) + "").equals("S") && !(nextLine.charAt(i) + "").equals("b")){
						System.err.println("Rails must begin with a station OR buffer stop.");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " does not start with a station OR buffer stop");
						System.exit(0);
					}
				}else if(i == nextLine.length() - 1){ // Or if it doesn't end with a station or buffered stop
					if(!(nextLine.charAt(i) + "").equals("S") && !(nextLine.charAt(i) + "").equals("b")){
						System.err.println("Rails must end with a station OR a buffer stop.");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " does not end with a station or buffer stop");
						System.exit(0);
					}
				} else { // Or if there is a station or buffered stop in the middle
					if(((nextLine.charAt(i) + "").equals("S") || (nextLine.charAt(i) + "").equals("b")) && i != nextLine.length() - 1){
						System.err.println("Stations must ONLY be located at the beginning and end of the rail.");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a station or buffer stop not located in the beginning or end of the rail.");
						System.exit(0);
					}
				}
			}

			// Read objects
			String finalString = "";
			for(int i = 0; i < nextLine.length(); i++){
				String charAt = nextLine.charAt(i) + "";
				if(charAt.equals("s")){
					// The end check guarantees 's' and its digits are never last, so i + 1 is in
					// range. One or two digits become the stored ID, e.g. "s12" stores "12", and
					// the 's' itself is not stored.
					if(stringIsNumber("" + nextLine.charAt(i + 1))){
						finalString += nextLine.charAt(i + 1);
						i++;
						if(stringIsNumber("" + nextLine.charAt(i + 1))){
							finalString += nextLine.charAt(i + 1);
							i++;
						}
					}else{
						System.err.println("The character 's' for switch must be followed with a switch ID number!");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a switch without anID number!");
						System.exit(0);
					}
				}else if(charAt.equals("=") || charAt.equals("S") || charAt.equals("l") || charAt.equals("b")){
					finalString += charAt;
				}
				if(!finalString.equals("")){
					// Only recognised symbols are stored, so list indices count objects, not
					// characters.
					objectLists.get(counter).add(finalString);
				}
				finalString = "";
			}
			counter++;
		}
		reader.close();

		// Not more than 8 rails can be input
		if(counter > maxNumRails) {
			System.err.println("You cannot input more than 8 rails!");
			System.err.println("Config #" + configID + " has " + counter + " rails!");
			System.exit(0);
		}

		// Switch rules
		counter = 0;
		int objectIndex = 0;
		for(List<String> objectList : objectLists) {
			for (String object : objectList) {
				if (stringIsNumber(object)) { // Only for switches, object will be a number
					// Rails start and end with S or b, so a switch is never first or last and both
					// neighbours exist.
					String leftNeighbor = objectList.get(objectIndex - 1);
					String rightNeighbor = objectList.get(objectIndex + 1);

					// If left neighbor not a station, buffer, or light
					if (leftNeighbor.equals("S") || leftNeighbor.equals("b") || leftNeighbor.equals("l")) {
						// if right neighbor not station, buffer, or light
						if (rightNeighbor.equals("S") || rightNeighbor.equals("b") || rightNeighbor.equals("l")) {

						} else {
							System.err.println("All switches must be have lights, stations, or buffered stops next to them!");
							System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a switch without a proper right neighbor!");
							System.exit(0);
						}
					} else {
						System.err.println("All switches must be have lights, stations, or buffered stops next to them!");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a switch without a proper left neighbor!");
						System.exit(0);
					}

					// A switch ID may be used by only one pair of switches
					boolean hasPair = false;
					int switchNum = Integer.parseInt(object);
					// An ID is allowed at most twice. The first sighting records it, the second
					// counts as the pair, and a third finds two entries and exits.
					if (switchPairs.contains(switchNum)) {
						int numCounter = 0;
						for (Integer switchNums : switchPairs) {
							if (switchNums == switchNum) {
								numCounter++;
							}
						}
						if (numCounter > 1) {
							System.out.println(object);
							System.out.println(switchNum);
							System.err.println("You cannot use the same ID for more than one pair of switches!");
							System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a switch with an ID that's already been used!");
							System.exit(0);
						} else {
							hasPair = true;
							switchPairs.add(switchNum);
						}
					} else {
						switchPairs.add(switchNum);
					}

					// Check the switch below to see if it is the pair
					if (counter < objectLists.size() - 1 && !hasPair && objectIndex < objectLists.get(counter + 1).size()) {
						String belowItem = objectLists.get(counter + 1).get(objectIndex);
						if (stringIsNumber(belowItem)) {
							if (switchNum == Integer.parseInt(belowItem)) {
								hasPair = true;
							}
						}
					}

					// Throw error if there is no pair
					if (hasPair) {

					} else {
						System.err.println("All switches must be paired!");
						System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a switch without a pair!");
						System.exit(0);
					}
				}else if(object.equals("S")){ // This is checking safety rules for stations of not having lights next to them
					// Light on right
					if(objectIndex == 0){
						if(objectList.get(objectIndex + 1).equals("l")){
							System.err.println("Stations cannot have lights next to them!");
							System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a station with a light on its right!");
							System.exit(0);
						}
					}else if(objectIndex == objectList.size() - 1){ // Light on left
						if(objectList.get(objectIndex - 1).equals("l")){
							System.err.println("Stations cannot have lights next to them!");
							System.err.println("Rail #" + (counter + 1) + " in config #" + configID + " has a station with a light on its left!");
							System.exit(0);
						}
					}
				}
				objectIndex++;
			}
			// The object index restarts for each rail while counter tracks the rail number.
			objectIndex = 0;
			counter++;
		}

		return objectLists;
	}

	// Get whether a string is an integer
	private boolean stringIsNumber(String _string) {
		boolean isNumber = true;

		for(int i = 0; i < _string.length(); i++){
			// Only the digits 0 to 9 pass, so signs fail and an empty string counts as a number.
			if(_string.charAt(i) < '0' || _string.charAt(i) > '9'){
				isNumber = false;
			}
		}

		return isNumber;
	}
}
