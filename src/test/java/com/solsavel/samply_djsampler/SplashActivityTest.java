/*
 * Starts the splash screen under Robolectric, lets its delayed work run out, and checks that it
 * finishes and starts MainActivity. It then builds MainActivity from that very intent and prints
 * its title, set buttons, pads and options menu as text; nothing after the intent check is
 * asserted.
 */
package com.solsavel.samply_djsampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Also the README's start command: it starts the app as its launcher does and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashEndsInMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock on 1900 ms, so that messages the splash posted with a
        // delay up to then run; the two assertions below rely on that being enough for it to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StringBuilder screen = new StringBuilder(main.getTitle() + "\n");
        for (Button set : main.setButtons) screen.append("[").append(set.getText()).append("] ");
        for (int i = 0; i < main.pads.length; i++) {
            // A line break goes before pads 0, 4, 8 and so on and a space before the rest, so the
            // pads print in rows of four: pad 5 follows pad 4 on the same line.
            screen.append(i % 4 == 0 ? "\n" : " ").append("(").append(main.pads[i].getText()).append(")");
        }
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; its anchor
        // pad plays no part in the printout.
        Menu menu = new PopupMenu(main, main.pads[0]).getMenu();
        main.onCreateOptionsMenu(menu);
        screen.append("\nMenu:");
        for (int i = 0; i < menu.size(); i++) screen.append(" [").append(menu.getItem(i).getTitle()).append("]");
        System.out.println(screen);
    }
}
