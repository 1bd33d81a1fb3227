/*
 * Checks review and share by reading the intent the game's activity was asked to start, through
 * Game.started. review should open the package's store page as a new task. share should start a
 * "Share" chooser around an ACTION_SEND that carries the text and a non-empty subject. It attaches
 * a file stream only when the path names an existing file.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store page and the share chooser, read where the game's activity starts them. */
@RunWith(RobolectricTestRunner.class)
public class ShareReviewTest {

    private SDKManagerImpl sdk;

    @Before
    public void setUp() {
        sdk = Game.launchAndRegister();
    }

    /** The ACTION_SEND intent inside the "Share" chooser that was started. */
    private static Intent shared() {
        // getNextStartedActivity takes one intent off the queue on each call, so a case that
        // shares twice reads each share in turn.
        Intent chooser = Game.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The ACTION_SEND travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
        return send;
    }

    @Test
    public void reviewOpensTheStorePageAsANewTask() {
        sdk.review();
        Intent intent = Game.started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.ixdaro"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareAttachesAnExistingFileThroughTheFileProvider() throws Exception {
        // Placed under the app's files dir so the FileProvider can map it. One byte is enough
        // because the file only has to exist.
        File shot = new File(UnityPlayer.currentActivity.getFilesDir(), "shots/score.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(1);
        }
        sdk.share("my score", shot.getPath());
        Intent send = shared();
        assertEquals("*/*", send.getType());
        assertEquals(Uri.parse("content://com.ixdaro.fileprovider/files/shots/score.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutAFileSendsTextOnly() {
        // An empty path and a path to a file that does not exist both give text/plain with no
        // stream.
        sdk.share("my score", "");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        sdk.share("my score", new File(UnityPlayer.currentActivity.getFilesDir(), "none.png").getPath());
        send = shared();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
