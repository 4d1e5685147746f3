/*
 * Feeds an ExpandableListView. groupListe gives the group titles in order, and
 * collectionDaSousArguments maps each title to its child HtmlEntry items. getGroupView draws a
 * bold title with a plus or minus icon, and getChildView fills row_transit from one HtmlEntry. The
 * count and lookup methods resolve a child through its group's title, so every title must have an
 * entry in the map; both collections are kept by reference.
 */
package app.astro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import online.dalvalor.ages2.R;

/**
 * Adaptateur de liste hiérarchique pour les transits.
 * Voir le fichier <code>row_transit.xml</code> pour la description de la vue d'un transit.
 */
public final class TransitListAdapter extends BaseExpandableListAdapter {

    public final Context contexte;
    public final List<String> groupListe;
    /**
     * Keyed by group title, so two groups with the same title share one child list.
     */
    public final HashMap<String, List<HtmlEntry>> collectionDaSousArguments;

    public TransitListAdapter(final Context contexte, final List<String> listArgument,
                              final HashMap<String, List<HtmlEntry>> listeChild) {
        this.contexte = contexte;
        this.groupListe = listArgument;
        this.collectionDaSousArguments = listeChild;
    }

    @Override
    public Object getChild(int positionGroup, int positionChild) {
        // requireNonNull turns a title missing from the map into a NullPointerException here
        // rather than at a later call.
        return Objects.requireNonNull(collectionDaSousArguments.get(groupListe.get(positionGroup))).get(positionChild);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, in line with hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int positionGroup, final int positionChild,
                             final boolean dernierChild, View view, ViewGroup parent) {
        int planete;
        HtmlEntry transit = (HtmlEntry) getChild(positionGroup, positionChild);
        CharSequence transitTechnique = transit.htmlNote;
        // A recycled row is reused as is, so every field is set again below, visibility included.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.contexte.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_transit, null);
        }
        ImageView transitLabel = view.findViewById(R.id.img_planete);
        TextView nomTransit = view.findViewById(R.id.nom_transit);
        TextView dateTransit = view.findViewById(R.id.date_transit);
        TextView texteTech = view.findViewById(R.id.texte_tech);
        TextView texteTransit = view.findViewById(R.id.texte_transit);
        // transit.index picks the planet icon; indices outside 5..9 set no image.
        planete = transit.index;
        // index 5 à 9 : Jupiter, Saturne, Uranus, Neptune, Pluton
        if (planete == 5) transitLabel.setImageResource(R.mipmap.jupiter);
        else if (planete == 6) transitLabel.setImageResource(R.mipmap.saturne);
        else if (planete == 7) transitLabel.setImageResource(R.mipmap.uranus);
        else if (planete == 8) transitLabel.setImageResource(R.mipmap.neptune);
        else if (planete == 9) transitLabel.setImageResource(R.mipmap.pluton);
        nomTransit.setText("\u27bd " + transit.title);
        dateTransit.setText(transit.subtitle);
        // données techniques du transit
        texteTech.setText("[" + transit.summary + "]");
        // texte du transit
        texteTransit.setText(transit.htmlSummary);
        // commentaire, masqué s'il est vide
        TextView texteCommentairetransit = view.findViewById(R.id.texte_radix);
        // A null or empty htmlNote hides the comment view; the else branch sets it visible again
        // because a recycled row may have been hidden before.
        if (transitTechnique == null || transitTechnique.length() <= 0) {
            texteCommentairetransit.setVisibility(View.GONE);
        }
        else {
            texteCommentairetransit.setText(transitTechnique);
            texteCommentairetransit.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int positionGroup) {
        // Uses the same lookup as getChild, so a missing title fails here when the list counts its
        // children.
        return Objects.requireNonNull(collectionDaSousArguments.get(groupListe.get(positionGroup))).size();
    }

    @Override
    public Object getGroup(int positionGroup) {
        return groupListe.get(positionGroup);
    }

    @Override
    public int getGroupCount() {
        return this.groupListe.size();
    }

    @Override
    public long getGroupId(int positionGroup) {
        return positionGroup;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int positionGroup, final boolean isExpanded,
                             View vue, ViewGroup parent) {
        String group = (String) getGroup(positionGroup);
        // Group rows are recycled too, so text, typeface and icon are set on every call.
        if (vue == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.contexte.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            vue = layoutInflater.inflate(R.layout.list_row_group, null);
        }
        TextView item = vue.findViewById(R.id.textViewGroup);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(group);
        ImageView plusMoins = vue.findViewById(R.id.plus_moins);
        // An open group shows ic_moins and a closed one ic_plus.
        plusMoins.setImageResource(isExpanded ? R.drawable.ic_moins : R.drawable.ic_plus);
        return vue;
    }

    @Override
    public boolean hasStableIds() {
        // False, since ids are plain positions that shift when groups or children are inserted or
        // removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets child clicks reach the list's child-click listener.
        return true;
    }


}
