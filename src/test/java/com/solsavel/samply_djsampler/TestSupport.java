package com.solsavel.samply_djsampler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests. */
final class TestSupport {

    static final Realm REALM = Realm.getInstance(new RealmConfiguration.Builder().build());

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds, while other threads (filters, players) work.
     * Each pass moves Robolectric's clock on a little, so that delayed messages of other loopers
     * (Picasso hands finished images on 200 ms later) come due as well.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The store outlives a test, so each test that stores packs starts from an empty one. */
    static void clearStore() {
        REALM.beginTransaction();
        for (Class<? extends RealmObject> table : java.util.List.of(Saved.class, Samples.class, Sets.class)) {
            for (RealmObject row : REALM.where(table).findAll()) row.deleteFromRealm();
        }
        REALM.commitTransaction();
    }

    /** Stores a pack as the app does: one Saved row, Samples rows in button order, six Sets rows. */
    static void storePack(String name, String... padTitles) {
        REALM.beginTransaction();
        REALM.createObject(Saved.class).setName(name);
        for (int button = 0; button < padTitles.length; button++) {
            Samples sample = REALM.createObject(Samples.class);
            sample.setName(name);
            sample.setButton(button);
            sample.setTitle(padTitles[button]);
            sample.setURL("");
            sample.setColor(0xFF102030 + button);
            sample.setVolume(button / 10f);
            sample.setLooping(button % 2 == 1);
        }
        for (int i = 0; i < 6; i++) {
            Sets set = REALM.createObject(Sets.class);
            set.setName(name);
            set.setTitle(i == 1 ? name + " drums" : "");
            set.setColor(0xFF405060 + i);
        }
        REALM.commitTransaction();
    }
}
