package view.inputcontent;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class InputContentCommitter implements InputConnectionCompat.OnCommitContentListener {

    public final View view;

    public InputContentCommitter(View view) {
        this.view = view;
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentRequest, int flags, Bundle bundle) {
        // On API 25+, when the flags ask for read permission, requestPermission() must succeed
        // first; if it throws, the content is refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentRequest.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) inputContentRequest.unwrap();
            // The caller's bundle is copied rather than modified before the content info is added.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(new ClipData(inputContentRequest.getDescription(), new ClipData.Item(inputContentRequest.getContentUri())), ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(inputContentRequest.getLinkUri());
        builder.setExtras(bundle);
        // True only when the view consumed the whole payload and handed nothing back.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
