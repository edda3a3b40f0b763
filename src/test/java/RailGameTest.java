/*
 * Drives the rail game end to end on the JavaFX thread: game(config) loads GUI.fxml with an
 * ObjectManager's controller and clicks a config button. Tests then click stations by pixel
 * position and poll the manager's private state, read by reflection, until trains arrive or are
 * dropped. onFx runs each action on the FX thread and waits up to ten seconds, rethrowing any
 * failure, while await polls every 10 ms for up to fifteen seconds. Screen checks read pixels from
 * canvas snapshots, and the window-closing test runs CloseWindow in a separate JVM that must exit
 * by itself with status 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the game, played through GUI.fxml and clicks handed to GUIController.onPlayerClick. */
class RailGameTest {

    @BeforeAll
    static void startJavaFX() {
        // Platform.startup may run only once per JVM, so every test in this class shares this one
        // FX thread.
        Platform.startup(() -> { });
    }

    @Test
    void startShowsTheIntroAndAConfigButtonLoadsItsLayout() throws Exception {
        Canvas[] canvas = new Canvas[1];
        onFx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            assertTrue(stage.isShowing());
            // The canvas is taken as the first child of the scene root.
            canvas[0] = (Canvas) stage.getScene().getRoot().getChildrenUnmodifiable().get(0);
        });
        assertEquals(1280, canvas[0].getWidth());
        assertEquals(720, canvas[0].getHeight());
        PixelReader intro = pixels(canvas[0]);
        for (int config = 1; config <= 6; config++) {
            // For config 1 the gray pixel is read at (390, 330); for config 6, buttonX is 820 and
            // buttonY 460, so at (750, 430).
            assertEquals(Color.GRAY, intro.getColor(buttonX(config) - 70, buttonY(config) - 30));
        }
        // Station 1 of config 1 is drawn where the intro is black.
        assertEquals(Color.BLACK, intro.getColor(60, 60));
        onFx(() -> canvas[0].fireEvent(clickAt(buttonX(1), buttonY(1))));
        // After Config 1 is clicked the same pixel is no longer black, so the layout has been
        // drawn over the intro.
        assertNotEquals(Color.BLACK, pixels(canvas[0]).getColor(60, 60));
    }

    @Test
    void loadingALayoutNumbersItsStationsAndLinksNeighborsAndSwitchPairs() throws Exception {
        List<List<Messenger>> rails = field(game(4), "rails");
        // Stations are numbered from 1 in rail order, then by position, so ending at 7 means six
        // stations were found.
        int stationID = 1;
        for (List<Messenger> rail : rails) {
            for (int i = 0; i < rail.size(); i++) {
                Messenger object = rail.get(i);
                if (object instanceof Station) {
                    assertEquals(stationID++, ((Station) object).getStationID());
                }
                // neighbors[0] is the previous object on the same rail and neighbors[1] the next,
                // with null at each rail end.
                assertSame(i == 0 ? null : rail.get(i - 1), object.neighbors[0]);
                assertSame(i == rail.size() - 1 ? null : rail.get(i + 1), object.neighbors[1]);
            }
        }
        assertEquals(7, stationID);
        // Paired switches sit at the same index on adjacent rails: index 4 on rails 0 and 1, index
        // 6 on rails 1 and 2.
        assertPaired((Switch) rails.get(0).get(4), (Switch) rails.get(1).get(4));
        assertPaired((Switch) rails.get(1).get(6), (Switch) rails.get(2).get(6));
    }

    @Test
    void aTrainDivertsToItsDestinationAndAReturnTrainDrivesBack() throws Exception {
        ObjectManager manager = game(2);
        List<List<Messenger>> rails = field(manager, "rails");
        Switch top = (Switch) rails.get(0).get(4), bottom = (Switch) rails.get(1).get(4);
        Messenger lightAfterTop = rails.get(0).get(5), lightBeforeBottom = rails.get(1).get(3);
        clickStation(manager, 0, 0);
        clickStation(manager, 1, 8);
        // Station 2 stands in the straight way, so the pair diverts and the lights off the route turn red.
        await("diverted switch pair", () -> !top.active() && bottom.isOther()
                && !lightAfterTop.active() && !lightBeforeBottom.active());
        // Rail 1 position 8 becomes active when the train arrives, then rail 0 position 0 when the
        // return train reaches it.
        await("train at station 4", rails.get(1).get(8)::active);
        await("return train at station 1", rails.get(0).get(0)::active);
        // Having received a train, station 1 drops its old reservation for the next request only.
        await("trains done", ((List<?>) field(manager, "trains"))::isEmpty);
        Station first = (Station) rails.get(0).get(0);
        first.shutdown();
        Thread.sleep(200);
        // The first request succeeding shows the earlier reservation is gone; the second failing
        // shows the first one reserved the station again.
        assertTrue(first.request(first, first));
        assertFalse(first.request(first, first));
    }

    @Test
    void aBufferStopRefusesTheStraightWaySoTheTrainDiverts() throws Exception {
        ObjectManager manager = game(3);
        List<List<Messenger>> rails = field(manager, "rails");
        // Origin and destination are the reverse of the config 2 test: rail 1 position 0 to rail 0
        // position 8.
        clickStation(manager, 1, 0);
        clickStation(manager, 0, 8);
        await("train at station 1", rails.get(0).get(8)::active);
    }

    @Test
    void theSameStationTwiceShowsAnErrorAndMakesNoTrain() throws Exception {
        ObjectManager manager = game(1);
        clickStation(manager, 0, 0);
        clickStation(manager, 0, 0);
        // Offset 135 finds dark text while offset 60, which the unreachable-destination test looks
        // for, finds none, so the two errors are told apart by where their text reaches.
        assertTrue(errorShown(manager, 135));
        assertFalse(errorShown(manager, 60));
        Thread.sleep(300);
        // After the pause the list is still empty, so the repeated click created no train.
        assertTrue(((List<?>) field(manager, "trains")).isEmpty());
        Station station = ((List<Station>) field(manager, "stations")).get(0);
        // A train built by hand with the same station as origin and destination yields null from
        // setDestination.
        assertNull(new Train(manager).setOrigin(station).setDestination(station));
    }

    @Test
    void anUnreachableDestinationDropsTheTrainAndFreesTheOrigin() throws Exception {
        ObjectManager manager = game(2);
        List<List<Messenger>> rails = field(manager, "rails");
        List<Train> trains = field(manager, "trains");
        // Station 2 blocks the straight way to station 3 and station 4 the diverted one.
        clickStation(manager, 0, 0);
        clickStation(manager, 1, 0);
        await("error message", () -> errorShown(manager, 60));
        await("train dropped", trains::isEmpty);
        // Clicking rail 0 position 0 again as origin and getting a train to rail 0 position 8
        // shows the dropped train's origin was freed.
        clickStation(manager, 0, 0);
        clickStation(manager, 0, 8);
        await("train from the freed origin at station 2", rails.get(0).get(8)::active);
    }

    @Test
    void closingTheWindowEndsTheProgramAndItsThreads() throws Exception {
        // The child runs with this JVM's java binary and classpath and inherits its output
        // streams; waitFor returns false if it is still alive after 30 seconds.
        Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CloseWindow.class.getName()).inheritIO().start();
        try {
            assertTrue(program.waitFor(30, TimeUnit.SECONDS), "the program is still running");
            assertEquals(0, program.exitValue());
        } finally {
            // Kills the child in every case, so a hung program cannot outlive the test run.
            program.destroyForcibly();
        }
    }

    /** Run in its own JVM: starts the game as Main does, loads config 2, then closes the window. */
    static class CloseWindow {
        public static void main(String[] args) {
            // Everything runs in the startup callback on the FX thread and main returns at once,
            // so the process ends only if closing the window stops the FX runtime and every game
            // thread.
            Platform.startup(() -> {
                Stage stage = new Stage();
                try {
                    new Main().start(stage);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                stage.getScene().getRoot().getChildrenUnmodifiable().get(0).fireEvent(clickAt(buttonX(2), buttonY(2)));
                // Fires the close request the window would get from the user.
                stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            });
        }
    }

    private static void assertPaired(Switch topSwitch, Switch bottomSwitch) {
        assertEquals(topSwitch.getSwitchID(), bottomSwitch.getSwitchID());
        assertSame(bottomSwitch, topSwitch.getPairedSwitch());
        assertSame(topSwitch, bottomSwitch.getPairedSwitch());
        assertEquals(0, topSwitch.getSwitchPosition());
        assertEquals(1, bottomSwitch.getSwitchPosition());
    }

    /** Loads GUI.fxml with the ObjectManager's GUIController, as Main does, and clicks "Config N". */
    private static ObjectManager game(int config) throws Exception {
        // The controller factory returns the manager's own GUIController for any requested type,
        // so clicks handed to that controller act on the loaded canvas.
        ObjectManager manager = new ObjectManager();
        onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("GUI.fxml"));
            loader.setControllerFactory(controllerType -> manager.getGuiController());
            loader.load();
        });
        click(manager, buttonX(config), buttonY(config));
        return manager;
    }

    private static int buttonX(int config) {
        // Buttons form three columns 180 px apart from x=460: config 1 gives 460, 2 gives 640, 3
        // gives 820, and 4 wraps back to 460.
        return 460 + 180 * ((config - 1) % 3);
    }

    private static int buttonY(int config) {
        // Rows are 100 px apart: configs 1 to 3 at y=360, configs 4 to 6 at y=460.
        return 360 + 100 * ((config - 1) / 3);
    }

    private static void clickStation(ObjectManager manager, int rail, int position) throws Exception {
        // Positions are 40 px apart along a rail and rails 80 px apart, starting at (60, 60); rail
        // 1 position 8 maps to (380, 140).
        click(manager, 60 + 40 * position, 60 + 80 * rail);
    }

    private static void click(ObjectManager manager, double x, double y) throws Exception {
        // The handler is called directly on the FX thread, bypassing event dispatch through the
        // canvas.
        onFx(() -> manager.getGuiController().onPlayerClick(clickAt(x, y)));
    }

    private static MouseEvent clickAt(double x, double y) {
        // A single primary-button click with no modifiers; the last true is stillSincePress and
        // the pick result is null.
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, false, false, true, null);
    }

    /** Whether the error box holds dark text starting at errorStartX + offset. */
    private static boolean errorShown(ObjectManager manager, int offset) {
        try {
            PixelReader box = pixels(field(manager.getGuiController(), "canvas"));
            // Scans a 30 by 9 pixel patch from x=320+offset over rows 678 to 686; with offset 60
            // that is x 380 to 409, and brightness below 0.3 counts as dark text.
            for (int x = 320 + offset; x < 350 + offset; x++) {
                for (int y = 678; y < 687; y++) {
                    if (box.getColor(x, y).getBrightness() < 0.3) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Wrapped unchecked so the method fits the BooleanSupplier that await takes.
            throw new IllegalStateException(e);
        }
    }

    private static PixelReader pixels(Canvas canvas) throws Exception {
        PixelReader[] reader = new PixelReader[1];
        // Snapshots must be taken on the FX thread; the reader is passed out through a one-element
        // array because the lambda cannot assign a local.
        onFx(() -> reader[0] = canvas.snapshot(null, null).getPixelReader());
        return reader[0];
    }

    private interface FxAction {
        void run() throws Exception;
    }

    private static void onFx(FxAction action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable t) {
                // Catching Throwable makes assertion errors inside the action fail the test
                // instead of being lost on the FX thread.
                done.completeExceptionally(t);
            }
        });
        // Blocks the test thread until the action ends; a failure inside comes back as an
        // ExecutionException and a stall as a TimeoutException.
        done.get(10, TimeUnit.SECONDS);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one already true returns at once
            // without sleeping.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for: " + what);
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The unchecked cast means a wrong expected type fails only where the result is used.
        return (T) field.get(owner);
    }
}
