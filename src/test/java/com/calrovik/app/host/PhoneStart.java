package com.calrovik.app.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import adservice.AdServiceStandIn;
import miniserver.MiniserverStandIn;

/**
 * The README's start: the Miniserver stand-in on 127.0.0.1, then the app as a phone runs it.
 * Each screen it reaches, and the screen after each action, is printed and written as a PNG to
 * target/screens/. Lines appended to target/phone-input.txt act on the top window (a shown
 * dialog, else the top screen): "click <id>", "type <id> [<text>]", "item <id> <n>", "tap <text>",
 * "touch <id> [<x>,<y>] [<ms>]", "drag <id> <dx>,<dy>", "choose <n>", "button <n>", "back",
 * "home", "app", "notification <n>", "charger on|off", "restart [url]", "set <uuid> <value>",
 * "quit" (see the README); an id may be written "<id>#<n>". Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void run() throws Exception {
        MiniserverStandIn miniserver = new MiniserverStandIn();
        miniserver.start(Integer.getInteger("port", 7091));
        miniserver.printCommands(true);
        System.out.println("Miniserver stand-in on 127.0.0.1:" + miniserver.getPort() + " (user admin, password admin)");
        // The hosts the app names reach the stand-ins on this machine.
        System.setProperty("239.255.255.250:1900", "127.0.0.1:" + miniserver.getSearchPort());
        AdServiceStandIn ads = new AdServiceStandIn();
        ads.start(0);
        System.setProperty("ads.vendor.example", ads.getHost());
        System.setProperty("resolver.vendor.example", "127.0.0.1:" + miniserver.getPort());
        mScreens.mkdirs();
        PhoneHost phone = new PhoneHost();
        phone.launch(System.getProperty("url"));
        File input = new File("target/phone-input.txt");
        input.delete();
        input.createNewFile();
        BufferedReader in = new BufferedReader(new FileReader(input));
        String shown = "";
        while (true) {
            phone.pump(300);
            String screen = phone.describe();
            if (!screen.equals(shown))
                shown = show(phone, "");
            String line = in.readLine();
            if (line == null)
                continue;
            shown = ""; // the screen after each action is shown
            String[] words = line.trim().split(" ", 3);
            if (line.equals("quit")) {
                break;
            } else if (words[0].equals("restart")) {
                // a new app process: the phone's stored data stays, the launcher starts it again
                phone.shutdown();
                phone = new PhoneHost();
                phone.launch(words.length > 1 ? words[1] : null);
            } else {
                try {
                    if (words[0].equals("set") && words.length == 3)
                        System.out.println(miniserver.setValue(words[1], Double.parseDouble(words[2])) ? "set " + words[1] : "no state " + words[1]);
                    else
                        act(phone, words);
                } catch (RuntimeException e) {
                    System.out.println(line + ": " + e);
                }
            }
        }
        miniserver.stop();
        ads.stop();
    }

    private final File mScreens = new File("target/screens");
    private int mShown;

    /** Prints the top screen (or the home screen) with the label and writes its PNG; returns what it printed. */
    private String show(PhoneHost phone, String label) {
        String screen = phone.describe();
        boolean home = screen.startsWith("(");
        File png = new File(mScreens, String.format("%02d-%s.png", ++mShown, home ? "none" : phone.top().getClass().getSimpleName()));
        try {
            if (!home)
                phone.snapshot(png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println(label + (home ? screen : screen + "\n  -> " + png));
        return screen;
    }

    private void act(PhoneHost phone, String[] words) {
        Activity top = phone.top();
        if (words[0].equals("back")) {
            phone.back();
            return;
        }
        if (words[0].equals("home")) {
            phone.home();
            return;
        }
        if (words[0].equals("app")) {
            phone.toApp();
            return;
        }
        if (words[0].equals("notification") && words.length == 2) {
            try {
                PhoneHost.notifications().get(Integer.parseInt(words[1])).contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException | IndexOutOfBoundsException e) {
                System.out.println("no notification " + words[1]);
            }
            return;
        }
        android.app.Dialog dialog = phone.dialog();
        if (dialog instanceof android.app.AlertDialog && words.length == 2 && words[0].equals("choose")) {
            org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).clickOnItem(Integer.parseInt(words[1]));
            return;
        }
        if (dialog instanceof android.app.AlertDialog && words.length == 2 && words[0].equals("button")) {
            ((android.app.AlertDialog) dialog).getButton(Integer.parseInt(words[1])).performClick();
            return;
        }
        if (top == null || words.length < 2)
            return;
        if (words[0].equals("tap")) {
            String text = String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
            if (!phone.tap(text))
                System.out.println("no view shows " + text);
            return;
        }
        if (words[0].equals("rotate")) {
            phone.rotate();
            return;
        }
        if (words[0].equals("charger")) {
            phone.charger(words[1].equals("on"));
            return;
        }
        View view = view(phone.window(), words[1]);
        if (view == null) {
            System.out.println("no view " + words[1]);
        } else if (words[0].equals("touch")) {
            // touch <id> [<x>,<y>] [<ms>]: the point as fractions of the view's size, held for the time
            float[] at = { 0.5f, 0.5f };
            long hold = 0;
            for (String word : words.length == 3 ? words[2].split(" ") : new String[0]) {
                if (word.contains(","))
                    at = point(word);
                else
                    hold = Long.parseLong(word);
            }
            PhoneHost.Finger finger = phone.down(view, at[0], at[1]);
            phone.pump(hold);
            if (hold > 0)
                show(phone, "(held) ");
            finger.up();
        } else if (words[0].equals("drag") && words.length == 3) {
            float[] by = point(words[2]);
            phone.drag(view, by[0], by[1]);
        } else if (words[0].equals("click")) {
            view.performClick();
        } else if (words[0].equals("type")) {
            ((TextView) view).setText(words.length == 3 ? words[2] : ""); // no text: the field is emptied
        } else if (words[0].equals("item") && words.length == 3) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(words[2]);
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
    }

    private static float[] point(String xy) {
        String[] parts = xy.split(",");
        return new float[] { Float.parseFloat(parts[0]), Float.parseFloat(parts[1]) };
    }

    /** The shown view of the id in the window ("<id>", or "<id>#<n>" for the n-th shown view with that id, from 0). */
    private static View view(View window, String name) {
        String[] parts = name.split("#");
        int id = window.getResources().getIdentifier(parts[0], "id", window.getContext().getPackageName());
        if (id == 0)
            return null;
        List<View> shown = new ArrayList<View>();
        shown(window, id, shown);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return n < shown.size() ? shown.get(n) : n == 0 ? window.findViewById(id) : null;
    }

    private static void shown(View view, int id, List<View> out) {
        if (!view.isShown())
            return;
        if (view.getId() == id)
            out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            shown(((ViewGroup) view).getChildAt(i), id, out);
    }
}
