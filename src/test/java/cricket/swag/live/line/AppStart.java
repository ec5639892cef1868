package cricket.swag.live.line;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (build-support/run.sh), not one of the tests: launches
 * HomeActivity from the launcher intent against the stand-in backend, lets the replies arrive
 * and saves a screenshot of the screen (a tall one, so that the trending posts show below the
 * matches and tiles).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // The first run shows the onboarding overlay; it is passed here as a user would, by tapping
        // through its images.
        View overlay = activity.findViewById(R.id.imageSwitcher);
        // Five taps get through the overlay, the same count AppStartTest checks. The isShown check
        // stops the loop early when no overlay is showing.
        for (int i = 0; i < 5 && overlay.isShown(); i++) {
            overlay.performClick();
        }
        RecyclerView matches = activity.findViewById(R.id.rvHomeMatches);
        // The adapter has rows only after the match reply arrives. The three seconds after that
        // let the other tiles and images load before the shot.
        waitUntil("the home tab's matches", () -> matches.getAdapter() != null && matches.getAdapter().getItemCount() > 0);
        settle(3000);

        View root = activity.getWindow().getDecorView();
        // Sized by the qualifiers: 360 × 1000 dp at xhdpi (2×) gives a 720 × 2000 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Set -Dscreenshot=path to change the file. mkdirs creates a missing target directory.
        File file = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of HomeActivity: " + file);
    }
}
