import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Main extends Application {

    /*
     * Main function used to launch the program externally to fire off the start function.
     */
    public static void main(String[] args) throws InterruptedException {
        launch(args);
    }

    /*
     * Creates the ObjectManager, then loads the FXML file using the ObjectManager's GUI controller
     * and shows the stage.
     */
    @Override
    public void start(Stage stage) throws IOException {
        // Created first because the controller factory hands out its GUI controller.
        ObjectManager objectManager = new ObjectManager();

        // get the FXML file resource
        FXMLLoader loader = new FXMLLoader(getClass().getResource("GUI.fxml"));

        // Allows me to have control and initialize my GUIController what I want.
        loader.setControllerFactory(controllerType -> {
            // controllerType is ignored, so every controller this FXML asks for is that one
            // instance.
            return objectManager.getGuiController();
        });

        // loads the file with the GUIController
        loader.load();

        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                Platform.exit();
                // System.exit also ends any messenger and train threads still running.
                System.exit(0);
            }
        });

        // creates scene with the new root of loader.getRoot()
        Scene scene = new Scene(loader.getRoot());

        // finishing off by settting and showing stage
        stage.setScene(scene);
        stage.show();
    }

}
