/*
 * Holds one row of the ages list as immutable public fields. The constructor takes its values in a
 * different order from the fields, so arguments map by meaning: dates go to subtitle, planet to
 * index, tranche to group, technique to summary and text to htmlSummary.
 */
package app.astro;

/**
 * One period of the ages list, as built by {@link AgeListBuilder}: group is the tranche (0–12),
 * index the transiting planet (5–9, its icon), subtitle the formatted dates, summary the
 * technique, htmlSummary the personalized text and htmlNote the personal text (may be empty).
 */
public final class AgeRecord {
    public final int group;
    public final int index;
    public final String title;
    public final String subtitle;
    public final String summary;
    public final String htmlSummary;
    public final String htmlNote;

    public AgeRecord(String dates, int planet, int tranche, String title, String technique, String text, String personalText) {
        this.subtitle = dates;
        this.index = planet;
        this.group = tranche;
        this.title = title;
        this.summary = technique;
        this.htmlSummary = text;
        this.htmlNote = personalText;
    }
}
