/*
 * Owns the ages database and the script runner that both it and the atlas use to build tables from
 * SQL assets. SQLiteOpenHelper calls onCreate once, when ages.db does not exist yet, and calls
 * onUpgrade when the version passed to super rises; both end in runScript.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The ages and natal texts, in "ages.db". On first opening the database is built from the
 * assets file ages.sql.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public final Context context;

    public DatabaseHelper(Context context) {
        super(context, "ages.db", null, 1);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        runScript(context, db, "ages.sql");
    }

    /**
     * Runs an SQL script of the assets: one statement per line or over several, ending with ';' at
     * the end of a line; lines starting with "--" are comments.
     */
    public static void runScript(Context context, SQLiteDatabase db, String asset) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // Only lines beginning with "--" at the first column are dropped; an indented
                // comment stays in the statement.
                if (line.startsWith("--")) continue;
                // The newline keeps the words of consecutive lines apart in the joined statement.
                statement.append(line).append('\n');
                // A statement ends only where a trimmed line ends with ';', so a ';' in the middle
                // of a line does not split it. Text after the last ';' is never executed.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // Without its data the database cannot be built; the transaction is rolled back.
            throw new IllegalStateException(asset, e);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only these two tables; onCreate then rebuilds them from ages.sql.
        db.execSQL("DROP TABLE IF EXISTS ages");
        db.execSQL("DROP TABLE IF EXISTS natal");
        onCreate(db);
    }
}
