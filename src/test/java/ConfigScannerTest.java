/*
 * Checks ConfigScanner.getObjectLists: config 6 yields one token list per rail, and each of
 * configs 11 to 20 must print two lines to standard error, the first being the given message, and
 * then try to end the program. The failure test sends System.err to an in-memory stream and
 * installs a security manager whose exit check throws. A System.exit call therefore surfaces as a
 * SecurityException instead of stopping the JVM.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The layout rules of ConfigScanner; the bad layouts are config11.txt to config20.txt. */
class ConfigScannerTest {

    @Test
    void aGoodLayoutGivesTheTokensOfEachRail() throws Exception {
        // The two rails mirror each other: the first runs from b to S and the second from S to b,
        // with the same tokens between.
        assertEquals(List.of(
                List.of("b", "=", "=", "l", "1", "l", "=", "=", "l", "12", "l", "=", "=", "S"),
                List.of("S", "=", "=", "l", "1", "l", "=", "=", "l", "12", "l", "=", "=", "b")),
                new ConfigScanner().getObjectLists(6));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "11 | Rails should not be longer than 30 items!",
        "12 | You cannot input more than 8 rails!",
        "13 | Rails must begin with a station OR buffer stop.",
        "14 | Rails must end with a station OR a buffer stop.",
        "15 | Stations must ONLY be located at the beginning and end of the rail.",
        "16 | The character 's' for switch must be followed with a switch ID number!",
        "17 | All switches must be paired!",
        "18 | You cannot use the same ID for more than one pair of switches!",
        "19 | All switches must be have lights, stations, or buffered stops next to them!",
        "20 | Stations cannot have lights next to them!"})
    void aLayoutBreakingARulePrintsTwoErrorLinesAndEndsTheProgram(int configID, String error) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        // The empty checkPermission lets every other permission check pass, including the later
        // call that removes this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            assertThrows(SecurityException.class, () -> new ConfigScanner().getObjectLists(configID));
        } finally {
            // Restored in finally even when the assertion fails, so later tests can exit and print
            // normally.
            System.setSecurityManager(null);
            System.setErr(stderr);
        }
        // String.split drops trailing empty strings, so two lines that each end with a separator
        // give a length of 2.
        String[] lines = printed.toString().split(System.lineSeparator());
        assertEquals(2, lines.length);
        assertEquals(error, lines[0]);
    }
}
