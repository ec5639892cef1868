/*
 * Drives the community wall end to end under Robolectric. Posts are uploaded straight through
 * CommunityDataProviders. The tests then click through HomeActivity, CommunityActivity, the
 * full-screen post, the comments sheet and the image picker, checking text, started intents and
 * toasts. Each test must call openHome first, because it sets the home and userId fields that
 * upload, openWall, openCommunity and openedComments read. Rows are reached through row, which
 * lays the list out so a view holder exists. Server-side state is checked with reloadUntil, which
 * fires the wall's swipe-refresh listener until a finished reload shows the expected rows.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import cricket.swag.live.line.activities.CommunityActivity;
import cricket.swag.live.line.activities.CommunityFullScreenActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.activities.ImagePickerActivity;
import cricket.swag.live.line.dataProviders.CommunityDataProviders;
import cricket.swag.live.line.dialogs.CommentsBottomSheet;
import cricket.swag.live.line.fragments.CommunityPostFragment;
import cricket.swag.live.line.listener.ResponseCallback;
import cricket.swag.live.line.models.GenericResponse;
import cricket.swag.live.line.models.PostData;
import cricket.swag.live.line.models.PostItem;
import cricket.swag.live.line.utility.ActivityLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityTest extends AppTestBase {
    /**
     * Set by openHome; every helper that looks up fragments or dialogs reads it, so it is null
     * until openHome has run.
     */
    private HomeActivity home;
    /**
     * The user id the app stored on this device, as read by openHome; it is sent as the uploader
     * and as the user for page fetches, and assertOwnNewPost compares post uids against it.
     */
    private String userId;

    /**
     * Glide and FileProvider keep the first test's directories in static fields; each test is a
     * new device, whose app process starts with neither.
     */
    @Test
    public void wallLikesUnlikesAndSharesAPost() throws Exception {
        openHome();
        // The caption carries deviceId, so each device's post has its own caption; the row itself
        // is still found by post id.
        String caption = "Wall post " + deviceId;
        String postId = upload(caption);
        CommunityPostFragment wall = openWall();
        RecyclerView rv = wall.requireView().findViewById(R.id.rvCommPost);
        // The wall can hold other posts, so the uploaded one is located by its id rather than
        // assumed to be at the top.
        View row = row(rv, rowOf(wall, postId));
        assertEquals(caption, text(row, R.id.tvItemCommPostCaption));
        row.findViewById(R.id.tvCommPostWhatsHeartCount).performClick();
        // The heart count changes to "1" as soon as it is clicked, with no wait, so the row
        // updates locally before any reply.
        assertEquals("1", text(row, R.id.tvCommPostWhatsHeartCount));
        row.findViewById(R.id.tvCommPostWhatsAppCount).performClick();
        assertShared(home, caption);
        // counts gives "likes/shares", so "1/1" means the reloaded wall shows one like and one
        // share from the server.
        reloadUntil(wall, "the like and the share on the server", () -> counts(wall, postId).equals("1/1"));
        // The row is fetched again because the reload rebinds the list; a second heart click on
        // the same post is an unlike, leaving "0/1".
        row(rv, rowOf(wall, postId)).findViewById(R.id.tvCommPostWhatsHeartCount).performClick();
        reloadUntil(wall, "the unlike on the server", () -> counts(wall, postId).equals("0/1"));
    }

    @Test
    public void wallPagesOnFromPageOneAndARefreshStartsOver() throws Exception {
        openHome();
        CommunityPostFragment wall = openWall();
        RecyclerView rv = wall.requireView().findViewById(R.id.rvCommPost);
        AtomicReference<PostData> page1 = new AtomicReference<>();
        // Page 1 is fetched directly so that the rows the wall appends while scrolling can be
        // compared with what the server returns for that page.
        new CommunityDataProviders().fetchPost(1, userId, reply(page1));
        waitUntil("page 1 from the server", () -> page1.get() != null);
        // The adapter size after the first load, which per the test name is page zero; later pages
        // must append after this index.
        int first = wall.getPostAdapter().getItemCount();
        for (int pass = 0; pass < 2; pass++) {
            // Binding the last row is what makes the wall ask for the next page; the wait that
            // follows only passes once rows were appended.
            row(rv, first - 1);
            waitUntil("the next page", () -> wall.getPostAdapter().getItemCount() > first);
            List<PostItem> rows = wall.getPostAdapter().getPostList();
            // Rows from index first to the end must be page 1 in order; ids drops rows whose user
            // name is "ad", so any such rows on either side do not affect the comparison.
            assertEquals(ids(page1.get().getData()), ids(rows.subList(first, rows.size())));
            row(rv, 0);
            // The condition is always true, so this waits for exactly one completed refresh that
            // reloadUntil started.
            reloadUntil(wall, "page 0 again", () -> true);
            // After the refresh, the adapter must hold only the first page again (the same count
            // and ids as the fragment's list), so the second pass tests that paging resumes from
            // page 1.
            assertEquals(first, wall.getPostAdapter().getItemCount());
            assertEquals(ids(wall.getPostList()), ids(wall.getPostAdapter().getPostList()));
        }
    }

    @Test
    public void fullScreenPostLikesAndShares() throws Exception {
        openHome();
        String caption = "Full screen " + deviceId;
        String postId = upload(caption);
        CommunityPostFragment wall = openWall();
        RecyclerView rv = wall.requireView().findViewById(R.id.rvCommPost);
        row(rv, rowOf(wall, postId)).findViewById(R.id.ivCommPost).performClick();
        // Robolectric records the started intent instead of launching it, so the full-screen
        // activity is built by hand from that intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        CommunityFullScreenActivity full = Robolectric.buildActivity(CommunityFullScreenActivity.class, open).setup().get();
        View screen = full.getWindow().getDecorView();
        assertEquals(caption, text(screen, R.id.tvPostCaption));
        full.findViewById(R.id.ivCommPostHeartFull).performClick();
        // Here the like count is waited for, unlike on the wall, while the share count below is
        // expected to be "1" right after the click.
        waitUntil("the like", () -> text(screen, R.id.tvCommPostWhatsHeartCountFull).equals("1"));
        full.findViewById(R.id.ivCommPostWhatsAppFull).performClick();
        assertEquals("1", text(screen, R.id.tvCommPostWhatsAppCountFull));
        assertShared(full, caption);
        // The full-screen clicks are confirmed by reloading the wall from the server, using the
        // same "likes/shares" format.
        reloadUntil(wall, "the like and the share on the server", () -> counts(wall, postId).equals("1/1"));
    }

    @Test
    public void commentsAskForANameThenPostAndReadBack() throws Exception {
        openHome();
        String postId = upload("Comments " + deviceId);
        CommunityPostFragment wall = openWall();
        RecyclerView rv = wall.requireView().findViewById(R.id.rvCommPost);
        // On a fresh device no user name is stored, so tapping the comment count first shows the
        // name dialog instead of the sheet.
        row(rv, rowOf(wall, postId)).findViewById(R.id.tvCommPostCommentsCount).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etDialogEnterAvatar)).setText("Tester");
        nameDialog.findViewById(R.id.btnDialogDone).performClick();
        View sheet = openedComments();
        EditText typing = sheet.findViewById(R.id.etTypingArea);
        // A string of 400 'x' characters, built by replacing the null chars of a 400-length array;
        // the expected toast shows that 400 is already refused.
        typing.setText(new String(new char[400]).replace('\0', 'x'));
        sheet.findViewById(R.id.ivSendComment).performClick();
        assertEquals("Cannot exceed limit of 400 characters", ShadowToast.getTextOfLatestToast());
        typing.setText("Great shot!");
        sheet.findViewById(R.id.ivSendComment).performClick();
        RecyclerView list = sheet.findViewById(R.id.rvCommentsList);
        // The list is empty before this send, so a count of exactly 1 means only the accepted
        // comment was added and the over-long one was not.
        waitUntil("the posted comment", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Great shot!", text(row(list, 0), R.id.tvCommentText));
        // A successful send clears the typing area; the refused send above is not checked for
        // this.
        assertEquals("", typing.getText().toString());
        sheet.findViewById(R.id.ivClose).performClick();

        // The comment count on the wall comes from the server, so it only shows "1" after a
        // reload.
        reloadUntil(wall, "the comment count", () -> text(row(rv, rowOf(wall, postId)), R.id.tvCommPostCommentsCount).equals("1"));
        row(rv, rowOf(wall, postId)).findViewById(R.id.tvCommPostCommentsCount).performClick();
        // Reopening loads the comments from the server, which also proves that the name typed into
        // the dialog was stored with the comment.
        View again = openedComments();
        RecyclerView stored = again.findViewById(R.id.rvCommentsList);
        View comment = row(stored, 0);
        assertEquals("Great shot!", text(comment, R.id.tvCommentText));
        assertEquals("Tester", text(comment, R.id.tvCommentUserName));
    }

    @Test
    public void commentsSheetClosedBeforeItsReplyOrWithoutALoadStillWorks() throws Exception {
        openHome();
        String postId = upload("Early close " + deviceId);
        FragmentManager fragments = home.getSupportFragmentManager();
        // The sheet is shown directly, bypassing the name dialog, so that it can be closed while
        // its first load is still pending.
        CommentsBottomSheet.Companion.getInstance(postId).show(fragments, "comments");
        fragments.executePendingTransactions();
        fragments.findFragmentByTag("comments").requireView().findViewById(R.id.ivClose).performClick();
        fragments.executePendingTransactions(); // closed before the reply is handled
        waitForAppCalls();
        // The sheet must be gone, and handling the late reply after it was removed must not fail
        // the test.
        assertNull(fragments.findFragmentByTag("comments"));

        // With the comments fetch failing, the sheet must still finish loading (openedComments
        // waits for the progress bar to be hidden) and accept a new comment.
        serverFails("/apis/get_cric_comments");
        CommentsBottomSheet.Companion.getInstance(postId).show(fragments, "comments");
        View sheet = openedComments();
        EditText typing = sheet.findViewById(R.id.etTypingArea);
        typing.setText("Nice");
        sheet.findViewById(R.id.ivSendComment).performClick();
        waitForAppCalls();
        RecyclerView list = sheet.findViewById(R.id.rvCommentsList);
        assertEquals("Nice", text(row(list, 0), R.id.tvCommentText));
        // A blank comment is sent, but the server refuses it: the typed text is kept and the list
        // stays at the one earlier comment.
        typing.setText("   "); // the server refuses a blank comment
        sheet.findViewById(R.id.ivSendComment).performClick();
        waitForAppCalls();
        assertEquals("   ", typing.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void galleryImagePickedInTheAppIsPosted() throws Exception {
        // FakeMediaProvider takes the MediaStore authority, so the picker's queries read the two
        // rows inserted here.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "boundary.png");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // A second image is inserted and its album name then set to null, so the picker also meets
        // an image that belongs to no album.
        ContentValues loose = new ContentValues();
        loose.put(MediaStore.Images.Media.DISPLAY_NAME, "loose.png");
        Uri looseImage = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, loose);
        loose.clear();
        loose.putNull(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME); // an image in no album
        app.getContentResolver().update(looseImage, loose, null, null);
        // The provider gives the row a file path in its DATA column; real PNG bytes are written
        // there so the picker can load the image.
        try (Cursor stored = app.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            stored.moveToFirst();
            File file = new File(stored.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png());
        }
        // With these three permissions granted, tapping the community button opens the chooser
        // instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openHome();
        CommunityActivity community = openCommunity();
        Intent pick = choose(community, "Gallery");
        ActivityController<ImagePickerActivity> pickerScreen = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup();
        ImagePickerActivity picker = pickerScreen.get();
        waitUntil("the albums", () -> shownList(picker, R.id.rvDirectoryList) != null);
        // The picker is stopped and restarted, and the albums must be loaded again without
        // stacking a second album fragment, which is why the back stack must still hold one entry.
        pickerScreen.pause().stop().restart().start().resume();
        waitUntil("the albums again", () -> !picker.getAllImagesMap().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picker.getSupportFragmentManager().getBackStackEntryCount());
        View album = row(shownList(picker, R.id.rvDirectoryList), 0);
        // The album label starts with the bucket name and a newline; the bucket comes from the
        // "Pictures/" relative path.
        assertTrue(text(album, R.id.tvImagePicker).startsWith("Pictures\n"));
        album.findViewById(R.id.ivImagePicker).performClick();
        waitUntil("the album's images", () -> shownList(picker, R.id.rvImageList) != null);
        row(shownList(picker, R.id.rvImageList), 0).findViewById(R.id.ivImagePicker).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and intent are handed to the community activity by hand.
        shadowOf(community).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertOwnNewPost(community, "png");
    }

    @Test
    public void cameraPhotoIsPostedAfterPermissionAndOtherTypesAreRefused() throws Exception {
        openHome();
        CommunityActivity community = openCommunity();
        // Without permissions, a tap must not open a new chooser (the latest alert dialog is
        // unchanged) but must request three permissions.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        community.findViewById(R.id.communityButton).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, shadowOf(community).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent camera = choose(community, "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 16x16 Bitmap under "data"; the resulting post is expected to
        // be uploaded as jpg.
        shadowOf(community).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        assertOwnNewPost(community, "jpg");

        File gif = new File(app.getCacheDir(), "clip.gif");
        BufferedImage frame = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(frame, "gif", gif);
        Intent pick = choose(community, "Gallery");
        // A gallery result pointing at a GIF file must be refused with a toast, because only jpg,
        // jpeg and png are accepted.
        shadowOf(community).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_path", gif.getPath()));
        assertEquals("Only jpg, jpeg and png images allowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithoutLikesIsParcelled() {
        // userLiked is an empty object, so the round trip covers a post with no likes; the check
        // relies on PostItem's equals.
        PostItem post = new Gson().fromJson("{\"img\":\"\",\"user_name\":\"Tester\",\"userLiked\":{},\"post_id\":\"7\","
                + "\"post\":\"Hi\",\"fileExtention\":\"png\"}", PostItem.class);
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // The parcel is rewound so that createFromParcel reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(post, PostItem.CREATOR.createFromParcel(parcel));
    }

    /**
     * Launches HomeActivity as the launcher would and waits until the app has stored a non-empty
     * user id, which is then kept in userId.
     */
    private void openHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        waitUntil("the device's user id", () -> !home.getSharedPref().getUserId().isEmpty());
        userId = home.getSharedPref().getUserId();
    }

    /**
     * Selecting the community item in the bottom navigation puts a CommunityPostFragment into the
     * main frame; the wait also requires its first page to be non-empty, so callers can look up
     * rows at once.
     */
    private CommunityPostFragment openWall() {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_community);
        waitUntil("the first page of posts", () -> home.getSupportFragmentManager().findFragmentById(R.id.frameMainActivity) instanceof CommunityPostFragment
                && ((CommunityPostFragment) home.getSupportFragmentManager().findFragmentById(R.id.frameMainActivity)).getPostList().size() > 0);
        return (CommunityPostFragment) home.getSupportFragmentManager().findFragmentById(R.id.frameMainActivity);
    }

    private CommunityActivity openCommunity() {
        // ActivityLoader only starts the activity, so it is built from the recorded intent;
        // recreate() checks that a recreated screen still holds a single back-stack entry rather
        // than a second wall.
        ActivityLoader.Companion.loadCommunityWallActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, intent).setup().recreate().get();
        assertEquals(1, community.getSupportFragmentManager().getBackStackEntryCount());
        waitUntil("the wall", () -> wallIn(community).getPostList().size() > 0);
        return community;
    }

    private static CommunityPostFragment wallIn(CommunityActivity community) {
        return (CommunityPostFragment) community.getSupportFragmentManager().findFragmentById(R.id.frameCommunity);
    }

    /**
     * Taps the community button and clicks a chooser item: "Camera" is index 0 and any other
     * option index 1. The needed permissions must already be granted, or the chooser is not the
     * latest dialog.
     */
    private static Intent choose(CommunityActivity community, String option) {
        community.findViewById(R.id.communityButton).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(option.equals("Camera") ? 0 : 1);
        return shadowOf(community).getNextStartedActivity();
    }

    private void assertOwnNewPost(CommunityActivity community, String type) throws Exception {
        CommunityPostFragment wall = wallIn(community);
        // The wall is reloaded until its first post was uploaded by this device's user with the
        // expected file extension, e.g. "png" for the gallery pick and "jpg" for the camera photo.
        reloadUntil(wall, "the uploaded post", () -> String.valueOf(wall.getPostList().get(0).getUid()).equals(userId)
                && wall.getPostList().get(0).getFileExtention().equals(type));
        View top = row(wall.requireView().findViewById(R.id.rvCommPost), 0);
        // The app's own upload is expected to show this caption and user name.
        assertEquals("Test post", text(top, R.id.tvItemCommPostCaption));
        assertEquals("Demo User", text(top, R.id.tvCommPostUserName));
    }

    /**
     * Looks through the picker's fragments for a list with the given id that already has rows, so
     * a wait on a non-null result waits for data and not just for the view. Returns null when no
     * such list exists.
     */
    private static RecyclerView shownList(ImagePickerActivity picker, int id) {
        for (Fragment shown : picker.getSupportFragmentManager().getFragments()) {
            RecyclerView rv = shown.getView() == null ? null : shown.getView().findViewById(id);
            if (rv != null && rv.getAdapter().getItemCount() > 0) return rv;
        }
        return null;
    }

    /**
     * The sheet counts as opened once it has a view and its progress bar is GONE, which happens
     * after its load succeeds or fails.
     */
    private View openedComments() {
        waitUntil("the comments sheet", () -> {
            CommentsBottomSheet sheet = (CommentsBottomSheet) home.getSupportFragmentManager().findFragmentByTag("comments");
            return sheet != null && sheet.getView() != null
                    && sheet.getView().findViewById(R.id.progressBarComments).getVisibility() == View.GONE;
        });
        return home.getSupportFragmentManager().findFragmentByTag("comments").requireView();
    }

    private String upload(String caption) throws Exception {
        // The same cache file is overwritten on each call.
        File file = new File(app.getCacheDir(), "post.png");
        Files.write(file.toPath(), png());
        AtomicReference<GenericResponse> reply = new AtomicReference<>();
        new CommunityDataProviders().uploadImage(file.getPath(), "image/png", caption, new String[0], userId, "Tester", 1, reply(reply));
        waitUntil("the upload", () -> reply.get() != null);
        // Status 1 marks an accepted upload; the reply's data is the new post's id, which the
        // tests use to find its row.
        assertEquals(1, reply.get().getStatus());
        return reply.get().getData();
    }

    private static byte[] png() throws Exception {
        // A 64x48 image left at its default pixels, encoded as PNG in memory, so the uploads carry
        // real image bytes.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void assertShared(Activity from, String caption) {
        // The share is started only after a wait, so the check polls for a recorded intent before
        // taking it.
        waitUntil("the WhatsApp share", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent share = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text must start with the caption followed by a newline, and an image stream
        // must be attached.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(caption + "\n"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void reloadUntil(CommunityPostFragment wall, String what, BooleanSupplier shown) throws Exception {
        SwipeRefreshLayout swipe = wall.requireView().findViewById(R.id.swipeCommunity);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection; calling onRefresh runs the app's own reload, just as a swipe does.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
        boolean[] reloaded = {false};
        // Each time the condition is evaluated: a running refresh means not yet; once a reload
        // started here has finished, the check is tried; otherwise another reload is started. The
        // check is never run against rows from before this call. If the app never clears the
        // refreshing flag, this condition never becomes true.
        waitUntil(what, () -> {
            if (swipe.isRefreshing()) return false;
            if (reloaded[0] && shown.getAsBoolean()) return true;
            reloaded[0] = true;
            swipe.setRefreshing(true);
            listener.onRefresh();
            return false;
        });
    }

    /**
     * Searches the adapter's list by post id and fails with an AssertionError when the post is not
     * on the wall.
     */
    private static int rowOf(CommunityPostFragment wall, String postId) {
        List<PostItem> rows = wall.getPostAdapter().getPostList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getPostId().equals(postId)) return i;
        }
        throw new AssertionError("post " + postId + " is not on the wall");
    }

    private static String counts(CommunityPostFragment wall, String postId) {
        // Returns "likes/shares" as shown on the post's row, e.g. "0/1" after a like, a share and
        // an unlike.
        View row = row(wall.requireView().findViewById(R.id.rvCommPost), rowOf(wall, postId));
        return text(row, R.id.tvCommPostWhatsHeartCount) + "/" + text(row, R.id.tvCommPostWhatsAppCount);
    }

    private static List<String> ids(List<PostItem> posts) {
        List<String> ids = new ArrayList<>();
        for (PostItem post : posts) {
            // Rows whose user name is "ad" are skipped, so ad rows never take part in id
            // comparisons.
            if (!post.getUserName().equals("ad")) ids.add(post.getPostId());
        }
        return ids;
    }

    /**
     * Scrolls to the position, then measures and lays the list out at a fixed 1080x1920 so the
     * view holder at that position is bound; if the holder is still not present, the lookup
     * returns null and this throws.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with the given id must be a TextView, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> ResponseCallback<T> reply(AtomicReference<T> into) {
        return new ResponseCallback<T>() {
            @Override public void onSuccess(T result) { into.set(result); }
            // Any error from a provider call becomes an AssertionError, thrown on whatever thread
            // delivers the callback.
            @Override public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        };
    }
}
