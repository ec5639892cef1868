/*
 * Runs the home screen's news tab under Robolectric. openNews starts the home activity as the
 * launcher would, waits for a user id to be stored, switches the bottom navigation to news and
 * returns the list once it has rows. One test checks a story title and the send intent that a
 * row's share count starts. The other makes a page load fail, retries it by scrolling, and checks
 * where the ad rows fall among unique stories.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.CommunityTest.row;
import static cricket.swag.live.line.CommunityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.viewHolders.CommunityPostViewHolderAd;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends AppTestBase {
    private HomeActivity home;

    /**
     * Sets the home field as a side effect, and the share test reads it to inspect started
     * activities. It returns the list only after its adapter reports at least one item.
     */
    private RecyclerView openNews() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // The tab is switched only once the stored user id is non-empty.
        waitUntil("the device's user id", () -> !home.getSharedPref().getUserId().isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_news);
        // The lookup is repeated inside the condition because the list view exists only after the
        // news tab's view has been created.
        waitUntil("the first news page", () -> home.findViewById(R.id.rvNews) != null
                && ((RecyclerView) home.findViewById(R.id.rvNews)).getAdapter().getItemCount() > 0);
        return home.findViewById(R.id.rvNews);
    }

    @Test
    public void newsTabShowsStoriesAndSharesOneOnWhatsApp() {
        RecyclerView rv = openNews();
        assertEquals("Rohit's 87* keeps Mumbai in the hunt", text(row(rv, 0), R.id.tvNewsItemTitle));
        // Row 1's share count starts the share, not its title or image.
        row(rv, 1).findViewById(R.id.tvNewsItemWhatsAppCount).performClick();
        waitUntil("the WhatsApp share", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pathirana strikes twice in an over\n"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void laterPagesFollowOnWithAdRowsBetweenStories() throws Exception {
        RecyclerView rv = openNews();
        // Thirteen rows are rows 0 to 12, and ads sit at 4, 8 and 12 as the loop below checks, so
        // the first page holds ten stories and three ads.
        assertEquals(13, rv.getAdapter().getItemCount());
        networkFails("/apis/get_news_data");
        // Binding the last row asks for the next page while the news endpoint is failing, and the
        // wait lets that failed call settle before the network is restored.
        row(rv, 12);
        waitForAppCalls();
        networkFails(); // back online: the next scroll asks again
        // One pixel of scroll is enough to ask for the page again.
        rv.scrollBy(0, 1);
        waitUntil("the second news page", () -> rv.getAdapter().getItemCount() > 13);
        // The second page adds three rows. The loop expects no ad past 12, so all three are
        // stories.
        assertEquals(16, rv.getAdapter().getItemCount());
        // Set.add returns false on a title already seen, so a page appended twice after the retry
        // would fail the check below.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            View item = row(rv, i);
            if (i == 4 || i == 8 || i == 12) {
                assertTrue(rv.findViewHolderForAdapterPosition(i) instanceof CommunityPostViewHolderAd);
            } else {
                assertTrue(titles.add(text(item, R.id.tvNewsItemTitle)));
            }
        }
        assertEquals("Women's T20 series announced", text(row(rv, 15), R.id.tvNewsItemTitle));
    }
}
