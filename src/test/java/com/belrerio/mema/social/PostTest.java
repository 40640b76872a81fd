/*
 * Plays a whole post from the community tab. The phone's gallery is replaced by a provider holding
 * one photo, and the media permissions are granted beforehand. The rider goes through the album
 * picker, and the picker's result is handed to the home activity by hand, which leads on to the
 * post editor. After sending, the test pulls the first image address out of the insert request and
 * checks that a file of that name was uploaded.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MultiPictureSelectActivity;
import com.belrerio.mema.PostNewsActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * Posting: from the community tab the rider picks a photo of the phone's gallery and writes a
 * text; the post is kept, its photo goes to the OSS stand-in and the post to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /** The phone's gallery, holding one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Nothing to prepare, and returning true lets the resolver use the provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its uri, columns, selection or order, gets the same cursor: one
         * row with only the DATA column, the absolute path of ride.jpg resolved against the test's
         * working directory.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{new File("src/test/resources/social/ride.jpg").getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Insert, delete and update change nothing, so the gallery always reads as the query shows
         * it.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoAndTextArePosted() throws Exception {
        // Registered under MediaStore's authority so the app's image queries reach this gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        // Granted up front so the picker can read the gallery without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        HomeActivity home = AppRun.signIn();
        CommunityTest.feed(home);
        AppRun.click(home, R.id.iv_add_dynamic);
        AppRun.clickInDialog(R.id.view_album);
        MultiPictureSelectActivity pick = AppRun.started(MultiPictureSelectActivity.class);
        // Row 1 is tapped, not row 0, so the picker must lay out at least two rows for the one
        // photo.
        row(pick.findViewById(R.id.rv_content), 1).findViewById(R.id.iv_pic).performClick();
        AppRun.click(pick, R.id.btn_finish);
        // Robolectric does not carry the finished picker's result back on its own, so the picker's
        // result intent is given to the home activity as if it had returned.
        shadowOf(home).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        PostNewsActivity post = AppRun.started(PostNewsActivity.class);
        ((EditText) post.findViewById(R.id.et_content)).setText("First ride of spring");
        AppRun.click(post, R.id.rl_common_right);
        String body = sent("community/v401/insertCommunity", "First ride of spring");
        // Keeps only the first entry of imgList: for a body holding
        // "imgList":["x/images/community/a.jpg"] the url becomes x/images/community/a.jpg. If the
        // pattern does not match, the whole body stays and the assertion message prints it.
        String url = body.replaceAll(".*\"imgList\":\\[\"([^\"]+)\".*", "$1");
        assertTrue(url, url.contains("images/community/"));
        // the photo went to the OSS stand-in under that name
        AppRun.sent(url.substring(url.lastIndexOf('/')));
    }
}
