package view.inputcontent;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import viewsupport.ContentPayload;
import viewsupport.ViewHelper;

public final class InputContentCommitter implements ContentReceiver {

    public final View view;

    public InputContentCommitter(View view) {
        this.view = view;
    }

    @Override
    public final boolean commitContent(InputContentRequest inputContentRequest, int i, Bundle bundle) {
        // On API 25+, when bit 0 of the flags is set, requestPermission() must succeed first; if
        // it throws, the content is refused.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                inputContentRequest.contentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) inputContentRequest.contentInfo.unwrap();
            // The caller's bundle is copied rather than modified before the content info is added.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ContentPayload.Builder builder = Build.VERSION.SDK_INT >= 31 ? new ContentPayload.PlatformBuilder(new ClipData(inputContentRequest.contentInfo.getDescription(), new ClipData.Item(inputContentRequest.contentInfo.getContentUri())), 2) : new ContentPayload.CompatBuilder(new ClipData(inputContentRequest.contentInfo.getDescription(), new ClipData.Item(inputContentRequest.contentInfo.getContentUri())), 2);
        builder.setLinkUri(inputContentRequest.contentInfo.getLinkUri());
        builder.setExtras(bundle);
        // True only when the view consumed the whole payload and handed nothing back.
        return ViewHelper.performReceiveContent(view, builder.build()) == null;
    }
}
