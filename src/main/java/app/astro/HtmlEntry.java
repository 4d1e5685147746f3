package app.astro;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlEntry {
    public final int index;
    public final String title;
    public final String subtitle;
    public final String summary;
    public final Spanned htmlSummary;
    public final Spanned htmlNote;

    public HtmlEntry(int index, String title, String subtitle, String summary, String htmlSummary, String htmlNote) {
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        // API 24+ takes a flags argument; legacy mode matches the one-argument call used on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.htmlSummary = Html.fromHtml(htmlSummary, Html.FROM_HTML_MODE_LEGACY);
            this.htmlNote = Html.fromHtml(htmlNote, Html.FROM_HTML_MODE_LEGACY);
        } else {
            this.htmlSummary = Html.fromHtml(htmlSummary);
            this.htmlNote = Html.fromHtml(htmlNote);
        }
    }
}
