// Stand-in for realm-android-library (io.realm.Realm): an in-memory object store per configured
// name, kept for the life of the process. The real library needs Android native libraries that do
// not load on the JVM. Writes happen inside transactions; executeTransactionAsync runs the
// transaction on a background thread and reports back on the caller's Looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Realm implements Closeable {

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.get(applicationContext == null ? configuration.getRealmFileName()
                : new File(applicationContext.getFilesDir(), configuration.getRealmFileName()).getAbsolutePath());
    }

    /**
     * Stores live under the app's files directory, like Realm files: a new application (as in each
     * test) starts with empty stores
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call returns a new instance in this stub, unlike Realm, which hands back one
        // reference-counted instance per thread and configuration.
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of object (replacing the object with the same @PrimaryKey); only inside a
     * transaction
     */
    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.insertOrUpdate(object);
    }

    /**
     * A detached copy of a stored object
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        // Any non-null object is copied in this stub, unlike Realm, which throws
        // IllegalArgumentException for an object it does not manage.
        return (E) RealmStore.detachedCopy(realmObject);
    }

    public RealmAsyncTask executeTransactionAsync(final Transaction transaction,
                                                  final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        final Handler caller = looper != null ? new Handler(looper) : null;
        final Future<?> future = WRITER.submit(new Runnable() {
            @Override
            public void run() {
                Realm background = new Realm(configuration);
                Throwable failure = null;
                synchronized (background.store) {
                    background.inTransaction = true;
                    try {
                        transaction.execute(background);
                    } catch (Throwable e) {
                        failure = e;
                    } finally {
                        background.inTransaction = false;
                        background.close();
                    }
                }
                final Throwable error = failure;
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        }
                    }
                };
                if (caller != null) {
                    caller.post(report);
                } else {
                    // On a thread without a Looper, this stub runs the callbacks on the writer
                    // thread. Realm instead throws IllegalStateException when
                    // executeTransactionAsync with callbacks is called from such a thread.
                    report.run();
                }
            }
        });
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                future.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }
        };
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    RealmStore store() {
        checkOpen();
        return store;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
