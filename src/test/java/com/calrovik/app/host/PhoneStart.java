package com.calrovik.app.host;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import adservice.AdServiceStandIn;
import miniserver.MiniserverStandIn;

/**
 * The README's start: the Miniserver stand-in on 127.0.0.1, then the app as a phone runs it.
 * Each screen it reaches is printed and written as a PNG to target/screens/. Lines appended to
 * target/phone-input.txt act on the top screen: "click <id>", "type <id> <text>",
 * "item <id> <n>", "tap <text>", "choose <n>", "button <n>", "back", "home", "app", "notification <n>",
 * "restart [url]", "set <uuid> <value>", "quit" (see the README). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void run() throws Exception {
        MiniserverStandIn miniserver = new MiniserverStandIn();
        miniserver.start(Integer.getInteger("port", 7091));
        System.out.println("Miniserver stand-in on 127.0.0.1:" + miniserver.getPort() + " (user admin, password admin)");
        // The hosts the app names reach the stand-ins on this machine.
        System.setProperty("239.255.255.250:1900", "127.0.0.1:" + miniserver.getSearchPort());
        AdServiceStandIn ads = new AdServiceStandIn();
        ads.start(0);
        System.setProperty("ads.vendor.example", ads.getHost());
        File screens = new File("target/screens");
        screens.mkdirs();
        PhoneHost phone = new PhoneHost();
        phone.launch(System.getProperty("url"));
        File input = new File("target/phone-input.txt");
        input.delete();
        input.createNewFile();
        BufferedReader in = new BufferedReader(new FileReader(input));
        String shown = "";
        int n = 0;
        while (true) {
            phone.pump(300);
            String screen = phone.describe();
            if (!screen.equals(shown)) {
                shown = screen;
                boolean home = screen.startsWith("(");
                File png = new File(screens, String.format("%02d-%s.png", ++n, home ? "none" : phone.top().getClass().getSimpleName()));
                if (!home)
                    phone.snapshot(png);
                System.out.println(home ? screen : screen + "\n  -> " + png);
            }
            String line = in.readLine();
            if (line == null)
                continue;
            String[] words = line.trim().split(" ", 3);
            if (line.equals("quit")) {
                break;
            } else if (words[0].equals("restart")) {
                // a new app process: the phone's stored data stays, the launcher starts it again
                phone.shutdown();
                phone = new PhoneHost();
                phone.launch(words.length > 1 ? words[1] : null);
            } else if (words[0].equals("set") && words.length == 3) {
                System.out.println(miniserver.setValue(words[1], Double.parseDouble(words[2])) ? "set " + words[1] : "no state " + words[1]);
            } else {
                try {
                    act(phone, words);
                } catch (RuntimeException e) {
                    System.out.println(line + ": " + e);
                }
            }
        }
        miniserver.stop();
        ads.stop();
    }

    private static void act(PhoneHost phone, String[] words) {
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
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && words.length == 2 && words[0].equals("choose")) {
            org.robolectric.Shadows.shadowOf(dialog).clickOnItem(Integer.parseInt(words[1]));
            return;
        }
        if (dialog != null && dialog.isShowing() && words.length == 2 && words[0].equals("button")) {
            dialog.getButton(Integer.parseInt(words[1])).performClick();
            return;
        }
        if (top == null || words.length < 2)
            return;
        if (words[0].equals("tap")) {
            String text = String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
            if (!PhoneHost.tap(top, text))
                System.out.println("no view shows " + text);
            return;
        }
        View view = top.getWindow().getDecorView().findViewById(top.getResources().getIdentifier(words[1], "id", top.getPackageName()));
        if (view == null) {
            System.out.println("no view " + words[1]);
        } else if (words[0].equals("click")) {
            view.performClick();
        } else if (words[0].equals("type") && words.length == 3) {
            ((TextView) view).setText(words[2]);
        } else if (words[0].equals("item") && words.length == 3) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(words[2]);
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
    }
}
