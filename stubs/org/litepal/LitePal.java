/*
 * Stand-in for the LitePal ORM (not served for this code): the entry point. initialize opens the
 * app's own SQLite database; the static calls read and write a model class's table (see
 * org.litepal.crud.ModelTable), values of where clauses bound as parameters.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.ModelTable;
import org.litepal.crud.async.FindMultiExecutor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LitePal {

    private static final String DATABASE_NAME = "models.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        synchronized (LitePal.class) {
            if (helper != null) {
                helper.close();
            }
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null,
                    DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created when a model class is first used.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        ModelTable.forgetTables();
    }

    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper current = helper;
        if (current == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return current.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).findAll(getDatabase());
    }

    public static <T> FindMultiExecutor<T> findAllAsync(final Class<T> modelClass) {
        return new FindMultiExecutor<>(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return findAll(modelClass);
            }
        });
    }

    /** Saves every object in one transaction; false when any of them failed. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = getDatabase();
        boolean allSaved = true;
        db.beginTransaction();
        try {
            for (T model : collection) {
                allSaved &= model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return allSaved;
    }

    /** conditions: a where clause with ? marks, then its values; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelTable.of(modelClass).deleteAll(getDatabase(), conditions);
    }
}
