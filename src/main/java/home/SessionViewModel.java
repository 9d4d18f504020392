package home;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.quasarix.otoreport.library.HomeData;

/**
 * The stored session: row 1 of table user, as a login leaves it and as the server's replies update
 * it. There is one session for the whole app, so every screen's model shares one database and one
 * LiveData, and a save made on one screen reaches every screen that observes it.
 */
public class SessionViewModel extends AndroidViewModel {
    private static MutableLiveData<HomeData> session;
    private static Database database;
    private static Application sessionOwner;

    public SessionViewModel(@NonNull Application application) {
        super(application);
        if (sessionOwner != application) {
            sessionOwner = application;
            session = new MutableLiveData<>();
            database = new Database(application);
        }
        session.setValue(load());
    }

    /**
     * Row 1 as a HomeData; an empty HomeData when there is no row. Already loaded when the model is
     * made, so a screen that reads it at once has it.
     */
    public LiveData<HomeData> sessionData() {
        return session;
    }

    /**
     * Runs UPDATE table SET set WHERE id = ?, set being an SQL SET clause whose values the caller
     * has quoted, then publishes the row again. Called from the server callback's thread.
     */
    public void save(String table, String set, String id) {
        database.getWritableDatabase().execSQL("UPDATE " + table + " SET " + set + " WHERE id = ?", new Object[]{id});
        session.postValue(load());
    }

    /**
     * Logs out: removes row 1 and publishes an empty HomeData. Called on the main thread, so the
     * screens opened next see the empty session.
     */
    public void clear() {
        database.getWritableDatabase().delete("user", "id = ?", new String[]{"1"});
        session.setValue(new HomeData());
    }

    private HomeData load() {
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT sessionid, pin, userdata, akses, kode, level, status, tanggal, nama, saldo FROM user WHERE id = ?",
                new String[]{"1"})) {
            if (!c.moveToFirst()) return new HomeData();
            return new HomeData(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
        }
    }

    /**
     * The session database. Every value is text, empty by default.
     */
    static class Database extends SQLiteOpenHelper {
        static final String NAME = "session.db";

        Database(Context context) {
            super(context, NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, sessionid TEXT DEFAULT '', pin TEXT DEFAULT '',"
                    + " userdata TEXT DEFAULT '', akses TEXT DEFAULT '', kode TEXT DEFAULT '', level TEXT DEFAULT '',"
                    + " status TEXT DEFAULT '', tanggal TEXT DEFAULT '', saldo TEXT DEFAULT '', komisi TEXT DEFAULT '',"
                    + " poin TEXT DEFAULT '', nama TEXT DEFAULT '', flashnews TEXT DEFAULT '')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
