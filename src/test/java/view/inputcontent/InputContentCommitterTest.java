package view.inputcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.internal.inputmethod.IInputContentUriToken;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputContentCommitterTest {

    private static final Uri CONTENT = Uri.parse("content://media/image/7");
    private static final Uri LINK = Uri.parse("https://example.org/image/7");

    @Test
    public void committedContentReachesTheViewUnlessPermissionFails() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<ContentInfoCompat> received = new ArrayList<>();
        // Returning null tells the framework that the listener consumed the whole payload.
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            return null;
        });
        InputContentCommitter committer = new InputContentCommitter(view);

        InputContentInfoCompat granted = new InputContentInfoCompat(CONTENT, new ClipDescription("photo", new String[]{"image/png"}), LINK);
        // Flag 1 is InputConnection's INPUT_CONTENT_GRANT_READ_URI_PERMISSION, so the committer
        // requests the URI permission before passing the content on.
        assertTrue(committer.onCommitContent(granted, 1, null));
        ContentInfoCompat payload = received.get(0);
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, payload.getSource());
        // The payload's clip carries the committed content URI, and the link URI travels alongside
        // it.
        assertEquals(CONTENT, payload.getClip().getItemAt(0).getUri());
        assertEquals(LINK, payload.getLinkUri());
        // The original input content info rides in the extras under the androidx key.
        assertNotNull(payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));

        // The IME's URI grant can't be taken: the content is refused and the view sees nothing.
        InputContentInfoCompat denied = new InputContentInfoCompat(CONTENT, new ClipDescription("photo", new String[]{"image/png"}), null);
        ((InputContentInfo) denied.unwrap()).setUriToken((IInputContentUriToken) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IInputContentUriToken.class}, (p, m, a) -> {
                    // Every call on this proxy token throws, so taking the URI grant fails with
                    // SecurityException.
                    throw new SecurityException("grant revoked");
                }));
        // With the same flag, the permission request fails; the committer returns false and lets
        // no exception escape.
        assertFalse(committer.onCommitContent(denied, 1, null));
        // Still one payload: the refused content never reached the view.
        assertEquals(1, received.size());
    }
}
