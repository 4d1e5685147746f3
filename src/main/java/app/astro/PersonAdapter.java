package app.astro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import birthdata.Person;
import online.dalvalor.ages2.R;

/**
 * Adapter backing a list of saved persons.
 *
 * <p>Each row shows the person's name, date of birth, and a male/female icon. The
 * rows are read straight from the supplied list.</p>
 */
public final class PersonAdapter extends ArrayAdapter {

    public static final class ViewHolder {
        public TextView nameText;
        public TextView birthText;
        public ImageView sexIcon;
    }

    public final List<Person> items;
    public final Context context;
    public final int layoutRes;
    public final LayoutInflater inflater;

    /**
     * Builds the adapter that renders {@link Person} entries into the supplied list
     * using the {@code R.layout.row_natif} layout.
     */
    public PersonAdapter(Context context, List items) {
        super(context, R.layout.row_natif, items);
        this.context = context;
        this.items = items;
        this.layoutRes = R.layout.row_natif;
        inflater = LayoutInflater.from(context);
    }

    /** Returns (reusing via its tag when possible) the row view for {@code position}. */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            // With a null parent, the row root's layout params from the XML are not applied.
            convertView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.noms);
            holder.birthText = convertView.findViewById(R.id.dob);
            holder.sexIcon = convertView.findViewById(R.id.img_sexe);
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Person person = items.get(position);
        holder.nameText.setText(person.firstName);
        // When noTime is false, birthTime needs at least 4 characters, e.g. "0930" shows "09:30";
        // a shorter string makes substring throw.
        holder.birthText.setText(!person.noTime ? person.birthDate + " - " + person.birthTime.substring(0, 2) + ":" + person.birthTime.substring(2, 4) : person.birthDate + " (unknown birth time)");
        Drawable icon;
        // Only exactly "F" gives the female icon; null, "f" or any other value shows the male one.
        if(person.sex != null && person.sex.compareTo("F") == 0) {
            icon = ContextCompat.getDrawable(context, R.drawable.female);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.male);
        }

        holder.sexIcon.setImageDrawable(icon);
        return convertView;
    }

}
