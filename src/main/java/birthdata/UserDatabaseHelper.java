/*
 * Opens users.db at schema version 1 and creates the single users table on first use.
 */
package birthdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserDatabaseHelper extends SQLiteOpenHelper {

  public UserDatabaseHelper(Context context) {
    super(context, "users.db", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // UNIQUE (nom, prenom) ON CONFLICT REPLACE makes an insert with an existing name pair replace
    // the old row instead of failing.
    db.execSQL("CREATE TABLE `users`" + " ( `nom` TEXT, `prenom` TEXT, `sexe` TEXT,"
        + " `date_naissance` TEXT, `heure_naissance` TEXT, `pasdheure` BOOLEAN, "
        + " `pays` TEXT, `etat` TEXT, `ville` TEXT, `code_pays` TEXT, `code_etat` TEXT,"
        + " `dst` TEXT, `latitude` REAL, `longitude` REAL, `dtu` REAL, `ete` REAL,"
        + " `id` INTEGER PRIMARY KEY AUTOINCREMENT, UNIQUE (nom, prenom) ON CONFLICT REPLACE);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only counts the version up to newVersion; no table is changed.
    while (oldVersion < newVersion) {
      ++oldVersion;
    }
  }

}
