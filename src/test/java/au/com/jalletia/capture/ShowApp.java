package au.com.jalletia.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import au.com.jalletia.capture.Controllers.DownloadingController;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test-compile exec:java`. Starts the stand-in server and MainActivity under
 * Robolectric, lets the app run its start-up, renders the screen to target/screenshots/app.png
 * and prints which controller is showing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
public class ShowApp extends AppTest {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ShowApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread and Picasso's threads are not daemons
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        System.out.println("Stand-in server at " + server.address());
        launch();
        await(() -> !(top() instanceof DownloadingController) && top().getView() != null);
        idle(3000);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/app.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + top().getClass().getSimpleName() + "; screen saved to " + file);
    }
}
